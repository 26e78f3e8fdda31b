/*
 * Books appointments in local storage and sets a same-day reminder 15 minutes ahead through
 * XtrAlarmManager. It then fires the scheduled PendingIntent by hand and idles the main looper so
 * AlarmReceiver runs. The test checks the alarm's type and trigger time, the notification posted
 * under the alarm request id, that the rung time is recorded, and that no repeat is scheduled. A
 * second booking with its reminder turned off must ring without posting a notification. Setup
 * clears the manager singleton and takes the alarm shadow and notification manager of the current
 * application.
 */
package com.selsadex.controller.reminder;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.subject.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedList;

/** An appointment reminder set through XtrAlarmManager: the alarm it schedules, and what AlarmReceiver makes of it. */
@RunWith(AppTestRunner.class)
public class XtrAlarmManagerTest {

    private CoreSystemContext app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void up() {
        // the singleton keeps the first context it is given; this test's application is a new one
        ReflectionHelpers.setStaticField(XtrAlarmManager.class, "instance", null);
        app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        // The shadow records alarms instead of scheduling them, so the test can inspect and fire
        // them.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A booked appointment and its reminder 15 minutes ahead, built as BookAppointmentFragment builds them. */
    private ReminderTime book(long appointmentId, boolean reminderEnabled) {
        PatientAppointment appointment = new PatientAppointment();
        appointment.setAppointmentId(appointmentId);
        appointment.setPersonId(6101);
        appointment.setEnableReminder(reminderEnabled);
        appointment.setCanDisplayReminder(true);
        // The appointment is stored before the reminder, so its enableReminder flag is in place
        // when the alarm rings; the second booking depends on that flag.
        new PatientAppointmentList(app, 6102).addorUpdateData(appointment, Action.ADD);

        Reminder reminder = new Reminder();
        reminder.setDataAccessId(appointmentId);
        reminder.setPersonId(6101);
        reminder.setPatientId(6102);
        reminder.setPatientName("Asha");
        reminder.setMessage("");
        reminder.setReminderType(Reminder.REMINDER_TYPE.APPOINTMENT_REMINDER.toString());
        reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.ON_SAME_DAY.toString());
        reminder.setStartDate(System.currentTimeMillis());
        ReminderTime time = new ReminderTime();
        // This request id is also the id the notification is posted under, which the test uses to
        // look it up.
        time.setAlarmRequestId(app.getNextAlarmRequestId());
        // 15 * 60 * 1000 = 900000 ms, so the alarm is due a quarter hour after booking.
        time.setReminderTime(System.currentTimeMillis() + 15 * 60 * 1000);
        time.setTimingSlot(ReminderTime.TIMING_SLOT.CUSTOM.toString());
        LinkedList<ReminderTime> times = new LinkedList<ReminderTime>();
        times.add(time);
        reminder.setReminderTime(times);
        XtrAlarmManager.getMyAlarmManagerInstance(app).setAlarmForReminder(reminder, Constants.addValue);
        return time;
    }

    /** Rings the next alarm as the system would at its time. */
    private ShadowAlarmManager.ScheduledAlarm ring() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, which the null peek
        // checks below rely on.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("an alarm is scheduled", alarm);
        // Sending delivers the broadcast, and idling the main looper lets the receiver handle it
        // before the assertions.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return alarm;
    }

    @Test
    public void reminderSchedulesTheAlarmThatPostsTheNotification() throws Exception {
        ReminderTime time = book(7301, true);
        // One reminder time yields exactly one scheduled alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = ring();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is the reminder time itself, with no offset applied.
        assertEquals(time.getReminderTime(), alarm.triggerAtTime);

        Notification shown = shadowOf(notifications).getNotification(time.getAlarmRequestId());
        assertNotNull("the alarm posts its notification", shown);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // The patient name is joined straight onto the string resource, with nothing in between.
        assertEquals("Asha" + app.getString(R.string._s_appointment_reminder), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("the rung time is listed", 1, new ReminderTime().getReminderTimesToShow(time.getReminderId()).size());
        // After the ring, nothing is left scheduled: a same-day reminder is not set again.
        assertNull("a same-day reminder rings once", alarms.peekNextScheduledAlarm());

        ReminderTime off = book(7302, false);
        // The first alarm was already taken off the list, so this ring fires the second booking's
        // alarm.
        ring();
        assertNull("no notification for an appointment whose reminder is off", shadowOf(notifications).getNotification(off.getAlarmRequestId()));
    }
}
