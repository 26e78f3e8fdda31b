/*
 * Tests linking a hospital MRN and importing past records, using FamilyJobsTest helpers for reset,
 * login, spinner choice, waiting, activity following and toast checks. Each test calls fresh() and
 * logs in. It then opens GetPastHealthRecordFragment through openImport, or builds the QR
 * information screen's Intent by hand. Own-MRN and QR links pass through SetOTPActivity, where the
 * test types the code the store last issued for the phone number. The tests then check the store's
 * mrn and diagnosis records and, with polling, the app's local tables through count().
 */
package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.FamilyJobsTest.await;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.choose;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.count;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.family;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.fresh;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.logIn;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.started;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.str;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.QRCodeInvocationActivity;
import com.selsadex.xtremum.SetOTPActivity;
import com.selsadex.xtremum.UserDefinedActions;
import com.selsadex.xtremum.XtrQRCodeScannerActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Linking a hospital MRN and importing past records, from the home's "Get past health records" row. */
@RunWith(AppTestRunner.class)
public class ImportJobsTest {

    /**
     * Tapping the home tab first puts the past-records row on screen whichever page was showing;
     * the method then waits for the form.
     */
    static GetPastHealthRecordFragment openImport(XtrMasterScreen m) {
        m.findViewById(R.id.lnrHome).performClick();
        m.findViewById(R.id.lnrGetHealthRecords).performClick();
        return await(m, GetPastHealthRecordFragment.class);
    }

    static List<JsonObject> records(String kind) {
        return StandInServer.store().records(kind);
    }

    @Test
    public void linkOwnMrnWithTheOtpAndImportItsRecords() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        GetPastHealthRecordFragment form = openImport(m);
        View next = form.getView().findViewById(R.id.btnRight);
        // Pressing next with an empty MRN must give the enter-MRN message.
        toast(str(m, R.string.please_enter_mrn_no), next);
        TextView mrn = (TextView) form.getView().findViewById(R.id.edtMRN);
        Spinner hospital = (Spinner) form.getView().findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner);
        choose(hospital, "Green Valley Hospital");
        mrn.setText("GV-0009999");
        // This hospital and MRN pair is expected to be refused with the message XtrErrorHelper
        // holds for that code.
        toast(XtrErrorHelper.getMessage("1763"), next);

        // the hospital holds another mobile number for this MRN: the code offers to write to the helpline
        choose(hospital, "City Care Hospital");
        mrn.setText("CC-0005001");
        next.performClick();
        final GetPastHealthRecordFragment shown = form;
        // The mismatch dialog is added to the fragment's child manager under the tag
        // "MobileNotMatch". The poll allows up to 20 seconds.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getChildFragmentManager().findFragmentByTag("MobileNotMatch") != null;
            }
        }, 20000));
        DialogFragment mismatch = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("MobileNotMatch");
        ((AlertDialog) mismatch.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts a chooser, and idling lets that start be recorded.
        AppRun.idleFor(100);
        // The chooser wraps the mail intent in EXTRA_INTENT, and the body must carry the MRN that
        // was entered.
        Intent mail = started(m, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("helpdesk@citycare.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("CC-0005001"));

        choose(hospital, "Green Valley Hospital");
        mrn.setText("GV-0005003");
        next.performClick();
        Activity otp = FamilyJobsTest.follow(m, SetOTPActivity.class);
        assertTrue(otp instanceof SetOTPActivity);
        // The OTP screen receives the staging type for this flow; the QR flow below passes
        // ACT_EX_MRN instead.
        assertEquals("IMPORT_REQ_SELF", otp.getIntent().getStringExtra("stagingType"));
        // The code the store last issued to the number is typed into the five boxes, one character
        // per box.
        String code = StandInServer.store().lastOtp("9876543210");
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
        for (int i = 0; i < 5; i++) ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        toast(str(m, R.string.MRNLinkedMsgForMember), otp.findViewById(R.id.btnRight));
        assertTrue(otp.isFinishing());
        assertEquals("GV-0005003", records("mrn").get(0).get("mrn").getAsString());
        JsonObject imported = records("diagnosis").get(0);
        // The imported diagnosis belongs to patient 301, the same id the local PatientMRN check
        // below uses.
        assertEquals("301", imported.get("patientId").getAsString());
        assertEquals("Hypertension", imported.get("shortName").getAsString());
        // The local table is filled asynchronously, so the count is polled for up to 20 seconds.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT COUNT(*) FROM PatientMRN WHERE patientId = 301 AND identifierValue = 'GV-0005003'") == 1;
            }
        }, 20000));

        // linked already: the MRN is filled in and locked, and the code refuses a second request
        form = openImport(m);
        hospital = (Spinner) form.getView().findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner);
        choose(hospital, "Green Valley Hospital");
        mrn = (TextView) form.getView().findViewById(R.id.edtMRN);
        // Choosing the same hospital again fills in the linked MRN and disables the field.
        // Pressing next then gives the message for the other code.
        assertEquals("GV-0005003", mrn.getText().toString());
        assertTrue(!mrn.isEnabled());
        toast(XtrErrorHelper.getMessage("1744"), form.getView().findViewById(R.id.btnRight));
    }

    @Test
    public void aFamilyMembersMrnIsLinkedAtOnce() throws Exception {
        fresh();
        // The family member is added before login so that it appears in the form's member spinner.
        family().add(FamilyJobsTest.meera());
        XtrMasterScreen m = logIn();
        GetPastHealthRecordFragment form = openImport(m);
        choose((Spinner) form.getView().findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner), "Meera Rao");
        choose((Spinner) form.getView().findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner), "City Care Hospital");
        ((TextView) form.getView().findViewById(R.id.edtMRN)).setText("CC-0005001");
        // No OTP screen is expected for a family member: the press alone gives the linked message.
        // The store then holds the MRN and diagnosis under patient 7002.
        toast(str(m, R.string.MRNLinkedMsgForMember), form.getView().findViewById(R.id.btnRight));
        assertEquals("7002", records("mrn").get(0).get("patientId").getAsString());
        assertEquals("Asthma", records("diagnosis").get(0).get("shortName").getAsString());
        assertEquals("7002", records("diagnosis").get(0).get("patientId").getAsString());
    }

    @Test
    public void importByScanningTheHospitalsQrCode() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        // The logged-in member's patient id, phone and person id go into the intent as extras.
        com.selsadex.model.Member asha = m.getFamilyList().getLoggedInMember();
        // the screens the import form's QR button opens in the variants that show it: first the QR information screen
        Intent qr = new Intent(m, QRCodeInvocationActivity.class).putExtra("action", UserDefinedActions.IMPORT_HEALTH_RECORD.toString())
                .putExtra("patientId", asha.getPatientId()).putExtra("cellPhone", asha.getCellPhoneNo())
                .putExtra("personId", asha.getPersonId()).putExtra("from", GetPastHealthRecordFragment.class.getSimpleName());
        Activity info = AppRun.open(qr);
        info.findViewById(R.id.btnScanQRCode).performClick();
        final Activity scanner = FamilyJobsTest.follow(info, XtrQRCodeScannerActivity.class);
        assertTrue(scanner instanceof XtrQRCodeScannerActivity);
        // The scanner screen starts a zxing SCAN intent for a result, and the test answers it
        // directly with receiveResult.
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        Store.Table config = StandInServer.store().table("AccountConfiguration");
        // The scanned text starts with the account's QR_CODE_URL configuration value, read from
        // the store's AccountConfiguration table.
        String qrPrefix = config.get(config.where("code", "QR_CODE_URL").get(0), "value");
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrPrefix + "5003"));
        // The MRN details become visible only after the scanned code has been looked up.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return scanner.findViewById(R.id.lnrMrnInfoContainer).getVisibility() == View.VISIBLE;
            }
        }, 20000));
        String shown = AppRun.visibleTexts(scanner);
        // The details must name the member, the MRN and the hospital, and offer both Cancel and
        // Continue.
        assertTrue(shown, shown.contains("Asha Rao") && shown.contains("GV-0005003") && shown.contains("Green Valley Hospital"));
        assertTrue(shown, shown.contains(str(m, R.string.Cancel)) && shown.contains(str(m, R.string.Continue)));
        scanner.findViewById(R.id.btnRight).performClick();
        Activity otp = FamilyJobsTest.follow(scanner, SetOTPActivity.class);
        assertEquals("ACT_EX_MRN", otp.getIntent().getStringExtra("stagingType"));
        String code = StandInServer.store().lastOtp("9876543210");
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
        for (int i = 0; i < 5; i++) ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        // This flow ends with the import-success message rather than the linked message the form
        // flow gives.
        toast(str(m, R.string.import_data_success), otp.findViewById(R.id.btnRight));
        assertEquals("GV-0005003", records("mrn").get(0).get("mrn").getAsString());
        // The imported problem reaches the local PatientProblem table asynchronously, so the count
        // is polled.
        assertTrue("the imported problem reaches the app", AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count("SELECT COUNT(*) FROM PatientProblem WHERE patientId = 301 AND codeId = 5002") == 1;
            }
        }, 20000));
    }
}
