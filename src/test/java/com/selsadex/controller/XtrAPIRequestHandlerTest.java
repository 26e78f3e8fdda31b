package com.selsadex.controller;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.Constants;
import com.selsadex.testsupport.AppRun;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The request handler against the stand-in server: the URL it builds, the envelope code routed to the listener, the stored token. */
@RunWith(AppTestRunner.class)
public class XtrAPIRequestHandlerTest {

    private CoreSystemContext app;
    private Store.User asha;

    /** Keeps the one answer a request gets (listeners run on worker threads). */
    static class Answer implements XtrAPIRequestHandler.XtrAPIResponseListener {
        /**
         * volatile because the callbacks write on worker threads while await polls from the test
         * thread.
         */
        volatile String reply, tag, error;

        @Override
        public void onResponse(String obj, String responseTag) {
            tag = responseTag;
            reply = obj;
        }

        @Override
        public void onError(VolleyError e) {
            // String.valueOf turns a null message into "null", so an error always ends the wait in
            // await.
            error = String.valueOf(e.getMessage());
        }

        Answer await() {
            // Either field being set ends the wait; after 15000 ms without one, the assertion
            // fails.
            assertTrue("an answer", AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return reply != null || error != null;
                }
            }, 15000));
            return this;
        }
    }

    @Before
    public void up() {
        AppRun.serverUp();
        StandInServer.reset();
        app = (CoreSystemContext) RuntimeEnvironment.getApplication();
        // This user is seeded by the store, and its personId becomes part of the REST path.
        asha = StandInServer.store().user("asha.rao@example.com");
    }

    @Test
    public void restCallBuildsItsPathAndRoutesTheReplyCode() throws Exception {
        Answer ok = new Answer();
        new XtrAPIRequestHandler().GET(app, "person", String.valueOf(asha.personId), "basic_details", null, ok);
        ok.await();
        assertNull(ok.error);
        // Exactly one recorded request with this path shows the URL was built as
        // services/resource/id/sub-path.
        assertEquals(1, StandInServer.store().requests("GET /XtrWS/services/person/" + asha.personId + "/basic_details").size());
        assertEquals("Asha", new JSONObject(ok.reply).getString("fname"));
        // REST replies are tagged with the handler's class name rather than a method name.
        assertEquals(XtrAPIRequestHandler.class.getName(), ok.tag);

        Answer unknown = new Answer();
        new XtrAPIRequestHandler().GET(app, "person", "987654", "basic_details", null, unknown);
        // An id the store does not know yields the envelope's code as the error message and no
        // reply.
        assertEquals("1763", unknown.await().error);
        assertNull(unknown.reply);
    }

    @Test
    public void legacyCallCarriesTheStoredTokenAndBodyInItsQuery() throws Exception {
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(app);
        prefs.addStringValue("TOKEN", "tok-4711");
        prefs.commitChanges();
        // Reflection reads the raw stored value. The default equals the plain token, so a missing
        // key also fails the next check.
        SharedPreferences stored = ReflectionHelpers.getField(prefs, "preferences");
        assertFalse("stored encrypted", stored.getString("TOKEN", "tok-4711").contains("tok-4711"));
        assertEquals("tok-4711", prefs.getStringValue("TOKEN"));

        Answer ok = new Answer();
        XtrAPIRequestHandler.createRequest(app, new JSONObject().put("contact", asha.email), Request.Method.GET,
                "getContactVerifiedStatus", Constants.patientAppAccess, "t", true, Request.Priority.IMMEDIATE, ok);
        ok.await();
        assertNull(ok.error);
        // Legacy calls are tagged with the method name that was passed in.
        assertEquals("getContactVerifiedStatus", ok.tag);
        assertTrue(new JSONObject(ok.reply).getBoolean("isVarified"));
        // The expected path ends with the URL-encoded start of the JSON body, {"contact, placed
        // after the token.
        assertEquals(1, StandInServer.store().requests("GET /XtrWS/PatientApp?token=tok-4711&getContactVerifiedStatus=%7B%22contact").size());

        Answer unknown = new Answer();
        XtrAPIRequestHandler.createRequest(app, new JSONObject().put("contact", "nobody@example.com"), Request.Method.GET,
                "getContactVerifiedStatus", Constants.patientAppAccess, "t", true, Request.Priority.IMMEDIATE, unknown);
        // An address the store does not know gets a different envelope code, delivered through
        // onError.
        assertEquals("1702", unknown.await().error);
    }
}
