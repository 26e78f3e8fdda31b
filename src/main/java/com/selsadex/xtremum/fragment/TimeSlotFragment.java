/*
 * Shows one day's bookable time slots in three sections (morning, afternoon, evening) and hands
 * the slot the user taps back to the screen that opened the booking flow. onCreateView binds the
 * views and shows a spinner in each section. onActivityCreated reads the booking parameters from
 * the parent TimeSlotTabFragment, subscribes to a TimeSlotList and starts the fetch for this
 * page's date. The observer callback updateOnChangeInList then fills or hides each section. A tap
 * in any grid marks the slot, builds a date-and-time string and either runs an
 * existing-appointment check or returns the string straight away through returnWithSelectedDate.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.TimeSlot;
import com.selsadex.model.TimeSlotList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrGridView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSlotFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

    /**
     * Day this page covers. It is set by the DayAdapter constructor call and restored in onCreate
     * when the framework recreates the page, and it is formatted both into the appointment query
     * and into the returned string.
     */
    private Date date;
    /**
     * Application context, assigned in onActivityCreated. SlotAdapter's constructor reads it, so
     * no adapter can be built before that assignment.
     */
    private Context context;

    private XtrGridView morningGrid, afternoonGrid, nightGrid;
    private SlotAdapter morningAdapter, afternoonAdapter, nightAdapter;
    private XtrTextView noMorningSlotText, noAfternoonSlotText, noNightSlotText;
    private ProgressBar morningProgress, afternoonProgress, nightProgress;

    private TimeSlotList timeSlotList;

    private ScrollView mainScroll;
    private FrameLayout morningFrame, afternoonFrame, nightFrame;
    /**
     * Copied from the parent; the value "Reschedule" (any case) makes onItemClick skip the
     * existing-appointment check.
     */
    private String from;
    /**
     * Account used only to look up the contact number configuration in wrongTimeSlotSelection.
     */
    private int accountId;

    public TimeSlotFragment() {
    }

    /**
     * Constructor used by the parent's DayAdapter; the no-argument one leaves date null until
     * onCreate restores it from saved state.
     */
    public TimeSlotFragment(Date date) {
        this.date = date;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_slot, container, false);

        //FrameLayouts
        morningFrame = (FrameLayout) view.findViewById(R.id.frmMorningSlots);
        afternoonFrame = (FrameLayout) view.findViewById(R.id.frmAfternoonSlots);
        nightFrame = (FrameLayout) view.findViewById(R.id.frmNightSlots);

        //GridViews
        morningGrid = (XtrGridView) view.findViewById(R.id.gvMorningSlots);
        afternoonGrid = (XtrGridView) view.findViewById(R.id.gvAfternoonSlots);
        nightGrid = (XtrGridView) view.findViewById(R.id.gvNightSlots);

        mainScroll = (ScrollView) view.findViewById(R.id.scrMain);

        morningGrid.setExpanded(true);
        afternoonGrid.setExpanded(true);
        nightGrid.setExpanded(true);

        //Progress Bars
        morningProgress = (ProgressBar) view.findViewById(R.id.pbMorning);
        afternoonProgress = (ProgressBar) view.findViewById(R.id.pbAfternoon);
        nightProgress = (ProgressBar) view.findViewById(R.id.pbNight);
        // All three spinners stay visible until the first observer callback hides them together.
        morningProgress.setVisibility(View.VISIBLE);
        afternoonProgress.setVisibility(View.VISIBLE);
        nightProgress.setVisibility(View.VISIBLE);

        //TextViews
        noMorningSlotText = (XtrTextView) view.findViewById(R.id.txtNoMorningSlot);
        noAfternoonSlotText = (XtrTextView) view.findViewById(R.id.txtNoAfternoonSlot);
        noNightSlotText = (XtrTextView) view.findViewById(R.id.txtNoNightSlot);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        // Each section gets its own adapter and so keeps its own selection; they must be created
        // after context is set on the line above.
        morningAdapter = new SlotAdapter();
        afternoonAdapter = new SlotAdapter();
        nightAdapter = new SlotAdapter();
        morningGrid.setOnItemClickListener(this);
        afternoonGrid.setOnItemClickListener(this);
        nightGrid.setOnItemClickListener(this);

        // The cast requires this page to be a child of TimeSlotTabFragment, which DayAdapter
        // guarantees by running under the tab fragment's child fragment manager.
        TimeSlotTabFragment timeSlotTabFragment = ((TimeSlotTabFragment) getParentFragment());
        accountId = timeSlotTabFragment.getAccountId();

        timeSlotList = new TimeSlotList(context, timeSlotTabFragment.getAccountId(),
                timeSlotTabFragment.getmLocationId(), timeSlotTabFragment.getDoctorUserId(),
                timeSlotTabFragment.getApptDuration());
        // Subscribing before the fetch means the result of the next call reaches
        // updateOnChangeInList.
        timeSlotList.subscribe(this);

        // Slots arrive asynchronously through updateOnChangeInList rather than as a return value.
        timeSlotList.fetchTimeSlots(date);

        from = timeSlotTabFragment.getFrom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated page comes through the no-argument constructor, so the saved bundle is the
        // only source of its date.
        if (savedInstanceState != null) {
            date = (Date) savedInstanceState.getSerializable("date");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("date", date);
    }

    @Override
    public void onClick(View v) {
        // Only the back image does anything here; the right button case is handled as a no-op.
        switch (v.getId()) {
            case R.id.btnRight:
                break;
            case R.id.imgLeft:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, Action action, long subjectId) {
        // A null activity means the page is detached, and the update is dropped instead of
        // touching dead views.
        if (getActivity() != null) {
            // The view changes are posted to the UI thread, whatever thread the list calls back
            // on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list, action and subjectId arguments are not read; each section is
                    // pulled fresh from timeSlotList.
                    morningProgress.setVisibility(View.GONE);
                    afternoonProgress.setVisibility(View.GONE);
                    nightProgress.setVisibility(View.GONE);
                    ArrayList<?> morningTimeSlots = timeSlotList.getMorningTimeSlots();
                    // A non-empty section shows its grid frame and hides its "no slot" text. For
                    // example, zero morning slots leave the text visible and the frame gone.
                    if (morningTimeSlots.size() > 0) {
                        noMorningSlotText.setVisibility(View.GONE);
                        morningFrame.setVisibility(View.VISIBLE);
                        morningAdapter.setSlotList(morningTimeSlots);
                        morningGrid.setAdapter(morningAdapter);
                    } else {
                        noMorningSlotText.setVisibility(View.VISIBLE);
                        morningFrame.setVisibility(View.GONE);
                    }
                    ArrayList<?> afternoonTimeSlots = timeSlotList.getAfternoonTimeSlots();
                    if (afternoonTimeSlots.size() > 0) {
                        noAfternoonSlotText.setVisibility(View.GONE);
                        afternoonFrame.setVisibility(View.VISIBLE);
                        afternoonAdapter.setSlotList(afternoonTimeSlots);
                        afternoonGrid.setAdapter(afternoonAdapter);
                    } else {
                        noAfternoonSlotText.setVisibility(View.VISIBLE);
                        afternoonFrame.setVisibility(View.GONE);
                    }
                    // The night section is fed from the evening slots.
                    ArrayList<?> nightTimeSlots = timeSlotList.getEveningTimeSlots();
                    if (nightTimeSlots.size() > 0) {
                        noNightSlotText.setVisibility(View.GONE);
                        nightFrame.setVisibility(View.VISIBLE);
                        nightAdapter.setSlotList(nightTimeSlots);
                        nightGrid.setAdapter(nightAdapter);
                    } else {
                        noNightSlotText.setVisibility(View.VISIBLE);
                        nightFrame.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Check if slot selection is allowed or not
     */
    public boolean checkSlotSelectionAllowed(final String selectedDate) {
        boolean result = true;
        // Only the day part is kept, so the like pattern below matches any appointment stored with
        // a time on that same day.
        String appointmentDate = DeviceUtilities.changeDateFormat(date, "yyyy-MM-dd");

        PatientAppointment patientAppointmentModel = new PatientAppointment();

        // The query matches the parent's doctor, location and person, excludes rows with isDeleted
        // set, and narrows the date by prefix.
        String whereClause = " where " +
                "doctorId = " + ((TimeSlotTabFragment) (getParentFragment())).getmSelectedDoctorId() +
                " and locationId = " + ((TimeSlotTabFragment) (getParentFragment())).getmLocationId() +
                " and personId = " + ((TimeSlotTabFragment) (getParentFragment())).getPersonId() +
                " and isDeleted = 0" +
                " and appointmentDate like '" + appointmentDate + "%'";


        List<PatientAppointment> existingAppointments = patientAppointmentModel.getAll(whereClause, false);

        // Any existing appointment on that day refuses the slot. The dialog's OK handler is empty,
        // and false tells onItemClick to uncheck the slot.
        if (existingAppointments.size() > 0) {
            DeviceUtilities.showConfirmationDialog(getActivity(), null,
                    context.getString(R.string.SlotSelectionNotAllowed),
                    context.getString(R.string.OK), null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, null);
            result = false;
        } else {
            // Without a clash, the date is returned at once, and that also leaves this screen.
            returnWithSelectedDate(selectedDate);
            result = true;
        }
        return result;
    }

    /**
     * Refuses booking for the current day, and for the next day once the clock is past 6:00 PM,
     * offering a dialog with a call button. For example, at 7:15 PM a slot for tomorrow hits the
     * cut-off branch, while at 5:00 PM it is returned normally.
     */
    public void wrongTimeSlotSelection(String selectedDate) {
        Date currentDate = DeviceUtilities.getCurrentDate();
        // Formatting to "hh:mm a" and parsing back keeps only the hour and minute, so the time
        // compares on equal terms with the cut-off parsed from the same pattern.
        Date currentTime = DeviceUtilities.getDateObjectFromString(DeviceUtilities.changeDateFormat(currentDate, "hh:mm a"), "hh:mm a");

        Date presentSlotCutOffTime = DeviceUtilities.getDateObjectFromString("06:00 PM", "hh:mm a");
        Date tomorrowsDate = DeviceUtilities.getTomorrowsDate();
        // The pattern matches the string onItemClick builds, so slot texts must read like "hh:mm
        // a" for this parse to work.
        Date selectedDateObj = DeviceUtilities.getDateFromString(selectedDate, "dd MMM, yyyy hh:mm a");

        AccountConfiguration accountConfiguration = AccountConfiguration.getAcTableHandler().getAccountConfigurationByCodeAndAccountId("BOOK_APPOINTMENT_CONTACT_NUMBER", accountId);
        // The number stays empty when the account has no contact configuration, and the dialog
        // text then shows a blank.
        String phoneNumber = "";
        // Anonymous listeners can only capture final or effectively final locals, and phoneNumber
        // is reassigned, hence this final copy.
        final String cancelPhoneNumber;
        if (accountConfiguration != null) {
            phoneNumber = accountConfiguration.getValue();

        }
        cancelPhoneNumber = phoneNumber;
        // Days are compared with their time zeroed, so any slot on today's date takes this branch
        // regardless of its hour.
        if (DeviceUtilities.getZeroTimeDate(currentDate).equals(DeviceUtilities.getZeroTimeDate(selectedDateObj))) {

            PrxLogger.d("current & appointment date equal", "+ ");
            DeviceUtilities.showConfirmationDialog(getActivity(),
                    null, context.getString(R.string.BookNotify) + "\n" + phoneNumber + " " + context.getString(R.string.BookNotifyTwo), context.getString(R.string.OK), context.getString(R.string.Call), new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelPhoneNumber != null) {
                                DeviceUtilities.dialCall(getActivity(), cancelPhoneNumber);
                            }
                        }
                    });


        } else if (DeviceUtilities.getZeroTimeDate(selectedDateObj).equals(DeviceUtilities.getZeroTimeDate(tomorrowsDate)) && (currentTime.after(presentSlotCutOffTime))) {
            PrxLogger.d("CutOFFTime", "run() called with: ");
            DeviceUtilities.showConfirmationDialog(getActivity(),
                    null, context.getString(R.string.BookNotify) + "\n" + phoneNumber + " " + context.getString(R.string.BookNotifyTwo), context.getString(R.string.OK), context.getString(R.string.Call), new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelPhoneNumber != null) {
                                DeviceUtilities.dialCall(getActivity(), cancelPhoneNumber);
                            }
                        }
                    });
        } else {
            returnWithSelectedDate(selectedDate);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This stays null if the clicked view is none of the three grids.
        TimeSlot selectedSlot = null;
        if (parent.getId() == R.id.gvMorningSlots) {
            selectedSlot = morningAdapter.getItem(position);
            // The slot is toggled before the check, so a refusal has to flip it back.
            morningAdapter.toggleItemSelection(position);
        } else if (parent.getId() == R.id.gvAfternoonSlots) {
            selectedSlot = afternoonAdapter.getItem(position);
            afternoonAdapter.toggleItemSelection(position);
        } else if (parent.getId() == R.id.gvNightSlots) {
            selectedSlot = nightAdapter.getItem(position);
            nightAdapter.toggleItemSelection(position);
        }
        // The result is the page date as dd MMM, yyyy, a space, then the slot's own text;
        // wrongTimeSlotSelection parses this exact shape.
        String selectedDate = DeviceUtilities.changeDateFormat(date, "dd MMM, yyyy") + " " + selectedSlot.getTimeSlot();

        // Only the com.selsadex.ruby package checks for an existing appointment, and not when
        // rescheduling. A refused slot is unchecked again.
        if (context.getApplicationContext().getPackageName().equalsIgnoreCase("com.selsadex.ruby") &&
                (TextUtils.isEmpty(from) || !(from.equalsIgnoreCase("Reschedule")))) {
            boolean result = checkSlotSelectionAllowed(selectedDate);
            if (!result) {
                selectedSlot.setChecked(false);
            }
        } else {
            returnWithSelectedDate(selectedDate);
        }
    }

    /**
     * Delivers the choice by calling onActivityResult directly on the tab fragment's target, with
     * the target's own request code and RESULT_OK. The parent must have a target fragment set, and
     * the activity must be an XtrMasterScreen.
     */
    private void returnWithSelectedDate(String selectedDate) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selectedDate", selectedDate);
        Fragment targetFragment = this.getParentFragment().getTargetFragment();
        targetFragment.onActivityResult(targetFragment.getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        ((XtrMasterScreen) getActivity()).careTeamSelected = false;
        // Backing out comes last, so the target already holds the selected date when this screen
        // is popped.
        getActivity().onBackPressed();
    }

    /**
     * Grid adapter for one section. It keeps at most one slot marked by tracking the last tapped
     * position.
     */
    public class SlotAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount returns 0 before setSlotList is called; every element must be a
         * TimeSlot because getItem casts it.
         */
        private ArrayList<?> slotList = new ArrayList<>();
        private LayoutInflater inflater;
        /**
         * One holder field is reused for each row as getView runs.
         */
        private SlotViewHolder holder;
        /**
         * A value of -1 means no slot has been tapped yet.
         */
        private int selectedPosition = -1;

        public SlotAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSlotList(ArrayList<?> slotList) {
            // Stores the list it is given; the grid sees new data when setAdapter is called again
            // in the observer callback.
            this.slotList = slotList;
        }

        @Override
        public int getCount() {
            return this.slotList.size();
        }

        @Override
        public TimeSlot getItem(int position) {
            return (TimeSlot) this.slotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeSlot slot = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_time_slot, parent, false);
                holder = new SlotViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.btnTimeSlot);
                convertView.setTag(holder);
            } else {
                holder = (SlotViewHolder) convertView.getTag();
            }

            // Making the button neither clickable nor focusable lets taps fall through to the
            // grid's item click listener.
            holder.button.setClickable(false);
            holder.button.setFocusable(false);
            // Once its id is overwritten with the position, the button can only be reached through
            // the holder on recycled rows.
            holder.button.setId(position);

            holder.button.setText(slot.getTimeSlot());

            // A checked slot gets the filled background and white text; an unchecked one gets the
            // alternate background.
            if (slot.isChecked()) {
                holder.button.setBackgroundResource(R.drawable.row_action_button_bg);
                holder.button.setTextColor(Color.WHITE);
            } else {
                holder.button.setBackgroundResource(R.drawable.row_action_button_1_bg);
            }
            return convertView;
        }

        final class SlotViewHolder {
            Button button;
        }

        /**
         * The new slot is flipped and the previous one is flipped back. For example, with slot 2
         * selected, tapping 5 checks 5 and unchecks 2. Tapping 5 again flips only 5, and
         * selectedPosition stays 5.
         */
        public void toggleItemSelection(int position) {
            TimeSlot timeSlot = getItem(position);
            timeSlot.setChecked(!timeSlot.isChecked());
            if (selectedPosition != -1 && selectedPosition != position) {
                getItem(selectedPosition).setChecked(!getItem(selectedPosition).isChecked());
            }
            selectedPosition = position;
            // Redraws the grid so the background changes show.
            notifyDataSetChanged();
        }
    }
}
