package com.selsadex.xtremum.fragment;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class SearchBaseFragment$17 implements android.widget.CompoundButton.OnCheckedChangeListener {

	final CheckBox checkBox;

	SearchBaseFragment$17(final SearchBaseFragment fragment,
						  final CheckBox cb) {
		this.fragment = fragment;
		this.checkBox = cb;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean value) {
		// onFilterChanged runs before firstFilterChecked is updated, so it still sees the previous
		// value.
		fragment.onFilterChanged();
		fragment.firstFilterChecked = value;
		// The paired filter cannot be checked at the same time
		if (value && checkBox.isChecked()) {
			checkBox.setChecked(false);
		}
	}

	final SearchBaseFragment fragment;
}
