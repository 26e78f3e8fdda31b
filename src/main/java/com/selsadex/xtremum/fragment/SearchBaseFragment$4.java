package com.selsadex.xtremum.fragment;

import android.widget.CompoundButton;

final class SearchBaseFragment$4 implements android.widget.CompoundButton.OnCheckedChangeListener {

	final SearchBaseFragment fragment;

	SearchBaseFragment$4(final SearchBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean isChecked) {
		// Records the state only; unlike the paired filters, onFilterChanged is not called here.
		fragment.fourthFilterChecked = isChecked;
	}
}
