package com.selsadex.xtremum.fragment;

import android.widget.SeekBar;

import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

final class SearchBaseFragment$5 implements android.widget.SeekBar.OnSeekBarChangeListener {

	final XtrTextView distanceLabel;

	SearchBaseFragment$5(final SearchBaseFragment fragment,
						 final XtrTextView distanceLabel) {
		this.fragment = fragment;
		this.distanceLabel = distanceLabel;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Snap to steps of 5 km; 25 stands for "no limit" and is stored as 999
		if (progress < 5) {
			// Progress 0 gives 0 km, and 1 to 4 give 5 km.
			if (progress == 0 && progress >= 0) {
				fragment.distanceKm = 0;
			} else {
				fragment.distanceKm = 5;
			}
		} else {
			// Integer division floors before rounding, so progress 12 and 14 both give 10.
			fragment.distanceKm = 5 * Math.round(progress / 5);
		}
		if (fragment.distanceKm == 25) {
			fragment.distanceKm = 999;
			seekBar.setProgress(fragment.distanceKm);
			distanceLabel.setText((new StringBuilder("25+ ")).append(
					fragment.getString(R.string.unit_km)).toString());
			return;
		} else {
			distanceLabel.setText((new StringBuilder()).append(
					fragment.distanceKm).append(
					fragment.getString(R.string.unit_km)).toString());
			// Writing the snapped value back moves the thumb onto the step and re-enters this
			// method, where a snapped value maps to itself.
			seekBar.setProgress(fragment.distanceKm);
			return;
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}

	final SearchBaseFragment fragment;
}
