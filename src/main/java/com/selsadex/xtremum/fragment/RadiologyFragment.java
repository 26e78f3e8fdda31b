/*
 * Lists radiology imaging records in the shared family list layout and opens a detail screen to
 * add or view one. onCreateView inflates the layout and sets the empty-state text and image.
 * onActivityCreated then builds a RadiologyAdapter over the inherited items, takes the imaging
 * controller from the XtrMasterScreen host and refreshes the list for the selected mode. Both the
 * host's add button and a row tap put a RadiologyDetailFragment into the parent fragment and hide
 * the host buttons. Filter labels are chosen from the current DataListMode.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.RadiologyAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientImaging;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class RadiologyFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XtrListObserver {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflater.inflate(R.layout.layout_family_list_fragment, container, false);
		setPlaceHolderString(getActivity().getString(R.string.Radiology));
		setListOnCreateView();
		setPlaceHolderImage(R.drawable.ic_placeholder_radiology_empty);
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setOnClickListener(final Activity activity, Fragment parent) {
		super.setOnClickListener(activity, parent);
		((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
		((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes 0 as the id, whereas onItemClick passes the tapped record's
				// getPatientRadiologyId().
				RadiologyDetailFragment fragment = new RadiologyDetailFragment(0);

				// A list filtered to Inactive starts the new record as COMPL; Active and Both
				// start it as PSCR.
				if (self.getSelectedMode() == DataListMode.Inactive) {
					fragment.setStatus(PatientImaging.IMAGING_STATUS.COMPL.toString());
				} else {
					fragment.setStatus(PatientImaging.IMAGING_STATUS.PSCR.toString());
				}
				((MyFamilyFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
				((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showOrHidePlaceHolder(items, listContainer);
		setPlaceHolderForSearch(getString(R.string.searchRadiologyByName));
		// The adapter wraps the same items list that the placeholder check just inspected.
		adapter = new RadiologyAdapter(getActivity(), items);
		// Assigned before the inherited setController() and refreshListByMode() calls run.
		dataController = ((XtrMasterScreen) getActivity()).getImagingList();
		setController();
		refreshListByMode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When sharing is enabled, taps go to the base class instead of opening the detail screen.
		if (isSharingEnabled()) {
			super.onItemClick(parent, view, position, id);
		} else {
			((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
			// Reads the row from the clicked list's adapter, so the record matches what is
			// displayed at that position.
			PatientImaging imaging = (PatientImaging) parent.getAdapter().getItem(position);
			RadiologyDetailFragment fragment = new RadiologyDetailFragment(imaging.getPatientRadiologyId());
			((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(fragment);
			((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
		}
	}

	@Override
	public String[] getFilterLabel() {
		String[] mFilterLabel;
		// Returns two labels, a long one and a short one; for example, Active gives planned + " "
		// + Radiologies, then planned.
		switch (selectedMode) {
		case Both:
			mFilterLabel = new String[] { getString(R.string.allRadiology), getString(R.string.all) };
			break;
		case Active:
			mFilterLabel = new String[] { getString(R.string.planned) + " " + getString(R.string.Radiologies),
					getString(R.string.planned) };
			break;
		case Inactive:
			mFilterLabel = new String[] {
					getString(R.string.completed) + " " + activity.getString(R.string.Radiologies),
					getString(R.string.completed) };
			break;
		// Modes other than these three fall back to the base class labels.
		default:
			mFilterLabel = super.getFilterLabel();
			break;
		}
		return mFilterLabel;
	}

	@Override
	public String[] getListFilterLabel() {
		// The order is planned, completed, both, the three choices offered in the list filter.
		return new String[] { getString(R.string.planned) + " " + activity.getString(R.string.Radiologies),
				getString(R.string.completed) + " " + activity.getString(R.string.Radiologies),
				getString(R.string.both) };
	}
}
