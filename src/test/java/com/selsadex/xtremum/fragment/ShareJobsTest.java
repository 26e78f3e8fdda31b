/*
 * Covers the sharing screens: opening a share a doctor sent, from its notification card, and
 * sending chosen records to a doctor from the search or to a typed e-mail address. Records are put
 * into StandInServer's store before logging in, so the app syncs them at log-in. openShare then
 * waits for that sync and for the share container's selected member before the share screen is
 * used. The send button's toasts are checked through FamilyJobsTest.toast, one per missing choice,
 * in the order the screen checks them. Each send is then checked in the server's share records.
 */
package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.FamilyJobsTest.fresh;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.logIn;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.str;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.texts;
import static com.selsadex.xtremum.fragment.FamilyJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.PushNotification;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.view.custom.actioncards.XtrNotificationActionCardItem;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.ShareFragmentContainer;
import com.selsadex.xtremum.SharedDataPreviewActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Sharing: viewing what a doctor shared (from its notification card), sharing chosen records with a doctor. */
@RunWith(AppTestRunner.class)
public class ShareJobsTest {

    @Test
    public void viewDataADoctorSharedFromItsCard() throws Exception {
        fresh();
        // A share log with id 9001 holding one MED and one PMH entry; the preview screen later
        // asks the server for it by that id.
        JsonObject log = JsonParser.parseString("{\"shareLogId\":9001,\"toPatientId\":301,\"sharedBy\":\"Dr. Meera Kulkarni\","
                + "\"MED\":[{\"patientId\":301,\"drugId\":7001,\"brandName\":\"Metformin 500 mg\",\"statusId\":26,"
                + "\"frequencyId\":43,\"dosageId\":49,\"dosage\":\"1 tablet\"}],"
                + "\"PMH\":[{\"description\":\"Type 2 diabetes mellitus\",\"codeId\":5001,\"statusId\":23,\"status\":\"Active\"}]}").getAsJsonObject();
        StandInServer.store().records("share").add(log);
        XtrMasterScreen m = logIn();
        // the push of the doctor's share, as the push service keeps it, and its card on the things-to-do screen
        new PushNotification(7, Constants.prescriptionType, "Dr. Meera Kulkarni", 301, System.currentTimeMillis(), 9001).add();
        // The things-to-do screen is opened with from=Notification, so it lists the notification
        // cards.
        Activity todo = AppRun.open(new Intent(m, ThingsToDoActivity.class).putExtra("from", "Notification"));
        ListView cards = (ListView) todo.findViewById(R.id.lstThings);
        int card = 0;
        while (!(cards.getAdapter().getItem(card) instanceof XtrNotificationActionCardItem)) card++;
        // The card's view is built straight from the adapter and its go button tapped, with no
        // need for the row to be laid out.
        cards.getAdapter().getView(card, null, cards).findViewById(R.id.btnGo).performClick();
        final Activity preview = FamilyJobsTest.follow(todo, SharedDataPreviewActivity.class);
        // The preview screen gets the share log id from the push, 9001 here.
        assertEquals(9001, preview.getIntent().getLongExtra("shareLogId", 0));
        final ExpandableListView list = (ExpandableListView) preview.findViewById(R.id.elvSharedData);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        }, 20000));
        ExpandableListAdapter data = list.getExpandableListAdapter();
        // One group per kind in the share log, MEDICATION first and then PROBLEM, each with its
        // entry as the first child.
        assertEquals(2, data.getGroupCount());
        assertEquals("MEDICATION", data.getGroup(0));
        assertTrue(texts(data.getChildView(0, 0, true, null, list)).contains("Metformin 500 mg"));
        assertEquals("PROBLEM", data.getGroup(1));
        assertTrue(texts(data.getChildView(1, 0, true, null, list)).contains("Type 2 diabetes mellitus"));
    }

    /** The variants' home (xtremum HomeFragment) in the home tab's container, as HomeContainerFragment shows it there. */
    static HomeFragment variantHome(XtrMasterScreen m) {
        m.findViewById(R.id.lnrHome).performClick();
        HomeContainerFragment home = FamilyJobsTest.await(m, HomeContainerFragment.class);
        // The container's nested fragment is swapped for the xtremum HomeFragment before the test
        // waits for that fragment.
        home.switchBetweenNestedFragment(new HomeFragment());
        return FamilyJobsTest.await(m, HomeFragment.class);
    }

    /** A problem of Asha's the server holds, so the app syncs it at log-in. */
    static void aProblem() {
        // The lastTimestamp is the current time in the server store's format.
        StandInServer.store().records("diagnosis").add(JsonParser.parseString("{\"patientDiagnosisId\":8001,\"patientId\":301,"
                + "\"codeId\":5001,\"shortName\":\"Diabetes\",\"description\":\"Type 2 diabetes mellitus\",\"statusId\":23,"
                + "\"status\":\"Active\",\"isDeleted\":false,\"lastTimestamp\":\"" + Store.formatTime(System.currentTimeMillis()) + "\"}")
                .getAsJsonObject());
    }

    static ShareFragment openShare(XtrMasterScreen m) {
        // The share lists read the local PatientProblem table, so the test waits until the one
        // synced problem for patient 301 is there.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FamilyJobsTest.count("SELECT COUNT(*) FROM PatientProblem WHERE patientId = 301") == 1;
            }
        }, 20000));
        variantHome(m).getView().findViewById(R.id.lnrShare).performClick();
        final ShareFragment share = FamilyJobsTest.await(m, ShareFragment.class);
        // The share screen's parent must be a ShareFragmentContainer; its selected member is set
        // after the screen opens, and sending needs it.
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ShareFragmentContainer) share.getParentFragment()).getSelectedMember() != null;
            }
        }, 20000));
        return share;
    }

    static View row(ShareFragment share, int index) {
        // The rows sit in lnrShareItems in a fixed order; the tests use index 1 for health trends
        // and 2 for problems.
        return ((ViewGroup) share.getView().findViewById(R.id.lnrShareItems)).getChildAt(index);
    }

    @Test
    public void shareChosenRecordsWithADoctor() throws Exception {
        fresh();
        aProblem();
        XtrMasterScreen m = logIn();
        ShareFragment share = openShare(m);
        View send = share.getView().findViewById(R.id.btnRight);
        // Send with nothing chosen only shows the select-data toast.
        toast(str(m, R.string.toast_please_select_data_for_sharing), send);
        // the problems list in sharing mode: tick the problem, save
        row(share, 2).performClick();
        // The problem list opens inside the share container's child fragment manager, not the
        // master screen's.
        final ProblemFragment problems = FamilyJobsTest.await(share.getParentFragment().getChildFragmentManager(), ProblemFragment.class);
        final ListView list = (ListView) problems.getView().findViewById(R.id.lstView);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }, 20000));
        FamilyJobsTest.pick(list, 0);
        // Ticking the one row records the server's diagnosis id 8001 as the item to share.
        assertEquals("[8001]", ((com.selsadex.adapters.FamilyDataAdapter<?>) list.getAdapter()).getShareIds().toString());
        // Saving returns to a fresh ShareFragment; the old reference would point at a detached
        // view.
        problems.getView().findViewById(R.id.btnRight).performClick();
        share = FamilyJobsTest.await(m, ShareFragment.class);
        // With data chosen, the next thing send asks for is a doctor.
        toast(str(m, R.string.SelectDoctor), send);
        // the doctor from the search; the variants' by-name page (SearchByNameFragment) asks for a missing e-mail
        share.getView().findViewById(R.id.rltDoctor).findViewById(R.id.txtRight).performClick();
        DoctorSearchFragment search = FamilyJobsTest.await(m, DoctorSearchFragment.class);
        // The arguments ask for doctors that need an e-mail address, and make the page report back
        // to ShareFragment.
        Bundle args = new Bundle();
        args.putString("searchType", "DOCTOR");
        args.putBoolean("hasEmailId", true);
        args.putString("from", ShareFragment.class.getSimpleName());
        SearchByNameFragment byName = new SearchByNameFragment(ShareFragment.class.getSimpleName());
        byName.setArguments(args);
        search.getView().findViewById(R.id.lytSearchFilter).setVisibility(View.VISIBLE);
        // The page is added into lytSearchFilter, which must be made visible first.
        search.getChildFragmentManager().beginTransaction().add(R.id.lytSearchFilter, byName).commit();
        AppRun.idleFor(200);
        final ListView doctors = (ListView) byName.getView().findViewById(R.id.lstSearchResult);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return doctors.getAdapter() != null && doctors.getAdapter().getCount() > 1;
            }
        }, 20000));
        int arjun = 0;
        while (!texts(doctors.getAdapter().getView(arjun, null, doctors)).contains("Arjun Mehta")) arjun++;
        FamilyJobsTest.pick(doctors, arjun);
        final SearchByNameFragment picked = byName;
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Picking a doctor opens the e-mail dialog as a child fragment tagged DoctorEmail.
                return picked.getChildFragmentManager().findFragmentByTag("DoctorEmail") != null;
            }
        }, 20000));
        DialogFragment ask = (DialogFragment) byName.getChildFragmentManager().findFragmentByTag("DoctorEmail");
        TextView email = (TextView) ask.getDialog().findViewById(R.id.edtEmail);
        email.setText("arjun@");
        // An incomplete address is turned down with a toast and the dialog stays open; a full one
        // closes it and returns to sharing.
        toast(str(m, R.string.EnterValidEmailAddress), ask.getDialog().findViewById(R.id.btnOk));
        email.setText("arjun.mehta@citycare.example");
        ask.getDialog().findViewById(R.id.btnOk).performClick();
        share = FamilyJobsTest.await(m, ShareFragment.class);
        assertTrue(texts(share.getView().findViewById(R.id.rltDoctor)).contains("Arjun Mehta"));
        // The doctor row now shows the chosen doctor, and send goes through with the success
        // toast.
        toast(str(m, R.string.Data_shared_successfully), share.getView().findViewById(R.id.btnRight));
        JsonObject sent = StandInServer.store().records("share").get(0);
        // The server got the doctor's id 7, patient 301, the problem id 8001 and the PMH kind.
        assertEquals("7", sent.get("doctorId").getAsString());
        assertEquals("301", sent.get("patientId").getAsString());
        assertTrue(sent.get("patientDiagnosisIds").toString().contains("8001"));
        assertTrue(sent.get("objects").toString().contains("PMH"));
    }

    /** What was chosen for one member is dropped when another member is chosen, not shared under the other's id. */
    @Test
    public void choosingAnotherMemberDropsTheItemsChosenBefore() throws Exception {
        fresh();
        aProblem();
        // A second family member (patientId 88002) so the spinner has two to choose between.
        JsonObject son = JsonParser.parseString("{ownerPersonId:'201',personId:88001,patientId:88002,fname:'Ravi',lname:'Rao'}").getAsJsonObject();
        StandInServer.store().records("family").add(son);
        XtrMasterScreen m = logIn();
        ShareFragment share = openShare(m);
        Spinner members = (Spinner) share.getView().findViewById(R.id.rltFamily).findViewById(R.id.spinner);
        // The first member is chosen and everything selected, then the second is chosen with
        // nothing selected.
        for (String name : new String[]{"Asha", "Ravi"}) {
            for (int i = 0; i < members.getCount(); i++)
                if (((Member) members.getItemAtPosition(i)).getFname().equals(name)) members.setSelection(i);
            AppRun.idleFor(300);
            if (name.equals("Asha")) share.getView().findViewById(R.id.btnSelectAll).performClick();
        }
        // Send then shows the nothing-selected toast, so the first member's choices did not carry
        // over.
        toast(str(m, R.string.toast_please_select_data_for_sharing), share.getView().findViewById(R.id.btnRight));
    }

    @Test
    public void shareEverythingWithAnEmailAddress() throws Exception {
        fresh();
        aProblem();
        XtrMasterScreen m = logIn();
        ShareFragment share = openShare(m);
        share.getView().findViewById(R.id.btnSelectAll).performClick();
        // the health trends page: the vital groups and the duration
        row(share, 1).performClick();
        ShareHealthTrendsFragment trends = FamilyJobsTest.await(share.getParentFragment().getChildFragmentManager(), ShareHealthTrendsFragment.class);
        ListView groups = (ListView) trends.getView().findViewById(R.id.lstView);
        // The health trends page lists three vital groups.
        assertEquals(3, groups.getAdapter().getCount());
        trends.getView().findViewById(R.id.btnFilter).performClick();
        m.findViewById(R.id.lnrSixMonths).performClick();
        // Choosing six months from the filter puts label index 3 of
        // HealthTrendFilterTypesBtnLabels on the filter button.
        assertEquals(m.getResources().getStringArray(R.array.HealthTrendFilterTypesBtnLabels)[3],
                ((TextView) trends.getView().findViewById(R.id.btnFilter)).getText().toString());
        trends.getView().findViewById(R.id.btnRight).performClick();
        share = FamilyJobsTest.await(share.getParentFragment().getChildFragmentManager(), ShareFragment.class);
        // no doctor of the list: a name and an e-mail address
        share.getView().findViewById(R.id.btnBottomClick).performClick();
        View send = share.getView().findViewById(R.id.btnRight);
        TextView name = (TextView) share.getView().findViewById(R.id.rltDoctorOrRecipientsName).findViewById(R.id.edtData);
        TextView email = (TextView) share.getView().findViewById(R.id.rltEmailId).findViewById(R.id.edtData);
        // Send checks the name first, then that an address is there, then that it is valid.
        toast(str(m, R.string.toast_msg_doctor_recipients_name), send);
        name.setText("Dr. Ila Sen");
        toast(str(m, R.string.toast_msg_email_id), send);
        email.setText("ila.sen@");
        toast(str(m, R.string.toast_msg_valid_email_id), send);
        email.setText("ila.sen@clinic.example");
        // the server out of reach: the send button comes back, nothing is kept
        StandInServer.stop();
        send.performClick();
        // While the request is out, send is INVISIBLE, so it can't be tapped twice.
        assertEquals(View.INVISIBLE, send.getVisibility());
        final View button = send;
        // With the server stopped, the request fails and the button is offered again, and no share
        // record is stored.
        assertTrue("send offered again", AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return button.getVisibility() == View.VISIBLE;
            }
        }, 20000));
        assertTrue(StandInServer.store().records("share").isEmpty());
        StandInServer.start();
        // After the restart the same screen sends again with nothing re-entered.
        toast(str(m, R.string.Data_shared_successfully), send);
        JsonObject sent = StandInServer.store().records("share").get(0);
        assertEquals("ila.sen@clinic.example", sent.get("email").getAsString());
        assertEquals("Dr. Ila Sen", sent.get("toPersonName").getAsString());
        assertTrue(sent.get("patientDiagnosisIds").toString().contains("8001"));
        // The six-month choice is sent as SIX_DATA in vitalShareMetadata, and the server records a
        // message to the typed address.
        assertTrue(sent.toString(), sent.get("vitalShareMetadata").toString().contains("SIX_DATA"));
        assertEquals("ila.sen@clinic.example", StandInServer.store().lastMessage("ila.sen@clinic.example").to);
    }

    @Test
    public void theVariantHomesOtherRows() throws Exception {
        fresh();
        XtrMasterScreen m = logIn();
        View home = variantHome(m).getView();
        // Each row opens its screen, and backPressed returns to home before the next row is tried.
        home.findViewById(R.id.imgRight).performClick();
        FamilyJobsTest.await(m, UpcomingEventsFragment.class);
        m.backPressed();
        home.findViewById(R.id.lnrSearch).performClick();
        FamilyJobsTest.await(m, SearchItemListFragment.class);
        m.backPressed();
        home.findViewById(R.id.lnrBookAppointment).performClick();
        FamilyJobsTest.await(m, BookAppointmentFragment.class);
        m.backPressed();
        home.findViewById(R.id.lnrImport).performClick();
        FamilyJobsTest.await(m, GetPastHealthRecordFragment.class);
        m.backPressed();
        home.findViewById(R.id.rltAddress).performClick();
        FamilyJobsTest.await(m, CitySelectionFragment.class);
        m.backPressed();
        home.findViewById(R.id.lnrSendInvite).performClick();
        // The invite row starts a chooser that wraps an ACTION_SEND intent carrying the
        // invite_text string.
        Intent invite = FamilyJobsTest.started(m, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(str(m, R.string.invite_text), invite.getStringExtra(Intent.EXTRA_TEXT));
    }
}
