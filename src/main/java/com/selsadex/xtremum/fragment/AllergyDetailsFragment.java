/*
 * Shows, adds and edits one patient allergy record. onCreateView binds the views and loads the
 * Status and Reaction value lists. onActivityCreated then finds the record by id in the host
 * screen's allergy list, or creates a blank one. It fills the spinners and picks between read-only
 * view mode and the add/edit form. The header's right button first turns view mode into the form.
 * In the form it writes the spinner choices into the record and hands it to the allergy list's
 * add, and notifyObjectOnSucess or notifyObjectOnError later ends the progress state.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAllergy;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;

public class AllergyDetailsFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
		XtrFragmentOnResultListener, XtrObjectNotifyListener {

	private LinearLayout allergyNameLayout;
	private LinearLayout statusLayout;
	private LinearLayout reactionLayout;
	private LinearLayout editModeLayout;
	private LinearLayout addModeLayout;

	private RelativeLayout statusContainer;
	private RelativeLayout reactionContainer;
	private RelativeLayout sharedContainer;

	private TextView allergyNameText;
	private TextView statusText;
	private TextView reactionText;

	private PatientAllergy patientAllergy;

	private ArrayList<Mlov> statusList;
	private ArrayList<Mlov> reactionList;

	private SpinnerAdapter<Mlov> statusAdapter;
	private SpinnerAdapter<Mlov> reactionAdapter;

	private Spinner statusSpinner;
	private Spinner reactionSpinner;

	/**
	 * True means read-only display; it is false from the start for new records and becomes false
	 * once enterAddMode runs.
	 */
	private boolean viewMode = true;
	/**
	 * Positions in the filtered statusList used to preselect an existing record's state; they rely
	 * on the filter in onActivityCreated leaving the Active entry before the Inactive one.
	 */
	private int activeStatusIndex = 0;
	private int inactiveStatusIndex = 1;
	private long patientAllergyId;
	private String defaultText ="";

	private Context appContext;
	private Activity hostActivity;

	public AllergyDetailsFragment() {

	}

	/**
	 * An id of 0 or less makes onActivityCreated build a blank record and open in add mode.
	 */
	public AllergyDetailsFragment(long patientAllergyId) {
		this.patientAllergyId = patientAllergyId;
		PrxLogger.e("Inside PatientDiagnosisId", String.valueOf(patientAllergyId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_allergy_details, container, false);

		headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);

		allergyNameLayout = (LinearLayout) contentView.findViewById(R.id.lnrAllergyName);
		statusLayout = (LinearLayout) contentView.findViewById(R.id.lnrStatus);
		reactionLayout = (LinearLayout) contentView.findViewById(R.id.lnrReaction);
		editModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrEditMode);
		addModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrAddMode);

		statusContainer = (RelativeLayout) contentView.findViewById(R.id.rltStatus);
		reactionContainer = (RelativeLayout) contentView.findViewById(R.id.rltReaction);
		sharedContainer = (RelativeLayout) contentView.findViewById(R.id.rltShared);

		statusSpinner = (Spinner) statusContainer.findViewById(R.id.spinner);
		reactionSpinner = (Spinner) reactionContainer.findViewById(R.id.spinner);
		reactionSpinner.setVisibility(View.VISIBLE);
		statusSpinner.setVisibility(View.VISIBLE);

		// Both lists are fresh on each view creation, so the placeholder insert and the status
		// filter in onActivityCreated never run twice on the same list.
		statusList = new Mlov().getMlovList("Status");
		reactionList = new Mlov().getMlovList("Reaction");

		allergyNameText = (TextView) allergyNameLayout.findViewById(R.id.txtMedicalData);
		statusText = (TextView) statusLayout.findViewById(R.id.txtMedicalData);
		reactionText = (TextView) reactionLayout.findViewById(R.id.txtMedicalData);

		((TextView) allergyNameLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.allergy));
		// patientAllergy is only assigned later in the lifecycle, so these texts are filled only
		// when the view is rebuilt for an instance that already holds a record.
		if (patientAllergy != null) {
			if (!DeviceUtilities.isNullOrEmpty(patientAllergy.getAllergyName())) {
				allergyNameText.setText(patientAllergy.getAllergyName());
			}
			if (!DeviceUtilities.isNullOrEmpty(patientAllergy.getStatus())) {
				statusText.setText(patientAllergy.getStatus());
			}
			if (!DeviceUtilities.isNullOrEmpty(patientAllergy.getReactionName())) {
				reactionText.setText(patientAllergy.getReactionName());
			}
		}

		headerView.setActionListener(this);
		allergyNameLayout.setOnClickListener(this);

		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		hostActivity = getActivity();
		// Runs after onCreateView, so every view field used below is already bound.
		if (patientAllergyId > 0) {
			patientAllergy = ((XtrMasterScreen) getActivity()).getAllergyList().getDataById(patientAllergyId);
			// Shared records get the "added by" marker and an empty right action, so they can be
			// neither edited nor deleted here.
			if (patientAllergy.isFromSharing()) {
				sharedContainer.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
				headerView.setRightButtonAction("");
			} else {
				// Owned records get delete support, with this fragment as the listener for the
				// outcome.
				notifyListener=this;
				setDeleteConfiguration(((XtrMasterScreen) getActivity()).getAllergyList(), patientAllergy,0);
			}
		} else {
			patientAllergy = new PatientAllergy();
			viewMode = false;
			headerView.setHeaderTitle(hostActivity.getString(R.string.Addallergy));
		}
		Mlov allergyReactionMlov = new Mlov();
		allergyReactionMlov.setValue(hostActivity.getString(R.string.selectReaction));
		// The inserted entry sits at index 0 as "no reaction"; onRightButtonActionClick relies on
		// this and saves an empty reaction for position 0.
		reactionList.add(0,allergyReactionMlov);
		
		// The list is copied and cleared first because the adapter built below binds statusList
		// itself, and removing from a list while iterating it would throw.
		ArrayList<Mlov> tempStatusList = new ArrayList<Mlov>();
		tempStatusList.addAll(statusList);
		statusList.clear();

		// keep only the Active and Inactive statuses
		for (Mlov allergyStatus : tempStatusList) {
			if (allergyStatus.getCode().equalsIgnoreCase("A")
					|| allergyStatus.getCode().equalsIgnoreCase("IA")) {
				statusList.add(allergyStatus);
			}
		} 
		statusAdapter = new SpinnerAdapter<Mlov>(hostActivity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
				statusList);
		reactionAdapter = new SpinnerAdapter<Mlov>(hostActivity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, reactionList);

		statusSpinner.setAdapter(statusAdapter);

		reactionSpinner.setAdapter(reactionAdapter);

		// Only saved records have a state worth preselecting; new ones keep the default position
		// or the status set through enterAddMode.
		if (patientAllergy.getPatientAllergyId() > 0) {

			if (patientAllergy.getIsActive()) {
				statusSpinner.setSelection(activeStatusIndex);
			} else {
				statusSpinner.setSelection(inactiveStatusIndex);
			}

			// A reaction equal to the "Reaction" label text counts as no reaction, just like null
			// or blank.
			if (patientAllergy.getReactionName() != null && patientAllergy.getReactionName().trim().length() > 0
					&& !patientAllergy.getReactionName().equalsIgnoreCase(hostActivity.getString(R.string.reaction))) {
				reactionSpinner.setSelection(reactionAdapter.getPositionByMlovValue(patientAllergy.getReactionName()));

			}
		}
		statusAdapter.notifyDataSetChanged();
		reactionAdapter.notifyDataSetChanged();

		if (viewMode) {
			((TextView) statusLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.status));
			((TextView) reactionLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.reaction));
			
			String allergyName = patientAllergy.getAllergyName();
			allergyNameText.setText(allergyName);

			statusText.setText(patientAllergy.getStatus());
			if (!patientAllergy.isFromSharing()) {
				headerView.setRightButtonAction(getString(R.string.Edit));
			}
			addModeLayout.setVisibility(View.GONE);
			editModeLayout.setVisibility(View.VISIBLE);

			// The reaction row is hidden entirely when the record has no real reaction.
			if (patientAllergy.getReactionName() != null && patientAllergy.getReactionName().trim().length() > 0
					&& !patientAllergy.getReactionName().equalsIgnoreCase(hostActivity.getString(R.string.reaction))) {
				reactionText.setText(patientAllergy.getReactionName());
				reactionLayout.setVisibility(View.VISIBLE);

			} else {
				reactionLayout.setVisibility(View.GONE);

			}
		} else {
			enterAddMode();
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Serves both new records and the Edit action from view mode. It swaps to the form layout,
	 * turns the right button into Save and clears viewMode so the next right-button press saves.
	 */
	private void enterAddMode() {
		((TextView) statusContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.status));
		((TextView) reactionContainer.findViewById(R.id.txtLeft)).setText(getString(R.string.reaction));
		headerView.setRightButtonAction(getString(R.string.Save));

		addModeLayout.setVisibility(View.VISIBLE);
		editModeLayout.setVisibility(View.GONE);
		viewMode = false;

		// Only records not yet saved can choose an allergen, which matches the id check in
		// onClick.
		if (patientAllergy.getPatientAllergyId() <= 0) {
			allergyNameText.setHint(hostActivity.getString(R.string.searchAllergy));
		}

		// status is a preset given to this fragment before display, for example Active or Resolved
		// from the list filter; it overrides the spinner's default choice.
		if (status != null && status.trim().length() > 0) {
			DeviceUtilities.setSpinnerSelectionByValue(statusSpinner, statusAdapter, status);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lnrAllergyName:
			// Registers with the host screen as a result listener before starting the search, so
			// the chosen allergy can be merged in onActivityFragmentResult.
			if (patientAllergy.getPatientAllergyId() <= 0) {
				((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
				Intent searchIntent = new Intent(getActivity(),SearchMedicalEntityActivity.class);
				searchIntent.putExtra("searchType", Constants.allergySearchType);
				startActivityForResult(searchIntent, Constants.allergySearchType);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Constants.allergySearchType:
			// Merges the returned data into the current record through XtrIntentDataHandler.
			patientAllergy = (PatientAllergy) XtrIntentDataHandler.getModelObject(patientAllergy, data);
			break;
		default:
			break;
		}

	}

	@Override
	public void notifyObjectOnSucess(final Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String	message =null;
					if (action == Action.ADD) {
								message = getActivity().getString(R.string.allergy_added_successfully);
								XtrFlurryAgent.getInstance().sendEvent(appContext, "Allery Added");
							} else if(action ==Action.DELETE) {
								message = getActivity().getString(R.string.allergy_deleted_successfully);
								XtrFlurryAgent.getInstance().sendEvent(appContext, "Allery Deleted");
							}
							else{
								message = getActivity().getString(R.string.allergy_updated_successfully);
								XtrFlurryAgent.getInstance().sendEvent(appContext, "Allery Updated");
							}
					DeviceUtilities.showToastWithMessage(hostActivity, message);
					headerView.showProgressBar(false);
					getActivity().onBackPressed();

				}
			});
		}
	}

	@Override
	public void notifyObjectOnError(Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					headerView.showProgressBar(false);
				}
			});
		}
	}

	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Replaces the record with the search result merged in and shows the new name; a null
			// intent leaves everything unchanged.
			patientAllergy = (PatientAllergy) XtrIntentDataHandler.getModelObject(patientAllergy, data);
			allergyNameText.setText(patientAllergy.getAllergyName());
		}

	}

	@Override
	public void onBack() {
		getActivity().onBackPressed();

	}

	/**
	 * In view mode this switches to the edit form. Otherwise it saves, but only once an allergen
	 * is chosen, which the code detects as a drug id above 0.
	 */
	@Override
	public void onRightButtonActionClick() {

		if (viewMode) {
			enterAddMode();
			showDeleteView();
			headerView.setHeaderTitle(hostActivity.getString(R.string.Editallergy));
		} else {
			if (patientAllergy.getDrugId() > 0) {
				headerView.showProgressBar(true);
				boolean isActive = true;
				// The status is set by comparing the selected value with the Active label; any
				// other choice is stored as Resolved with isActive false.
				if(statusList.get(statusSpinner.getSelectedItemPosition()).getValue().equalsIgnoreCase(hostActivity.getString(R.string.Active)))
					patientAllergy.setStatus(getString(R.string.Active));
				else {
					patientAllergy.setStatus(getString(R.string.Resolved));
					isActive=false;
				}
				if(reactionSpinner.getSelectedItemPosition() > 0)
					patientAllergy.setReactionName(reactionList.get(reactionSpinner.getSelectedItemPosition()).getValue());
				else
					patientAllergy.setReactionName("");

				patientAllergy.setIsActive(isActive);
				
				// A record with no allergy id is given the type id of the AllergyType mlov with
				// code DRG.
				if(patientAllergy.getAllergyId() <=  0){
					Mlov allergyMlov = Mlov.getHandler().getMlovByMlovTypeAndCode("AllergyType", "DRG");
					long allergyTypeId = allergyMlov.getMlov_id();
					patientAllergy.setAllergyTypeId(allergyTypeId);
				}
				((XtrMasterScreen) getActivity()).getAllergyList().add(patientAllergy, this);
			} else {
				DeviceUtilities.showToastWithMessage(hostActivity, hostActivity.getString(R.string.allerge_msg));
			}
		}
	}
}
