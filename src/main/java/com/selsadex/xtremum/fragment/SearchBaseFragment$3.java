package com.selsadex.xtremum.fragment;

import android.widget.CompoundButton;

final class SearchBaseFragment$3 implements android.widget.CompoundButton.OnCheckedChangeListener {

	SearchBaseFragment$3(final SearchBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean isChecked) {
		// Records the state only; unlike the paired filters, onFilterChanged is not called here.
		this.fragment.thirdFilterChecked = isChecked;
	}

	final SearchBaseFragment fragment;
}
