/*
 * Drives the problem-detail screen's search picker end to end: opening it from the problem name,
 * paging its list on scroll, showing a no-match message, keeping only the latest query's answer,
 * and returning the picked term. The search activity is opened by hand from the intent the master
 * screen asked to start for a result. Each step waits on the list or message view through waitFor
 * before asserting, because the list is filled after the query's request is answered. The pick is
 * then fed back to the master screen so the detail fragment can show it.
 */
package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Job 9: the medical-term search screen: the stand-in's list by query, paged, the pick back on the detail screen. */
@RunWith(AppTestRunner.class)
public class SearchJobsTest extends RecordsRun {

    @Test
    public void searchPagesFindsNothingOrOneAndThePickReturns() throws Exception {
        page(3);
        // Tapping the problem-name row makes the master screen start the search screen for a
        // result; that request is read back from the shadow and its intent opened as a real
        // activity.
        ProblemDetailFragment detail = add(ProblemDetailFragment.class);
        detail.getView().findViewById(R.id.lnrProblemName).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(master).getNextStartedActivityForResult();
        final Activity search = AppRun.open(asked.intent);
        final ListView list = (ListView) search.findViewById(R.id.lstSearch);
        // The list is filled after the first page's request is answered, so rows only appear once
        // children are laid out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals("the first page", 20, list.getAdapter().getCount());
        // Selecting row 19, the last of the 20, scrolls to the end and makes the screen ask for
        // page 2; the count reaching 22 means that page added 2 rows.
        list.setSelection(19);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 22;
            }
        });
        // Exactly one page-2 request with an empty query, so reaching the end did not ask for the
        // same page twice.
        assertEquals(1, StandInServer.store().requests("diagnosis/search?searchQuery=&pageNo=2&pageSize=20").size());

        XtrClearableEditText query = (XtrClearableEditText) search.findViewById(R.id.edtSearch);
        query.setText("zzz");
        final TextView none = (TextView) search.findViewById(R.id.txtNodata);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A query with no match shows txtNodata and hides the list entirely (GONE, not
                // just empty).
                return none.getVisibility() == android.view.View.VISIBLE && list.getVisibility() == android.view.View.GONE;
            }
        });
        // The message is the no_record_found string followed by the query in single quotes and a
        // trailing space.
        assertEquals(master.getString(R.string.no_record_found) + " 'zzz' ", none.getText().toString());
        // typed on while "hyp" is still asked: its answer is not mixed into the new list
        query.setText("hyp");
        // Advancing the main looper by 300 ms lets the "hyp" request go out before the text
        // changes again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        query.setText("hypert");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
            }
        });
        // An extra second gives a late answer for "hyp" time to land; the count must still be the
        // single row for "hypert".
        AppRun.idleFor(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hypertension", ((TextView) list.getChildAt(0).findViewById(R.id.txtLabelName)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking a row finishes the search with result code 2000; the master screen gets it only
        // when receiveResult hands over that code and intent.
        assertEquals(2000, shadowOf(search).getResultCode());
        shadowOf(master).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.idleFor(300);
        assertTrue(texts(detail.getView()).contains("Hypertension"));
    }
}
