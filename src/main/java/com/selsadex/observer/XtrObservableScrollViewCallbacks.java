package com.selsadex.observer;

import com.selsadex.subject.XtrListScrollState;

/**
 * Receiver for scroll position changes and for the start and end of touch gestures on a scrollable
 * view.
 */
public interface XtrObservableScrollViewCallbacks {
    /**
     * Called when the ScrollView is scrolled.
     *
     * @param scrollY Scroll Y position in pixels.
     * @param firstScroll True for the first scroll event.
     * @param dragging True if the user is dragging.
     */
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called when ScrollView's scroll stops and Motion Event is up/canceled.
     *
     * @param scrollState Scroll state when the motion ended.
     */
    public void onUpOrCancelMotionEvent(XtrListScrollState scrollState);

    /**
     * Called when MotionEvent is down.
     */
    public void onDownMotionEvent();
}
