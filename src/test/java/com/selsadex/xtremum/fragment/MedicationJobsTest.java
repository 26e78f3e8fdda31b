/*
 * Tests the medications page through RecordsRun's helpers, checking saved fields, list rows and
 * the reminder alarms scheduled with AlarmManager. alarmTimes turns every scheduled alarm into a
 * sorted "HH:MM" string, so checks ignore dates and scheduling order. One test walks a single
 * medication through adding with reminders, a frequency change, discontinuing and deletion. The
 * other checks that saving with no drug is refused.
 */
package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 3: a family member's medications with intake reminders. */
@RunWith(AppTestRunner.class)
public class MedicationJobsTest extends RecordsRun {

    /**
     * Only hour and minute are kept, and the list is sorted. A twice-daily reminder therefore
     * reads "[07:30, 20:00]" whichever alarm was set first.
     */
    private List<String> alarmTimes() {
        List<String> times = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) master.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            times.add(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        java.util.Collections.sort(times);
        return times;
    }

    @Test
    public void addWithRemindersDiscontinueAndDelete() throws Exception {
        MedicationFragment list = (MedicationFragment) page(2);
        MedicationDetailFragment detail = add(MedicationDetailFragment.class);
        detail.getView().findViewById(R.id.lnrMedicationName).performClick();
        // The first hit for "glyc" is the drug, stored as drugId "7003". The 700 ms idle lets the
        // form finish reacting before the spinners are set.
        pick("glyc", 0);
        AppRun.idleFor(700);
        ((Spinner) detail.getView().findViewById(R.id.rltFrequency).findViewById(R.id.spinner)).setSelection(2);
        ((Spinner) detail.getView().findViewById(R.id.rltDose).findViewById(R.id.spinner)).setSelection(2);
        AppRun.idleFor(300);
        ((Switch) detail.getView().findViewById(R.id.switchReminder)).setChecked(true);
        // The morning slot's time text opens the "timePicker" dialog fragment, set here to 7:30.
        // The night slot keeps its own time, so two alarms and two ReminderTime rows result.
        detail.getView().findViewById(R.id.rltMorning).findViewById(R.id.txtRight).performClick();
        AppRun.idleFor(300);
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) detail.getChildFragmentManager().findFragmentByTag("timePicker")).getDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.medication_added_successfully);
        JsonObject saved = stored("medication").get(0);
        assertEquals("7003", saved.get("drugId").getAsString());
        assertEquals("43", saved.get("frequencyId").getAsString());
        assertEquals("49", saved.get("doseId").getAsString());
        assertEquals("26", saved.get("statusId").getAsString());
        assertEquals("[07:30, 20:00]", alarmTimes().toString());
        assertEquals(2, count("SELECT COUNT(*) FROM ReminderTime"));
        assertEquals("Glycomet(500)\nTwice a day (1-0-1)\nOngoing\n", rows(list));

        tapRow((ListView) list.listView, 0);
        detail = shown(MedicationDetailFragment.class);
        assertTrue(texts(detail.getView()).contains("Glycomet(500mg)\nDose\n1 tablet\nStatus\nActive\nFrequency\n1 - 0 - 1"));
        // once a day: the stored morning time stays, the hidden night slot's alarm goes; the dose is unset
        detail.getView().findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(700);
        ((Spinner) detail.getView().findViewById(R.id.rltFrequency).findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) detail.getView().findViewById(R.id.rltDose).findViewById(R.id.spinner)).setSelection(0);
        AppRun.idleFor(300);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.medication_updated_successfully);
        assertEquals("[07:30]", alarmTimes().toString());
        saved = stored("medication").get(0);
        assertEquals("42", saved.get("frequencyId").getAsString());
        assertEquals("0", saved.get("doseId").getAsString());
        // The next save shows the same update toast, so the toasts are cleared to make expectToast
        // see a new one.
        ShadowToast.reset();

        tapRow((ListView) list.listView, 0);
        detail = shown(MedicationDetailFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(700);
        ((Spinner) detail.getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1);
        AppRun.idleFor(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idleFor(300);
        assertEquals("alarms cancelled", "[]", alarmTimes().toString());
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.medication_updated_successfully);
        assertEquals("27", saved.get("statusId").getAsString());
        // A discontinued medication is missing from the default list. It appears under filter 1,
        // from where it is deleted.
        assertEquals("", rows(list));

        filter(list, 1);
        tapRow((ListView) list.listView, 0);
        detail = shown(MedicationDetailFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        delete(detail);
        expectToast(R.string.medication_deleted_successfully);
        // Deletion marks the record isDeleted rather than removing it, and the list shows nothing.
        assertTrue(saved.get("isDeleted").getAsBoolean());
        assertEquals("", rows(list));
    }

    @Test
    public void noDrugChosenIsRefused() {
        // With no drug chosen, saving is refused with a toast and no medication record is stored.
        page(2);
        MedicationDetailFragment detail = add(MedicationDetailFragment.class);
        AppRun.idleFor(700);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.medication_msg);
        assertTrue(stored("medication").isEmpty());
    }
}
