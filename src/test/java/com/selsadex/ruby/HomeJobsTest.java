package com.selsadex.ruby;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.SessionManager;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The ruby home and the hospital-information jobs it opens, from the app's start, logged in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void up() throws Exception {
        ShadowLog.stream = System.out;
        for (Class<?> c : new Class<?>[]{SharedPreferenceManager.class, SessionManager.class, FileManager.class,
                XtrImageHandler.class, DatabaseHandler.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppRun.serverUp();
        StandInServer.reset();
    }

    static int rows(String table) {
        Cursor c = XtrSQLWrapper.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** Launcher, reference-data sync, the seed user's log-in through SessionManager, then the master screen it opens. */
    static XtrMasterScreen home() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity intro = AppRun.follow(splash, 20000);
        assertTrue("reference data synced", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Store.Table t : StandInServer.store().tables.values())
                    if (!t.name.startsWith("~") && rows(t.name) < t.rows.size()) return false;
                return true;
            }
        }, 20000));
        SessionManager.getSessionManagerInstance(intro.getApplicationContext()).logIn(intro, null, "asha.rao@example.com", "secret12");
        XtrMasterScreen master = (XtrMasterScreen) AppRun.follow(intro, 20000);
        AppRun.idleFor(1000);
        return master;
    }

    @Test
    public void spike() throws Exception {
        XtrMasterScreen m = home();
        System.out.println("=== HOME ===\n" + AppRun.visibleTexts(m));
    }
}
