package com.selsadex.ruby;

import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import static com.selsadex.ruby.LoginJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Mlov;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.fragment.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The first log-in of a partly registered user: profile completion, and staying logged in when the session times out. */
@RunWith(AppTestRunner.class)
public class SessionJobsTest {

    private SharedPreferenceManager prefs;
    private XtrMasterScreen master;
    /**
     * The live server-side user record, whose fields change when the app's requests reach the
     * server.
     */
    private Store.User ravi;

    /** Ravi (registration partial, e-mail unverified) logs in; the master screen asks him to complete his profile. */
    @Before
    public void up() throws Exception {
        prefs = LoginJobsTest.freshProcess();
        ravi = StandInServer.store().user("ravi.kumar@example.com");
        master = (XtrMasterScreen) LoginJobsTest.logIn(LoginJobsTest.loginScreen(prefs), "ravi.kumar@example.com", "secret34");
        // The dialog is added asynchronously, so both the fragment and its view must exist before
        // any test touches it.
        waitFor("profile dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion");
                return f != null && f.getView() != null;
            }
        });
    }

    /**
     * Throws a NullPointerException once the fragment has been removed, so call it only while the
     * dialog is attached.
     */
    private View dialog() {
        return master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion").getView();
    }

    /** Full name, gender and age typed, then Save. */
    private Object completeAndSave() {
        View d = dialog();
        // The name field starts prefilled with the first name only.
        assertEquals("Ravi", ((EditText) d.findViewById(R.id.edtFullName)).getText().toString());
        ((EditText) d.findViewById(R.id.edtFullName)).setText("Ravi Kumar");
        Spinner gender = (Spinner) d.findViewById(R.id.rltGender).findViewById(R.id.spinner);
        // Selects the second spinner entry. Its Mlov is returned so the test can compare the id
        // the server stored.
        gender.setSelection(1);
        d.findViewById(R.id.tvSelectAge).performClick();
        ((EditText) d.findViewById(R.id.rltAge).findViewById(R.id.edtData)).setText("34");
        d.findViewById(R.id.btnSave).performClick();
        return gender.getSelectedItem();
    }

    private void waitUntilSaved() {
        waitFor("dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment f = (DialogFragment) master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion");
                // The dialog counts as closed when the fragment is gone, its dialog was never
                // created, or the dialog is no longer showing.
                return f == null || f.getDialog() == null || !f.getDialog().isShowing();
            }
        });
    }

    @After
    public void down() throws Exception {
        LoginJobsTest.afterTest();
    }

    @Test
    public void profileCompletionSavesTheBasicDetailsAndTheUnverifiedMailAddsItsCard() throws Exception {
        assertNotNull(StandInServer.store().requests("GET /XtrWS/services/person/202/basic_details").get(0));
        // Before saving, the mandatory action cards for person 202 begin with the e-mail card,
        // because that e-mail is unverified.
        Set<?> cards = ((CoreSystemContext) RuntimeEnvironment.getApplication()).getActionCardItems().get("MANDATORY").get(202L);
        assertEquals("XtrEmailActionCardItem", cards.iterator().next().getClass().getSimpleName());
        Mlov chosen = (Mlov) completeAndSave();
        waitUntilSaved();
        // the app's late work (the pager rebuilt, the family shown, its delayed member fetch) runs before the end state
        AppRun.idleFor(1500);
        FamilyJobsTest.openMyFamily(master);
        AppRun.idleFor(1500);
        assertNull(master.getSupportFragmentManager().findFragmentByTag("ProfileCompletion"));
        // After saving, the pager holds four pages and shows index 2.
        assertEquals(4, ((ViewPager) master.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) master.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Kumar", ravi.lname);
        assertEquals(String.valueOf(chosen.getMlovId()), ravi.genderId);
        // Age 34 becomes a birth date 34 years before the current year, and only that year is
        // checked. For example, a run in year Y expects Y-34 somewhere in the stored date.
        assertTrue(ravi.dateOfBirth.contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 34)));
        assertFalse(ravi.registrationPartial);
    }

    @Test
    public void aTimedOutSessionLogsInAgainAndResendsTheRequest() throws Exception {
        String oldToken = prefs.getStringValue("TOKEN");
        // Makes the next request the server receives fail as an expired session.
        StandInServer.store().expireNextRequest = true;
        completeAndSave();
        waitUntilSaved();
        // The profile PUT appears twice: the expired attempt and its resend. The log-in count
        // includes the one made in setup.
        assertEquals(2, StandInServer.store().requests("PUT /XtrWS/services/patient/profile").size());
        assertEquals(2, StandInServer.store().requests("POST /XtrWS/services/user/login").size());
        assertEquals("Kumar", ravi.lname);
        assertFalse(ravi.registrationPartial);
        // The repeated log-in stored a new token in place of the old one.
        assertFalse(oldToken.equals(prefs.getStringValue("TOKEN")));
    }

    @Test
    public void aRefusedLogInAgainReturnsToTheLogInScreen() throws Exception {
        StandInServer.store().expireNextRequest = true;
        // Changing the server's password makes the automatic log-in fail.
        ravi.password = "changedElsewhere";
        completeAndSave();
        waitFor("back to log-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes one intent off the started-activity queue, so other launches are
                // skipped until the log-in screen appears.
                Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
            }
        });
        assertNull(prefs.getStringValue("TOKEN"));
        // The profile was never saved, so the last name stays empty.
        assertEquals("", ravi.lname);
    }
}
