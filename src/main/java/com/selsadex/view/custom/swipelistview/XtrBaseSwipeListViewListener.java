package com.selsadex.view.custom.swipelistview;

/**
 * Callbacks of XtrSwipeListView about a row being swiped, released, tapped or dismissed.
 */
public interface XtrBaseSwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	/** Positions are given in descending order, so they can be removed one by one. */
	void onDismiss(int[] reverseSortedPositions);
}
