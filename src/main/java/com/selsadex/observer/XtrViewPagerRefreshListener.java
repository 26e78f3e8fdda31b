/*
 * Single callback that passes a listener the index of the view pager's current page when it is
 * refreshed.
 */
package com.selsadex.observer;

public interface XtrViewPagerRefreshListener {
    public void onViewPagerRefresh(int currentIndex);
}
