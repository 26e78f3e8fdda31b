package com.selsadex.xtremum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The record jobs' start: the seed user logged in on the log-in screen, XtrMasterScreen on its My Family tab. */
abstract class RecordsRun {
    XtrMasterScreen master;
    MyFamilyFragment family;

    /** The running test's name, for a seed that only some tests of a class want. */
    @Rule
    public TestName test = new TestName();

    @Before
    public void logInAndOpenMyFamily() throws Exception {
        AppRun.freshInstall();
        seed(StandInServer.store());
        SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        p.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        p.addStringValue("CITY", "Pune");
        p.commitChanges();
        Activity login = AppRun.follow(Robolectric.buildActivity(com.selsadex.ruby.SplashScreenActivity.class).setup().get(),
                com.selsadex.ruby.LoginActivity.class, 20000);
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
        // the tab is chosen once its page is built, so the tab's "+" reaches the page on screen
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                family = (MyFamilyFragment) find(MyFamilyFragment.class);
                return family != null && family.getView() != null && master.getProblemList() != null;
            }
        });
        master.findViewById(R.id.lnrMyFamily).performClick();
        AppRun.idleFor(1500);
    }

    /** What the stand-in holds for the member before the app starts (records made elsewhere); nothing by default. */
    void seed(Store store) {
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

    /** The date-and-time picker the screen opened: set both, press OK. */
    void pickDateTime(int year, int month, int day, int hour, int minute) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return master.getSupportFragmentManager().findFragmentByTag("XtrSimpleDateTimePicker") != null;
            }
        });
        AlertDialog d = (AlertDialog) ((DialogFragment) master.getSupportFragmentManager().findFragmentByTag("XtrSimpleDateTimePicker")).getDialog();
        List<View> all = new ArrayList<View>();
        collect(d.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof DatePicker) ((DatePicker) v).updateDate(year, month, day);
            if (v instanceof TimePicker) {
                ((TimePicker) v).setCurrentHour(hour);
                ((TimePicker) v).setCurrentMinute(minute);
            }
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(300);
    }

    static List<View> allViews(View root) {
        List<View> all = new ArrayList<View>();
        collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), all);
    }

    static byte[] picture(int color, Bitmap.CompressFormat format) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, 90, out);
        return out.toByteArray();
    }

    /** "Take photo" in the attachment panel; the camera app writes its picture where the intent says and answers OK. */
    void takePhoto() throws Exception {
        master.findViewById(R.id.rltTakePhoto).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(master).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // the file the app's FileProvider Uri names (the content resolver's stream trips over Java 17 module access)
        Uri uri = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = new FileOutputStream(new File(master.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()));
        out.write(picture(Color.BLUE, Bitmap.CompressFormat.JPEG));
        out.close();
        shadowOf(master).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppRun.idleFor(1000);
    }

    /** "Gallery" in the attachment panel; the picker answers OK with the picture's Uri. */
    void pickFromGallery(String name, byte[] bytes) throws Exception {
        master.findViewById(R.id.rltPhoto).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(master).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        File file = new File(master.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        shadowOf(master).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRun.idleFor(1000);
    }

    /** The file the app handed to a viewer app (the next ACTION_VIEW it started), read back. */
    byte[] viewed() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(master).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        assertTrue("a viewer was started", intent != null);
        return java.nio.file.Files.readAllBytes(AppRun.providedFile(master, intent.getData()).toPath());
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
