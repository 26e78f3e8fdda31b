package com.selsadex.xtremum.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.SessionManager;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The record jobs' start: the seed user logged in on the log-in screen, XtrMasterScreen on its My Family tab. */
abstract class RecordsRun {
    XtrMasterScreen master;
    MyFamilyFragment family;

    @Before
    public void logInAndOpenMyFamily() throws Exception {
        AppRun.serverUp();
        StandInServer.reset();
        for (Class<?> c : new Class<?>[]{SharedPreferenceManager.class, SessionManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        p.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        p.addStringValue("CITY", "Pune");
        p.commitChanges();
        Activity login = AppRun.follow(Robolectric.buildActivity(com.selsadex.ruby.SplashScreenActivity.class).setup().get(), 20000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT COUNT(*) FROM Mlov") > 0 && count("SELECT COUNT(*) FROM TableInfo") >= 15;
            }
        });
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        master = (XtrMasterScreen) AppRun.follow(login, 20000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : master.getSupportFragmentManager().getFragments())
                    if (f instanceof MyFamilyContainerFragment && f.isAdded()) return true;
                return false;
            }
        });
        master.findViewById(R.id.lnrMyFamily).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                family = (MyFamilyFragment) find(MyFamilyFragment.class);
                return family != null && family.getView() != null && master.getProblemList() != null;
            }
        });
        AppRun.idleFor(1500);
    }

    static void waitFor(Callable<Boolean> condition) {
        assertTrue("waited in vain", AppRun.idleUntil(condition, 20000));
    }

    static int count(String sql) {
        Cursor c = XtrSQLWrapper.db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** The fragment of this type shown in the My Family tab (its container's children). */
    Fragment find(Class<?> type) {
        for (Fragment f : master.getSupportFragmentManager().getFragments())
            if (f instanceof MyFamilyContainerFragment && f.isAdded() && f.getChildFragmentManager().getFragments() != null)
                for (Fragment child : f.getChildFragmentManager().getFragments())
                    if (type.isInstance(child) && child.isAdded()) return child;
        return null;
    }

    /** Turns the record pager to the page, as its tab does; answers the page's fragment. */
    Fragment page(int index) {
        family.getPager().setCurrentItem(index);
        AppRun.idleFor(500);
        return (Fragment) family.getPager().getAdapter().instantiateItem(family.getPager(), index);
    }

    /** The "+" button of the tab, then the detail screen it opened. */
    <T extends Fragment> T add(Class<T> detail) {
        master.addImageButton.performClick();
        return shown(detail);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T shown(final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = find(type);
                return f != null && f.getView() != null && f.isVisible();
            }
        });
        return (T) find(type);
    }

    /** The search screen the detail screen started: type the query, tap the row, the result goes back as Android sends it. */
    void pick(String query, final int row) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(master).getNextStartedActivityForResult();
        final Activity search = AppRun.open(asked.intent);
        final ListView list = (ListView) search.findViewById(R.id.lstSearch);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        ((XtrClearableEditText) search.findViewById(R.id.edtSearch)).setText(query);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > row;
            }
        });
        list.performItemClick(null, row, 0);
        assertTrue(search.isFinishing());
        shadowOf(master).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.idleFor(300);
    }

    /** The date picker the screen opened: set the date and press its OK button. */
    void pickDate(int year, int month, int day) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return master.getSupportFragmentManager().findFragmentByTag("mDatePicker") != null;
            }
        });
        DialogFragment f = (DialogFragment) master.getSupportFragmentManager().findFragmentByTag("mDatePicker");
        DatePickerDialog d = (DatePickerDialog) f.getDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(300);
    }

    /** The list's filter button, then the popup's choice (0 Active, 1 Inactive, 2 Both). */
    static void filter(FamilyDetailsBaseFragment list, int choice) {
        list.filterButton.performClick();
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewpopup);
        options.performItemClick(null, choice, choice);
        AppRun.idleFor(500);
    }

    /** Types into the list's search box. */
    static void search(FamilyDetailsBaseFragment list, String text) {
        ((TextView) list.getView().findViewById(R.id.edtSearch)).setText(text);
        AppRun.idleFor(500);
    }

    /** The texts of the list's rows. */
    static String rows(FamilyDetailsBaseFragment list) {
        AppRun.idleFor(300);
        return list.listView.isShown() ? texts(list.listView) : "";
    }

    /** Opens the record's delete row (detail screen in edit mode) and confirms in the panel. */
    void delete(FamilyDetailsBaseFragment detail) {
        detail.deleteRowView.performClick();
        master.findViewById(R.id.lnrDeleteConfirmation).performClick();
    }

    /** Taps the list's row as a finger does (the row's view, its position). */
    static void tapRow(final ListView list, int position) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        AppRun.idleFor(1000);
    }

    /** The texts shown inside the view, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
            sb.append(((TextView) view).getText().toString().trim()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for this toast (a string of the app). */
    void expectToast(final int text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return master.getString(text).equals(toast());
            }
        });
    }

    static List<JsonObject> stored(String kind) {
        return StandInServer.store().records(kind);
    }
}
