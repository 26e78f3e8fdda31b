/*
 * Checked-state listener that enables the activity's button A only while checked, swapping its
 * background between a submit drawable and a disabled one. Drawables are loaded through
 * ContextCompat with the activity's a field as the context.
 */
package com.selsadex.xtremum;

import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;

final class SubmitToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SetDetailsActivity activity;
    SubmitToggleListener(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked: submit background, enabled and clickable; the early return skips the disabled
        // branch.
        if (isChecked) {
            this.activity.A.setBackground(ContextCompat.getDrawable(this.activity.a, R.drawable.bottom_submit_button_bg));
            this.activity.A.setEnabled(true);
            this.activity.A.setClickable(true);
            return;
        }
        // Unchecked: disabled background, with both enabled and clickable cleared so A ignores
        // taps.
        this.activity.A.setBackground(ContextCompat.getDrawable(this.activity.a, R.drawable.disable_submit_button_bg));
        this.activity.A.setEnabled(false);
        this.activity.A.setClickable(false);
    }
}
