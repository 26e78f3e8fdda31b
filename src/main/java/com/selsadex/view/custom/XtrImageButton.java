/*
 * Adds a press effect to an image button: the first touch of a gesture starts the pulse animation,
 * and every event then goes to ImageButton's own handling, so clicks and pressed state work as
 * usual.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.selsadex.R;

/**
 * ImageButton that plays the pulse animation when an enabled button is pressed.
 */
public class XtrImageButton extends ImageButton {

	public XtrImageButton(Context context) {
		super(context);
	}

	public XtrImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking only ACTION_DOWN gives one pulse per press, and a disabled button does not
		// pulse.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));
		}
		return super.onTouchEvent(event);
	}
}
