/*
 * Shows one patient medication either read-only or as an editable form for adding or editing it,
 * and keeps the daily reminder times for that medication. onActivityCreated decides the mode from
 * medicationId, loads the medication and its stored reminder, and fills the read-only texts;
 * setupAddMode fills the spinners after a delay, and the chosen frequency decides which of the
 * four time slots are shown. Picking or defaulting a time records a pending ReminderTime in
 * newReminderTimes and queues any stored time it replaces in removedReminderTimes, both keyed by
 * the tag of the time's TextView. Saving copies the spinner picks into the medication and hands it
 * to the host's medication list, whose success callback then cancels, updates or creates alarms
 * before the screen closes. The Mlov list setters must be called before the delayed spinner setup
 * runs, and onActivityCreated must run before any other method that uses the host activity or the
 * reminder maps.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.TimePickerFragment;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class MedicationDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener,
        XtrFragmentOnResultListener, XtrObjectNotifyListener {
    private final static String LOG_TAG = MedicationDetailFragment.class.getSimpleName();
    /**
     * Status id last accepted, first taken from the stored medication; the status listener
     * compares against it so the discontinue confirmation only appears when the status actually
     * changes to DISCONT.
     */
    long statusId;
    private Context appContext;
    private ScrollView scrollView;
    private LinearLayout medicationNameLayout, doseLayout, frequencyLayout, durationLayout, remarksLayout, remindersLayout, photosLayout,
            editModeLayout, addModeLayout, reminderTimingContainer, customTimingsLayout, statusLayout;
    private Activity hostActivity;
    private TextView medicationNameText, doseText, statusText, frequencyText, durationText, remarksText, remindersText,
            reminderLabel, detailsLabel, reminderTimingsLabel, morningLabel, afternoonLabel, eveningLabel, nightLabel,
            addMoreText;
    TextView morningTime, afternoonTime, eveningTime, nightTime;
    private RelativeLayout doseRow, frequencyRow, durationRow, remarkRow, statusRow, reminderFilterRow, detailsRow;
    RelativeLayout morningRow, afternoonRow, eveningRow, nightRow;
    private Spinner doseSpinner, durationSpinner, frequencySpinner, remarkSpinner;
    Spinner statusSpinner;
    private ProgressBar doseProgress, durationProgress, frequencyProgress, remarkProgress, statusProgress;
    Switch switchKet;
    /**
     * Medication being shown or edited; a new empty object in add mode, otherwise the object
     * returned by clone() of the host list entry, so form edits are written to that object rather
     * than to the entry itself until it is saved.
     */
    PatientMedication medication;
    SpinnerAdapter<Mlov> frequencyAdapter;
    /**
     * Stored reminder of this medication, or null when there is none or in add mode; when null,
     * setupReminderSection applies default times and the status listener skips the discontinue
     * confirmation.
     */
    Reminder reminder;
    /**
     * Stored reminder times keyed by the tag of the TextView showing them, e.g. "MORNING" or
     * "CUSTOM2"; rebuilt by setupReminderSection, and a non-empty map makes the save callback
     * update existing alarms instead of creating a new reminder.
     */
    HashMap<String, ReminderTime> reminderTimesByTag;
    ArrayList<Mlov> statusList;
    /**
     * Stored times that were replaced by a new pick or whose slot was hidden by a frequency
     * change; cancelled through the alarm manager after a successful save.
     */
    ArrayList<ReminderTime> removedReminderTimes;
    /**
     * Times picked by the user or applied as defaults since loading, keyed by view tag, so
     * choosing the same row twice keeps only the latest pick.
     */
    HashMap<String, ReminderTime> newReminderTimes;
    XtrAlarmManager alarmManager;
    private ArrayList<Mlov> remarksList, durationList, frequencyList, doseQuantityList;
    private SpinnerAdapter<Mlov> remarksAdapter, durationAdapter, doseAdapter, statusAdapter;
    /**
     * True while the read-only layout is shown; set false for a new medication and when Edit
     * switches to the form.
     */
    private boolean isViewMode = true;
    /**
     * Only ever incremented, so each custom row gets a fresh tag suffix even after
     * setupReminderSection clears the rows.
     */
    private int customTimeCount;
    /**
     * Spinner position treated as nothing chosen; positions above it index into the Mlov lists,
     * and its value is also written as the id when nothing is chosen.
     */
    private long unselectedPosition = 0;
    /**
     * Id of the medication to show; zero or less means a new medication is being added.
     */
    private long medicationId;
    private long defaultDelayMillis = 100;

    /**
     * Used when the framework recreates the fragment; the id is then restored from the saved state
     * in onCreate.
     */
    public MedicationDetailFragment() {
    }

    /**
     * Constructor called when view mode is required.
     *
     * @param medicationId id of the medication to show
     */
    public MedicationDetailFragment(long medicationId) {
        // Kept only in this field, so onSaveInstanceState must persist it for recreation.
        this.medicationId = medicationId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so a fragment rebuilt through the no-argument constructor
        // reopens the same medication instead of falling into add mode.
        if (savedInstanceState != null) {
            medicationId = savedInstanceState.getLong("medicationId");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putLong("medicationId", medicationId);
    }

    /**
     * initialization of various variables.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every row shares child ids such as spinner, pbLoading, txtLeft and txtRight, so each
        // child is looked up inside its own row rather than in the whole content view.
        contentView = inflater.inflate(R.layout.fragment_medicine_details,
                container, false);
        scrollView = (ScrollView) contentView.findViewById(R.id.scrMain);
        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);

        medicationNameLayout = (LinearLayout) contentView.findViewById(R.id.lnrMedicationName);
        doseLayout = (LinearLayout) contentView.findViewById(R.id.lnrDose);
        statusLayout = (LinearLayout) contentView.findViewById(R.id.lnrStatus);
        frequencyLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrFrequency);
        durationLayout = (LinearLayout) contentView.findViewById(R.id.lnrDuration);
        remarksLayout = (LinearLayout) contentView.findViewById(R.id.lnrRemarks);
        remindersLayout = (LinearLayout) contentView.findViewById(R.id.lnrReminders);
        photosLayout = (LinearLayout) contentView.findViewById(R.id.lnrPhotos);
        editModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrEditMode);
        addModeLayout = (LinearLayout) contentView.findViewById(R.id.lnrAddMode);
        reminderTimingContainer = (LinearLayout) contentView.findViewById(R.id.lnrReminderTimingContainer);
        customTimingsLayout = (LinearLayout) contentView.findViewById(R.id.lnrCustomTimings);

        // Both labels use the same id, so each lookup is scoped to its own row.
        detailsLabel = (TextView) contentView.findViewById(R.id.rltDetails).findViewById(R.id.txtDetailLabel);
        reminderTimingsLabel = (TextView) contentView.findViewById(R.id.rltReminderTimings).findViewById(R.id.txtDetailLabel);

        // Only the ACT and DISCONT codes are kept; onActivityCreated builds this list again with
        // the same filter, and that later list is the one the status spinner and save use.
        statusList = new ArrayList<Mlov>();
        for (Mlov mlov : new Mlov().getMlovList("MedicationStatus")) {
            if (mlov.getCode().equalsIgnoreCase("ACT")
                    || mlov.getCode().equalsIgnoreCase("DISCONT")) {
                statusList.add(mlov);
            }
        }

        doseRow = (RelativeLayout) contentView.findViewById(R.id.rltDose);
        statusRow = (RelativeLayout) contentView.findViewById(R.id.rltStatus);
        durationRow = (RelativeLayout) contentView.findViewById(R.id.rltDuration);
        frequencyRow = (RelativeLayout) contentView.findViewById(R.id.rltFrequency);
        reminderFilterRow = (RelativeLayout) contentView.findViewById(R.id.rltReminderFilter);
        remarkRow = (RelativeLayout) contentView.findViewById(R.id.rltRemark);
        detailsRow = (RelativeLayout) contentView.findViewById(R.id.rltDetails);
        morningRow = (RelativeLayout) contentView.findViewById(R.id.rltMorning);
        afternoonRow = (RelativeLayout) contentView.findViewById(R.id.rltAfternoon);
        eveningRow = (RelativeLayout) contentView.findViewById(R.id.rltEvening);
        nightRow = (RelativeLayout) contentView.findViewById(R.id.rltNight);

        // Spinners are forced visible here; in view mode their rows sit in addModeLayout, which
        // onActivityCreated hides.
        doseSpinner = (Spinner) doseRow.findViewById(R.id.spinner);
        durationSpinner = (Spinner) durationRow.findViewById(R.id.spinner);
        frequencySpinner = (Spinner) frequencyRow.findViewById(R.id.spinner);
        remarkSpinner = (Spinner) remarkRow.findViewById(R.id.spinner);
        statusSpinner = (Spinner) statusRow.findViewById(R.id.spinner);
        remarkSpinner.setVisibility(View.VISIBLE);
        doseSpinner.setVisibility(View.VISIBLE);
        durationSpinner.setVisibility(View.VISIBLE);
        frequencySpinner.setVisibility(View.VISIBLE);
        statusSpinner.setVisibility(View.VISIBLE);

        doseProgress = (ProgressBar) doseRow.findViewById(R.id.pbLoading);
        durationProgress = (ProgressBar) durationRow.findViewById(R.id.pbLoading);
        frequencyProgress = (ProgressBar) frequencyRow.findViewById(R.id.pbLoading);
        remarkProgress = (ProgressBar) remarkRow.findViewById(R.id.pbLoading);
        statusProgress = (ProgressBar) statusRow.findViewById(R.id.pbLoading);

        morningLabel = (TextView) morningRow.findViewById(R.id.txtLeft);
        afternoonLabel = (TextView) afternoonRow.findViewById(R.id.txtLeft);
        eveningLabel = (TextView) eveningRow.findViewById(R.id.txtLeft);
        nightLabel = (TextView) nightRow.findViewById(R.id.txtLeft);

        morningTime = (TextView) morningRow.findViewById(R.id.txtRight);
        afternoonTime = (TextView) afternoonRow.findViewById(R.id.txtRight);
        eveningTime = (TextView) eveningRow.findViewById(R.id.txtRight);
        nightTime = (TextView) nightRow.findViewById(R.id.txtRight);
        morningTime.setVisibility(View.VISIBLE);
        afternoonTime.setVisibility(View.VISIBLE);
        eveningTime.setVisibility(View.VISIBLE);
        nightTime.setVisibility(View.VISIBLE);

        // These tags are the slot enum names; they serve as keys in reminderTimesByTag and
        // newReminderTimes and become the saved timing slot in applyReminderTime.
        morningTime.setTag(ReminderTime.TIMING_SLOT.MORNING.toString());
        afternoonTime.setTag(ReminderTime.TIMING_SLOT.AFTERNOON.toString());
        eveningTime.setTag(ReminderTime.TIMING_SLOT.EVENING.toString());
        nightTime.setTag(ReminderTime.TIMING_SLOT.NIGHT.toString());

        addMoreText = (TextView) contentView.findViewById(R.id.txtAddMore);
        switchKet = (Switch) reminderFilterRow.findViewById(R.id.switchReminder);
        reminderLabel = (TextView) reminderFilterRow.findViewById(R.id.txtLabel);

        medicationNameText = (TextView) medicationNameLayout.findViewById(R.id.txtMedicalData);
        doseText = (TextView) doseLayout.findViewById(R.id.txtMedicalData);
        statusText = (TextView) statusLayout.findViewById(R.id.txtMedicalData);
        frequencyText = (TextView) frequencyLayout
                .findViewById(R.id.txtMedicalData);
        durationText = (TextView) durationLayout
                .findViewById(R.id.txtMedicalData);
        remarksText = (TextView) remarksLayout.findViewById(R.id.txtMedicalData);
        remindersText = (TextView) remindersLayout
                .findViewById(R.id.txtMedicalData);
        TextView tv = (TextView) medicationNameLayout.findViewById(R.id.txtMedicalDataLabel);
        TextView tv1 = detailsLabel;
        tv.setText(getString(R.string.MedicationName));
        tv1.setText(getString(R.string.Details));

        reminderTimingsLabel.setText(getString(R.string.reminder_timings));
        reminderLabel.setText(getString(R.string.RemindMe));
        morningLabel.setText(getString(R.string.Morning));
        afternoonLabel.setText(getString(R.string.Afternoon));
        eveningLabel.setText(getString(R.string.Evening));
        nightLabel.setText(getString(R.string.Night));

        // Replaced in onActivityCreated by Edit in view mode, or by an empty action for a shared
        // medication.
        headerView.setRightButtonAction(getString(R.string.Save));
        medicationNameLayout.setOnClickListener(this);
        addMoreText.setOnClickListener(this);
        morningTime.setOnClickListener(this);
        afternoonTime.setOnClickListener(this);
        eveningTime.setOnClickListener(this);
        nightTime.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adds one custom reminder row to customTimingsLayout and gives its time view a tag made of
     * CUSTOM plus the counter, e.g. the third row gets "CUSTOM3". Rows opened with Add more pass a
     * null reminderTime and hold only placeholder text until a time is picked; rows rebuilt from a
     * stored reminder are registered in reminderTimesByTag so that picking a new time queues the
     * stored one for cancellation.
     */
    private void addCustomTimeRow(String labelValue, ReminderTime reminderTime) {
        customTimeCount++;
        View row = hostActivity.getLayoutInflater().inflate(R.layout.include_layout_add_row, customTimingsLayout, false);

        // The view bound from txtLeft holds the fixed label and the one from txtRight holds the
        // tappable time, despite the variable names.
        TextView rightText = (TextView) row.findViewById(R.id.txtLeft);
        TextView leftText = (TextView) row.findViewById(R.id.txtRight);
        leftText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.reminder_time));
        leftText.setTag(ReminderTime.TIMING_SLOT.CUSTOM.toString() + customTimeCount);
        leftText.setText(labelValue);
        if (reminderTime != null) {
            reminderTimesByTag.put((String) leftText.getTag(), reminderTime);
        }
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker((TextView) v);
            }
        });
        customTimingsLayout.addView(row);
    }

    /**
     * The four setters supply the spinner contents; they must be called before the delayed
     * runnable in setupAddMode builds its adapters, and save indexes these same lists by spinner
     * position.
     */
    public void setRemarksList(ArrayList<Mlov> remarksList) {
        this.remarksList = remarksList;
    }

    public void setDurationList(ArrayList<Mlov> durationList) {
        this.durationList = durationList;
    }

    public void setFrequencyList(ArrayList<Mlov> frequencyList) {
        this.frequencyList = frequencyList;
    }

    public void setDoseQuantityList(ArrayList<Mlov> doseQuantityList) {
        this.doseQuantityList = doseQuantityList;
    }

    /**
     * Prepares add mode for a new medication, or loads the stored medication and its reminder for view mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // appContext and hostActivity are only set here, so every later step that inflates rows,
        // reads strings or schedules alarms depends on this having run.
        appContext = getActivity().getApplicationContext();
        hostActivity = getActivity();
        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(appContext);
        // Fresh collections on each call, so pending and removed times never carry over from an
        // earlier activity.
        reminderTimesByTag = new HashMap<>();
        newReminderTimes = new HashMap<>();
        removedReminderTimes = new ArrayList<>();
        statusList = new ArrayList<Mlov>();
        for (Mlov mlov : new Mlov().getMlovList("MedicationStatus")) {
            if (mlov.getCode().equalsIgnoreCase("ACT")
                    || mlov.getCode().equalsIgnoreCase("DISCONT")) {
                statusList.add(mlov);
            }
        }
        // A non-positive id means add mode: an empty medication, no reminder, and the form shown
        // below.
        if (medicationId <= 0) {
            isViewMode = false;
            medication = new PatientMedication();
            headerView.setHeaderTitle(hostActivity.getString(R.string.AddMedications));

        } else {
            // The stored entry is found by id in the host's medication list and the fragment then
            // works on its clone.
            PatientMedication data = ((XtrMasterScreen) getActivity()).getMedicationList().getDataById(medicationId);
            try {
                medication = (PatientMedication) data.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Looked up by the medication id; null when no reminder was ever saved.
            reminder = new Reminder().getReminderByDataAccessId(medication.getPatientMedicationId());
            headerView.setHeaderTitle(hostActivity.getString(R.string.Medications));
            // A shared medication shows the added-by label and loses its header action, so it
            // cannot be edited; otherwise this fragment becomes the notify listener and the delete
            // action is configured.
            if (medication.isFromSharing()) {
                detailsRow.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
                headerView.setRightButtonAction("");
            } else {
                notifyListener = this;
                setDeleteConfiguration(((XtrMasterScreen) getActivity()).getMedicationList(), medication, 0L);
            }
            populateMedicationData();
        }
        // Runs in both modes; for a new medication the frequency spinner has no adapter yet, so no
        // slot visibility is set here.
        setupReminderSection();
        headerView.setActionListener(this);
        // View mode fills the row labels and shows the read-only layout; the Edit action only
        // appears for medications that are not shared.
        if (isViewMode) {
            TextView doseValue = (TextView) doseLayout.findViewById(R.id.txtMedicalDataLabel);
            TextView statusValue = (TextView) statusLayout.findViewById(R.id.txtMedicalDataLabel);
            TextView frequencyValue = (TextView) frequencyLayout.findViewById(R.id.txtMedicalDataLabel);
            TextView durationValue = (TextView) durationLayout.findViewById(R.id.txtMedicalDataLabel);
            TextView remarksValue = (TextView) remarksLayout.findViewById(R.id.txtMedicalDataLabel);
            TextView reminderValue = (TextView) remindersLayout.findViewById(R.id.txtMedicalDataLabel);
            doseValue.setText(getString(R.string.Dose));
            statusValue.setText(getString(R.string.status));
            frequencyValue.setText(getString(R.string.Frequency));
            durationValue.setText(getString(R.string.Duration));
            remarksValue.setText(getString(R.string.Remarks));
            reminderValue.setText(getString(R.string.Reminders));
            if (!medication.isFromSharing()) {
                headerView.setRightButtonAction(getString(R.string.Edit));
            }
            addModeLayout.setVisibility(View.GONE);
            editModeLayout.setVisibility(View.VISIBLE);
        } else {
            setupAddMode();
        }
        // The superclass call comes last, after medication and the header have been set up.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches the screen to the form; used for a new medication and again when Edit is pressed in
     * view mode. Progress bars stay visible until the delayed runnable below has built the
     * spinners.
     */
    private void setupAddMode() {
        ((TextView) doseRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Dose));
        ((TextView) frequencyRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Frequency));
        ((TextView) durationRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Duration));
        ((TextView) remarkRow.findViewById(R.id.txtLeft)).setText(getString(R.string.Remarks));
        ((TextView) statusRow.findViewById(R.id.txtLeft)).setText(getString(R.string.status));
        headerView.setRightButtonAction(getString(R.string.Save));
        addModeLayout.setVisibility(View.VISIBLE);
        editModeLayout.setVisibility(View.GONE);
        isViewMode = false;
        medicationNameText.setHint(hostActivity.getString(R.string.searchMedication));
        doseProgress.setVisibility(View.VISIBLE);
        durationProgress.setVisibility(View.VISIBLE);
        frequencyProgress.setVisibility(View.VISIBLE);
        remarkProgress.setVisibility(View.VISIBLE);
        statusProgress.setVisibility(View.VISIBLE);
        // Spinners are filled after a short delay while the progress bars are shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each adapter wraps the same list that onRightButtonActionClick later indexes by
                // position, so a spinner position and a list index always refer to the same Mlov.
                remarksAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, remarksList);
                durationAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, durationList);
                doseAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, doseQuantityList);
                statusAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, statusList);
                frequencyAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, frequencyList);

                remarkSpinner.setAdapter(remarksAdapter);
                frequencySpinner.setAdapter(frequencyAdapter);
                doseSpinner.setAdapter(doseAdapter);
                durationSpinner.setAdapter(durationAdapter);
                statusSpinner.setAdapter(statusAdapter);
                // An id above zero means the stored medication already has that value, so the
                // matching item is preselected.
                if (medication.getDoseId() > 0) {
                    DeviceUtilities.setSpinnerSelectionById(doseSpinner, doseAdapter, medication.getDoseId());
                }
                if (medication.getRemarkId() > 0) {
                    DeviceUtilities.setSpinnerSelectionById(remarkSpinner, remarksAdapter, medication.getRemarkId());
                }
                if (medication.getDurationId() > 0) {
                    DeviceUtilities
                            .setSpinnerSelectionById(durationSpinner, durationAdapter, medication.getDurationId());
                }
                // A saved medication preselects its stored status id; a new one uses the inherited
                // status text, matched by value, if any is set.
                if (medication.getPatientMedicationId() > 0) {
                    DeviceUtilities
                            .setSpinnerSelectionById(statusSpinner, statusAdapter, medication.getStatusId());
                } else {
                    if (status != null && status.trim().length() > 0) {
                        DeviceUtilities
                                .setSpinnerSelectionByValue(statusSpinner, statusAdapter, status);
                    }
                }
                if (medication.getFrequencyId() > 0) {
                    DeviceUtilities
                            .setSpinnerSelectionById(frequencySpinner, frequencyAdapter, medication.getFrequencyId());
                }
                // Choosing DISCONT for a medication that has a reminder, when that is not already
                // its accepted status, asks for confirmation first; any other choice is accepted
                // at once and only updates the reminder row visibility.
                statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final Mlov s = statusList.get(position);
                        if (medication != null && reminder != null
                                && (s.getCode().equalsIgnoreCase("DISCONT"))
                                && s.getMlov_id() != statusId) {
                            String message = String.format(getString(R.string.medication_status_change_message), medication.getBrandName());
                            DeviceUtilities.showConfirmationDialog(getActivity(), getString(R.string.status_title), message,
                                    getString(R.string.Continue), getString(R.string.Cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Confirming accepts the status, cancels the
                                            // reminder's alarms, turns the reminder off on the
                                            // medication and drops any pending picks before
                                            // rebuilding the reminder section.
                                            statusId = s.getMlov_id();
                                            updateReminderVisibility(s);
                                            alarmManager.cancelReminder(reminder);
                                            medication.setCanDisplayReminder(false);
                                            medication.setReminderEnabled(false);
                                            switchKet.setChecked(false);
                                            newReminderTimes.clear();
                                            setupReminderSection();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancelling moves the spinner back to the first
                                            // status in statusList, which fires this listener
                                            // again with that item.
                                            statusSpinner.setSelection(0);
                                        }
                                    });
                        } else {
                            statusId = s.getMlov_id();
                            updateReminderVisibility(s);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // After the rows are shown or hidden for the chosen frequency, each of the four
                // slots is checked: a stored time in a slot that is now hidden is queued for
                // cancellation, and a visible slot with no stored time gets its default time as a
                // pending pick. For example, if morning had a stored 08:00 time and the new
                // frequency hides the morning row, that stored time goes to removedReminderTimes.
                frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String freqCode = frequencyAdapter.getItem(position).getCode();
                        setSlotVisibility(freqCode);
                        {
                            int visibility = morningRow.getVisibility();
                            String tag = (String) morningTime.getTag();
                            if (reminderTimesByTag.containsKey(tag) && visibility == View.GONE) {
                                removedReminderTimes.add(reminderTimesByTag.get(tag));
                            } else if (visibility == View.VISIBLE && !reminderTimesByTag.containsKey(tag)) {
                                // Defaults are 8:00 am, 1:00 pm, 5:00 pm and 8:00 pm for the four
                                // slots, the same as in setupReminderSection.
                                applyDefaultTime(morningTime, "8:00 am");
                            }
                        }
                        {
                            int visibility = afternoonRow.getVisibility();
                            String tag = (String) afternoonTime.getTag();
                            if (reminderTimesByTag.containsKey(tag) && visibility == View.GONE) {
                                removedReminderTimes.add(reminderTimesByTag.get(tag));
                            } else if (visibility == View.VISIBLE && !reminderTimesByTag.containsKey(tag)) {
                                applyDefaultTime(afternoonTime, "1:00 pm");
                            }
                        }
                        {
                            int visibility = eveningRow.getVisibility();
                            String tag = (String) eveningTime.getTag();
                            if (reminderTimesByTag.containsKey(tag) && visibility == View.GONE) {
                                removedReminderTimes.add(reminderTimesByTag.get(tag));
                            } else if (visibility == View.VISIBLE && !reminderTimesByTag.containsKey(tag)) {
                                applyDefaultTime(eveningTime, "5:00 pm");
                            }
                        }
                        {
                            int visibility = nightRow.getVisibility();
                            String tag = (String) nightTime.getTag();
                            if (reminderTimesByTag.containsKey(tag) && visibility == View.GONE) {
                                removedReminderTimes.add(reminderTimesByTag.get(tag));
                            } else if (visibility == View.VISIBLE && !reminderTimesByTag.containsKey(tag)) {
                                applyDefaultTime(nightTime, "8:00 pm");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Loading indicators are hidden only after adapters, preselection and listeners
                // are all in place.
                doseProgress.setVisibility(View.GONE);
                durationProgress.setVisibility(View.GONE);
                frequencyProgress.setVisibility(View.GONE);
                remarkProgress.setVisibility(View.GONE);
                statusProgress.setVisibility(View.GONE);
            }
        }, 600);
    }

    /**
     * A null status or the ACT code shows the reminder switch, with the timing rows following the
     * switch state; any other code hides both the switch and the timing rows.
     */
    private void updateReminderVisibility(Mlov s) {
        if ((s != null && s.getCode().equalsIgnoreCase("ACT"))
                || s == null) {
            reminderFilterRow.setVisibility(View.VISIBLE);
            if (switchKet.isChecked()) {
                reminderTimingContainer.setVisibility(View.VISIBLE);
            } else {
                reminderTimingContainer.setVisibility(View.GONE);
            }
        } else {
            reminderFilterRow.setVisibility(View.GONE);
            reminderTimingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the read-only rows; each row is made visible only when its value is present, so empty
     * fields keep the layout's default visibility.
     */
    private void populateMedicationData() {
        if (medication != null) {
            Mlov mlov = new Mlov();
            String medName = medication.getBrandName();
            // Strength is the value followed by the unit when one is set, e.g. value "500" and
            // unit "mg" give "500mg" and a name like "Name(500mg)"; a null value gives an empty
            // string.
            String strength = medication.getStrengthValue() != null ? medication.getStrengthValue() + (medication.getStrengthUnit() != null ? medication.getStrengthUnit() : "") : "";
            if (strength != null && strength.length() > 0
                    && !strength.equalsIgnoreCase("null")) {
                medName += "(" + strength + ")";
            }
            if (medName != null && medName.trim().length() > 0) {
                medicationNameText.setText(medName);
            }
            long val = medication.getDoseId();
            if (val != 0) {
                // Ids are cast to int for the Mlov lookup, and a missing Mlov leaves the row
                // untouched.
                Mlov dose = mlov.getMlovByMlovId((int) val);
                if (dose != null) {
                    doseLayout.setVisibility(View.VISIBLE);
                    doseText.setText(dose.getValue());
                }
            }
            val = medication.getStatusId();
            // Recorded before the status spinner exists so its listener can tell a real change
            // from the stored status.
            statusId = val;
            if (statusId != 0) {
                Mlov status = mlov.getMlovByMlovId((int) val);
                if (status != null) {
                    statusLayout.setVisibility(View.VISIBLE);
                    statusText.setText(status.getValue());
                }
                // Reminder visibility follows the stored status, so a discontinued medication
                // hides the reminder switch.
                updateReminderVisibility(status);
            }

            String freq = medication.getFrequency();
            if (!TextUtils.isEmpty(freq)) {
                frequencyLayout.setVisibility(View.VISIBLE);
                // A frequency like "Twice (1-0-1)" yields ["1","0","1"] and is shown as "1 - 0 -
                // 1"; text without parentheses yields an empty array and is shown as is. append
                // adds to whatever the view already holds.
                String[] freqTimings = splitFrequency(freq);
                if (freqTimings.length > 0) {
                    for (int i = 0; i < freqTimings.length; i++) {
                        frequencyText.append(freqTimings[i]);
                        if (i < freqTimings.length - 1)
                            frequencyText.append(" - ");
                    }
                } else {
                    frequencyText.setText(freq);
                }
            }

            val = medication.getDurationId();

            if (val != 0) {
                Mlov duration = mlov.getMlovByMlovId((int) val);
                if (duration != null) {
                    durationLayout.setVisibility(View.VISIBLE);
                    durationText.setText(duration.getValue());
                }
            }

            if (!DeviceUtilities.isNullOrEmpty(medication.getRemark())) {
                remarksLayout.setVisibility(View.VISIBLE);
                remarksText.setText(medication.getRemark());
            }

        }

    }

    /**
     * Split frequency to show periodic timings.
     */
    private static String[] splitFrequency(String frequency) {
        // Takes the text between the last "(" and the first ")" and splits it on "-". With no
        // parentheses the substring runs from 0 to -1 and throws, and any exception leaves the
        // empty array, which callers treat as nothing to split; "(abc)" gives the single item
        // "abc".
        String[] freq = new String[0];
        if (frequency != null)
            try {
                freq = frequency.substring(frequency.lastIndexOf("(") + 1,
                        frequency.indexOf(")")).split("-");
            } catch (IndexOutOfBoundsException e) {

            } catch (Exception e) {

            }
        return freq;
    }

    /**
     * Return true if flag is set. 1 represents true.
     */
    private static boolean isFlagSet(String flag) {
        // Only the text "1" after trimming counts, so " 1 " is set and "0" or "" are not.
        return flag.trim().equals("1");
    }

    /**
     * Visibility of time slots is decided as per the frequency selected.
     *
     * @param code Code of the frequency selected.
     */
    final void setSlotVisibility(String code) {
        // The number of flags decides which rows they address: fewer than three flags drive
        // afternoon and night with morning and evening hidden, three drive morning, afternoon and
        // night with evening hidden, and four or more drive all four rows in order. For example,
        // three flags "1","0","1" show morning and night only. A null code or one missing from the
        // map hides every slot.
        if (code != null && Constants.dosageFrequencyMap.containsKey(code)) {
            String[] slots = Constants.dosageFrequencyMap.get(code);
            if (slots.length < 3) {
                eveningRow.setVisibility(View.GONE);
                morningRow.setVisibility(View.GONE);

                if (isFlagSet(slots[0])) {
                    afternoonRow.setVisibility(View.VISIBLE);
                } else {
                    afternoonRow.setVisibility(View.GONE);
                }

                if (isFlagSet(slots[1])) {
                    nightRow.setVisibility(View.VISIBLE);
                } else {
                    nightRow.setVisibility(View.GONE);
                }
            } else if (slots.length < 4) {
                eveningRow.setVisibility(View.GONE);

                if (isFlagSet(slots[0])) {
                    morningRow.setVisibility(View.VISIBLE);
                } else {
                    morningRow.setVisibility(View.GONE);
                }
                if (isFlagSet(slots[1])) {
                    afternoonRow.setVisibility(View.VISIBLE);
                } else {
                    afternoonRow.setVisibility(View.GONE);
                }

                if (isFlagSet(slots[2])) {
                    nightRow.setVisibility(View.VISIBLE);
                } else {
                    nightRow.setVisibility(View.GONE);
                }
            } else {
                if (isFlagSet(slots[0])) {
                    morningRow.setVisibility(View.VISIBLE);
                } else {
                    morningRow.setVisibility(View.GONE);
                }

                if (isFlagSet(slots[1])) {
                    afternoonRow.setVisibility(View.VISIBLE);
                } else {
                    afternoonRow.setVisibility(View.GONE);
                }
                if (isFlagSet(slots[2])) {
                    eveningRow.setVisibility(View.VISIBLE);
                } else {
                    eveningRow.setVisibility(View.GONE);
                }
                if (isFlagSet(slots[3])) {
                    nightRow.setVisibility(View.VISIBLE);
                } else {
                    nightRow.setVisibility(View.GONE);
                }
            }
        } else {
            morningRow.setVisibility(View.GONE);
            afternoonRow.setVisibility(View.GONE);
            eveningRow.setVisibility(View.GONE);
            nightRow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the time slots that match the stored frequency, or the selected one if none is stored.
     */
    private void updateSlotsForFrequency() {
        // A stored frequency id wins over the spinner; with no stored id the current spinner item
        // is used, which is null while the spinner has no adapter or selection, and then no
        // visibility changes.
        long frequencyId = medication.getFrequencyId();
        Mlov frequency;
        if (frequencyId == 0) {
            frequency = (Mlov) frequencySpinner.getSelectedItem();
        } else {
            frequency = new Mlov().getMlovByMlovId(frequencyId);
        }
        if (frequency != null) {
            String code = frequency.getCode();
            setSlotVisibility(code);
        }
    }

    final void setupReminderSection() {
        // Clearing the tag map and custom rows first lets this be called again, e.g. after
        // discontinuing, without duplicating rows or keeping stale entries.
        reminderTimesByTag.clear();
        customTimingsLayout.removeAllViews();
        // On the first call no listener is attached yet, so setting the switch here does not write
        // back to the medication.
        if (medication.isReminderEnabled()) {
            switchKet.setChecked(true);
            reminderTimingContainer.setVisibility(View.VISIBLE);
        } else {
            switchKet.setChecked(false);
            reminderTimingContainer.setVisibility(View.GONE);
        }
        // Toggling writes both reminder flags onto the medication; turning it on also scrolls to
        // the bottom and recomputes the visible slots for the current frequency.
        switchKet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrxLogger.i("TAG", "MARGIN, lnrAddMode top = " + addModeLayout.getTop());
                PrxLogger.i("TAG", "MARGIN, lnrAddMode top = " + reminderTimingContainer.getScrollY());
                medication.setReminderEnabled(isChecked);
                medication.setCanDisplayReminder(isChecked);
                if (isChecked) {
                    reminderTimingContainer.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    updateSlotsForFrequency();
                } else {
                    reminderTimingContainer.setVisibility(View.GONE);
                }
            }
        });
        // Slot visibility is settled before times are applied, because the default branch below
        // only fills rows that are visible.
        updateSlotsForFrequency();
        // Each stored time is shown as "hh:mm a", e.g. "08:00 AM", in the row for its slot, and
        // custom times get a new row each. A slot name that is not a TIMING_SLOT constant makes
        // valueOf throw, and that time is skipped.
        if (reminder != null) {
            LinkedList<ReminderTime> reminderTimes = reminder.getReminderTime();
            if (reminderTimes != null) {
                for (ReminderTime time : reminderTimes) {
                    long timeInMillis = time.getReminderTime();
                    Date date = new Date(timeInMillis);
                    SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");
                    String dateText = df2.format(date);
                    try {
                        ReminderTime.TIMING_SLOT timingSlot = ReminderTime.TIMING_SLOT.valueOf(time.getTimingSlot());
                        if (timingSlot == ReminderTime.TIMING_SLOT.MORNING) {
                            morningTime.setText(dateText);
                            reminderTimesByTag.put((String) morningTime.getTag(), time);
                        } else if (timingSlot == ReminderTime.TIMING_SLOT.AFTERNOON) {
                            afternoonTime.setText(dateText);
                            reminderTimesByTag.put((String) afternoonTime.getTag(), time);
                        } else if (timingSlot == ReminderTime.TIMING_SLOT.EVENING) {
                            eveningTime.setText(dateText);
                            reminderTimesByTag.put((String) eveningTime.getTag(), time);
                        } else if (timingSlot == ReminderTime.TIMING_SLOT.NIGHT) {
                            nightTime.setText(dateText);
                            reminderTimesByTag.put((String) nightTime.getTag(), time);
                        } else if (timingSlot == ReminderTime.TIMING_SLOT.CUSTOM) {
                            addCustomTimeRow(dateText, time);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            // Without a stored reminder every visible slot receives its default time as a pending
            // pick in newReminderTimes.
            if (morningRow.getVisibility() == View.VISIBLE) {
                applyDefaultTime(morningTime, "8:00 am");
            }
            if (afternoonRow.getVisibility() == View.VISIBLE) {
                applyDefaultTime(afternoonTime, "1:00 pm");
            }
            if (eveningRow.getVisibility() == View.VISIBLE) {
                applyDefaultTime(eveningTime, "5:00 pm");
            }
            if (nightRow.getVisibility() == View.VISIBLE) {
                applyDefaultTime(nightTime, "8:00 pm");
            }

        }
    }

    /**
     * Uses cal as the current time; a time earlier than now moves to tomorrow, e.g. at 14:30
     * picking 08:00 gives tomorrow 08:00, while picking 14:30 stays today because only an earlier
     * hour, or the same hour with an earlier minute, moves the date. Seconds are zeroed, the view
     * shows the new time, any stored time under the same tag is queued for removal, and a new
     * ReminderTime with a fresh alarm request id replaces the pending pick for that tag.
     */
    private void applyReminderTime(TextView textView, Calendar cal, int newTimeHour, int newTimeMinute) {
        // A time already passed today is scheduled for tomorrow.
        if ((newTimeHour < cal.get(Calendar.HOUR_OF_DAY))
                || (cal.get(Calendar.HOUR_OF_DAY) == newTimeHour && newTimeMinute < cal
                .get(Calendar.MINUTE))) {
            cal.add(Calendar.DATE, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, newTimeHour);
        cal.set(Calendar.MINUTE, newTimeMinute);
        cal.set(Calendar.SECOND, 0);
        String displayText = DeviceUtilities.getStringCurrentDate(cal, "hh:mm a");
        textView.setText(displayText);
        String textViewTag = (String) textView.getTag();
        ReminderTime preItem = reminderTimesByTag.get(textViewTag);
        if (preItem != null) {
            removedReminderTimes.add(preItem);
        }
        ReminderTime newItem = new ReminderTime();
        newItem.setAlarmRequestId(((CoreSystemContext) appContext).getNextAlarmRequestId());
        newItem.setReminderTime(cal.getTimeInMillis());

        // A custom tag such as "CUSTOM3" is saved as the slot "CUSTOM", which setupReminderSection
        // can parse back with valueOf; fixed slots save their tag, which is already the slot name.
        if (textViewTag != null && textViewTag.contains(ReminderTime.TIMING_SLOT.CUSTOM.toString())) {
            newItem.setTimingSlot(ReminderTime.TIMING_SLOT.CUSTOM.toString());
        } else {
            newItem.setTimingSlot(textViewTag);
        }
        // A new pick is tied to the stored reminder when one exists; otherwise the save callback
        // builds a new reminder for it.
        if (reminder != null) {
            newItem.setReminderId(reminder.getReminderId());
        }
        newReminderTimes.put(textViewTag, newItem);
    }

    /**
     * Parses today's date plus the given text only to read its hour and minute, e.g. "8:00 pm"
     * gives hour 20 and minute 0, then applies them against the current time so a default already
     * passed today is scheduled for tomorrow.
     */
    private void applyDefaultTime(TextView textView, String time) {
        String currentDate = DeviceUtilities.getCurrentDate("dd MMM, yyyy") + " " + time;
        Date d = DeviceUtilities.getDateFromString(currentDate, "dd MMM, yyyy hh:mm a");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(d.getTime());
        int newTimeHour = cal.get(Calendar.HOUR_OF_DAY);
        int newTimeMinute = cal.get(Calendar.MINUTE);
        applyReminderTime(textView, Calendar.getInstance(), newTimeHour, newTimeMinute);
    }

    @Override
    public void onClick(View v) {
        // Tapping the name opens the medication search only while the medication is unsaved; the
        // fragment registers with the host so the result reaches onActivityFragmentResult, with
        // the search type doubling as request code.
        int id = v.getId();
        if (id == R.id.lnrMedicationName && medication.getPatientMedicationId() <= 0) {
            ((XtrMasterScreen) getActivity()).addFragmentOnResultListener(this);
            Intent searchMed = new Intent(getActivity(), SearchMedicalEntityActivity.class);
            searchMed.putExtra("searchType", Constants.medicationSearchType);
            startActivityForResult(searchMed, Constants.medicationSearchType);
        } else if (id == R.id.txtAddMore) {
            // A new custom row starts with the Select text and has no stored time, so nothing is
            // pending until a time is picked.
            addCustomTimeRow(getString(R.string.Select), null);
        } else if (v == morningTime || v == afternoonTime || v == eveningTime || v == nightTime) {
            showTimePicker((TextView) v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; the picked medication is applied in onActivityFragmentResult.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends an analytics event for ADD and DELETE only; any other action sends nothing.
     */
    public void setFEvent(Action action) {
        if (action == Action.ADD) {
            XtrFlurryAgent.getInstance().sendEvent(appContext, "Medication Added");
        }
        if (action == Action.DELETE) {
            XtrFlurryAgent.getInstance().sendEvent(appContext, "Medication Deleted");
        }
    }


    /**
     * Runs on the UI thread because it touches views and the activity, and does nothing once the
     * fragment has no activity. ADD and any action other than DELETE cancel removed times and
     * schedule pending ones, DELETE only shows its message, and every path then hides the
     * progress, restores the host button and closes the screen.
     */
    @Override
    public void notifyObjectOnSucess(final Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msg = "";
                    if (action == Action.ADD) {
                        // The new reminder uses this id as its data access id, so it is read from
                        // the medication before any alarm is set.
                        medicationId = medication.getPatientMedicationId();
                        PrxLogger.i("TAG", "MEDICATION, medication id after adding = " + medicationId);
                        if (removedReminderTimes.size() > 0) {
                            alarmManager.cancelOldReminders(reminder.getReminderId(), removedReminderTimes);
                        }
                        if (newReminderTimes.size() > 0) {
                            // Stored times mean a reminder already exists, so only the pending
                            // picks are updated; e.g. a stored morning 08:00 changed to 09:00 has
                            // the old time cancelled above and the new one updated here. With no
                            // stored times a daily medication reminder starting now is built from
                            // all pending picks for the selected member.
                            if (reminderTimesByTag.size() > 0) {
                                alarmManager.updateAlarmForReminder(new ArrayList<>(newReminderTimes.values()));
                            } else {
                                reminder = new Reminder();
                                reminder.setDataAccessId(medicationId);
                                reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
                                reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFname());
                                reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
                                reminder.setMessage("");
                                reminder.setReminderType(Reminder.REMINDER_TYPE.MEDICATION_REMINDER.toString());
                                reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.DAILY.toString());
                                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                                reminder.setReminderTime(new LinkedList<>(newReminderTimes.values()));
                                alarmManager.setAlarmForReminder(reminder, Constants.addValue);
                            }
                        }
                        msg = getActivity().getString(R.string.medication_added_successfully);
                        setFEvent(action);
                        PrxLogger.d(LOG_TAG, "Medication Added ");
                    } else if (action == Action.DELETE) {
                        msg = getActivity().getString(R.string.medication_deleted_successfully);
                        setFEvent(action);
                        PrxLogger.d(LOG_TAG, "Medication Deleted ");
                    } else {
                        // Same alarm handling as for ADD, but the id is not reread because the
                        // medication already had one.
                        if (removedReminderTimes.size() > 0) {
                            alarmManager.cancelOldReminders(reminder.getReminderId(), removedReminderTimes);
                        }
                        if (newReminderTimes.size() > 0) {
                            if (reminderTimesByTag.size() > 0) {
                                alarmManager.updateAlarmForReminder(new ArrayList<>(newReminderTimes.values()));
                            } else {
                                reminder = new Reminder();
                                reminder.setDataAccessId(medicationId);
                                reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
                                reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFname());
                                reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
                                reminder.setMessage("");
                                reminder.setReminderType(Reminder.REMINDER_TYPE.MEDICATION_REMINDER.toString());
                                reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.DAILY.toString());
                                reminder.setStartDate(Calendar.getInstance().getTimeInMillis());
                                reminder.setReminderTime(new LinkedList<>(newReminderTimes.values()));
                                alarmManager.setAlarmForReminder(reminder, Constants.addValue);
                            }
                        }
                        msg = getActivity().getString(R.string.medication_updated_successfully);
                    }

                    DeviceUtilities.showToastWithMessage(hostActivity, msg);

                    headerView.showProgressBar(false);
                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
                    // Leaving the screen after a save discards the form state, so all alarm work
                    // must be done before this point.
                    getActivity().onBackPressed();

                }
            });

        }

    }

    /**
     * Any failed action shows the network message and closes the screen; pending reminder changes
     * are not applied to alarms on this path.
     */
    @Override
    public void notifyObjectOnError(final Action action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msg = hostActivity.getString(R.string.netWorkProblem);

                    DeviceUtilities.showToastWithMessage(hostActivity, msg);

                    headerView.showProgressBar(false);
                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);

                    getActivity().onBackPressed();
                }
            });

        }
    }

    /**
     * The picker is hosted by the child fragment manager, and the chosen hour and minute are
     * applied against the time at the moment of picking, so a time already passed rolls to the
     * next day.
     */
    private void showTimePicker(final TextView textView) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar currentTime = Calendar.getInstance();
                applyReminderTime(textView, currentTime, hourOfDay, minute);
            }
        });
        timePickerFragment.show(getChildFragmentManager(), "timePicker");
    }

    /**
     * Request and result codes are not checked; null data, such as a cancelled search, keeps the
     * current medication. Otherwise the intent data is applied to the medication object and only
     * the brand name is shown, without the strength added in populateMedicationData.
     */
    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode,
                                         Intent data) {
        if (data != null) {
            medication = (PatientMedication) XtrIntentDataHandler.getModelObject(medication, data);
            String medName = medication.getBrandName();
            medicationNameText.setText(medName);
        }
    }

    @Override
    public void onBack() {
        // Back in the header behaves exactly like the system back action.
        getActivity().onBackPressed();
    }

    @Override
    public void onRightButtonActionClick() {
        // In view mode the action means Edit and switches to the form with delete shown; in the
        // form it means Save.
        if (isViewMode) {
            setupAddMode();
            showDeleteView();
            headerView.setHeaderTitle(hostActivity.getString(R.string.EditMedications));
        } else {
            // Saving needs a drug chosen from the search; without one only a message is shown and
            // nothing is sent.
            if (medication.getDrugId() > 0) {
                // Position 0 counts as not chosen and only resets the id to 0, leaving the text
                // value unchanged; a higher position copies both id and value from the list at the
                // same index, e.g. position 2 reads doseQuantityList.get(2).
                if (doseSpinner.getSelectedItemPosition() > unselectedPosition) {
                    medication.setDoseId((long) doseQuantityList.get(
                            doseSpinner.getSelectedItemPosition()).getMlov_id());
                    medication.setDose(doseQuantityList.get(
                            doseSpinner.getSelectedItemPosition()).getValue());
                } else {
                    medication.setDoseId(unselectedPosition);
                }

                if (durationSpinner.getSelectedItemPosition() > unselectedPosition) {
                    medication.setDurationId((long) durationList.get(
                            durationSpinner.getSelectedItemPosition()).getMlov_id());
                    medication.setDuration(durationList.get(
                            durationSpinner.getSelectedItemPosition()).getValue());
                } else {
                    medication.setDurationId(unselectedPosition);
                }

                if (frequencySpinner.getSelectedItemPosition() > unselectedPosition) {
                    medication.setFrequencyId((long) frequencyList.get(
                            frequencySpinner.getSelectedItemPosition()).getMlov_id());
                    medication.setFrequency(frequencyList.get(
                            frequencySpinner.getSelectedItemPosition()).getValue());
                } else {
                    medication.setFrequencyId(unselectedPosition);
                }

                if (remarkSpinner.getSelectedItemPosition() > unselectedPosition) {
                    medication.setRemarkId((long) remarksList.get(
                            remarkSpinner.getSelectedItemPosition()).getMlov_id());
                    medication.setRemark(remarksList.get(
                            remarkSpinner.getSelectedItemPosition()).getValue());
                } else {
                    medication.setRemarkId(unselectedPosition);
                }

                // The progress bar stays on until notifyObjectOnSucess or notifyObjectOnError
                // hides it.
                headerView.showProgressBar(true);
                // Status has no unselected check, so even position 0 is saved as a real status.
                medication.setStatusId
                        ((long) statusList.get(statusSpinner.getSelectedItemPosition()).getMlov_id());
                medication.setStatus
                        (statusList.get(statusSpinner.getSelectedItemPosition()).getValue());
                // The list's add reports back through this fragment's notify callbacks, which
                // schedule the reminder changes and close the screen.
                if (medication.getDrugId() > unselectedPosition) {
                    ((XtrMasterScreen) getActivity()).getMedicationList().add(medication, this);
                }
            } else {
                DeviceUtilities.showToastWithMessage(hostActivity, hostActivity.getString(R.string.medication_msg));
            }

        }
    }
}
