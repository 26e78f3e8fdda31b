/*
 * Shows a patient's medications as a filterable list and opens a MedicationDetailFragment to add
 * or edit an entry. When the activity is created, the adapter wraps the items and the host
 * screen's medication list becomes the data controller. The four dropdown lists are then built and
 * the list is refreshed for the current mode. The add button and item clicks both pass those lists
 * to a new detail fragment, which is pushed through the parent fragment's nested switch. The
 * selected mode decides the new entry's status and the filter labels.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.CoreSystemContext;
import com.selsadex.adapters.MedicationAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class MedicationFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, XtrListObserver {
	/**
	 * Dropdown lists built by loadDropdownLists and handed to every detail fragment this screen
	 * opens.
	 */
	private ArrayList<Mlov> remarkList;
	private ArrayList<Mlov> durationList;
	private ArrayList<Mlov> frequencyList;
	
	/**
	 * The toString names of these constants form the second element of each array getFilterLabel
	 * returns.
	 */
	public enum DataListLable {
		Ongoing, Discontinued, All
	};

	private ArrayList<Mlov> doseQuantityList;

	public MedicationFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflater.inflate(R.layout.layout_family_list_fragment, container, false);
		setPlaceHolderString(getActivity().getString(R.string.Medications));
		setListOnCreateView();
		setPlaceHolderImage(R.drawable.ic_placeholder_medication_empty);
		return contentView;
	}

	
	  @Override
	  public void onStart() {
	    super.onStart();
	  }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is built over the inherited items list, and the placeholder visibility is
		// decided from that same list.
		adapter = new MedicationAdapter(hostActivity, items);
		
		showOrHidePlaceHolder(items, listContainer);
		
		setPlaceHolderForSearch(getString(R.string.searchMedicationByBrand));
		
		// The host screen's medication list is stored before setController and refreshListByMode
		// run after it.
		dataController = ((XtrMasterScreen) getActivity()).getMedicationList();
		
		setController();
		// The dropdowns must exist before any item click, because onItemClick passes these fields
		// on without rebuilding them.
		loadDropdownLists();
		refreshListByMode(); 
	}

	@Override
	public void setOnClickListener(final Activity activity, Fragment parentFragment) {
		super.setOnClickListener(activity, parentFragment);
		
		((XtrMasterScreen) activity).addImageButton.setVisibility(View.VISIBLE);

		((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 0L starts a new record, whereas item clicks pass the existing medication's
				// id.
				MedicationDetailFragment medicFragment = new MedicationDetailFragment(0L);
				// Only Inactive mode opens the new entry as discontinued; Active, Both and any
				// other mode give it the Active status.
				if (self.getSelectedMode() == DataListMode.Inactive) {
					medicFragment.setStatus(activity.getString(R.string.discontinue));	
				} else {
					medicFragment.setStatus(activity.getString(R.string.Active));
				}
				
				// Refresh hostActivity and context from the activity passed in before
				// loadDropdownLists, which reads context for the database and strings.
				hostActivity 	= activity;
				context 	= activity.getApplicationContext();
				// Rebuilding here gives the new detail fragment fresh lists, each with its
				// placeholder entry at index 0.
				loadDropdownLists();
				medicFragment.setRemarksList(remarkList);
				medicFragment.setDurationList(durationList);
				medicFragment.setFrequencyList(frequencyList);
				medicFragment.setDoseQuantityList(doseQuantityList);
				((MyFamilyFragment) getParentFragment()).switchBetweenNestedFragment(medicFragment);
				((XtrMasterScreen)hostActivity).setButtonVisibility(View.GONE);
			}
		});
	}
	@Override
    public void onClick(View v) {
    	super.onClick(v);
    		
    }

    /**
     * Rebuilds all four lists, and context must already be set. Remarks come from the database,
     * limited to the four listed codes, and the other three are Mlov lists by type. Each list then
     * gets an id -1 entry inserted at position 0, labelled Select, or Dosequantity for the dose
     * list.
     */
    private void loadDropdownLists() {
    	remarkList = ((CoreSystemContext)context).getDbHandler().getMlovListByCodes("MedRemark", new String[] {"14","8","9","1"}, context);
		remarkList.add(0, new Mlov(-1, context.getResources().getString(R.string.Select)));
		durationList = new Mlov().getMlovList("MedDuration");
		durationList.add(0, new Mlov(-1, context.getResources().getString(R.string.Select)));
		frequencyList = new Mlov().getMlovList("MedFrequency");
		frequencyList.add(0, new Mlov(-1, context.getResources().getString(R.string.Select)));
		doseQuantityList = new Mlov().getMlovList("MedDose");
		doseQuantityList.add(0, new Mlov(-1, context.getResources().getString(R.string.Dosequantity)));
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While sharing is enabled the click goes to the base class and no detail fragment opens.
		if (isSharingEnabled()) {
			super.onItemClick(parent, view, position, id);
			return;
		}
		((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
		PatientMedication item = (PatientMedication) parent.getAdapter().getItem(position);
		MedicationDetailFragment medicFragment = new MedicationDetailFragment(item.getPatientMedicationId().longValue());
		medicFragment.setRemarksList(remarkList);
		medicFragment.setDurationList(durationList);
		medicFragment.setFrequencyList(frequencyList);
		medicFragment.setDoseQuantityList(doseQuantityList);
		((IParentFragmentController)getParentFragment()).switchBetweenNestedFragment(medicFragment);
	}

    @Override
	public String[] getListFilterLabel() {
		// These labels come from a string array resource rather than from the selected mode.
		return hostActivity.getResources().getStringArray(R.array.MedicationDetailTypeArray);
	}

	/**
	 * Returns a pair made of a title string and a DataListLable name. For example, Inactive yields
	 * the InactiveMedications text followed by "Discontinued".
	 */
	@Override
	public String[] getFilterLabel() {
		String[] dlList;
		switch (selectedMode) {
			case Active:
				dlList = new String[] {getString(R.string.ActiveMedications), DataListLable.Ongoing.toString()};
				break;
			case Inactive:
				dlList = new String[] {getString(R.string.InactiveMedications), DataListLable.Discontinued.toString()};
				break;
			case Both:
				dlList = new String[] {getString(R.string.AllMedications), DataListLable.All.toString()};
				break;
			default:
				// Any mode other than the three handled here falls back to the base class labels.
				dlList = super.getFilterLabel();
		} 
		return dlList;
	}
    
}
