/*
 * Tests the lab-test records page through RecordsRun's helpers: page opens a records tab, add
 * opens a detail form, and stored reads the server's records. The seed hook fills the server store
 * only for the test whose name starts with "aReportOnTheServer"; the other tests start with no lab
 * tests. One test adds a test with sub-test results and two attachments. Another opens a report
 * synced from the server. The last checks validation and the reminders of a future test.
 */
package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stubserver.Store;

/** Job 4: a family member's lab tests with sub-test results, report files and a reminder. */
@RunWith(AppTestRunner.class)
public class LabTestJobsTest extends RecordsRun {
    /**
     * The document body the server holds for report 902. The viewer must receive exactly these
     * bytes after the download.
     */
    private static final byte[] SERVER_REPORT = "%PDF-1.4 lipid profile report".getBytes();


    @Override
    void seed(Store store) {
        // Seeding is chosen by the running test's method name, so only the server-report test gets
        // a lab test and a report.
        if (!test.getMethodName().startsWith("aReportOnTheServer")) return;
        // The lab test and its report share patientLabtestId 901. The file key "document/902"
        // matches the report's id, which the app later fetches as document/902/LTR.
        store.records("labtest").add(JsonParser.parseString("{patientLabtestId:901,patientId:'301',codeId:'6002',description:'Lipid profile',"
                + "recommendedDate:'02 Feb, 2024 08:00:00 AM',recommendedBy:'Dr Mehta',labStatusId:'31',isDeleted:false,"
                + "lastTimestamp:'01 Mar, 2024 10:00:00 AM'}").getAsJsonObject());
        store.records("labtest_report").add(JsonParser.parseString("{patientLabtestReportId:902,patientLabtestId:901,patientId:'301',"
                + "codeId:6002,labReportName:'lipid-profile',fileName:'lipid-profile',fileExtension:'pdf',isDeleted:false,"
                + "lastTimestamp:'01 Mar, 2024 10:00:00 AM'}").getAsJsonObject());
        store.files.put("document/902", SERVER_REPORT);
    }

    /**
     * Finds the attachment row whose name text matches and returns that name view, which is the
     * click target. Returning null lets waitFor keep polling until a synced row appears.
     */
    private View attachment(LabTestDetailFragment detail, String name) {
        ViewGroup rows = (ViewGroup) detail.getView().findViewById(R.id.lnrAttachmentList);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtDocumentName)).getText().toString().equals(name))
                return rows.getChildAt(i).findViewById(R.id.txtDocumentName);
        return null;
    }

    @Test
    public void addATestWithResultsAndReportsFromCameraAndGallery() throws Exception {
        LabtestFragment list = (LabtestFragment) page(5);
        LabTestDetailFragment detail = add(LabTestDetailFragment.class);
        detail.getView().findViewById(R.id.lnrLabTestName).performClick();
        // The first hit for "blood count" becomes the test. It is stored as codeId "6001" and
        // listed as "Complete blood count".
        pick("blood count", 0);
        final ViewGroup subtests = (ViewGroup) detail.getView().findViewById(R.id.lnrSubLabtest);
        // The chosen test's three sub-test rows appear asynchronously. The second row's filter
        // button marks its value abnormal, which is stored as isAbnormal true.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return subtests.getChildCount() == 3;
            }
        });
        ((TextView) subtests.getChildAt(0).findViewById(R.id.txtTestData)).setText("13.5");
        ((TextView) subtests.getChildAt(1).findViewById(R.id.txtTestData)).setText("12");
        subtests.getChildAt(1).findViewById(R.id.btnFilter).performClick();
        detail.getView().findViewById(R.id.rltDateTime).performClick();
        // Months are zero-based here, so 5 is June: the stored recommendedDate reads "10 Jun, 2024
        // 09:30:00 AM".
        pickDateTime(2024, 5, 10, 9, 30);
        ((Spinner) detail.getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1);
        // The attachment button is pressed twice, first for a photo and then for a gallery PNG.
        // That gives two labtest_report records, and the second one's uploaded bytes equal the
        // PNG's.
        detail.getView().findViewById(R.id.rltAddAttachment).findViewById(R.id.txtLeft).performClick();
        takePhoto();
        detail.getView().findViewById(R.id.rltAddAttachment).findViewById(R.id.txtLeft).performClick();
        byte[] scan = picture(Color.RED, Bitmap.CompressFormat.PNG);
        pickFromGallery("cbc-report.png", scan);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.Labtest_added_successfully);

        JsonObject test = stored("labtest").get(0);
        assertEquals("6001", test.get("codeId").getAsString());
        assertEquals("10 Jun, 2024 09:30:00 AM", test.get("recommendedDate").getAsString());
        assertEquals("31", test.get("labStatusId").getAsString());
        assertEquals("[13.5, 12]", "[" + stored("labtestResult").get(0).get("observedValue").getAsString() + ", "
                + stored("labtestResult").get(1).get("observedValue").getAsString() + "]");
        assertTrue(stored("labtestResult").get(1).get("isAbnormal").getAsBoolean());
        assertEquals(2, stored("labtest_report").size());
        assertArrayEquals(scan, stubserver.StandInServer.store().files.get("document/" + stored("labtest_report").get(1).get("patientLabtestReportId").getAsString()));
        // A plain-text match on the description finds no local row, so the description is not kept
        // in clear in PatientLabtest.
        assertEquals("stored encrypted", 0, count("SELECT COUNT(*) FROM PatientLabtest WHERE description = 'Complete blood count'"));

        filter(list, 1);
        assertTrue(rows(list).startsWith("Complete blood count\n"));
        tapRow((ListView) list.listView, 0);
        detail = shown(LabTestDetailFragment.class);
        // After the idle, the detail shows each result with its unit and a normal or abnormal
        // label. Opening the gallery attachment hands the viewer the same PNG bytes.
        AppRun.idleFor(1000);
        String shown = texts(detail.getView());
        assertTrue(shown, shown.contains("13.5 g/dL, It's normal\nHaemoglobin\n") && shown.contains("12 10^3/uL, It's abnormal\nWhite cell count\n"));
        attachment(detail, "cbc-report").performClick();
        assertArrayEquals(scan, viewed());
    }

    @Test
    public void aReportOnTheServerIsSyncedAndOpenedOverHttps() throws Exception {
        LabtestFragment list = (LabtestFragment) page(5);
        // The seeded test appears under filter 2. Its report row shows up once syncing has
        // finished.
        filter(list, 2);
        assertTrue(rows(list).startsWith("Lipid profile\n"));
        tapRow((ListView) list.listView, 0);
        final LabTestDetailFragment detail = shown(LabTestDetailFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return attachment(detail, "lipid-profile") != null;
            }
        });
        attachment(detail, "lipid-profile").performClick();
        // The click downloads the report over the server's document path. The test waits for that
        // request, then idles so the viewer gets the file.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !stubserver.StandInServer.store().requests("GET /XtrWS/services/document/902/LTR").isEmpty();
            }
        });
        AppRun.idleFor(1000);
        assertArrayEquals(SERVER_REPORT, viewed());
    }

    @Test
    public void noTestOrNoDateIsRefusedAndAPlannedTestGetsItsReminders() throws Exception {
        page(5);
        LabTestDetailFragment detail = add(LabTestDetailFragment.class);
        // Saving with no test and then with no date is refused with separate toasts, and nothing
        // is stored.
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.labtest_msg);
        detail.getView().findViewById(R.id.lnrLabTestName).performClick();
        pick("tsh", 0);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.please_select_Date_And_Time);
        assertTrue(stored("labtest").isEmpty());

        // A date in next year makes this a planned test, stored with labStatusId "28". The
        // past-dated test in the first test was stored with "31".
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        detail.getView().findViewById(R.id.rltDateTime).performClick();
        // Month 2 is March, so the test is set for 4 March at 10:00. The expected reminders are at
        // 09:45 and at 08:00 that day.
        pickDateTime(year, 2, 4, 10, 0);
        ((Switch) detail.getView().findViewById(R.id.switchReminder)).setChecked(true);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.Labtest_added_successfully);
        assertEquals("28", stored("labtest").get(0).get("labStatusId").getAsString());
        StringBuilder alarms = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) master.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            // Calendar months start at zero, so 1 is added. Each alarm is written as "YYYY-MM-DD
            // HH:MM;" so the whole string can be searched for both reminder times.
            alarms.append(String.format("%d-%02d-%02d %02d:%02d;", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        assertTrue(alarms.toString(), alarms.toString().contains(year + "-03-04 09:45;") && alarms.toString().contains(year + "-03-04 08:00;"));
    }
}
