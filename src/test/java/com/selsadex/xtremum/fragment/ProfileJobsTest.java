package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.FamilyJobsTest.await;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.choose;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.count;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.fresh;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.logIn;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.str;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrViewPager;
import com.selsadex.xtremum.CountrySelectionActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Profile jobs from the logged-in master screen: complete the health profile, change the mobile number with an OTP. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /**
     * Goes from the master screen's profile row to the profile page, checks the verified label,
     * then opens the health-profile tabs with the right button.
     */
    static ProfileCompletionTabFragment openHealthProfile(XtrMasterScreen m) {
        m.findViewById(R.id.lnrProfile).performClick();
        View profile = await(m, ProfileFragment.class).getView();
        // Asha's address is verified, and the page says so
        TextView verified = (TextView) profile.findViewById(R.id.txtEmailVerified);
        // The label must be both visible and show the app's verified string; either failing fails
        // every test that uses this helper.
        assertTrue(verified.isShown() && verified.getText().toString().equals(str(m, R.string.lbl_verified)));
        profile.findViewById(R.id.btnRight).performClick();
        final ProfileCompletionTabFragment tabs = await(m, ProfileCompletionTabFragment.class);
        // Waits up to 20 seconds until the tabs know the selected member and hold at least two
        // child fragments, so callers can look up pages right away; the assert fails the test on
        // timeout.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getSelectedMember() != null && tabs.getChildFragmentManager().getFragments() != null
                        && tabs.getChildFragmentManager().getFragments().size() >= 2;
            }
        }, 20000));
        return tabs;
    }

    /**
     * The profile pages are looked up in the tab fragment's child fragment manager, not the
     * activity's.
     */
    static <T extends android.support.v4.app.Fragment> T page(ProfileCompletionTabFragment tabs, Class<T> type) {
        return FamilyJobsTest.find(tabs.getChildFragmentManager(), type);
    }

    /**
     * The pager inside the tab fragment, read to check or set which page is current.
     */
    static XtrViewPager pager(ProfileCompletionTabFragment tabs) {
        return (XtrViewPager) tabs.getView().findViewById(R.id.pager);
    }

    @Test
    public void completeTheHealthProfile() throws Exception {
        // fresh() runs inside each test here, since this class has no @Before.
        fresh();
        final XtrMasterScreen m = logIn();
        final ProfileCompletionTabFragment tabs = openHealthProfile(m);
        // basic details: a full name of two words, gender, marital status, area, and a photo from the gallery
        View basic = page(tabs, BasicDetailsFragment.class).getView();
        TextView name = (TextView) basic.findViewById(R.id.edtFullName);
        assertEquals("Asha Rao", name.getText().toString());
        // A one-word name must be refused: pressing Next is expected to give the enter-full-name
        // message.
        name.setText("Asha");
        toast(str(m, R.string.enter_full_name), basic.findViewById(R.id.btnNext));
        // Three words are accepted, and the middle one is later found as mname in the Member row.
        name.setText("Asha Devi Rao");
        choose((Spinner) basic.findViewById(R.id.rltGender).findViewById(R.id.spinner), "Female");
        choose((Spinner) basic.findViewById(R.id.rltMaritalStatus).findViewById(R.id.spinner), "Married");
        ((TextView) basic.findViewById(R.id.edtBaseLocation)).setText("Baner");
        // Tapping the photo opens the master screen's attachment panel, whose photo row starts the
        // gallery pick.
        basic.findViewById(R.id.imgProfileImage).performClick();
        m.findViewById(R.id.rltPhoto).performClick();
        Intent gallery = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Writes a real 40 by 40 PNG to the cache directory and returns its file Uri as the
        // picker's OK result, so the app reads an actual image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asha.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(m).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue("photo uploaded", AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.store().files.get("patient/301/photo") != null;
            }
        }, 20000));
        basic.findViewById(R.id.btnNext).performClick();
        AppRun.idleFor(300);
        // Next moves the pager from page 0 to page 1 only after the details pass.
        assertEquals(1, pager(tabs).getCurrentItem());
        // Checks the local Member row has the middle name, area and marital status id together in
        // one row.
        assertEquals(1, count("SELECT COUNT(*) FROM Member WHERE patientId = 301 AND mname = 'Devi' AND area = 'Baner' AND maritalStatusId = 7"));

        // body: blood group, height from the picker, weight; the BMI follows; changed vitals go to the server
        final View body = page(tabs, BodyProfileFragment.class).getView();
        // The blood group spinner gets its adapter asynchronously; this waits up to 5 seconds and
        // does not assert on timeout.
        AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) body.findViewById(R.id.rltBloodGroup).findViewById(R.id.spinner)).getAdapter() != null;
            }
        }, 5000);
        choose((Spinner) body.findViewById(R.id.rltBloodGroup).findViewById(R.id.spinner), "B+");
        // Tapping the height value opens a picker dialog fragment, tagged HeightPicker, in the
        // body fragment's child manager.
        body.findViewById(R.id.rltHeight).findViewById(R.id.txtRight).performClick();
        AppRun.idleFor(200);
        android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment) page(tabs, BodyProfileFragment.class)
                .getChildFragmentManager().findFragmentByTag("HeightPicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.npFoot)).setValue(5);
        ((NumberPicker) picker.getDialog().findViewById(R.id.npInch)).setValue(4);
        // Done on the dialog writes the 5 feet 4 inches into the height field.
        picker.getDialog().findViewById(R.id.btnDone).performClick();
        ((TextView) body.findViewById(R.id.edtWeight)).setText("62");
        // With the height set and the weight typed, the BMI row already shows the computed value,
        // without pressing Next.
        assertEquals("23.3 kg/m2", ((TextView) body.findViewById(R.id.rltBMI).findViewById(R.id.txtRight)).getText().toString());
        body.findViewById(R.id.btnNext).performClick();
        // Next sends the changed vitals with a PUT; the first such request must carry weight 62
        // under vitalId 1.
        assertTrue("vitals sent", AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !StandInServer.store().requests("PUT /XtrWS/services/patient/301/vitals").isEmpty();
            }
        }, 20000));
        String vitals = StandInServer.store().requests("PUT /XtrWS/services/patient/301/vitals").get(0);
        assertTrue(vitals, vitals.contains("\"vitalValue\":62") && vitals.contains("\"vitalId\":1"));
        // The local vital row gets a positive id once the server has answered, so this waits for
        // the round trip to finish.
        assertTrue("vitals kept", AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT COUNT(*) FROM PatientVital WHERE patientId = 301 AND vitalId = 1 AND patientVitalId > 0") == 1;
            }
        }, 20000));
        // Counts server records with this vital, value and member; exactly one shows the save did
        // not make a duplicate.
        int kept = 0;
        for (JsonObject v : StandInServer.store().records("vitals"))
            if (v.get("vitalId").getAsInt() == 1 && v.get("vitalValue").getAsDouble() == 62 && v.get("patientId").getAsString().equals("301")) kept++;
        assertEquals(1, kept);
        // After the body page, the pager is on page 2, lifestyle.
        assertEquals(2, pager(tabs).getCurrentItem());

        // lifestyle: the questions from the reference data; the answer goes to the server
        final View life = page(tabs, LifeStyleFragment.class).getView();
        // The three question rows come from reference data and are added asynchronously, so the
        // test waits before reading row 0.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) life.findViewById(R.id.lnrQuestions)).getChildCount() == 3;
            }
        }, 20000));
        View smoking = ((ViewGroup) life.findViewById(R.id.lnrQuestions)).getChildAt(0);
        assertEquals("Smoking", ((TextView) smoking.findViewById(R.id.txtLabel)).getText().toString());
        choose((Spinner) smoking.findViewById(R.id.spinner), "Former smoker");
        life.findViewById(R.id.btnNext).performClick();
        // Lifestyle's Next is complete once the pager reaches page 3.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager(tabs).getCurrentItem() == 3;
            }
        }, 20000));
        // The answer is stored with the chosen option id and the question's option as its parent;
        // the local SocialDetail row matches.
        JsonObject answer = StandInServer.store().records("mhx").get(0);
        assertEquals("3", answer.get("templateCategoryOptionId").getAsString());
        assertEquals("1", answer.get("parentTemplateCategoryOptionId").getAsString());
        assertEquals(1, count("SELECT COUNT(*) FROM SocialDetail WHERE patientId = 301 AND templateCategoryOptionId = 3"));

        // day schedule: Done stores it and sends the profile
        View day = page(tabs, DayScheduleFragment.class).getView();
        // The schedule page starts with a default breakfast time shown.
        assertEquals("8:00 am", ((TextView) day.findViewById(R.id.rltBreakfast).findViewById(R.id.txtRight)).getText().toString());
        day.findViewById(R.id.btnDone).performClick();
        // Done stores the schedule and sends the profile; the wait ends when the server has a
        // profile record and the preferences hold the first name.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !StandInServer.store().records("profile").isEmpty() && "Asha".equals(prefs().getStringValue("FIRSTNAME"));
            }
        }, 20000));
        // The server's user record now has every field entered on the earlier pages.
        Store.User asha = StandInServer.store().user("asha.rao@example.com");
        assertEquals("Devi", asha.mname);
        assertEquals("Baner", asha.area);
        assertEquals("7", asha.maritalStatusId);
        assertEquals("12", asha.bloodGroupId);
        // The lunch value checked is the page's default, since the test never changed it.
        assertEquals(1, count("SELECT COUNT(*) FROM PatientDaySchedule WHERE patientId = 301 AND lunch = '1:00 pm'"));
    }

    /**
     * Opens the profile page twice, once for each row.
     */
    @Test
    public void familyMembersAndReportAProblemRowsOpenTheirScreens() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        m.findViewById(R.id.lnrProfile).performClick();
        await(m, ProfileFragment.class).getView().findViewById(R.id.lnrFamilyMembers).performClick();
        AppRun.idleFor(300);
        // The family-members row turns the master screen's own pager to item 2 rather than opening
        // a new fragment.
        assertEquals(2, ((XtrViewPager) m.findViewById(R.id.pager)).getCurrentItem());
        m.findViewById(R.id.lnrProfile).performClick();
        await(m, ProfileFragment.class).getView().findViewById(R.id.lnrReportAProblem).performClick();
        // The report-a-problem row must bring up FeedbackFragment; await is the whole check.
        await(m, FeedbackFragment.class);
        AppRun.idleFor(300);
    }

    /**
     * Builds a lifestyle answer record as the server holds it, for member 301, with the given id,
     * option and question; all other fields are fixed.
     */
    static JsonObject answer(long id, int option, int question) {
        JsonObject a = new JsonObject();
        a.addProperty("mhxQuesResponseId", id);
        a.addProperty("patientId", "301");
        a.addProperty("templateCategoryOptionId", option);
        a.addProperty("parentTemplateCategoryOptionId", question);
        a.addProperty("selOptionTypeCode", "SNG");
        a.addProperty("isDeleted", false);
        a.addProperty("lastTimestamp", "02 Feb, 2024 10:00:00 AM");
        return a;
    }

    @Test
    public void storedLifestyleAnswersShowAfterOneWithoutAnOption() throws Exception {
        // fresh() must run before the seeding, so the records are in the store when login syncs.
        fresh();
        // an answer whose option the hospital has since dropped, then a smoking answer
        StandInServer.store().records("mhx").add(answer(971, 99, 5));
        // Seeded after the answer without an option, so the app must get past that one to show
        // this one.
        StandInServer.store().records("mhx").add(answer(972, 3, 1));
        XtrMasterScreen m = logIn();
        ProfileCompletionTabFragment tabs = openHealthProfile(m);
        // leaving while the lifestyle page waits to add its rows (its lookups done, the rows not yet shown)
        pager(tabs).setCurrentItem(1);
        final ProfileCompletionTabFragment first = tabs;
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page(first, LifeStyleFragment.class) != null && page(first, LifeStyleFragment.class).getView() != null;
            }
        }, 20000));
        // A real-time sleep that idles no looper, so background work can finish while queued
        // main-thread work stays unrun when back is pressed.
        Thread.sleep(1000);
        m.onBackPressed();
        // Lets the screen close completely before the tabs are opened again.
        AppRun.idleFor(1500);

        // A second, new tab fragment; the test checks it shows the answers even though the first
        // one was left part-way.
        tabs = openHealthProfile(m);
        pager(tabs).setCurrentItem(2);
        final View life = page(tabs, LifeStyleFragment.class).getView();
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) life.findViewById(R.id.lnrQuestions)).getChildCount() == 3;
            }
        }, 20000));
        Spinner smoking = (Spinner) ((ViewGroup) life.findViewById(R.id.lnrQuestions)).getChildAt(0).findViewById(R.id.spinner);
        // The smoking spinner must preselect the stored option's name, taken from the seeded
        // answer with option 3.
        assertEquals("Former smoker", ((com.selsadex.model.Option) smoking.getSelectedItem()).getOption_name());
    }

    /**
     * Preferences as the app itself reads them, for checks on stored values such as the first name
     * and phone.
     */
    static SharedPreferenceManager prefs() {
        return SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anEmptyScheduleTimeIsRefused() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        ProfileCompletionTabFragment tabs = openHealthProfile(m);
        // Goes straight to the schedule page, with no earlier page filled in.
        pager(tabs).setCurrentItem(3);
        AppRun.idleFor(300);
        View day = page(tabs, DayScheduleFragment.class).getView();
        ((TextView) day.findViewById(R.id.rltLunch).findViewById(R.id.txtRight)).setText("");
        toast(str(m, R.string.PleaseEnterSchedule), day.findViewById(R.id.btnDone));
        assertEquals(0, count("SELECT COUNT(*) FROM PatientDaySchedule"));
    }

    /** Moves the app's clock on (timers, delays), as AppRun.idleFor waits in real time. */
    static void later(long millis) {
        // Advances the main looper's clock and runs what falls due, without waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Puts one character of code into each of the five boxes in order; a code shorter than five
     * characters throws.
     */
    static void typeOtp(Dialog d, String code) {
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
        d.findViewById(boxes[0]).requestFocusFromTouch(); // the user taps the first box
        for (int i = 0; i < 5; i++) ((TextView) d.findViewById(boxes[i])).setText(code.substring(i, i + 1));
    }

    @Test
    public void changeTheMobileNumberWithAnOtp() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        ProfileCompletionTabFragment tabs = openHealthProfile(m);
        View basic = page(tabs, BasicDetailsFragment.class).getView();
        TextView mobile = (TextView) basic.findViewById(R.id.rltChangeContactNo).findViewById(R.id.txtRight);
        // Tapping the number opens a dialog fragment tagged changeContact on the activity's
        // manager.
        mobile.performClick();
        AppRun.idleFor(200);
        DialogChangeContactNumber change = (DialogChangeContactNumber) m.getSupportFragmentManager().findFragmentByTag("changeContact");
        View form = change.getView();
        ((XtrClearableEditText) form.findViewById(R.id.edtClrUserPhone)).setText("12345");
        toast(str(m, R.string.EnterValidMobileNumber), form.findViewById(R.id.btnContactNext));

        // the country code from the picker
        form.findViewById(R.id.btnCountryCode).performClick();
        // The code button starts the country picker for a result; the test builds that activity
        // from the same intent.
        Intent toPicker = shadowOf(m).getNextStartedActivityForResult().intent;
        CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, toPicker).setup().get();
        ((XtrClearableEditText) countries.findViewById(R.id.edtClrSearch)).setText("United K");
        // The search filters after a delay, so the clock is moved on before the list is counted.
        later(300);
        AdapterView<?> list = (AdapterView<?>) countries.findViewById(R.id.lstSearch);
        // Exactly one country must match the typed prefix.
        assertEquals(1, list.getCount());
        FamilyJobsTest.pick(list, 0);
        // Hands the picker's result code and intent back to the master screen, as Android does
        // when an activity finishes.
        shadowOf(m).receiveResult(toPicker, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // The chosen country's dialling code replaces the button text.
        assertEquals("+44", ((TextView) form.findViewById(R.id.btnCountryCode)).getText().toString());

        ((XtrClearableEditText) form.findViewById(R.id.edtClrUserPhone)).setText("7700900123");
        form.findViewById(R.id.btnContactNext).performClick();
        // A valid number, with Next, sends the request; the OTP form then shows as an alert
        // dialog.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }, 20000));
        Dialog otp = ShadowAlertDialog.getLatestAlertDialog();
        String first = StandInServer.store().lastOtp("+447700900123");
        later(31000); // the code's 30 s wait before verify and resend
        // resend makes a new code; the old one no longer matches
        otp.findViewById(R.id.btnContactResend).performClick();
        // Resend must make exactly one generate request, and the new code differs from the first.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.store().requests("POST /XtrWS/services/generate_otp").size() == 1;
            }
        }, 20000));
        String second = StandInServer.store().lastOtp("+447700900123");
        assertTrue(!second.equals(first));
        later(31000);
        // Types a five-digit code chosen to differ from the first code and expects the error
        // message on Verify.
        typeOtp(otp, first.equals("12345") ? "54321" : "12345");
        toast(str(m, R.string.otp_errorMSG), otp.findViewById(R.id.btnContactVerify));
        // Clears the boxes so the next typing starts from the first box again.
        otp.findViewById(R.id.btnClear).performClick();
        typeOtp(otp, second);
        // The second code verifies, and the new number then shows in the field, the stored
        // preference and the server's user record.
        toast(str(m, R.string.phone_number_update_success), otp.findViewById(R.id.btnContactVerify));
        assertEquals("+447700900123", mobile.getText().toString());
        assertEquals("+447700900123", prefs().getStringValue("USER_PHONE"));
        assertEquals("+447700900123", StandInServer.store().user("asha.rao@example.com").phone);
    }
}
