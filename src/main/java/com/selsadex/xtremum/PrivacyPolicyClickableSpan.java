/*
 * Clickable span that, when tapped, calls the activity's a method with the key "LoadPrivacyPolicy"
 * and the privacy-policy header string.
 */
package com.selsadex.xtremum;

import android.text.style.ClickableSpan;
import android.view.View;

final class PrivacyPolicyClickableSpan extends ClickableSpan {
    final SetDetailsActivity activity;
    PrivacyPolicyClickableSpan(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        // Same as the EULA span; only the key and header resource differ.
        this.activity.a("LoadPrivacyPolicy", this.activity.getString(R.string.HeaderPrivacyPolicy));
    }
}
