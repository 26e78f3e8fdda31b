/*
 * Adds the pulse press effect to a linear layout and leaves the rest of touch handling, including
 * the click, to LinearLayout, whose result it returns unchanged.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.selsadex.R;

/**
 * LinearLayout used as a tappable block: a press on a clickable, enabled layout plays the pulse animation.
 */
public class XtrLinearLayout extends LinearLayout {

	public XtrLinearLayout(Context context) {
		super(context);
	}

	public XtrLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// isClickable() keeps the pulse to layouts that are clickable or have a click listener,
		// and ACTION_DOWN limits it to one pulse at the start of each press.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && isClickable()) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));
		}
		return super.onTouchEvent(event);
	}
}
