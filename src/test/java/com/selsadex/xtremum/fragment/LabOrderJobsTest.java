/*
 * Drives the lab-order wizard end to end under Robolectric. Each test logs in through
 * BillingJobsTest's helpers and mounts a LabOrderFragmentContainer with start. It then advances
 * the wizard with next, choose, pick, pickTest and confirm, which reach into each step's views by
 * resource id. Afterwards it reads StandInServer's store for the labOrder and objectAttachment
 * records the app posted. Waits on background work go through until, and its boolean is asserted,
 * so a condition that never holds fails the test. Fixed AppRun.idleFor pauses let queued
 * main-thread work run after each click.
 */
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.model.HealthPackages;
import com.selsadex.model.Mlov;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The lab-order wizard, started inside the home screen as its container expects, against the stand-in server. */
@RunWith(AppTestRunner.class)
@Config(shadows = LabOrderJobsTest.WorkerFilter.class)
public class LabOrderJobsTest {

    /** Filters as Android does, on the filter's worker thread (the address suggestions wait there for the server). */
    @Implements(Filter.class)
    public static class WorkerFilter {
    }

    /**
     * Every test begins from the shared BillingJobsTest.fresh setup. The assertions rely on that,
     * since they treat records("labOrder").get(0) as this test's own order.
     */
    @Before
    public void up() throws Exception {
        BillingJobsTest.fresh();
    }

    /** The wizard in the home screen, as a full-screen fragment that takes the back key. */
    static LabOrderFragmentContainer start(XtrMasterScreen home) {
        LabOrderFragmentContainer wizard = new LabOrderFragmentContainer();
        // The home screen is told about the wizard before it switches to it, and shown then
        // fetches the first step. Later helpers read the returned container's fields, such as
        // orderType, cityName and selectedLabTests.
        home.setmActivityDirectFragment(wizard);
        home.switchFragment(wizard);
        shown(home, BasicDetailsLabOrderFragment.class);
        return wizard;
    }

    static void next(LabOrderFragmentContainer wizard) {
        // Next is the header's right button, not a button inside the step, so one helper serves
        // every step. The 300 ms idle lets the step change finish before callers look up the next
        // fragment.
        wizard.headerView.findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(300);
    }

    static void choose(Fragment f, int row, int position) {
        ((Spinner) f.getView().findViewById(row).findViewById(R.id.spinner)).setSelection(position);
        AppRun.idleFor(300);
    }

    static TextView field(Fragment f, int row) {
        // A form row holds either an edtData box or an autoComplete box. edtData is tried first,
        // so the same helper reads the email row and also returns the city row that pick casts to
        // AutoCompleteTextView.
        View v = f.getView().findViewById(row);
        View edit = v.findViewById(R.id.edtData);
        return (TextView) (edit != null ? edit : v.findViewById(R.id.autoComplete));
    }

    /** Types into an address field and picks the server's suggestion. */
    static void pick(Fragment f, int row, String typed, final String choice) {
        final AutoCompleteTextView box = (AutoCompleteTextView) field(f, row);
        // Focus comes before the text so the box can show its dropdown. The text change starts
        // filtering on the filter's worker thread, which waits there for the server.
        box.requestFocus();
        box.setText(typed);
        // Suggestions arrive only after the worker thread's server call returns, so the helper
        // polls until the adapter holds at least one.
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.getAdapter().getCount() > 0;
            }
        }));
        box.showDropDown();
        // The popup's ListView is read from the private mPopup field by reflection.
        // performItemClick then takes the same item-click path a tap would. Each suggestion whose
        // Mlov value equals choice is clicked; with no match nothing is picked. For example,
        // typing "Pu" and choosing "Pune" sets wizard.addressCityId to 1.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        for (int i = 0; i < box.getAdapter().getCount(); i++)
            if (choice.equals(((Mlov) box.getAdapter().getItem(i)).getValue())) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        AppRun.idleFor(300);
    }

    /** The first step's Next asks for the city of the laboratories (once): Pune. */
    static void choosePune(XtrMasterScreen home, LabOrderFragmentContainer wizard) {
        // Every row whose text is exactly "Pune" is tapped. The assertion then checks the wizard
        // recorded the city.
        ListView cities = (ListView) shown(home, CitySelectionFragment.class).getView().findViewById(R.id.listViewCity);
        for (int i = 0; i < cities.getCount(); i++)
            if ("Pune".equals(String.valueOf(cities.getItemAtPosition(i)))) tapRow(cities, i);
        assertEquals("Pune", wizard.cityName);
    }

    /** The ruby build lists its doctors for the lab step; a row's Book moves on, the lab left to the hospital. */
    static void bookFirstListed(XtrMasterScreen home) {
        // The doctor list comes from the com.selsadex.ruby.fragment package, so it is named in
        // full. The wait needs more than one child because the Book click goes to the view at
        // child index 1.
        final ListView doctors = (ListView) shown(home, com.selsadex.ruby.fragment.ByDoctorNameSearchFragment.class).getView().findViewById(R.id.lstSearchResult);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doctors.getChildCount() > 1;
            }
        }));
        doctors.getChildAt(1).findViewById(R.id.btnBook).performClick();
    }

    static ListView list(ViewPager pager, int page) {
        // The page's fragment is asked of the pager's adapter rather than kept in a variable, so
        // any tab's list can be read by its index.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (ListView) f.getView().findViewById(R.id.lstSearchResult);
    }

    /** The package names a tab lists once loaded. */
    static String packages(ViewPager pager, int page) {
        // The 500 ms idle lets a preceding setCurrentItem settle before the page's list is looked
        // up.
        AppRun.idleFor(500);
        final ListView l = list(pager, page);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return l.getAdapter().getCount() > 0;
            }
        }));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            sb.append(((HealthPackages) l.getAdapter().getItem(i)).getPackageName().split("-")[0].trim()).append('|');
        return sb.toString();
    }

    /** The search screen the tests step opens: the test picked there comes back as Android gives an activity's result. */
    static void pickTest(XtrMasterScreen home, Fragment tests, String name) throws Exception {
        // The click starts the search activity for a result. AppRun.open then builds that activity
        // from the captured intent so its list can be driven directly.
        tests.getView().findViewById(R.id.rltSearchLabTests).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        final Activity search = AppRun.open(asked.intent);
        final ListView found = (ListView) search.findViewById(R.id.lstSearch);
        // The search results load asynchronously; the helper waits for exactly four before
        // choosing.
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() == 4;
            }
        }));
        for (int i = 0; i < found.getCount(); i++)
            if (String.valueOf(found.getItemAtPosition(i)).startsWith(name)) found.performItemClick(null, i, 0);
        // The search activity's result code and intent are passed back to the home screen, as
        // Android would on finish. The tests step then adds the chosen test, making
        // wizard.selectedLabTests hold one entry.
        shadowOf(home).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.idleFor(300);
    }

    /** The order's confirmation dialog: its rows, then Yes. */
    static String confirm(LabOrderFragmentContainer wizard) {
        AppRun.idleFor(300);
        // The dialog is the fragment tagged "LabOrder" in the wizard's child fragment manager.
        // Each child of lnrMiddleView contributes its txtValue text plus '|'. The rows are read
        // before Yes is pressed, so callers can check what was shown.
        View dialog = wizard.getChildFragmentManager().findFragmentByTag("LabOrder").getView();
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.lnrMiddleView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.txtValue)).getText()).append('|');
        dialog.findViewById(R.id.btnYes).performClick();
        return sb.toString();
    }

    /**
     * Lab tests for a home visit: each step's check, the laboratory city, a test from the search screen, a prescription
     * from the gallery, the address lookups, POST order/lab_package and the attachment's upload.
     */
    @Test
    public void orderLabTestsForHomeVisit() throws Exception {
        // Order type and appointment type are both set to position 1, giving LAB_TEST and
        // HOME_VISIT. A Next with no test and no attachment is then refused with a toast.
        XtrMasterScreen home = loggedIn();
        final LabOrderFragmentContainer wizard = start(home);
        Fragment basics = shown(home, BasicDetailsLabOrderFragment.class);
        choose(basics, R.id.rltOrderType, 1);
        choose(basics, R.id.rltAppointmentType, 1);
        assertEquals("LAB_TEST", wizard.orderType);
        assertEquals("HOME_VISIT", wizard.appointmentType);
        next(wizard);
        choosePune(home, wizard);
        Fragment tests = shown(home, SelectTestsLabOrderFragment.class);
        next(wizard);
        assertEquals(home.getString(R.string.toast_msg_either_select_labtest_or_attach_prescription), ShadowToast.getTextOfLatestToast());

        pickTest(home, tests, "Lipid profile");
        assertEquals(1, wizard.selectedLabTests.size());

        // a prescription picked in the gallery
        final File scan = new File(home.getCacheDir(), "prescription.png");
        FileOutputStream out = new FileOutputStream(scan);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        // The attachment row opens a chooser on the home screen, and its photo entry starts a pick
        // for a result. The pick is answered with RESULT_OK and the file's Uri.
        tests.getView().findViewById(R.id.rltAddAttachment).performClick();
        home.findViewById(R.id.rltPhoto).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
        // The attachment is added asynchronously after the result arrives, so the test waits for
        // it.
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.attachments.size() == 1;
            }
        }));
        next(wizard);
        // After the lab step, the contact step shows the email already filled in from the
        // logged-in profile. A Next with no address is refused.
        bookFirstListed(home);
        Fragment contact = shown(home, ContactInformationLabOrderFragment.class);
        assertEquals("asha.rao@example.com", field(contact, R.id.rltEmailId).getText().toString());
        next(wizard);
        assertEquals(home.getString(R.string.toast_msg_please_fill_in_your_address), ShadowToast.getTextOfLatestToast());

        pick(contact, R.id.rltCity, "Pu", "Pune");
        assertEquals(1, wizard.addressCityId);
        // Picking zip 411005 starts a lookup of the state. The test waits until wizard.stateId
        // becomes 1 and the state field shows Maharashtra.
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
        confirm(wizard);
        // First the confirmation toast must appear. Then the wizard must leave the screen and the
        // attachment record must exist, since the upload follows the order's POST.
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getString(R.string.toast_msg_lab_order_confirmation).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wizard.isAdded() && StandInServer.store().records("objectAttachment").size() == 1;
            }
        }));
        JsonObject order = StandInServer.store().records("labOrder").get(0);
        // The order record carries the patient, the request type, the picked test's code list, the
        // looked-up zip, city and state ids, the typed area, and the wizard's preferred date.
        assertEquals(301, order.get("patientId").getAsLong());
        assertEquals("HOME_VISIT", order.get("requestType").getAsString());
        assertEquals("[\"6002\"]", order.get("codeIds").toString());
        assertEquals(1, order.get("zipcodeId").getAsInt());
        assertEquals(1, order.get("cityId").getAsInt());
        assertEquals(1, order.get("stateId").getAsInt());
        assertEquals("Shivajinagar", order.get("area").getAsString());
        assertEquals(wizard.preferredDate, order.get("prefferedDate").getAsString());
        JsonObject attached = StandInServer.store().records("objectAttachment").get(0);
        // The attachment is tied to the order through the encounterId the order record holds. Its
        // stored file is checked byte for byte against the picked file.
        assertEquals(order.get("encounterId").getAsString(), attached.get("encounterId").getAsString());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(scan.toPath()),
                StandInServer.store().files.get("objectAttachment/" + attached.get("objectAttachmentId").getAsString())));
    }

    /** A health package: the age tabs, the package's details from the server, then a home visit order of it. */
    @Test
    public void orderHealthPackage() throws Exception {
        // The first package row in the server table is renamed before login, so the app lists it
        // under a name with no "-". That is why its description is later empty.
        Store.Table packages = StandInServer.store().table("~TestPackage");
        packages.rows.get(0)[packages.col("packageName")] = "Basic Health Check";
        final XtrMasterScreen home = loggedIn();
        final LabOrderFragmentContainer wizard = start(home);
        Fragment basics = shown(home, BasicDetailsLabOrderFragment.class);
        // Only the appointment type is changed. With the order type left at its first entry, the
        // wizard's orderType reads HEALTH_PACKAGE.
        choose(basics, R.id.rltAppointmentType, 1);
        assertEquals("HEALTH_PACKAGE", wizard.orderType);
        next(wizard);
        choosePune(home, wizard);
        Fragment tabs = shown(home, SelectHealthPackageLabOrderFragment.class);
        ViewPager ages = (ViewPager) tabs.getView().findViewById(R.id.pager);
        // Tab 0 lists all three packages, while tab 2 lists only one. The wizard returns to tab 0
        // to tap the renamed package.
        assertEquals(packages(ages, 0), "Basic Health Check|Young Adult Check|Senior Citizen Check|");
        ages.setCurrentItem(2);
        assertEquals(packages(ages, 2), "Young Adult Check|");
        ages.setCurrentItem(0);
        tapRow(list(ages, 0), 0);

        Fragment details = shown(home, HealthPackageDetailsFragment.class);
        assertEquals("12 tests - Rs. 1499.0", ((TextView) details.getView().findViewById(R.id.txtHealthPackagePrice)).getText().toString());
        assertEquals("a name without \"-\" has no description", "", ((TextView) details.getView().findViewById(R.id.txtHealthPackageDescription)).getText().toString());
        final ViewGroup features = (ViewGroup) details.getView().findViewById(R.id.lnrContainerTestDetailsList);
        final ViewGroup notes = (ViewGroup) details.getView().findViewById(R.id.lnrContainerInstructionsList);
        // The package's details load in two separate lists: four feature rows and two instruction
        // rows.
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return features.getChildCount() == 4 && notes.getChildCount() == 2;
            }
        }));
        details.getView().findViewById(R.id.lnrBook).performClick();
        bookFirstListed(home);
        Fragment contact = shown(home, ContactInformationLabOrderFragment.class);
        // Zip 411045 resolves to zipcodeId 2, which the posted order must carry.
        pick(contact, R.id.rltZipCode, "4110", "411045");
        field(contact, R.id.rltArea).setText("Baner");
        AppRun.idleFor(300);
        next(wizard);
        String shown = confirm(wizard);
        // The summary starts with the package's test count and ends with the address row built
        // from the typed area.
        assertTrue(shown, shown.startsWith("12 tests|") && shown.contains("|Asha|") && shown.endsWith("|Baner,\nPune 2|"));
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wizard.isAdded();
            }
        }));
        JsonObject order = StandInServer.store().records("labOrder").get(0);
        // A package order carries testPackageId and price rather than test codes.
        assertEquals(1, order.get("testPackageId").getAsInt());
        assertEquals(1499.0, order.get("price").getAsDouble(), 0.001);
        assertEquals(2, order.get("zipcodeId").getAsInt());
    }

    /** A lab visit needs a laboratory: the ruby lab step passes none, the server refuses and the code shows its error. */
    @Test
    public void labVisitWithoutLaboratoryIsRefused() throws Exception {
        final XtrMasterScreen home = loggedIn();
        final LabOrderFragmentContainer wizard = start(home);
        // Only the order type is set, to LAB_TEST; the appointment type stays at its first entry.
        // For that choice the contact step hides the address block.
        choose(shown(home, BasicDetailsLabOrderFragment.class), R.id.rltOrderType, 1);
        next(wizard);
        choosePune(home, wizard);
        Fragment tests = shown(home, SelectTestsLabOrderFragment.class);
        pickTest(home, tests, "Complete blood count");
        next(wizard);
        bookFirstListed(home);
        Fragment contact = shown(home, ContactInformationLabOrderFragment.class);
        assertEquals(View.GONE, contact.getView().findViewById(R.id.lnrAddress).getVisibility());
        next(wizard);
        // The dialog text has the form "a|b|c|d|", and split drops the trailing empty string, so
        // there are four rows.
        assertEquals(4, confirm(wizard).split("\\|").length);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server refuses the order; the app shows its retry error, keeps the wizard
                // visible and stores no labOrder record.
                return home.getString(R.string.error_please_try_again).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertTrue(wizard.isVisible());
        assertEquals(0, StandInServer.store().records("labOrder").size());
    }
}
