/*
 * One-shot global layout listener that, after the activity's view B is laid out, stores B's bottom
 * coordinate in the activity's K field.
 */
package com.selsadex.xtremum;

import android.os.Build;
import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SetDetailsActivity activity;

    LayoutListener(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The API 16 check uses removeOnGlobalLayoutListener where it exists and the older
     * removeGlobalOnLayoutListener below that level.
     */
    public final void onGlobalLayout() {
        // Only needed once: unregister, then record the bottom edge of the view
        if (Build.VERSION.SDK_INT >= 16)
            this.activity.B.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            this.activity.B.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final int[] location = new int[2];
        this.activity.B.getLocationOnScreen(location);
        // getBottom is relative to B's parent, not the screen, and is only meaningful once layout
        // has run.
        this.activity.K = this.activity.B.getBottom();
    }
}
