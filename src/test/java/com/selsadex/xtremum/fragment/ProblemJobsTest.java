package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsadex.model.PatientProblem;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.Store;

/** Job 1: a family member's problems (diagnoses). */
@RunWith(AppTestRunner.class)
public class ProblemJobsTest extends RecordsRun {

    /** For the status test: a problem the hospital recorded without a status. */
    @Override
    void seed(Store store) {
        // seed runs for every test, so only the method named for a status-less problem gets this
        // record; the other tests start with no problems.
        if (!test.getMethodName().startsWith("aProblemWithoutAStatus")) return;
        // The record has no statusId field, which is the case the test below opens.
        store.records("diagnosis").add(JsonParser.parseString("{patientDiagnosisId:961,patientId:'301',codeId:5003,shortName:'Asthma',"
                + "description:'Asthma, unspecified',diagnosedOn:'10 Mar, 2015 12:00:00 AM',isDeleted:false,"
                + "lastTimestamp:'02 Feb, 2024 10:00:00 AM'}").getAsJsonObject());
    }

    @Test
    public void aProblemWithoutAStatusOpensAsResolved() throws Exception {
        // The Both filter (choice 2) lists the record whatever status it is given.
        ProblemFragment list = (ProblemFragment) page(3);
        filter(list, 2);
        tapRow((ListView) list.listView, 0);
        ProblemDetailFragment detail = shown(ProblemDetailFragment.class);
        AppRun.idleFor(300);
        // Labels and values come out one per line from texts, so the status label followed
        // directly by Resolved shows that the missing status is displayed that way.
        assertTrue(texts(detail.getView()).contains("Asthma\nStatus\nResolved"));
    }

    @Test
    public void addViewEditFilterAndDeleteAProblem() throws Exception {
        ProblemFragment list = (ProblemFragment) page(3);
        // Presses the tab's "+" button and waits until the empty detail screen is visible.
        ProblemDetailFragment detail = add(ProblemDetailFragment.class);
        detail.getView().findViewById(R.id.lnrProblemName).performClick();
        // Picks the first row found for "asth" on the search screen; the result reaches the detail
        // screen as an activity result.
        pick("asth", 0);
        detail.getView().findViewById(R.id.rltFromTime).findViewById(R.id.txtRight).performClick();
        // Months here are zero-based, so 2 selects the third month, which is why the server record
        // reads Mar.
        pickDate(2015, 2, 10);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.problem_added_successfully);
        // The first stored record is the new one, since this test seeds nothing.
        JsonObject saved = stored("diagnosis").get(0);
        assertEquals("5003", saved.get("codeId").getAsString());
        assertEquals("10 Mar, 2015 12:00:00 AM", saved.get("diagnosedOn").getAsString());
        assertEquals("Asthma\n10 Mar, 2015\nActive\n", rows(list));
        // Counts rows whose plain description starts with the problem name; zero shows the column
        // does not hold the plain text.
        assertEquals("stored encrypted", 0, count("SELECT COUNT(*) FROM PatientProblem WHERE description LIKE 'Asthma%'"));
        // Reading the record through the model returns the full description, so the model gives
        // back what the table holds in another form.
        assertEquals("Asthma, unspecified", new PatientProblem().<PatientProblem>getAll("", false).get(0).getDescription());

        tapRow((ListView) list.listView, 0);
        detail = shown(ProblemDetailFragment.class);
        assertTrue(texts(detail.getView()).contains("Asthma\nStatus\nActive\nI have this since\n10 Mar, 2015"));
        // On an existing record the first press of the right button switches to editing; the
        // second press, after the status change, saves.
        detail.getView().findViewById(R.id.btnRight).performClick();
        ((Spinner) detail.getView().findViewById(R.id.rltStatus).findViewById(R.id.spinner)).setSelection(1);
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.problem_updated_successfully);
        // saved was fetched before the edit, so this checks the stored object as it stands after
        // the update.
        assertEquals("25", saved.get("statusId").getAsString());
        // The list still uses its starting filter, which shows the problem while it is Active and
        // drops it once its status changes.
        assertEquals("resolved: not active", "", rows(list));
        // Choice 1 is the Inactive filter, under which the changed problem shows as Resolved.
        filter(list, 1);
        assertEquals("Asthma\n10 Mar, 2015\nResolved\n", rows(list));
        search(list, "diab");
        assertEquals("", rows(list));
        // Clearing the search and returning to Both leaves the record as row 0 for the delete.
        search(list, "");
        filter(list, 2);

        tapRow((ListView) list.listView, 0);
        detail = shown(ProblemDetailFragment.class);
        detail.getView().findViewById(R.id.btnRight).performClick();
        delete(detail);
        expectToast(R.string.problem_deleted_successfully);
        // The server keeps the record and marks it deleted, while the local table loses its row.
        assertTrue(saved.get("isDeleted").getAsBoolean());
        assertEquals("", rows(list));
        assertEquals(0, count("SELECT COUNT(*) FROM PatientProblem"));
    }

    @Test
    public void noProblemChosenAFutureDateAndADateBeforeBirthAreRefused() throws Exception {
        // The page fragment is not needed, only the pager turned to problems, so the "+" button
        // opens a problem detail.
        page(3);
        ProblemDetailFragment detail = add(ProblemDetailFragment.class);
        // Saving before a problem is chosen must give the problem_msg toast.
        detail.getView().findViewById(R.id.btnRight).performClick();
        expectToast(R.string.problem_msg);
        detail.getView().findViewById(R.id.lnrProblemName).performClick();
        // An empty query lists all entries; row 1 is taken.
        pick("", 1);
        detail.getView().findViewById(R.id.rltFromTime).findViewById(R.id.txtRight).performClick();
        // A date in the next calendar year is after today whatever today is, so the afterDateMsg
        // toast is expected.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        expectToast(R.string.afterDateMsg);
        detail.getView().findViewById(R.id.rltFromTime).findViewById(R.id.txtRight).performClick();
        // The seed member is expected to be born after this year, so the app refuses it with a
        // literal message rather than a string resource.
        pickDate(1989, 0, 1);
        assertEquals("Problem date cannot be before the date of birth", toast());
        // The refused year must not appear anywhere in the detail screen.
        assertFalse(texts(detail.getView()).contains("1989"));
        // No save happens in this test, so the server has no diagnosis.
        assertTrue(stored("diagnosis").isEmpty());
    }
}
