package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.testsupport.AppRun;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StandInServer;

/** Book, see and manage appointments, video consults, paying and the vendor widget: logged in, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AppointmentJobsTest {

    /**
     * A live list from the server's store: adding to it, as held does, changes what the server
     * answers.
     */
    static List<JsonObject> serverAppointments() {
        return StandInServer.store().records("appointment");
    }

    /** Waits for the message among the toasts shown since the last one checked (others' answers may toast too). */
    static void toast(final String text) {
        // ShadowToast keeps every toast since its last reset, so the wait ends once the text has
        // shown at any point in that span.
        waitFor("toast " + text, new DoctorJobsTest.Check() {
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
        // Resetting after a match makes the next call see only later toasts, so a message expected
        // twice must really show twice.
        ShadowToast.reset();
    }

    static void toast(XtrMasterScreen master, int message) {
        toast(master.getString(message));
    }

    static View row(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Form rows hold their value in a txtRight child; rowId selects the row.
     */
    static String value(Fragment f, int rowId) {
        return ((TextView) row(f, rowId).findViewById(R.id.txtRight)).getText().toString();
    }

    static void book(Fragment form) {
        form.getView().findViewById(R.id.btnRight).performClick();
        // The short idle lets the click's posted work run and any dialog appear before the caller
        // looks.
        AppRun.idleFor(200);
    }

    static void answer(int button) {
        // Takes the most recent alert dialog, so the caller must answer right after the action
        // that raised it. The failure message quotes the last toast for when no dialog came.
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
        // Reached only when no day in the next seven matches, for example an empty list.
        throw new AssertionError();
    }

    static String day(int daysAhead, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Locale.US keeps MMM as English month abbreviations whatever the default locale.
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
        // The grid exists before its slots arrive. The morning progress bar turning GONE means
        // loading ended, with or without slots.
        waitFor("morning slots", new DoctorJobsTest.Check() {
            public boolean holds() {
                return page.getView().findViewById(R.id.pbMorning).getVisibility() == View.GONE;
            }
        });
        return grid;
    }

    static String slot(GridView grid, int i) {
        // Reads the item behind a cell, so its time is checked without rendering the cell.
        return ((com.selsadex.model.TimeSlot) grid.getAdapter().getItem(i)).getTimeSlot();
    }

    static void pick(GridView grid, int i) {
        // Builds the cell's view and passes it to performItemClick, which calls the grid's item
        // listener as a tap would.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
        AppRun.idleFor(300);
    }

    static void chooseMember(final BookAppointmentFragment form) {
        ((Spinner) row(form, R.id.rltFamilyMember).findViewById(R.id.spinner)).setSelection(1);
        waitFor("the member chosen", new DoctorJobsTest.Check() {
            public boolean holds() {
                return form.selectedMember != null;
            }
        });
    }

    /** Home, Book appointment, the member, then the doctor picked by name search. */
    static BookAppointmentFragment formWithDoctor(XtrMasterScreen master, final String doctor) {
        master.findViewById(R.id.lnrBookAppointment).performClick();
        BookAppointmentFragment form = shown(master, BookAppointmentFragment.class);
        chooseMember(form);
        row(form, R.id.rltDoctor).performClick();
        // nameList searches by the name, and position finds that name's row.
        ListView list = nameList(master, doctor);
        click(list, position(list, doctor));
        form = shown(master, BookAppointmentFragment.class);
        final BookAppointmentFragment f = form;
        // Picking a doctor returns to the form, which then loads the doctor's clinics. The wait
        // ends once the name shows and a clinic is selected.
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

        // The third answer in the first row supplies the "3 days" part of the complaint, and the
        // search text supplies "Knee pain"; the form joins them with a comma.
        row(form, R.id.rltProblems).performClick();
        DescribeProblemFragment problems = shown(master, DescribeProblemFragment.class);
        ((LinearLayout) problems.getView().findViewById(R.id.lnrAnswersRow1)).getChildAt(2).findViewById(R.id.btnDay).performClick();
        ((XtrEditText) problems.getView().findViewById(R.id.edtSearch)).setText("Knee pain");
        book(problems);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(200);
        assertEquals("Knee pain,3 days", value(form, R.id.rltProblems));
        ((Spinner) row(form, R.id.rltVisitReason).findViewById(R.id.spinner)).setSelection(1);

        // In Calendar numbering "1,2,3,4,5,6" is Sunday to Friday, the days this doctor's slots
        // are expected on.
        int tab = nextWorkday("1,2,3,4,5,6");
        GridView grid = slots(master, form, tab);
        // The first morning slots are 09:30 and 09:50, twenty minutes apart.
        assertEquals("09:30 AM", slot(grid, 0));
        assertEquals("09:50 AM", slot(grid, 1));
        pick(grid, 0);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(200);
        assertEquals(day(tab, "dd MMM, yyyy") + " 09:30 AM", value(form, R.id.rltDateAndTime));

        book(form);
        // Booking first asks a question, and the negative button is the one that goes on. The
        // member is then registered at the hospital, and the resulting MRN travels with the
        // appointment as exMrn.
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
        // The server receives yyyy-MM-dd HH:mm:ss while the form shows dd MMM, yyyy hh:mm a.
        assertEquals(day(tab, "yyyy-MM-dd") + " 09:30:00", kept.get("appointmentDate").getAsString());
        assertEquals("Knee pain,3 days", kept.get("chiefComplaint").getAsString());
        assertEquals("FOLLOW", kept.get("reasonForVisit").getAsString());
        assertEquals("1001", kept.get("accountName").getAsString());
        assertEquals(StandInServer.store().records("mrn").get(0).get("mrn").getAsString(), kept.get("exMrn").getAsString());
        toast(master, R.string.AppointmentBookedMsg);
        shown(master, UpcomingEventsFragment1.class);
        // The local row carries the server's id and the same date text, so both sides agree on the
        // booking.
        assertEquals(1, count("SELECT COUNT(*) FROM PatientAppointment WHERE appoimentId = " + kept.get("appoimentId").getAsString()
                + " AND appointmentDate = '" + day(tab, "yyyy-MM-dd") + " 09:30:00'"));

        BookAppointmentFragment again = formWithDoctor(master, "Sana Shaikh");
        GridView left = slots(master, again, tab);
        // 09:30 is now taken, so 09:50 moves to index 0.
        assertEquals("the booked slot is no longer offered", "09:50 AM", slot(left, 0));
        pick(left, 0);
        // A second slot on a day the member already has an appointment with this doctor raises a
        // dialog instead of returning to the form. Its positive button leaves the slot grid shown.
        assertEquals("one appointment a day with a doctor", master.getString(R.string.SlotSelectionNotAllowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        shown(master, TimeSlotFragment.class);
    }

    /** A care-team entry's details book that entry's doctor. */
    @Test
    public void bookFromACareTeamEntry() throws Exception {
        final XtrMasterScreen master = logIn();
        DoctorJobsTest.openFindDoctor(master);
        // Adding to the care team is checked through the local CareTeam table rather than a
        // screen.
        DoctorJobsTest.row(nameList(master, "Sana Shaikh"), "Sana").findViewById(R.id.imgAddToCareTeam).performClick();
        waitFor("in the care team", new DoctorJobsTest.Check() {
            public boolean holds() {
                return count("SELECT COUNT(*) FROM CareTeam WHERE doctorId = '3'") == 1;
            }
        });
        // Tapping the first care-team entry opens its detail, whose book button starts a form with
        // that entry's doctor already set.
        click(DoctorJobsTest.careTeamPage(master, shown(master, HomeContainerFragment.class)), 0);
        shown(master, SearchDetailFragment.class).getView().findViewById(R.id.btnBook).performClick();
        BookAppointmentFragment form = shown(master, BookAppointmentFragment.class);
        chooseMember(form);
        row(form, R.id.rltProblems).performClick();
        DescribeProblemFragment problems = shown(master, DescribeProblemFragment.class);
        ((XtrEditText) problems.getView().findViewById(R.id.edtSearch)).setText("Knee pain");
        book(problems);
        form = shown(master, BookAppointmentFragment.class);
        ((Spinner) row(form, R.id.rltVisitReason).findViewById(R.id.spinner)).setSelection(1);
        pick(slots(master, form, nextWorkday("1,2,3,4,5,6")), 0);
        book(shown(master, BookAppointmentFragment.class));
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor("booked at the server", new DoctorJobsTest.Check() {
            public boolean holds() {
                return serverAppointments().size() == 1;
            }
        });
        assertEquals("3", serverAppointments().get(0).get("doctorId").getAsString());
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
        // Missing choices are caught in order: member, then doctor, then date and time. Opening
        // the slots without a member or doctor toasts the same message as booking does.
        book(form);
        toast(master, R.string.PleaseSelectMember);
        row(form, R.id.rltDateAndTime).performClick();
        toast(master, R.string.PleaseSelectMember);
        chooseMember(form);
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
        // An empty complaint text is refused with a literal message rather than a string resource.
        toast("Please describe your problems.");
        master.onBackPressed();

        int tab = nextWorkday("1,2,3,4,5,6");
        form = shown(master, BookAppointmentFragment.class);
        // the server out of reach: the day's grids stop loading and offer no slot
        StandInServer.stop();
        slots(master, form, tab);
        assertTrue(shown(master, TimeSlotFragment.class).getView().findViewById(R.id.txtNoMorningSlot).isShown());
        // Restarted before going back, so the next slot load succeeds.
        StandInServer.start();
        master.onBackPressed();
        form = shown(master, BookAppointmentFragment.class);
        // Index 1 is 09:50, the slot that someone else takes just below, after the pick.
        pick(slots(master, form, tab), 1);
        form = shown(master, BookAppointmentFragment.class);
        // Another person takes 09:50 between the pick and the booking. The server refuses the
        // booking, adds no record and the local table stays empty.
        held(900, 999, "3", "12", day(tab, "yyyy-MM-dd") + " 09:50:00", "1");
        book(form);
        answer(DialogInterface.BUTTON_NEGATIVE);
        toast("Selected Time slot is no longer available");
        assertEquals(1, serverAppointments().size());
        assertEquals(0, count("SELECT COUNT(*) FROM PatientAppointment"));
    }

    // ------------------------------------------------------------------ 5. upcoming and past appointments

    static final String SOON = day(2, "yyyy-MM-dd") + " 10:00:00", PAST = day(-7, "yyyy-MM-dd") + " 11:00:00";

    /**
     * From the home fragment the extra right icon opens the upcoming-events list.
     */
    static ListView events(XtrMasterScreen master) {
        Fragment home = shown(master, com.selsadex.ruby.fragment.HomeFragment.class);
        home.getView().findViewById(R.id.imgRightExtra).performClick();
        return (ListView) shown(master, UpcomingEventsFragment1.class).getView().findViewById(R.id.lstView);
    }

    /**
     * The filter opens a popup list; option 1, as these tests use it, switches to past
     * appointments.
     */
    static void filter(XtrMasterScreen master, int option) {
        shown(master, UpcomingEventsFragment1.class).getView().findViewById(R.id.btnFilter).performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listViewpopup);
        options.performItemClick(options.getAdapter().getView(option, null, options), option, 0);
        AppRun.idleFor(300);
    }

    /**
     * Joins patient, doctor and date text with "|" so one string comparison checks the whole row.
     */
    static String rowText(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.txtPatientName)).getText() + "|" + ((TextView) row.findViewById(R.id.txtDoctorName)).getText()
                + "|" + ((TextView) row.findViewById(R.id.txtDate)).getText();
    }

    /**
     * Each date becomes an appointment for person 201, alternating by index between doctor 1 at
     * location 11 and doctor 3 at location 12. The extra one for person 999 must not sync: the
     * wait expects exactly dates.length local rows.
     */
    static XtrMasterScreen logInWithAppointments(final String... dates) throws Exception {
        XtrMasterScreen master = logIn(new Runnable() {
            public void run() {
                for (int i = 0; i < dates.length; i++)
                    held(801 + i, 201, i % 2 == 0 ? "1" : "3", i % 2 == 0 ? "11" : "12", dates[i], "1");
                held(899, 999, "1", "11", SOON, "1");
            }
        });
        final int n = dates.length;
        waitFor("appointments synced", new DoctorJobsTest.Check() {
            public boolean holds() {
                return count("SELECT COUNT(*) FROM PatientAppointment") == n;
            }
        });
        return master;
    }

    @Test
    public void seeUpcomingAndPastAppointmentsSyncedFromTheServer() throws Exception {
        // SOON goes to doctor 1 at index 0, and PAST to doctor 3 at index 1.
        XtrMasterScreen master = logInWithAppointments(SOON, PAST);
        // The list shows dates in the display format, so the server text is converted to match.
        String soon = DeviceUtilities.changeDateFormat(SOON, "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a");
        ListView list = events(master);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Asha's Appointment|Dr.Meera Kulkarni|City Care Hospital - Shivajinagar, " + soon, rowText(list, 0));
        filter(master, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).startsWith("Asha's Appointment|Dr.Sana Shaikh|City Care Hospital - Baner, "));

        master.onBackPressed();
        master.findViewById(R.id.lnrMyCare).performClick();
        // The care-team tab's list shows only upcoming appointments, one here, and the count
        // appears in the visible text.
        shown(master, CareTeamTabsFragment.class).getView().findViewById(R.id.imgRight).performClick();
        ListView all = (ListView) shown(master, UpcomingEventsFragment.class).getView().findViewById(R.id.lstAppointments);
        assertEquals(1, all.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(master).contains("1 " + master.getString(R.string.UpcomingEvent)));
    }

    @Test
    public void noUpcomingAppointmentOffersToBookOne() throws Exception {
        XtrMasterScreen master = logIn();
        ListView list = events(master);
        assertEquals(0, list.getAdapter().getCount());
        // An empty list shows the placeholder, and its action opens a booking form.
        assertTrue(AppRun.visibleTexts(master).contains(master.getString(R.string.NoUpcomingEventsPlaceholder)));
        shown(master, UpcomingEventsFragment1.class).getView().findViewById(R.id.txtAction).performClick();
        assertNotNull(shown(master, BookAppointmentFragment.class));
    }

    // ------------------------------------------------------------------ 6. manage one appointment

    /** The form of a reschedule or re-booking, once it has chosen the appointment's member and the doctor's clinic. */
    static BookAppointmentFragment preset(XtrMasterScreen master) {
        // Reschedule and re-booking open the form pre-filled. The wait ensures member and clinic
        // are set before slots are picked.
        final BookAppointmentFragment form = shown(master, BookAppointmentFragment.class);
        waitFor("the appointment's member and clinic", new DoctorJobsTest.Check() {
            public boolean holds() {
                return form.selectedMember != null && ((Spinner) row(form, R.id.rltLocation).findViewById(R.id.spinner)).getSelectedItem() != null;
            }
        });
        return form;
    }

    static EventsDetailFragment open(XtrMasterScreen master, ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        return shown(master, EventsDetailFragment.class);
    }

    @Test
    public void directionsRescheduleAndCancelAnUpcomingAppointment() throws Exception {
        final XtrMasterScreen master = logInWithAppointments(SOON);
        EventsDetailFragment detail = open(master, events(master), 0);
        String texts = AppRun.visibleTexts(master);
        assertTrue(texts, texts.contains("Dr.Meera Kulkarni") && texts.contains("City Care Hospital - Shivajinagar")
                && texts.contains("Routine check-up") && texts.contains("Check-up"));

        // Tapping the clinic's value starts a map screen carrying the clinic's coordinates and
        // address.
        row(detail, R.id.lnrLocation).findViewById(R.id.txtRight).performClick();
        Intent map = DoctorJobsTest.started(master);
        assertEquals(18.5308, map.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("City Care Hospital - Shivajinagar", map.getStringExtra("address"));
        Activity maps = AppRun.open(map);
        maps.findViewById(R.id.btnDrive).performClick();
        Intent drive = DoctorJobsTest.started(maps);
        // Drive builds a directions URL from the coordinates and aims the intent at the maps app's
        // package.
        assertEquals("http://maps.google.com/maps?daddr=18.5308,73.8478", drive.getData().toString());
        assertEquals("com.google.android.apps.maps", drive.getComponent().getPackageName());

        row(detail, R.id.lnrDateTime).findViewById(R.id.txtRight).performClick();
        BookAppointmentFragment form = preset(master);
        // For doctor 1, "1,2,3,4,5" is Sunday to Thursday.
        int tab = nextWorkday("1,2,3,4,5");
        GridView grid = slots(master, form, tab);
        // Index 2 on this doctor's grid is 09:30, as the date assertion below expects.
        pick(grid, 2);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(300);
        book(form);
        answer(DialogInterface.BUTTON_NEGATIVE);
        toast(master, R.string.AppointmentRescheduleMsg);
        // Index 0 is the member's appointment, seeded before the other person's, and rescheduling
        // changes its date rather than adding a record.
        JsonObject moved = serverAppointments().get(0);
        assertEquals(day(tab, "yyyy-MM-dd") + " 09:30:00", moved.get("appointmentDate").getAsString());
        assertEquals(1, count("SELECT COUNT(*) FROM PatientAppointment WHERE appointmentDate = '" + day(tab, "yyyy-MM-dd") + " 09:30:00'"));

        detail = open(master, events(master), 0);
        // Cancelling flags the appointment on server and local table alike and keeps the row.
        row(detail, R.id.lnrDelete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        toast(master, R.string.CancelRequestSuccessMsg);
        assertTrue(serverAppointments().get(0).get("isCancelled").getAsBoolean());
        assertEquals(1, count("SELECT COUNT(*) FROM PatientAppointment WHERE isCancelled = 1"));
    }

    @Test
    public void withinTheHourCallTheHospitalAndAPastOneIsRemovedOrRebooked() throws Exception {
        // Thirty minutes ahead falls in the window where cancel and reschedule are refused and the
        // hospital's number is offered instead.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        String inHalfAnHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(soon.getTime());
        final XtrMasterScreen master = logInWithAppointments(inHalfAnHour, PAST, day(-3, "yyyy-MM-dd") + " 10:00:00");
        EventsDetailFragment detail = open(master, events(master), 0);
        row(detail, R.id.lnrDelete).performClick();
        assertEquals(master.getString(R.string.CancelAppointmentTimeExpireMsg) + "+912025550102",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive button dials the number through a tel: URI.
        assertEquals("tel:+912025550102", DoctorJobsTest.started(master).getData().toString());
        row(detail, R.id.lnrDateTime).findViewById(R.id.txtRight).performClick();
        assertEquals(master.getString(R.string.RescheduleAppointmentMsg) + "+912025550102",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button closes the dialog and leaves the appointment uncancelled.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(serverAppointments().get(0).get("isCancelled").getAsBoolean());
        master.onBackPressed();
        AppRun.idleFor(300);

        filter(master, 1);
        ListView past = (ListView) shown(master, UpcomingEventsFragment1.class).getView().findViewById(R.id.lstView);
        // The two past dates, a week ago and three days ago, make up the past list; the half-hour
        // one is upcoming.
        assertEquals(2, past.getAdapter().getCount());
        detail = open(master, past, 0);
        // On a past appointment the delete row reads RemoveRecord rather than cancel.
        assertEquals(master.getString(R.string.RemoveRecord), ((TextView) detail.getView().findViewById(R.id.txtLabel)).getText().toString());
        long removed = detail.appointment.getAppointmentId();
        row(detail, R.id.lnrDelete).performClick();
        toast(master, R.string.RemoveRequestSuccessMsg);
        // The extra idle lets the removal reach the server before the records are compared.
        AppRun.idleFor(600);
        // Only the removed appointment is flagged isDeleted, and every other record stays false.
        for (JsonObject a : serverAppointments())
            assertEquals(a.get("appoimentId").getAsLong() == removed, a.get("isDeleted").getAsBoolean());
        assertEquals(1, count("SELECT COUNT(*) FROM PatientAppointment WHERE isDeleted = 1"));

        // With one removed, index 0 is the remaining past appointment, doctor 3's, whose doctor
        // the re-booking keeps.
        detail = open(master, past, 0);
        detail.getView().findViewById(R.id.btnRight).performClick();
        BookAppointmentFragment form = preset(master);
        int tab = nextWorkday("1,2,3,4,5,6");
        pick(slots(master, form, tab), 0);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(300);
        book(form);
        answer(DialogInterface.BUTTON_NEGATIVE);
        toast(master, R.string.AppointmentBookedMsg);
        // A re-booking adds a new record, so the last one in the store is checked.
        JsonObject rebooked = serverAppointments().get(serverAppointments().size() - 1);
        assertEquals("3", rebooked.get("doctorId").getAsString());
        assertEquals(day(tab, "yyyy-MM-dd") + " 09:30:00", rebooked.get("appointmentDate").getAsString());
    }

    // ------------------------------------------------------------------ 7. video consult

    @Test
    public void joinAVideoConsultOfAnEVisit() throws Exception {
        XtrMasterScreen master = logIn(new Runnable() {
            public void run() {
                // Visit type "2" marks these as video visits. Only 811 carries a meeting number;
                // 812 has none.
                held(811, 201, "1", "11", SOON, "2").addProperty("meeting", "98117");
                held(812, 201, "3", "12", day(3, "yyyy-MM-dd") + " 10:00:00", "2");
            }
        });
        waitFor("appointments synced", new DoctorJobsTest.Check() {
            public boolean holds() {
                return count("SELECT COUNT(*) FROM PatientAppointment") == 2;
            }
        });
        final List<String> events = new java.util.ArrayList<String>();
        // Each meeting event is kept as "event,error" so the order and outcome can be asserted.
        us.zoom.sdk.ZoomSDK.getInstance().getMeetingService().addListener(new us.zoom.sdk.MeetingServiceListener() {
            public void onMeetingEvent(int event, int error, int internal) {
                events.add(event + "," + error);
            }
        });
        ListView list = events(master);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnStart).getVisibility());
        assertEquals("the ruby app hides cancel by phone", View.GONE, row.findViewById(R.id.btnCancel).getVisibility());
        row.findViewById(R.id.btnStart).performClick();
        waitFor("joined", new DoctorJobsTest.Check() {
            public boolean holds() {
                // Joining counts as done once "2,0" arrives, and the first recorded event must be
                // "1,0".
                return events.contains("2,0");
            }
        });
        assertEquals("1,0", events.get(0));
        // Start first asks the server for the meeting details of appointment 811.
        assertFalse(StandInServer.store().requests("/doctor/meeting_details?appointmentId=811").isEmpty());

        events.clear();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnStart).performClick();
        waitFor("the server's answer", new DoctorJobsTest.Check() {
            public boolean holds() {
                return !StandInServer.store().requests("/doctor/meeting_details?appointmentId=812").isEmpty();
            }
        });
        AppRun.idleFor(500);
        // For 812 the server has no meeting, so after its answer no meeting event follows.
        assertTrue("no meeting to join", events.isEmpty());
    }

    // ------------------------------------------------------------------ 8. pay when the booking asks for it

    @Test
    public void aBookingThatAsksForPaymentGoesToTheGatewayWhichAnswersUnpaid() throws Exception {
        final XtrMasterScreen master = logIn();
        // This doctor's bookings ask for payment, and its slots fall Sunday to Thursday.
        BookAppointmentFragment form = formWithDoctor(master, "Vikram Nair");
        int tab = nextWorkday("1,2,3,4,5");
        pick(slots(master, form, tab), 0);
        form = shown(master, BookAppointmentFragment.class);
        AppRun.idleFor(300);
        book(form);
        answer(DialogInterface.BUTTON_NEGATIVE);
        final BookAppointmentFragment f = form;
        waitFor("the payment asked for", new DoctorJobsTest.Check() {
            public boolean holds() {
                // The payment prompt is a child fragment of the form, found by its tag.
                return f.getChildFragmentManager().findFragmentByTag("PaymentRequired") != null;
            }
        });
        JsonObject kept = serverAppointments().get(0);
        assertEquals("4", kept.get("doctorId").getAsString());
        assertTrue(kept.has("referenceId"));
        android.support.v4.app.DialogFragment pay = (android.support.v4.app.DialogFragment) f.getChildFragmentManager().findFragmentByTag("PaymentRequired");
        pay.getDialog().findViewById(R.id.btnProceed).performClick();

        final XtrPayUMoney gateway = shown(master, XtrPayUMoney.class);
        waitFor("the gateway page", new DoctorJobsTest.Check() {
            public boolean holds() {
                return shadowOf(gateway.webView).getLastLoadDataWithBaseURL() != null;
            }
        });
        JsonObject order = StandInServer.store().records("payment").get(0);
        // The order carries the appointment's referenceId in udf2, which ties the payment to the
        // booking.
        assertEquals(kept.get("referenceId").getAsString(), order.get("udf2").getAsString());
        assertEquals("500", order.get("amount").getAsString());
        String page = shadowOf(gateway.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Payment not made"));
        // Takes the first href on the gateway page, its link back to the app.
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf('"', page.indexOf("href=\"") + 6));
        assertTrue(link, link.contains("status=failure"));
        // Calling onPageStarted with the failure link does what the web view would do when the
        // page follows it.
        shadowOf(gateway.webView).getWebViewClient().onPageStarted(gateway.webView, link, null);
        waitFor("back from the gateway, unpaid", new DoctorJobsTest.Check() {
            public boolean holds() {
                return DoctorJobsTest.find(master.getSupportFragmentManager(), XtrPayUMoney.class) == null;
            }
        });
        assertFalse(ShadowToast.showedToast(master.getString(R.string.RequestSent)));
        // Returning unpaid shows no request-sent toast and records no paid transaction.
        assertTrue(StandInServer.store().paidTransactions.isEmpty());
    }

    // ------------------------------------------------------------------ 9. the vendor's web widget

    /** What the web view's host does for a page: asks the app's client for it (it fetches it) and reads it. */
    static String load(android.webkit.WebView view, String url) throws Exception {
        // Spaces are encoded because the widget URL carries the patient's name.
        android.webkit.WebResourceResponse page = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url.replace(" ", "%20"));
        assertNotNull(url, page.getData());
        // The \A delimiter makes the scanner return the whole stream as one token.
        return new java.util.Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    static String firstLink(String html) {
        int at = html.indexOf("href=\"") + 6;
        // The &amp; escape in the HTML attribute becomes & again so the link can be loaded.
        return html.substring(at, html.indexOf('"', at)).replace("&amp;", "&");
    }

    @Test
    public void bookThroughTheVendorWidget() throws Exception {
        final XtrMasterScreen master = logIn();
        HomeContainerFragment home = shown(master, HomeContainerFragment.class);
        // The family list is built with 3 and 12; the widget URL below carries cl-12 for the
        // clinic.
        home.switchBetweenNestedFragment(new FamilyListFragment(3, 12));
        ListView members = (ListView) shown(master, FamilyListFragment.class).getView().findViewById(R.id.lstFamilyList);
        // the member keeps one listener: the log-in's own requests on it are answered before the person taps
        AppRun.settle();
        click(members, 0);
        WebViewFragment widget = shown(master, WebViewFragment.class);
        final android.webkit.WebView view = (android.webkit.WebView) widget.getView().findViewById(R.id.myWebView);
        // Tapping a member loads the widget URL built from the vendor user id the app obtained and
        // the member's name and email.
        String url = shadowOf(view).getLastLoadedUrl();
        String userId = StandInServer.store().records("vendorUser").get(0).get("userid").getAsString();
        assertEquals(StandInServer.baseUrl() + "XtrWS/services/qikwell/widget/dr-503?clinic_going=cl-12&userid=" + userId
                + "&patient_name=Asha Rao&patient_email=asha.rao@example.com", url);
        // The app reported the member to the vendor under patient id 301.
        assertEquals("301", StandInServer.store().records("vendorData").get(0).get("patientId").getAsString());

        String page = load(view, url);
        String slot = firstLink(page);
        // Loading the first slot link books it at the vendor.
        assertTrue(load(view, slot).contains("Appointment booked"));
        // Telling the client the booking page started is what makes the app fetch the vendor's
        // appointments.
        shadowOf(view).getWebViewClient().onPageStarted(view, slot, null);
        final CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        waitFor("the vendor's appointments fetched", new DoctorJobsTest.Check() {
            public boolean holds() {
                return app.getAllQikwellAppointments().size() == 1;
            }
        });
        assertEquals(1, StandInServer.store().records("vendorAppointment").size());
        // Reloading the widget no longer offers the booked slot.
        assertFalse("the booked slot is no longer offered", load(view, url).contains(slot));

        master.onBackPressed();
        master.findViewById(R.id.lnrMyCare).performClick();
        shown(master, CareTeamTabsFragment.class).getView().findViewById(R.id.imgRight).performClick();
        ListView all = (ListView) shown(master, UpcomingEventsFragment.class).getView().findViewById(R.id.lstAppointments);
        View row = all.getAdapter().getView(0, null, all);
        // The vendor's booking joins the care-team appointment list with the doctor's and member's
        // names.
        assertEquals("With Dr. Sana Shaikh", ((TextView) row.findViewById(R.id.txtDoctorName)).getText().toString());
        assertEquals("Asha Rao's Appointment", ((TextView) row.findViewById(R.id.txtPatientName)).getText().toString());
    }
}
