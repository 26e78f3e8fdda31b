package com.selsadex.observer;

import android.view.ViewGroup;

/**
 * A list that reports its scroll events to one callbacks object and can be scrolled to a given Y
 * position.
 */
public interface XtrListScrollable {
    /**
     * Set scrolling listener so the caller can be notified of scroll events.
     *
     * @param scrollViewCallbacks Callback for notifying scroll events.
     */
    public void setScrollViewCallbacks(XtrObservableScrollViewCallbacks scrollViewCallbacks);

    /**
     * Call this method to scroll the list view to a specific Y position.
     *
     * @param yPosition The Y position to scroll to.
     */
    public void scrollVerticallyTo(int yPosition);

    /**
     * @return Current vertical scroll position.
     */
    public int getCurrentScrollY();

    /**
     * Receives the view group used for touch interception.
     */
    public void setTouchInterceptionViewGroup(ViewGroup view);
}
