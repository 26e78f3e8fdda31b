/*
 * Drives the app under Robolectric from the launcher through city choice and login into
 * XtrMasterScreen, then checks each doctor feature by tapping views and reading both the screen
 * and StandInServer.store(). Every test begins from the screen returned by logIn, which
 * AppRun.freshInstall resets, so data one test adds is not read back by the next. Asynchronous
 * work is awaited with waitFor, which polls a Check while AppRun idles the app, and shown/find
 * return the fragment of a type that is actually on screen. Local results are read straight from
 * the app database through count, and server results from the store's records and logged requests.
 */
package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CareTeam;
import com.selsadex.model.Doctor;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Find a doctor, act on one, keep a care team, choose a city, place or hospital: logged in, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class DoctorJobsTest {

    /**
     * Replaced before every test by up(); the static helpers take the screen as a parameter
     * instead of reading this field.
     */
    XtrMasterScreen master;

    @Before
    public void up() throws Exception {
        // A full fresh install and login per test, so the care-team, preference and city state
        // left by one test is not the starting point of the next.
        master = logIn();
    }

    // ------------------------------------------------------------------ shared by the doctor and appointment tests

    interface Check {
        /**
         * Called again on every poll, so an implementation must read current state each time
         * rather than capture a value once.
         */
        boolean holds() throws Exception;
    }

    /**
     * Wraps the Check in a Callable for AppRun.idleUntil with a 20000 ms budget and asserts its
     * boolean result, so a condition that never holds fails the test with the message what, such
     * as "doctors listed".
     */
    static void waitFor(String what, final Check check) {
        assertTrue(what, AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return check.holds();
            }
        }, 20000));
    }

    /**
     * Runs raw SQL on the app's own database and returns column 0 of the first row, or 0 when
     * there is no row; a COUNT(*) query always yields one row, so 0 then means no matching rows.
     */
    static int count(String sql) {
        Cursor c = XtrSQLWrapper.db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            // The cursor is closed in finally, so it is released even when getInt throws.
            c.close();
        }
    }

    static XtrMasterScreen logIn() throws Exception {
        // No seed: the server keeps whatever data freshInstall leaves in it.
        return logIn(null);
    }

    /** From the launcher: the intro cards seen before, the city Pune picked, the seed user logged in (after the server got seed). */
    static XtrMasterScreen logIn(Runnable seed) throws Exception {
        // The reset comes first so that seed, which may change server data, runs after it and
        // before the splash activity exists, letting the app's first sync already see the seeded
        // records.
        AppRun.freshInstall();
        if (seed != null) seed.run();
        // The intro flag is written and committed before the splash activity is built, so it is
        // already stored when the launcher reads it.
        SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        p.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        p.commitChanges();
        // Follows the splash activity to the next activity it starts, waiting up to 20 s; that
        // activity is used as the city picker.
        final Activity city = AppRun.follow(Robolectric.buildActivity(com.selsadex.ruby.SplashScreenActivity.class).setup().get(), 20000);
        int tables = 0;
        // Counts the server tables whose names do not start with "~"; with tables A, B and ~x the
        // count is 2, and the wait below needs at least 2 rows in TableInfo.
        for (String name : StandInServer.store().tables.keySet()) if (!name.startsWith("~")) tables++;
        // Final copy so the anonymous Check can read it.
        final int synced = tables;
        waitFor("reference tables synced", new Check() {
            public boolean holds() {
                // At least one local TableInfo row per counted server table marks the reference
                // sync as done; typing in the city search before then could find nothing.
                return count("SELECT COUNT(*) FROM TableInfo") >= synced;
            }
        });
        ((XtrClearableEditText) city.findViewById(R.id.edtClrSearch)).setText("Pu");
        // The search text "Pu" was set just above; the list keeps another row at position 0, so a
        // match is exactly 2 rows with the wanted city at position 1.
        final ListView cities = (ListView) city.findViewById(R.id.listViewCity);
        waitFor("Pune offered", new Check() {
            public boolean holds() {
                return cities.getCount() == 2 && "Pune".equals(cities.getItemAtPosition(1));
            }
        });
        // A null view is accepted here; position 1 is the matched city.
        cities.performItemClick(null, 1, 0);
        // The city choice starts the login screen, awaited for up to 5 s.
        Activity login = AppRun.follow(city, 5000);
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        // Login may wait on the server, so the master screen gets 20 s to appear.
        final XtrMasterScreen master = (XtrMasterScreen) AppRun.follow(login, 20000);
        waitFor("family loaded", new Check() {
            public boolean holds() {
                // The family list must be non-empty and the appointment list non-null before tests
                // use them.
                return master.getFamilyList() != null && master.getFamilyList().size() > 0 && master.getAppointmentList() != null;
            }
        });
        waitFor("the tab pages laid out, as a person sees them before a tap", new Check() {
            public boolean holds() {
                // Any fragment with a view of width 0 has not been measured yet; helpers such as
                // click and tab use child views, which exist only after layout.
                for (Fragment f : master.getSupportFragmentManager().getFragments())
                    if (f != null && f.getView() != null && f.getView().getWidth() == 0) return false;
                // A pending layout request on the decor view also means the screen is not final
                // yet.
                return !master.getWindow().getDecorView().isLayoutRequested();
            }
        });
        return master;
    }

    /** The fragment of the type on screen: searched through the nested fragment managers, skipping hidden ones and pages not shown. */
    static <T> T find(FragmentManager fm, Class<T> type) {
        // A manager with no fragment list yields null, which also ends the recursion.
        if (fm.getFragments() == null) return null;
        List<Fragment> all = new ArrayList<Fragment>(fm.getFragments());
        // Reversed copy: the fragment added last is checked first, so in a back stack the top
        // fragment wins over those beneath it, and the manager's own list is not reordered.
        java.util.Collections.reverse(all);
        for (Fragment f : all) {
            // Skips fragments that are not added, hidden, or with a false user-visible hint, as
            // ViewPager sets on pages off screen.
            if (f == null || !f.isAdded() || f.isHidden() || !f.getUserVisibleHint()) continue;
            // A match must already have a view; otherwise the search goes depth first into the
            // child manager before trying older siblings.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T in = find(f.getChildFragmentManager(), type);
            if (in != null) return in;
        }
        return null;
    }

    static <T> T shown(final XtrMasterScreen master, final Class<T> type) {
        waitFor(type.getSimpleName() + " shown", new Check() {
            public boolean holds() {
                // Polls until a matching fragment is visible, then looks it up again once, with no
                // idling in between, to return it.
                return find(master.getSupportFragmentManager(), type) != null;
            }
        });
        return find(master.getSupportFragmentManager(), type);
    }

    /**
     * Joins "first last;" for each Doctor item, skipping rows of other types, so two doctors give
     * "A B;C D;" and an empty or missing adapter gives "".
     */
    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Doctor) sb.append(((Doctor) o).getfNameDoctor()).append(' ').append(((Doctor) o).getlNameDoctor()).append(';');
        }
        return sb.toString();
    }

    /** A tap on the list's row at the position, scrolled into sight first. */
    static void click(ListView list, int position) {
        // Scrolls the row into view, then idles 1 s so the ListView lays out its children.
        list.setSelection(position);
        AppRun.idleFor(1000);
        // Children exist only for visible rows: position 7 with first visible 5 is child 2, and a
        // row still off screen gives null and fails the assert.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " in sight", row);
        // Passes the real row and the adapter's id, as a finger tap would, so listeners reading
        // either get real values.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        // Time for the item click's follow-up work, such as a fragment switch.
        AppRun.idleFor(300);
    }

    /** The list row whose doctor or care-team name contains the text, made as the adapter makes it. */
    static View row(ListView list, String name) {
        // Builds a fresh row through the adapter with no recycled view, so its buttons carry the
        // listeners the adapter binds for that item; the first item whose name contains the text
        // wins, and none fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            String n = o instanceof Doctor ? ((Doctor) o).getfNameDoctor() + " " + ((Doctor) o).getlNameDoctor()
                    : o instanceof CareTeam ? ((CareTeam) o).getFname() + " " + ((CareTeam) o).getLname() : "";
            // Matching uses contains, so a first name alone is enough.
            if (n.contains(name)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError(name + " not listed");
    }

    static int position(ListView list, String name) {
        // Only Doctor items count here, and the index returned is the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Doctor && (((Doctor) o).getfNameDoctor() + " " + ((Doctor) o).getlNameDoctor()).contains(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    static Intent started(Activity a) {
        // Each call removes one intent from the shadow's queue, so calls in a row see the
        // activities started in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("an intent to another app", i);
        return i;
    }

    static void confirm() {
        // The latest alert dialog is taken as the one the last tap opened; its positive button is
        // pressed, then 200 ms idle lets the confirmed action run.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirmation", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(200);
    }

    static ListView nameList(final XtrMasterScreen master, final String expect) {
        // Waits for the name-search list to include the given doctor, so callers can use rows at
        // once.
        final ListView list = (ListView) shown(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
        waitFor("doctors listed", new Check() {
            public boolean holds() {
                return names(list).contains(expect);
            }
        });
        return list;
    }

    static void tab(Fragment pagerOwner, int index) {
        // The first child of the tabs view group is a LinearLayout holding one view per tab; index
        // 0 is the first tab.
        LinearLayout tabs = (LinearLayout) ((android.view.ViewGroup) pagerOwner.getView().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        // Short idle so the pager switches and the page's fragment becomes visible.
        AppRun.idleFor(300);
    }

    static DoctorSearchFragment openFindDoctor(XtrMasterScreen master) {
        // The side-menu entry on the master screen opens the doctor search.
        master.findViewById(R.id.lnrFindDoctor).performClick();
        return shown(master, DoctorSearchFragment.class);
    }

    // ------------------------------------------------------------------ 1. find a doctor

    @Test
    public void findDoctorByNameBySpecialityAndInTheCareTeam() throws Exception {
        DoctorSearchFragment search = openFindDoctor(master);
        // The name tab is the first page, so its list shows without a tab tap.
        final ListView byName = (ListView) shown(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
        waitFor("Pune doctors, then Mumbai's", new Check() {
            public boolean holds() {
                // Results are ordered by city: the login city's doctors come first, so the last
                // expected name comes from the other city and means the whole list is loaded.
                return names(byName).endsWith("Vikram Nair;");
            }
        });
        for (String pune : new String[]{"Kavita Rane;", "Meera Kulkarni;", "Rahul Deshpande;", "Sana Shaikh;"})
            assertTrue(names(byName), names(byName).contains(pune));
        // Doctors belonging to a hospital without settings stay out of the list.
        assertFalse("no clinic of a hospital without settings", names(byName).contains("Anita"));
        // Item 1 is taken as a Doctor, and its photo is checked next.
        final Doctor first = (Doctor) byName.getAdapter().getItem(1);
        waitFor("photos from the stand-in", new Check() {
            public boolean holds() {
                return first.getProfileImageBytes() != null;
            }
        });
        // The photo came from the server: a request for this doctor's photo path was logged.
        assertFalse(StandInServer.store().requests("/user/" + first.getUserID() + "/photo").isEmpty());

        ((XtrClearableEditText) byName.findViewById(R.id.edtSearch)).setText("shaikh");
        // A lowercase surname finds exactly one doctor, so the filter ignores case.
        waitFor("name search", new Check() {
            public boolean holds() {
                return names(byName).equals("Sana Shaikh;");
            }
        });
        ((XtrClearableEditText) byName.findViewById(R.id.edtSearch)).setText("nobody");
        // An unmatched search shows the no-data view while the list is emptied.
        final View noData = shown(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.txtNoData);
        waitFor("no doctor found", new Check() {
            public boolean holds() {
                return noData.getVisibility() == View.VISIBLE && names(byName).isEmpty();
            }
        });

        // Tab index 1 is the speciality page.
        tab(search, 1);
        ByDoctorSpecialitySearchFragment bySpeciality = shown(master, ByDoctorSpecialitySearchFragment.class);
        ListView specialities = (ListView) bySpeciality.getView().findViewById(R.id.lstSpeciality);
        // Expected row count written as a sum: 7.
        assertEquals(1 + 1 + 5, specialities.getAdapter().getCount());
        // Row 2 narrows the results; the first result and an excluded doctor are checked below.
        click(specialities, 2);
        final ListView cardiologists = (ListView) bySpeciality.getView().findViewById(R.id.lstSearchResult);
        waitFor("cardiologists", new Check() {
            public boolean holds() {
                return names(cardiologists).startsWith("Rahul Deshpande;");
            }
        });
        assertFalse(names(cardiologists).contains("Meera"));

        // Tab index 2 is the care-team page; with nothing added yet it shows its placeholder text.
        tab(search, 2);
        com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment careTeam =
                shown(master, com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment.class);
        assertTrue(AppRun.visibleTexts(master).contains(master.getString(R.string.place_holder_for_care_team_1)));
        assertNotNull(careTeam);
    }

    // ------------------------------------------------------------------ 2. act on a doctor

    @Test
    public void actOnADoctorFromItsRowAndItsDetails() throws Exception {
        openFindDoctor(master);
        ListView list = nameList(master, "Meera Kulkarni");
        // The row's menu icon opens an action sheet on the master screen with call, SMS and email
        // entries.
        row(list, "Meera").findViewById(R.id.imgMenu).performClick();
        master.findViewById(R.id.lnrCallDoctor).performClick();
        // Calling asks for confirmation before the tel: intent is started.
        confirm();
        assertEquals("tel:+919822100001", started(master).getData().toString());
        // SMS starts its intent with no confirmation.
        master.findViewById(R.id.rltSendSms).performClick();
        assertEquals("smsto:+919822100001", started(master).getData().toString());
        master.findViewById(R.id.lnrSendEmail).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does; the
        // address travels in EXTRA_EMAIL while the data is a bare "mailto:".
        Intent mail = started(master).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("meera.kulkarni@citycare.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Closes the sheet before the row itself is tapped.
        master.findViewById(R.id.btnDone).performClick();

        // A tap on the row body opens the details page rather than the menu.
        click(list, position(list, "Meera"));
        DoctorDetailsFragment details = shown(master, DoctorDetailsFragment.class);
        // The title puts "Dr." before the name with no space.
        assertEquals("Dr.Meera Kulkarni", ((TextView) details.getView().findViewById(R.id.txtName)).getText().toString());
        assertTrue(AppRun.visibleTexts(master).contains("Shivajinagar,Pune,Maharashtra,India"));
        details.getView().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:+919822100001", started(master).getData().toString());
        details.getView().findViewById(R.id.btnDirection).performClick();
        Intent map = started(master);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The directions intent is ACTION_VIEW on a maps query built from the clinic's latitude
        // and longitude followed by the address in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:18.5308,73.8478 (Shivajinagar,Pune,Maharashtra,India)", map.getData().toString());
        // Booking opens the appointment form with the doctor's name already shown.
        details.getView().findViewById(R.id.btnBook).performClick();
        BookAppointmentFragment book = shown(master, BookAppointmentFragment.class);
        assertTrue(AppRun.visibleTexts(master).contains("Meera Kulkarni"));
        assertNotNull(book);
    }

    @Test
    public void aDoctorWithoutANumberGetsTheMessageAndNoCallOrSms() throws Exception {
        openFindDoctor(master);
        ListView list = nameList(master, "Kavita Rane");
        row(list, "Kavita").findViewById(R.id.imgMenu).performClick();
        // Without a phone number the call and SMS entries are gone and email stays.
        assertEquals(View.GONE, master.findViewById(R.id.lnrCallDoctor).getVisibility());
        assertEquals(View.GONE, master.findViewById(R.id.rltSendSms).getVisibility());
        assertEquals(View.VISIBLE, master.findViewById(R.id.lnrSendEmail).getVisibility());
        master.findViewById(R.id.btnDone).performClick();
        click(list, position(list, "Kavita"));
        shown(master, DoctorDetailsFragment.class).getView().findViewById(R.id.btnCall).performClick();
        AppRun.idleFor(200);
        // On the details page the call button shows a toast instead of calling.
        assertEquals(master.getString(R.string.NoContactAvailable), ShadowToast.getTextOfLatestToast());
        // Drains every started intent and checks that none dials.
        for (Intent i = shadowOf(master).getNextStartedActivity(); i != null; i = shadowOf(master).getNextStartedActivity())
            assertFalse(String.valueOf(i.getData()).startsWith("tel:"));
    }

    // ------------------------------------------------------------------ 3. keep a care team

    static List<JsonObject> serverCareTeam() {
        // The server's care-team records; a test adds to this list to seed the server before the
        // app asks for it.
        return StandInServer.store().records("careTeam");
    }

    @Test
    public void addAndRemoveADoctorInTheCareTeam() throws Exception {
        // Opening the care team triggers the timestamped care-team request and, while empty, shows
        // the placeholder.
        master.findViewById(R.id.lnrMyCare).performClick();
        shown(master, com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment.class);
        assertTrue(AppRun.visibleTexts(master).contains(master.getString(R.string.place_holder_for_care_team)));
        assertFalse(StandInServer.store().requests("getcareTeamWithTimeStamp").isEmpty());
        AppRun.idleFor(300);
        // The add button shows on the first visit to the empty care team.
        assertEquals("the add button on the first visit", View.VISIBLE, master.addImageButton.getVisibility());

        master.findViewById(R.id.lnrHome).performClick();
        openFindDoctor(master);
        // The add icon on a search row adds the doctor at once with a toast, then the server
        // record and the local row follow.
        row(nameList(master, "Sana Shaikh"), "Sana").findViewById(R.id.imgAddToCareTeam).performClick();
        assertEquals(master.getString(R.string.DoctorAddedToCareTeam), ShadowToast.getTextOfLatestToast());
        waitFor("kept by the server and stored", new Check() {
            public boolean holds() {
                // doctorId is stored as text locally, so the query compares it with the quoted
                // '3'.
                return serverCareTeam().size() == 1 && count("SELECT COUNT(*) FROM CareTeam WHERE doctorId = '3'") == 1;
            }
        });
        // The server record links doctor 3 to person 101.
        assertEquals("3", serverCareTeam().get(0).get("doctorId").getAsString());
        assertEquals("101", serverCareTeam().get(0).get("personId").getAsString());

        master.findViewById(R.id.lnrMyCare).performClick();
        AppRun.idleFor(300);
        final ListView teamList = (ListView) shown(master, com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
        waitFor("shown in the care team", new Check() {
            public boolean holds() {
                return teamList.getAdapter().getCount() == 1;
            }
        });
        // Row 0 is the only care-team doctor; its details page opens.
        click(teamList, 0);
        DoctorDetailsFragment details = shown(master, DoctorDetailsFragment.class);
        // On a doctor already in the care team this icon removes it.
        details.getView().findViewById(R.id.imgAddToCareTeam).performClick();
        waitFor("removed at the server and here", new Check() {
            public boolean holds() {
                // The server keeps the record and marks it deleted, while the local row is deleted
                // outright.
                return serverCareTeam().get(0).get("isDeleted").getAsBoolean()
                        && count("SELECT COUNT(*) FROM CareTeam WHERE doctorId = '3'") == 0;
            }
        });
        assertFalse(master.isDoctorAddedInCareTeam("3"));
        // Back from details to the care team, now empty, where the add button shows again.
        details.getView().findViewById(R.id.imgLeft).performClick();
        waitFor("the add button", new Check() {
            public boolean holds() {
                return master.addImageButton.getVisibility() == View.VISIBLE;
            }
        });
        // The add button opens a doctor list; tapping a doctor there adds it.
        master.addImageButton.performClick();
        ListView offered = nameList(master, "Sana Shaikh");


        click(offered, position(offered, "Sana"));
        waitFor("added again", new Check() {
            public boolean holds() {
                // The server now holds 2 records, the deleted one and the new one; the local table
                // has one row again and the doctor search has closed.
                return serverCareTeam().size() == 2 && count("SELECT COUNT(*) FROM CareTeam WHERE doctorId = '3'") == 1
                        && find(master.getSupportFragmentManager(), DoctorSearchFragment.class) == null;
            }
        });
        master.addImageButton.performClick();
        // Opened again, the picker omits a doctor already in the care team.
        assertFalse("a doctor in the care team is not offered", names(nameList(master, "Meera Kulkarni")).contains("Sana"));
    }

    @Test
    public void aDoctorAlreadyInTheCareTeamAtTheServerIsADuplicate() throws Exception {
        // Seeds the server with a live record for doctor 2 and person 101 before the app sends its
        // own add.
        JsonObject other = new JsonObject();
        other.addProperty("personCareTeamId", 77);
        other.addProperty("personId", 101);
        other.addProperty("doctorId", "2");
        other.addProperty("isDeleted", false);
        other.addProperty("lastTimestamp", "2024-01-01 10:00:00");
        serverCareTeam().add(other);
        openFindDoctor(master);
        ListView list = nameList(master, "Rahul Deshpande");
        row(list, "Rahul").findViewById(R.id.imgAddToCareTeam).performClick();
        // The app marks the doctor as added at once, before the server answers.
        assertTrue(master.isDoctorAddedInCareTeam("2"));
        waitFor("the duplicate answer takes it back", new Check() {
            public boolean holds() {
                // The server answers with a duplicate, and the app clears its mark.
                return !master.isDoctorAddedInCareTeam("2");
            }
        });
        // The server keeps its single record, and no local row is stored.
        assertEquals(1, serverCareTeam().size());
        assertEquals(0, count("SELECT COUNT(*) FROM CareTeam"));
    }

    // ------------------------------------------------------------------ 11. choose a hospital

    @Test
    public void chooseAHospitalToSearchItsDoctorsThenAllAgain() throws Exception {
        openFindDoctor(master);
        ListView list = nameList(master, "Vikram Nair");
        ByDoctorNameSearchFragment byName = shown(master, ByDoctorNameSearchFragment.class);
        // The hospital button opens the hospital picker.
        byName.getView().findViewById(R.id.btnSelectManipalHosiptal).performClick();
        ListView hospitals = (ListView) shown(master, HospitalSelectionFragment.class).getView().findViewById(R.id.lstHospital);
        // Row 0 is the all-hospitals label; later rows are Hospital objects.
        assertEquals(master.getString(R.string.AllHospital), hospitals.getAdapter().getItem(0));
        int baner = -1;
        for (int i = 1; i < hospitals.getAdapter().getCount(); i++)
            if (((com.selsadex.model.Hospital) hospitals.getAdapter().getItem(i)).getHospitalLocationName().endsWith("Baner")) baner = i;
        click(hospitals, baner);
        final ListView atBaner = nameList(master, "Sana Shaikh");
        waitFor("only the doctors of the Baner clinic", new Check() {
            public boolean holds() {
                // Only the three doctors of that clinic remain, in this order.
                return names(atBaner).equals("Kavita Rane;Rahul Deshpande;Sana Shaikh;");
            }
        });
        Button chosen = (Button) shown(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.btnSelectManipalHosiptal);
        // The button now shows the chosen hospital's name instead of its label.
        assertEquals("City Care Hospital, Pune", chosen.getText().toString());

        chosen.performClick();
        // Row 0 lifts the filter: all doctors return and the button shows the select label again.
        click((ListView) shown(master, HospitalSelectionFragment.class).getView().findViewById(R.id.lstHospital), 0);
        final ListView all = nameList(master, "Vikram Nair");
        assertEquals(master.getString(R.string.SelectHospital),
                ((Button) shown(master, ByDoctorNameSearchFragment.class).getView().findViewById(R.id.btnSelectManipalHosiptal)).getText().toString());
        assertTrue(names(all).contains("Meera Kulkarni"));
    }

    @Test
    public void pickAHospitalOnItsOwnScreen() throws Exception {
        // Starts the activity form of the picker directly, outside the master screen.
        Intent ask = new Intent(master, com.selsadex.xtremum.HospitalSelectionActivity.class);
        com.selsadex.xtremum.HospitalSelectionActivity screen = Robolectric.buildActivity(com.selsadex.xtremum.HospitalSelectionActivity.class, ask).setup().get();
        ListView hospitals = (ListView) screen.findViewById(R.id.lstHospital);
        int n = hospitals.getAdapter().getCount();
        // One row per hospital plus one more: with 3 hospitals, n is 4.
        assertEquals(((CoreSystemContext) RuntimeEnvironment.getApplication()).getHospitalList().size() + 1, n);
        // The last row is a label, and tapping it neither picks nor finishes.
        hospitals.performItemClick(hospitals.getAdapter().getView(n - 1, null, hospitals), n - 1, 0);
        assertFalse("the label row picks nothing", screen.isFinishing());
        hospitals.performItemClick(hospitals.getAdapter().getView(1, null, hospitals), 1, 0);
        assertTrue(screen.isFinishing());
        // Picking row 1 finishes with RESULT_OK and "indexOfHospital" set to 1, the position
        // tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("indexOfHospital", -1));
    }

    // ------------------------------------------------------------------ 10. choose the city, the current location or a place

    @Test
    public void chooseTheCityFromTheLocalTableOrTheCurrentLocation() throws Exception {
        DoctorSearchFragment search = openFindDoctor(master);
        nameList(master, "Meera Kulkarni");
        // The address bar opens the city picker, whose row 0 is the current-location entry.
        search.getView().findViewById(R.id.rltAddress).performClick();
        CitySelectionFragment city = shown(master, CitySelectionFragment.class);
        final ListView cities = (ListView) city.getView().findViewById(R.id.listViewCity);
        assertEquals("Use my Current Location", cities.getItemAtPosition(0));
        ((XtrClearableEditText) city.getView().findViewById(R.id.edtClrSearch)).setText("Mu");
        waitFor("Mumbai offered", new Check() {
            public boolean holds() {
                return cities.getCount() == 2 && "Mumbai".equals(cities.getItemAtPosition(1));
            }
        });
        // Choosing a city stores its name and id, and its latitude as the string "0.0".
        click(cities, 1);
        SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(master);
        assertEquals("Mumbai", p.getStringValue("CITY"));
        assertEquals(2, p.getIntValue("CITY_ID"));
        assertEquals("0.0", p.getStringValue("LATITUDE"));
        final ListView list = nameList(master, "Vikram Nair");
        waitFor("Mumbai's doctors first", new Check() {
            public boolean holds() {
                // Doctors of the new city now come first in the list.
                return names(list).startsWith("Vikram Nair;");
            }
        });
        assertEquals("Mumbai", ((TextView) shown(master, DoctorSearchFragment.class).getView().findViewById(R.id.txtAddress)).getText().toString());

        android.location.LocationManager locations = (android.location.LocationManager) master.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are off before the picker is reopened.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        shown(master, DoctorSearchFragment.class).getView().findViewById(R.id.rltAddress).performClick();
        ListView again = (ListView) shown(master, CitySelectionFragment.class).getView().findViewById(R.id.listViewCity);
        // Reopening the picker on this host shows the play-services error toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Google Play Service Error"));
        // With location off, the current-location row asks for confirmation and then opens the
        // location settings for a result.
        click(again, 0);
        confirm();
        Intent settings = shadowOf(master).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // location on and allowed, but this host has no Play services (its message on opening, above): no fix, the city kept
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Fine location permission is granted before the second tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        click(again, 0);
        // The picker stays open and the stored city is unchanged.
        assertNotNull(shown(master, CitySelectionFragment.class));
        assertEquals("Mumbai", p.getStringValue("CITY"));
    }

    @Test
    public void chooseAPlaceFromThePlacesSearch() throws Exception {
        DoctorSearchFragment search = openFindDoctor(master);
        // Built with an empty string and targeted at the search fragment with request code 128, so
        // the chosen place is sent back there.
        SearchLocationSelectionFragment places = new SearchLocationSelectionFragment("");
        places.setTargetFragment(search, 128);
        master.switchMenuFragment(places);
        places = shown(master, SearchLocationSelectionFragment.class);
        final ListView found = (ListView) places.getView().findViewById(R.id.listViewCity);
        ((android.widget.EditText) places.getView().findViewById(R.id.edtSearch)).setText("nowhere");
        // After 1.5 s an unknown place leaves only the current-location row.
        AppRun.idleFor(1500);
        assertEquals("only the current-location row", 1, found.getCount());
        ((android.widget.EditText) places.getView().findViewById(R.id.edtSearch)).setText("Baner");
        waitFor("the places found", new Check() {
            public boolean holds() {
                return found.getCount() == 2;
            }
        });
        // Row 1 holds a LocationName whose name joins area, city, state and country.
        assertEquals("Baner, Pune, Maharashtra, India", ((com.selsadex.model.LocationName) found.getItemAtPosition(1)).getName());
        click(found, 1);
        final SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(master);
        waitFor("the place stored", new Check() {
            public boolean holds() {
                // A chosen place stores AREA, then CITY, STATE, LATITUDE and the full ADDRESS.
                return "Baner".equals(p.getStringValue("AREA"));
            }
        });
        assertEquals("Pune", p.getStringValue("CITY"));
        assertEquals("Maharashtra", p.getStringValue("STATE"));
        assertEquals("18.559", p.getStringValue("LATITUDE"));
        assertEquals("5 Baner Road, Baner, Pune 411045, Maharashtra, India", p.getStringValue("ADDRESS"));
        final TextView address = (TextView) search.getView().findViewById(R.id.txtAddress);
        waitFor("back to the search, at the place", new Check() {
            public boolean holds() {
                // The place screen closes and the search's address shows "area, city".
                return find(master.getSupportFragmentManager(), SearchLocationSelectionFragment.class) == null
                        && "Baner, Pune".equals(address.getText().toString());
            }
        });
    }

    // ------------------------------------------------------------------ 1 and 2 as other variants do them: search menu, online search, details

    @Test
    public void otherVariantsSearchMenuListsTheSearchesTheAccountEnables() throws Exception {
        // Replaces the home tab's nested page with HomeFragment, whose search entry the variants
        // use.
        shown(master, HomeContainerFragment.class).switchBetweenNestedFragment(new HomeFragment());
        shown(master, HomeFragment.class).getView().findViewById(R.id.lnrSearch).performClick();
        ListView menu = (ListView) shown(master, SearchItemListFragment.class).getView().findViewById(R.id.lstSearchItems);
        // Two searches are enabled for this account: doctors at row 0 and hospitals at row 1.
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals(master.getString(R.string.hospitals), ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.txtLabelName)).getText().toString());
        click(menu, 0);
        DoctorSearchFragment search = shown(master, DoctorSearchFragment.class);
        // The doctor search opened from this menu has three tabs.
        assertEquals(3, ((LinearLayout) ((android.view.ViewGroup) search.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildCount());
        nameList(master, "Meera Kulkarni");
    }

    @Test
    public void otherVariantsSearchDoctorsOnlineAndActOnOne() throws Exception {
        SearchByNameFragment online = new SearchByNameFragment(null);
        android.os.Bundle args = new android.os.Bundle();
        // The searchType and placeholder arguments choose a doctor search and its no-data text.
        args.putString("searchType", "DOCTOR");
        args.putString("placeHolderNoDataString", master.getString(R.string.place_holde_data_doctor_found));
        online.setArguments(args);
        shown(master, HomeContainerFragment.class).switchBetweenNestedFragment(online);
        final ListView list = (ListView) shown(master, SearchByNameFragment.class).getView().findViewById(R.id.lstSearchResult);
        waitFor("the server's doctors in Pune", new Check() {
            public boolean holds() {
                return names(list).contains("Sana Shaikh");
            }
        });
        assertFalse(names(list).contains("Vikram"));
        // The first location search request names the login city, so the other city's doctor is
        // absent.
        assertTrue(StandInServer.store().requests("GET /XtrWS/services/location/search?").get(0).contains("city=Pune"));
        ((TextView) online.getView().findViewById(R.id.edtSearchName)).setText("sana");
        waitFor("by name", new Check() {
            public boolean holds() {
                return names(list).equals("Sana Shaikh;");
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnCall).performClick();
        // The row's call button asks for confirmation, then dials.
        confirm();
        assertEquals("tel:+919822100003", started(master).getData().toString());
        ((TextView) online.getView().findViewById(R.id.edtSearchName)).setText("nobody");
        waitFor("nothing found", new Check() {
            public boolean holds() {
                // An unmatched name empties the list and shows the placeholder from the arguments.
                return list.getAdapter().getCount() == 0 && AppRun.visibleTexts(master).contains(master.getString(R.string.place_holde_data_doctor_found));
            }
        });
        ((TextView) online.getView().findViewById(R.id.edtSearchName)).setText("sana");
        waitFor("by name", new Check() {
            public boolean holds() {
                return names(list).equals("Sana Shaikh;");
            }
        });

        click(list, 0);
        SearchDetailFragment detail = shown(master, SearchDetailFragment.class);
        waitFor("the doctor's profile from the server", new Check() {
            public boolean holds() {
                // Details come from a profile request to the server and show the clinic's area.
                return !StandInServer.store().requests("/doctor/profile").isEmpty() && AppRun.visibleTexts(master).contains("Baner");
            }
        });
        detail.getView().findViewById(R.id.btnBook).performClick();
        assertNotNull(shown(master, BookAppointmentFragment.class));
        assertTrue(AppRun.visibleTexts(master).contains("Sana Shaikh"));
    }

    @Test
    public void otherVariantsSearchBySpecialityAndInTheCareTeam() throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("searchType", "DOCTOR");
        SearchBySpecilizationFragment bySpeciality = new SearchBySpecilizationFragment(null);
        bySpeciality.setArguments(args);
        HomeContainerFragment home = shown(master, HomeContainerFragment.class);
        home.switchBetweenNestedFragment(bySpeciality);
        ListView specialities = (ListView) shown(master, SearchBySpecilizationFragment.class).getView().findViewById(R.id.lstSpeciality);
        // Row 0 is an "All Specialities" entry, then the specialities follow.
        assertEquals("All Specialities", ((com.selsadex.model.DoctorSpecialization) specialities.getAdapter().getItem(0)).getSpecialization());
        assertEquals("Cardiology", ((com.selsadex.model.DoctorSpecialization) specialities.getAdapter().getItem(1)).getSpecialization());
        click(specialities, 1);
        final ListView cardiologists = (ListView) bySpeciality.getView().findViewById(R.id.lstSearchResult);
        waitFor("the server's cardiologists", new Check() {
            public boolean holds() {
                return names(cardiologists).equals("Rahul Deshpande;");
            }
        });
        // Row 1 sends a server search with specialization id 2.
        assertFalse(StandInServer.store().requests("specializationId=2").isEmpty());

        row(cardiologists, "Rahul").findViewById(R.id.imgAddToCareTeam).performClick();
        waitFor("added to the care team", new Check() {
            public boolean holds() {
                // Adding from these results stores the local care-team row for doctor 2.
                return count("SELECT COUNT(*) FROM CareTeam WHERE doctorId = '2'") == 1;
            }
        });
        careTeamPage(master, home);
    }

    /** The variants' care-team page (SearchByCareTeamFragment) in the home tab, once it lists its one doctor. */
    static ListView careTeamPage(XtrMasterScreen master, HomeContainerFragment home) {
        // Created with an empty Bundle of arguments and shown in the home tab.
        SearchByCareTeamFragment team = new SearchByCareTeamFragment(null);
        team.setArguments(new android.os.Bundle());
        home.switchBetweenNestedFragment(team);
        final ListView mine = (ListView) shown(master, SearchByCareTeamFragment.class).getView().findViewById(R.id.lstSearchResult);
        waitFor("the care team from the local store", new Check() {
            public boolean holds() {
                // Waits until the adapter exists and lists the one doctor from the local store.
                return mine.getAdapter() != null && mine.getAdapter().getCount() == 1;
            }
        });
        return mine;
    }

    @Test
    public void pickOneOfADoctorsClinics() throws Exception {
        // The booking form is opened first so the clinic picker has a target fragment.
        master.findViewById(R.id.lnrBookAppointment).performClick();
        BookAppointmentFragment form = shown(master, BookAppointmentFragment.class);
        // Lists the clinics for id "502" and returns the choice to the form with request code 135.
        ClinicLocationFragment clinics = new ClinicLocationFragment("502");
        clinics.setTargetFragment(form, 135);
        master.switchMenuFragment(clinics);
        ListView list = (ListView) shown(master, ClinicLocationFragment.class).getView().findViewById(R.id.lstClinic);
        // Two rows: row 1 is a Location for one clinic.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("City Care Hospital - Baner", ((com.selsadex.model.Location) list.getAdapter().getItem(1)).getLocation_name());
        click(list, 1);
        waitFor("back at the form", new Check() {
            public boolean holds() {
                // Picking a clinic removes the picker, leaving the form on screen.
                return find(master.getSupportFragmentManager(), ClinicLocationFragment.class) == null;
            }
        });
    }
}
