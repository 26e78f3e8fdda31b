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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.model.Constants;
import com.selsadex.model.PushNotification;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.actioncards.XtrNotificationActionCardItem;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SharedDataPreviewActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** Sharing: viewing what a doctor shared (from its notification card), sharing chosen records with a doctor. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Test
    public void viewDataADoctorSharedFromItsCard() throws Exception {
        fresh();
        JsonObject log = JsonParser.parseString("{\"shareLogId\":9001,\"toPatientId\":301,\"sharedBy\":\"Dr. Meera Kulkarni\","
                + "\"MED\":[{\"patientId\":301,\"drugId\":7001,\"brandName\":\"Metformin 500 mg\",\"statusId\":26,"
                + "\"frequencyId\":43,\"dosageId\":49,\"dosage\":\"1 tablet\"}],"
                + "\"PMH\":[{\"description\":\"Type 2 diabetes mellitus\",\"codeId\":5001,\"statusId\":23,\"status\":\"Active\"}]}").getAsJsonObject();
        StandInServer.store().records("share").add(log);
        XtrMasterScreen m = logIn();
        // the push of the doctor's share, as the push service keeps it, and its card on the things-to-do screen
        new PushNotification(7, Constants.prescriptionType, "Dr. Meera Kulkarni", 301, System.currentTimeMillis(), 9001).add();
        Activity todo = AppRun.open(new Intent(m, ThingsToDoActivity.class).putExtra("from", "Notification"));
        ListView cards = (ListView) todo.findViewById(R.id.lstThings);
        int card = 0;
        while (!(cards.getAdapter().getItem(card) instanceof XtrNotificationActionCardItem)) card++;
        cards.getAdapter().getView(card, null, cards).findViewById(R.id.btnGo).performClick();
        final Activity preview = FamilyJobsTest.follow(todo, SharedDataPreviewActivity.class);
        assertEquals(9001, preview.getIntent().getLongExtra("shareLogId", 0));
        final ExpandableListView list = (ExpandableListView) preview.findViewById(R.id.elvSharedData);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        }, 20000));
        ExpandableListAdapter data = list.getExpandableListAdapter();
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
        home.switchBetweenNestedFragment(new HomeFragment());
        return FamilyJobsTest.await(m, HomeFragment.class);
    }

    /** A problem of Asha's the server holds, so the app syncs it at log-in. */
    static void aProblem() {
        StandInServer.store().records("diagnosis").add(JsonParser.parseString("{\"patientDiagnosisId\":8001,\"patientId\":301,"
                + "\"codeId\":5001,\"shortName\":\"Diabetes\",\"description\":\"Type 2 diabetes mellitus\",\"statusId\":23,"
                + "\"status\":\"Active\",\"isDeleted\":false,\"lastTimestamp\":\"" + Store.formatTime(System.currentTimeMillis()) + "\"}")
                .getAsJsonObject());
    }

    static ShareFragment openShare(XtrMasterScreen m) {
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FamilyJobsTest.count("SELECT COUNT(*) FROM PatientProblem WHERE patientId = 301") == 1;
            }
        }, 20000));
        variantHome(m).getView().findViewById(R.id.lnrShare).performClick();
        return FamilyJobsTest.await(m, ShareFragment.class);
    }

    static View row(ShareFragment share, int index) {
        return ((ViewGroup) share.getView().findViewById(R.id.lnrShareItems)).getChildAt(index);
    }

    @Test
    public void shareChosenRecordsWithADoctor() throws Exception {
        fresh();
        aProblem();
        XtrMasterScreen m = logIn();
        ShareFragment share = openShare(m);
        View send = share.getView().findViewById(R.id.btnRight);
        toast(str(m, R.string.toast_please_select_data_for_sharing), send);
        // the problems list in sharing mode: tick the problem, save
        row(share, 2).performClick();
        final ProblemFragment problems = FamilyJobsTest.await(m, ProblemFragment.class);
        final ListView list = (ListView) problems.getView().findViewById(R.id.lstView);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }, 20000));
        FamilyJobsTest.pick(list, 0);
        problems.getView().findViewById(R.id.btnRight).performClick();
        share = FamilyJobsTest.await(m, ShareFragment.class);
        toast(str(m, R.string.SelectDoctor), send);
        // the doctor from the search
        share.getView().findViewById(R.id.rltDoctor).findViewById(R.id.txtRight).performClick();
        SearchByNameFragment byName = FamilyJobsTest.await(m, SearchByNameFragment.class);
        final ListView doctors = (ListView) byName.getView().findViewById(R.id.lstSearchResult);
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0;
            }
        }, 20000));
        int meera = 0;
        while (!texts(doctors.getAdapter().getView(meera, null, doctors)).contains("Meera Kulkarni")) meera++;
        FamilyJobsTest.pick(doctors, meera);
        share = FamilyJobsTest.await(m, ShareFragment.class);
        assertTrue(texts(share.getView().findViewById(R.id.rltDoctor)).contains("Meera Kulkarni"));
        toast(str(m, R.string.Data_shared_successfully), share.getView().findViewById(R.id.btnRight));
        JsonObject sent = StandInServer.store().records("share").get(0);
        assertEquals("1", sent.get("doctorId").getAsString());
        assertEquals("301", sent.get("patientId").getAsString());
        assertEquals("[8001]", sent.get("patientDiagnosisIds").toString());
        assertTrue(sent.get("objects").toString().contains("PMH"));
    }
}
