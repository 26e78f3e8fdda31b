/*
 * Lists a patient's allergies inside the family section, using the host screen's allergy list as
 * the data controller and AllergyAdapter for the rows. The add button opens a blank
 * AllergyDetailsFragment whose status is preset from the current filter mode. Tapping a row opens
 * that record's details, unless sharing is enabled, in which case the base class handles the tap.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.AllergyAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientAllergy;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class AllergyFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener, XtrListObserver {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflater.inflate(R.layout.layout_family_list_fragment, container, false);
		setPlaceHolderString(getActivity().getString(R.string.allergy));
		setListOnCreateView();
		setPlaceHolderImage(R.drawable.ic_placeholder_allergy_empty);
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// adapter and dataController are assigned before setController and refreshListByMode,
		// which run last.
		showOrHidePlaceHolder(items, placeHolderView);
		adapter = new AllergyAdapter(hostActivity, items);
		setPlaceHolderForSearch(getString(R.string.searchAllergyByName));
		dataController = ((XtrMasterScreen) getActivity()).getAllergyList();
		setController();
		refreshListByMode();
	}

	@Override
	public void setOnClickListener(final Activity activity, Fragment parentFragment) {
		super.setOnClickListener(activity, parentFragment);
		((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);
		((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 0 makes the details fragment open in add mode.
				AllergyDetailsFragment detailsFragment = new AllergyDetailsFragment(0L);
				// Only the Active filter presets Active; Both and Inactive both preset Resolved.
				if (self.getSelectedMode() == DataListMode.Active) {
					detailsFragment.setStatus(activity.getString(R.string.Active));
				} else {
					detailsFragment.setStatus(activity.getString(R.string.Resolved));
				}
				((MyFamilyFragment) getParentFragment()).switchBetweenNestedFragment(detailsFragment);
				((XtrMasterScreen) activity).setButtonVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (isSharingEnabled()) {
			super.onItemClick(parent, view, position, id);
		} else {
			((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
			// The details fragment receives only the id and looks the record up again in the
			// host's allergy list.
			PatientAllergy patientAllergy = (PatientAllergy) parent.getAdapter().getItem(position);
			AllergyDetailsFragment detailsFragment = new AllergyDetailsFragment(
					patientAllergy.getPatientAllergyId());
			((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(detailsFragment);
		}
	}

	@Override
	public String[] getFilterLabel() {
		String[] strArr;

		// Each mode yields a pair of labels, for example Active gives the active-allergy title and
		// the Active label; any other mode falls back to the base labels.
		switch (selectedMode) {
		case Both:
			strArr = new String[] { getString(R.string.Allallergy), getString(R.string.all) };
			break;
		case Active:
			strArr = new String[] { getString(R.string.ActiveAllergy), getString(R.string.Active) };
			break;
		case Inactive:
			strArr = new String[] { getString(R.string.InactiveAllergy), getString(R.string.Inactive) };
			break;

		default:
			strArr = super.getFilterLabel();
			break;
		}
		return strArr;
	}

	@Override
	public String[] getListFilterLabel() {
		// Labels come in the order Active, Inactive, Both.
		return new String[] { getString(R.string.ActiveAllergy), getString(R.string.InactiveAllergy),
				getString(R.string.both) };
	}

}
