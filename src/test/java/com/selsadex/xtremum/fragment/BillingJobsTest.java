/*
 * Drives the hospital-bill and in-patient advance-payment screens from log-in to result under
 * AppTestRunner, starting each test from a fresh install. Records are first added to
 * StandInServer's store, then loggedIn passes the splash and log-in to reach the home screen.
 * shown finds a visible, laid-out fragment by type, and loadBill fetches a member's bill and
 * payment details through Member's own calls. Conditions are awaited through until, which caps
 * each wait at 20000 ms. The payment tests then check the requests the app left in the store and
 * the amounts shown afterwards.
 */
package com.selsadex.xtremum.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Member;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.ruby.LoginActivity;
import com.selsadex.ruby.SplashScreenActivity;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Hospital bills and the in-patient advance payment, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class BillingJobsTest {

    @Before
    public void up() throws Exception {
        // Runs before every test, so no test sees preferences, rows or server-driven state left by
        // another.
        fresh();
    }

    /** A fresh install: the app's singletons (preferences, session, database, files) made anew for this test's application. */
    static void fresh() throws Exception {
        AppRun.freshInstall();
    }

    static int rows(String table) {
        // COUNT(*) always yields exactly one row, so moveToFirst then getInt(0) reads it; the
        // finally closes the cursor even when reading throws.
        Cursor c = XtrSQLWrapper.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    static boolean until(Callable<Boolean> condition) {
        // Every wait here shares the 20000 ms bound and returns AppRun.idleUntil's boolean, which
        // callers wrap in assertTrue when a timeout must fail the test.
        return AppRun.idleUntil(condition, 20000);
    }

    /**
     * Past the first run (intro cards seen, city chosen, as those screens store it): the splash syncs the reference data
     * and opens the log-in screen, where the seed user logs in; answers the home screen.
     */
    static XtrMasterScreen loggedIn() throws Exception {
        SharedPreferenceManager p = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        // Written and committed before the splash is built, so the intro cards and city choice are
        // already marked done when it starts.
        p.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        p.addStringValue("CITY", "Pune");
        p.commitChanges();
        // The assertion stops the test here if follow hands back no login activity within 20000
        // ms.
        Activity login = AppRun.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class, 20000);
        assertNotNull(login);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The log-in is not tapped until each of the four reference tables the splash's
                // sync fills holds at least one row.
                return rows("AccountConfiguration") > 0 && rows("Questions") > 0 && rows("LabOrderCity") > 0 && rows("Location") > 0;
            }
        }));
        ((XtrClearableEditText) login.findViewById(R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(R.id.edtClrPassword)).setText("secret12");
        login.findViewById(R.id.btnLogin).performClick();
        // This overload of follow takes the next activity the log-in opens; casting it to
        // XtrMasterScreen throws ClassCastException if another activity came up.
        final XtrMasterScreen home = (XtrMasterScreen) AppRun.follow(login, 20000);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home counts as ready only once the pay-bills row exists and the family list is
                // non-empty, which the later getFamilyMemberById(201) lookups rely on.
                return home.findViewById(R.id.lnrPayBills) != null && home.getFamilyList().size() > 0;
            }
        }));
        return home;
    }

    /** The fragment of that type once shown and laid out (its layout-time callbacks, e.g. spinner selections, run). */
    static Fragment shown(final XtrMasterScreen home, final Class<?> type) {
        // A one-element array lets the anonymous Callable hand back the fragment, since locals it
        // captures must be effectively final.
        final Fragment[] found = new Fragment[1];
        // The wait's result is ignored: on timeout the method returns whatever the last poll
        // found, possibly null, and the caller's first use of it is what fails.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(home.getSupportFragmentManager().getFragments(), type);
                // A width above zero means layout has run, the point at which the layout-time
                // callbacks can fire.
                return found[0] != null && found[0].isVisible() && found[0].getView().getWidth() > 0;
            }
        });
        // 300 ms more of idling lets those callbacks finish before the caller reads the fragment.
        AppRun.idleFor(300);
        return found[0];
    }

    /**
     * Depth-first: each fragment is checked before its children, so an outer match wins; null
     * entries are skipped, and a fragment of the type that is not added is not returned though its
     * children are still searched.
     */
    private static Fragment find(java.util.List<Fragment> fragments, Class<?> type) {
        if (fragments == null) return null;
        for (Fragment f : fragments) {
            if (f == null) continue;
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The seed user's hospital number at City Care, as registering there leaves it on the server. */
    static void registeredAtCityCare() {
        com.google.gson.JsonObject m = new com.google.gson.JsonObject();
        m.addProperty("patientId", "301");
        m.addProperty("accountId", "1");
        m.addProperty("accountCode", "1001");
        m.addProperty("mrn", "CC-0000301");
        // Must run before loggedIn, since the log-in's sync is what copies this record into
        // PatientMRN.
        StandInServer.store().records("mrn").add(m);
    }

    /** Taps a shown row of a list (XtrListView answers after the row's pulse animation). */
    static void tapRow(final ListView list, final int position) {
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list has a child at the position's offset from the first visible
                // row; with the first visible at 0, position 0 needs one child.
                return list.getChildCount() > position - list.getFirstVisiblePosition();
            }
        }));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // The 1000 ms idle covers the row's pulse animation, after which the list acts on the tap.
        AppRun.idleFor(1000);
    }

    static String text(Fragment f, int row, int id) {
        // The row container is found first because several rows share the same inner id, such as
        // edtData.
        return ((TextView) f.getView().findViewById(row).findViewById(id)).getText().toString();
    }

    /** The pay-bills row, the member's MRN from the server, then the bill the server computes for it. */
    @Test
    public void viewHospitalBill() throws Exception {
        registeredAtCityCare();
        XtrMasterScreen home = loggedIn();
        // the person opens the screen once the log-in's sync has stored the MRN
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows("PatientMRN") == 1;
            }
        }));
        home.findViewById(R.id.lnrPayBills).performClick();
        final Fragment payment = shown(home, PaymentFragment.class);
        final ListView mrns = (ListView) payment.getView().findViewById(R.id.lstMRN);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list holds just the one MRN seeded for the seed user.
                return mrns.getAdapter().getCount() == 1;
            }
        }));
        payment.getView().findViewById(R.id.btnRight).performClick();
        AppRun.idleFor(200);
        // Next with no MRN chosen only raises a toast; the 200 ms idle lets it post before it is
        // read.
        assertEquals(home.getString(R.string.PleaseSelectMrn), ShadowToast.getTextOfLatestToast());

        tapRow(mrns, 0);
        payment.getView().findViewById(R.id.btnRight).performClick();
        Fragment bill = shown(home, HospitalBillDetailFragment.class);
        assertNotNull(bill);
        assertEquals("48500 INR", text(bill, R.id.rltTotalBill, R.id.edtData));
        assertEquals("15000.0 INR", text(bill, R.id.rltAmountPaid, R.id.edtData));
        // Outstanding is total minus paid: 48500 - 15000 = 33500; the paid amount keeps its
        // decimal while the other two show whole numbers.
        assertEquals("33500 INR", text(bill, R.id.rltOutstanding, R.id.edtData));
    }

    /** A bill the hospital doesn't hold answers its code; a member without a hospital number shows the no-MRN text. */
    @Test
    public void billErrors() throws Exception {
        registeredAtCityCare();
        // Changes the stored MRN to one the server holds no bill for, so the later bill request
        // fails.
        StandInServer.store().records("mrn").get(0).addProperty("mrn", "CC-0000999");
        com.google.gson.JsonObject son = new com.google.gson.JsonObject();
        son.addProperty("ownerPersonId", "201");
        son.addProperty("personId", 88001);
        son.addProperty("patientId", 88002);
        son.addProperty("fname", "Ravi");
        son.addProperty("lname", "Rao");
        // A second family member of person 201 with no MRN record, so choosing them should show
        // the no-MRN text.
        StandInServer.store().records("family").add(son);
        final XtrMasterScreen home = loggedIn();
        home.findViewById(R.id.lnrPayBills).performClick();
        final Fragment payment = shown(home, PaymentFragment.class);
        final Spinner members = (Spinner) payment.getView().findViewById(R.id.rltFamilyMember).findViewById(R.id.spinner);
        final View noMrn = payment.getView().findViewById(R.id.txtNoMrn);
        // The added member is chosen first, then the seed user, so the second pass proves the
        // no-MRN text hides again.
        for (final String name : new String[]{"Ravi", "Asha"}) {
            // Matches by first name over every spinner item; with no match the selection stays as
            // it was.
            for (int i = 0; i < members.getCount(); i++)
                if (((Member) members.getItemAtPosition(i)).getFname().equals(name)) members.setSelection(i);
            assertTrue(until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return noMrn.getVisibility() == (name.equals("Ravi") ? View.VISIBLE : View.GONE);
                }
            }));
        }
        tapRow((ListView) payment.getView().findViewById(R.id.lstMRN), 0);
        // This asks for the bill of the MRN changed above.
        payment.getView().findViewById(R.id.btnRight).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The exact message is compared, so any change to that text makes this wait time
                // out.
                return "No billing records found.".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The failure leaves the payment screen in place instead of opening the bill screen.
        assertTrue(payment.isVisible());
    }

    /** Loads the member's bill and payment details as the bill screens do; answers how many answers arrived. */
    static int[] loadBill(Member member, Context app) {
        final int[] loaded = new int[1];
        XtrObjectNotifyListener done = new XtrObjectNotifyListener() {
            @Override
            public void notifyObjectOnSucess(Action action) {
                // Only successes are counted; the error callback does nothing, so a failed request
                // keeps the count below 2 and the wait below fails the test.
                loaded[0]++;
            }

            @Override
            public void notifyObjectOnError(Action action) {
            }
        };
        member.getHospitalBillDetails(app, "CC-0000301", "1001", done);
        // Both requests share one listener, so the total count is all that matters.
        member.getPatientPaymentDetails(app, "CC-0000301", "1001", done);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] == 2;
            }
        }));
        return loaded;
    }

    /** The advance payment screen inside the home screen, for the member whose bill and payment details are loaded. */
    static Fragment advancePayment(XtrMasterScreen home) {
        // Loaded first so the deposit and estimated charges are there when the screen below opens
        // and is read.
        loadBill(home.getFamilyList().getFamilyMemberById(201), home.getApplicationContext());
        // Swaps in a new payment-details screen for person 201 and the MRN seeded earlier.
        home.switchMenuFragment(new PaymentDetailsFragment(201, "CC-0000301"));
        return shown(home, PaymentDetailsFragment.class);
    }

    /** The gateway screen's page once loaded from the payment page (PAYU_URL). */
    static WebView gatewayPage(XtrMasterScreen home) {
        final WebView web = (WebView) shown(home, XtrPayUMoney.class).getView().findViewById(R.id.webViewPayU);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page counts as loaded once loadDataWithBaseURL has been called, which the
                // Robolectric shadow records.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        }));
        return web;
    }

    /** The person taps the page's link back from the gateway. */
    static void followLink(WebView web) {
        // Page-load callbacks run before the link is followed, so the WebView's client has seen
        // the page finish.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // With (?s) the pattern spans line breaks, and the greedy leading .* makes it take the
        // last href in the page.
        web.loadUrl(shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
    }

    /** The amount checks, ip_advance_payment, the gateway page (unpaid) and the code's way back; the bill is unchanged. */
    @Test
    public void payInPatientAdvanceUnpaid() throws Exception {
        registeredAtCityCare();
        final XtrMasterScreen home = loggedIn();
        final Fragment pay = advancePayment(home);
        assertEquals("15000.0 INR", text(pay, R.id.rltDepositPaid, R.id.edtData));
        // Before paying, the screen shows the bill's 15000 deposit and 48500 in charges.
        assertEquals("48500 INR", text(pay, R.id.rltEstimatedCharges, R.id.edtData));
        EditText amount = (EditText) pay.getView().findViewById(R.id.edtAmountToPay);
        View payButton = pay.getView().findViewById(R.id.btnRight);
        payButton.performClick();
        AppRun.idleFor(100);
        // An empty amount is refused; 100 ms lets the toast post before it is read.
        assertEquals(home.getString(R.string.PleaseEnterAmount), ShadowToast.getTextOfLatestToast());
        // typed on the keyboard: the field takes the whole rupees the screen reads, so "9.9" reads 99
        amount.requestFocus();
        // Keys are dispatched as keyboard events rather than set with setText, so the field's
        // input handling applies to each character.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("9.9".toCharArray())) amount.dispatchKeyEvent(key);
        assertEquals("99", amount.getText().toString());
        payButton.performClick();
        AppRun.idleFor(100);
        // 99 still fails the amount check, with a different message than the empty case.
        assertEquals(home.getString(R.string.PleaseEnterValidAmount), ShadowToast.getTextOfLatestToast());

        // 2000 passes the checks and leads to the gateway screen.
        amount.setText("2000");
        payButton.performClick();
        final Fragment gateway = shown(home, XtrPayUMoney.class);
        WebView web = gatewayPage(home);
        com.google.gson.JsonObject started = StandInServer.store().records("advancePayment").get(0);
        assertEquals("2000", started.get("amount").getAsString());
        assertEquals("IP-24017", started.get("ipNumber").getAsString());
        // The first advancePayment record is the request the app just sent; INIT marks it started
        // but not paid.
        assertEquals("INIT", started.get("transactionStatus").getAsString());
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page must carry the same txnid, tying it to that request.
        assertTrue(page.contains("Payment not made") && page.contains(started.get("txnid").getAsString()));

        followLink(web);
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Following the link removes the gateway fragment and leaves the payment screen
                // visible.
                return !gateway.isAdded() && pay.isVisible();
            }
        }));
        assertEquals("15000.0 INR", text(pay, R.id.rltDepositPaid, R.id.edtData));
        Member asha = home.getFamilyList().getFamilyMemberById(201);
        loadBill(asha, home.getApplicationContext());
        // Unpaid, the deposit stays 15000 both on screen and in freshly reloaded bill details,
        // where it has no decimal.
        assertEquals("15000", asha.getHospitalBillDetails().getTotalDepositedAmount());
    }

    /** A transaction the test itself marks paid at the gateway: the receipt from transaction details, the bill's new deposit. */
    @Test
    public void payInPatientAdvancePaidByTheTest() throws Exception {
        registeredAtCityCare();
        final XtrMasterScreen home = loggedIn();
        final Fragment pay = advancePayment(home);
        ((EditText) pay.getView().findViewById(R.id.edtAmountToPay)).setText("2000");
        pay.getView().findViewById(R.id.btnRight).performClick();
        // the app's answer waits on the main looper while the test marks the new transaction paid
        long end = System.currentTimeMillis() + 20000;
        while (StandInServer.store().records("advancePayment").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        String txn = StandInServer.store().records("advancePayment").get(0).get("txnid").getAsString();
        // Marked paid before the link is followed, so the app's check afterwards finds the
        // transaction paid.
        StandInServer.store().paidTransactions.add(txn);
        followLink(gatewayPage(home));
        final Fragment[] receipt = new Fragment[1];
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                receipt[0] = home.getSupportFragmentManager().findFragmentByTag("Transaction");
                // The receipt is found by its tag and needs a view before its rows can be read.
                return receipt[0] != null && receipt[0].getView() != null;
            }
        }));
        assertEquals(txn, ((TextView) receipt[0].getView().findViewById(R.id.lnrTransactionId).findViewById(R.id.txtMedicalData)).getText().toString());
        assertEquals("CC-0000301", ((TextView) receipt[0].getView().findViewById(R.id.lnrPatientMRN).findViewById(R.id.txtMedicalData)).getText().toString());
        // Each receipt row keeps its value in txtMedicalData: the transaction id, the seeded MRN
        // and the 2000 paid.
        assertEquals("2000", ((TextView) receipt[0].getView().findViewById(R.id.lnrAmountPaid).findViewById(R.id.txtMedicalData)).getText().toString());
        receipt[0].getView().findViewById(R.id.btnClose).performClick();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Closing the receipt removes the payment screen as well.
                return !pay.isAdded();
            }
        }));
        Member asha = home.getFamilyList().getFamilyMemberById(201);
        loadBill(asha, home.getApplicationContext());
        // The deposit grows by the amount paid: 15000 + 2000 = 17000.
        assertEquals("17000", asha.getHospitalBillDetails().getTotalDepositedAmount());
    }
}
