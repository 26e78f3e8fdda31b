package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.BillingJobsTest.loggedIn;
import static com.selsadex.xtremum.fragment.BillingJobsTest.shown;
import static com.selsadex.xtremum.fragment.BillingJobsTest.tapRow;
import static com.selsadex.xtremum.fragment.BillingJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The lab-order wizard, started inside the home screen as its container expects, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LabOrderJobsTest {

    @Before
    public void up() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BillingJobsTest.fresh();
    }

    /** The wizard in the home screen, as a full-screen fragment that takes the back key. */
    static LabOrderFragmentContainer start(XtrMasterScreen home) {
        LabOrderFragmentContainer wizard = new LabOrderFragmentContainer();
        home.setmActivityDirectFragment(wizard);
        home.switchFragment(wizard);
        shown(home, BasicDetailsLabOrderFragment.class);
        return wizard;
    }

    static void next(LabOrderFragmentContainer wizard) {
        wizard.headerView.findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(300);
    }

    static void choose(Fragment f, int row, int position) {
        ((Spinner) f.getView().findViewById(row).findViewById(R.id.spinner)).setSelection(position);
        AppRun.idleFor(300);
    }

    static android.widget.TextView field(Fragment f, int row) {
        View v = f.getView().findViewById(row);
        View edit = v.findViewById(R.id.edtData);
        return (android.widget.TextView) (edit != null ? edit : v.findViewById(R.id.autoComplete));
    }

    /** Types into an address field and picks the server's suggestion. */
    static void pick(Fragment f, int row, String typed, final String choice) {
        final android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) field(f, row);
        box.requestFocus();
        box.setText(typed);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.getAdapter().getCount() > 0 && box.isPopupShowing();
            }
        }));
        for (int i = 0; i < box.getAdapter().getCount(); i++)
            if (choice.equals(((com.selsadex.model.Mlov) box.getAdapter().getItem(i)).getValue())) box.setListSelection(i);
        box.performCompletion();
        AppRun.idleFor(300);
    }

    static void dump(Fragment f, String indent) {
        System.out.println("DBG " + indent + f + " vis=" + f.isVisible());
        if (f.getChildFragmentManager().getFragments() != null)
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c != null) dump(c, indent + "  ");
    }

    @Test
    public void orderLabTestsForHomeVisit() throws Exception {
        XtrMasterScreen home = loggedIn();
        final LabOrderFragmentContainer wizard = start(home);
        Fragment basics = shown(home, BasicDetailsLabOrderFragment.class);
        choose(basics, R.id.rltOrderType, 1);
        choose(basics, R.id.rltAppointmentType, 1);
        assertEquals("LAB_TEST", wizard.orderType);
        assertEquals("HOME_VISIT", wizard.appointmentType);
        next(wizard);
        Fragment cities = shown(home, CitySelectionFragment.class);
        ListView cityList = (ListView) cities.getView().findViewById(R.id.listViewCity);
        for (int i = 0; i < cityList.getCount(); i++)
            if ("Pune".equals(String.valueOf(cityList.getItemAtPosition(i)))) tapRow(cityList, i);
        assertEquals("Pune", wizard.cityName);
        Fragment tests = shown(home, SelectTestsLabOrderFragment.class);
        next(wizard);
        assertEquals(home.getString(R.string.toast_msg_either_select_labtest_or_attach_prescription), ShadowToast.getTextOfLatestToast());

        // a test picked in the search screen, given back as Android gives an activity's result
        tests.getView().findViewById(R.id.rltSearchLabTests).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        final Activity search = AppRun.open(asked.intent);
        final ListView found = (ListView) search.findViewById(R.id.lstSearch);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() == 4;
            }
        }));
        for (int i = 0; i < found.getCount(); i++)
            if (String.valueOf(found.getItemAtPosition(i)).startsWith("Lipid profile")) found.performItemClick(null, i, 0);
        shadowOf(home).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.idleFor(300);
        assertEquals(1, wizard.selectedLabTests.size());

        // a prescription picked in the gallery
        File scan = new File(home.getCacheDir(), "prescription.png");
        FileOutputStream out = new FileOutputStream(scan);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        tests.getView().findViewById(R.id.rltAddAttachment).performClick();
        home.findViewById(R.id.rltPhoto).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.attachments.size() == 1;
            }
        }));
        next(wizard);
        // the ruby build lists the doctors here; a row's Book moves on (its lab stays for the hospital to assign)
        final ListView doctors = (ListView) shown(home, com.selsadex.ruby.fragment.ByDoctorNameSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doctors.getChildCount() > 1;
            }
        }));
        doctors.getChildAt(1).findViewById(R.id.btnBook).performClick();
        Fragment contact = shown(home, ContactInformationLabOrderFragment.class);
        assertEquals("asha.rao@example.com", field(contact, R.id.rltEmailId).getText().toString());
        next(wizard);
        assertEquals(home.getString(R.string.toast_msg_please_fill_in_your_address), ShadowToast.getTextOfLatestToast());

        pick(contact, R.id.rltCity, "Pu", "Pune");
        assertEquals(1, wizard.addressCityId);
        pick(contact, R.id.rltZipCode, "4110", "411005");
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.stateId == 1;
            }
        }));
        assertEquals("Maharashtra", field(contact, R.id.rltState).getText().toString());
        field(contact, R.id.rltArea).setText("Shivajinagar");
        next(wizard);
        System.out.println("DBG " + AppRun.visibleTexts(home));
    }
}
