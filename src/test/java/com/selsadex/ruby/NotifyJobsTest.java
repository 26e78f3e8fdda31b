package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.ThingsToDoFragment;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.NewsAndUpdateActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StandInServer;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/** Pushed messages and reminders: the notifications they make and the screens those open. */
@RunWith(AppTestRunner.class)
public class NotifyJobsTest {

    @Before
    public void up() throws Exception {
        // The same fresh start as HomeJobsTest.
        new HomeJobsTest().up();
    }

    /** GCM delivers the message to the app's receiver; the service it hands on to runs; answers the notification. */
    static Notification push(final int id, String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The category and package address the broadcast to this app's own receiver.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        // extras are read as key, value pairs; an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the id first means a notification found later was posted by this message, not
        // left by an earlier push with that id.
        manager.cancel(id);
        app.sendBroadcast(message);
        AppRun.idleFor(200);
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver only hands the message on; the next started service must be
        // GCMIntentService.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built from
        // that intent and given one start command.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getNotification(id) != null;
            }
        }, 10000));
        return shadowOf(manager).getNotification(id);
    }

    static void assertOpens(Notification n, String text, Class<?> screen) {
        // Checks the content text, the screen named by the saved content intent, and the 'from'
        // extra that marks it as opened from a notification.
        assertEquals(text, shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        assertEquals("Notification", open.getStringExtra("from"));
    }

    @Test
    public void eachPushedActionMakesItsNotificationAndOpensItsScreen() throws Exception {
        XtrMasterScreen home = HomeJobsTest.home();
        String app = home.getString(R.string.app_name);
        // Each push uses its own notification id; after the action key come the extras that action
        // reads.
        assertOpens(push(2, Constants.actionKey, Constants.summaryType, "shareLogId", "77", Constants.sharedByKey, "Meera Kulkarni", "pid", "301"),
                "Health summary shared by Dr.Meera Kulkarni", ThingsToDoActivity.class);
        assertOpens(push(3, Constants.actionKey, Constants.importDataAction, "patientId", "301"),
                home.getString(R.string.ntfc_data_imported), ThingsToDoActivity.class);
        assertOpens(push(6, Constants.actionKey, Constants.importRequestAction, "patientName", "Kiran", "actionValue", Constants.yesValue, "suid", "101"),
                "Kiran " + home.getString(R.string.ntfc_member_accept_import_request), ThingsToDoActivity.class);
        assertOpens(push(5, Constants.actionKey, Constants.addMemberAction, "patientName", "Kiran", "actionValue", Constants.noValue, "suid", "101"),
                "Kiran " + home.getString(R.string.ntfc_member_not_added_msg), ThingsToDoActivity.class);
        assertOpens(push(9, Constants.actionKey, Constants.emUpdateAction, "patientName", "Asha", "patientId", "301", "contact", "asha.r@example.com"),
                String.format(home.getString(R.string.ntfc_email_update), "Asha"), ThingsToDoActivity.class);
        assertOpens(push(11, Constants.actionKey, Constants.addApptAction, "pid", "301"), home.getString(R.string.ntfc_appointment_add), XtrMasterScreen.class);
        // The appointment action opens the master screen and leaves the action in
        // XtrMasterScreen.pendingAction for it to handle.
        assertEquals(Constants.addApptAction, XtrMasterScreen.pendingAction);
        assertOpens(push(0, Constants.actionKey, Constants.newsAddAction, Constants.recognitionIdKey, "5"), "News & Update added from " + app, NewsAndUpdateActivity.class);
        // Seven pushes leave 5 stored rows, so not every action stores one.
        assertEquals(5, HomeJobsTest.rows("PushNotification"));
        // The news push also stored its Recognition row, with the id the message carried.
        assertEquals(1, HomeJobsTest.rows("Recognition WHERE recognitionId = 5"));

        Notification n = push(10, Constants.actionKey, Constants.cpUpdateAction, "patientName", "Asha", "patientId", "301", "contact", "9876500000");
        // The notification's saved intent is opened directly, as a tap would.
        Activity things = AppRun.open(shadowOf(n.contentIntent).getSavedIntent());
        String cards = HomeJobsTest.texts(things.findViewById(com.selsadex.R.id.lstThings));
        assertTrue(cards, cards.contains(String.format(home.getString(R.string.ntfc_cellphone_update), "Asha")));
        assertTrue(cards, cards.contains(home.getString(R.string.ntfc_data_imported)));
        // Opening the list turned the stored notifications into cards and emptied the table.
        assertEquals("the notifications became cards", 0, HomeJobsTest.rows("PushNotification"));
        // The shared-summary card's go button opens the preview, passing the shareLogId the push
        // carried.
        card((ListView) things.findViewById(com.selsadex.R.id.lstThings), "Meera Kulkarni").findViewById(com.selsadex.R.id.btnGo).performClick();
        Intent preview = AppRun.nextStarted(things);
        assertEquals("com.selsadex.xtremum.SharedDataPreviewActivity", preview.getComponent().getClassName());
        assertEquals("77", String.valueOf(preview.getExtras().get("shareLogId")));
    }
    @Test
    public void aReminderFiresAtItsTimeShowsItsCardAndComesBackAfterAReboot() throws Exception {
        XtrMasterScreen home = HomeJobsTest.home();
        Application app = RuntimeEnvironment.getApplication();
        Member asha = ((CoreSystemContext) app).getFamilyMemberList(app).getLoggedInMember();
        // a medicine with its reminder on, saved through the medication list (the server keeps it) once the
        // list has synced (one request at a time, as on the medication screen)
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().requests("GET /XtrWS/services/patient/301/medication").size() > 0;
            }
        }, 10000));
        // The fixed idle after the list request lets its answer be handled before the add.
        AppRun.idleFor(1000);
        final PatientMedication medicine = new PatientMedication();
        medicine.setBrandName("Metformin 500");
        medicine.setReminderEnabled(true);
        medicine.setCanDisplayReminder(true);
        // A one-element array lets the anonymous listener set a flag the test reads, since a
        // captured local must be final.
        final boolean[] saved = new boolean[1];
        ((CoreSystemContext) app).getPatientMedicationFromStorage(asha.getPatientId()).add(medicine, new XtrObjectNotifyListener() {
            @Override
            public void notifyObjectOnSucess(Action action) {
                saved[0] = true;
            }

            // Errors are ignored; the wait below then times out instead.
            @Override
            public void notifyObjectOnError(Action action) {
            }
        });
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0];
            }
        }, 10000));
        // the reminder as the medication screen sets it
        Reminder reminder = new Reminder();
        // The reminder is keyed to the medicine's id, which exists only once the save has
        // succeeded.
        reminder.setDataAccessId(medicine.getPatientMedicationId());
        reminder.setPersonId(asha.getPersonId());
        reminder.setPatientName(asha.getFname());
        reminder.setPatientId(asha.getPatientId());
        reminder.setMessage("");
        reminder.setReminderType(Reminder.REMINDER_TYPE.MEDICATION_REMINDER.toString());
        reminder.setRepeatInterval(XtrAlarmManager.REPEAT_INTERVAL.DAILY.toString());
        reminder.setStartDate(System.currentTimeMillis());
        ReminderTime at = new ReminderTime();
        // The request id comes from the app's counter and is also the notification id looked for
        // below.
        at.setAlarmRequestId(((CoreSystemContext) app).getNextAlarmRequestId());
        // 30000 ms ahead, so the alarm is set in the future.
        at.setReminderTime(System.currentTimeMillis() + 30000);
        at.setTimingSlot(ReminderTime.TIMING_SLOT.CUSTOM.toString());
        reminder.setReminderTime(new LinkedList<ReminderTime>(Arrays.asList(at)));
        XtrAlarmManager.getMyAlarmManagerInstance(app).setAlarmForReminder(reminder, Constants.addValue);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The scheduled trigger must equal the chosen time exactly.
        assertEquals(at.getReminderTime(), alarm.getTriggerAtMs());
        // fireAlarm sends the alarm's pending intent at once, without moving the clock.
        shadowOf(alarms).fireAlarm(alarm);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = at.getAlarmRequestId();
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getNotification(id) != null;
            }
        }, 10000));
        Notification n = shadowOf(manager).getNotification(id);
        assertEquals("Asha" + app.getString(R.string._s_medication_reminder), shadowOf(n).getContentText().toString());
        // A daily repeat reschedules one day later: for trigger T the next alarm is T + 24 * 3600
        // * 1000 = T + 86400000.
        assertEquals("the next day's alarm", at.getReminderTime() + 24L * 3600 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        Activity things = AppRun.open(shadowOf(n.contentIntent).getSavedIntent());
        String cards = HomeJobsTest.texts(things.findViewById(com.selsadex.R.id.lstThings));
        assertTrue(cards, cards.contains("Asha" + app.getString(R.string._s_medication_reminder)));
        card((ListView) things.findViewById(com.selsadex.R.id.lstThings), "Asha" + app.getString(R.string._s_medication_reminder))
                .findViewById(com.selsadex.R.id.btnGo).performClick();
        // Acting on the card clears the canShow flag of its ReminderTime row.
        assertEquals("the card is not shown again", 0, HomeJobsTest.rows("ReminderTime WHERE alarmRequestId = " + id + " AND canShow = 1"));

        // a reboot clears the alarms; the boot broadcast sets them again
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(a.operation);
        // Every scheduled alarm was cancelled through its pending intent, so none remain before
        // the boot broadcast.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppRun.idleFor(300);
        // Only checks that some alarm is set again, not its time.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
    /** The card view of the first card whose texts contain the title, as the list shows it. */
    static View card(ListView list, String title) {
        // Builds each row with getView and no recycled view, so rows off screen are searched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (HomeJobsTest.texts(v).contains(title)) return v;
        }
        // When no card matches, the error lists every text the list holds.
        throw new AssertionError("no card " + title + " in " + HomeJobsTest.texts(list));
    }

    @Test
    public void thingsToDoCardsShowAndActOnTheProfile() throws Exception {
        // The unverified email gives the user a verify-email card.
        StandInServer.store().user("asha.rao@example.com").emailVerified = false;
        HomeJobsTest.home();
        // The server then offers a normal update, which the next start, already logged in, picks
        // up.
        StandInServer.setUpdateType("NORMAL");
        // the next start, logged in, finds the newer version
        final XtrMasterScreen home = (XtrMasterScreen) AppRun.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 20000);
        final Application app = RuntimeEnvironment.getApplication();
        // The profile cards are kept by card type; the wait ends once the DATA entry exists.
        assertTrue("the profile cards are made", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CoreSystemContext) app).getActionCardItems().containsKey(XtrActionCardItem.ACTION_CARD_TYPE.DATA.toString());
            }
        }, 10000));
        // The right-hand image shows the things-to-do fragment.
        home.findViewById(com.selsadex.R.id.imgRight).performClick();
        ListView list = (ListView) HomeJobsTest.shown(home, ThingsToDoFragment.class).getView().findViewById(com.selsadex.R.id.lstThings);
        while (AppRun.nextStarted(home) != null) continue;
        // The loop above drains started intents, so the next one checked comes from the update
        // button.
        View update = card(list, "Update available");
        // The card's text must have its %s placeholder filled.
        assertFalse(HomeJobsTest.texts(update), HomeJobsTest.texts(update).contains("%s"));
        update.findViewById(com.selsadex.R.id.btnResend).performClick();
        // The update button opens the store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.selsadex.ruby", AppRun.nextStarted(home).getData().toString());

        GridView groups = (GridView) card(list, "Asha's Blood Group").findViewById(com.selsadex.R.id.grdBooldGroup);
        for (int i = 0; i < groups.getAdapter().getCount(); i++)
            if (((Mlov) groups.getAdapter().getItem(i)).getValue().equals("B+"))
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
        // The chosen blood group reaches the server as its id in the profile PUT body.
        awaitServer("the blood group", "\"bloodGroup\":12");
        ViewGroup statuses = (ViewGroup) card(list, "Asha's Marital Status").findViewById(com.selsadex.R.id.lnrMaritalStatus);
        for (int i = 0; i < statuses.getChildCount(); i++)
            if (HomeJobsTest.texts(statuses.getChildAt(i)).contains("Married")) statuses.getChildAt(i).performClick();
        awaitServer("the marital status", "\"maritalStatusId\":7");
        // the done button reads the place from the card the list shows
        AppRun.idleFor(300);
        // The edit text is found through the list, then its ancestors are climbed to the list's
        // direct child, the card row that owns the done button.
        View location = ((View) list.findViewById(com.selsadex.R.id.edtBaseLocation).getParent());
        while (location.getParent() != list) location = (View) location.getParent();
        ((EditText) location.findViewById(com.selsadex.R.id.edtBaseLocation)).setText("Kothrud");
        location.findViewById(com.selsadex.R.id.imgDone).performClick();
        awaitServer("the base location", "\"area\":\"Kothrud\"");
        View day = card(list, "Asha's day schedule");
        day.findViewById(com.selsadex.R.id.lnrLunch).performClick();
        AppRun.idleFor(300);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming 12:30 shows '12:30' on the row, while the stored row below holds '12:30 pm'
        // beside the defaults '08:00 am' and '08:00 pm'.
        picker.updateTime(12, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12:30", ((TextView) day.findViewById(com.selsadex.R.id.lnrLunch).findViewById(com.selsadex.R.id.txtScheduleTime)).getText().toString());
        day.findViewById(com.selsadex.R.id.imgDone).performClick();
        assertTrue("the day schedule stored", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeJobsTest.rows("PatientDaySchedule WHERE patientId = 301 AND breakfast = '08:00 am' AND lunch = '12:30 pm'"
                        + " AND dinner = '08:00 pm'") == 1;
            }
        }, 5000));
        // Resend on the verify card makes the server record a message for the user.
        card(list, "Verify your email").findViewById(com.selsadex.R.id.btnResend).performClick();
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().lastMessage("asha.rao@example.com") != null;
            }
        }, 10000));
    }

    static void awaitServer(String what, final String sent) {
        boolean arrived = AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every recorded profile PUT body for the fragment, so any earlier request
                // containing it also passes.
                for (String r : StandInServer.store().requests("PUT /XtrWS/services/patient/profile"))
                    if (r.contains(sent)) return true;
                return false;
            }
        }, 10000);
        // On timeout the message lists the profile requests the server did record.
        assertTrue(what + " reaches the server: " + StandInServer.store().requests("profile"), arrived);
    }
}
