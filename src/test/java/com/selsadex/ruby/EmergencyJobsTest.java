/*
 * Drives the emergency jobs reached from the logged-in home screen built by HomeJobsTest.home():
 * the header button's countdown screen, the emergency-contact list and the Emergency screen. Each
 * test grants or withholds runtime permissions on the application, taps a view and lets the main
 * looper run through AppRun. It then reads the started intents one by one with AppRun.nextStarted
 * to check which screen, action and tel: address followed. Setup reuses HomeJobsTest's up(), so
 * each test begins from a fresh install before home() is called.
 */
package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.fragment.EmergencyServiceFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Emergency calls from the ruby home: the countdown to the nearest casualty, the contact lists. */
@RunWith(AppTestRunner.class)
public class EmergencyJobsTest {

    @Before
    public void up() throws Exception {
        // A throwaway HomeJobsTest instance runs the home tests' setup, so log output goes to
        // standard out and the app is installed afresh before each test here too.
        new HomeJobsTest().up();
    }

    static void grant(String... permissions) {
        // Permissions are granted on the application's shadow, so they apply to activities opened
        // afterwards; a test that skips this call runs with them ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Home's emergency header button; answers the screen it starts, or null. */
    static Intent emergencyButton(XtrMasterScreen home) {
        // The click may start permission-request intents before the real screen, so the loop below
        // drains the queue in order.
        home.findViewById(com.selsadex.R.id.rltLeftImg).performClick();
        AppRun.idleFor(500);
        Intent next;
        // Answers the first started intent that has a component whose package name does not
        // contain "permission"; the others are passed over. If the queue empties first, the result
        // is null.
        while ((next = AppRun.nextStarted(home)) != null)
            if (next.getComponent() != null && !next.getComponent().getPackageName().contains("permission")) return next;
        return null;
    }

    @Test
    public void countdownDialsTheCasualtyOfTheNearestHospital() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        XtrMasterScreen home = HomeJobsTest.home();
        Intent start = emergencyButton(home);
        assertEquals(InitiatingEmergencyCallActivity.class.getName(), start.getComponent().getClassName());
        // The -1 default would mean the extra was never put; the button puts 0.0 into srcLatitude.
        assertEquals(0.0, start.getDoubleExtra("srcLatitude", -1), 0);
        Activity countdown = AppRun.open(start);
        assertTrue(((android.widget.TextView) countdown.findViewById(R.id.txtNoDataFound)).getText().toString()
                .endsWith("Green Valley Hospital : +912226550108"));
        // Seven seconds of looper time outlast the countdown, after which the screen itself starts
        // the ACTION_CALL intent and is finishing.
        AppRun.idleFor(7000);
        Intent call = AppRun.nextStarted(countdown);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+912226550108", call.getData().toString());
        assertTrue(countdown.isFinishing());
    }

    /** Standing at the first hospital of the city's list (distance 0): that hospital stays the nearest. */
    @Test
    public void countdownAtAHospitalDialsThatHospital() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        XtrMasterScreen home = HomeJobsTest.home();
        // The city is switched to Mumbai and the hospital list reloaded before the button is
        // pressed, so the Mumbai list is the one searched. The coordinates put on the intent
        // afterwards override the 0.0 the button set, placing the user at that list's first
        // hospital.
        SharedPreferenceManager.getPreferenceManagerInstance(home).addStringValue("CITY", "Mumbai");
        ((CoreSystemContext) home.getApplicationContext()).setHospitalList();
        Activity countdown = AppRun.open(emergencyButton(home).putExtra("srcLatitude", 19.0596).putExtra("srcLongitude", 72.8347));
        assertTrue(((android.widget.TextView) countdown.findViewById(R.id.txtNoDataFound)).getText().toString()
                .endsWith("Green Valley Hospital : +912226550108"));
    }

    @Test
    public void cancellingTheCountdownCallsNobody() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        Activity countdown = AppRun.open(emergencyButton(HomeJobsTest.home()));
        // After two seconds the progress text reads "3". Cancelling then, and idling six more
        // seconds, must finish the screen with no intent started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", ((android.widget.TextView) countdown.findViewById(R.id.txtProgress)).getText().toString());
        countdown.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(countdown.isFinishing());
        assertNull(AppRun.nextStarted(countdown));
    }

    @Test
    public void aRefusedLocationPermissionStartsNoCall() throws Exception {
        // No permission is granted here. The last intent started by the click is kept, and it is
        // the one answered below as the permission request.
        XtrMasterScreen home = HomeJobsTest.home();
        home.findViewById(com.selsadex.R.id.rltLeftImg).performClick();
        AppRun.idleFor(500);
        Intent ask = null, next;
        while ((next = AppRun.nextStarted(home)) != null) ask = next;
        // The reply carries the same extras the platform uses for a permission result, with fine
        // location denied; receiveResult hands it to home as that request's result.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, answer);
        AppRun.idleFor(1000);
        assertNull(AppRun.nextStarted(home));
    }

    @Test
    public void emergencyContactListCallsTheChosenNumber() throws Exception {
        XtrMasterScreen home = HomeJobsTest.home();
        home.findViewById(R.id.lnrEmergencyContact).performClick();
        EmergencyServiceFragment list = HomeJobsTest.shown(home, EmergencyServiceFragment.class);
        ListView rows = (ListView) list.getView().findViewById(com.selsadex.R.id.lstSearchResult);
        View lakeside = null;
        // Each adapter row is built afresh rather than taken from the list's children, so rows not
        // laid out are also searched; the last row containing "Lakeside Clinic" wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (HomeJobsTest.texts(row).contains("Lakeside Clinic")) lakeside = row;
        }
        ((android.view.ViewGroup) lakeside.findViewById(com.selsadex.R.id.lnrServices)).getChildAt(0).performClick();
        AppRun.idleFor(300);
        // The tap first raises a confirmation dialog whose message is the bare number; only its
        // positive button leads to the tel: intent.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("+912532550108", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:+912532550108", HomeJobsTest.awaitStarted(home).getData().toString());
    }

    @Test
    public void emergencyScreenCallsTheTappedNumber() throws Exception {
        HomeJobsTest.home();
        Activity emergency = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), Emergency.class));
        ListView rows = (ListView) emergency.findViewById(R.id.listViewForEmergency);
        HomeJobsTest.tapRow(rows, "+912532550108");
        // Without CALL_PHONE the same tap opens the dialer with ACTION_DIAL; once granted, the row
        // places the call directly with ACTION_CALL.
        assertEquals("no call permission: the dialer", Intent.ACTION_DIAL, AppRun.nextStarted(emergency).getAction());
        grant(Manifest.permission.CALL_PHONE);
        HomeJobsTest.tapRow(rows, "+912532550108");
        Intent call = AppRun.nextStarted(emergency);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+912532550108", call.getData().toString());
    }
}
