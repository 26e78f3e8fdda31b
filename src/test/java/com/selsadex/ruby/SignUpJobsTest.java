/*
 * Exercises the two sign-up paths offered by the log-in screen's sign-up sheet: the e-mail form,
 * and a QR code read through the app's scanner screen. Robolectric launches no real activities, so
 * scan results are passed back between the screens by hand. Each path is checked for its
 * validation toasts and for an existing user being sent back to log-in with the name prefilled. A
 * new user must end on the OTP screen, with the server holding the user and a code. QR texts are
 * the store's configured URL plus a record number, so the store's data decides what each code
 * leads to.
 */
package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static com.selsadex.ruby.LoginJobsTest.type;
import static com.selsadex.ruby.LoginJobsTest.waitFor;
import static com.selsadex.ruby.LoginJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.IsThisCorrectActivity;
import com.selsadex.xtremum.QRCodeInvocationActivity;
import com.selsadex.xtremum.SetDetailsActivity;
import com.selsadex.xtremum.SetOTPActivity;
import com.selsadex.xtremum.XtrQRCodeScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Sign-up jobs: the e-mail form and the hospital's QR code, each ending on the OTP screen. */
@RunWith(AppTestRunner.class)
public class SignUpJobsTest {

    private SharedPreferenceManager prefs;

    @Before
    public void up() throws Exception {
        prefs = LoginJobsTest.freshProcess();
    }

    /** The log-in screen's "Sign up" sheet, then one of its two choices. */
    private Activity signUpBy(int choice) throws Exception {
        // Opens the sign-up sheet, clicks the given choice, and returns the activity the log-in
        // screen started, followed for up to five seconds.
        Activity login = LoginJobsTest.loginScreen(prefs);
        login.findViewById(R.id.btnSignup).performClick();
        login.findViewById(choice).performClick();
        return AppRun.follow(login, 5000);
    }

    private static AlertDialog confirmWith(final Activity a, int button) {
        // Waits for the latest alert dialog to show, clicks the given button and idles so its
        // handler runs. The dialog is returned for inspection.
        waitFor("dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        AppRun.idleFor(100);
        return d;
    }

    private static void fill(Activity form, String email, String phone, String password) {
        ((CheckBox) form.findViewById(R.id.chkAgree)).setChecked(true);
        // Agreement is ticked first. The user name is then taken from a picker dialog whose first
        // item, as the test below shows, is the e-mail typed here.
        type(form, R.id.edtClrUserEmailId, email);
        type(form, R.id.edtClrUserPhone, phone);
        form.findViewById(R.id.txtSelectUserName).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Confirms the picked item with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(100);
        type(form, R.id.edtClrSetPassword, password);
        // Submitting opens the Confirmation fragment that yes answers.
        form.findViewById(R.id.btnSignup).performClick();
    }

    private static void yes(FragmentActivity form) {
        // Idles so the Confirmation fragment is added and its view built before it is looked up.
        AppRun.idleFor(100);
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("Confirmation")).getView().findViewById(R.id.btnYes).performClick();
    }

    @After
    public void down() throws Exception {
        LoginJobsTest.afterTest();
    }

    @Test
    public void emailFormRegistersTheUserAndOpensOtp() throws Exception {
        Activity form = signUpBy(R.id.lnrSignupEmail);
        assertTrue(form instanceof SetDetailsActivity);
        fill(form, "sunil.m@example.com", "9833344455", "secret99");
        // The picker's first item filled the user name with the e-mail.
        assertEquals("sunil.m@example.com", ((XtrClearableEditText) form.findViewById(R.id.edtClrUserName)).getText().toString());
        yes((FragmentActivity) form);
        Activity otp = AppRun.follow(form, 20000);
        assertTrue(otp instanceof SetOTPActivity);
        // A new e-mail sign-up opens the OTP screen with staging type ACT_MOB.
        assertEquals("ACT_MOB", otp.getIntent().getStringExtra("stagingType"));
        Store.User u = StandInServer.store().user("sunil.m@example.com");
        assertEquals("secret99", u.password);
        assertEquals("9833344455", u.phone);
        assertNotNull(StandInServer.store().lastOtp("9833344455"));
        // The preferences hold the server's user id as a string.
        assertEquals(String.valueOf(u.userId), prefs.getStringValue("USERID"));
        assertEquals("sunil.m@example.com", prefs.getStringValue("USER_NAME"));
        assertEquals("9833344455", prefs.getStringValue("USER_PHONE"));
    }

    @Test
    public void emailFormChecksItsFieldsAndATakenNameOffersLogIn() throws Exception {
        Activity form = signUpBy(R.id.lnrSignupEmail);
        // The user count is saved so the end can show that nothing was registered.
        int users = StandInServer.store().users.size();
        ((CheckBox) form.findViewById(R.id.chkAgree)).setChecked(true);
        // Each press with one more field filled shows the next missing-field toast, in this order:
        // e-mail, phone, user name, password, then password length.
        form.findViewById(R.id.btnSignup).performClick();
        waitForToast(form.getString(R.string.EnterValidEmailAddress));
        type(form, R.id.edtClrUserEmailId, "asha.rao@example.com");
        form.findViewById(R.id.btnSignup).performClick();
        waitForToast(form.getString(R.string.EnterValidMobileNumber));
        type(form, R.id.edtClrUserPhone, "9876543210");
        form.findViewById(R.id.btnSignup).performClick();
        waitForToast(form.getString(R.string.EnterUserName));
        // This name already belongs to a user on the server.
        type(form, R.id.edtClrUserName, "asha.rao@example.com");
        form.findViewById(R.id.btnSignup).performClick();
        waitForToast(form.getString(R.string.toast_please_enter_a_password));
        // A password that fails the length check.
        type(form, R.id.edtClrSetPassword, "abc");
        form.findViewById(R.id.btnSignup).performClick();
        waitForToast(form.getString(R.string.toast_please_enter_a_password_more_than_));
        type(form, R.id.edtClrSetPassword, "secret99");
        form.findViewById(R.id.btnSignup).performClick();
        yes((FragmentActivity) form);
        // After the Confirmation yes, the server reports the name as taken and an alert offers
        // log-in. Its positive button starts LoginActivity with that name as an extra.
        confirmWith(form, DialogInterface.BUTTON_POSITIVE);
        Intent login = AppRun.nextStarted(form);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("asha.rao@example.com", login.getStringExtra("userName"));
        assertEquals(users, StandInServer.store().users.size());
    }

    /** Scans with the scanner the QR screen starts; the scanner app answers with the text. Returns the QR screen. */
    private static Activity scan(String text) throws Exception {
        // Opened as though started from the log-in screen.
        Activity invocation = AppRun.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), QRCodeInvocationActivity.class)
                .putExtra("from", "LoginActivity"));
        return scan(invocation, text);
    }

    private static Activity scan(Activity invocation, String text) throws Exception {
        // The invocation screen starts the scanner screen for a result, and the scanner starts the
        // scan intent. Each result is then handed back one step at a time.
        invocation.findViewById(R.id.btnScanQRCode).performClick();
        ShadowActivity.IntentForResult toScanner = shadowOf(invocation).getNextStartedActivityForResult();
        // Asserts the request code the invocation screen uses when starting the scanner.
        assertEquals(137, toScanner.requestCode);
        // Builds the scanner screen from the exact intent the invocation screen asked to start.
        final Activity scanner = Robolectric.buildActivity(XtrQRCodeScannerActivity.class, toScanner.intent).setup().get();
        ShadowActivity.IntentForResult toCamera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", toCamera.intent.getAction());
        // Clears both screens' started-activity queues, so later nextStarted calls see only what
        // starts after the scan.
        AppRun.nextStarted(scanner);
        AppRun.nextStarted(invocation);
        // The scan app's answer carries the scanned text under SCAN_RESULT.
        shadowOf(scanner).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        waitFor("scanner done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        // When the scanner set no result intent, nothing is passed back to the invocation screen.
        if (shadowOf(scanner).getResultIntent() != null)
            shadowOf(invocation).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return invocation;
    }

    private static String qrUrl() {
        Store.Table t = StandInServer.store().table("AccountConfiguration");
        // Uses the value of the first row whose code is QR_CODE_URL. A valid code is that value
        // with a record number appended.
        return t.get(t.where("code", "QR_CODE_URL").get(0), "value");
    }

    @Test
    public void qrCodeSignUpShowsTheHospitalRecordRegistersAndOpensOtp() throws Exception {
        Activity invocation = signUpBy(R.id.lnrSignupQRCode);
        assertTrue(invocation instanceof QRCodeInvocationActivity);
        // The number appended here selects which record the server looks up.
        scan(invocation, qrUrl() + "5001");
        Activity correct = AppRun.follow(invocation, 5000);
        assertTrue(correct instanceof IsThisCorrectActivity);
        String shown = AppRun.visibleTexts(correct);
        assertTrue(shown.contains("Kiran Patil"));
        // The phone and e-mail are shown masked, not in full.
        assertTrue(shown.contains("******2222"));
        assertTrue(shown.contains("ki*********@example.com"));
        ((CheckBox) correct.findViewById(R.id.chkAgree)).setChecked(true);
        correct.findViewById(R.id.btnSignup).performClick();
        // The QR path checks only the password, first for presence and then for length.
        waitForToast(correct.getString(R.string.toast_please_enter_a_password));
        type(correct, R.id.edtClrSetPassword, "abc");
        correct.findViewById(R.id.btnSignup).performClick();
        waitForToast(correct.getString(R.string.toast_please_enter_a_password_more_than_));
        type(correct, R.id.edtClrSetPassword, "kiran123");
        correct.findViewById(R.id.btnSignup).performClick();
        Activity otp = AppRun.follow(correct, 20000);
        assertTrue(otp instanceof SetOTPActivity);
        Store.User u = StandInServer.store().user("kiran.patil@example.com");
        assertEquals("Kiran", u.fname);
        // A QR sign-up leaves the registration complete rather than partial.
        assertFalse(u.registrationPartial);
        assertEquals("9811112222", prefs.getStringValue("USER_PHONE"));
        assertNotNull(StandInServer.store().lastOtp("9811112222"));
    }

    @Test
    public void unknownCodeShortPhoneAndExistingUserTakeTheCodesOtherWays() throws Exception {
        LoginJobsTest.loginScreen(prefs);
        // A URL that does not start with the configured value is refused with a toast, and the
        // screen stays open.
        Activity invocation = scan("https://elsewhere.example.com/5001");
        waitForToast(invocation.getString(R.string.toast_unknown_qr_code));
        assertFalse(invocation.isFinishing());
        // This record leads to a screen offering manual registration, whose button opens the
        // e-mail form.
        Activity manual = AppRun.follow(scan(qrUrl() + "5002"), 5000);
        assertTrue(AppRun.visibleTexts(manual).contains(manual.getString(R.string.register_manually)));
        manual.findViewById(R.id.btnSignup).performClick();
        assertEquals(SetDetailsActivity.class.getName(), AppRun.nextStarted(manual).getComponent().getClassName());
        // This record matches an existing user. Signing up brings the alert that sends to log-in
        // with that user's name.
        Activity correct = AppRun.follow(scan(qrUrl() + "5003"), 5000);
        ((CheckBox) correct.findViewById(R.id.chkAgree)).setChecked(true);
        type(correct, R.id.edtClrSetPassword, "another1");
        correct.findViewById(R.id.btnSignup).performClick();
        confirmWith(correct, DialogInterface.BUTTON_POSITIVE);
        Intent login = AppRun.nextStarted(correct);
        assertEquals(com.selsadex.xtremum.LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("asha.rao@example.com", login.getStringExtra("userName"));
    }
}
