/*
 * Runnable that shows a short toast with the given message, using the activity's p field as the
 * toast context.
 */
package com.selsadex.xtremum;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final SetDetailsActivity activity;
    final String message;

    ToastRunnable(SetDetailsActivity activity, String message) {
        super();
        this.activity = activity;
        this.message = message;
    }

    public final void run() {
        // StringBuilder.append turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast.makeText(this.activity.p, (new StringBuilder()).append("").append(this.message).toString(), Toast.LENGTH_SHORT).show();
    }
}
