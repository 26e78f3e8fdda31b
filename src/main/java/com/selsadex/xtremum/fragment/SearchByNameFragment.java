/*
 * Search screen that relies on SearchBaseFragment for its list, loader, filter and adapter. After
 * the base onActivityCreated runs, it subscribes to the host's care team list, shows the list and
 * loader, initialises the controller, sets itself as item click listener and starts loading. A
 * view pager refresh only redraws the adapter and does not reload.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrViewPagerRefreshListener;
import com.selsadex.xtremum.XtrMasterScreen;

public class SearchByNameFragment extends SearchBaseFragment implements View.OnClickListener, XtrListObserver,
		XtrViewPagerRefreshListener {

	/**
	 * Instantiates a new search by name fragment.
	 */
	public SearchByNameFragment(String fromScreen) {
		// Stores the calling screen's name in the inherited fromScreen field.
		this.fromScreen = fromScreen;
	}

	public SearchByNameFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		searchListView.setVisibility(View.VISIBLE);
		loaderView.setVisibility(View.VISIBLE);
		initController();
		searchListView.setOnItemClickListener(this);
		showLoader();
		loadSearchItems();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void refreshSearchItem() {

		super.refreshSearchItem();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewPagerRefresh(int pagePosition) {
		// Redraws existing rows; no new search is started.
		searchAdapter.notifyDataSetChanged();
	}

}
