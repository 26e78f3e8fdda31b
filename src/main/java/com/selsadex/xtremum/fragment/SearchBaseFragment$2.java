package com.selsadex.xtremum.fragment;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class SearchBaseFragment$2 implements android.widget.CompoundButton.OnCheckedChangeListener {

	final SearchBaseFragment fragment;
	final CheckBox checkBox;

	SearchBaseFragment$2(final SearchBaseFragment fragment, final CheckBox cb) {
		this.fragment = fragment;
		this.checkBox = cb;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean value) {
		// onFilterChanged runs before secondFilterChecked is updated, so it still sees the
		// previous value.
		fragment.onFilterChanged();
		fragment.secondFilterChecked = value;
		// The paired filter cannot be checked at the same time
		if (value && checkBox.isChecked()) {
			checkBox.setChecked(false);
		}
	}

}
