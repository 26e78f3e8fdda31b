/*
 * Two-step doctor search: the user first picks a specialization from a filterable local list, then
 * doctors are searched within it. Typing in searchEditText is debounced by 200 ms through handler
 * and searchRunnable. The runnable rebuilds the specialization list through loadSpecializations,
 * which puts an All Specialities entry first. Tapping a specialization stores it, clears the
 * search text and loads search items; refreshSearchItem then copies its id into searchFilter
 * before the base refresh. The close button hides the info bar and brings back the default layout.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.model.DoctorSpecialization;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrViewPagerRefreshListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.SpecialityAdapter;

import java.util.ArrayList;

public class SearchBySpecilizationFragment extends SearchBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XtrListObserver, XtrViewPagerRefreshListener {

	private XtrListView resultList;
	private SpecialityAdapter specialityAdapter;
	private ArrayList<DoctorSpecialization> specializations;
	private XtrClearableEditText searchEditText;
	private TextView specialityNameView;
	private XtrImageButton closeButton;
	private DoctorSpecialization selectedSpecialization;
	private RelativeLayout searchInfoBar;
	/**
	 * Latest text from the search box, read by loadSpecializations when the delayed runnable
	 * fires.
	 */
	String searchText = "";

	public SearchBySpecilizationFragment() {

	}

	public SearchBySpecilizationFragment(String fromScreen) {
		this.fromScreen = fromScreen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		resultList = (XtrListView) contentView.findViewById(R.id.lstSpeciality);
		searchEditText = (XtrClearableEditText) contentView.findViewById(R.id.edtSearch);
		specialityNameView = (TextView) contentView.findViewById(R.id.txtSpecialityName);
		closeButton = (XtrImageButton) contentView.findViewById(R.id.imgClose);
		searchInfoBar = (RelativeLayout) contentView.findViewById(R.id.rltSearchInfoBar);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Hidden before super.onActivityCreated runs, because the specialization list is shown
		// first instead of the loader.
		loaderView.setVisibility(View.GONE);
		super.onActivityCreated(savedInstanceState);
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		specializations = new ArrayList<DoctorSpecialization>();
		specialityAdapter = new SpecialityAdapter(appContext);
		specialityAdapter.setSpecializationList(specializations);
		defaultSearchLayout.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		resultList.setOnItemClickListener(this);
		// Both lists share this listener; onItemClick tells them apart by the list's view id.
		searchListView.setOnItemClickListener(this);

		searchEditText.addTextChangeListener(new XtrClearableEditText.XtrTextWatcherCallbackListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchText = s.toString();
				// Removing the pending runnable before posting again means only the last keystroke
				// in a burst reloads; typing "car" within 200 ms posts three times but runs once.
				handler.removeCallbacks(searchRunnable);
				handler.postDelayed(searchRunnable, 200);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		loadSpecializations();
		initController();
	}

	Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			loadSpecializations();
		}
	};

	/**
	 * Rebuilds the list from DoctorSpecialization: all entries when searchText is null or empty,
	 * otherwise those matching it. The placeholder check runs before the extra first entry is
	 * added, so an empty match still shows "no record found" plus the text, even though the list
	 * then holds one row.
	 */
	private void loadSpecializations() {
		specializations.clear();
		if (DeviceUtilities.isNullOrEmpty(searchText)) {
			specializations = new DoctorSpecialization().getSpecializationList();
		} else {
			specializations = new DoctorSpecialization().getSpecializationList(searchText);
		}
		if (searchEditText.getEditText().getText().length() > 0) {
			setPlaceHolderString(getString(R.string.no_record_found) + " " + searchText);
		} else {
			setPlaceHolderString(" ");
		}
		showOrHidePlaceHolder(specializations, Action.SUCCESS);
		DoctorSpecialization allSpecialty = new DoctorSpecialization();
		// Entry with id "-1" and label All Specialities goes in at index 0, so row positions in
		// resultList match indexes in specializations.
		allSpecialty.setSpecializationId("-1");
		allSpecialty.setSpecialization("All Specialities");
		specializations.add(0, allSpecialty);
		// The adapter and resultList are pointed at the list again on every call, because
		// specializations is replaced by a new object each time.
		specialityAdapter.setSpecializationList(specializations);
		resultList.setAdapter(specialityAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.lstSpeciality:

			// Position indexes specializations directly; position 0 selects the All Specialities
			// entry.
			selectedSpecialization = specializations.get(position);
			searchListView.setVisibility(View.VISIBLE);
			loaderView.setVisibility(View.VISIBLE);
			searchInfoBar.setVisibility(View.VISIBLE);
			searchTextView.setText("");
			searchQuery = "";
			showLoader();
			// Old results are removed before the new load so rows from an earlier specialization
			// are not mixed in.
			searchAdapter.removeItems(searchItems);
			loadSearchItems();

			break;
		default:
			// Clicks from any other list, such as searchListView, go to the base handler.
			super.onItemClick(parent, view, position, id);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgClose) {
			searchInfoBar.setVisibility(View.GONE);
			defaultSearchLayout.setVisibility(View.VISIBLE);
			loaderView.setVisibility(View.GONE);
			hideLoader();
			hidePlaceHolder();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void refreshSearchItem() {
		hidePlaceHolder();
		defaultSearchLayout.setVisibility(View.GONE);
		loaderView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);

		// With no specialization chosen, the filter keeps whatever specialization id it already
		// had.
		if (selectedSpecialization != null) {
			// Shown as " : " + name, for example " : Cardiology".
			specialityNameView.setText(" : " + selectedSpecialization.getSpecialization());
			searchFilter.setSpecializationId(selectedSpecialization.getSpecializationId());
		}
		// The placeholder text is set before the base refresh runs.
		setPlaceHolderString(getmNoDataFoundEdtSearch());
		super.refreshSearchItem();
	}

	@Override
	protected void updateUi() {
		super.updateUi();

	}

	@Override
	public void onViewPagerRefresh(int pagePosition) {
		searchAdapter.notifyDataSetChanged();
	}

}
