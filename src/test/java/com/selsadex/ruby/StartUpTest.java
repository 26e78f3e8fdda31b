package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.selsadex.CoreSystemContext;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.xtremum.IntroCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The start from the launcher: update check, reference-data sync, first-run routing. */
@RunWith(AppTestRunner.class)
public class StartUpTest {

    @Before
    public void up() {
        // The server is started before reset, so each test begins from the server's default state
        // whatever an earlier test set, such as the update type.
        AppRun.serverUp();
        StandInServer.reset();
    }

    /**
     * Counts rows through the app's own open database. The cursor is closed in the finally block
     * even when reading it throws.
     */
    private static int rows(String table) {
        Cursor c = XtrSQLWrapper.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void freshInstallSyncsReferenceTablesAndShowsIntroCards() throws Exception {
        // setup runs create, start and resume, so the splash begins its start-up work before
        // follow starts turning the looper.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity next = AppRun.follow(splash, 20000);
        assertNotNull("the splash routes on", next);
        assertTrue(next instanceof IntroCardActivity);
        final int locations = StandInServer.store().table("Location").rows.size();
        // Sync goes on after the intro screen opens. The check therefore polls until the local
        // Location table matches the server and Mlov has rows.
        assertTrue("locations synced", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("Location") == locations && rows("Mlov") > 0;
            }
        }, 20000));
        assertTrue(rows("TableInfo") > 0);
    }

    @Test
    public void forceUpdateShowsTheDialogAndStays() {
        // Set before the splash is built, so its first update check already sees FORCE.
        StandInServer.setUpdateType("FORCE");
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getSupportFragmentManager().findFragmentByTag("Confirmation") != null;
            }
        }, 20000));
        Fragment dialog = splash.getSupportFragmentManager().findFragmentByTag("Confirmation");
        assertNotNull(dialog.getView().findViewById(com.selsadex.R.id.btnUpdate));
        // A further second of looper time gives any routing the chance to fire; none may, because
        // a forced update keeps the user on the splash.
        AppRun.idleFor(1000);
        assertNull("no next screen", AppRun.nextStarted(splash));
    }

    @Test
    public void normalUpdateAddsTheThingsToDoCardAndRoutesOn() throws Exception {
        StandInServer.setUpdateType("NORMAL");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(AppRun.follow(splash, 20000));
        // The UPDATES card is kept on the application object, so it is read there rather than on a
        // screen.
        CoreSystemContext app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        assertTrue(app.getActionCardItems().containsKey(XtrActionCardItem.ACTION_CARD_TYPE.UPDATES.toString()));
    }
}
