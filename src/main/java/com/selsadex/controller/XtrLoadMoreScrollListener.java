package com.selsadex.controller;

import android.widget.AbsListView;

/**
 * This class is used for Load more functionality accross the app.
 */
public abstract class XtrLoadMoreScrollListener implements AbsListView.OnScrollListener {
  private int visibleThreshold = 10; // The minimum amount of items to have below your current scroll position before loading more.
  private int currentPage = 0; // The current page index
  private int previousTotal = 0; // The total number of items in the dataset after the last load
  /**
   * Starts true so that the first data to arrive counts as page 1 and sets previousTotal.
   */
  private boolean loading = true; // True if we are still waiting for the last set of data to load.
  private int startingPageIndex = 0; // Sets the starting page index

  public XtrLoadMoreScrollListener() {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    // If the total item count dropped, the list was invalidated,
    // so we reset to the starting page
    if (totalItemCount < previousTotal) {
      this.currentPage = this.startingPageIndex;
      this.previousTotal = totalItemCount;

      if (totalItemCount == 0) {
        this.loading = true;
      }
    }
    // If it's still loading and the dataset count has grown, we conclude
    // it has finished loading and update the current page
    if (loading && totalItemCount > previousTotal) {
      loading = false;
      previousTotal = totalItemCount;
      currentPage++;
    }

    // If it isn't currently loading, we check to see if we have breached the visibleThreshold
    // and need to load more data. If we do, we execute onLoadMore to fetch the data.
    if ( !loading && totalItemCount != 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
      onLoadMore(currentPage + 1, totalItemCount);
      // Stays true until the item count grows, which blocks repeat calls for the same page.
      loading = true;
    }

  }

  /**
   * Reset values
   */
  public void resetValues() {
    this.currentPage = 0;
    this.previousTotal = 0;
    this.loading = true;
    this.startingPageIndex = 0;
  }

  public void setLoading(boolean loading) {

  }

  // Defines the process for actually loading more data based on page
  public abstract void onLoadMore(int page, int totalItemsCount);

  // Do nothing
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

}
