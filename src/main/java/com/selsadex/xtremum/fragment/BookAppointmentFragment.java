/*
 * Runs the form that books a new appointment or rebooks or reschedules an existing one, collecting
 * the family member, visit type, reason, doctor, clinic location, date and time, and a problem
 * description. Child screens for doctor search, time slots, problem description and payment are
 * opened with a numeric code kept in the requestCode field, and their results come back through
 * onActivityResult, which hands the display refresh to refreshRunnable. Doctor locations and
 * account details are fetched on a background thread, and the location list returns through
 * onResponse. The header's right button checks the form, finds or registers the member's record
 * number for the doctor's account, and then calls sendAppointmentRequest. A response carrying a
 * reference id opens a payment step, and a paid result stores the appointment and schedules two
 * reminders; otherwise a toast is shown and the screen navigates back.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.model.Account;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.view.custom.datetimepicker.XtrSimpleDateTimePicker;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for row clicks, spinner selections, the location API response,
 * family-list updates and header actions, so each callback below must tell its sources apart by
 * comparing the view, spinner or request name it receives.
 */
public class BookAppointmentFragment extends BaseFragment implements OnClickListener, OnItemSelectedListener, XtrAPIResponseListener, XtrListObserver, XtrHeaderView.HeaderViewActionListener {
    /**
     * Hosts the right-side Book or PrePay button and the progress bar that is shown while a
     * booking is in flight.
     */
    XtrHeaderView headerView;
    private ProgressBar loadingBar;
    /**
     * Shown while the doctor's location request is pending; it is hidden again by both onResponse
     * and onError.
     */
    private ProgressBar locationLoadingBar;

    /**
     * Each row layout holds children with the shared ids spinner, txtLeft, txtRight and imgNext,
     * so onCreateView looks up those children inside each row rather than in the whole view.
     */
    private RelativeLayout problemsLayout, feesLayout, visitTypeLayout, visitReasonLayout, familyMemberLayout, doctorLayout,
            locationLayout, dateTimeLayout;

    private Spinner memberSpinner, visitTypeSpinner, visitReasonSpinner;
    Spinner locationSpinner;

    private TextView headerText, visitTypeLabel, memberLabel, doctorLabel, dateTimeLabel, problemsLabel, feesLabel,
            visitReasonLabel, problemsValue, feesValue, dateTimeValue, doctorValue, locationLabel;

    TextView locationValue;

    /**
     * Posted 100 ms after a successful onActivityResult; it branches on the requestCode field that
     * was set when the child screen was launched, and only updates views from fields that
     * onActivityResult already filled.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (requestCode == 108) {
                // Clears the previous doctor's location; while locationId is 0,
                // sendAppointmentRequest leaves the appointment's location unset until the
                // location spinner reports a selection.
                locationId = 0;
                dateTimeValue.setText(getString(R.string.Select));
                doctorValue.setText(doctorName);
                doctorValue.postInvalidate();
                updateFeesView();

            } else if (requestCode == 135) {


            } else if (requestCode == 140) {
                String problemText = problems;
                // Days are appended only when positive, so problems "Fever" with problemDays 3
                // shows "Fever,3 days", and with 0 days it shows just "Fever".
                if (problemDays > 0) {
                    problemText += "," + problemDays + " days";
                }
                problemsValue.setText(problemText);
                // Once a description is shown the chevron is hidden; an empty text brings it back.
                if (problemsValue.getText().length() > 0) {
                    nextIcon.setVisibility(View.GONE);
                } else {
                    nextIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached for every code other than 108, 135 and 140, such as 134 from the
                // time-slot screen, and shows the selectedDate that onActivityResult read from the
                // result extras.
                dateTimeValue.setText(selectedDate);
            }
        }
    };

    private ArrayList<String> selectedProblems;
    /**
     * Description text returned under the "problems" extra; it is sent back to
     * DescribeProblemFragment as "oldProblems" so earlier input can be shown again.
     */
    private String problems;
    /**
     * Number of days returned with the problems; 0 means none and is then left out of the
     * complaint text.
     */
    private int problemDays;
    /**
     * Family members without the "Select" placeholder, so spinner position p corresponds to
     * members.get(p - 1).
     */
    private ArrayList<Member> members;

    private SpinnerAdapter<Member> memberAdapter;
    private SpinnerAdapter<Mlov> visitTypeAdapter;
    private SpinnerAdapter<Mlov> visitReasonAdapter;
    /**
     * Created only when the location response holds at least one entry; onItemSelected reads it
     * for the location spinner.
     */
    SpinnerAdapter<Location> locationAdapter;


    /**
     * Used only after a paid booking, to register the two appointment reminders.
     */
    private XtrAlarmManager alarmManager;
    /**
     * Date and time text in the display pattern "dd MMM, yyyy hh:mm a", filled from an existing
     * appointment or a time-slot result, or reset to the "Select" text.
     */
    private String selectedDate;

    Activity activity;
    Context appContext;
    /**
     * Stays null while the placeholder row is chosen; date selection and booking both refuse to
     * continue until it is set.
     */
    Member selectedMember;
    /**
     * Person id to preselect in the member spinner; 0 means no preselection and is the value kept
     * for a new booking.
     */
    private long selectedPersonId;

    /**
     * Doctor identifiers are kept as strings; doctorId and doctorPersonId both null means no
     * doctor has been chosen yet, which the click and booking handlers check.
     */
    private String doctorId, doctorPersonId, doctorName;
    /**
     * 0 means no location; otherwise it is copied onto a new appointment.
     */
    private long locationId;

    /**
     * Filled asynchronously by the account request in loadDoctorLocation, and then used for the
     * time-slot screen, account configuration lookups and member registration.
     */
    private int accountId;

    /**
     * Default appointment length from the same account request, passed on to the time-slot screen.
     */
    private int apptDuration;
    /**
     * Used as the account code when looking up the member's stored record number and the account's
     * display name.
     */
    String accountName;

    private String clinicAddress;

    private String doctorUserId;
    /**
     * Mlov ids for the chosen visit type and reason; values loaded from an existing appointment
     * are used to preselect the matching spinner rows.
     */
    private int visitTypeId, reasonForVisitId;
    /**
     * Code of the selected visit type; comparing it with evisitCode chooses the fee shown and the
     * header button label, and the empty default counts as a non-e-visit.
     */
    String visitTypeCode = "";

    private String reasonForVisit;

    /**
     * Visit type ids the doctor allows; populateVisitTypeSpinner keeps only these, along with the
     * exceptions it lists.
     */
    private ArrayList<Long> visitTypeIds;
    /**
     * Set just before a child screen is launched and read back in onActivityResult and
     * refreshRunnable; the payment flow sets it to 227 so the paid result goes to the reminder
     * branch.
     */
    int requestCode;
    //create object for appointment list for saving, storing the appointment data
    PatientAppointmentList appointmentList = new PatientAppointmentList();
    /**
     * The appointment being sent: it is loaded by id for Reschedule and ReBook, edited in place
     * for Reschedule, and replaced by a new object for every other send.
     */
    public PatientAppointment appointment;

    /**
     * Caller tag; the values "Reschedule", "ReBook", "UpcomingEventsFragment1" and the
     * CareTeamTabsFragment class name each change locking, navigation or back handling below.
     */
    private String fromSource;

    ImageView nextIcon;
    private final String evisitCode = "EVISIT";

    /**
     * Fee strings as received; updateFeesView shows evisitFee for the e-visit type and consultFee
     * for the others.
     */
    private String consultFee;
    String evisitFee;
    /**
     * Id of the appointment to load for Reschedule or ReBook, and the fallback value when a
     * payment result carries no appointmentId extra.
     */
    private long appointmentId;

    /**
     * Used when no doctor is preset, so the doctor row becomes clickable and the location row
     * stays hidden until a doctor is chosen.
     */
    public BookAppointmentFragment(String from) {
        this.fromSource = from;
    }

    /**
     * Used when a doctor is already known; a non-empty doctorName makes the doctor row read-only,
     * and visitTypeIds limits the visit types offered.
     */
    public BookAppointmentFragment(String from, String doctorId, String personId, String doctorName, long locationId, String doctorUserId,
                                   String consultFee, String evisitFee, ArrayList<Long> visitTypeIds) {
        this.fromSource = from;
        this.doctorId = doctorId;
        this.doctorPersonId = personId;
        this.doctorName = doctorName;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
        this.consultFee = consultFee;
        this.evisitFee = evisitFee;
        this.visitTypeIds = visitTypeIds;
    }

    /*This Constructor call from ReBook and Reschedule*/
    public BookAppointmentFragment(String from, String doctorUserId, String consultFee, String evisitFee, long appointmentId) {
        this.fromSource = from;
        this.doctorUserId = doctorUserId;
        this.consultFee = consultFee;
        this.evisitFee = evisitFee;
        this.appointmentId = appointmentId;
    }

    /**
     * Leaves every field at its default, which onActivityCreated treats as a new booking with no
     * doctor preset.
     */
    public BookAppointmentFragment() {
    }

    /**
     * Only binds views and sets initial visibility; texts, adapters and listeners are set in
     * onActivityCreated, which relies on all of these fields being bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_appointment, container, false);
        headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        problemsLayout = (RelativeLayout) view.findViewById(R.id.rltProblems);
        nextIcon = (ImageView) problemsLayout.findViewById(R.id.imgNext);
        nextIcon.setVisibility(View.VISIBLE);

        // Fees stay hidden until updateFeesView finds a non-empty fee for the selected visit type.
        feesLayout = (RelativeLayout) view.findViewById(R.id.rltFees);
        feesLayout.setVisibility(View.GONE);
        visitTypeLayout = (RelativeLayout) view.findViewById(R.id.rltVisitType);
        visitReasonLayout = (RelativeLayout) view.findViewById(R.id.rltVisitReason);
        familyMemberLayout = (RelativeLayout) view.findViewById(R.id.rltFamilyMember);
        doctorLayout = (RelativeLayout) view.findViewById(R.id.rltDoctor);
        locationLayout = (RelativeLayout) view.findViewById(R.id.rltLocation);
        dateTimeLayout = (RelativeLayout) view.findViewById(R.id.rltDateAndTime);

        visitTypeSpinner = (Spinner) visitTypeLayout.findViewById(R.id.spinner);
        memberSpinner = (Spinner) familyMemberLayout.findViewById(R.id.spinner);
        locationSpinner = (Spinner) locationLayout.findViewById(R.id.spinner);
        // The reason row is only set up when the inflated layout contains it.
        if (visitReasonLayout != null) {
            visitReasonSpinner = (Spinner) visitReasonLayout.findViewById(R.id.spinner);
            visitReasonLabel = (TextView) visitReasonLayout.findViewById(R.id.txtLeft);
            visitReasonSpinner.setVisibility(View.VISIBLE);
            visitReasonLabel.setText(getString(R.string.VisitReason));
        }

        locationLoadingBar = (ProgressBar) locationLayout.findViewById(R.id.pbLoading);

        problemsLabel = (TextView) problemsLayout.findViewById(R.id.txtLeft);
        feesLabel = (TextView) feesLayout.findViewById(R.id.txtLeft);
        feesValue = (TextView) feesLayout.findViewById(R.id.txtRight);
        visitTypeLabel = (TextView) visitTypeLayout.findViewById(R.id.txtLeft);
        memberLabel = (TextView) familyMemberLayout.findViewById(R.id.txtLeft);
        doctorLabel = (TextView) doctorLayout.findViewById(R.id.txtLeft);
        doctorValue = (TextView) doctorLayout.findViewById(R.id.txtRight);
        locationLabel = (TextView) locationLayout.findViewById(R.id.txtLeft);
        locationValue = (TextView) locationLayout.findViewById(R.id.txtRight);
        dateTimeLabel = (TextView) dateTimeLayout.findViewById(R.id.txtLeft);
        dateTimeValue = (TextView) dateTimeLayout.findViewById(R.id.txtRight);
        problemsValue = (TextView) problemsLayout.findViewById(R.id.txtRight);

        memberSpinner.setVisibility(View.VISIBLE);
        visitTypeSpinner.setVisibility(View.VISIBLE);
        doctorValue.setVisibility(View.VISIBLE);
        dateTimeValue.setVisibility(View.VISIBLE);
        problemsValue.setVisibility(View.VISIBLE);
        feesValue.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Setup order matters: an existing appointment is loaded before the member, visit type and
     * reason spinners are filled so their stored ids can be preselected, and the field locking at
     * the end runs after the adapters are set.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        appContext = activity.getApplicationContext();

        selectedProblems = new ArrayList<String>();

        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(appContext);
        members = new ArrayList<Member>();

        // Only Reschedule and ReBook load an existing appointment; if the lookup returns null, the
        // form behaves like a new booking with an unset doctor.
        if (!TextUtils.isEmpty(fromSource) && (fromSource.equalsIgnoreCase("Reschedule") || fromSource.equalsIgnoreCase("ReBook"))) {
            appointment = new PatientAppointment().getAppointmentyByAppointmentId(appointmentId);
            if (appointment != null) {
                selectedPersonId = appointment.getPersonId();
                doctorId = appointment.getDoctorId() + "";
                doctorName = appointment.getDoctorName();
                locationId = appointment.getLocationId();
                visitTypeId = appointment.getVisitTypeId();
                reasonForVisitId = appointment.getReasonForVisitId();
                // Converts the stored "yyyy-MM-dd HH:mm:ss" text into the display pattern used by
                // the date row and by every later parse of that row.
                selectedDate = DeviceUtilities.changeDateFormat(appointment.getAppointmentDate(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a");
            }
        }

        problemsLabel.setText(getString(R.string.DescribeProblems));
        feesLabel.setText(getString(R.string.ConsultationFees));
        visitTypeLabel.setText(getString(R.string.VisitType));
        memberLabel.setText(getString(R.string.FamilyMember));
        doctorLabel.setText(getString(R.string.Doctor));
        locationLabel.setText(getString(R.string.ClinicLocation));
        dateTimeLabel.setText(getString(R.string.DateAndTime));
        doctorValue.setText(getString(R.string.Select));
        locationValue.setText(getString(R.string.Select));
        // If the family list already has members the spinner is filled now; if it is still
        // loading, this fragment subscribes and updateOnChangeInList fills it later; in any other
        // state the member spinner gets no adapter.
        FamilyMemberList memberList = ((XtrMasterScreen) getActivity()).getFamilyList();
        if (memberList.size() > 0) {
            members = memberList.getMemberList();
            populateMemberSpinner();
        } else if (memberList.getState() == State.DATA_LOADING) {
            memberList.subscribe(this);
        }

        // Uses visitTypeIds and doctorPersonId from the constructor; onActivityResult repeats the
        // call after a doctor search.
        populateVisitTypeSpinner();

        headerView.setActionListener(this);


        memberSpinner.setOnItemSelectedListener(this);
        locationSpinner.setOnItemSelectedListener(this);
        visitTypeSpinner.setOnItemSelectedListener(this);
        visitReasonSpinner.setOnItemSelectedListener(this);

        dateTimeLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        familyMemberLayout.setOnClickListener(this);

        problemsLayout.setOnClickListener(this);

        PrxLogger.i("TAG", "APPOINTMENT, from = " + fromSource);
        // A preset doctor name shows the doctor and leaves the row without a click listener, so
        // the doctor can only be changed when none was given.
        if (!TextUtils.isEmpty(doctorName)) {
            doctorValue.setText(doctorName);
        } else {
            doctorLayout.setOnClickListener(this);
        }

        // May make the problems row visible; the Reschedule check just below runs afterwards and
        // can hide it again.
        loadDoctorLocation();

        // An existing appointment shows its date and complaint; during Reschedule, a missing
        // complaint hides the problems row completely.
        if (appointment != null) {
            dateTimeValue.setText(selectedDate);
            if (!TextUtils.isEmpty(appointment.getChiefComplaint())) {
                problemsValue.setText(appointment.getChiefComplaint());
            } else {
                if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("Reschedule")) {
                    problemsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            dateTimeValue.setText(getString(R.string.Select));
        }
        if (visitReasonLayout != null) {
            Mlov mlov = new Mlov();
            ArrayList<Mlov> reasonForVisitMlovList = mlov.getMlovList(Constants.reasonForVisitKey);
            visitReasonAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item,
                    R.layout.spinner_dropdown_item, reasonForVisitMlovList);
            visitReasonSpinner.setAdapter(visitReasonAdapter);
            // A result of -1, such as reasonForVisitId 0 on a new booking, leaves the adapter's
            // first item selected.
            int position = visitReasonAdapter.getPositionByMlovId(reasonForVisitId);
            if (position != -1) {
                visitReasonSpinner.setSelection(position);
            }
        }

        // Reschedule locks everything except the date and time, while ReBook locks only the visit
        // type, member and doctor, so location, reason, problems and date can still change.
        if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("Reschedule")) {
            visitTypeSpinner.setEnabled(false);
            memberSpinner.setEnabled(false);
            doctorValue.setEnabled(false);
            locationSpinner.setEnabled(false);
            visitReasonSpinner.setEnabled(false);
            problemsLayout.setEnabled(false);
        } else if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("ReBook")) {
            visitTypeSpinner.setEnabled(false);
            memberSpinner.setEnabled(false);
            doctorValue.setEnabled(false);
        }

        // The variant checked here hides the visit type row, and sendAppointmentRequest then sets
        // the visit type to the mlov with code "A".
        if (DeviceUtilities.isRubyApp(appContext)) {
            visitTypeLayout.setVisibility(View.GONE);
        } else {
            visitTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A doctorUserId that is empty or "0" hides the location and problems rows and makes no
     * requests; any other value shows the location loading bar and fetches the locations and the
     * doctor's account details on a new thread.
     */
    private void loadDoctorLocation() {
        if (!TextUtils.isEmpty(doctorUserId) && !doctorUserId.equalsIgnoreCase("0")) {
            problemsLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            locationLoadingBar.setVisibility(View.VISIBLE);
            locationSpinner.setVisibility(View.INVISIBLE);
            // The same Doctor object is read inside the account callback, which is why it is final
            // and shared with the thread.
            final Doctor doctor = new Doctor();
            doctor.setUserID(doctorUserId);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Passes this fragment as the listener, so the location list arrives in
                    // onResponse and a failure arrives in onError.
                    doctor.getDoctorLocation(appContext, doctorUserId, BookAppointmentFragment.this);
                    doctor.getDoctorAccountId(appContext, new XtrObjectNotifyListener() {
                        @Override
                        public void notifyObjectOnSucess(Action action) {
                            // These fields are written from the callback and read later by the
                            // date-row click, booking and registration code; until this callback
                            // runs they keep their previous values.
                            accountId = doctor.getAccount_id();
                            accountName = doctor.getAccountName();
                            apptDuration = doctor.getDefaultApptDuration();

                        }

                        @Override
                        public void notifyObjectOnError(Action action) {

                        }
                    });
                }
            });
            thread.start();


        } else {
            locationLayout.setVisibility(View.GONE);
            problemsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds one custom-slot reminder time at the calendar's moment, taking a fresh alarm request
     * id from the application context, which must therefore be a CoreSystemContext.
     */
    private ReminderTime createReminderTime(Calendar cal) {
        ReminderTime reminderTime = new ReminderTime();
        reminderTime.setAlarmRequestId(((CoreSystemContext) appContext).getNextAlarmRequestId());
        reminderTime.setReminderTime(cal.getTimeInMillis());
        reminderTime.setTimingSlot(ReminderTime.TIMING_SLOT.CUSTOM.toString());
        return reminderTime;
    }


    /**
     * Fills the spinner from a copy of members with a placeholder at index 0, so members [A, B]
     * become [Select, A, B] and selecting position 2 maps to B in onItemSelected.
     */
    private void populateMemberSpinner() {
        ArrayList<Member> tempMemberList = new ArrayList<Member>();
        tempMemberList.addAll(members);
        Member default_member = new Member();
        default_member.setFname(getString(R.string.Select));
        default_member.setPatientId(-1);
        default_member.setPersonId(-1);
        // The placeholder uses -1 ids so it cannot match a real member's person id during
        // preselection.
        tempMemberList.add(0, default_member);

        memberAdapter = new SpinnerAdapter<Member>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
                tempMemberList);
        memberSpinner.setAdapter(memberAdapter);
        // Preselects the member of a loaded appointment; a new booking keeps the placeholder.
        if (selectedPersonId != 0) {
            int position = memberAdapter.getPositionByPersonId(selectedPersonId);
            memberSpinner.setSelection(position);
        }
    }

    /**
     * Rebuilds the visit type spinner from the stored visit type list filtered for the current
     * doctor, then reselects visitTypeId if it is still offered.
     */
    private void populateVisitTypeSpinner() {
        Mlov type = new Mlov();
        ArrayList<Mlov> visitTypes = type.getMlovList(Constants.visitTypeKey);
        ArrayList<Mlov> tempTypes = new ArrayList<Mlov>();
        // A type is a candidate when its id is in a non-empty visitTypeIds list, when its code is
        // "A", or when it is the e-visit code and no doctorPersonId is set; for example ids [5]
        // keeps the type with id 5 plus any type coded "A".
        for (Mlov mlov : visitTypes) {
            // the ids are stored as Long, so compare against a long value
            if (visitTypeIds != null && visitTypeIds.size() > 0 && visitTypeIds.contains((long) mlov.getMlov_id()) || mlov.getCode().equalsIgnoreCase("A") ||
                    (TextUtils.isEmpty(doctorPersonId) && mlov.getCode().equalsIgnoreCase(evisitCode))) {
                // E-visit types pass the second check only when the e-visit config flag is
                // enabled; every other candidate passes it unchanged.
                if(!mlov.getCode().equalsIgnoreCase(evisitCode) ||
                        mlov.getCode().equalsIgnoreCase(evisitCode) && DeviceUtilities.isConfigFlagEnable(Constants.enableEvisitFlag)) {
                    tempTypes.add(mlov);
                }
            }
        }
        visitTypeAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
                tempTypes);
        visitTypeSpinner.setAdapter(visitTypeAdapter);
        // A -1 result leaves the spinner on its first filtered entry.
        int position = visitTypeAdapter.getPositionByMlovId(visitTypeId);
        if (position != -1) {
            visitTypeSpinner.setSelection(position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Reschedule changes only the date, record number, visit type, reason code and account name on
     * the loaded appointment and keeps its doctor, location and person; any other source builds a
     * new appointment from the form. The request is then sent through appointmentList, which
     * onItemSelected may have replaced with the selected member's stored list.
     */
    private void sendAppointmentRequest(String patientMrn) {
        // Matches the hidden visit type row for this variant.
        if (DeviceUtilities.isRubyApp(appContext)) {
            visitTypeId = Mlov.getHandler().getMlovIdByMlovCode("A");
        }
        if (!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("Reschedule")) {
            // Reads the date from the row text in the display pattern and adds a seconds field,
            // giving the "dd MMM, yyyy hh:mm:ss a" pattern that is stored on the appointment.
            String selectedAppointmentDate = DeviceUtilities.changeDateFormat(dateTimeValue.getText().toString(), "dd MMM, yyyy hh:mm a", "dd MMM, yyyy hh:mm:ss a");
            appointment.setAppointmentDate(selectedAppointmentDate);

            appointment.setPatientMRN(patientMrn);
            appointment.setVisitTypeId(visitTypeId);
            appointment.setReasonForVisit(reasonForVisit);
            appointment.setAccountName(accountName);
        } else {
            // ReBook also goes through this branch, so its new appointment takes the doctor,
            // location and member from the form rather than reusing the loaded object.
            appointment = new PatientAppointment();
            // An empty or "0" doctor id marks the appointment as not from Selsadex and leaves the
            // doctor id unset.
            if (!TextUtils.isEmpty(doctorId) && !doctorId.equalsIgnoreCase("0")) {
                appointment.setDoctorId(Long.parseLong(doctorId));
                appointment.setFromSelsadex(true);
            } else {
                appointment.setFromSelsadex(false);
            }
            appointment.setDoctorPersonId(doctorPersonId);
            if (locationId != 0) {
                appointment.setLocationId(locationId);
            }
            // selectedMember is non-null here because onRightButtonActionClick checks it before
            // any path that reaches this method.
            appointment.setPersonId(selectedMember.getPersonId());
            String selectedAppointmentDate = DeviceUtilities.changeDateFormat(dateTimeValue.getText().toString(), "dd MMM, yyyy hh:mm a", "dd MMM, yyyy hh:mm:ss a");
            appointment.setAppointmentDate(selectedAppointmentDate);
            appointment.setClinicAddress(clinicAddress);
            appointment.setDoctorName(doctorName);
            appointment.setCanDisplayReminder(true);
            appointment.setEnableReminder(true);
            // Complaint text follows the same rule as refreshRunnable: problems "Cough" with 2
            // days gives "Cough,2 days", and a null problems with 0 days gives "".
            String problemText = "";
            if (!TextUtils.isEmpty(problems)) {
                problemText = problems;
            }
            if (problemDays > 0) {
                problemText += "," + problemDays + " days";
            }
            appointment.setChiefComplaint(problemText);
            appointment.setVisitTypeId(visitTypeId);
            appointment.setReasonForVisit(reasonForVisit);
            appointment.setReasonForVisitId(reasonForVisitId);
            appointment.setPatientMRN(patientMrn);
            appointment.setAccountName(accountName);
        }
        // Both callbacks switch to the UI thread before touching views and do nothing once the
        // fragment is detached.
        appointmentList.sendAppointmentRequest(appointment, new XtrObjectNotifyListener() {

            @Override
            public void notifyObjectOnSucess(final Action action) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headerView.showProgressBar(false);
                            // A non-zero reference id after sending means payment is needed, so a
                            // Proceed or Cancel dialog is shown instead of the confirmation.
                            if (appointment.getReferenceId() != 0) {
                                final long refId = appointment.getReferenceId();
                                //open payment interface
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance(null, false);
                                View paymentRequired = inflater.inflate(R.layout.dialog_payment_required, null);
                                XtrButton btnProceed = (XtrButton) paymentRequired.findViewById(R.id.btnProceed);
                                XtrButton btnCancel = (XtrButton) paymentRequired.findViewById(R.id.btnCancel);

                                btnProceed.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Asks for a payment hash using the e-visit fee, the
                                        // current visit type code and the reference id; the
                                        // response JSON is handed whole to the payment screen.
                                        appointmentList.generateHashForAppointmentPayment(selectedMember, evisitFee, visitTypeCode,
                                                refId, accountName, new XtrAPIResponseListener() {
                                            @Override
                                            public void onResponse(String apiResponse, String requestName) {
                                                if (!TextUtils.isEmpty(apiResponse)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(apiResponse);
                                                        // The response must contain "txnid"; if it does not,
                                                        // the exception is only logged and no payment screen
                                                        // opens.
                                                        final String txnId = jsonObject.getString("txnid");

                                                        // Set before the payment screen opens so its OK
                                                        // result enters the 227 branch of onActivityResult,
                                                        // which saves the appointment and schedules
                                                        // reminders.
                                                        requestCode = 227;
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                XtrPayUMoney fragment = new XtrPayUMoney(selectedMember.getPersonId(), txnId, apiResponse, "");
                                                                fragment.setTargetFragment(BookAppointmentFragment.this, 227);
                                                                ((XtrMasterScreen) activity).switchMenuFragment(fragment);
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        headerView.showProgressBar(false);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                                // Cancelling only closes the dialog; the sent request is left as
                                // it is.
                                btnCancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        headerView.showProgressBar(false);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCustomView(paymentRequired);
                                dialog.show(getChildFragmentManager(), "PaymentRequired");
                            } else {

                                AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCodeAndAccountID("BOOK_APPOINTMENT_CONTACT_NUMBER", accountId);

                                headerView.showProgressBar(false);
                                // This package gets the booked or rescheduled confirmation, a
                                // background record number refresh and caller-specific navigation,
                                // while other packages just show the request-sent toast and go
                                // back.
                                if (appContext.getApplicationContext().getPackageName().equalsIgnoreCase("com.selsadex.ruby")) {
                                    DeviceUtilities.showToastWithMessage(activity,
                                            fromSource != null && fromSource.equalsIgnoreCase("Reschedule") ? getString(R.string.AppointmentRescheduleMsg) : getString(R.string.AppointmentBookedMsg));
                                    // If no record number for this member and account is stored
                                    // yet, one is fetched off the UI thread so later bookings can
                                    // find it.
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PatientMRN patientMRN = findPatientMrn();
                                            if (patientMRN == null) {
                                                ((CoreSystemContext) appContext).getPatientMRN(appContext, selectedMember.getPatientId());
                                            }
                                        }
                                    });
                                    thread.start();

                                    // Navigates 300 ms after the toast and returns early if the
                                    // fragment has been detached by then.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // UpcomingEventsFragment1 callers just go back; ReBook
                                            // and Reschedule remove the current model fragment and
                                            // go back, with ReBook also asking the upcoming events
                                            // list to reset its filter; every other caller
                                            // replaces this screen with a new upcoming events
                                            // list.
                                            if (fromSource != null && fromSource.equalsIgnoreCase("UpcomingEventsFragment1")) {
                                                getActivity().onBackPressed();
                                            } else {
                                                if (fromSource != null && (fromSource.equalsIgnoreCase("ReBook") || fromSource.equalsIgnoreCase("Reschedule"))) {
                                                    if (fromSource != null && fromSource.equalsIgnoreCase("ReBook")) {
                                                        UpcomingEventsFragment1.resetFilterOnOpen = true;
                                                    }
                                                    ((XtrMasterScreen) getActivity()).removeCurrentModelFragment();
                                                    getActivity().onBackPressed();
                                                } else {
                                                    ((XtrMasterScreen) getActivity()).removeCurrentFragment();
                                                    // Opened inside the parent when one exists, which
                                                    // must implement IParentFragmentController, and
                                                    // otherwise through the master activity.
                                                    UpcomingEventsFragment1 screenFragment = new UpcomingEventsFragment1();
                                                    if (getParentFragment() != null) {
                                                        ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(screenFragment);
                                                    } else {
                                                        ((XtrMasterScreen) getActivity()).switchFragment(screenFragment);
                                                    }
                                                }
                                            }
                                        }
                                    }, 300);
                                } else {
                                    // No success navigation or record number refresh happens here
                                    // beyond going back after 300 ms.
                                    DeviceUtilities.showToastWithMessage(activity, getString(R.string.AppointmentRequestSent));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }, 300);
                                }

                            }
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
                            String statusCode = action.getStatusCode();
                            if (!TextUtils.isEmpty(statusCode) && statusCode.equalsIgnoreCase("1773")) {
                                Location location = new Location();
                                location = location.getLocationByLocationId(locationId);
                                // Uses the secondary number of the location stored for locationId,
                                // and the same number is dialled when Call is pressed.
                                final String phoneNumber = location.getSecondary_number();
                                DeviceUtilities.showConfirmationDialog(getActivity(), appContext.getString(R.string.Alert), appContext.getString(R.string.RescheduleAppointmentMsg) + phoneNumber,
                                        appContext.getString(R.string.Call), appContext.getString(R.string.Dismiss), new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DeviceUtilities.dialCall(getActivity(), phoneNumber);
                                            }
                                        }, null);
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * Returns null when no member is selected, when accountName is empty, or when the member's
     * stored record numbers have no entry for that account code.
     */
    private PatientMRN findPatientMrn() {
        if (selectedMember != null && !TextUtils.isEmpty(accountName)) {
            PatientMRN patientMRN = ((CoreSystemContext) appContext).getPatientMrnsFromStorage(selectedMember.getPatientId())
                    .getMRNByAccountCode(accountName);
            if (patientMRN != null) {
                return patientMRN;
            }
        }
        return null;
    }


    /**
     * Each row branch returns after handling, so one tap triggers at most one action, and views
     * not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        if (v == doctorLayout) {
            // Recorded before launch so onActivityResult can apply the chosen doctor's fields.
            requestCode = 108;
            DoctorSearchFragment doctorFragment = new DoctorSearchFragment(BookAppointmentFragment.class.getSimpleName());
            Bundle bundle = new Bundle();
            bundle.putString("searchType", XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString());
            // Passes the current visit type to the doctor search together with this class's name
            // as the caller tag.
            bundle.putInt("visitTypeId", visitTypeId);
            bundle.putString("from", BookAppointmentFragment.class.getSimpleName());
            doctorFragment.setArguments(bundle);
            doctorFragment.setTargetFragment(BookAppointmentFragment.this, 108);
            // The fragment is shown inside a parent fragment when one exists, which must implement
            // IParentFragmentController, and otherwise through the master activity; the other
            // child screens use the same rule.
            if (getParentFragment() != null) {
                ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(doctorFragment);
            } else {
                ((XtrMasterScreen) getActivity()).switchFragment(doctorFragment);
            }
            return;
        }


        if (v == dateTimeLayout) {
            // Checks run in this order: member first, then doctor; only after both does the row
            // open a picker.
            if (selectedMember != null) {
                if (doctorId == null && doctorPersonId == null) {
                    DeviceUtilities.showToastWithMessage(activity, getString(R.string.PleaseSelectDoctor));
                } else {
                    // Doctors with a user id get the server time-slot screen (code 134); without
                    // one, a local date and time picker writes straight into the date row.
                    if (!TextUtils.isEmpty(doctorUserId) && !doctorUserId.equalsIgnoreCase("0")) {
                        requestCode = 134;
                        // The row stays unclickable for one second through
                        // disableClickTemporarily, so a quick second tap cannot open a second
                        // time-slot screen.
                        dateTimeLayout.setClickable(false);
                        TimeSlotTabFragment timeSlotTabFragment = new TimeSlotTabFragment(doctorId, locationId, accountId, doctorUserId, apptDuration);
                        timeSlotTabFragment.setPersonId(selectedMember.getPersonId() + "");
                        timeSlotTabFragment.setTargetFragment(BookAppointmentFragment.this, 134);
                        if (getParentFragment() != null) {
                            ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(timeSlotTabFragment);
                        } else {
                            ((XtrMasterScreen) getActivity()).switchFragment(timeSlotTabFragment);
                        }
                        // setFrom is called after the fragment switch has been requested.
                        timeSlotTabFragment.setFrom(fromSource);
                        disableClickTemporarily(dateTimeLayout);
                    } else {
                        showDateTimePickerDialog(dateTimeValue);
                    }
                }
            } else {
                DeviceUtilities.showToastWithMessage(activity, getString(R.string.PleaseSelectMember));
            }
            return;
        }

        if (v == problemsLayout) {
            // The problems row needs a doctor, since the description screen is built from
            // doctorId.
            if (doctorId == null && doctorPersonId == null) {
                DeviceUtilities.showToastWithMessage(activity, getString(R.string.PleaseSelectDoctor));
            } else {
                requestCode = 140;
                problemsLayout.setClickable(false);
                DescribeProblemFragment descFragment = new DescribeProblemFragment(doctorId);
                Bundle bundle = new Bundle();
                // The previous text and day count are passed in so the description screen can show
                // what was entered before.
                bundle.putString("oldProblems", problems);
                descFragment.setPrevSelectedDays(problemDays);
                descFragment.setArguments(bundle);
                descFragment.setTargetFragment(BookAppointmentFragment.this, 140);
                if (getParentFragment() != null) {
                    ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(descFragment);
                } else {
                    ((XtrMasterScreen) getActivity()).switchFragment(descFragment);
                }
                disableClickTemporarily(problemsLayout);
            }
            return;
        }

        // The whole member row forwards its tap to the spinner so the dropdown opens.
        if (v == familyMemberLayout) {
            memberSpinner.performClick();
            return;
        }


    }

    /**
     * Restores clickability after 1000 ms on the main-thread handler, pairing with the
     * setClickable(false) calls in onClick.
     */
    private void disableClickTemporarily(final RelativeLayout layout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Opens the picker preset to now and writes the result only into the given text view;
     * selectedDate is not changed, and booking later reads the date row's text.
     */
    public void showDateTimePickerDialog(final TextView textView) {
        XtrSimpleDateTimePicker.make(getString(R.string.Date_And_Time), new Date(),
                new XtrOnDateTimeSetListener() {
                    @Override
                    public void DateTimeSet(Date date) {
                        String dateTime;
                        // Only a strictly future moment is kept. A past or current choice is
                        // replaced by the current time with a warning. This text uses the same
                        // pattern as the slot result.
                        if (date.compareTo(DeviceUtilities.getCurrentDate()) > 0) {
                            dateTime = DeviceUtilities.changeDateFormat(date, "dd MMM, yyyy hh:mm a").toString();
                        } else {
                            Toast.makeText(appContext, getString(R.string.please_enter_valid_date_and_time), Toast.LENGTH_SHORT).show();
                            dateTime = DeviceUtilities.changeDateFormat(DeviceUtilities.getCurrentDate(),
                                    "dd MMM, yyyy hh:mm a").toString();
                        }
                        textView.setText(dateTime);
                    }
                },
                getActivity().getSupportFragmentManager()).show();
    }

    /**
     * Shown after a paid booking has been saved and its reminders set.
     */
    public void showSuccessToast() {
        DeviceUtilities.showToastWithMessage(activity, getString(R.string.RequestSent));
    }

    /**
     * Chooses the e-visit fee when visitTypeCode equals "EVISIT" and the consultation fee
     * otherwise; for example, with evisitFee "500" and the e-visit type selected, the row becomes
     * visible showing 500. An empty fee sets empty text and leaves the row's visibility unchanged.
     */
    private void updateFeesView() {
        String feesValue1;
        if (visitTypeCode.equals(evisitCode)) {
            feesValue1 = evisitFee;
        } else {
            feesValue1 = consultFee;
        }
        if (!TextUtils.isEmpty(feesValue1)) {
            feesLayout.setVisibility(View.VISIBLE);
        }
        feesValue.setText(feesValue1);
    }

    /**
     * Only RESULT_OK results are handled, and the branch is chosen from the requestCode field
     * rather than the requestCode argument.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Doctor search result: every doctor field is replaced; the visit type list is rebuilt
            // only when the result carries a non-empty id array, and otherwise the earlier ids are
            // kept.
            if (this.requestCode == 108) {
                doctorId = data.getStringExtra("doctorId");
                doctorPersonId = data.getStringExtra("personId");
                doctorName = data.getStringExtra("doctorName");
                doctorUserId = data.getStringExtra("userId");
                consultFee = data.getStringExtra("doctorConsultFee");
                evisitFee = data.getStringExtra("doctorEvisitFee");
                long[] visitTypeIdsArray = data.getLongArrayExtra("visitTypeId");
                if (visitTypeIdsArray != null && visitTypeIdsArray.length > 0) {
                    if (visitTypeIds != null) {
                        visitTypeIds.clear();
                    } else {
                        visitTypeIds = new ArrayList<Long>();
                    }
                    for (int i = 0; i < visitTypeIdsArray.length; i++) {
                        visitTypeIds.add(visitTypeIdsArray[i]);
                    }

                    populateVisitTypeSpinner();
                }

                // Reloads locations and account details for the new doctor, or hides those rows
                // when the new doctor has no user id.
                loadDoctorLocation();
            }
            if (this.requestCode == 140) {
                problems = String.valueOf(data.getSerializableExtra("problems"));
                problemDays = data.getIntExtra("problemDays", 0);
            }
            // Paid booking: the id from the result, or appointmentId if that extra is missing, is
            // set on the appointment, which is then added to the local list and given reminders.
            if (this.requestCode == 227) {
                appointment.setAppointmentId(data.getLongExtra("appointmentId", appointmentId));
                appointmentList.addorUpdateData(appointment, Action.ADD);
                final long appointmentId = appointment.getAppointmentId();
                Reminder reminder = new Reminder();
                reminder.setDataAccessId(appointmentId);
                // The reminder's person and patient come from the master screen's selected member,
                // not from this fragment's selectedMember.
                reminder.setPersonId(((XtrMasterScreen) getActivity()).getSelectedMember().getPersonId());
                reminder.setPatientName(((XtrMasterScreen) getActivity()).getSelectedMember().getFname());
                reminder.setPatientId(((XtrMasterScreen) getActivity()).getSelectedMember().getPatientId());
                reminder.setMessage("");
                reminder.setReminderType(Reminder.REMINDER_TYPE.APPOINTMENT_REMINDER.toString());
                reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.ON_SAME_DAY.toString());
                Calendar cal = Calendar.getInstance();
                reminder.setStartDate(cal.getTimeInMillis());
                // The reminder times are derived from the date row's display text, so that text
                // must still be in the "dd MMM, yyyy hh:mm a" pattern.
                Date appointmentDate = DeviceUtilities.getDateFromString(dateTimeValue.getText().toString(), "dd MMM, yyyy hh:mm a");
                LinkedList<ReminderTime> reminderList = new LinkedList<ReminderTime>();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(appointmentDate);
                // Two reminders are set, 15 minutes before and 8 hours after the appointment time;
                // for example a 10:30 AM appointment gives 10:15 AM and 6:30 PM.
                calendar.add(Calendar.MINUTE, -15);
                reminderList.add(createReminderTime(calendar));
                Calendar duplicate = Calendar.getInstance();
                duplicate.setTime(appointmentDate);
                duplicate.add(Calendar.HOUR_OF_DAY, 8);
                reminderList.add(createReminderTime(duplicate));
                reminder.setReminderTime(reminderList);
                alarmManager.setAlarmForReminder(reminder, Constants.addValue);
                showSuccessToast();
                // Goes back after 500 ms unless the fragment is detached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 500);
            } else {
                // Every code other than 227 reads "selectedDate" from the extras, including
                // results for 108 and 140, where refreshRunnable does not display it.
                selectedDate = data.getStringExtra("selectedDate");
            }
            // The view refresh runs 100 ms later on the main thread, after the fields above have
            // been set.
            new Handler().postDelayed(refreshRunnable, 100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Warns when the chosen date in selectedDate is today, or is tomorrow while the current time
     * is after 6:00 PM; for example, at 7:15 PM a slot tomorrow shows the dialog, while at 5:00 PM
     * it does not.
     */
    public void wrongTimeSlotSelection() {
        Date currentDate = DeviceUtilities.getCurrentDate();
        // Formatting and then reparsing with "hh:mm a" keeps only the time of day, so it can be
        // compared with the cut-off parsed the same way.
        Date currentTime = DeviceUtilities.getDateObjectFromString(DeviceUtilities.changeDateFormat(currentDate, "hh:mm a"), "hh:mm a");
        Date cutOffTime = DeviceUtilities.getDateObjectFromString("06:00 PM", "hh:mm a");
        Date tomorrowDate = DeviceUtilities.getTomorrowsDate();
        Date userSelectedDate = DeviceUtilities.getDateFromString(selectedDate, "dd MMM, yyyy hh:mm a");
        final String contactNumber = AccountConfiguration.getAcTableHandler().
                getAccountConfigurationValueByCodeAndAccountID("BOOK_APPOINTMENT_CONTACT_NUMBER", accountId);
        // Dates are compared with their time set to zero, so any slot later today matches.
        if (DeviceUtilities.getZeroTimeDate(currentDate).equals(DeviceUtilities.getZeroTimeDate(userSelectedDate))) {
            PrxLogger.d("current & appointment date equal", "+ ");
            DeviceUtilities.showConfirmationDialog(getActivity(), null, appContext.getString(R.string.BookNotify) + "\n" + contactNumber
                            + " " + appContext.getString(R.string.BookNotifyTwo), appContext.getString(R.string.OK),
                    appContext.getString(R.string.Call), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedDate = getString(R.string.Select);
                            dateTimeValue.setText(selectedDate);
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The Call button resets the date and dials only when a contact number
                            // was configured; with no number it leaves the date unchanged.
                            if (contactNumber != null) {
                                selectedDate = getString(R.string.Select);
                                dateTimeValue.setText(selectedDate);
                                DeviceUtilities.dialCall(getActivity(), contactNumber);
                            }
                        }
                    });

        } else if (DeviceUtilities.getZeroTimeDate(userSelectedDate).equals(DeviceUtilities.getZeroTimeDate(tomorrowDate)) && currentTime.after(cutOffTime)) {
            PrxLogger.d("CutOFFTime", "run() called with: ");
            DeviceUtilities.showConfirmationDialog(getActivity(), null, appContext.getString(R.string.BookNotify) + "\n" + contactNumber
                            + " " + appContext.getString(R.string.BookNotifyTwo), appContext.getString(R.string.OK),
                    appContext.getString(R.string.Call), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedDate = getString(R.string.Select);
                            dateTimeValue.setText(selectedDate);
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (contactNumber != null) {
                                selectedDate = getString(R.string.Select);
                                dateTimeValue.setText(selectedDate);
                                DeviceUtilities.dialCall(getActivity(), contactNumber);
                            }
                        }
                    });
        }
    }

    /**
     * Each spinner's selection updates only its own fields; arg2 is the selected position.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
        if (arg0 == memberSpinner) {
            // Position 0 is the placeholder and clears the member, which blocks date selection and
            // booking.
            if (arg2 == 0) {
                selectedMember = null;
            } else {
                selectedMember = members.get(arg2 - 1);
                // Loads this member's stored appointment list, which sendAppointmentRequest and
                // the payment flow then use.
                appointmentList = ((CoreSystemContext) appContext).getPatientAppointmentFromStorage(selectedMember.getPersonId());
                // A member change clears the chosen date, except during Reschedule, where the
                // loaded date is kept.
                if (fromSource == null || (!TextUtils.isEmpty(fromSource) && !fromSource.equalsIgnoreCase("Reschedule"))) {
                    dateTimeValue.setText(getString(R.string.Select));
                }
            }
        } else if (arg0 == locationSpinner) {
            // Also runs for the automatic setSelection(0) made after locations load, so the first
            // location becomes locationId.
            locationId = locationAdapter.getItem(arg2).getLocation_id();
        } else if (arg0 == visitTypeSpinner) {
            visitTypeId = visitTypeAdapter.getItem(arg2).getMlov_id();
            visitTypeCode = visitTypeAdapter.getItem(arg2).getCode();
            // The button reads PrePay only for an e-visit that has a non-empty fee; any other case
            // reads Book.
            if (visitTypeCode.equals(evisitCode) && !TextUtils.isEmpty(evisitFee)) {
                headerView.setRightButtonAction(getString(R.string.PrePay));
            } else {
                headerView.setRightButtonAction(getString(R.string.Book));
            }
            updateFeesView();
        } else if (arg0 == visitReasonSpinner) {
            // The reason code always follows the spinner, but during Reschedule the reason id
            // keeps the value loaded from the appointment.
            reasonForVisit = visitReasonAdapter.getItem(arg2).getCode();
            if (fromSource == null || (!TextUtils.isEmpty(fromSource) && !fromSource.equalsIgnoreCase("Reschedule"))) {
                reasonForVisitId = visitReasonAdapter.getItem(arg2).getMlov_id();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Called from the family list subscription made in onActivityCreated; empty updates are
     * ignored, and other updates are appended to members before the spinner is rebuilt on the UI
     * thread.
     */
    @Override
    public void updateOnChangeInList(final ArrayList<?> items, Action action, long objectId) {
        if (getActivity() != null && items.size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    members.addAll((ArrayList<Member>) items);
                    populateMemberSpinner();
                }
            });
        }
    }

    /**
     * Handles only the GET_LOCATIONS response, which must be a JSON array of objects with
     * "locationId" and "locationName"; any other request name is ignored.
     */
    @Override
    public void onResponse(String apiResponse, String requestName) {
        if (requestName.equalsIgnoreCase(Doctor.METHOD_NAME.GET_LOCATIONS.toString()) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationLoadingBar.setVisibility(View.GONE);
                    locationSpinner.setVisibility(View.VISIBLE);
                    try {
                        final ArrayList<Location> locations = new ArrayList<Location>();

                        // A parse failure is only logged; the loading bar is already hidden, and
                        // the spinner keeps its previous adapter.
                        JSONArray array = new JSONArray(apiResponse);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Location location = new Location();
                            location.setLocation_id(jsonObject.getLong("locationId"));
                            location.setLocation_name(jsonObject.getString("locationName"));
                            locations.add(location);
                        }
                        // display the spinner a moment later
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With at least one location the spinner replaces the value text
                                // and selects the first entry; an empty list shows the value text,
                                // which still reads "Select", and leaves locationId unchanged.
                                if (locations.size() > 0) {
                                    locationSpinner.setVisibility(View.VISIBLE);
                                    locationValue.setVisibility(View.GONE);
                                    locationAdapter = new SpinnerAdapter<Location>(appContext,
                                            R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, new ArrayList<Location>(locations));
                                    locationSpinner.setAdapter(locationAdapter);
                                    locationSpinner.setSelection(0);
                                } else {
                                    locationSpinner.setVisibility(View.GONE);
                                    locationValue.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 200);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Failures of the location request only hide the loading bar; the spinner keeps whatever it
     * showed before.
     */
    @Override
    public void onError(VolleyError error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationLoadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Restores the master screen's add button and care-team flag according to whether the caller
     * was the care team tabs, before going back.
     */
    @Override
    public void onBack() {
        if (fromSource != null && fromSource.equalsIgnoreCase(CareTeamTabsFragment.class.getSimpleName())) {
            ((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.VISIBLE);
            ((XtrMasterScreen) getActivity()).careTeamSelected = true;
        } else {
            ((XtrMasterScreen) getActivity()).addImageButton.setVisibility(View.GONE);
            ((XtrMasterScreen) getActivity()).careTeamSelected = false;
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onProfileImageClick() {

    }

    @Override
    public void onAddressLabelClick() {

    }

    @Override
    public void onRightImageActionClick() {

    }

    @Override
    public void onRightImageExtraActionClick() {

    }

    @Override
    public void onLeftButtonActionClick() {

    }

    /**
     * Checks run in order: member, then doctor, then that the date row no longer reads "Select";
     * the first failure shows its toast and no request is sent.
     */
    @Override
    public void onRightButtonActionClick() {
        if (selectedMember != null) {
            if (doctorId == null && doctorPersonId == null) {
                DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectDoctor));
            } else {
                if (!dateTimeValue.getText().toString().equals(getString(R.string.Select))) {
                    headerView.showProgressBar(true);
                    // A stored record number for this member and account is sent directly; without
                    // one the user is asked to register first.
                    final PatientMRN mrn = findPatientMrn();
                    if (mrn == null) {
                        // The message is built from the member's first name and the display name
                        // of the account found by accountName.
                        String msg = String.format(getString(R.string.BookAppointmentNotRegisteredMsg), selectedMember.getFname(),
                                new Account().getAccountByAccountCode(accountName).getAccount_name());
                        DeviceUtilities.showConfirmationDialog(getActivity(), appContext.getString(R.string.NotRegistered), msg, appContext.getString(R.string.RegisterBook),
                                null, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Registration uses accountId and doctorId; a successful
                                        // response must contain "mrn", which is used at once for
                                        // the booking.
                                        selectedMember.registerUserForLinking(appContext, accountId + "", doctorId, new XtrAPIResponseListener() {
                                            @Override
                                            public void onResponse(String apiResponse, String requestName) {
                                                if (!TextUtils.isEmpty(apiResponse)) {

                                                    try {
                                                        JSONObject jsonObject = new JSONObject(apiResponse);
                                                        String mrn = jsonObject.getString("mrn");
                                                        sendAppointmentRequest(mrn);
                                                        // After the booking request has been started, the
                                                        // member's record numbers are refreshed off the UI
                                                        // thread so findPatientMrn can find the new one next
                                                        // time.
                                                        Thread thread = new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((CoreSystemContext) appContext).getPatientMRN(appContext, selectedMember.getPatientId());
                                                            }
                                                        });
                                                        thread.start();


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        if (getActivity() != null) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    headerView.showProgressBar(false);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }


                                            @Override
                                            public void onError(VolleyError error) {
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            headerView.showProgressBar(false);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }, null);
                    } else {
                        // Uses the stored identifier value as the record number for the request.
                        sendAppointmentRequest(mrn.getIdentifierValue());

                    }
                } else {
                    DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectDateAndTime));
                }
            }
        } else {
            DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseSelectMember));
        }

    }


}
