package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.ForgotPasswordActivity;
import com.selsadex.xtremum.IntroCardActivity;
import com.selsadex.xtremum.SetPasswordActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Jobs of the way in: intro cards, city selection, log-in, forgot password, forced new password. */
@RunWith(AppTestRunner.class)
public class LoginJobsTest {

    /**
     * The preference manager that freshProcess made for this test's application; screens' stored
     * values are read through it, and loginScreen writes its presets through it.
     */
    private SharedPreferenceManager prefs;

    /** After a test: its last answers handled, then the process ends, so the next test starts as a fresh install. */
    public static void afterTest() throws Exception {
        // The idle comes before ending the process so that answers still queued from the test's
        // last request are handled while the singletons they use still exist.
        AppRun.idleFor(300);
        endProcess();
    }

    /** As the process ends: the app's singletons (preferences, session, database) are forgotten. */
    static void endProcess() throws Exception {
        AppRun.forgetSingletons();
    }

    /** As a new process starts: the app's singletons made anew for this test's application, the server up and reset. */
    public static SharedPreferenceManager freshProcess() throws Exception {
        // freshInstall runs first so that the manager fetched next belongs to this test's
        // application and not to one kept from an earlier test.
        AppRun.freshInstall();
        return SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Idles the looper until the condition holds, failing the test with the given label if the
     * 20000 limit passes first.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        assertTrue(what, AppRun.idleUntil(condition, 20000));
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast matches any toast shown so far in the test, not only the latest, so
                // an earlier toast with the same text also ends the wait.
                return ShadowToast.showedToast(text);
            }
        });
    }

    static int rows(String table) {
        // The table name is joined into the SQL as given, and the query runs on the app's open
        // database handle, so freshProcess must have run first.
        Cursor c = XtrSQLWrapper.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            // Returns 0 when the cursor has no first row; the finally block closes the cursor even
            // if reading it throws.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The launcher on a fresh install, after its reference-data sync has finished. */
    static Activity launch() throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) AppRun.idleFor(10);
        // The loop above drains intents already recorded as started, so follow sees only what this
        // splash starts; follow returns the activity the given one leads to, or null when none
        // starts (as the wrong-password test expects).
        Activity next = AppRun.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 20000);
        // Waiting here keeps later steps from reading reference tables while the sync is still
        // filling them.
        waitForSync();
        return next;
    }

    /** Waits until the start's reference-data sync has stored every table. */
    public static void waitForSync() {
        int n = 0;
        // Counts the server's tables, skipping names that begin with '~'; with 5 tables, one of
        // them '~'-prefixed, the wait below ends once TableInfo holds 4 or more rows.
        for (String name : StandInServer.store().tables.keySet()) n += name.startsWith("~") ? 0 : 1;
        // A final copy is needed because the anonymous Callable can only capture final locals.
        final int tables = n;
        waitFor("synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("TableInfo") >= tables;
            }
        });
    }

    /** The launcher once the intro cards were shown and a city chosen (as those screens store it): the log-in screen. */
    public static Activity loginScreen(SharedPreferenceManager prefs) throws Exception {
        // These keys stand for the intro and city screens having run; they are committed before
        // launch so the splash screen reads them and opens log-in.
        prefs.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        prefs.addStringValue("CITY", "Pune");
        prefs.commitChanges();
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Fills both fields, taps log-in and returns the next screen within 20000: the master screen
     * on success, the set-password screen when the server demands a reset, or null when log-in
     * stays.
     */
    public static Activity logIn(Activity login, String user, String password) throws Exception {
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText(user);
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return AppRun.follow(login, 20000);
    }

    static void type(Activity a, int id, String text) {
        ((XtrClearableEditText) a.findViewById(id)).setText(text);
    }

    @Before
    public void up() throws Exception {
        // Each test starts from a fresh install and keeps the manager to check what the screens
        // stored.
        prefs = freshProcess();
    }

    @After
    public void down() throws Exception {
        afterTest();
    }

    @Test
    public void introCardsSwipeAndGetStartedOpensCitySelection() throws Exception {
        // With no preferences set, the launcher opens the intro cards first.
        Activity intro = launch();
        assertTrue(intro instanceof IntroCardActivity);
        String[] texts = intro.getResources().getStringArray(R.array.intro_card_strings);
        assertTrue(AppRun.visibleTexts(intro).contains(texts[0]));
        ((ViewPager) intro.findViewById(R.id.viewPager)).setCurrentItem(2);
        // After jumping the pager to its third card, the idle lets that card be laid out before
        // its text is looked for.
        AppRun.idleFor(200);
        assertTrue(AppRun.visibleTexts(intro).contains(texts[2]));
        intro.findViewById(R.id.btnGetStarted).performClick();
        // The flag is stored by the tap itself, before the next screen is followed.
        assertTrue(prefs.getBooleanValue("IS_INTRO_CARD_SHOWN", false));
        assertTrue(AppRun.follow(intro, 5000) instanceof CitySelectionActivity);
    }

    @Test
    public void chosenCityIsStoredAndLogInOpens() throws Exception {
        Activity intro = launch();
        intro.findViewById(R.id.btnGetStarted).performClick();
        Activity city = AppRun.follow(intro, 5000);
        final ListView list = (ListView) city.findViewById(R.id.listViewCity);
        waitFor("cities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one entry is needed because the test picks position 1, the second
                // city.
                return list.getAdapter().getCount() > 1;
            }
        });
        String chosen = (String) list.getAdapter().getItem(1);
        // performItemClick takes the row view, position and id; id 1 is given to match position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(chosen, prefs.getStringValue("CITY"));
        // Besides the name, the city's id is stored; any positive id passes.
        assertTrue(prefs.getIntValue("CITY_ID") > 0);
        assertTrue(AppRun.follow(city, 5000) instanceof LoginActivity);
    }

    @Test
    public void logInStoresTheSessionAndOpensTheMasterScreen() throws Exception {
        // loginScreen skips the intro and city steps; these credentials match the server's stored
        // user.
        Activity next = logIn(loginScreen(prefs), "asha.rao@example.com", "secret12");
        assertTrue(next instanceof XtrMasterScreen);
        assertNotNull(prefs.getStringValue("TOKEN"));
        assertEquals("101", prefs.getStringValue("USERID"));
        assertEquals("201", prefs.getStringValue("PERSONID"));
        assertEquals("Asha", prefs.getStringValue("FIRSTNAME"));
        assertEquals("asha.rao@example.com", prefs.getStringValue("USER_NAME"));
        // The typed password is kept as well and read back through getStoredPass.
        assertEquals("secret12", prefs.getStoredPass());
        // Checks that exactly one log-in request reached the server.
        assertEquals(1, StandInServer.store().requests("POST /XtrWS/services/user/login").size());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheMessagesAndStay() throws Exception {
        Activity login = loginScreen(prefs);
        // Tapping log-in with both fields empty is refused on the device with a toast, before any
        // request.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter all the values.", ShadowToast.getTextOfLatestToast());
        // logIn returns null here because no screen starts; the toast carries the message
        // XtrErrorHelper maps to the server's error code.
        assertNull(logIn(login, "asha.rao@example.com", "wrong"));
        assertEquals(XtrErrorHelper.getMessage("1719"), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getStringValue("TOKEN"));
        // No token stored and the log-in screen not finishing show the failure left the user where
        // they were.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordMailsATemporaryPasswordAndAnUnknownMailStays() throws Exception {
        Activity login = loginScreen(prefs);
        login.findViewById(R.id.btnForgotPassword).performClick();
        Activity forgot = AppRun.follow(login, 5000);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        // Each tap meets the next check in turn: no address gives EnterValidEmail, an address with
        // the box unchecked gives EnterUserName, an unknown address gives UnregisteredEmail, and
        // only a known one sends the mail.
        forgot.findViewById(R.id.btnSend).performClick();
        waitForToast(forgot.getString(R.string.EnterValidEmail));
        type(forgot, R.id.edtClrEmail, "nobody@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        waitForToast(forgot.getString(R.string.EnterUserName));
        ((CheckBox) forgot.findViewById(R.id.chkAgree)).setChecked(true);
        forgot.findViewById(R.id.btnSend).performClick();
        waitForToast(forgot.getString(R.string.UnregisteredEmail));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.edtClrEmail, "asha.rao@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        waitForToast(forgot.getString(R.string.LinkSentToEmail));
        // Only the successful send closes the screen.
        assertTrue(forgot.isFinishing());
        Store.User asha = StandInServer.store().user("asha.rao@example.com");
        assertTrue(asha.resetPassword);
        // The server has flagged the user for a reset, and the mailed text holds the password it
        // now stores, tying the mail to that state.
        assertTrue(StandInServer.store().lastMessage("asha.rao@example.com").text.contains(asha.password));
    }

    @Test
    public void resetRequestedByTheServerAsksANewPasswordWithItsChecks() throws Exception {
        Store.User asha = StandInServer.store().user("asha.rao@example.com");
        // Changing the stored user on the server makes the next log-in answer demand a new
        // password.
        asha.password = "T123456";
        asha.resetPassword = true;
        Activity set = logIn(loginScreen(prefs), "asha.rao@example.com", "T123456");
        assertTrue(set instanceof SetPasswordActivity);
        // The same pattern as the forgot screen: empty, then the current password, then 'abc',
        // each refused with its own toast before the accepted one.
        set.findViewById(R.id.btnSetPassword).performClick();
        waitForToast(set.getString(R.string.PleaseEnterPassword));
        type(set, R.id.edtNewPassword, "T123456");
        set.findViewById(R.id.btnSetPassword).performClick();
        waitForToast(set.getString(R.string.PleaseEnterDifferentPassword));
        type(set, R.id.edtNewPassword, "abc");
        set.findViewById(R.id.btnSetPassword).performClick();
        waitForToast(set.getString(R.string.EnterValidPassword));
        type(set, R.id.edtNewPassword, "newpass9");
        set.findViewById(R.id.btnSetPassword).performClick();
        // The accepted password leads on to the master screen; the PasswordChanged toast is
        // checked after following, since showedToast finds earlier toasts too.
        assertTrue(AppRun.follow(set, 20000) instanceof XtrMasterScreen);
        waitForToast(set.getString(R.string.PasswordChanged));
        // The server's user object is read in place: the new password stored and the reset flag
        // cleared.
        assertEquals("newpass9", asha.password);
        assertFalse(asha.resetPassword);
    }
}
