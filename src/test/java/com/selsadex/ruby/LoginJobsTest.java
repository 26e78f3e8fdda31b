package com.selsadex.ruby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.SessionManager;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.IntroCardActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Jobs 1-3 of the first run: intro cards, city selection, log-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private SharedPreferenceManager prefs;

    /** As a new process starts: the app's singletons (preferences, session, database) made anew for this test's application. */
    public static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{SharedPreferenceManager.class, SessionManager.class, DatabaseHandler.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Before
    public void up() throws Exception {
        freshProcess();
        AppRun.serverUp();
        StandInServer.reset();
        prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
    }

    /** From the launcher on a fresh install: the splash syncs and opens the intro cards. */
    private Activity start() throws Exception {
        Activity next = AppRun.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), 20000);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new com.selsadex.model.Location().getAll("select DISTINCT city, city_id from Location", true).size() > 0;
            }
        }, 20000));
        return next;
    }

    static Activity login(Activity login, String user, String password) throws Exception {
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText(user);
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return AppRun.follow(login, 20000);
    }

    @Test
    public void introCardsSwipeAndGetStartedOpensCitySelection() throws Exception {
        Activity intro = start();
        assertTrue(intro instanceof IntroCardActivity);
        String[] texts = intro.getResources().getStringArray(R.array.intro_card_strings);
        assertTrue(AppRun.visibleTexts(intro).contains(texts[0]));
        ((ViewPager) intro.findViewById(R.id.viewPager)).setCurrentItem(2);
        AppRun.idleFor(200);
        assertTrue(AppRun.visibleTexts(intro).contains(texts[2]));
        intro.findViewById(R.id.btnGetStarted).performClick();
        assertTrue(prefs.getBooleanValue("IS_INTRO_CARD_SHOWN", false));
        Activity next = AppRun.follow(intro, 5000);
        assertTrue(next instanceof CitySelectionActivity);
    }

    @Test
    public void chosenCityIsStoredAndLogInOpens() throws Exception {
        Activity intro = start();
        intro.findViewById(R.id.btnGetStarted).performClick();
        Activity city = AppRun.follow(intro, 5000);
        final ListView list = (ListView) city.findViewById(R.id.listViewCity);
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }, 5000);
        String chosen = (String) list.getAdapter().getItem(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(chosen, prefs.getStringValue("CITY"));
        assertTrue(prefs.getIntValue("CITY_ID") > 0);
        Activity next = AppRun.follow(city, 5000);
        assertTrue(next instanceof LoginActivity);
    }

    @Test
    public void logInStoresTheSessionAndOpensTheMasterScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity next = login(login, "asha.rao@example.com", "secret12");
        assertTrue(next instanceof XtrMasterScreen);
        assertNotNull(prefs.getStringValue("TOKEN"));
        assertEquals("101", prefs.getStringValue("USERID"));
        assertEquals("201", prefs.getStringValue("PERSONID"));
        assertEquals("Asha", prefs.getStringValue("FIRSTNAME"));
        assertEquals("asha.rao@example.com", prefs.getStringValue("USER_NAME"));
        assertEquals("secret12", prefs.getStoredPass());
        assertEquals(1, StandInServer.store().requests("POST /XtrWS/services/user/login").size());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheMessagesAndStay() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter all the values.", ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "asha.rao@example.com", "wrong"));
        assertEquals(XtrErrorHelper.getMessage("1719"), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getStringValue("TOKEN"));
        assertFalse(login.isFinishing());
    }
}
