/*
 * Checks the profile tab's settings and about screens against StandInServer: changing the
 * password, signing out, and the version and web pages of About the app. Each test logs in through
 * BillingJobsTest.loggedIn, reaches its screen through fromProfile, and waits for fragments with
 * BillingJobsTest.shown. After an action, the tests read toasts, field errors and dialogs from the
 * shadows, and the server's store for the stored password, tokens and requests. The password test
 * needs its steps in order: the invalid tries first, then the valid change, then log-in with the
 * old and the new password.
 */
package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.BillingJobsTest.loggedIn;
import static com.selsadex.xtremum.fragment.BillingJobsTest.shown;
import static com.selsadex.xtremum.fragment.BillingJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.selsadex.WebViewActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.ruby.SplashScreenActivity;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.LoginActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Settings (change password, sign out) and About the app, from the profile tab. */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void up() throws Exception {
        // Each test starts from BillingJobsTest.fresh(), the same setup the billing tests use.
        BillingJobsTest.fresh();
    }

    /** Profile tab, then one of its rows. */
    static Fragment fromProfile(XtrMasterScreen home, int row, Class<?> screen) {
        // The profile tab is opened first because the settings and about rows live on
        // ProfileFragment; the caller gets the target fragment untyped and must know which class
        // it asked for.
        home.findViewById(R.id.lnrProfile).performClick();
        shown(home, ProfileFragment.class).getView().findViewById(row).performClick();
        return shown(home, screen);
    }

    private static void tryPassword(Fragment f, String current, String next) {
        ((XtrClearableEditText) f.getView().findViewById(R.id.edtCurrentPassword)).setText(current);
        ((XtrClearableEditText) f.getView().findViewById(R.id.edtNewPassword)).setText(next);
        // Both fields are set before the tap, so each try is checked as a pair; the 100 ms idle
        // lets the resulting toast, error or dialog appear before the caller reads it.
        f.getView().findViewById(R.id.btnSetPassword).performClick();
        AppRun.idleFor(100);
    }

    private static CharSequence currentError(Fragment f) {
        // Current-password problems are reported as an error on the inner EditText of the
        // clearable field, not as a toast, so they are read from there.
        return ((XtrClearableEditText) f.getView().findViewById(R.id.edtCurrentPassword)).getEditText().getError();
    }

    /** The password rules, PUT user/reset_password, back to log-in; the server then takes only the new password. */
    @Test
    public void changePassword() throws Exception {
        XtrMasterScreen home = loggedIn();
        Fragment settings = fromProfile(home, R.id.lnrSettings, SettingsFragment.class);
        settings.getView().findViewById(R.id.lnrChangePassword).performClick();
        Fragment f = shown(home, SetNewPasswordFragment.class);

        // An empty and a wrong current password get the same field error; the new password is
        // valid in both tries, so only the current one is being tested.
        tryPassword(f, "", "Better#2024");
        assertEquals(home.getString(R.string.PleaseEnterCorrectOldPassword), currentError(f).toString());
        tryPassword(f, "wrong123", "Better#2024");
        assertEquals(home.getString(R.string.PleaseEnterCorrectOldPassword), currentError(f).toString());
        // With the current password right, problems with the new one come as toasts: empty, equal
        // to the current one, and one lacking an upper-case letter and a special character.
        tryPassword(f, "secret12", "");
        assertEquals(home.getString(R.string.PleaseEnterPassword), ShadowToast.getTextOfLatestToast());
        tryPassword(f, "secret12", "secret12");
        assertEquals(home.getString(R.string.PleaseEnterDifferentPassword), ShadowToast.getTextOfLatestToast());
        tryPassword(f, "secret12", "better2024");
        assertEquals("The password must contain 1 upper case letter (A-Z)  &  1 special character e.g.( @, #, $, !).",
                ShadowToast.getTextOfLatestToast());
        // None of the rejected tries got as far as the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A valid pair shows an alert dialog; only its positive button goes on to the log-in
        // screen.
        tryPassword(f, "secret12", "Better#2024");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity login = AppRun.follow(home, 20000);
        assertTrue(login instanceof LoginActivity);
        // The server now holds the new password, and the stored TOKEN preference has been cleared.
        assertEquals("Better#2024", StandInServer.store().user("asha.rao@example.com").password);
        assertNull(SharedPreferenceManager.getPreferenceManagerInstance(home).getStringValue("TOKEN"));

        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Username or password incorrect.".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("Better#2024");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppRun.follow(login, 20000) instanceof XtrMasterScreen);
    }

    /** Sign out: POST user/logout ends the server session, the session is cleared and the app restarts at its splash. */
    @Test
    public void signOut() throws Exception {
        XtrMasterScreen home = loggedIn();
        // The token is read before signing out so that, afterwards, the test can check the server
        // dropped that very session.
        String token = SharedPreferenceManager.getPreferenceManagerInstance(home).getStringValue("TOKEN");
        assertTrue(StandInServer.store().tokens.containsKey(token));
        Fragment settings = fromProfile(home, R.id.lnrSettings, SettingsFragment.class);
        settings.getView().findViewById(R.id.lnrSignOut).performClick();
        Activity splash = AppRun.follow(home, 20000);
        assertTrue(splash instanceof SplashScreenActivity);
        // The splash screen is started with the extra from=Logout.
        assertEquals("Logout", splash.getIntent().getStringExtra("from"));
        // Exactly one logout POST reaches the server, and its token is gone from the server's
        // token map.
        assertEquals(1, StandInServer.store().requests("POST /XtrWS/services/user/logout").size());
        assertTrue(!StandInServer.store().tokens.containsKey(token));
        assertNull(SharedPreferenceManager.getPreferenceManagerInstance(home).getStringValue("TOKEN"));
        // No rows are left in the Member table, as counted by BillingJobsTest.rows.
        assertEquals(0, BillingJobsTest.rows("Member"));
    }

    /** About the app: the version, and the terms, privacy and attribution pages the synced settings name. */
    @Test
    public void aboutTheApp() throws Exception {
        XtrMasterScreen home = loggedIn();
        Fragment about = fromProfile(home, R.id.lnrAboutApp, AboutUsFragment.class);
        TextView version = (TextView) about.getView().findViewById(R.id.rltVersion).findViewById(R.id.txtRight);
        // The version row shows the package's versionName wrapped as V(...).
        assertEquals("V(" + home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName + ")", version.getText().toString());
        int[] rows = {R.id.rltTermsCondition, R.id.rltPrivacyPolicy, R.id.rltAttributions};
        // The two arrays are read in step: row i must open page i.
        String[] pages = {"terms-and-conditions.html", "privacy-policy.html", "attributions.html"};
        for (int i = 0; i < rows.length; i++) {
            about.getView().findViewById(rows[i]).performClick();
            // Each row starts a WebViewActivity, which is opened by hand from the intent the
            // master screen started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            Activity page = AppRun.open(intent);
            assertTrue(page instanceof WebViewActivity);
            String url = shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
            // The page URL is the server's base URL, then files/, then the page's file name.
            assertEquals(StandInServer.baseUrl() + "files/" + pages[i], url);
        }
    }
}
