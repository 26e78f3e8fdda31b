/*
 * Dialog item handler that stores the chosen entry of the activity's n array in its g field.
 */
package com.selsadex.xtremum;

import android.content.DialogInterface;

final class SelectOptionOnClickListener implements DialogInterface.OnClickListener {
    final SetDetailsActivity activity;

    SelectOptionOnClickListener(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // which is used directly as an index into n, so it must be within n's bounds; tapping the
        // third item (which = 2) stores n[2].
        this.activity.g = this.activity.n[which];
    }
}
