/*
 * Builds the day-schedule card, which shows a family member's breakfast, lunch and dinner times
 * and lets each be changed with a time picker. The schedule object lives as long as the card, so
 * picked times survive row recycling and are shown again on the next binding. Each row writes its
 * shown time into the schedule through applyScheduleTime, both when the row is built and when a
 * time is picked. A Done tap saves the schedule, attaches it to the member and dismisses the card.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.TimePickerFragment;
import com.selsadex.model.Member;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.util.Calendar;

/**
 *  Action card asking for a family member's meal times.
 */
public class XtrDayScheduleActionCardItem extends XtrActionCardItem{

    private Activity activity;

    /**
     * The single store for this card's times; rows read from it on binding and write to it, and
     * handleDoneClick saves it.
     */
    private PatientDaySchedule schedule;
    private static final String logTag = XtrDayScheduleActionCardItem.class.getSimpleName();

    /**
     * The schedule starts with a fixed snack time and default meal times. The rows built in
     * getView show the meal times and write each picked time back into it.
     */
    public XtrDayScheduleActionCardItem(Activity activity,long dataAccessId)
    {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
        this.cardType = ACTION_CARD_TYPE.DATA;
        this.member = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberById(this.dataAccessId);
        schedule = new PatientDaySchedule();
        schedule.setSnacks("5:00 pm");
        schedule.setBreakfast("8:00 am");
        schedule.setLunch("1:00 pm");
        schedule.setDinner("8:00 pm");
    }




    @Override
    public View getView(LayoutInflater inflater, final Activity activity, View convertView,ViewGroup viewGroup ,	int position , int viewType) {
        // A recycled row is kept only when viewType equals the BLOOD_GROUP ordinal; any other
        // value inflates card_data_fill_up again.
        if (convertView != null && viewType == XtrActionCardItem.VIEW_TYPE.BLOOD_GROUP.ordinal()) {
            this.cardView = convertView;
        } else {
            this.cardView = inflater.inflate(R.layout.card_data_fill_up, null);
        }

        Member mem = (Member)member;
        // The patient id is set on every binding, so the schedule carries the member's id by the
        // time Done saves it.
        schedule.setPatientId(mem.getPatientId());
        XtrTextView txtTitle = (XtrTextView)cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView)cardView.findViewById(R.id.imgRight);
        txtTitle.setText(mem.getFname()+"'s day schedule");
        imgRight.setImageResource(R.drawable.ic_card_book_appt);

        // After the first inflate the stub is gone, and the inflated block is found by its
        // lnrSchedules id.
        ViewStub stub = (ViewStub)cardView.findViewById(R.id.stubDayScheduleCard);
        View scheduleView = null;
        if(stub == null){
            scheduleView = cardView.findViewById(R.id.lnrSchedules);
        }
        else {
            scheduleView = stub.inflate();
        }

        LinearLayout lnrBreakfast = (LinearLayout)scheduleView.findViewById(R.id.lnrBreakfast);
        LinearLayout lnrLunch = (LinearLayout)scheduleView.findViewById(R.id.lnrLunch);
        LinearLayout lnrDinner = (LinearLayout)scheduleView.findViewById(R.id.lnrDinner);

        // Each row shows its current time (a default until one is picked), and showing it also
        // writes that time into the schedule.
        addScheduleRow(activity,lnrBreakfast,appContext.getString(R.string.Breakfast),schedule.getBreakfast());
        addScheduleRow(activity,lnrLunch,appContext.getString(R.string.Lunch),schedule.getLunch());
        addScheduleRow(activity,lnrDinner,appContext.getString(R.string.Dinner),schedule.getDinner());

        return super.getView(inflater, activity, convertView, viewGroup, position, viewType);
    }




    /**
     * Labels one row, shows its time if one is given, and wires a click that opens a
     * TimePickerFragment. The label is captured as schedule so that the picked time goes to the
     * matching meal.
     */
    private void addScheduleRow(final Activity activity, LinearLayout row, String label, String time)
    {
        final XtrTextView tv = (XtrTextView)row.findViewById(R.id.txtScheduleLabel);
        final XtrTextView timeView = (XtrTextView)row.findViewById(R.id.txtScheduleTime);
        final XtrTextView ampm = (XtrTextView)row.findViewById(R.id.txtAmPm);
        final String schedule = label;
        tv.setText(label);

        // An empty or null time leaves the time and am/pm views as they are and stores nothing.
        if(!TextUtils.isEmpty(time)) {
            // The stored time string is parsed with the pattern "hh:mm a", matching the form of
            // the default "8:00 am".
            applyScheduleTime(DeviceUtilities.getCalendarFromDateString(time,"hh:mm a"), timeView,ampm,label);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the card's own activity, but the picker is shown with the
                // activity passed to getView, which must be a BaseActivity.
                if(XtrDayScheduleActionCardItem.this.activity != null)
                {
                    TimePickerFragment timeField = new TimePickerFragment();
                    timeField.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Today's calendar with the picked hour and minute; applyScheduleTime
                            // reads only the hour, minute and AM/PM fields.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            c.set(Calendar.MINUTE, minute);
                            applyScheduleTime(c, timeView, ampm, schedule);
                        }
                    });
                    timeField.show(((BaseActivity)activity).getSupportFragmentManager(), "TimePicker");


                }
            }
        });
    }


    /**
     * Turns a calendar into 12-hour display text and saves it. For 13:05, HOUR is 1, giving
     * "01:05" and "pm", so "01:05 pm" is stored. For 00:30, HOUR is 0 and is shown as 12, giving
     * "12:30 am". Only a label equal to Breakfast, Lunch or Dinner, ignoring case, updates the
     * schedule; any other label changes only the display.
     */
    private void applyScheduleTime(Calendar calendar,XtrTextView timeView,XtrTextView ampm,String label)
    {
        timeView.setText(formatTwoDigits(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + formatTwoDigits(calendar.get(Calendar.MINUTE)));
        ampm.setText(calendar.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");
        // The saved string is the displayed time, a space and am or pm, which is the same form
        // that getView later parses with "hh:mm a".
        String schedule = timeView.getText().toString()+" "+ampm.getText().toString();
        if(label.equalsIgnoreCase("Breakfast"))
            this.schedule.setBreakfast(schedule);
        else if(label.equalsIgnoreCase("Lunch"))
            this.schedule.setLunch(schedule);
        else if(label.equalsIgnoreCase("Dinner"))
            this.schedule.setDinner(schedule);
    }

    /**
     * Pads single digits, so 7 becomes "07" while 10 and above stay as they are.
     */
    private static String formatTwoDigits(int number)
    {
        return (number < 10) ? "0" + number : String.valueOf(number);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof XtrDayScheduleActionCardItem)
            return this.getDataAccessId() == ((XtrDayScheduleActionCardItem)o).getDataAccessId();
        else
            return false;

    }

    @Override
    public int hashCode() {
        int result = 31;
        // For id 7 the hash is 38; the int cast keeps only the low 32 bits of the id.
        result = result + (int)this.dataAccessId;

        return result;
    }


    @Override
    public void handleDoneClick(View grdView , View view, int position) {
        // Saves the schedule as it stands, including the defaults for any meal never changed, then
        // attaches it to the member and dismisses the card from the swipe list, which must be an
        // XtrSwipeListView.
        schedule.add();
        ((Member) member).setDaySchedule(schedule);
        ((XtrSwipeListView)grdView).dismiss(position);
    }

    @Override
    public void onActionCardDismiss(View grdView , View view, int position) {

    }

    @Override
    public String getWhyWeAskMessage() {
        // Returns the localized explanation text for this card.
        return appContext.getString(R.string.WhyWeAskDayScheduleMsg);
    }

    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskDaySchedule);
    }
}
