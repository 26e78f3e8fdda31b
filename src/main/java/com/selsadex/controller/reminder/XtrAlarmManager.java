/*
 * Schedules, reschedules and cancels Android alarms for reminders. Each alarm is a broadcast to
 * AlarmReceiver that carries "reminderId" and "reminderTimeId" extras. Every ReminderTime gets its
 * own PendingIntent keyed by its alarm request id, so setting it again replaces the earlier alarm,
 * and cancelling rebuilds the same PendingIntent to match it. A Reminder's time list must be
 * loaded before its alarms are set or cancelled, which initAllReminders and cancelAllReminders do
 * first. The cancel paths also delete the matching ReminderTime rows, and cancelReminder deletes
 * the reminder row as well. Every method uses the single Context kept by the singleton.
 */
package com.selsadex.controller.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selsadex.PrxLogger;
import com.selsadex.model.Constants;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;

import java.util.ArrayList;
import java.util.LinkedList;

public class XtrAlarmManager {
    /**
     * Created by the first call to getMyAlarmManagerInstance; the Context given to later calls is
     * ignored.
     */
    private static XtrAlarmManager instance;
    private Context context;

    public enum REPEAT_INTERVAL {DAILY, ON_SAME_DAY, A_DAY_BEFORE, PICK_A_DATE, SPECIFIC_DAYS}

    public enum REMINDER_DURATION {
        FIVE_DAYS, TEN_DAYS, TWENTY_DAYS, THIRTY_DAYS;

        /**
         * Maps each duration to its day count, for example TWENTY_DAYS to 20; the default of 0 is
         * reached by none of the four constants.
         */
        public final int getDays() {
            switch (this) {
                case FIVE_DAYS:
                    return 5;
                case TEN_DAYS:
                    return 10;
                case TWENTY_DAYS:
                    return 20;
                case THIRTY_DAYS:
                    return 30;
                default:
                    return 0;
            }
        }
    }

    public enum SNOOZE_TIMING {
        FIVE_MIN, FIFTEEN_MIN, THIRTY_MIN, ONE_HOUR
    }

    private XtrAlarmManager() {

    }

    private XtrAlarmManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized XtrAlarmManager getMyAlarmManagerInstance(Context mcontext) {
        if (instance == null) {
            instance = new XtrAlarmManager(mcontext);
        }
        return instance;
    }

    /**
     * Persists the reminder first only when alarm_status equals Constants.addValue, then sets one
     * RTC_WAKEUP alarm per ReminderTime. A null time list schedules nothing. A null alarm_status
     * throws NullPointerException at the equals call.
     */
    public void setAlarmForReminder(Reminder reminder, String alarm_status) {

        if (alarm_status.equals(Constants.addValue)) {
            reminder.addReminder();
        }

        // One Intent is reused for every time; its "reminderTimeId" extra is overwritten on each
        // pass before the PendingIntent is built.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminder.getReminderId());
        intent.putExtra("dataAccessId", reminder.getDataAccessId());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        LinkedList<ReminderTime> reminderTime = reminder.getReminderTime();

        if (reminderTime != null) {
            for (ReminderTime reminderTime1 : reminderTime) {

                intent.putExtra("reminderTimeId", reminderTime1.getReminderTimeId());
                // The request code tells the alarms apart; FLAG_UPDATE_CURRENT replaces the extras
                // of an existing PendingIntent with the same code, so scheduling again overwrites
                // the alarm instead of adding a second one.
                pendingIntent = PendingIntent.getBroadcast(context, reminderTime1.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                PrxLogger.i("TAG", "ALARM, SET, pendingIntent content= " + pendingIntent.describeContents());
                PrxLogger.i("TAG", "ALARM, SET, pendingIntent= " + pendingIntent);
                PrxLogger.i("TAG", "ALARM, SET, alarmRequestId= " + reminderTime1.getAlarmRequestId());
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime1.getReminderTime(), pendingIntent);

            } // end for
        } // end if

    }

    /**
     * Re-arms every stored reminder. It passes updateValue so that addReminder is not called
     * again.
     */
    public void initAllReminders() {

        Reminder p = new Reminder();
        LinkedList listParents = p.getAll("", false);

        for (int i = 0; i < listParents.size(); i++) {
            Reminder rp = (Reminder) listParents.get(i);
            // getAll loads no times; they are what the alarms are set for.
            rp.setReminderTime(new ReminderTime().getReminderTimesByReminderId(rp.getReminderId()));
            setAlarmForReminder(rp, Constants.updateValue);
        }
    }

    /**
     * Loads each reminder's times and hands it to cancelReminder, which also deletes the time rows
     * and the reminder row.
     */
    public void cancelAllReminders() {

        Reminder p = new Reminder();
        LinkedList listParents = p.getAll("", false);

        for (int i = 0; i < listParents.size(); i++) {
            Reminder rp = (Reminder) listParents.get(i);
            rp.setReminderTime(new ReminderTime().getReminderTimesByReminderId(rp.getReminderId()));
            cancelReminder(rp);
        }
    }

    public void cancelAllRemindersByAccessId(long accessId) {
        Reminder p = new Reminder();
        Reminder rp = p.getReminderByDataAccessId(accessId);
        cancelReminder(rp);
    }

    /**
     * Rebuilds the PendingIntent for each given time under the old reminder id and request code,
     * cancels it, then deletes that time's row.
     */
    public void cancelOldReminders(long old_reminder_id, ArrayList<ReminderTime> reminderTimes) {

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi;

        intent.putExtra("reminderId", old_reminder_id);
        for (ReminderTime reminderTime1 : reminderTimes) {
            intent.putExtra("reminderTimeId", reminderTime1.getReminderTimeId());
            pi = PendingIntent.getBroadcast(context, reminderTime1.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.cancel(pi);
            reminderTime1.deleteByRow(null);
        }
    }

    /**
     * Saves each time and then sets its alarm. addInSync must run before the extra is written so
     * that the alarm carries the new reminderTimeId.
     */
    public void updateAlarmForReminder(ArrayList<ReminderTime> reminderTimes) {

        for (ReminderTime reminderTime : reminderTimes) {

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("reminderId", reminderTime.getReminderId());

            long reminderTimeId = reminderTime.addInSync(false);
            reminderTime.setReminderTimeId(reminderTimeId);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent;

            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            pendingIntent = PendingIntent.getBroadcast(context, reminderTime.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.getReminderTime(), pendingIntent);
        }
    }

    /**
     * Fires again after the chosen delay, counted from now. For example FIFTEEN_MIN gives
     * 15*60*1000 = 900000 ms; the largest, one hour, is 3600000 and fits in int arithmetic.
     */
    public void snoozeReminder(ReminderTime reminderTime, SNOOZE_TIMING snooze_timing) {

        long time = System.currentTimeMillis();
        long ageInMilliSecs = 0;
        switch (snooze_timing) {
            case FIVE_MIN:
                ageInMilliSecs = 5 * 60 * 1000;
                break;
            case FIFTEEN_MIN:
                ageInMilliSecs = 15 * 60 * 1000;
                break;
            case THIRTY_MIN:
                ageInMilliSecs = 30 * 60 * 1000;
                break;
            case ONE_HOUR:
                ageInMilliSecs = 60 * 60 * 1000;
                break;
        }
        time = time + ageInMilliSecs;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminderTime.getReminderId());
        intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
        // The snooze flag and the computed fire time travel as extras to the receiver.
        intent.putExtra("isSnooze", true);
        intent.putExtra("reminderDateTime", time);

        // This uses the time's own request code, so the snooze replaces any pending alarm for that
        // time.
        pendingIntent = PendingIntent.getBroadcast(context, reminderTime.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        PrxLogger.i("TAG", "ALARM, SNOOZE, pendingIntent content= " + pendingIntent.describeContents());
        PrxLogger.i("TAG", "ALARM, SNOOZE, pendingIntent= " + pendingIntent);
        PrxLogger.i("TAG", "ALARM, SNOOZE, alarmRequestId= " + reminderTime.getAlarmRequestId());
        PrxLogger.i("TAG", "ALARM, SNOOZE, time= " + time);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Cancels each time's alarm and deletes its row, then deletes the reminder row. The time list
     * must be set: unlike setAlarmForReminder, this loop does not check it for null.
     */
    public void cancelReminder(Reminder reminder) {

        PrxLogger.i("TAG", "REMINDER, cancelReminder = " + reminder.getDataAccessId());
        PrxLogger.i("TAG", "REMINDER, cancelReminder = " + reminder.getReminderType().toString());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("reminderId", reminder.getReminderId());

        LinkedList<ReminderTime> reminderTimeLinkedList = reminder.getReminderTime();

        for (ReminderTime reminderTime : reminderTimeLinkedList) {
            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            pendingIntent = PendingIntent.getBroadcast(context, reminderTime.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            reminderTime.deleteByRow(null);
        }
        reminder.deleteByRow("");
    }

    /**
     * Re-arms every time of the reminder without saving anything.
     */
    public void updateReminder(Reminder reminder) {

        AlarmManager alarmManager;
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi;

        intent.putExtra("reminderId", reminder.getReminderId());
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        LinkedList<ReminderTime> reminderTime1 = reminder.getReminderTime();

        for (ReminderTime reminderTime : reminderTime1) {
            intent.putExtra("reminderTimeId", reminderTime.getReminderTimeId());
            pi = PendingIntent.getBroadcast(context, reminderTime.getAlarmRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.getReminderTime(), pi);
        }
    }
}
