package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.DoctorJobsTest.click;
import static com.selsadex.xtremum.fragment.DoctorJobsTest.count;
import static com.selsadex.xtremum.fragment.DoctorJobsTest.logIn;
import static com.selsadex.xtremum.fragment.DoctorJobsTest.nameList;
import static com.selsadex.xtremum.fragment.DoctorJobsTest.position;
import static com.selsadex.xtremum.fragment.DoctorJobsTest.shown;
import static com.selsadex.xtremum.fragment.DoctorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.R;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StandInServer;

/** Book, see and manage appointments, from the logged-in master screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    static List<JsonObject> serverAppointments() {
        return StandInServer.store().records("appointment");
    }

    /** Waits for the message among the toasts shown since the last one checked (others' answers may toast too). */
    static void toast(final String text) {
        waitFor("toast " + text, new DoctorJobsTest.Check() {
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
        ShadowToast.reset();
    }

    static void toast(XtrMasterScreen master, int message) {
        toast(master.getString(message));
    }

    static View row(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String value(Fragment f, int rowId) {
        return ((TextView) row(f, rowId).findViewById(R.id.txtRight)).getText().toString();
    }

    static void book(Fragment form) {
        form.getView().findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(200);
    }

    static void answer(int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog (last toast: " + ShadowToast.getTextOfLatestToast() + ")", d);
        d.getButton(button).performClick();
        AppRun.idleFor(200);
    }

    /** The tab index (1..7 days ahead) of the next day the doctor works, Calendar weekdays as in ~DoctorHours. */
    static int nextWorkday(String weekdays) {
        Calendar c = Calendar.getInstance();
        for (int i = 1; i <= 7; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (("," + weekdays + ",").contains("," + c.get(Calendar.DAY_OF_WEEK) + ",")) return i;
        }
        throw new AssertionError();
    }

    static String day(int daysAhead, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /** Opens the time slots from the form, turns to the tab of the day and answers its morning grid. */
    static GridView slots(XtrMasterScreen master, Fragment form, int dayTab) {
        row(form, R.id.rltDateAndTime).performClick();
        TimeSlotTabFragment tabs = shown(master, TimeSlotTabFragment.class);
        ((LinearLayout) ((android.view.ViewGroup) tabs.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(dayTab).performClick();
        AppRun.idleFor(300);
        final TimeSlotFragment page = shown(master, TimeSlotFragment.class);
        final GridView grid = (GridView) page.getView().findViewById(R.id.gvMorningSlots);
        waitFor("morning slots", new DoctorJobsTest.Check() {
            public boolean holds() {
                return page.getView().findViewById(R.id.pbMorning).getVisibility() == View.GONE;
            }
        });
        return grid;
    }

    static String slot(GridView grid, int i) {
        return ((com.selsadex.model.TimeSlot) grid.getAdapter().getItem(i)).getTimeSlot();
    }

    static void pick(GridView grid, int i) {
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
        AppRun.idleFor(300);
    }

    /** Home, Book appointment, the member, then the doctor picked by name search. */
    static BookAppointmentFragment formWithDoctor(XtrMasterScreen master, final String doctor) {
        master.findViewById(R.id.lnrBookAppointment).performClick();
        BookAppointmentFragment form = shown(master, BookAppointmentFragment.class);
        ((Spinner) row(form, R.id.rltFamilyMember).findViewById(R.id.spinner)).setSelection(1);
        AppRun.idleFor(100);
        row(form, R.id.rltDoctor).performClick();
        android.widget.ListView list = nameList(master, doctor);
        click(list, position(list, doctor));
        form = shown(master, BookAppointmentFragment.class);
        final BookAppointmentFragment f = form;
        waitFor("the doctor's clinic", new DoctorJobsTest.Check() {
            public boolean holds() {
                return value(f, R.id.rltDoctor).equals(doctor)
                        && ((Spinner) row(f, R.id.rltLocation).findViewById(R.id.spinner)).getSelectedItem() != null;
            }
        });
        return form;
    }

    // ------------------------------------------------------------------ 4. book an appointment

    @Test
    public void bookAFreeSlotRegisteringAtTheHospitalFirst() throws Exception {
        final XtrMasterScreen master = logIn();
        BookAppointmentFragment form = formWithDoctor(master, "Sana Shaikh");
        assertEquals("Sana Shaikh", value(form, R.id.rltDoctor));
        assertEquals("City Care Hospital - Baner", ((com.selsadex.model.Location) ((Spinner) row(form, R.id.rltLocation)
                .findViewById(R.id.spinner)).getSelectedItem()).getLocation_name());

        row(form, R.id.rltProblems).performClick();
        DescribeProblemFragment problems = shown(master, DescribeProblemFragment.class);
        ((LinearLayout) problems.getView().findViewById(R.id.lnrAnswersRow1)).getChildAt(2).findViewById(R.id.btnDay).performClick();
        ((XtrEditText) problems.getView().findViewById(R.id.edtSearch)).setText("Knee pain");
        book(problems);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(200);
        assertEquals("Knee pain,3 days", value(form, R.id.rltProblems));
        ((Spinner) row(form, R.id.rltVisitReason).findViewById(R.id.spinner)).setSelection(1);

        int tab = nextWorkday("1,2,3,4,5,6");
        GridView grid = slots(master, form, tab);
        assertEquals("09:30 AM", slot(grid, 0));
        assertEquals("09:50 AM", slot(grid, 1));
        pick(grid, 0);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(200);
        assertEquals(day(tab, "dd MMM, yyyy") + " 09:30 AM", value(form, R.id.rltDateAndTime));

        book(form);
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor("booked at the server", new DoctorJobsTest.Check() {
            public boolean holds() {
                return serverAppointments().size() == 1;
            }
        });
        JsonObject kept = serverAppointments().get(0);
        assertEquals("3", kept.get("doctorId").getAsString());
        assertEquals("12", kept.get("locationId").getAsString());
        assertEquals("201", kept.get("personId").getAsString());
        assertEquals(day(tab, "yyyy-MM-dd") + " 09:30:00", kept.get("appointmentDate").getAsString());
        assertEquals("Knee pain,3 days", kept.get("chiefComplaint").getAsString());
        assertEquals("FOLLOW", kept.get("reasonForVisit").getAsString());
        assertEquals("1001", kept.get("accountName").getAsString());
        assertEquals(StandInServer.store().records("mrn").get(0).get("mrn").getAsString(), kept.get("exMrn").getAsString());
        toast(master, R.string.AppointmentBookedMsg);
        shown(master, UpcomingEventsFragment1.class);
        assertEquals(1, count("SELECT COUNT(*) FROM PatientAppointment WHERE appoimentId = " + kept.get("appoimentId").getAsString()
                + " AND appointmentDate = '" + day(tab, "yyyy-MM-dd") + " 09:30:00'"));

        BookAppointmentFragment again = formWithDoctor(master, "Sana Shaikh");
        GridView left = slots(master, again, tab);
        assertEquals("the booked slot is no longer offered", "09:50 AM", slot(left, 0));
        pick(left, 0);
        assertEquals("one appointment a day with a doctor", master.getString(R.string.SlotSelectionNotAllowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        shown(master, TimeSlotFragment.class);
    }

    /** An appointment the hospital holds (booked at its desk or by another patient). */
    static JsonObject held(long id, long person, String doctorId, String locationId, String date, String visitTypeId) {
        JsonObject a = new JsonObject();
        a.addProperty("appoimentId", id);
        a.addProperty("personId", person);
        a.addProperty("doctorId", doctorId);
        a.addProperty("doctorName", doctorId.equals("3") ? "Sana Shaikh" : "Meera Kulkarni");
        a.addProperty("locationId", locationId);
        a.addProperty("appointmentDate", date);
        a.addProperty("chiefComplaint", "Check-up");
        a.addProperty("visitTypeId", visitTypeId);
        a.addProperty("reasonForVisitId", "57");
        a.addProperty("isCancelled", false);
        a.addProperty("isDeleted", false);
        a.addProperty("lastTimestamp", "2024-01-01 10:00:00");
        serverAppointments().add(a);
        return a;
    }

    @Test
    public void eachMissingChoiceShowsItsMessageAndASlotTakenMeanwhileItsError() throws Exception {
        XtrMasterScreen master = logIn();
        master.findViewById(R.id.lnrBookAppointment).performClick();
        BookAppointmentFragment form = shown(master, BookAppointmentFragment.class);
        book(form);
        toast(master, R.string.PleaseSelectMember);
        row(form, R.id.rltDateAndTime).performClick();
        toast(master, R.string.PleaseSelectMember);
        ((Spinner) row(form, R.id.rltFamilyMember).findViewById(R.id.spinner)).setSelection(1);
        AppRun.idleFor(100);
        book(form);
        toast(master, R.string.PleaseSelectDoctor);
        row(form, R.id.rltDateAndTime).performClick();
        toast(master, R.string.PleaseSelectDoctor);

        form = formWithDoctor(master, "Sana Shaikh");
        book(form);
        toast(master, R.string.PleaseSelectDateAndTime);
        row(form, R.id.rltProblems).performClick();
        DescribeProblemFragment problems = shown(master, DescribeProblemFragment.class);
        ((LinearLayout) problems.getView().findViewById(R.id.lnrAnswersRow1)).getChildAt(1).findViewById(R.id.btnDay).performClick();
        book(problems);
        toast("Please describe your problems.");
        master.onBackPressed();

        int tab = nextWorkday("1,2,3,4,5,6");
        form = shown(master, BookAppointmentFragment.class);
        pick(slots(master, form, tab), 1);
        form = shown(master, BookAppointmentFragment.class);
        held(900, 999, "3", "12", day(tab, "yyyy-MM-dd") + " 09:50:00", "1");
        book(form);
        answer(DialogInterface.BUTTON_NEGATIVE);
        toast("Selected Time slot is no longer available");
        assertEquals(1, serverAppointments().size());
        assertEquals(0, count("SELECT COUNT(*) FROM PatientAppointment"));
    }
}
