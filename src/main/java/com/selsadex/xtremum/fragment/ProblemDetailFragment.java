/*
 * Shows one patient problem either read-only or as an add/edit form, and saves it through the host
 * screen's problem list. Only the problem id survives recreation, and onActivityCreated turns it
 * into a PatientProblem: a positive id is looked up in the host XtrMasterScreen's list, anything
 * else starts a new one. That method also picks view or edit mode and fills a two-entry status
 * spinner. In edit mode the name comes from a search activity and the date from a picker checked
 * against the member's birth date and today. The header's right button saves through the list's
 * add, whose outcome returns in notifyObjectOnSucess or notifyObjectOnError.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientProblem;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProblemDetailFragment extends FamilyDetailsBaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		XtrFragmentOnResultListener, XtrObjectNotifyListener {

	private Context appContext;

	private LinearLayout problemNameLayout;

	private LinearLayout statusLayout;

	private LinearLayout fromTimeLayout;

	private LinearLayout editModeLayout;

	private LinearLayout addModeLayout;

	Activity hostActivity;

	private TextView problemNameText;

	private TextView statusText;

	TextView fromTimeText;

	TextView dateRightText;

	private RelativeLayout statusRelativeLayout;

	private RelativeLayout fromTimeRelativeLayout;

	private RelativeLayout sharedRelativeLayout;

	private PatientProblem problem;

	/**
	 * Status choices loaded from the "Status" list and later narrowed to codes A and RES; spinner
	 * positions index straight into this list.
	 */
	private ArrayList<Mlov> statusOptions;

	private SpinnerAdapter<Mlov> statusAdapter;

	private Spinner statusSpinner;

	/**
	 * True while the read-only layout is shown; it becomes false for a new problem or after
	 * switchToEditMode, and it decides whether the right header button means Edit or Save.
	 */
	private boolean isViewing = true;

	/**
	 * Problem date as "dd MMM, yyyy" text, shared by the view label, the edit field and the
	 * picker's starting value; it is rewritten to the longer timestamp format just before saving.
	 */
	String dateText = "";

	/**
	 * Id of the problem to show; 0 or less means a new problem.
	 */
	private long problemId;

	/**
	 * Constructs an empty instance
	 */
	public ProblemDetailFragment() {

	}

	/*
	 * Constructs an instance of ProblemDetailFragment for the problem with the
	 * given diagnosis id; 0 creates a new problem
	 */
	public ProblemDetailFragment(long problemId) {
		this.problemId = problemId;
		PrxLogger.e("Inside PatientDiagnosisId", String.valueOf(problemId));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the id before the base onCreate runs, because the no-argument constructor
			// leaves it 0 and a recreated fragment would otherwise open as a new problem.
			problemId = savedInstanceState.getLong("problemId");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("problemId", problemId);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.fragment_problem_details,
				container, false);

		headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
		problemNameLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrProblemName);
		statusLayout = (LinearLayout) contentView.findViewById(R.id.lnrStatus);
		fromTimeLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrFromTime);
		editModeLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrEditMode);
		addModeLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrAddMode);
		statusRelativeLayout = (RelativeLayout) contentView
				.findViewById(R.id.rltStatus);
		fromTimeRelativeLayout = (RelativeLayout) contentView
				.findViewById(R.id.rltFromTime);
		sharedRelativeLayout = (RelativeLayout) contentView
				.findViewById(R.id.rltShared);

		statusSpinner = (Spinner) statusRelativeLayout
				.findViewById(R.id.spinner);
		statusSpinner.setVisibility(View.VISIBLE);

		// Full status list at this point; onActivityCreated filters it down to two entries.
		statusOptions = new Mlov().getMlovList("Status");

		problemNameText = (TextView) problemNameLayout
				.findViewById(R.id.txtMedicalData);
		statusText = (TextView) statusLayout.findViewById(R.id.txtMedicalData);
		fromTimeText = (TextView) fromTimeLayout
				.findViewById(R.id.txtMedicalData);

		((TextView) problemNameLayout
				.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.problem));

		// problem is assigned in onActivityCreated, so this only fills the labels when the view is
		// rebuilt for a fragment that already holds a problem.
		if (problem != null) {
			String shortName = problem.getShortName();
			String problemName;
			// The short name is preferred; a null or empty short name falls back to the
			// description.
			if (TextUtils.isEmpty(shortName)) {
				problemName = problem.getDescription();
			} else {
				problemName = shortName;
			}
			problemNameText.setText(problemName);
			if (!DeviceUtilities.isNullOrEmpty(problem.getStatus())) {
				statusText.setText(problem.getStatus());
			}

			if (!DeviceUtilities.isNullOrEmpty(problem.getDiagnosedOn())) {
				fromTimeText.setText(problem.getDiagnosedOn());
			}
		}

		problemNameLayout.setOnClickListener(this);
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
		if (problemId > 0) {
			problem = ((XtrMasterScreen) getActivity()).getProblemList()
					.getDataById(problemId);

			// Drops the time part for display, e.g. "05 Mar, 2014 10:30:00 AM" becomes "05 Mar,
			// 2014".
			dateText = problem.getDiagnosedOn();
			if (dateText != null && dateText.trim().length() > 0) {
				dateText = DeviceUtilities.changeDateFormat(dateText,
						"dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
			}
			headerView.setHeaderTitle(hostActivity.getString(R.string.problem));
			// Shared problems show the added-by marker and get a blank right button, so they can't
			// be edited or deleted; own problems register this fragment for save/delete callbacks
			// and set up deletion.
			if (problem.isFromSharing()) {
				sharedRelativeLayout.findViewById(R.id.txtAddedBy)
						.setVisibility(View.VISIBLE);
				headerView.setRightButtonAction("");
			} else {
				notifyListener = this;
				setDeleteConfiguration(((XtrMasterScreen) getActivity())
						.getProblemList(), problem, 0L);
			}
		} else {
			// A new problem opens straight in edit mode with today's date as the default.
			problem = new PatientProblem();
			isViewing = false;
			dateText = DeviceUtilities.getCurrentDate("dd MMM, yyyy");
			headerView.setHeaderTitle(hostActivity
					.getString(R.string.AddProblem));
		}

		if (isViewing) {
			((TextView) statusLayout.findViewById(R.id.txtMedicalDataLabel))
					.setText(getString(R.string.status));
			String shortName = problem.getShortName();
			String problemName;
			if (TextUtils.isEmpty(shortName)) {
				problemName = problem.getDescription();
			} else {
				problemName = shortName;
			}
			problemNameText.setText(problemName);
			// Any status other than the Active string is displayed as Resolved.
			if (hostActivity.getString(R.string.Active).equalsIgnoreCase(
					problem.getStatus())) {
				statusText.setText(problem.getStatus());
			} else {
				statusText.setText(hostActivity.getString(R.string.Resolved));
			}
			fromTimeText.setText(dateText);

			if (!problem.isFromSharing()) {
				headerView.setRightButtonAction(getString(R.string.Edit));
			}
			addModeLayout.setVisibility(View.GONE);
			editModeLayout.setVisibility(View.VISIBLE);
		} else {
			switchToEditMode();
		}

		// Filter Custom Mlov List
		ArrayList<Mlov> statusOptionsTemp = new ArrayList<Mlov>();
		// Copies and clears so statusOptions stays the same list object but keeps only codes A and
		// RES, in their loaded order; selectStatus treats position 0 as Active and 1 as Resolved.
		statusOptionsTemp.addAll(statusOptions);
		statusOptions.clear();
		for (Mlov mlov : statusOptionsTemp) {
			if (mlov.getCode().equalsIgnoreCase("A")
					|| mlov.getCode().equalsIgnoreCase("RES")) {
				statusOptions.add(mlov);
			}
		}

		statusAdapter = new SpinnerAdapter<Mlov>(hostActivity,
				R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
				statusOptions);
		statusSpinner.setAdapter(statusAdapter);
		// An existing status id takes precedence over the inherited status value; with neither,
		// the spinner stays on its first entry.
		if ((status != null && status.trim().length() > 0)
				|| problem.getStatusId() > 0) {
			if (problem.getStatusId() > 0) {
				selectStatus(problem.getStatus());
			} else {
				selectStatus(status);
			}
		}

		// The date label reads in present tense when the problem or the inherited status is
		// Active, and in past tense otherwise.
		if ((problem.getStatus() != null && problem.getStatus()
				.equalsIgnoreCase(hostActivity.getString(R.string.Active)))
				|| (status != null && status.equalsIgnoreCase(hostActivity
						.getString(R.string.Active)))) {
			((TextView) fromTimeLayout.findViewById(R.id.txtMedicalDataLabel))
					.setText(getString(R.string.ihavethissince));
			((TextView) fromTimeRelativeLayout.findViewById(R.id.txtLeft))
					.setText(getString(R.string.ihavethissince));
		} else {
			((TextView) fromTimeLayout.findViewById(R.id.txtMedicalDataLabel))
					.setText(getString(R.string.ihadthissince));
			((TextView) fromTimeRelativeLayout.findViewById(R.id.txtLeft))
					.setText(getString(R.string.ihadthissince));
		}

		statusSpinner.setOnItemSelectedListener(this);
		headerView.setActionListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * method to switch to Edit Mode
	 */
	private void switchToEditMode() {
		((TextView) statusRelativeLayout.findViewById(R.id.txtLeft))
				.setText(getString(R.string.status));
		// The edit-mode date field starts from dateText and opens the date picker when tapped.
		dateRightText = ((TextView) fromTimeRelativeLayout
				.findViewById(R.id.txtRight));
		dateRightText.setText(dateText);

		((TextView) fromTimeRelativeLayout.findViewById(R.id.txtRight))
				.setOnClickListener(this);
		((TextView) fromTimeRelativeLayout.findViewById(R.id.txtRight))
				.setVisibility(View.VISIBLE);
		// The search hint appears only for new problems, since onClick ignores name taps once a
		// diagnosis id exists.
		if (problem.getPatientDiagnosisId() <= 0) {
			problemNameText.setHint(hostActivity
					.getString(R.string.searchProblem));
		}
		headerView.setRightButtonAction(getString(R.string.Save));
		addModeLayout.setVisibility(View.VISIBLE);
		editModeLayout.setVisibility(View.GONE);
		isViewing = false;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lnrProblemName) {
			// Existing problems keep their name; only new ones open the search screen. Registering
			// with the host routes the chosen item back through onActivityFragmentResult.
			if (problem.getPatientDiagnosisId() > 0) {
				// Nothing to do. Option is disabled for existing problem name
			} else {
				((XtrMasterScreen) getActivity())
						.addFragmentOnResultListener(this);
				Intent intent = new Intent(getActivity(),
						SearchMedicalEntityActivity.class);
				intent.putExtra("searchType", Constants.problemSearchType);
				startActivityForResult(intent, Constants.problemSearchType);
			}
		} else if (id == R.id.txtRight) {
			// The picker opens at the current dateText.
			DatePickerFragment frag = DatePickerFragment.newInstance(
					DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), dateText);
			frag.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The date is applied only while the picker view is still shown.
					if (view.isShown()) {
						// Starts from now and replaces only year, month and day, so the time of
						// day stays current for the comparison with currentDate.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, monthOfYear);
						cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						Date chosenDate = cal.getTime();
						Date currentDate = Calendar.getInstance().getTime();
						Date patientDob = DeviceUtilities.getDateObjectFromString(
								((XtrMasterScreen) hostActivity)
										.getSelectedMember().getDateOfBirth(),
								"dd MMM, yyyy hh:mm:ss a");
						String fieldName = hostActivity
								.getString(R.string.problem);
						// The birth-date check runs first, and only a date that passes it is then
						// rejected if it lies after now.
						boolean validDate = DeviceUtilities.isValidDateAsPerDOB(
								hostActivity, patientDob, chosenDate, fieldName);
						if (validDate) {
							if (chosenDate.after(currentDate)) {
								String msg = hostActivity
										.getString(R.string.afterDateMsg);
								DeviceUtilities.showToastWithMessage(hostActivity, msg);
							} else {
								// Builds the text from the picked fields, e.g. day 5, month index
								// 2, year 2014 gives "5 Mar, 2014" in an English default locale;
								// both date labels are updated.
								dateText = dayOfMonth
										+ " "
										+ cal.getDisplayName(Calendar.MONTH,
												Calendar.SHORT,
												Locale.getDefault()) + ", "
										+ year;
								fromTimeText.setText(dateText);
								dateRightText.setText(dateText);
							}
						}
					}
				}
			});
			frag.show(getActivity().getSupportFragmentManager(), "mDatePicker");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.problemSearchType) {
			// Only updates the model; the visible name is refreshed in onActivityFragmentResult.
			problem = (PatientProblem) XtrIntentDataHandler.getModelObject(problem,
					data);
		}
	}

	@Override
	public void notifyObjectOnSucess(final Action action) {

		if (getActivity() != null) {
			// Does nothing once detached; otherwise the toast and navigation run on the UI thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String msg = "";
					// ADD and DELETE get their own message and analytics event; any other action
					// is reported as an update.
					if (action == Action.ADD) {
						msg = getActivity().getString(
								R.string.problem_added_successfully);
						XtrFlurryAgent.getInstance().sendEvent(appContext,
								"Problem Added");
					} else if (action == Action.DELETE) {
						msg = getActivity().getString(
								R.string.problem_deleted_successfully);
						XtrFlurryAgent.getInstance().sendEvent(appContext,
								"Problem Deleted");
					} else {
						msg = getActivity().getString(
								R.string.problem_updated_successfully);
						XtrFlurryAgent.getInstance().sendEvent(appContext,
								"Problem Updated");
					}
					DeviceUtilities.showToastWithMessage(hostActivity, msg);
					// Stops the progress bar, restores the host's buttons, which were hidden when
					// the detail opened, and leaves the screen.
					headerView.showProgressBar(false);
					((XtrMasterScreen) hostActivity)
							.setButtonVisibility(View.VISIBLE);
					getActivity().onBackPressed();
				}
			});
		}

	}

	@Override
	public void notifyObjectOnError(Action action) {
		if (getActivity() != null) {
			// Any failed action gets the same network message and closes the screen just as a
			// success does.
			String msg = hostActivity.getString(R.string.netWorkProblem);
			DeviceUtilities.showToastWithMessage(hostActivity, msg);
			headerView.showProgressBar(false);
			((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode,
			Intent data) {
		if (data != null) {
			// Merges the search result into the problem and shows its short name, or its
			// description when the short name is empty.
			problem = (PatientProblem) XtrIntentDataHandler.getModelObject(problem, data);
			String shortName = problem.getShortName();
			String problemName;
			if (TextUtils.isEmpty(shortName)) {
				problemName = problem.getDescription();
			} else {
				problemName = shortName;
			}
			problemNameText.setText(problemName);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Switches the date label between present and past tense as the user changes the status.
		if (statusOptions.get(position).getValue()
				.equalsIgnoreCase(hostActivity.getString(R.string.Active))) {
			((TextView) fromTimeLayout.findViewById(R.id.txtMedicalDataLabel))
					.setText(getString(R.string.ihavethissince));
			((TextView) fromTimeRelativeLayout.findViewById(R.id.txtLeft))
					.setText(getString(R.string.ihavethissince));
		} else {
			((TextView) fromTimeLayout.findViewById(R.id.txtMedicalDataLabel))
					.setText(getString(R.string.ihadthissince));
			((TextView) fromTimeRelativeLayout.findViewById(R.id.txtLeft))
					.setText(getString(R.string.ihadthissince));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/*
	 * Selects the first spinner entry for an Active status, else the second
	 */
	private void selectStatus(String status) {
		// A null or non-Active status selects position 1, the Resolved entry after filtering.
		if (status != null
				&& status.equalsIgnoreCase(hostActivity
						.getString(R.string.Active)))
			statusSpinner.setSelection(0);
		else
			statusSpinner.setSelection(1);
	}

	@Override
	public void onBack() {
		getActivity().onBackPressed();
	}

	@Override
	public void onRightButtonActionClick() {
		// In view mode the button switches to the form and reveals delete. In edit mode it saves,
		// but only when a code id has been set by a search pick; otherwise it shows a prompt.
		if (isViewing) {
			switchToEditMode();
			showDeleteView();
			headerView
					.setHeaderTitle(hostActivity.getString(R.string.EditProblem));
		} else {
			if (problem.getCodeId() > 0) {
				headerView.showProgressBar(true);
				problem.setReportedByPatient(true);
				// Widens the date for storage, e.g. "05 Mar, 2014" into the "dd MMM, yyyy hh:mm:ss
				// a" pattern.
				dateText = DeviceUtilities.changeDateFormat(dateText,
						"dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
				problem.setDiagnosedOn(dateText);
				// Status id and value both come from the spinner's current position in the
				// filtered list.
				problem.setStatusId(statusOptions.get(
						statusSpinner.getSelectedItemPosition()).getMlov_id());
				problem.setStatus(statusOptions.get(
						statusSpinner.getSelectedItemPosition()).getValue());
				((XtrMasterScreen) getActivity()).getProblemList().add(problem,
						this);
			} else {
				DeviceUtilities.showToastWithMessage(hostActivity,
						hostActivity.getString(R.string.problem_msg));
			}
		}
	}
}
