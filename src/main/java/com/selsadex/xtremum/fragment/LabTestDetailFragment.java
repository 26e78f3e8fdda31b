/*
 * Shows, adds and edits one lab test for the selected family member. Opened with a positive lab
 * test id, it starts read-only and shows the stored test, its prescriber, date, sub-test results
 * and report attachments; opened without one, it starts in an editable add form. The fragment
 * subscribes to the master screen's shared lab test list and asks it for sub-tests, which arrive
 * later through updateOnChangeInList. Saving hands the model to labTestList.add, and the outcome
 * comes back through notifyObjectOnSucess or notifyObjectOnError, where lab test reminders are
 * scheduled. Attachments come in through the attachment handler's callbacks and gather in
 * labTestReports, which is put on the model at save time.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.PatientLabtestResult;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.view.custom.datetimepicker.XtrSimpleDateTimePicker;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrAttachmentHandler;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Implements every listener it uses so that one instance is the target for clicks, activity
 * results, list updates, save and delete outcomes, the date-time picker and attachment callbacks.
 * onCreateView must run before onActivityCreated, because the second reads the views and the lab
 * test list that the first looks up.
 */
public class LabTestDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, XtrFileDownloadObserver, XtrFragmentOnResultListener, XtrListObserver, XtrObjectNotifyListener, XtrOnDateTimeSetListener, XtrAttachmentHandler.XtrAttachmentHandlerCallBack{
    /**
     * Zero means add mode and a positive value means an existing record opened read-only;
     * onActivityCreated branches on "> 0". After a successful ADD it is replaced by the id the
     * model received.
     */
    private long patientLabtestId;
    private LinearLayout statusLayout,editDateTimeLayout,editSubTestLayout,subLabtestLayout,labTestSearchLayout,addModeLayout,editModeLayout,labTestNameLayout,attachmentLayout,attachmentListLayout,addStatusLayout,editPrescribedLayout;
    /**
     * The model shown or edited here. A lab test picked in the search activity replaces it
     * entirely in onActivityResult or onActivityFragmentResult.
     */
    PatientLabtest labTest;
    private XtrTextView statusLabelText,statusText,labTestLabelText,dateTimeLeftText,dateTimeText,attachFilesText,labTestDataText,labTestNameText,attachmentTitleText;
    private XtrEditText prescribedByEdit;
    /**
     * The master screen's shared list. It is subscribed in onCreateView and unsubscribed in
     * onDestroy, and it carries sub-test loads and saves.
     */
    private PatientLabtestList labTestList;
    private LayoutInflater layoutInflater;
    private Context appContext;
    private Activity activity;
    /**
     * Sub-test results from the latest SUBLABTEST update. Index i must match child i of
     * subLabtestLayout, because the save loop reads each row's input back by position.
     */
    private ArrayList<PatientLabtestResult> labTestResults;
    /**
     * Set only when a picked date passes the date-of-birth check. After a save, an existing
     * reminder's alarms are rebuilt only while this is true, and the flag is then reset.
     */
    private boolean dateChanged;
    private XtrAttachmentHandler attachmentHandler;
    RelativeLayout reminderFilterLayout;
    private Switch reminderSwitch;
    private Spinner statusSpinner;
    private XtrAlarmManager alarmManager;
    private SpinnerAdapter<Mlov> statusAdapter;
    private ArrayList<Mlov> statusList;
    /**
     * Report attachments for this lab test. setAttachedFile adds to it and notifyDeleteObject
     * removes from it, and the whole list is set on labTest just before saving.
     */
    private ArrayList<PatientLabtestReport> labTestReports;
    private FileManager fileManager;
    /**
     * Spinner index treated as "plan to do". Selecting it shows the reminder row, and having it
     * selected at save time makes notifyObjectOnSucess schedule reminders; index
     * completedStatusPosition selects the completed status.
     */
    int planToDoStatusPosition = 0;
    private int completedStatusPosition = 1;
    /**
     * Loaded from storage for an existing lab test and null otherwise, until notifyObjectOnSucess
     * builds one for a plan-to-do save.
     */
    private Reminder reminder;
    /**
     * Chosen date in "dd MMM, yyyy hh:mm a" form, without seconds. An empty value means nothing
     * has been picked, and saving is refused until it is set.
     */
    private String selectedDate="";
    private RelativeLayout statusRow,labTestLabelRow,detailsRow,prescribedRow,dateTimeRow,attachmentDetailsRow, addAttachmentRow,statusLabelRow;
    /**
     * True while read-only. The header's right button turns it false and switches to the edit
     * form, and while it is false the same button saves.
     */
    private boolean viewMode=true;
    private int initialStatusPosition=0,defaultPosition=1;

    /**
     * An instance built this way keeps patientLabtestId at 0, so onActivityCreated opens it in add
     * mode. Android uses a public no-argument constructor when it re-creates a fragment.
     */
    public LabTestDetailFragment(){
        labTestResults = new ArrayList<>();
        labTestReports = new ArrayList<>();
    }

    /**
     * Opens an existing lab test. The id only sets up the mode here; the record itself is fetched
     * from the shared list in onActivityCreated.
     */
    public LabTestDetailFragment(long labtestId){
        this.patientLabtestId = labtestId;
        labTestResults = new ArrayList<>();
        labTestReports = new ArrayList<>();
        PrxLogger.e("Inside PatientDiagnosisId",String.valueOf(labtestId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localinflater = inflater;
        contentView = localinflater.inflate(R.layout.fragment_labtest_details, container, false);
        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);

        statusLayout = (LinearLayout)contentView.findViewById(R.id.lnrStatus);
        labTestSearchLayout = (LinearLayout)contentView.findViewById(R.id.lnrLabTestSearch);
        editModeLayout = (LinearLayout)contentView.findViewById(R.id.lnrEditMode);
        addModeLayout = (LinearLayout)contentView.findViewById(R.id.lnrAddMode);
        labTestNameLayout = (LinearLayout)contentView.findViewById(R.id.lnrLabTestName);
        subLabtestLayout = (LinearLayout)contentView.findViewById(R.id.lnrSubLabtest);
        attachmentLayout = (LinearLayout)contentView.findViewById(R.id.lnrAttachment);
        attachmentListLayout = (LinearLayout)contentView.findViewById(R.id.lnrAttachmentList);
        addStatusLayout = (LinearLayout)contentView.findViewById(R.id.lnrAddStatus);
        reminderFilterLayout = (RelativeLayout)contentView.findViewById(R.id.rltReminderFilter);
        reminderSwitch = (Switch)reminderFilterLayout.findViewById(R.id.switchReminder);
        statusRow = (RelativeLayout)contentView.findViewById(R.id.rltStatus);
        labTestLabelRow = (RelativeLayout)contentView.findViewById(R.id.rltLabtestLabel);
        detailsRow = (RelativeLayout)contentView.findViewById(R.id.rltDetails);
        prescribedRow = (RelativeLayout)contentView.findViewById(R.id.rltPrescribed);
        dateTimeRow = (RelativeLayout)contentView.findViewById(R.id.rltDateTime);
        attachmentDetailsRow = (RelativeLayout)contentView.findViewById(R.id.rltAttachmentDetails);
        // Stays hidden until at least one attachment exists; it is shown when stored reports are
        // listed or when setAttachedFile adds one.
        attachmentDetailsRow.setVisibility(View.GONE);
        addAttachmentRow = (RelativeLayout)contentView.findViewById(R.id.rltAddAttachment);
        statusLabelRow = (RelativeLayout)contentView.findViewById(R.id.rltStatusLabel);
        editPrescribedLayout=(LinearLayout)contentView.findViewById(R.id.lnrEditPrescribed);
        editDateTimeLayout=(LinearLayout)contentView.findViewById(R.id.lnrEditDateTime);
        editSubTestLayout=(LinearLayout)contentView.findViewById(R.id.lnrEditSubTest);
        statusLabelText = (XtrTextView)statusLabelRow.findViewById(R.id.txtDetailLabel);
        labTestNameText = (XtrTextView)contentView.findViewById(R.id.txtLabTestName);
        statusText = (XtrTextView)statusRow.findViewById(R.id.txtLeft);
        statusSpinner = (Spinner)statusRow.findViewById(R.id.spinner);
        statusSpinner.setVisibility(View.VISIBLE);
        ((XtrTextView)reminderFilterLayout.findViewById(R.id.txtLabel)).setText(getString(R.string.RemindMe));
        labTestLabelText = (XtrTextView)labTestLabelRow.findViewById(R.id.txtDetailLabel);
        labTestDataText = (XtrTextView)labTestNameLayout.findViewById(R.id.txtMedicalData);
        labTestNameLayout.findViewById(R.id.txtMedicalDataLabel).setVisibility(View.GONE);
        prescribedByEdit = (XtrEditText)prescribedRow.findViewById(R.id.edtData);
        dateTimeLeftText = (XtrTextView)dateTimeRow.findViewById(R.id.txtLeft);
        dateTimeText = (XtrTextView)dateTimeRow.findViewById(R.id.txtRight);
        attachFilesText = (XtrTextView)addAttachmentRow.findViewById(R.id.txtLeft);
        attachmentTitleText = (XtrTextView)attachmentDetailsRow.findViewById(R.id.txtDetailLabel);

        // The host activity must be an XtrMasterScreen; the cast throws ClassCastException
        // otherwise.
        labTestList = ((XtrMasterScreen)getActivity()).getLabTestList();
        // Subscribing here lets sub-test loads started in onActivityCreated and
        // onActivityFragmentResult reach updateOnChangeInList.
        labTestList.subscribe(this);

        // Holds every "LabStatus" value for now; showEditMode later filters this same list in
        // place down to the two statuses this screen offers.
        statusList = new Mlov().getMlovList("LabStatus");

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        activity = getActivity();
        fileManager = FileManager.getFileManagerInstance(activity);
        layoutInflater = LayoutInflater.from(appContext);
        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(appContext);
        // The handler draws attachment rows into attachmentListLayout and reports back through
        // setAttachedFile and notifyFileData, which is why this fragment is registered as both its
        // callback and its download observer.
        attachmentHandler = new XtrAttachmentHandler(activity,attachmentListLayout,this);
        attachmentHandler.addXtrFileDownloadObserver(this);
        attachmentHandler.setLoadingView(headerView);
        attachmentHandler.setAction(labTestList.getLabReportAction());
        ((XtrMasterScreen)activity).addFragmentOnResultListener(this);

        // An existing record: it is fetched by id from the shared list, and its result from
        // getDataById is used without a null check.
        if (patientLabtestId > 0){
            viewMode = true;
            labTest = ((XtrMasterScreen)getActivity()).getLabTestList().getDataById(patientLabtestId);
            headerView.setHeaderTitle(activity.getString(R.string.LabTest));
            // The reports list is emptied and handed to the model before the sub-test load starts.
            // It is then read back from the model, so the fragment and the model hold the same
            // list reference from here on.
            labTestReports.clear();
            labTest.setPatientLabtestReports(labTestReports);
            // Turned off again in updateOnChangeInList once the sub-tests arrive, except for
            // shared records, which are handled further down.
            headerView.showProgressBar(true);
            labTestList.loadSubLabTest(labTest.getPatientLabtestId(),labTest.getCodeId());
            labTestReports = labTest.getPatientLabtestReports();

            // A shared record gets no right-button action and no delete setup, so it can be
            // neither edited nor deleted from here.
            if (labTest.isFromSharing()){
                headerView.setRightButtonAction("");
            }else{
                notifyListener = this;
                setDeleteConfiguration(((XtrMasterScreen)getActivity()).getLabTestList(),labTest,0);
            }

            //Loading reminder
            reminder  = new Reminder().getReminderByDataAccessId(labTest.getPatientLabtestId());
        }else{
            // A new record takes its status from the inherited status field through Enum.valueOf.
            // This throws IllegalArgumentException if the value is not a LABTEST_STATUS name, and
            // NullPointerException if it is null.
            labTest = new PatientLabtest();
            labTest.setStatus(PatientLabtest.LABTEST_STATUS.valueOf(status));
            viewMode = false;
            headerView.setHeaderTitle(activity.getString(R.string.AddLabTest));
        }

        // Read-only layout: the edit-only rows (status, add-attachment) are hidden and the summary
        // rows shown. Only records not received through sharing get the Edit button.
        if (viewMode){
            if (!labTest.isFromSharing()){
                headerView.setRightButtonAction(activity.getString(R.string.Edit));
            }
            addModeLayout.setVisibility(View.GONE);
            addStatusLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            statusRow.setVisibility(View.GONE);
            statusLabelRow.setVisibility(View.GONE);
            prescribedRow.findViewById(R.id.txtLeft).setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            prescribedByEdit.setVisibility(View.VISIBLE);
            addAttachmentRow.setVisibility(View.GONE);
            labTestNameText.setText(labTest.getDescription());

            ((XtrTextView)editPrescribedLayout.findViewById(R.id.txtMedicalDataLabel)).setText(activity.getString(R.string.prescribedBy));
            ((XtrTextView)editDateTimeLayout.findViewById(R.id.txtMedicalDataLabel)).setText(activity.getString(R.string.dateAndTime));

            // Prescriber precedence is sharedBy first, then recommendedBy. If both are null or
            // blank the prescriber row is hidden rather than shown empty.
            String recommendBy = null;
            if (labTest.getSharedBy()!= null && labTest.getSharedBy().trim().length()>0){
                recommendBy = labTest.getSharedBy();
            }else if (labTest.getRecommendedBy()!= null && labTest.getRecommendedBy().trim().length()>0){
                recommendBy = labTest.getRecommendedBy();
            }else{
                recommendBy ="";
                editPrescribedLayout.setVisibility(View.GONE);
            }

            // The stored date carries seconds; converting to the display pattern drops them. For
            // example, a stored 02:30:45 PM is shown as 02:30 PM.
            String recommendDate = DeviceUtilities.changeDateFormat(labTest.getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy hh:mm a");
            ((XtrTextView)editPrescribedLayout.findViewById(R.id.txtMedicalData)).setText(recommendBy);
            ((XtrTextView)editDateTimeLayout.findViewById(R.id.txtMedicalData)).setText(recommendDate);

            // updateOnChangeInList never hides the progress bar for shared records, so it is
            // turned off here; the right button is also cleared again.
            if (labTest.isFromSharing()){
                headerView.showProgressBar(false);
                headerView.setRightButtonAction("");
            }
        }else{
            showEditMode();
        }

        // Labels and hints are set in both modes, because a read-only screen can later switch to
        // the edit form and show these rows.
        statusLabelText.setText(activity.getString(R.string.statusLabel));
        statusText.setText(activity.getString(R.string.status));
        labTestLabelText.setText(activity.getString(R.string.LabTest));
        labTestDataText.setHint(activity.getString(R.string.searchLabTest));
        prescribedByEdit.setHint(activity.getString(R.string.prescribedBy));
        dateTimeLeftText.setText(activity.getString(R.string.dateAndTime));
        attachFilesText.setText(activity.getString(R.string.attachfiles));
        attachmentTitleText.setText(activity.getString(R.string.attachMentTitle));

        // Watches the prescriber field; the watcher gets that row's left container and label
        // views.
        prescribedByEdit.addTextChangedListener(new XtrTextWatcher(activity,prescribedRow.findViewById(R.id.lnrLeft), (TextView)prescribedRow.findViewById(R.id.txtLabel),prescribedByEdit));
        // attachFilesText carries the id txtLeft, which is the case in onClick that opens the
        // document picker. No other txtLeft view gets this listener.
        attachFilesText.setOnClickListener(this);

        // Fills the edit-form fields from a stored record, using the same prescriber precedence as
        // above, so switching to edit starts from the current values.
        if (labTest.getPatientLabtestId()>0){
            if (labTest.getSharedBy()!= null && labTest.getSharedBy().trim().length()>0){
                prescribedByEdit.setText(labTest.getSharedBy());
            }else if (labTest.getRecommendedBy()!= null && labTest.getRecommendedBy().trim().length()>0){
                prescribedByEdit.setText(labTest.getRecommendedBy());
            }
            labTestDataText.setText(labTest.getDescription());
            // Starting selectedDate from the stored date lets an edit be saved without picking
            // again. dateChanged stays false in that case, so existing alarms are left alone.
            selectedDate=DeviceUtilities.changeDateFormat(labTest.getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy hh:mm a");
            dateTimeText.setText(selectedDate);

            // Stored reports are drawn as attachment rows, after the list layout is cleared so
            // nothing is drawn twice.
            if (labTestReports != null && labTestReports.size()>0) {
                attachmentListLayout.setVisibility(View.VISIBLE);
                attachmentListLayout.removeAllViews();
                attachmentDetailsRow.setVisibility(View.VISIBLE);

                for(PatientLabtestReport report : labTestReports){
                    attachmentHandler.buildAttachmentView(report.getLabReportName(), report.getFileExtension(), report.getFilePath(),report);
                }
            }
        }else{
            // Add mode shows a placeholder; selectedDate stays empty until DateTimeSet accepts a
            // pick, and saving is blocked until then.
            dateTimeText.setText(getString(R.string.Select));
        }

        // The switch is set before its listener is attached, so this initial state does not write
        // back into the model.
        if (labTest.isEnableReminder()){
            reminderSwitch.setChecked(true);
        }else{
            reminderSwitch.setChecked(false);
        }

        // Flipping the switch sets both reminder flags on the model. Reminder alarms themselves
        // are decided later by the status spinner position in notifyObjectOnSucess, not by this
        // switch.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                labTest.setEnableReminder(isChecked);
                labTest.setCanDisplayReminder(isChecked);
            }
        });

        // The header reports back and right-button presses to onBack and onRightButtonActionClick.
        headerView.setActionListener(this);
        labTestNameLayout.setOnClickListener(this);
        dateTimeRow.setOnClickListener(this);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches the layout to the editable form and rebuilds the status spinner from the two
     * allowed statuses. The spinner starts on the lab test's status and is then overridden by the
     * inherited status value when the adapter finds it.
     */
    private void showEditMode(){
        // From now on the header button means save; onRightButtonActionClick takes its save branch
        // because viewMode is false.
        headerView.setRightButtonAction(activity.getString(R.string.Save));
        prescribedRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        prescribedRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        addModeLayout.setVisibility(View.VISIBLE);
        addStatusLayout.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.GONE);
        prescribedRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        attachmentLayout.setVisibility(View.VISIBLE);
        prescribedByEdit.setVisibility(View.VISIBLE);
        statusRow.setVisibility(View.VISIBLE);
        statusLabelRow.setVisibility(View.VISIBLE);
        addAttachmentRow.setVisibility(View.VISIBLE);

        //Step1: empty the list and keep only the COMPL and PSCR statuses, with display values for this screen
        ArrayList<Mlov> statusListTemp = new ArrayList<>();
        // statusList is copied and then cleared because the same list object becomes the adapter's
        // data. Filtering an already filtered list keeps the same two entries, so repeated calls
        // keep them.
        statusListTemp.addAll(statusList);
        statusList.clear();
        for (Mlov mlov : statusListTemp) {
            // Entries whose code is COMPL or PSCR are kept and given this screen's own display
            // strings; the Mlov objects themselves are changed. Every other code is dropped.
            if (mlov.getCode().equalsIgnoreCase(PatientLabtest.LABTEST_STATUS.COMPL.toString()) || mlov.getCode().equalsIgnoreCase(PatientLabtest.LABTEST_STATUS.PSCR.toString())) {
                if (mlov.getCode().equalsIgnoreCase(PatientLabtest.LABTEST_STATUS.COMPL.toString())) {
                    mlov.setValue(activity.getString(R.string.AlreadyDoneStatus));
                } else{
                    mlov.setValue(activity.getString(R.string.PlanToDoStatus));
                }
                statusList.add(mlov);
            }
        }

        // The spinner shows the filtered statusList. Save reads statusList at the spinner's
        // selected position, so both must stay in the same order.
        statusAdapter = new SpinnerAdapter<>(activity, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, statusList);

        statusSpinner.setAdapter(statusAdapter);

        // The reminder row is shown only while the plan-to-do position is selected, both when the
        // user changes the spinner and when a selection is set from code.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(position == planToDoStatusPosition){
                    reminderFilterLayout.setVisibility(View.VISIBLE);
                } else{
                    reminderFilterLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // PSCR selects the plan-to-do position and shows the reminder row. Any other status
        // selects the completed position and hides the row.
        if(labTest != null && labTest.getStatus()!=null) {
            // Step2: select the dropdown entry matching the lab test's status.
            if (labTest.getStatus().equals(PatientLabtest.LABTEST_STATUS.PSCR)){
                statusSpinner.setSelection(planToDoStatusPosition);
                reminderFilterLayout.setVisibility(View.VISIBLE);
            } else {
                statusSpinner.setSelection(completedStatusPosition);
                reminderFilterLayout.setVisibility(View.GONE);
            }
            // Step3: override the selection with the entry matching the current status value, if present.
            int position = statusAdapter.getPositionByMlovValue(status);
            if (position >= 0) {
                statusSpinner.setSelection(position);
                DeviceUtilities.setSpinnerSelectionById(statusSpinner, statusAdapter, statusAdapter.getItem(position).getMlov_id());
            }
        }
    }

    /**
     * Builds one custom-slot alarm time at cal's instant. Each call takes a fresh alarm request id
     * from the application context, which must be a CoreSystemContext. reminder must already be
     * assigned, since its id is copied.
     */
    private ReminderTime createReminderTime(Calendar cal){
        ReminderTime reminderTime = new ReminderTime();
        reminderTime.setAlarmRequestId(((CoreSystemContext)appContext).getNextAlarmRequestId());
        reminderTime.setReminderTime(cal.getTimeInMillis());
        reminderTime.setTimingSlot(ReminderTime.TIMING_SLOT.CUSTOM.toString());
        reminderTime.setReminderId(reminder.getReminderId());
        return reminderTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnrLabTestName:
               // A lab test can only be chosen while the record is unsaved; a stored record keeps
               // its test.
               if (labTest.getPatientLabtestId()<=0){
                   ((XtrMasterScreen)getActivity()).addFragmentOnResultListener(this);
                   Intent intent = new Intent(getActivity(), SearchMedicalEntityActivity.class);
                   intent.putExtra("searchType", Constants.labTestSearchType);
                   startActivityForResult(intent,Constants.labTestSearchType);
               }
                break;
            // Reached from attachFilesText. The chosen document comes back through
            // onActivityFragmentResult and then setAttachedFile, which turns the progress bar off.
            case R.id.txtLeft:
                headerView.showProgressBar(true);
                ((XtrMasterScreen)activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
                break;
            // The picker opens on the current choice when there is one, otherwise on the current
            // time; the picked value goes to DateTimeSet.
            case R.id.rltDateTime:
               Date date;
                if (selectedDate!=null && selectedDate.trim().length()>0){
                    date= new Date(selectedDate);
                }else{
                    date= new Date();
                }

                XtrSimpleDateTimePicker.make(getString(R.string.Date_And_Time),date, this,getActivity().getSupportFragmentManager()).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.labTestSearchType) {
            labTest = (PatientLabtest) XtrIntentDataHandler.getModelObject(labTest, data);
        }
    }

    @Override
    public void notifyObjectOnSucess(final Action action) {
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String message;
                    if (action == Action.ADD) {
                        // After an ADD, labTest holds its new id, so it is copied here and the
                        // reminder is tied to the new record.
                        patientLabtestId = labTest.getPatientLabtestId();
                        PrxLogger.i("TAG", "MEDICATION, medication id after adding = " + patientLabtestId);
                        message=getActivity().getString(R.string.Labtest_added_successfully);
                        if(statusSpinner.getSelectedItemPosition() == planToDoStatusPosition){
                            // A reminder loaded in onActivityCreated is reused. Otherwise one is
                            // built for the selected member with an empty message, a same-day
                            // repeat and a start of now.
                            if(reminder == null) {
                                reminder = new Reminder();
                                reminder.setDataAccessId(patientLabtestId);
                                reminder.setPersonId(((XtrMasterScreen)getActivity()).getSelectedMember().getPersonId());
                                reminder.setPatientName(((XtrMasterScreen)getActivity()).getSelectedMember().getFname());
                                reminder.setPatientId(((XtrMasterScreen)getActivity()).getSelectedMember().getPatientId());
                                reminder.setMessage("");
                                reminder.setReminderType(Reminder.REMINDER_TYPE.LABTEST_REMINDER.toString());
                                reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.ON_SAME_DAY.toString());
                                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                            }
                            // selectedDate is parsed back to the test's date-time, and both alarm
                            // times below are taken from it.
                            Date endDate = DeviceUtilities.getDateFromString(selectedDate, "dd MMM, yyyy hh:mm a");
                            LinkedList<ReminderTime> reminderTimes = new LinkedList<>();
                            // 15 minutes before the lab test
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(endDate);
                            cal.add(Calendar.MINUTE, -15);
                            reminderTimes.add(createReminderTime(cal));

                            // 8 AM on the day of the lab test
                            cal = Calendar.getInstance();
                            cal.setTime(endDate);
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            reminderTimes.add(createReminderTime(cal));
                            // A stored reminder (id > 0) has its alarms replaced only when the
                            // date was changed; otherwise its alarms stay as they are. A reminder
                            // that is not stored yet gets the new times and is registered as a new
                            // reminder.
                            if (reminder.getReminderId() > 0) {
                                if (dateChanged) {
                                    LinkedList<ReminderTime> savedTimesList = reminder.getReminderTime(); //Saved list of reminder time.
                                    //cancel old alarms which are registered.
                                    alarmManager.cancelOldReminders(reminder.getReminderId(), new ArrayList<>(savedTimesList));
                                    dateChanged = false;
                                    //Set new reminder time.
                                    reminder.setReminderTime(reminderTimes);
                                    alarmManager.updateAlarmForReminder(new ArrayList<>(reminderTimes));
                                }
                            } else {
                                reminder.setReminderTime(reminderTimes);
                                alarmManager.setAlarmForReminder(reminder, Constants.addValue);
                            }
                        }
                        XtrFlurryAgent.getInstance().sendEvent(appContext, "LabTest Added");
                    } else if (action == Action.DELETE) {
                        // A delete only shows a message and records an analytics event; no
                        // reminder work is done here.
                        message=getActivity().getString(R.string.Labtest_deleted_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(appContext, "LabTest Deleted");
                    } else {
                        // Any action other than ADD and DELETE counts as an update and runs the
                        // same reminder logic. patientLabtestId here is the id this fragment was
                        // opened with.
                        message=getActivity().getString(R.string.Labtest_updated_successfully);
                        if (statusSpinner.getSelectedItemPosition() == planToDoStatusPosition) {
                            if (reminder == null) {
                                reminder = new Reminder();
                                reminder.setDataAccessId(patientLabtestId);
                                reminder.setPersonId(((XtrMasterScreen)getActivity()).getSelectedMember().getPersonId());
                                reminder.setPatientName(((XtrMasterScreen)getActivity()).getSelectedMember().getFname());
                                reminder.setPatientId(((XtrMasterScreen)getActivity()).getSelectedMember().getPatientId());
                                reminder.setMessage("");
                                reminder.setReminderType(Reminder.REMINDER_TYPE.LABTEST_REMINDER.toString());
                                reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.ON_SAME_DAY.toString());
                                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                            }
                            Date endDate = DeviceUtilities.getDateFromString(selectedDate, "dd MMM, yyyy hh:mm a");
                            LinkedList<ReminderTime> reminderTimes = new LinkedList<>();
                            // 15 minutes before the lab test
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(endDate);
                            cal.add(Calendar.MINUTE, -15);
                            reminderTimes.add(createReminderTime(cal));

                            // 8 AM on the day of the lab test
                            cal = Calendar.getInstance();
                            cal.setTime(endDate);
                            cal.set(Calendar.HOUR_OF_DAY, 8);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            reminderTimes.add(createReminderTime(cal));
                            if (reminder.getReminderId() > 0) {
                                if (dateChanged) {
                                    LinkedList<ReminderTime> savedTimesList = reminder.getReminderTime(); //Saved list of reminder time.
                                    //cancel old alarms which are registered.
                                    alarmManager.cancelOldReminders(reminder.getReminderId(), new ArrayList<>(savedTimesList));
                                    dateChanged = false;
                                    //Set new reminder time.
                                    reminder.setReminderTime(reminderTimes);
                                    alarmManager.updateAlarmForReminder(new ArrayList<>(reminderTimes));
                                }
                            } else {
                                reminder.setReminderTime(reminderTimes);
                                alarmManager.setAlarmForReminder(reminder, Constants.addValue);
                            }
                        }
                        XtrFlurryAgent.getInstance().sendEvent(appContext, "LabTest Updated");
                    }
                    DeviceUtilities.showToastWithMessage(activity, message);
                    headerView.showProgressBar(false);
                    // Leaves this screen after every successful action, including the reminder
                    // work above.
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void notifyObjectOnError(Action action) {
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (headerView!=null){
                        headerView.showProgressBar(false);
                    }
                }
            });
        }
    }

    /**
     * Appends one editable row per entry of labTestResults to subLabtestLayout, in list order,
     * which the save loop relies on. Existing rows are not removed here, so callers clear the
     * layout first when rebuilding.
     */
    private void addSubLabtestInputRows() {

        for (PatientLabtestResult labtestResult : labTestResults) {
            View view = layoutInflater.inflate(R.layout.include_row_sub_labtest_add, null, false);
            ((XtrTextView)view.findViewById(R.id.txtMedicalData)).setText(labtestResult.getTestName());

            // Holds the row's normal/abnormal state as its text; the save loop compares that text
            // with the abnormal string.
            final XtrButton filerButton = (XtrButton)view.findViewById(R.id.btnFilter);

            XtrButton unitButton = (XtrButton)view.findViewById(R.id.btnUnit);
            // The unit button stays at its layout default unless the result has a non-blank unit.
            if (labtestResult.getObsUnits()!=null && labtestResult.getObsUnits().trim().length()>0){
               unitButton.setText(labtestResult.getObsUnits());
                unitButton.setVisibility(View.VISIBLE);
            }

            // New rows start as normal; stored results override this below.
            filerButton.setText(activity.getString(R.string.itsNormal));

            // Toggles by comparing the current text with the normal string, then swaps text,
            // colour and background to match the new state.
            filerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Toggle between normal and abnormal
                    if (((Button)v).getText().toString().equalsIgnoreCase(activity.getString(R.string.itsNormal))){
                        ((XtrButton)v).setText(activity.getString(R.string.itsAbNormal));
                        ((XtrButton)v).setTextColor(activity.getResources().getColor(R.color.ab_normal_subtest_labtest_text_color));
                        ((XtrButton)v).setBackgroundResource(R.drawable.action_menu_button_bg);
                    }else {
                        ((XtrButton) v).setText(activity.getString(R.string.itsNormal));
                        ((XtrButton)v).setTextColor(ContextCompat.getColor(appContext, R.color.normal_subtest_labtest_text_color));
                        ((XtrButton)v).setBackgroundResource(R.drawable.action_menu_button_bg_pressed);
                    }
                    // Clearing and re-requesting focus moves focus onto the button that was just
                    // toggled.
                    filerButton.clearFocus();
                    filerButton.requestFocus();

                }
            });

            // Only stored results (id > 0) are filled in. An observed value of "0.0" counts as
            // empty, so a field that was never filled does not show a zero.
            if (labtestResult.getPatientLabtestResultId()>0){
                if (labtestResult.isAbnormal()){
                    filerButton.setText(activity.getString(R.string.itsAbNormal));
                }else{
                    filerButton.setText(activity.getString(R.string.itsNormal));
                }

                String testData = labtestResult.getObservedValue();
                if (TextUtils.isEmpty(testData) || testData.equalsIgnoreCase("0.0")){
                    testData="";
                }
                ((XtrEditText)view.findViewById(R.id.txtTestData)).setText(testData);
            }

            // A null type or "NUM" limits entry to the digits from the digitValidation resource
            // and to 10 characters; any other type keeps the layout's input settings.
            if ((labtestResult.getObservedValueType() == null)||(labtestResult.getObservedValueType().equalsIgnoreCase("NUM"))){

                ((XtrEditText)view.findViewById(R.id.txtTestData)).setInputType(InputType.TYPE_CLASS_NUMBER);

                ((XtrEditText)view.findViewById(R.id.txtTestData)).setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.digitValidation)));

                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(10);
                ((XtrEditText)view.findViewById(R.id.txtTestData)).setFilters(FilterArray);
            }
            subLabtestLayout.addView(view);
        }
    }

    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
       if (resultCode == 2000 && data != null){
                // The picked test replaces the model and is shown in the name field. Its sub-tests
                // are then reloaded, and the rows are cleared first because addSubLabtestInputRows
                // only appends.
                labTest = (PatientLabtest) XtrIntentDataHandler.getModelObject(labTest, data);
                labTestDataText.setText(labTest.getDescription());
                labTestDataText.setTextColor(activity.getResources().getColor(R.color.labtest_text_color));

                headerView.showProgressBar(true);
                subLabtestLayout.removeAllViews(); //Clear the sub-test rows before reloading
                labTestList.loadSubLabTest(labTest.getPatientLabtestId(),labTest.getCodeId());
            }else{
           if (resultCode == Activity.RESULT_OK){
               ((XtrMasterScreen)activity).showDocumentAttachmentLoaderView();
           }
           attachmentHandler.loadDocumentForUpload(requestCode, data);
       }
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> dataList, Action action, long requestId) {
        if (getActivity() != null && action == Action.SUBLABTEST){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (labTest!=null && !labTest.isFromSharing()){
                        headerView.showProgressBar(false);
                    }
                    // The list is cleared before addAll so it matches the latest load, which the
                    // save loop's index matching needs.
                    labTestResults.clear();
                    labTestResults.addAll((ArrayList<PatientLabtestResult>)dataList);
                    if (labTestResults.size() > 0) {
                        if (viewMode) {
                            editSubTestLayout.setVisibility(View.VISIBLE);
                            for (PatientLabtestResult labtestResult : labTestResults) {
                                View view = layoutInflater.inflate(R.layout.include_row_sub_labtest, null, false);
                                ((XtrTextView)view.findViewById(R.id.txtMedicalData)).setText(labtestResult.getTestName());
                                XtrTextView testData = (XtrTextView)view.findViewById(R.id.txtMedicalDataLabel);
                                String observation="";

                                // A line is built only when the observed value is non-empty and
                                // not "0.0"; otherwise the row's value label is set to an empty
                                // string.
                                if (!TextUtils.isEmpty(labtestResult.getObservedValue()) && !labtestResult.getObservedValue().equalsIgnoreCase("0.0")){
                                    testData.setVisibility(View.VISIBLE);
                                    // The observed value is read as HTML. Concatenating the
                                    // Spanned uses its plain text, so markup is removed and only
                                    // the text is kept.
                                    Spanned spanned =Html.fromHtml(labtestResult.getObservedValue());

                                    if (labtestResult.getObsUnits()!=null && labtestResult.getObsUnits().trim().length()>0){
                                        try{
                                            String value = labtestResult.getObsUnits();
                                            // The unit's characters are turned into ISO-8859-1
                                            // bytes and those bytes are decoded again as UTF-8. If
                                            // this throws, observation stays empty and only the
                                            // normal/abnormal suffix below is added.
                                            byte[] bytes =value.getBytes("ISO-8859-1");
                                            String data = new String(bytes, "UTF-8");

                                            observation =spanned+ " "+data;
                                        }catch (Exception e){
                                        }
                                    }else{
                                        observation =spanned+ " ";
                                    }
                                    // Example: value "5.4", units "mg/dL" and abnormal give "5.4
                                    // mg/dL, " followed by the abnormal string in the abnormal
                                    // colour. With no units the result reads "5.4 , " plus the
                                    // normal string.
                                    if (labtestResult.isAbnormal()){
                                        observation =  observation + ", " + activity.getString(R.string.itsAbNormal);
                                        testData.setTextColor(activity.getResources().getColor(R.color.ab_normal_subtest_labtest_text_color));
                                    }else{
                                        observation =  observation + ", " + activity.getString(R.string.itsNormal);
                                        testData.setTextColor(ContextCompat.getColor(appContext, R.color.normal_subtest_labtest_text_color));
                                    }
                                }

                                ((XtrTextView)view.findViewById(R.id.txtMedicalDataLabel)).setText(observation);
                                editSubTestLayout.addView(view);
                            }
                        } else {
                            subLabtestLayout.setVisibility(View.VISIBLE);
                            addSubLabtestInputRows();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void DateTimeSet(Date date) {
        // The member's birth date is parsed in the stored pattern with seconds and used as the
        // earliest allowed test time.
        Date dob = DeviceUtilities.getDateObjectFromString(((XtrMasterScreen)activity).getSelectedMember().getDateOfBirth(),"dd MMM, yyyy hh:mm:ss a");
        String screenName = activity.getString(R.string.LabTest);

        // The picked date is formatted and parsed again, so the DOB check compares
        // minute-precision times. selectedDate, the label and dateChanged all wait for the check
        // to pass.
        String pickedDate = DeviceUtilities.changeDateFormat(date, "dd MMM, yyyy hh:mm a").toString();
        Date selectedDate2 = DeviceUtilities.getDateObjectFromString(pickedDate,"dd MMM, yyyy hh:mm a");

        //Checking dob Validation
        if (DeviceUtilities.isValidDateAsPerDOB(activity,dob,selectedDate2,screenName)) {
            selectedDate = pickedDate;
            dateTimeText.setText(selectedDate);
            dateChanged = true;
        }
    }

    @Override
    public void notifyFileData(final byte[] data, final String fileName) {
        if (data != null && data.length > 0) {
            fileManager.encryptAndAddFileInAppFolder(fileName, data);
        }

        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (labTest!=null && !labTest.isFromSharing()){
                        headerView.showProgressBar(false);
                    }
                    fileManager.decryptAndShowFile(fileName);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        labTestList.unsubscribe(this);
    }

    @Override
    public void setAttachedFile(byte[] attachedFileInByte, String extension, String fileName, String fileId) {
        attachmentDetailsRow.setVisibility(View.VISIBLE);

        PatientLabtestReport patientLabtestReport = new PatientLabtestReport();
        patientLabtestReport.setFileData(attachedFileInByte);
        patientLabtestReport.setFilename(fileName);
        patientLabtestReport.setFileExtension(extension);
        patientLabtestReport.setFileLength(attachedFileInByte.length);
        patientLabtestReport.setLabReportName(fileName);

        attachmentHandler.buildAttachmentView(fileName, extension, fileId, patientLabtestReport);

        attachmentListLayout.setVisibility(View.VISIBLE);
        // The local copy is named fileName, a dot and the extension: "report" and "pdf" give
        // "report.pdf".
        fileManager.encryptAndAddFileInAppFolder(fileName + "." + extension, attachedFileInByte);
        
        // The report only reaches storage when onRightButtonActionClick puts labTestReports on the
        // model and saves it.
        labTestReports.add(patientLabtestReport);
        headerView.showProgressBar(false);
        ((XtrMasterScreen) activity).hideDocumentAttachmentLoaderView();
    }

    @Override
    public void notifyDeleteObject(XtrSQLWrapper object) {
        // Removes the attachment deleted in the handler from the reports sent at save; the list's
        // remove works by equals.
        labTestReports.remove(object);
    }

    @Override
    public void onBack() {
        // The keyboard is closed before going back so it does not stay open over the previous
        // screen.
        DeviceUtilities.closeSoftKeyBoard(getView(),activity);
        getActivity().onBackPressed();
    }

    @Override
    public void onRightButtonActionClick() {
       if (viewMode){
           viewMode = false;

           // Input rows are built from the sub-tests that the load in onActivityCreated delivered.
           // subLabtestLayout is still empty here, because view mode draws into editSubTestLayout.
           subLabtestLayout.setVisibility(View.VISIBLE);
           addSubLabtestInputRows();
           showDeleteView();
           showEditMode();
           attachmentHandler.showDeleteButton();
           headerView.setHeaderTitle(activity.getString(R.string.EditlabTest));
        }else{
           // Saving needs a non-blank test code and a picked date; each missing value shows its
           // own message and nothing is saved.
           if (labTest.getCodeId() !=null && labTest.getCodeId().trim().length()>0){ // Please choose LabTest to save labTest details.
               if (selectedDate!=null && selectedDate.trim().length()>0){
                   DeviceUtilities.closeSoftKeyBoard(getView(),activity); //hide key board when save button clicked.
                   headerView.showProgressBar(true);
                   labTest.setPatientLabtestReports(labTestReports);

                   // The display date gets its seconds field back so it matches the stored pattern
                   // read in onActivityCreated.
                   String prescDate = DeviceUtilities.changeDateFormat(selectedDate, "dd MMM, yyyy hh:mm a", "dd MMM, yyyy hh:mm:ss a");
                   labTest.setRecommendedDate(prescDate);
                   // The lab status id and the status enum both come from the selected spinner
                   // entry: COMPL gives completed and anything else gives PSCR.
                   labTest.setLabStatusId(""+statusList.get(statusSpinner.getSelectedItemPosition()).getMlov_id());
                   if (statusList.get(statusSpinner.getSelectedItemPosition()).getCode().equalsIgnoreCase(PatientLabtest.LABTEST_STATUS.COMPL.toString())){
                       labTest.setStatus(PatientLabtest.LABTEST_STATUS.COMPL);
                   }else{
                       labTest.setStatus(PatientLabtest.LABTEST_STATUS.PSCR);
                   }

                   // A blank prescriber is stored as the "by me" string instead of an empty value.
                   if (prescribedByEdit.getText()!=null && prescribedByEdit.getText().toString().trim().length()>0){
                       labTest.setRecommendedBy(prescribedByEdit.getText().toString());
                   }else{
                       labTest.setRecommendedBy(activity.getString(R.string.byMe));
                   }
                   ArrayList<PatientLabtestResult> results= new ArrayList<>();
                   // Row i of subLabtestLayout is paired with result i. Rows with a blank value
                   // are skipped, and filled rows update their result in place with the value and
                   // the abnormal flag.
                   for (int i=0;i<labTestResults.size();i++) {
                       View view = subLabtestLayout.getChildAt(i);

                       String testData = ((XtrEditText)view.findViewById(R.id.txtTestData)).getText().toString();
                       String susbTestStatus = ((XtrButton)view.findViewById(R.id.btnFilter)).getText().toString();

                       if (testData != null && testData.trim().length()>0){
                           PatientLabtestResult patientLabtestResult = labTestResults.get(i);
                           patientLabtestResult.setObservedValue(testData);

                           if (susbTestStatus.equalsIgnoreCase(activity.getString(R.string.itsAbNormal))) {
                               patientLabtestResult.setAbnormal(true);
                           } else {
                               patientLabtestResult.setAbnormal(false);
                           }
                           results.add(patientLabtestResult);
                       }

                   }
                   // Results are set only when at least one row was filled, so an empty form
                   // leaves the model's existing results as they are.
                   if (results.size()>0){
                       labTest.setPatientLabtestResults(results);
                   }

                    headerView.showProgressBar(true);
                    // New and existing records both go through add, and the outcome arrives in
                    // notifyObjectOnSucess with ADD or another action, or in notifyObjectOnError.
                    labTestList.add(labTest, LabTestDetailFragment.this);
               }else{
                   DeviceUtilities.showToastWithMessage(activity,activity.getString(R.string.please_select_Date_And_Time));
               }
           }else{
              DeviceUtilities.showToastWithMessage(activity,activity.getString(R.string.labtest_msg));
           }
        }
    }
}
