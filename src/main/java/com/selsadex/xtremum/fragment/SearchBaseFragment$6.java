package com.selsadex.xtremum.fragment;

import android.view.View;
import android.widget.RelativeLayout;

final class SearchBaseFragment$6 implements android.view.View.OnClickListener {

	final RelativeLayout layout;

	SearchBaseFragment$6(final SearchBaseFragment fragment,
						 final RelativeLayout layout) {
		this.fragment = fragment;
		this.layout = layout;
	}

	@Override
	public final void onClick(final View v) {
		// Hides the layout passed in; the fragment reference is held but not used.
		layout.setVisibility(View.GONE);
	}

	final SearchBaseFragment fragment;
}
