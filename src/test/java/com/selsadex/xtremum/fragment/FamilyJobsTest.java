package com.selsadex.xtremum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Family jobs from the logged-in master screen: switch the member shown, add a member (with or without MRN), linked MRNs. */
@RunWith(AppTestRunner.class)
public class FamilyJobsTest {

    /**
     * Reads the first column of the first row as an int; moveToFirst is not checked, so the query
     * must return a row, which COUNT(*) always does.
     */
    static int count(String sql) {
        Cursor c = XtrSQLWrapper.db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // Closed in finally so a failed getInt does not leave the cursor open for later
            // counts.
            c.close();
        }
    }

    /** A fresh stand-in server and no stored app state. */
    static void fresh() throws Exception {
        AppRun.freshInstall();
    }

    /** From the launcher: intro seen, city chosen, the seed user logs in on the log-in screen; answers the master screen. */
    static XtrMasterScreen logIn() throws Exception {
        // The intro flag and city are committed before the splash activity is built, so it finds
        // them at start-up.
        SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        p.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        p.addStringValue("CITY", "Pune");
        p.commitChanges();
        Activity login = AppRun.follow(Robolectric.buildActivity(com.selsadex.ruby.SplashScreenActivity.class).setup().get(),
                com.selsadex.ruby.LoginActivity.class, 20000);
        // Credentials are typed only after the Mlov and Country tables have rows, so the log-in
        // screen has its data loaded.
        AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT COUNT(*) FROM Mlov") > 0 && count("SELECT COUNT(*) FROM Country") > 0;
            }
        }, 20000);
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        final XtrMasterScreen master = (XtrMasterScreen) AppRun.follow(login, 20000);
        // Log-in counts as finished only once the master screen's family list has at least one
        // member.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return master.getFamilyList() != null && master.getFamilyList().size() > 0;
            }
        }, 20000));
        return master;
    }

    /** The shown fragment of that class, searched through the nested fragment managers. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // The support library can answer null when a manager has never held a fragment.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            // Null, detached and hidden fragments are skipped, so only a shown fragment can match.
            if (f == null || !f.isAdded() || f.isHidden()) continue;
            if (type.isInstance(f)) return (T) f;
            // Only fragments with a host are searched into; the search is depth-first and returns
            // the first match in manager order.
            T inner = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static <T extends Fragment> T await(final Activity a, final Class<T> type) {
        return await(((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager(), type);
    }

    /** Waits until a shown fragment of that class is found under the fragment manager. */
    static <T extends Fragment> T await(final FragmentManager fm, final Class<T> type) {
        // A one-slot array carries the result out of the anonymous Callable, whose captured locals
        // must be final.
        final Object[] found = new Object[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = find(fm, type);
                // A match also needs its view created, so callers can call findViewById on the
                // result at once.
                return found[0] != null && ((Fragment) found[0]).getView() != null;
            }
        }, 20000);
        // The idleUntil result is ignored; this assertion reports the timeout and names the
        // missing class.
        assertNotNull(type.getSimpleName() + " shown", found[0]);
        return type.cast(found[0]);
    }

    /** Clicks and waits for the code's toast with that text (other screens' toasts may come between). */
    static void toast(final String expected, View clicked) {
        // Reset first so an identical toast from an earlier step cannot pass the check.
        ShadowToast.reset();
        clicked.performClick();
        assertTrue("toast " + expected + ", last: " + ShadowToast.getTextOfLatestToast(), AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast looks at every toast since the reset, not only the latest, so toasts
                // from other screens in between do no harm.
                return ShadowToast.showedToast(expected);
            }
        }, 20000));
    }

    /**
     * Picks the spinner entry whose row shows the given text as its first line, or fails with "not
     * offered".
     */
    static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (texts(spinner.getAdapter().getView(i, null, spinner)).startsWith(text + "\n")) {
                spinner.setSelection(i);
                // The short idle lets the spinner's selection listener run before the caller goes
                // on.
                AppRun.idleFor(100);
                return;
            }
        throw new AssertionError(text + " not offered");
    }

    /** The texts inside a view, one a line. */
    static String texts(View v) {
        // A TextView, including subclasses such as EditText and Button, gives its own text plus a
        // newline; views inside it are not visited.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        // Children are visited depth-first in child order; a view that is neither a TextView nor a
        // group adds nothing.
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The next screen the activity started with that action (others, such as permission requests, are passed over). */
    static Intent started(Activity a, String action) {
        // Each intent read here is taken off the queue, including the ones passed over before the
        // match.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
            if (action.equals(i.getAction())) return i;
        throw new AssertionError("nothing started with " + action);
    }

    /** Waits for the activity to start a screen of that class (passing over others it started) and opens it. */
    static Activity follow(final Activity from, final Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " started", AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The found[0] == null check stops the loop at the first match, so intents started
                // after it stay queued.
                for (Intent i = AppRun.nextStarted(from); i != null && found[0] == null; i = AppRun.nextStarted(from))
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
                return found[0] != null;
            }
        }, 20000));
        // Opens the matched intent as a running activity and returns it.
        return AppRun.open(found[0]);
    }

    /** Taps a row; the app's lists pass the tap on when the row's pulse animation ends, so that animation is run to its end. */
    static void pick(AdapterView<?> list, int position) {
        // Builds a new row view from the adapter instead of the one on screen, so the pulse is
        // read from the view that received the click.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        android.view.animation.Animation pulse = row.getAnimation();
        android.view.animation.Transformation t = new android.view.animation.Transformation();
        long at = android.os.SystemClock.uptimeMillis();
        // Steps the animation clock by 50 ms up to 100 times (5 s of animation time) until the
        // pulse ends; a 300 ms pulse ends after about 7 steps.
        for (int frame = 0; pulse != null && !pulse.hasEnded() && frame < 100; frame++, at += 50) pulse.getTransformation(at, t);
        AppRun.idleFor(100);
    }

    static String str(Activity a, int id) {
        return a.getString(id);
    }

    static List<JsonObject> family() {
        return StandInServer.store().records("family");
    }

    /** The phone book as Android's contacts provider answers the picker's uri. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A path starting "/contacts/" asks for the contact itself: one row with id 7 and a
            // display name.
            String path = uri.getPath();
            MatrixCursor c;
            if (path.startsWith("/contacts/")) {
                c = new MatrixCursor(new String[]{"_id", "display_name"});
                c.addRow(new Object[]{7, "Rohan Rao"});
            } else {
                c = new MatrixCursor(new String[]{"contact_id", "data1"});
                // Any other path asks for contact 7's data: the phone number when the path
                // contains "phones", otherwise the email.
                c.addRow(new Object[]{7, path.contains("phones") ? "+91 98765 00002" : "rohan.rao@example.com"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods do nothing; only queries are answered.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the family screen from the master screen's menu and waits until it is shown.
     */
    public static MyFamilyFragment openMyFamily(XtrMasterScreen m) {
        m.findViewById(R.id.lnrMyFamily).performClick();
        return await(m, MyFamilyFragment.class);
    }

    @Test
    public void addMemberWithoutMrnPickedFromPhoneBook() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        MyFamilyFragment family = openMyFamily(m);
        family.getView().findViewById(R.id.imgRightExtra).performClick();
        AddFamilyDetailsFragment form = await(m, AddFamilyDetailsFragment.class);
        View save = form.getView().findViewById(R.id.btnRight);
        // Each save below must fail with the next missing-field toast, in this order: relation,
        // full name, email, marital status.
        toast(str(m, R.string.relation_validation), save);
        choose((Spinner) form.getView().findViewById(R.id.rltRelationShip).findViewById(R.id.spinner), "Son");
        // Choosing the relation fills the name field with "Rao" alone, which the next save rejects
        // as not a full name.
        assertEquals("Rao", ((TextView) form.getView().findViewById(R.id.rltName).findViewById(R.id.edtData)).getText().toString());
        toast(str(m, R.string.enter_full_name), save);
        ((TextView) form.getView().findViewById(R.id.rltName).findViewById(R.id.edtData)).setText("Rohan Rao");
        toast(str(m, R.string.email_validation), save);

        // The provider and the contacts permission are set up before the contact icon is tapped.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        form.getView().findViewById(R.id.imgContact).performClick();
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer uri has the path "/contacts/7", so the name comes from the contact row and
        // the phone and email from the data rows.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        AppRun.idleFor(200);
        // The provider's "+91 98765 00002" is shown without spaces.
        assertEquals("+919876500002", ((TextView) form.getView().findViewById(R.id.rltMB).findViewById(R.id.txtRight)).getText().toString());
        assertEquals("rohan.rao@example.com", ((TextView) form.getView().findViewById(R.id.rltEmailAddress).findViewById(R.id.edtData)).getText().toString());

        toast(str(m, R.string.marital_validation), save);
        choose((Spinner) form.getView().findViewById(R.id.rltMaritalStatus).findViewById(R.id.spinner), "Single");
        ShadowToast.reset();
        save.performClick();
        AppRun.idleFor(200);
        // another number than the user's: the notice first, then the member is sent
        final android.support.v4.app.DialogFragment notice = (android.support.v4.app.DialogFragment) m.getSupportFragmentManager().findFragmentByTag("Confirmation");
        notice.getDialog().findViewById(R.id.btnNo).performClick();
        AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !family().isEmpty();
            }
        }, 20000);
        JsonObject sent = family().get(0);
        assertEquals("Rohan", sent.get("fname").getAsString());
        // "Son" is sent as relationshipId "22", the same id the local Member count below looks
        // for.
        assertEquals("22", sent.get("relationshipId").getAsString());
        assertEquals("+919876500002", sent.get("cellPhoneNo").getAsString());
        final String added = str(m, R.string.addfamilyMRNMemberSuccessfully);
        // Waits for both the success toast and exactly one local Member row with that
        // relationship.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(added) && count("SELECT COUNT(*) FROM Member WHERE relationshipId = 22") == 1;
            }
        }, 20000));
        family = await(m, MyFamilyFragment.class);
        family.getView().findViewById(R.id.rltAddress).performClick();
        AppRun.idleFor(200);
        AdapterView<?> list = (AdapterView<?>) family.memberListDialog.findViewById(R.id.lstFamilyMember);
        // Two entries: the logged-in user first, and Rohan at position 1.
        assertEquals(2, list.getCount());
        com.selsadex.model.Member rohan = (com.selsadex.model.Member) list.getItemAtPosition(1);
        assertEquals("Rohan Rao|Son|Male|Single", rohan.getFullName() + "|" + rohan.getRelation() + "|" + rohan.getGender() + "|" + rohan.getMaritalStatus());
    }

    @Test
    public void addMemberByHospitalMrn() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        MyFamilyContainerFragment container = (MyFamilyContainerFragment) openMyFamily(m).getParentFragment();
        // Switches the container's nested screen directly to AddFamilyMemberFragment to reach the
        // with-MRN path.
        container.switchBetweenNestedFragment(new AddFamilyMemberFragment());
        await(m, AddFamilyMemberFragment.class).getView().findViewById(R.id.rltWithMRN).performClick();
        AddFamilyDetailsFragment form = await(m, AddFamilyDetailsFragment.class);
        View save = form.getView().findViewById(R.id.btnRight);
        choose((Spinner) form.getView().findViewById(R.id.rltRelationShip).findViewById(R.id.spinner), "Brother");
        toast(str(m, R.string.hospital_validation), save);
        choose((Spinner) form.getView().findViewById(R.id.rltHospital).findViewById(R.id.spinner), "City Care Hospital");
        toast(str(m, R.string.mrn_validation), save);
        TextView mrn = (TextView) form.getView().findViewById(R.id.rltMRN).findViewById(R.id.edtData);
        mrn.setText("CC-0009999");
        // An MRN that is not found must show the message the app maps to error code 1763.
        toast(com.selsadex.controller.XtrErrorHelper.getMessage("1763"), save);
        mrn.setText("CC-0005001");
        toast(str(m, R.string.addfamilyMRNMemberSuccessfully), save);
        // No name is typed in this flow, yet the sent record carries "Kiran"; "Brother" is sent as
        // relationshipId "402".
        JsonObject added = family().get(0);
        assertEquals("Kiran", added.get("fname").getAsString());
        assertEquals("402", added.get("relationshipId").getAsString());
        assertEquals(1, count("SELECT COUNT(*) FROM Member WHERE fname = 'Kiran' AND relationshipId = 402"));
    }

    @Test
    public void switchFamilyMemberReloadsTheRecordLists() throws Exception {
        fresh();
        // The second member is in the server store before log-in, so the family list loads with
        // two entries.
        family().add(meera());
        XtrMasterScreen m = logIn();
        final MyFamilyFragment screen = openMyFamily(m);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Also waits until no member dialog is open, so the tap below opens a new one.
                return screen.memberListDialog == null && screen.getView() != null && m2(screen).getFamilyList().size() == 2;
            }
        }, 20000));
        assertEquals("Asha", ((TextView) screen.getView().findViewById(R.id.txtAddress)).getText().toString());
        screen.getView().findViewById(R.id.rltAddress).performClick();
        AppRun.idleFor(200);
        AdapterView<?> list = (AdapterView<?>) screen.memberListDialog.findViewById(R.id.lstFamilyMember);
        assertEquals("Meera Rao", ((com.selsadex.model.Member) list.getItemAtPosition(1)).getFullName());
        // Choosing Meera must close the dialog, change the header and make her patientId 7002 the
        // selected member.
        pick(list, 1);
        AppRun.idleFor(500);
        assertTrue(!screen.memberListDialog.isShowing());
        assertEquals("Meera", ((TextView) screen.getView().findViewById(R.id.txtAddress)).getText().toString());
        assertEquals(7002, m.getSelectedMember().getPatientId());
        String shown = AppRun.visibleTexts(m);
        // The record lists now show prompts about her, not the user's own prompts.
        assertTrue(shown, shown.contains("adding Meera's first medications") && !shown.contains("adding your medications"));

        // her profile from her row's edit button: gender and marital status shown by the names the server sends; Done updates her entry
        screen.getView().findViewById(R.id.rltAddress).performClick();
        AppRun.idleFor(200);
        list = (AdapterView<?>) screen.memberListDialog.findViewById(R.id.lstFamilyMember);
        // Her row's edit button is clicked on a row view built fresh from the adapter, which opens
        // the profile tabs for her.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnEdit).performClick();
        final ProfileCompletionTabFragment tabs = await(m, ProfileCompletionTabFragment.class);
        // Waits until the basic details page exists and its gender spinner has an adapter, so the
        // selected items can be read.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                BasicDetailsFragment b = ProfileJobsTest.page(tabs, BasicDetailsFragment.class);
                return b != null && b.getView() != null && ((Spinner) b.getView().findViewById(R.id.rltGender).findViewById(R.id.spinner)).getAdapter() != null;
            }
        }, 20000));
        View basic = ProfileJobsTest.page(tabs, BasicDetailsFragment.class).getView();
        Spinner gender = (Spinner) basic.findViewById(R.id.rltGender).findViewById(R.id.spinner);
        Spinner marital = (Spinner) basic.findViewById(R.id.rltMaritalStatus).findViewById(R.id.spinner);
        // Her genderId 4 and maritalStatusId 6 are shown as "Female" and "Single".
        assertEquals("Meera Rao|Female|Single", ((TextView) basic.findViewById(R.id.edtFullName)).getText() + "|"
                + ((com.selsadex.model.Mlov) gender.getSelectedItem()).getValue() + "|" + ((com.selsadex.model.Mlov) marital.getSelectedItem()).getValue());
        choose(marital, "Married");
        basic.findViewById(R.id.btnNext).performClick();
        AppRun.idleFor(300);
        // Jumps to page 3, where the day schedule's Done button sends the profile.
        ProfileJobsTest.pager(tabs).setCurrentItem(3);
        AppRun.idleFor(300);
        ProfileJobsTest.page(tabs, DayScheduleFragment.class).getView().findViewById(R.id.btnDone).performClick();
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // "Married" is sent as maritalStatusId "7"; the next check shows genderId
                // unchanged at 4 and the name "Married" sent alongside.
                return family().get(0).get("maritalStatusId").getAsString().equals("7");
            }
        }, 20000));
        assertEquals("4|Married", family().get(0).get("genderId").getAsString() + "|" + family().get(0).get("maritalStatus").getAsString());
    }

    /**
     * The fragment's activity, cast to the master screen.
     */
    static XtrMasterScreen m2(Fragment f) {
        return (XtrMasterScreen) f.getActivity();
    }

    @Test
    public void linkedHospitalMrnsOfEachMember() throws Exception {
        fresh();
        // A linked MRN for patient 301 with account code 1001; Meera gets none.
        JsonObject mrn = new JsonObject();
        mrn.addProperty("patientId", "301");
        mrn.addProperty("accountCode", "1001");
        mrn.addProperty("mrn", "CC-0000301");
        StandInServer.store().records("mrn").add(mrn);
        family().add(meera());
        XtrMasterScreen m = logIn();
        m.findViewById(R.id.lnrProfile).performClick();
        await(m, ProfileFragment.class).getView().findViewById(R.id.lnrLinkedHospital).performClick();
        FamilyListFragment members = await(m, FamilyListFragment.class);
        AdapterView<?> list = (AdapterView<?>) members.getView().findViewById(R.id.lstFamilyList);
        pick(list, 0);
        final ViewLinkedHospitalMRNsFragment asha = await(m, ViewLinkedHospitalMRNsFragment.class);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView<?>) asha.getView().findViewById(R.id.lstMRN)).getCount() == 1;
            }
        }, 20000));
        AdapterView<?> mrns = (AdapterView<?>) asha.getView().findViewById(R.id.lstMRN);
        // The row shows the MRN, then the hospital name and branch, each on its own line.
        assertEquals("CC-0000301\nCity Care Hospital - Shivajinagar, Pune\n", texts(mrns.getAdapter().getView(0, null, mrns)));
        asha.getView().findViewById(R.id.imgLeft).performClick();
        list = (AdapterView<?>) await(m, FamilyListFragment.class).getView().findViewById(R.id.lstFamilyList);
        // Back on the member list, position 1 is Meera, who has no linked MRN, so the empty label
        // must show.
        pick(list, 1);
        ViewLinkedHospitalMRNsFragment meera = await(m, ViewLinkedHospitalMRNsFragment.class);
        assertEquals("Meera Rao", ((TextView) meera.getView().findViewById(R.id.txtHeader)).getText().toString());
        TextView empty = (TextView) meera.getView().findViewById(R.id.txtLabel);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(str(m, R.string.no_linked_hospital), empty.getText().toString());
        // the help line's link writes to the hospital's helpline
        TextView help = (TextView) meera.getView().findViewById(R.id.txtHelp);
        android.text.Spanned spanned = (android.text.Spanned) help.getText();
        // Clicks the first clickable span in the help text directly, as a tap on the link would.
        spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)[0].onClick(help);
        // The link starts a chooser; the email intent inside it must be addressed to the
        // hospital's helpline.
        Intent mail = started(m, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("helpdesk@citycare.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * A second member for the server store: patientId 7002 is checked after switching, and
     * genderId 4 with maritalStatusId 6 are the values the profile shows as Female and Single.
     */
    static JsonObject meera() {
        JsonObject meera = new JsonObject();
        meera.addProperty("ownerPersonId", "201");
        meera.addProperty("personId", 7001);
        meera.addProperty("patientId", 7002);
        meera.addProperty("fname", "Meera");
        meera.addProperty("lname", "Rao");
        meera.addProperty("relationshipId", 401);
        meera.addProperty("genderId", 4);
        meera.addProperty("maritalStatusId", 6);
        return meera;
    }
}
