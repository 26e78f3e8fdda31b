/*
 * Drives the feedback flows through the real screens under Robolectric, then checks toasts, the
 * StandInServer store and local rows. Every test first runs up(), which resets through
 * BillingJobsTest, and then logs in with loggedIn(). The screen is reached from the footer, from
 * the home fragment's row, or by opening FeedbackActivity directly. The fragment sends when submit
 * presses its header button; until() then polls, because the result arrives asynchronously. The
 * activity test reads the app's own Feedback table through rows() rather than the server store.
 */
package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.BillingJobsTest.loggedIn;
import static com.selsadex.xtremum.fragment.BillingJobsTest.rows;
import static com.selsadex.xtremum.fragment.BillingJobsTest.shown;
import static com.selsadex.xtremum.fragment.BillingJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.xtremum.FeedbackActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Feedback on a hospital: the footer and home-row screen, and the older feedback activity. */
@RunWith(AppTestRunner.class)
public class FeedbackJobsTest {

    @Before
    public void up() throws Exception {
        // The get(0) read and the zero-size check below assume this reset leaves no feedback
        // records from an earlier test.
        BillingJobsTest.fresh();
    }

    private static void submit(final Fragment f) {
        // The send action is the right button inside the fragment's header. Searching under
        // R.id.header first keeps findViewById from returning some other btnRight in the form.
        f.getView().findViewById(R.id.header).findViewById(R.id.btnRight).performClick();
    }

    /** The footer's feedback: the synced questions, member and hospital, POST patient/feedback kept by the server. */
    @Test
    public void feedbackFromFooter() throws Exception {
        final XtrMasterScreen home = loggedIn();
        home.findViewById(R.id.lnrFooter).findViewById(R.id.lnrFeedback).performClick();
        final Fragment f = shown(home, FeedbackFragment.class);
        ViewGroup questions = (ViewGroup) f.getView().findViewById(R.id.lnrQuestionsContainer);
        // The synced set gives three questions. The first is a five-choice radio group and the
        // third holds a text box.
        assertEquals(3, questions.getChildCount());
        RadioGroup first = (RadioGroup) questions.getChildAt(0).findViewById(R.id.rgQuestion);
        assertEquals(5, first.getChildCount());
        // This checks the fourth choice (index 3), which the loop at the end expects question 1 to
        // send as scoreId 37.
        first.check(first.getChildAt(3).getId());
        ((EditText) questions.getChildAt(2).findViewById(R.id.edtInput)).setText("Quick admission");
        Spinner hospitals = (Spinner) f.getView().findViewById(R.id.rltHospitalLocation).findViewById(R.id.spinner);
        // Index 1 moves the spinner off its default hospital. idleFor lets the selection settle
        // before the selected item is read for the later comparison.
        hospitals.setSelection(1);
        AppRun.idleFor(300);
        Hospital hospital = (Hospital) hospitals.getSelectedItem();
        // The member spinner is left at its default, and that member's personId must appear in the
        // posted record.
        Member member = (Member) ((Spinner) f.getView().findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner)).getSelectedItem();
        submit(f);
        // The fragment leaves the screen only after a successful send, so its removal is the
        // completion signal. assertTrue fails if until gives up first.
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !f.isAdded();
            }
        }));
        assertEquals(home.getString(R.string.FeedbackSuccessMsg), ShadowToast.getTextOfLatestToast());
        JsonObject sent = StandInServer.store().records("feedback").get(0);
        assertEquals(hospital.getLocation_id(), sent.get("locationId").getAsString());
        assertEquals(member.getPersonId(), sent.get("personId").getAsLong());
        JsonArray answers = sent.getAsJsonArray("accountLocationFeedbackResponces");
        assertEquals(3, answers.size());
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            // Questions 1 and 2 are checked by scoreId and any other id by scoreText. Question 2
            // was never touched, yet "34" is expected, so the form sends a score for it without a
            // tap.
            String expected = a.get("questionId").getAsString().equals("1") ? "37" : a.get("questionId").getAsString().equals("2") ? "34" : null;
            if (expected == null) assertEquals("Quick admission", a.get("scoreText").getAsString());
            else assertEquals(expected, a.get("scoreId").getAsString());
        }
    }

    /** The home row's feedback when the server no longer knows the session: its code's message, and the screen stays. */
    @Test
    public void feedbackFromHomeRefused() throws Exception {
        XtrMasterScreen home = loggedIn();
        shown(home, com.selsadex.ruby.fragment.HomeFragment.class).getView().findViewById(R.id.lnrFeedback).performClick();
        final Fragment f = shown(home, FeedbackFragment.class);
        // With the server's tokens cleared, the session no longer matches and the send is refused.
        StandInServer.store().tokens.clear();
        submit(f);
        // The return value is not asserted here; the assertEquals right after performs that check.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "You are not authorized to perform this action".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("You are not authorized to perform this action", ShadowToast.getTextOfLatestToast());
        // On refusal the fragment stays visible and nothing is stored.
        assertTrue(f.isVisible());
        assertEquals(0, StandInServer.store().records("feedback").size());
    }

    /** The feedback activity, opened with a session: its questions and in-patient hospitals, the rating check, the stars kept locally. */
    @Test
    public void feedbackActivity() throws Exception {
        XtrMasterScreen home = loggedIn();
        Activity a = AppRun.open(new Intent(home, FeedbackActivity.class));
        ViewGroup questions = (ViewGroup) a.findViewById(R.id.linearLayoutForQuestion);
        assertEquals(3, questions.getChildCount());
        // The contact spinner in the action bar is expected to list two hospitals.
        assertEquals(2, ((Spinner) a.getActionBar().getCustomView().findViewById(R.id.spinner_contact)).getCount());
        a.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no choice made is rejected before anything is sent.
        assertEquals("Please select your option for at least one of the above questions", ShadowToast.getTextOfLatestToast());
        questions.getChildAt(0).findViewById(R.id.btn4).performClick();
        // The second tap on the same question replaces the first, so only one row, with mlov_id
        // 35, is stored. It is written as soon as it is tapped, before any submit.
        questions.getChildAt(0).findViewById(R.id.btn2).performClick();
        assertEquals(1, rows("Feedback where question_id = '1' and mlov_id = '35'"));
        a.findViewById(R.id.btnSubmit).performClick();
        AppRun.idleFor(500);
        // The activity finishes even though the send fails, and the local row is kept, as the
        // count of 1 shows.
        assertTrue(a.isFinishing());
        assertEquals("Feedback could not be sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("Feedback"));
    }
}
