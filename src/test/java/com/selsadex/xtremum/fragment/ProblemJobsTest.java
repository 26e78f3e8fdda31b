package com.selsadex.xtremum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsadex.model.PatientProblem;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 1: a family member's problems (diagnoses). */
@RunWith(RobolectricTestRunner.class)
public class ProblemJobsTest extends RecordsRun {

    @Test
    public void addViewEditAndDeleteAProblem() throws Exception {
        ShadowLog.stream = System.out;
        ProblemFragment list = (ProblemFragment) page(3);
        ProblemDetailFragment detail = add(ProblemDetailFragment.class);
        detail.getView().findViewById(R.id.lnrProblemName).performClick();
        pick("asth", 0);
        detail.getView().findViewById(R.id.rltFromTime).findViewById(R.id.txtRight).performClick();
        pickDate(2015, 2, 10);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.problem_added_successfully);
        JsonObject saved = stored("diagnosis").get(0);
        assertEquals("5003", saved.get("codeId").getAsString());
        assertEquals("10 Mar, 2015 12:00:00 AM", saved.get("diagnosedOn").getAsString());
        AppRun.idleFor(1000);
        System.out.println("LIST " + AppRun.visibleTexts(master));
        System.out.println("DB " + count("SELECT COUNT(*) FROM PatientProblem WHERE description = 'Asthma, unspecified'") + " "
            + count("SELECT COUNT(*) FROM PatientProblem"));
        ListView rows = (ListView) list.getView().findViewById(R.id.lstView);
        System.out.println("ROWS " + rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        detail = shown(ProblemDetailFragment.class);
        System.out.println("DETAIL " + AppRun.visibleTexts(master));
        detail.getView().findViewById(R.id.btnRight).performClick();
        ((android.widget.Spinner) detail.getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.problem_updated_successfully);
        System.out.println("STORED " + stored("diagnosis"));
        System.out.println("REQ " + stubserver.StandInServer.store().requests);
    }
}
