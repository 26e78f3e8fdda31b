package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.FamilyJobsTest.await;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.choose;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.count;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.family;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.fresh;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.logIn;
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
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SetOTPActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Linking a hospital MRN and importing past records, from the home's "Get past health records" row. */
@RunWith(RobolectricTestRunner.class)
public class ImportJobsTest {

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
        toast(str(m, R.string.please_enter_mrn_no), next);
        TextView mrn = (TextView) form.getView().findViewById(R.id.edtMRN);
        Spinner hospital = (Spinner) form.getView().findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner);
        choose(hospital, "Green Valley Hospital");
        mrn.setText("GV-0009999");
        toast(XtrErrorHelper.getMessage("1763"), next);

        // the hospital holds another mobile number for this MRN: the code offers to write to the helpline
        choose(hospital, "City Care Hospital");
        mrn.setText("CC-0005001");
        next.performClick();
        final GetPastHealthRecordFragment shown = form;
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getChildFragmentManager().findFragmentByTag("MobileNotMatch") != null;
            }
        }, 20000));
        DialogFragment mismatch = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("MobileNotMatch");
        ((AlertDialog) mismatch.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idleFor(100);
        Intent mail = FamilyJobsTest.started(m, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("helpdesk@citycare.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("CC-0005001"));

        choose(hospital, "Green Valley Hospital");
        mrn.setText("GV-0005003");
        next.performClick();
        Activity otp = AppRun.follow(m, 20000);
        assertTrue(otp instanceof SetOTPActivity);
        assertEquals("IMPORT_REQ_SELF", otp.getIntent().getStringExtra("stagingType"));
        String code = StandInServer.store().lastOtp("9876543210");
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4, R.id.edtOtp5};
        for (int i = 0; i < 5; i++) ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        toast(str(m, R.string.MRNLinkedMsgForMember), otp.findViewById(R.id.btnRight));
        assertTrue(otp.isFinishing());
        assertEquals("GV-0005003", records("mrn").get(0).get("mrn").getAsString());
        JsonObject imported = records("diagnosis").get(0);
        assertEquals("301", imported.get("patientId").getAsString());
        assertEquals("Hypertension", imported.get("shortName").getAsString());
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
        assertEquals("GV-0005003", mrn.getText().toString());
        assertTrue(!mrn.isEnabled());
        toast(XtrErrorHelper.getMessage("1744"), form.getView().findViewById(R.id.btnRight));
    }
}
