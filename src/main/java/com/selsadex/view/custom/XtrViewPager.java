/*
 * Lets a pager lock swiping. While swipeEnabled is false, both touch hooks return false and skip
 * the base class, so drags never turn pages.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by finger swipe can be turned off; pages still change through setCurrentItem.
 */
public class XtrViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public XtrViewPager(Context context) {
		super(context);
	}

	public XtrViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnable(boolean enabled) {
		this.swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, the pager never intercepts touches, so its child views still receive
		// them, including horizontal drags.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}
}
