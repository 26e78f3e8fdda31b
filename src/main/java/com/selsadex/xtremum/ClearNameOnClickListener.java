/*
 * Dialog button handler that, on any click, clears the activity's g field to an empty string.
 */
package com.selsadex.xtremum;

import android.content.DialogInterface;

final class ClearNameOnClickListener implements DialogInterface.OnClickListener {
    final SetDetailsActivity activity;
    ClearNameOnClickListener(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The which argument is ignored, so every button reset g the same way.
        this.activity.g = "";
    }
}
