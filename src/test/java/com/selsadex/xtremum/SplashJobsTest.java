/*
 * Exercises the splash screens of other app variants in a fresh process prepared by LoginJobsTest,
 * which also hands back the preference store each case writes to. A splash is built through
 * Robolectric, with or without a "from" extra. The tests then either click its buttons and read
 * the intent each click starts, or follow the routed screen with AppRun. The CH case logs in and
 * relaunches the splash, checking how the route changes with log-in state and phone verification.
 */
package com.selsadex.xtremum;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.ruby.LoginJobsTest;
import com.selsadex.testsupport.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The splash screens other variants start: the animated one with its log-in and sign-up buttons, and the one for CH. */
@RunWith(AppTestRunner.class)
public class SplashJobsTest {

    private SharedPreferenceManager prefs;

    @Before
    public void up() throws Exception {
        // Each test starts from a fresh process so singletons and stored preferences from earlier
        // tests don't steer the routing.
        prefs = LoginJobsTest.freshProcess();
    }

    @After
    public void down() throws Exception {
        LoginJobsTest.afterTest();
    }

    /**
     * A null from leaves the extra out, as a first launch does; "Login" marks a return to the
     * splash.
     */
    private static Activity launch(Class<? extends Activity> splash, String from) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), splash);
        if (from != null) intent.putExtra("from", from);
        return Robolectric.buildActivity(splash, intent).setup().get();
    }

    /**
     * performClick runs the click handler synchronously, so the started intent can be read
     * straight after. The result is null if the click started nothing.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return AppRun.nextStarted(a);
    }

    @Test
    public void animatedSplashShowsLogInAndSignUpOnceACityIsChosen() throws Exception {
        // A stored city keeps the splash from routing to city selection, so it reveals its buttons
        // instead.
        prefs.addStringValue("CITY", "Pune");
        prefs.commitChanges();
        final Activity splash = launch(SplashScreenActivity.class, null);
        LoginJobsTest.waitFor("buttons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(R.id.lnrButtons).getVisibility() == View.VISIBLE;
            }
        });
        Intent login = click(splash, R.id.btnLogin);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Login", login.getStringExtra("action"));
        // Sign-up shows an in-screen panel rather than a new screen, so its visibility is checked
        // instead of an intent.
        splash.findViewById(R.id.btnSignup).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rltSignupDialog).getVisibility());
        Intent email = click(splash, R.id.lnrSignupEmail);
        assertEquals(SetDetailsActivity.class.getName(), email.getComponent().getClassName());
        assertEquals("Signup", email.getStringExtra("action"));
        Intent qr = click(splash, R.id.lnrSignupQRCode);
        assertEquals(QRCodeInvocationActivity.class.getName(), qr.getComponent().getClassName());
        // Opening the intent checks that the target screen can be built from the extras the splash
        // gave it.
        assertTrue(AppRun.open(email) instanceof SetDetailsActivity);
    }

    @Test
    public void animatedSplashRoutesAFirstRunToCitiesAndAReturnShowsTheButtonsAtOnce() throws Exception {
        // A fresh process has no city stored, so the first run routes to city selection.
        assertTrue(AppRun.follow(launch(SplashScreenActivity.class, null), 20000) instanceof CitySelectionActivity);
        // Launched with from set to Login, the buttons are visible at once, with no waiting.
        Activity back = launch(SplashScreenActivity.class, "Login");
        assertEquals(View.VISIBLE, back.findViewById(R.id.lnrButtons).getVisibility());
    }

    @Test
    public void splashForChOpensLogInThenTheMasterScreenOrOtpAfterLogIn() throws Exception {
        Activity login = AppRun.follow(launch(SplashScreenForCH.class, null), 20000);
        assertTrue(login instanceof LoginActivity);
        // Log-in waits for the reference sync that the launch started.
        LoginJobsTest.waitForSync();
        Activity master = LoginJobsTest.logIn(login, "asha.rao@example.com", "secret12");
        assertTrue(master instanceof XtrMasterScreen);
        // Once logged in, a relaunch of the CH splash skips log-in and goes to the master screen.
        assertTrue(AppRun.follow(launch(SplashScreenForCH.class, null), 20000) instanceof XtrMasterScreen);
        // With the phone marked unverified, the next launch routes to OTP entry with stagingType
        // ACT_MOB instead of the master screen.
        prefs.setBooleanValue("IS_PHONE_VERIFIED", false);
        prefs.commitChanges();
        Activity otp = AppRun.follow(launch(SplashScreenForCH.class, null), 20000);
        assertTrue(otp instanceof SetOTPActivity);
        assertEquals("ACT_MOB", otp.getIntent().getStringExtra("stagingType"));
    }
}
