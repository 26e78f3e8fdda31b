/*
 * Clickable span that, when tapped, calls the activity's a method with the key "LoadEULA" and the
 * terms-and-conditions header string.
 */
package com.selsadex.xtremum;

import android.text.style.ClickableSpan;
import android.view.View;

final class EulaClickableSpan extends ClickableSpan {
    final SetDetailsActivity activity;
    EulaClickableSpan(SetDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        // The header is looked up from resources at tap time, not when the span is built.
        this.activity.a("LoadEULA", this.activity.getString(R.string.HeaderTermsAndCondition));
    }
}
