package com.selsadex.xtremum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.ruby.LoginActivity;
import com.selsadex.ruby.SplashScreenActivity;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Hospital bills and the in-patient advance payment, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    @Before
    public void up() {
        ShadowLog.stream = System.out;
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

    static boolean until(Callable<Boolean> condition) {
        return AppRun.idleUntil(condition, 20000);
    }

    /** The reference data synced by the splash, then the seed user's log-in through the log-in screen: the home screen. */
    static XtrMasterScreen loggedIn() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("AccountConfiguration") > 0 && rows("Questions") > 0 && rows("LabOrderCity") > 0 && rows("Location") > 0;
            }
        }));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        final XtrMasterScreen home = (XtrMasterScreen) AppRun.follow(login, 20000);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.lnrPayBills) != null && home.getFamilyList().size() > 0;
            }
        }));
        return home;
    }

    /** The fragment shown on top of the home tab or the menu container. */
    static Fragment shown(final XtrMasterScreen home, final Class<?> type) {
        final Fragment[] found = new Fragment[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(home.getSupportFragmentManager().getFragments(), type);
                return found[0] != null && found[0].getView() != null;
            }
        });
        return found[0];
    }

    private static Fragment find(java.util.List<Fragment> fragments, Class<?> type) {
        if (fragments == null) return null;
        for (Fragment f : fragments) {
            if (f == null) continue;
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void viewHospitalBill() throws Exception {
        XtrMasterScreen home = loggedIn();
        home.findViewById(R.id.lnrPayBills).performClick();
        Fragment payment = shown(home, PaymentFragment.class);
        assertNotNull(payment);
        System.out.println(AppRun.visibleTexts(home));
    }
}
