package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static com.selsadex.ruby.LoginJobsTest.waitFor;
import static com.selsadex.ruby.LoginJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.SetOTPActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;

import stubserver.StandInServer;

/** Phone verification by OTP: verify, resend and the SMS autofill, for the staging types the code sends. */
@RunWith(AppTestRunner.class)
public class OtpJobsTest {

    /**
     * Box ids in digit order. Both enter and the autofill check index this array by character
     * position, so a code longer than five characters would run past its end.
     */
    private static final int[] BOXES = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
    private SharedPreferenceManager prefs;

    @Before
    public void up() throws Exception {
        // freshProcess supplies the preference manager that the assertions read. Touch mode is
        // switched on before any screen is opened.
        prefs = LoginJobsTest.freshProcess();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static void enter(Activity otp, String code) {
        // Clearing first removes digits left from an earlier entry. Each character then goes into
        // its own box, so a three-character code leaves the last two boxes empty.
        otp.findViewById(R.id.btnClear).performClick();
        for (int i = 0; i < code.length(); i++) ((EditText) otp.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
    }

    /** The phone network delivers the server's last SMS to this number as Android broadcasts it. */
    private static void deliverSms(String number) throws Exception {
        // The SMS body is packed into GSM 7-bit form, which is the user-data encoding a 3GPP SMS
        // PDU carries.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(StandInServer.store().lastMessage(number).text);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fixed header bytes are written ahead of the packed text. The broadcast carries this
        // single PDU under the pdus extra with the 3gpp format, the same shape as the system's
        // SMS_RECEIVED broadcast.
        pdu.write(new byte[]{0, 4, 5, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0});
        pdu.write(text);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Lets the receiver and any UI work it posts run before callers inspect the boxes.
        AppRun.idleFor(100);
    }

    @After
    public void down() throws Exception {
        LoginJobsTest.afterTest();
    }

    @Test
    public void logInWithAnUnverifiedPhoneVerifiesTheSmsCodeAfterAResend() throws Exception {
        final Activity otp = LoginJobsTest.logIn(LoginJobsTest.loginScreen(prefs), "meera.iyer@example.com", "secret56");
        assertTrue(otp instanceof SetOTPActivity);
        assertTrue(AppRun.visibleTexts(otp).contains("9822003344"));
        // Keeps the code sent at log-in so the wait below can tell when the resend has replaced
        // it.
        final String first = StandInServer.store().lastOtp("9822003344");
        assertEquals(View.VISIBLE, otp.findViewById(R.id.btnResend).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.txtPleaseWait).getVisibility());
        otp.findViewById(R.id.btnResend).performClick();
        // The button is hidden as INVISIBLE, keeping its space, as soon as it is clicked, before
        // the server answers.
        assertEquals(View.INVISIBLE, otp.findViewById(R.id.btnResend).getVisibility());
        waitFor("new code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first.equals(StandInServer.store().lastOtp("9822003344"));
            }
        });
        // More than a second passes, so the countdown text has ticked and ends with the seconds
        // suffix.
        AppRun.idleFor(1100);
        assertTrue(((TextView) otp.findViewById(R.id.txtProgress)).getText().toString().endsWith("sec."));
        deliverSms("9822003344");
        String code = StandInServer.store().lastOtp("9822003344");
        // The autofill put the newest code into the boxes, one character per box.
        for (int i = 0; i < 5; i++) assertEquals(code.substring(i, i + 1), ((EditText) otp.findViewById(BOXES[i])).getText().toString());
        otp.findViewById(R.id.btnRight).performClick();
        assertTrue(AppRun.follow(otp, 20000) instanceof XtrMasterScreen);
        assertTrue(prefs.getBooleanValue("IS_PHONE_VERIFIED", false));
        assertTrue(StandInServer.store().user("meera.iyer@example.com").cellPhoneVerified);
    }

    @Test
    public void emptyShortAndWrongCodesShowTheirMessages() throws Exception {
        Activity otp = LoginJobsTest.logIn(LoginJobsTest.loginScreen(prefs), "meera.iyer@example.com", "secret56");
        // Pressing verify with every box empty gives the enter-code toast.
        otp.findViewById(R.id.btnRight).performClick();
        waitForToast(otp.getString(R.string.please_enter_otp_sent_on_your_mobile));
        enter(otp, "98765");
        // enter clears the full code first, so only three digits remain. That produces the
        // correct-OTP toast rather than the wrong-code one.
        enter(otp, "123");
        otp.findViewById(R.id.btnRight).performClick();
        waitForToast(otp.getString(R.string.please_enter_correct_otp));
        String code = StandInServer.store().lastOtp("9822003344");
        // Picks a five-digit code certain to differ from the server's: 12345, or 54321 when the
        // server's code happens to be 12345.
        enter(otp, code.equals("12345") ? "54321" : "12345");
        otp.findViewById(R.id.btnRight).performClick();
        waitForToast(otp.getString(R.string.otp_errorMSG));
        // The default of true makes this fail if the flag is absent, so it proves the flag is
        // stored as false.
        assertTrue(!otp.isFinishing() && !prefs.getBooleanValue("IS_PHONE_VERIFIED", true));
    }

    /** Opens the OTP screen as the past-record import and the QR import start it, resends, and verifies the new code. */
    private static Activity importOtp(String stagingType) throws Exception {
        // The extras match those the import flows pass. stagingType decides which resend and
        // verify endpoints the screen calls, as the test below checks.
        final Activity otp = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SetOTPActivity.class)
                .putExtra("mrn", "GV-0005003").putExtra("patientId", 301L).putExtra("doctorAccountCode", "1002")
                .putExtra("stagingType", stagingType).putExtra("cellPhone", "9876543210").putExtra("personId", 201L));
        // Counts stored OTPs instead of comparing codes, because this number may have no code
        // stored yet.
        final int before = StandInServer.store().otps.size();
        otp.findViewById(R.id.btnResend).performClick();
        waitFor("code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().otps.size() > before;
            }
        });
        enter(otp, StandInServer.store().lastOtp("9876543210"));
        otp.findViewById(R.id.btnRight).performClick();
        // A successful verification finishes the screen.
        waitFor("verified", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return otp.isFinishing();
            }
        });
        return otp;
    }

    /**
     * The OTP value differs on every run, so it is removed from a copy before the body is compared
     * as JSON text. The recorded body itself keeps its otp.
     */
    private static String withoutOtp(JsonObject body) {
        JsonObject o = body.deepCopy();
        o.remove("otp");
        return o.toString();
    }

    @Test
    public void importCodesAreResentAndVerifiedWithTheirRecordKeys() throws Exception {
        // Only the logged-in session is needed here, so the returned screen is ignored.
        LoginJobsTest.logIn(LoginJobsTest.loginScreen(prefs), "asha.rao@example.com", "secret12");
        Activity self = importOtp("IMPORT_REQ_SELF");
        waitForToast(self.getString(R.string.MRNLinkedMsgForMember));
        // Each staging type resends through its own endpoint, and each endpoint is hit exactly
        // once.
        assertEquals(1, StandInServer.store().requests("POST /XtrWS/services/patient/regenerate_otp?enterpriseCode=").size());
        Activity external = importOtp("ACT_EX_MRN");
        waitForToast(external.getString(R.string.import_data_success));
        assertEquals(1, StandInServer.store().requests("POST /XtrWS/services/regenerate_otp").size());
        List<JsonObject> verified = StandInServer.store().records("verifiedOtp");
        // The comparison is on serialized text, so field order matters. The self import sends
        // accountCode, while the external one sends doctorAccountCode and fromPatientId.
        assertEquals("{\"stagingType\":\"IMPORT_REQ_SELF\",\"mrn\":\"GV-0005003\",\"accountCode\":\"1002\"}", withoutOtp(verified.get(0)));
        assertEquals("{\"stagingType\":\"ACT_EX_MRN\",\"mrn\":\"GV-0005003\",\"doctorAccountCode\":\"1002\",\"fromPatientId\":301}",
                withoutOtp(verified.get(1)));
    }
}
