/*
 * Lists care-team doctors in a search screen and lets the user jump to a doctor search to add one.
 * onActivityCreated sets the placeholder before calling super. setupCareTeamSearch then subscribes
 * to the host's CareTeamList and sets the search filter to query the database for CARE_TEAM_DOCTOR
 * entries before loading results. The host add button is visible only when fromScreen names
 * CareTeamContainerFragment; otherwise a placeholder view is added. A view pager refresh runs the
 * whole setup again.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.CareTeamList;
import com.selsadex.model.XtrSearchFilter;
import com.selsadex.observer.XtrViewPagerRefreshListener;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class SearchByCareTeamFragment extends SearchBaseFragment implements XtrViewPagerRefreshListener {

	/**
	 * The host's care team list, which serves as the offline controller for the search filter.
	 */
	private CareTeamList careTeamList;

	public SearchByCareTeamFragment() {

	}

	public SearchByCareTeamFragment(String fromScreen) {
		super(fromScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		placeHolderEnabled = true;
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Set, together with the placeholder string, before super.onActivityCreated runs.
		placeHolderEnabled = true;
		setPlaceHolderString(getString(R.string.place_holde_empty_careteam));
		super.onActivityCreated(savedInstanceState);

		setupCareTeamSearch();

	}

	private void setupCareTeamSearch() {
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);

		// Only opening from CareTeamContainerFragment keeps the add button visible; a null
		// fromScreen takes the else branch.
		if (fromScreen != null && fromScreen.equals(CareTeamContainerFragment.class.getSimpleName())) {
			((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.VISIBLE);

		} else {
			((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.INVISIBLE);
			// With the add button hidden, the placeholder flag is turned off before
			// addPlaceHolderView is called.
			placeHolderEnabled = false;
			addPlaceHolderView();

		}
		searchListView.setVisibility(View.VISIBLE);
		loaderView.setVisibility(View.VISIBLE);
		initController();
		searchListView.setOnItemClickListener(this);
		showLoader();
		careTeamList = ((XtrMasterScreen) getActivity()).getCareTeamList();
		careTeamList.subscribe(this);
		// The filter gets careTeamList, database search and the CARE_TEAM_DOCTOR type before
		// loadSearchItems starts the load.
		searchFilter.setOfflineController(careTeamList);
		searchFilter.setSearchFromDB(true);
		searchFilter.setDBSearchType(XtrSearchFilter.DB_SEARCH_TYPE.CARE_TEAM_DOCTOR);
		loadSearchItems();

	}

	@Override
	public void setOnClickListener(final Activity activity, Fragment parent) {
		super.setOnClickListener(activity, parent);
		((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
		((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes "from" into this fragment's own arguments Bundle, then hands that same
				// Bundle to DoctorSearchFragment; arguments must already be set here.
				getArguments().putString("from", SearchByCareTeamFragment.class.getSimpleName());
				DoctorSearchFragment fragment = new DoctorSearchFragment();

				fragment.setArguments(getArguments());
				((XtrMasterScreen) activity).addImageButton.setVisibility(View.GONE);
				((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(fragment);
			}
		});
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
		// Repeats the full setup, which subscribes again and reloads items, then tells the adapter
		// to redraw.
		setupCareTeamSearch();
		searchAdapter.notifyDataSetChanged();
	}

}
