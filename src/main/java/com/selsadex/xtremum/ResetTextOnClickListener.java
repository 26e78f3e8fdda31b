/*
 * Dialog button handler that copies the activity's g string into view v and then moves input focus
 * to view u.
 */
package com.selsadex.xtremum;

import android.content.DialogInterface;

final class ResetTextOnClickListener implements DialogInterface.OnClickListener {
    final SetDetailsActivity activity;
    ResetTextOnClickListener(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // g is read at click time, after ClearNameOnClickListener or SelectOptionOnClickListener
        // may have set it.
        this.activity.v.setText(this.activity.g);
        this.activity.u.requestFocus();
    }
}
