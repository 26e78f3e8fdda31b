/*
 * Shows one radiology record of the selected family member and lets the user add or edit it, in
 * either a read-only view mode or an editable mode over the same PatientImaging model.
 * onActivityCreated fetches the record by id from the master screen's imaging list, or starts a
 * new one, then fills in the fields, attachments and comments. It then renders view mode or calls
 * enterAddMode. The header's right button switches view mode to edit mode; in edit mode it copies
 * date, status, recommender and attachments into the model and adds it to the imaging list with
 * this fragment as listener, whose success or error callbacks show a toast and close the screen.
 * Search results and picked documents arrive through onActivityFragmentResult, attached files
 * collect in attachedReports, and notifyDeleteObject removes them again.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.PatientImagingTextReport;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrAttachmentHandler;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RadiologyDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, XtrFileDownloadObserver, XtrFragmentOnResultListener, XtrObjectNotifyListener, XtrAttachmentHandler.XtrAttachmentHandlerCallBack {
	/**
	 * Id of the record to show. Zero or less means a new record is being added, as tested in
	 * onActivityCreated.
	 */
	private long patientImagingId;
	private LinearLayout radiologyNameLayout, attachmentLayout, attachmentListLayout, statusLayout,
	fromTimeLayout, editModeLayout, addModeLayout, doctorDetailsLayout,commentLayout, commentListLayout;
	private XtrTextView radiologyNameView, statusView, editDateView, addDateView, attachFilesView, attachmentTitleView;
	private RelativeLayout statusRow, addAttachmentRow, fromTimeRow, sharedRow, primaryDoctorRow, attachmentDetailsRow;
	private PatientImaging patientImaging;
	/**
	 * True while the record is shown read-only. A new record starts false, and enterAddMode sets
	 * it false; onRightButtonActionClick uses it to choose between switching to edit mode and
	 * saving.
	 */
	private boolean isViewMode = true;
	private Spinner statusSpinner;
	/**
	 * Status options from the "RadiologyStatus" list. enterAddMode relabels each entry and builds
	 * the spinner adapter over this same list, so a spinner position indexes it directly when
	 * saving.
	 */
	private ArrayList<Mlov> statusList;
	private SpinnerAdapter<Mlov> statusAdapter;
	/**
	 * Chosen date as text in the "dd MMM, yyyy" form used for display. It is turned into the "dd
	 * MMM, yyyy hh:mm:ss a" form only in the save step.
	 */
	private String selectedDate = "";
	Context appContext;
	private Activity activity;
	private LayoutInflater layoutInflater; 
	private XtrEditText doctorEditText;
	private XtrAttachmentHandler attachmentHandler;
	private FileManager fileManager;

	/**
	 * Reports attached to the record: setAttachedFile appends, notifyDeleteObject removes, and the
	 * save step hands the list to the model.
	 */
	private ArrayList<PatientImagingReport> attachedReports = new ArrayList<PatientImagingReport>();

	public RadiologyDetailFragment() {
	}

	/**
	 * Only the id is kept here; the record itself is looked up in onActivityCreated, once the
	 * hosting activity is available.
	 */
	public RadiologyDetailFragment(long patientImagingId) {
		this.patientImagingId = patientImagingId;
		PrxLogger.e("Inside PatientDiagnosisId",
				String.valueOf(patientImagingId));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only finds views and sets fixed labels; everything that depends on the record is filled
		// in onActivityCreated.
		contentView = inflater.inflate(R.layout.fragment_radiology_details, container, false);
		headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
		radiologyNameLayout = (LinearLayout) contentView.findViewById(R.id.lnrRadiologyName);
		statusLayout = (LinearLayout) contentView.findViewById(R.id.lnrStatus);
		fromTimeLayout = (LinearLayout) contentView.findViewById(R.id.lnrFromTime);
		editModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrEditMode);
		addModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrAddMode);
		statusRow = (RelativeLayout) contentView.findViewById(R.id.rltStatus);
		fromTimeRow = (RelativeLayout) contentView.findViewById(R.id.rltFromTime);
		sharedRow = (RelativeLayout) contentView.findViewById(R.id.rltShared);
		primaryDoctorRow = (RelativeLayout) contentView.findViewById(R.id.rltPrimaryDoctor);
		doctorDetailsLayout = (LinearLayout) contentView.findViewById(R.id.lnrDoctorDetails);
		attachmentLayout = (LinearLayout) contentView.findViewById(R.id.lnrAttachment);
		commentLayout = (LinearLayout) contentView.findViewById(R.id.lnrComment);
		attachmentListLayout = (LinearLayout) contentView.findViewById(R.id.lnrAttachmentList);
		commentListLayout = (LinearLayout) contentView.findViewById(R.id.lnrCommentList);

		RelativeLayout comment = (RelativeLayout) contentView.findViewById(R.id.rltCommentHeader);
		XtrTextView commentsTextView = (XtrTextView) comment.findViewById(R.id.txtDetailLabel);
		commentsTextView.setText("Comments");

		attachmentDetailsRow = (RelativeLayout) contentView.findViewById(R.id.rltAttachmentDetails);
		addAttachmentRow = (RelativeLayout) contentView.findViewById(R.id.rltAddAttachment);
		statusSpinner = (Spinner) statusRow.findViewById(R.id.spinner);
		statusSpinner.setVisibility(View.VISIBLE);
		Mlov mlov = new Mlov();
		statusList = mlov.getMlovList("RadiologyStatus");
		radiologyNameView = (XtrTextView) radiologyNameLayout.findViewById(R.id.txtMedicalData);
		statusView = (XtrTextView) statusLayout.findViewById(R.id.txtMedicalData);
		editDateView = (XtrTextView) fromTimeLayout.findViewById(R.id.txtMedicalData);
		doctorEditText =  (XtrEditText) primaryDoctorRow.findViewById(R.id.edtData);

		((TextView) radiologyNameLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Radiology));
		attachFilesView = (XtrTextView) addAttachmentRow.findViewById(R.id.txtLeft);
		attachmentTitleView = (XtrTextView) attachmentDetailsRow.findViewById(R.id.txtDetailLabel);
		radiologyNameLayout.setOnClickListener(this);
		// The attachment header row starts hidden and is shown only once at least one attachment
		// exists.
		attachmentDetailsRow.setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Opens a date picker seeded with selectedDate. The picked date is written to both dateTV and
	 * selectedDate, but only when it passes the date-of-birth check.
	 */
	public void showDatePickerDialog(final TextView dateTV) {
		DatePickerFragment date = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(),selectedDate);
		date.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month,int day) {
				// DatePicker months are zero-based, as Calendar.MONTH is, so the value passes
				// straight through: with an English default locale, day 5 and month 2 give text
				// starting "5 Mar, ".
				final Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				// The field gets the date-only text: the day without a leading zero, the short
				// month name in the default locale, a comma, then the year. The field and the text
				// view are updated only when the date passes the date-of-birth check.
				final String dateText = day + " " + calendar.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.getDefault()) + ", " + year;
				// This local Date shadows the selectedDate field, so the field has to be written
				// as RadiologyDetailFragment.this.selectedDate below.
				Date selectedDate = calendar.getTime();
				// The member's date of birth is parsed with the full date-time pattern of stored
				// dates; isValidDateAsPerDOB then decides whether the pick is accepted, with
				// dateType naming the field.
				Date dobDate = DeviceUtilities.getDateObjectFromString(((XtrMasterScreen) activity).getSelectedMember().getDateOfBirth(), "dd MMM, yyyy hh:mm:ss a");
				String dateType = activity.getString(R.string.Radiology);
				if(DeviceUtilities.isValidDateAsPerDOB(activity, dobDate, selectedDate, dateType)){
					RadiologyDetailFragment.this.selectedDate = dateText;
					dateTV.setText(dateText);
				}

			}
		});

		date.show(getActivity().getSupportFragmentManager(), "mDatePicker");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These fields are set before the click, result and notify callbacks below can run, and
		// all of those callbacks use activity, fileManager or attachmentHandler.
		appContext = getActivity().getApplicationContext();
		activity = getActivity();
		layoutInflater = LayoutInflater.from(appContext);
		fileManager = FileManager.getFileManagerInstance(activity);
		// The handler draws attachment rows into attachmentListLayout, reports downloaded files
		// through notifyFileData and uses the header as its loading view.
		attachmentHandler = new XtrAttachmentHandler(activity, attachmentListLayout, this);
		attachmentHandler.setAction("radiology_report");
		attachmentHandler.addXtrFileDownloadObserver(this);
		attachmentHandler.setLoadingView(headerView);
		// Emptied first so that running this method again does not list the same reports twice.
		attachedReports.clear();
		((XtrMasterScreen) activity).addFragmentOnResultListener(this);
		if (patientImagingId > 0) {
			patientImaging = ((XtrMasterScreen) getActivity()).getImagingList().getDataById(patientImagingId);
			// After the setter, the field is read back from the model, so the fragment keeps
			// working with whatever list the model now holds.
			patientImaging.setPatientImagingReports(attachedReports);
			attachedReports = patientImaging.getPatientImagingReports();
			selectedDate = patientImaging.getonDate();
			// The stored date carries a time of day; only the date part is kept for display and
			// for seeding the picker.
			if(selectedDate != null && selectedDate.trim().length() > 0) {
				selectedDate = DeviceUtilities.changeDateFormat(selectedDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
			}
			headerView.setHeaderTitle(activity.getString(R.string.AddRadiology));
			// A shared record shows its added-by label and gets an empty right button action, so
			// it can't be edited or deleted here. Only the user's own records get the delete
			// configuration, with this fragment as the notify listener.
			if(patientImaging.isFromSharing()){
				View addTv = sharedRow.findViewById(R.id.txtAddedBy);
				addTv.setVisibility(View.VISIBLE);
				headerView.setRightButtonAction("");
			}
			else{
				notifyListener = this;
				setDeleteConfiguration(((XtrMasterScreen) getActivity()).getImagingList(), patientImaging, 0L);
			}
		}
		else {
			// A new record starts straight in edit mode with today's date.
			patientImaging = new PatientImaging();
			isViewMode = false;
			selectedDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy");
			headerView.setHeaderTitle(activity.getString(R.string.AddRadiology));
		}
		super.onActivityCreated(savedInstanceState);

		if (patientImaging != null) {
			String des = patientImaging.getDescription();
			if (!DeviceUtilities.isNullOrEmpty(des))
				radiologyNameView.setText(patientImaging.getDescription());
			String status = patientImaging.getStatus().toString();
			if (!DeviceUtilities.isNullOrEmpty(status))
				statusView.setText(patientImaging.getStatus().toString());
			String date = patientImaging.getonDate();
			if (!DeviceUtilities.isNullOrEmpty(date))
				editDateView.setText(patientImaging.getonDate());
			// Each report is drawn by the handler. The attachment sections are made visible inside
			// the loop, so they appear only when the list is not empty.
			for (PatientImagingReport rep : attachedReports) {
				attachmentDetailsRow.setVisibility(View.VISIBLE);
				attachmentLayout.setVisibility(View.VISIBLE);
				attachmentListLayout.setVisibility(View.VISIBLE);
				attachmentHandler.buildAttachmentView(rep.getFileName(), rep.getFileExtension(),rep.getFilePath(), rep);
			}
            
            // The watcher is attached before the doctor name is filled in, so the initial text set
            // below also passes through it.
            doctorEditText.addTextChangedListener(new XtrTextWatcher(activity, primaryDoctorRow.findViewById(R.id.lnrLeft), (TextView) primaryDoctorRow.findViewById(R.id.txtLabel), doctorEditText));
            // The sharing person's name takes precedence over the recommender; when both are blank
            // the field stays empty.
            if(patientImaging.getSharedBy() != null && patientImaging.getSharedBy().trim().length() > 0){
				doctorEditText.setText(patientImaging.getSharedBy());
			}
			else if(patientImaging.getRecommededBy() != null && patientImaging.getRecommededBy().trim().length() > 0){
				doctorEditText.setText(patientImaging.getRecommededBy());
			}
			// Builds one single-line, clickable title per text report of the record.
			for(final PatientImagingTextReport report : patientImaging.getPatientImagingTextReports()){
				XtrTextView commentTitle = new XtrTextView(appContext);
		        commentTitle.setSingleLine(true);
		        commentTitle.setEllipsize(TextUtils.TruncateAt.END);
		        int padding = DeviceUtilities.convertPxToDp(appContext, 10.0F);
        		commentTitle.setPadding(0, padding, 0, padding);
		        // The one-argument setTextAppearance exists only from Android M; older versions
		        // need the variant that takes a Context.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					commentTitle.setTextAppearance(appContext, R.style.row_main_text_style);
				else
					commentTitle.setTextAppearance(R.style.row_main_text_style);
		        final String reportText = report.getReportText();
		        // The title shows the report's HTML as plain text. An empty report still gets a
		        // view, but it is never added, so it neither shows nor counts toward the check
		        // below.
		        if(!TextUtils.isEmpty(reportText)) {
		        	commentTitle.setText(Html.fromHtml(reportText).toString());
		        	commentListLayout.addView(commentTitle);
				}
		        
		        commentTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a title opens the full original HTML text, not the stripped
						// title, in WebViewActivity under the "OpenComment" action.
						Intent commentView = new Intent(appContext, WebViewActivity.class);
						commentView.putExtra("action", "OpenComment");
						commentView.putExtra("title", "Comment");
						commentView.putExtra("comment", reportText);
						commentView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            getActivity().startActivity(commentView);
					}
				});
			}
			// The comments section is shown only when at least one non-empty report was added
			// above.
			if(commentListLayout.getChildCount() > 0){
				commentLayout.setVisibility(View.VISIBLE);
			}
			else{
				commentLayout.setVisibility(View.GONE);
			}
		}
		attachFilesView.setText(activity.getString(R.string.attachfiles));
		attachmentTitleView.setText(activity.getString(R.string.attachMentTitle));
		attachFilesView.setOnClickListener(this);
		headerView.setActionListener(this);
		if (isViewMode) {
			((TextView) statusLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.status));
			((TextView) fromTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.Date));
			((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.recommendby));
			String radioname = patientImaging.getDescription();
			radiologyNameView.setText(radioname);

			long status_id = patientImaging.getPatientRadiologyStatusId();
			Mlov mlov = new Mlov();
			// The status text comes from the entry found by the record's status id: code COMPL
			// reads as the already-done text and any other code as the plan-to-do text. An unknown
			// id leaves statusView as set earlier.
			Mlov currentMlov = mlov.getMlovByMlovId((int) status_id);
			if (currentMlov != null) {
				String status = currentMlov.getCode();
				String statusDetail= "";
				if(status.equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString()))
				{ 
					statusDetail = activity.getString(R.string.AlreadyDoneStatus);
				}
				else
				{
					statusDetail = activity.getString(R.string.PlanToDoStatus);
				}
				statusView.setText(statusDetail);
			}
			// Uses the same precedence as the doctor field above; the doctor details section is
			// shown only when a name is found.
			String recommenderName = "";
			if(patientImaging.getSharedBy() != null && patientImaging.getSharedBy().trim().length() > 0){
				recommenderName = patientImaging.getSharedBy();
			}
			else if(patientImaging.getRecommededBy() != null && patientImaging.getRecommededBy().trim().length() > 0){
				recommenderName = patientImaging.getRecommededBy();
			}
			if(recommenderName != null && recommenderName.trim().length() > 0){
				doctorDetailsLayout.setVisibility(View.VISIBLE);
				TextView recomderNameView = (TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalData);
				recomderNameView.setText(recommenderName);
			}
			editDateView.setText(selectedDate);
			// Only the user's own records get the Edit button.
			if(!patientImaging.isFromSharing()){
				headerView.setRightButtonAction(getString(R.string.Edit));
			}
			addModeLayout.setVisibility(View.GONE);
			editModeLayout.setVisibility(View.VISIBLE);
		}
		else {
			enterAddMode();
		}
	}

	/**
	 * Switches the screen to its editable form. It is used for new records, by the Edit button and
	 * by setPatientDocument. It shows the date row bound to selectedDate, the attach row and the
	 * doctor input, and it builds the status spinner.
	 */
	private void enterAddMode() {
		((TextView) statusRow.findViewById(R.id.txtLeft)).setText(getString(R.string.status));
		((TextView) fromTimeRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Date));
		addDateView = (XtrTextView) fromTimeRow.findViewById(R.id.txtRight);
		addDateView.setText(selectedDate);
		addDateView.setOnClickListener(this);
		addAttachmentRow.setVisibility(View.VISIBLE);
		primaryDoctorRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
		primaryDoctorRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
		((TextView) fromTimeRow.findViewById(R.id.txtRight)).setVisibility(View.VISIBLE);

		// The search hint appears only while no radiology is chosen; onClick opens the search
		// under the same condition.
		if (patientImaging.getPatientRadiologyId() <= 0) {
			radiologyNameView.setHint(activity.getString(R.string.searchRadiology));
		}

		headerView.setRightButtonAction(getString(R.string.Save));
		addModeLayout.setVisibility(View.VISIBLE);
		editModeLayout.setVisibility(View.GONE);
		isViewMode = false;
		doctorEditText.setHint(activity.getString(R.string.primaryDoctorName));
		statusAdapter = new SpinnerAdapter<Mlov>(activity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, statusList);
		// Every option label is overwritten: code COMPL gets the already-done text and every other
		// code the plan-to-do text, matching the view-mode status text.
		for(int i=0;i<statusList.size();i++)
		{
			if(statusList.get(i).getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString()))
			{
				statusList.get(i).setValue(activity.getString(R.string.AlreadyDoneStatus));
			}
			else
			{
				statusList.get(i).setValue(activity.getString(R.string.PlanToDoStatus));
			}
		}
		statusSpinner.setAdapter(statusAdapter);
		// An existing status id is preselected; a new record keeps the spinner's default position.
		if (patientImaging.getPatientRadiologyStatusId() > 0) {
			DeviceUtilities.setSpinnerSelectionById(statusSpinner, statusAdapter, patientImaging.getPatientRadiologyStatusId().longValue());
		}
	}

	/**
	 * Shared by the radiology name row, the date text of the edit row (txtRight) and the
	 * attach-files text (txtLeft), told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The search opens only while no radiology is chosen, so a chosen one can't be swapped
		// here. The result listener is registered again before launching.
		if (id == R.id.lnrRadiologyName && patientImaging.getPatientRadiologyId() <= 0) {
			((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
			Intent searchIntent = new Intent(getActivity(),SearchMedicalEntityActivity.class);
			searchIntent.putExtra("searchType", Constants.radiologySearchType);
			startActivityForResult(searchIntent,Constants.radiologySearchType);
		}
		else if (id == R.id.txtRight) {
			showDatePickerDialog(addDateView);
		}
		else if (id == R.id.txtLeft) {
			// The progress bar is shown while the document menu loads.
			headerView.showProgressBar(true);
			((XtrMasterScreen)activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search result replaces the model with the object that XtrIntentDataHandler builds from
		// the intent.
		if (requestCode == Constants.radiologySearchType) {
			patientImaging = (PatientImaging) XtrIntentDataHandler.getModelObject(patientImaging, data);
		}
	}

	@Override
	public void notifyObjectOnSucess(final Action action) {
		// Skipped once the fragment is detached. Otherwise it runs on the UI thread: ADD, DELETE
		// and any other action (treated as an update) each send their own analytics event and
		// toast, then progress is hidden, buttons are restored and the screen closes.
		if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					String msg = "";
					if(action==Action.ADD){
						msg = getActivity().getString(R.string.radiology_added_successfully);
						XtrFlurryAgent.getInstance().sendEvent(appContext,"Radiology Added");
					}
					else if(action==Action.DELETE){
						msg =   getActivity().getString(R.string.radiology_deleted_successfully);
						XtrFlurryAgent.getInstance().sendEvent(appContext,"Radiology Deleted");
					}
					else{
						msg =   getActivity().getString(R.string.radiology_updated_successfully);
						XtrFlurryAgent.getInstance().sendEvent(appContext,"Radiology Updated");
					}
					DeviceUtilities.showToastWithMessage(activity, msg);
					headerView.showProgressBar(false);
					((XtrMasterScreen)activity).setButtonVisibility(View.VISIBLE);
					getActivity().onBackPressed();
				}
			});
	}

	@Override
	public void notifyObjectOnError(final Action action) {
		if(getActivity()!=null)
		{
			// Every failed action gets the same network-problem message and closes the screen just
			// as a success does.
			String msg =   activity.getString(R.string.netWorkProblem);
			DeviceUtilities.showToastWithMessage(activity, msg);
			headerView.showProgressBar(false);
			((XtrMasterScreen)activity).setButtonVisibility(View.VISIBLE);
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
		// Result code 2000 with data is a radiology search result, and the name view is refreshed
		// from it. Every other result goes to the attachment handler as a document pick; the
		// loader is shown only on RESULT_OK, but cancelled results are passed on too.
		if(resultCode == 2000 && data != null){
			patientImaging = (PatientImaging) XtrIntentDataHandler.getModelObject(patientImaging, data);
			radiologyNameView.setText(patientImaging.getDescription());
		}
		else{
			if(resultCode == Activity.RESULT_OK){
				((XtrMasterScreen)activity).showDocumentAttachmentLoaderView();
			}
			attachmentHandler.loadDocumentForUpload(requestCode, data);
		}
	}

	/**
	 * The template is not used; the call only switches to edit mode.
	 */
	public void setPatientDocument(PatientDocument template){
		enterAddMode();
	}

	@Override
	public void notifyFileData(final byte[] fileData,final String fileExtension) {
		// Non-empty data is stored encrypted under the extension before it is shown. The progress
		// bar is hidden only for the user's own records.
		if(fileData != null)
			if (fileData.length > 0) {
				fileManager.encryptAndAddFileInAppFolder(fileExtension, fileData); 
			}

		if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(patientImaging != null && !patientImaging.isFromSharing()) {
						headerView.showProgressBar(false);
					}
					fileManager.decryptAndShowFile(fileExtension);
				}
			});
	}

	@Override
	public void setAttachedFile(byte[] filedata, String fileExtension, String fileName, String filePath) {	
		// The report keeps the bytes, name and extension in memory. The file is also stored
		// encrypted under name plus extension, so "scan" and "pdf" give "scan.pdf". It is then
		// appended to attachedReports so that it is saved with the record.
		PatientImagingReport report = new PatientImagingReport();
		report.setFileData(filedata);
		report.setFileName(fileName);
		report.setFileExtension(fileExtension);
		attachmentHandler.buildAttachmentView(fileName, fileExtension, filePath, report);
		attachmentListLayout.setVisibility(View.VISIBLE);
		attachmentDetailsRow.setVisibility(View.VISIBLE);
		fileManager.encryptAndAddFileInAppFolder(fileName+"."+fileExtension, filedata);
		attachedReports.add(report);
		headerView.showProgressBar(false);
		((XtrMasterScreen)activity).hideDocumentAttachmentLoaderView();
	}

	@Override
	public void notifyDeleteObject(XtrSQLWrapper data) {
		// Removal works only when the deleted object is the added report or equal to it.
		attachedReports.remove(data);
	}

	@Override
	public void onBack() {
		// The soft keyboard is closed before leaving so it doesn't stay open over the previous
		// screen.
		DeviceUtilities.closeSoftKeyBoard(getView(), activity);
		getActivity().onBackPressed();
	}

	@Override
	public void onRightButtonActionClick() {
		// In view mode the button switches to edit mode, shows the delete controls for the record
		// and its attachments, and retitles the header. Otherwise it saves.
		if(isViewMode){
			enterAddMode();
			showDeleteView();
			attachmentHandler.showDeleteButton();
			headerView.setHeaderTitle(activity.getString(R.string.EditRadiology));
		}else{
			// Saving needs a positive code id; without one only a toast appears and nothing
			// changes. On save, the model is handed to the imaging list's add with this fragment
			// as listener.
			if(patientImaging.getCodeId() > 0){
				DeviceUtilities.closeSoftKeyBoard(getView(), activity);
				headerView.showProgressBar(true);
				patientImaging.setPatientImagingReports(attachedReports);
				// Adds back the time part, giving the same form the date had when it was loaded.
				selectedDate = DeviceUtilities.changeDateFormat(selectedDate, "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
				patientImaging.setonDate(selectedDate);
				// A spinner position indexes statusList directly because the adapter wraps that
				// list. Code COMPL sets status COMPL, and every other code sets PSCR.
				patientImaging.setPatientRadiologyStatusId((long) statusList.get(statusSpinner.getSelectedItemPosition()).getMlov_id());
				if(statusList.get(statusSpinner.getSelectedItemPosition()).getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString()))
				{
					patientImaging.setStatus(PatientImaging.IMAGING_STATUS.COMPL);
				}
				else
				{
					patientImaging.setStatus(PatientImaging.IMAGING_STATUS.PSCR);
				}
				// A blank doctor name stores the byMe text and clears sharedBy, so the next view
				// shows that text rather than a former sharer.
				if(doctorEditText.getText()!= null && doctorEditText.getText().toString().trim().length() > 0){
					patientImaging.setRecommededBy(doctorEditText.getText().toString());
				}
				else{
					patientImaging.setRecommededBy(activity.getString(R.string.byMe));
					patientImaging.setSharedBy("");
				}
				((XtrMasterScreen)getActivity()).getImagingList().add(patientImaging, this);
			}
			else{
				DeviceUtilities.showToastWithMessage(activity, activity.getString(R.string.radiology_msg));
			}
		}
	}

}
