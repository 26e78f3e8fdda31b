/*
 * Shows, creates and edits one patient visit record on a screen with date pickers, speciality and
 * visit-type spinners, three text fields and an attachment list. onCreateView binds the views and
 * loads the specializations. onActivityCreated then reads the visit from the host's visit history
 * list when visitId is positive, or builds a new one in add mode, and fills the fields, spinners
 * and attachment views. It opens the read-only layout or the editing layout depending on the mode.
 * The right header button first switches view mode to editing; on the next press it validates the
 * input, copies it into the visit through btnDelClick and passes the visit to the list's add, with
 * this fragment as listener for notifyObjectOnSucess and notifyObjectOnError. The admissionDate
 * and dischargeDate strings hold the "dd MMM, yyyy" display form until saving converts them, and
 * every host call casts the activity to XtrMasterScreen.
 */
package com.selsadex.xtremum;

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
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.fragment.FamilyDetailsBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click, spinner, file-download, fragment-result, object-notify and
 * attachment-handler listener, so the callbacks below all share the fields of one instance.
 */
public class VisitHistoryDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, XtrFileDownloadObserver, XtrFragmentOnResultListener,
        XtrObjectNotifyListener, XtrAttachmentHandler.XtrAttachmentHandlerCallBack {

    /**
     * Each row wraps an input control for editing mode; the layouts declared below hold the
     * read-only label and value pairs shown in view mode.
     */
    private RelativeLayout admissionDateRow, dischargeDateRow, specialityRow, doctorRow,
            hospitalNameRow, reasonRow, addAttachmentRow, visitTypeRow,
            sharedRow, attachmentDetailsRow;
    private XtrEditText reasonEditText, doctorNameEditText, hospitalNameEditText;
    private XtrTextView admissionDateText, dischargeDateText, admissionDateLabel, attachmentTitleText,
            attachFilesText;
    private LinearLayout admissionDateLayout, dischargeDateLayout, doctorDetailsLayout,
            specialityLayout, hospitalNameLayout, reasonLayout, attachmentLayout, editModeLayout, addModeLayout,
            visitTypeLayout, attachmentListLayout;
    /**
     * Set in onActivityCreated from the application context; it is used for spinner adapters and
     * analytics, while activity is used for strings, toasts and host casts.
     */
    private Context context;
    private Activity activity;
    /**
     * In view or edit mode this is replaced by the visit's own attachment list; setAttachedFile
     * appends to it and btnDelClick stores it back on the visit.
     */
    private ArrayList<ObjectAttachment> attachments = new ArrayList<>();
    private XtrAttachmentHandler attachmentHandler;
    private LayoutInflater layoutInflater;
    private ArrayList<DoctorSpecialization> specializations;
    private ArrayList<Mlov> visitTypes;
    private PatientVisitHistory visitHistory;
    private SpinnerAdapter<DoctorSpecialization> specializationAdapter;
    private SpinnerAdapter<Mlov> visitTypeAdapter;
    private Spinner specialitySpinner, visitTypeSpinner;
    /**
     * True only while an existing visit is shown read-only; add mode and enableEditing set it to
     * false, which changes what the right header button does.
     */
    private boolean isViewMode = true;
    /**
     * A positive id selects an existing visit to load; zero, left by the no-argument constructor,
     * means add mode.
     */
    private long visitId;
    /**
     * Kept as "dd MMM, yyyy" display strings while the screen is open; btnDelClick rewrites them
     * to "dd MMM, yyyy hh:mm:ss a" before storing them on the visit.
     */
    private String admissionDate = "", dischargeDate = "";
    private FileManager fileManager;
    /**
     * ipdId and opdId come from the host's visit history list; encounterTypeId is the visit type
     * to preselect, taken from the visit or from SetselectedVisitId.
     */
    private int ipdId, opdId, encounterTypeId;

    /**
     * Stores the id of the visit to show; the data itself is looked up later, in
     * onActivityCreated.
     */
    public VisitHistoryDetailFragment(long id) {
        visitId = id;
        PrxLogger.e("Inside PatientDiagnosisId", String.valueOf(id));
    }

    /**
     * Leaves visitId at 0, so onActivityCreated opens the screen in add mode.
     */
    public VisitHistoryDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and loads specializations here; text, labels and listeners that need
        // the activity are set in onActivityCreated.
        this.contentView = inflater.inflate(R.layout.fragment_visit_history_details, container, false);

        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
        visitTypeLayout = (LinearLayout) contentView.findViewById(R.id.lnrVisitType);
        admissionDateLayout = (LinearLayout) contentView.findViewById(R.id.lnrAddmissionDate);
        dischargeDateLayout = (LinearLayout) contentView.findViewById(R.id.lnrDischargeDate);
        doctorDetailsLayout = (LinearLayout) contentView.findViewById(R.id.lnrDoctorDetails);
        specialityLayout = (LinearLayout) contentView.findViewById(R.id.lnrDoctorSpeciality);
        hospitalNameLayout = (LinearLayout) contentView.findViewById(R.id.lnrHospitalName);
        reasonLayout = (LinearLayout) contentView.findViewById(R.id.lnrReason);
        attachmentLayout = (LinearLayout) contentView.findViewById(R.id.lnrAttachment);
        attachmentListLayout = (LinearLayout) contentView.findViewById(R.id.lnrAttachmentList);
        editModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrEditMode);
        addModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrAddMode);

        sharedRow = (RelativeLayout) contentView.findViewById(R.id.rltShared);
        admissionDateRow = (RelativeLayout) contentView.findViewById(R.id.rltAddmissionDate);
        reasonRow = (RelativeLayout) contentView.findViewById(R.id.rltReason);
        dischargeDateRow = (RelativeLayout) contentView.findViewById(R.id.rltDischargeDate);
        // The discharge row starts hidden and is shown by the visit-type spinner listener only
        // when the inpatient type is selected.
        dischargeDateRow.setVisibility(View.GONE);
        hospitalNameRow = (RelativeLayout) contentView.findViewById(R.id.rltHospitalName);
        doctorRow = (RelativeLayout) contentView.findViewById(R.id.rltPrimaryDoctor);
        specialityRow = (RelativeLayout) contentView.findViewById(R.id.rltSpeciality);
        visitTypeRow = (RelativeLayout) contentView.findViewById(R.id.rltVisitType);
        attachmentDetailsRow = (RelativeLayout) contentView.findViewById(R.id.rltAttachmentDetails);
        addAttachmentRow = (RelativeLayout) contentView.findViewById(R.id.rltAddAttachment);

        // The reason, doctor and hospital rows share one row layout, so each edit text is found by
        // the same id inside its own row.
        reasonEditText = (XtrEditText) reasonRow.findViewById(R.id.edtData);
        doctorNameEditText = (XtrEditText) doctorRow.findViewById(R.id.edtData);
        hospitalNameEditText = (XtrEditText) hospitalNameRow.findViewById(R.id.edtData);
        admissionDateText = (XtrTextView) admissionDateRow.findViewById(R.id.txtRight);
        admissionDateLabel = (XtrTextView) admissionDateRow.findViewById(R.id.txtLeft);
        admissionDateText.setVisibility(View.VISIBLE);
        dischargeDateText = (XtrTextView) dischargeDateRow.findViewById(R.id.txtRight);
        dischargeDateText.setVisibility(View.VISIBLE);
        attachFilesText = (XtrTextView) addAttachmentRow.findViewById(R.id.txtLeft);
        attachmentTitleText = (XtrTextView) attachmentDetailsRow.findViewById(R.id.txtDetailLabel);
        specialitySpinner = (Spinner) specialityRow.findViewById(R.id.spinner);
        visitTypeSpinner = (Spinner) visitTypeRow.findViewById(R.id.spinner);
        specialitySpinner.setVisibility(View.VISIBLE);
        visitTypeSpinner.setVisibility(View.VISIBLE);

        this.specializations = new ArrayList<>();
        // getAll returns untyped objects, so each one is cast; the "select" placeholder is
        // inserted at index 0 later, in onActivityCreated.
        for (Object specialization : new DoctorSpecialization().getAll("", false)) {
            this.specializations.add((DoctorSpecialization) specialization);
        }

        admissionDateText.setOnClickListener(this);
        dischargeDateText.setOnClickListener(this);

        PrxLogger.e("TEST", getParentFragment().toString());
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens a date picker seeded with the given stored date string and, on confirmation, writes
     * the chosen date into the given text view and into the matching admissionDate or
     * dischargeDate field.
     */
    private void showDatePicker(final TextView text, String date) {
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(DatePickerFragment.PICKER_ID.ALL_FIELDS
                .ordinal(), date);
        datePickerFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker datePickerArg, int year, int month,
                                  int day) {
                // Callbacks from a picker that is no longer shown are ignored, so no stale
                // selection is applied.
                if (datePickerArg.isShown()) {
                    final Calendar cal = Calendar.getInstance();
                    // The picker month is zero-based; incrementing and then subtracting 1 leaves
                    // the Calendar with the picker's own month index.
                    month++;
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month - 1);
                    cal.set(Calendar.DATE, day);

                    String monthName = cal.getDisplayName(Calendar.MONTH,
                            Calendar.LONG, Locale.getDefault());
                    // Builds "day, full month name in the default locale, comma, year", with no
                    // leading zero on the day.
                    final String mDate = day + " " + monthName + ", " + year;
                    // The selected family member's birth date is stored with a time part, so it is
                    // parsed with the full "dd MMM, yyyy hh:mm:ss a" pattern.
                    String dobl = ((XtrMasterScreen) activity).getSelectedMember().getDateOfBirth();
                    Date dob = DeviceUtilities.getDateObjectFromString(dobl, "dd MMM, yyyy hh:mm:ss a");

                    Date d = cal.getTime();

                    Date now = Calendar.getInstance().getTime();

                    // The field name is passed to the birth-date check; the admission text view is
                    // told apart by reference, and any other view counts as the discharge field.
                    String fieldname = "";
                    if (text == admissionDateText) {
                        fieldname = activity.getString(R.string.addmissionDate);
                    } else {
                        fieldname = activity.getString(R.string.DischargeDate);
                    }

                    // A date rejected against the birth date, or one later than now, leaves both
                    // the text view and the stored string unchanged; only the future case shows
                    // afterDateMsg here.
                    if (DeviceUtilities.isValidDateAsPerDOB(activity, dob, d, fieldname)) {
                        if (d.after(now)) {
                            String message = activity.getString(R.string.afterDateMsg);
                            DeviceUtilities.showToastWithMessage(activity, message);

                        } else {
                            text.setText(mDate);
                            if (text == admissionDateText) {
                                admissionDate = mDate;
                            } else {
                                dischargeDate = mDate;
                            }

                        }
                    }
                }
            }
        });
        // Shown through the activity's fragment manager under a fixed tag.
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "mDatePicker");
    }

    /**
     * Runs after onCreateView, so every view field is already bound; it loads the data, picks the
     * mode and wires the listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        context = this.getActivity().getApplicationContext();
        activity = getActivity();
        layoutInflater = LayoutInflater.from(context);
        // The handler draws attachment views into attachmentListLayout and reports picked files
        // back through setAttachedFile on this fragment.
        attachmentHandler = new XtrAttachmentHandler(activity, attachmentListLayout, this);

        // Downloaded attachment bytes arrive in notifyFileData; the header view serves as the
        // handler's loading indicator.
        this.attachmentHandler.addXtrFileDownloadObserver(this);
        this.attachmentHandler.setLoadingView(headerView);
        this.attachmentHandler.setAction("object_attachment");
        this.attachments.clear();
        fileManager = FileManager.getFileManagerInstance(activity);

        // The inpatient and outpatient type ids come from the host's list; they are compared with
        // encounter type ids throughout this fragment.
        opdId = ((XtrMasterScreen) activity).getVisitHistoryList().getOPDID();
        ipdId = ((XtrMasterScreen) activity).getVisitHistoryList().getIPDID();
        ((XtrMasterScreen) activity).addFragmentOnResultListener(this);
        if (visitId > 0) {
            // An existing visit is looked up by id in the host's list; from here on visitHistory
            // is the object that saving passes back to that list.
            visitHistory = ((XtrMasterScreen) getActivity()).getVisitHistoryList().getDataById(
                    visitId);

            // Stored dates carry a time part and are trimmed to "dd MMM, yyyy" below, for display
            // and for the picker.
            admissionDate = visitHistory.getOnDate();
            dischargeDate = visitHistory.getDischargeDate();

            attachments = visitHistory.getPatientAttachmentList();
            // A missing discharge date defaults to today's date, while a missing admission date
            // stays empty.
            if (dischargeDate != null && dischargeDate.trim().length() > 0) {
                dischargeDate = DeviceUtilities.changeDateFormat(dischargeDate, "dd MMM, yyyy hh:mm:ss a",
                        "dd MMM, yyyy");
            } else {
                dischargeDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy");
            }

            if (admissionDate != null && admissionDate.trim().length() > 0) {
                admissionDate = DeviceUtilities.changeDateFormat(admissionDate, "dd MMM, yyyy hh:mm:ss a",
                        "dd MMM, yyyy");
            }

            headerView.setHeaderTitle(activity.getString(R.string.VisitHistory));

            encounterTypeId = visitHistory.getEncounterTypeId();
            // Shared visits show an "added by" marker and lose the right header button, so they
            // cannot be edited; only the visit's owner gets delete configuration and the
            // object-notify listener.
            if (visitHistory.isFromSharing()) {

                sharedRow.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
                headerView.showRightButtonAction(false);
            } else {
                notifyListener = this;
                this.setDeleteConfiguration(((XtrMasterScreen) getActivity())
                        .getVisitHistoryList(), visitHistory, visitHistory.getPatientId());

            }
        } else {
            // Add mode: a blank visit, editing enabled, and both dates default to today.
            visitHistory = new PatientVisitHistory();
            isViewMode = false;
            dischargeDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy");
            admissionDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy");
            headerView.setHeaderTitle(activity.getString(R.string.AddVisit));

        }

        admissionDateLabel.setText(activity.getString(R.string.addmissionDate));
        ((TextView) dischargeDateRow.findViewById(R.id.txtLeft)).setText(activity
                .getString(R.string.DischargeDate));
        ((TextView) specialityRow.findViewById(R.id.txtLeft)).setText(activity
                .getString(R.string.speciality));
        ((TextView) visitTypeRow.findViewById(R.id.txtLeft)).setText(activity
                .getString(R.string.visitType));
        attachFilesText.setText(activity.getString(R.string.attachfiles));
        attachmentTitleText.setText(activity.getString(R.string.attachMentTitle));

        attachFilesText.setOnClickListener(this);

        // Each watcher is given the row's label container and label, so the label can react to the
        // text in that field.
        hospitalNameEditText.addTextChangedListener(new XtrTextWatcher(activity,
                hospitalNameRow.findViewById(R.id.lnrLeft), (TextView) hospitalNameRow
                .findViewById(R.id.txtLabel), hospitalNameEditText));

        doctorNameEditText.addTextChangedListener(new XtrTextWatcher(activity,
                doctorRow.findViewById(R.id.lnrLeft), (TextView) doctorRow
                .findViewById(R.id.txtLabel), doctorNameEditText));

        reasonEditText.addTextChangedListener(new XtrTextWatcher(activity,
                reasonRow.findViewById(R.id.lnrLeft), (TextView) reasonRow
                .findViewById(R.id.txtLabel), reasonEditText));

        hospitalNameEditText.setHint(activity.getString(R.string.hospitalName));
        reasonEditText.setHint(activity.getString(R.string.reason));
        doctorNameEditText.setHint(activity.getString(R.string.primaryDoctorName));


        // Fields are filled only with non-blank values, so empty values keep the hint visible.
        if (visitHistory.getChiefComplaint() != null && visitHistory.getChiefComplaint().trim().length() > 0) {
            reasonEditText.setText(visitHistory.getChiefComplaint());
        }

        if (visitHistory.getAccountName() != null && visitHistory.getAccountName().trim().length() > 0) {
            hospitalNameEditText.setText(visitHistory.getAccountName());
        }

        if (visitHistory.getDoctorName() != null && visitHistory.getDoctorName().trim().length() > 0) {
            doctorNameEditText.setText(visitHistory.getDoctorName());
        }

        admissionDateText.setText(admissionDate);
        dischargeDateText.setText(dischargeDate);

        // Spinner positions index this list directly: position 0 is the inpatient type and
        // position 1 the outpatient type, and onNothingSelected relies on that order.
        this.visitTypes = new ArrayList<Mlov>();
        Mlov type1 = new Mlov();
        type1.setValue(activity.getString(R.string.OPDVisit));
        type1.setMlov_id(opdId);

        Mlov type2 = new Mlov();
        type2.setValue(activity.getString(R.string.admittedIPD));
        type2.setMlov_id(ipdId);

        this.visitTypes.add(type2);
        this.visitTypes.add(type1);

        // A placeholder whose text is the "select" string is put at index 0; btnDelClick skips
        // storing a specialization when this entry is selected, by comparing its text.
        DoctorSpecialization doctorSpecializations = new DoctorSpecialization();
        String select = activity.getString(R.string.select);
        doctorSpecializations.setSpecialization(select);
        this.specializations.add(0, doctorSpecializations);

        // Both adapters wrap the same lists used for lookups, so a spinner's selected position can
        // be used as an index into specializations or visitTypes.
        this.specializationAdapter = new SpinnerAdapter<DoctorSpecialization>(context,
                R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, this.specializations);
        this.specializationAdapter = new SpinnerAdapter<DoctorSpecialization>(context,
                R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, this.specializations);
        this.visitTypeAdapter = new SpinnerAdapter<Mlov>(context, R.layout.spinner_selected_item,
                R.layout.spinner_dropdown_item, this.visitTypes);

        // Existing attachments get one view each through the handler; an empty or null list leaves
        // the attachment list layout as it is.
        if (attachments != null && attachments.size() > 0) {
            attachmentListLayout.setVisibility(View.VISIBLE);
            for (ObjectAttachment objectAttachment : attachments) {
                attachmentHandler.buildAttachmentView(objectAttachment.getFilename(),
                        objectAttachment.getFileExtension(), objectAttachment.getFilePath(),
                        objectAttachment);
            }

        }
        headerView.setActionListener(this);
        // View mode shows a label and value layout for each field, making it visible only when its
        // value is non-blank.
        if (isViewMode) {
            ((TextView) admissionDateLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.addmissionDate));
            ((TextView) dischargeDateLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.DischargeDate));
            ((TextView) hospitalNameLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.hospitalName));
            ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.visitType));
            ((TextView) reasonLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.reason));
            ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.primaryDoctorName));
            ((TextView) specialityLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.speciality));
            ((TextView) admissionDateLayout.findViewById(R.id.txtMedicalDataLabel))
                    .setText(getString(R.string.addmissionDate));

            if (admissionDate != null && admissionDate.trim().length() > 0) {
                admissionDateLayout.setVisibility(View.VISIBLE);
                ((TextView) admissionDateLayout.findViewById(R.id.txtMedicalData))
                        .setText(admissionDate);
            }

            if (attachments != null && attachments.size() > 0) {
                attachmentDetailsRow.setVisibility(View.VISIBLE);
            } else {
                attachmentDetailsRow.setVisibility(View.GONE);
            }
            // The discharge date is shown only for inpatient visits, even though an empty
            // discharge date was already defaulted to today above.
            if (dischargeDate != null && dischargeDate.trim().length() > 0
                    && visitHistory.getEncounterTypeId() == ipdId) {
                dischargeDateLayout.setVisibility(View.VISIBLE);
                ((TextView) dischargeDateLayout.findViewById(R.id.txtMedicalData))
                        .setText(dischargeDate);
            }
            if (visitHistory.getDoctorName() != null
                    && visitHistory.getDoctorName().trim().length() > 0) {
                doctorDetailsLayout.setVisibility(View.VISIBLE);
                ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalData))
                        .setText(visitHistory.getDoctorName());
            }

            // Any encounter type other than the inpatient id is displayed as the outpatient text.
            if (visitHistory.getEncounterTypeId() == ipdId) {
                ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalData))
                        .setText(activity.getString(R.string.IPD));
            } else {
                ((TextView) visitTypeLayout.findViewById(R.id.txtMedicalData))
                        .setText(activity.getString(R.string.admittedOPD));
            }

            if (visitHistory.getDoctorName() != null
                    && visitHistory.getDoctorName().trim().length() > 0) {
                doctorDetailsLayout.setVisibility(View.VISIBLE);
                ((TextView) doctorDetailsLayout.findViewById(R.id.txtMedicalData))
                        .setText(visitHistory.getDoctorName());
            }

            if (visitHistory.getChiefComplaint() != null
                    && visitHistory.getChiefComplaint().trim().length() > 0) {
                reasonLayout.setVisibility(View.VISIBLE);
                ((TextView) reasonLayout.findViewById(R.id.txtMedicalData))
                        .setText(visitHistory.getChiefComplaint());
            }

            if (visitHistory.getSpecialization() != null
                    && visitHistory.getSpecialization().trim().length() > 0) {
                specialityLayout.setVisibility(View.VISIBLE);
                ((TextView) specialityLayout.findViewById(R.id.txtMedicalData))
                        .setText(visitHistory.getSpecialization());
            }

            if (visitHistory.getAccountName() != null
                    && visitHistory.getAccountName().trim().length() > 0) {
                hospitalNameLayout.setVisibility(View.VISIBLE);
                ((TextView) hospitalNameLayout.findViewById(R.id.txtMedicalData))
                        .setText(visitHistory.getAccountName());

            }

            // The Edit action is offered only for visits that were not shared; the mode layouts
            // are swapped so that only the read-only group is visible.
            if (!visitHistory.isFromSharing()) {
                headerView.setRightButtonAction(getString(R.string.Edit));
            }
            addModeLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);

        } else {

            // Add mode goes straight to the editing layout.
            enableEditing();
        }
        visitTypeSpinner.setOnItemSelectedListener(this);
        // Runs after encounterTypeId and the visit's specialization are set, so both spinners open
        // on the stored values.
        setupSpinners();
        // The base class is initialised only at the end, after the header listener and delete
        // configuration have been set up.
        super.onActivityCreated(savedInstanceState);
        headerView.setProfileImageEnable(false);

    }

    /**
     * Swaps each row's read-only label container (rltLeft) for its input container (lnrLeft),
     * shows the add-attachment row, turns the header button into Save and clears isViewMode; the
     * spinners are set up again so their selection matches the visit.
     */
    private void enableEditing() {

        reasonRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        hospitalNameRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        doctorRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        reasonRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        hospitalNameRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        doctorRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);

        addAttachmentRow.setVisibility(View.VISIBLE);
        headerView.setRightButtonAction(getString(R.string.Save));
        addModeLayout.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.GONE);
        isViewMode = false;
        attachmentDetailsRow.setVisibility(View.VISIBLE);
        setupSpinners();
    }

    /**
     * Attaches the adapters, installs the visit-type listener that switches the date layout, and
     * restores the stored visit type and speciality selections.
     */
    private void setupSpinners() {
        this.specialitySpinner.setAdapter(this.specializationAdapter);
        visitTypeSpinner.setAdapter(this.visitTypeAdapter);
        // This listener replaces the one set on visitTypeSpinner in onActivityCreated, because a
        // spinner holds only one item-selected listener.
        visitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For the inpatient type the discharge row appears and the first date is labelled
                // admission date; for any other type the discharge row is hidden and the label
                // reads visit date.
                Mlov selectedSpecState = visitTypes.get(position);
                if (selectedSpecState.getMlov_id() == ipdId) {
                    dischargeDateRow.setVisibility(View.VISIBLE);
                    admissionDateLabel
                            .setText(activity.getString(R.string.addmissionDate));
                } else {
                    dischargeDateRow.setVisibility(View.GONE);
                    admissionDateLabel
                            .setText(activity.getString(R.string.VisitDate));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the adapter item whose id equals encounterTypeId; in add mode this is 0 unless
        // SetselectedVisitId ran before onActivityCreated.
        DeviceUtilities.setSpinnerSelectionById(visitTypeSpinner, this.visitTypeAdapter,
                (long) encounterTypeId);
        selectDoctorSpecialization(this.specialitySpinner);
        // Only a positive type id is copied onto the visit, so a new visit keeps its own default
        // until the user picks a type or saves.
        if (this.encounterTypeId > 0) {

            visitHistory.setEncounterTypeId(encounterTypeId);
        }

    }

    /**
     * Selects the specialization of the current visit in the given spinner, if it is in the list.
     *
     * @param spinner the speciality spinner
     */
    private void selectDoctorSpecialization(Spinner spinner) {
        String string = visitHistory.getSpecialization();
        if (!TextUtils.isEmpty(string)) {
            // A value of -1 means no match; in that case the spinner keeps its current position,
            // which is the placeholder on a fresh adapter. Entries with empty text are skipped,
            // and the first case-insensitive match wins.
            int pos = -1;
            for (int i = 0; i < specializations.size(); i++) {
                if (!TextUtils.isEmpty(specializations.get(i).getSpecialization())
                        && string.equalsIgnoreCase(specializations.get(i)
                        .getSpecialization())) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                spinner.setSelection(pos, true);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the attach-files label registers this listener with the txtLeft id, so this
            // opens the host's document menu for picking an attachment.
            case R.id.txtLeft:
                ((XtrMasterScreen) activity).loadAndShowDocumentView(
                        XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);
                break;
            case R.id.txtRight:
                // Both date texts share the txtRight id, so the view reference decides which field
                // is edited; the stored string seeds the picker.
                if (v == admissionDateText) {
                    showDatePicker(admissionDateText, admissionDate);
                } else {
                    showDatePicker(dischargeDateText, dischargeDate);
                }
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void notifyObjectOnSucess(final Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String successString;

                    // ADD and DELETE have their own messages and analytics events, and any other
                    // action is reported as an update; every case ends by leaving this screen
                    // through onBackPressed.
                    if (action == Action.ADD) {
                        successString = getActivity().getString(R.string.visitHistory_added_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(context,
                                "Visit History Added");
                    } else if (action == Action.DELETE) {
                        successString = getActivity().getString(R.string.visitHistory_deleted_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(context,
                                "Visit History Deleted");
                    } else {
                        successString = getActivity().getString(R.string.visitHistory_updated_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(context,
                                "Visit History Updated");
                    }

                    DeviceUtilities.showToastWithMessage(activity, successString);
                    headerView.showProgressBar(false);
                    ((XtrMasterScreen) activity).setButtonVisibility(View.VISIBLE);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void notifyObjectOnError(final Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    headerView.showProgressBar(false);
                    ((XtrMasterScreen) activity).setButtonVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        // The attachment loader is shown only for a successful result, yet the handler receives
        // every result; setAttachedFile hides the loader once a file arrives.
        if (resultCode == Activity.RESULT_OK) {
            ((XtrMasterScreen) activity).showDocumentAttachmentLoaderView();
        }

        attachmentHandler.loadDocumentForUpload(requestCode, data);

    }

    /**
     * Sets the visit type to preselect; it affects the spinner only if called before
     * onActivityCreated runs setupSpinners.
     */
    public void SetselectedVisitId(int selectedVisitId) {
        encounterTypeId = selectedVisitId;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Mlov mlov = visitTypes.get(position);
        visitHistory.setEncounterTypeId(mlov.getMlov_id());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Mlov mlov = visitTypes.get(0);
        visitHistory.setEncounterTypeId(mlov.getMlov_id());
    }

    @Override
    public void notifyFileData(final byte[] data, final String fileName) {
        if (data != null && data.length > 0) {
            this.fileManager.encryptAndAddFileInAppFolder(fileName, data);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Shared visits hide their progress with a call that also keeps the right
                    // button hidden, because shared records have no edit action.
                    if (visitHistory.isFromSharing()) {
                        headerView.showProgressBarHideRightButton(false);
                    } else {
                        headerView.showProgressBar(false);
                    }
                    fileManager.decryptAndShowFile(fileName);

                }
            });
        }

    }

    @Override
    public void setAttachedFile(byte[] fileData, String extension, String fileName,
                                String filePath) {
        ObjectAttachment objectAttachment = new ObjectAttachment();
        objectAttachment.setFileData(fileData);
        objectAttachment.setFilename(fileName);
        objectAttachment.setFileExtension(extension);
        objectAttachment.setFileSize(fileData.length);

        attachmentHandler.buildAttachmentView(fileName, extension, filePath, objectAttachment);

        headerView.showProgressBar(false);
        attachmentListLayout.setVisibility(View.VISIBLE);
        attachments.add(objectAttachment);
        this.fileManager.encryptAndAddFileInAppFolder(fileName + "." + extension,
                fileData);
        ((XtrMasterScreen) activity).hideDocumentAttachmentLoaderView();
    }

    @Override
    public void notifyDeleteObject(XtrSQLWrapper objectWrapper) {
        attachments.remove(objectWrapper);
    }

    @Override
    public void onBack() {
        // The keyboard is closed before leaving so it does not stay open over the previous screen.
        DeviceUtilities.closeSoftKeyBoard(getView(), activity);
        getActivity().onBackPressed();

    }

    @Override
    public void onRightButtonActionClick() {
        DeviceUtilities.closeSoftKeyBoard(getView(), activity);
        String message = null;
        if (isViewMode) {
            enableEditing();
            showDeleteView();
            attachmentHandler.showDeleteButton();
            headerView.setHeaderTitle(activity.getString(R.string.EditVisit));
        } else {
            // Checks run in order, and the first failure sets the message: reason, doctor name,
            // hospital name, then, for inpatient visits, discharge not before admission.
            if (reasonEditText.getText() == null || reasonEditText.getText().toString().trim().length() <= 0) {
                message = activity.getString(R.string.visitHistory_reason_msg);
            } else if (doctorNameEditText.getText() == null || doctorNameEditText.getText().toString().trim().length() <= 0) {
                message = activity.getString(R.string.visitHistory_primary_doc_msg);
            } else if (hospitalNameEditText.getText() == null || hospitalNameEditText.getText().toString().trim().length() <= 0) {
                message = activity.getString(R.string.visitHistory_clinic_msg);
            } else if (visitTypes.get(visitTypeSpinner.getSelectedItemPosition()).getMlov_id() == ipdId) {
                // If either date string fails to parse, the comparison is skipped and saving goes
                // ahead; for example, a discharge two days before admission blocks the save with
                // visit_history_discharge_date.
                Date dDate = DeviceUtilities.getDateObjectFromString(dischargeDate, "dd MMM, yyyy");
                Date aDate = DeviceUtilities.getDateObjectFromString(admissionDate, "dd MMM, yyyy");
                if (dDate != null && aDate != null && dDate.before(aDate)) {
                    message = activity.getString(R.string.visit_history_discharge_date);
                } else {
                    message = btnDelClick(message);
                }
            } else {
                message = btnDelClick(message);
            }
        }

        // btnDelClick hands back the null message it received, so a successful save shows no toast
        // here; the toast comes later from notifyObjectOnSucess.
        if (message != null && message.trim().length() > 0) {
            DeviceUtilities.showToastWithMessage(activity, message);
        }
    }

    /**
     * Copies the form into visitHistory, starts the progress indicator and passes the visit to the
     * host list's add, with this fragment as listener; it returns the given message unchanged.
     */
    private String btnDelClick(String message) {
        headerView.showProgressBar(true);
        visitHistory.setPatientAttachmentList(attachments);
        if (hospitalNameEditText.getText() != null) {
            visitHistory.setAccountName(hospitalNameEditText.getText().toString());
        }
        if (doctorNameEditText.getText() != null) {
            visitHistory.setDoctorName(doctorNameEditText.getText().toString());
        }
        if (reasonEditText.getText() != null) {
            visitHistory.setChiefComplaint(reasonEditText.getText().toString());
        }
        // The speciality is stored only when the selected entry is not the "select" placeholder,
        // so a visit keeps its previous speciality when the placeholder is chosen.
        if (!specializations.get(specialitySpinner.getSelectedItemPosition()).getSpecialization()
                .equalsIgnoreCase(activity.getString(R.string.select))) {
            visitHistory.setSpecialization(specializations.get(
                    specialitySpinner.getSelectedItemPosition()).getSpecialization());
        }
        // The visit type is read from the spinner position at save time, replacing any value set
        // earlier by the selection listeners.
        visitHistory.setEncounterTypeId(visitTypes.get(
                visitTypeSpinner.getSelectedItemPosition()).getMlov_id());
        // The fields are rewritten in the storage form "dd MMM, yyyy hh:mm:ss a", so after this
        // call admissionDate no longer holds the display format that this method parses.
        admissionDate = DeviceUtilities.changeDateFormat(admissionDate,
                "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
        visitHistory.setOnDate(admissionDate);
        // A discharge date is written only for inpatient visits; for other types the visit keeps
        // whatever discharge date it already had.
        if (visitHistory.getEncounterTypeId() == ipdId) {
            dischargeDate = DeviceUtilities.changeDateFormat(dischargeDate,
                    "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a");
            visitHistory.setDischargeDate(dischargeDate);
        }

        ((XtrMasterScreen) getActivity()).getVisitHistoryList().add(visitHistory,
                this);
        return message;
    }

    @Override
    public void onAddressLabelClick() {

    }

}
