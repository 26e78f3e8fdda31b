/*
 * Walks the home screen and the hospital-information screens it opens, each test starting from a
 * fresh install and a full launch through home(). That launch runs the splash, the log-in screen,
 * the reference-data sync against the tables in StandInServer.store() and the seed user's log-in.
 * Static helpers find fragments through nested fragment managers, tap list rows whether or not
 * they are laid out, collect a view tree's texts, fling views and wait for started intents;
 * EmergencyJobsTest reuses them. Several tests edit store rows before calling home(), so the app
 * syncs the changed data. Request counts on the store show a file is fetched once.
 */
package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selsadex.CoreSystemContext;
import com.selsadex.ThingsToDoFragment;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.ruby.fragment.AccountServicesFragment;
import com.selsadex.ruby.fragment.ContactUsFragment;
import com.selsadex.ruby.fragment.ContactUsLocationFragment;
import com.selsadex.ruby.fragment.ServiceInfoFragment;
import com.selsadex.ruby.fragment.ServicesFragment;
import com.selsadex.testsupport.AppRun;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.fragment.BookAppointmentFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.DoctorDetailsFragment;
import com.selsadex.xtremum.fragment.EmergencyServiceFragment;
import com.selsadex.xtremum.fragment.FeedbackFragment;
import com.selsadex.xtremum.fragment.GetPastHealthRecordFragment;
import com.selsadex.xtremum.fragment.PaymentFragment;
import com.selsadex.xtremum.fragment.UpcomingEventsFragment1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The ruby home and the hospital-information jobs it opens, from the app's start, logged in. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

    @Before
    public void up() throws Exception {
        // Sends the app's Log output to standard out; AppRun.freshInstall then runs before every
        // test, so each starts from the same state.
        ShadowLog.stream = System.out;
        AppRun.freshInstall();
    }

    static int rows(String table) {
        // Counts a table's rows in the app's database. The table name is joined straight into the
        // SQL, so callers pass a plain table name.
        Cursor c = XtrSQLWrapper.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // The cursor is closed even when moving or reading throws.
            c.close();
        }
    }

    /** Launcher (intro cards seen, city Pune chosen), reference-data sync, the seed user's log-in: the master screen. */
    static XtrMasterScreen home() throws Exception {
        // Preferences are written and committed before the splash screen is built, so the launch
        // skips the intro cards and uses Pune.
        SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(RuntimeEnvironment.getApplication());
        prefs.setBooleanValue("IS_INTRO_CARD_SHOWN", true);
        prefs.addStringValue("CITY", "Pune");
        prefs.commitChanges();
        // Follows the screens from the splash until a LoginActivity is reached, within 20000 ms.
        Activity login = AppRun.follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class, 20000);
        assertNotNull("the log-in screen", login);
        assertTrue("reference data synced", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sync is complete when every store table whose name does not start with '~' has
                // at least as many local rows as on the server, and TableInfo holds exactly one
                // row per such table. The server's Group table is kept locally as Groups. E.g.
                // with 12 synced tables, TableInfo must count 12.
                int synced = 0;
                for (Store.Table t : StandInServer.store().tables.values()) {
                    if (t.name.startsWith("~")) continue;
                    synced++;
                    if (rows(t.name.equals("Group") ? "Groups" : t.name) < t.rows.size()) return false;
                }
                return rows("TableInfo") == synced;
            }
        }, 20000));
        ((XtrClearableEditText) login.findViewById(com.selsadex.R.id.edtClrUserName)).setText("asha.rao@example.com");
        ((XtrClearableEditText) login.findViewById(com.selsadex.R.id.edtClrPassword)).setText("secret12");
        login.findViewById(com.selsadex.R.id.btnLogin).performClick();
        // The screen reached after the log-in click is cast to XtrMasterScreen; the cast fails if
        // the log-in leads anywhere else.
        final XtrMasterScreen master = (XtrMasterScreen) AppRun.follow(login, 20000);
        assertTrue("the family loaded", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The family list has loaded once it reports a logged-in member.
                return ((CoreSystemContext) master.getApplicationContext()).getFamilyMemberList(master).getLoggedInMember() != null;
            }
        }, 20000));
        // One more second lets start-up work post its permission requests; draining them
        // afterwards leaves later tests seeing only the intents their own actions start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (AppRun.nextStarted(master) != null) continue; // the start-up permission requests
        return master;
    }

    /** The newest added fragment of the type, searched through the nested fragment managers. */
    static <T> T find(FragmentManager fm, Class<T> type) {
        T found = null;
        // A manager with a null fragment list yields null.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            // Matches replace one another in list order, and a match nested deeper under a
            // fragment replaces its parent's. So the last one found wins.
            if (type.isInstance(f) && f.isAdded()) found = type.cast(f);
            // Only fragments with a host have their child manager searched.
            T in = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (in != null) found = in;
        }
        return found;
    }

    static <T> T shown(Activity a, Class<T> type) {
        return shown(a, type, null);
    }

    /** Waits for a fragment of the type (other than the one given) to be added with its view. */
    static <T> T shown(final Activity a, final Class<T> type, final Object not) {
        // A one-slot array lets the anonymous Callable hand the fragment back to this method.
        final Object[] f = new Object[1];
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activity must be a support FragmentActivity for this cast.
                f[0] = find(((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager(), type);
                // The wait ends once a fragment other than not is found and has its view, or after
                // 5000 ms. The assert afterwards checks only that a different fragment was found,
                // not its view.
                return f[0] != null && f[0] != not && ((Fragment) f[0]).getView() != null;
            }
        }, 5000);
        assertTrue(type.getSimpleName() + " shown", f[0] != null && f[0] != not);
        return type.cast(f[0]);
    }

    /** Taps the list row whose text contains the label: the row the list shows, else one made for it. */
    static void tapRow(ListView list, String label) {
        // Looks first among the rows the list has laid out.
        AppRun.idleFor(100);
        for (int k = 0; k < list.getChildCount(); k++) {
            if (texts(list.getChildAt(k)).contains(label)) {
                // The child index is offset by the first visible position to give the adapter
                // position: child 2 with first visible 5 is item 7.
                int i = list.getFirstVisiblePosition() + k;
                list.performItemClick(list.getChildAt(k), i, list.getAdapter().getItemId(i));
                AppRun.idleFor(300);
                return;
            }
        }
        // If no laid-out row matches, each adapter row is built afresh and clicked, so rows
        // outside the laid-out ones can still be tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                AppRun.idleFor(300);
                return;
            }
        }
        // Fails listing every row's text when no row contains the label.
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    /**
     * Collects text depth-first, one line per TextView.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        // A ListView's rows come from its adapter, built afresh, rather than from its children, so
        // rows not laid out are included. Being a ViewGroup too, it is kept out of the child walk
        // below so nothing is counted twice.
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) sb.append(texts(l.getAdapter().getView(i, null, l)));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void homeRowsFollowTabVisibilityAndOpenTheirScreens() throws Exception {
        XtrMasterScreen home = home();
        // rows and opens are parallel: clicking rows[i] must show a fragment of opens[i], and
        // every row must be visible with the default tab settings.
        int[] rows = {R.id.lnrFindDoctor, R.id.lnrServices, R.id.lnrContactUs, R.id.lnrBookAppointment, R.id.lnrPayBills,
                R.id.lnrEmergencyContact, R.id.lnrFeedback, R.id.lnrGetHealthRecords};
        Class<?>[] opens = {DoctorSearchFragment.class, ServicesFragment.class, ContactUsLocationFragment.class,
                BookAppointmentFragment.class, PaymentFragment.class, EmergencyServiceFragment.class, FeedbackFragment.class,
                GetPastHealthRecordFragment.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, home.findViewById(rows[i]).getVisibility());
            home.findViewById(rows[i]).performClick();
            shown(home, opens[i]);
        }
        // These rows start activities instead; each click's next started intent must name the
        // class at the same index.
        int[] started = {R.id.lnrAwards, R.id.lnrNewsUpdate, R.id.lnrOrgan};
        Class<?>[] activities = {AwardsActivity.class, NewsAndUpdateWithFacebookFeedsActivity.class, WebViewActivity.class};
        for (int i = 0; i < started.length; i++) {
            home.findViewById(started[i]).performClick();
            assertEquals(activities[i].getName(), AppRun.nextStarted(home).getComponent().getClassName());
        }
        // The two right-hand header icons open fragments of their own.
        home.findViewById(R.id.imgRight).performClick();
        shown(home, ThingsToDoFragment.class);
        home.findViewById(R.id.imgRightExtra).performClick();
        shown(home, UpcomingEventsFragment1.class);
    }

    @Test
    public void rowsNotListedStayHiddenButTheOrganFlagShowsItsRow() throws Exception {
        // The TAB_VISIBILITY row in the store is changed before the launch so the sync carries it:
        // only Awards and Contact_Us are listed, yet lnrOrgan still shows.
        Store.Table config = StandInServer.store().table("AccountConfiguration");
        config.where("code", "TAB_VISIBILITY").get(0)[config.col("value")] = "Awards,Contact_Us";
        XtrMasterScreen home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnrAwards).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnrContactUs).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnrOrgan).getVisibility());
        for (int id : new int[]{R.id.lnrFindDoctor, R.id.lnrServices, R.id.lnrPatientGuide, R.id.lnrShare, R.id.lnrNewsUpdate})
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
    }

    @Test
    public void browseServicesTypesFeaturesDoctorsContacts() throws Exception {
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrServices).performClick();
        ServicesFragment services = shown(home, ServicesFragment.class);
        ListView types = (ListView) services.getView().findViewById(R.id.lstServices);
        System.out.println("TYPES " + texts(types));
        // The first type row is built from the adapter to check its icon comes from
        // ic_clinical_services.
        View first = types.getAdapter().getView(0, null, types);
        assertEquals(R.drawable.ic_clinical_services,
                shadowOf(((ImageView) first.findViewById(R.id.imgMenuLeft)).getDrawable()).getCreatedFromResId());
        tapRow(types, "Emergency Services");
        final AccountServicesFragment list = shown(home, AccountServicesFragment.class);
        ListView servicesList = (ListView) list.getView().findViewById(R.id.lstServices);
        System.out.println("SERVICES " + texts(servicesList));
        tapRow(servicesList, "Casualty");
        final ServiceInfoFragment info = shown(home, ServiceInfoFragment.class);
        ListView tab = (ListView) info.getView().findViewById(R.id.listViewFor_ClinicalServiceInfo);
        assertTrue(texts(tab).contains("Trauma team on call"));
        // The contact-us tab fills the same list with numbers. Tapping one raises a confirmation
        // holding the bare number, and the positive button starts the tel: intent.
        info.getView().findViewById(R.id.txt_ContactUs_RubyServicesInfo).performClick();
        tapRow(tab, "+912226550108");
        AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("+912226550108", shadowOf(call).getMessage().toString());
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:+912226550108", awaitStarted(home).getData().toString());
        // The doctors tab reuses the list. Its first row's appointment icon opens booking, while
        // tapping the row itself opens the doctor's details.
        info.getView().findViewById(R.id.txt_Doctors_RubyServicesInfo).performClick();
        assertTrue(texts(tab).contains("Meera Kulkarni"));
        tab.getAdapter().getView(0, null, tab).findViewById(R.id.imgDoctorAppointment).performClick();
        shown(home, BookAppointmentFragment.class);
        tab.getAdapter().getView(0, null, tab).performClick();
        shown(home, DoctorDetailsFragment.class);

        // The types list still belongs to the first ServicesFragment's view. The new
        // AccountServicesFragment must differ from the earlier one, which is passed as not.
        tapRow(types, "Clinical Services");
        ListView clinical = (ListView) shown(home, AccountServicesFragment.class, list).getView().findViewById(R.id.lstServices);
        tapRow(clinical, "Send Query");
        Intent query = AppRun.nextStarted(home);
        assertEquals(WebViewActivity.class.getName(), query.getComponent().getClassName());
        // Send Query opens WebViewActivity with an action name and a URL on the server's files
        // path.
        assertEquals("LoadSendQuery", query.getStringExtra("action"));
        assertEquals(StandInServer.baseUrl() + "files/send-query.html", query.getStringExtra("url"));
        tapRow(clinical, "Cardiology");
        // The new ServiceInfoFragment must differ from the Casualty one, and its header picture
        // must appear within 10000 ms.
        final ServiceInfoFragment cardiology = shown(home, ServiceInfoFragment.class, info);
        assertTrue("the header picture is fetched and shown", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) cardiology.getView().findViewById(R.id.img_ClinicalServiceInfo)).getDrawable() != null;
            }
        }, 10000));
        // The picture is requested once, and the blob is stored only on service 3's ServiceImage
        // row: exactly one row of the table has a blob.
        assertEquals(1, StandInServer.store().requests("GET /files/service-3.png").size());
        assertEquals("kept on its own service's image record", 1,
                NewsJobsTest.count("SELECT COUNT(*) FROM ServiceImage WHERE background_blob IS NOT NULL AND service_id = '3'"));
        assertEquals(1, NewsJobsTest.count("SELECT COUNT(*) FROM ServiceImage WHERE background_blob IS NOT NULL"));
    }

    /** The media framework's part: a source plays when its server sends a video, and reports its size before it is prepared. */
    static final MediaPlayer[] player = new MediaPlayer[1];

    /**
     * Records each MediaPlayer that ShadowMediaPlayer creates into player[0], then opens Take a
     * Tour from the services list.
     */
    static VideoPlayerActivity takeATour() throws Exception {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player[0] = created;
            }
        });
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrServices).performClick();
        tapRow((ListView) shown(home, ServicesFragment.class).getView().findViewById(R.id.lstServices), "Take a Tour");
        Intent start = AppRun.nextStarted(home);
        String url = start.getStringExtra("url");
        // Asks the server itself what the tour address serves. Only a 200 reply whose content type
        // starts with video/ registers media of 30000 ms duration with a 200 ms preparation delay;
        // anything else registers MediaInfo(0, -1). getContentType is read only on a 200 reply.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        boolean video = c.getResponseCode() == 200 && c.getContentType().startsWith("video/");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                video ? new ShadowMediaPlayer.MediaInfo(30000, 200) : new ShadowMediaPlayer.MediaInfo(0, -1));
        // This local player hides the static field for the rest of the method; player[0] still
        // holds the created MediaPlayer.
        VideoPlayerActivity player = (VideoPlayerActivity) AppRun.open(start);
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.vdView);
        // The surface's registered callbacks are invoked by hand so the activity receives
        // surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        return player;
    }

    @Test
    public void takeATourPlaysPausesAndSeeksTheServedVideo() throws Exception {
        VideoPlayerActivity video = takeATour();
        MediaPlayer mp = player[0];
        assertEquals(DataSource.toDataSource(StandInServer.baseUrl() + "files/hospital-tour.mp4"), shadowOf(mp).getDataSource());
        // The size callback is called directly. After 300 ms playback has started and the progress
        // dialog is no longer showing.
        video.onVideoSizeChanged(mp, 640, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(mp.isPlaying());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // btnPlay toggles: the first click pauses, the second resumes.
        video.findViewById(R.id.btnPlay).performClick();
        assertFalse(mp.isPlaying());
        video.findViewById(R.id.btnPlay).performClick();
        assertTrue(mp.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Next and previous move 4000 ms from the position at that moment; fast-forward must land
        // at 29990 ms, inside the 30000 ms registered duration, and rewind at 0.
        seeks(video, mp, R.id.btnNext, mp.getCurrentPosition() + 4000);
        seeks(video, mp, R.id.btnPrev, mp.getCurrentPosition() - 4000);
        seeks(video, mp, R.id.btnFastForward, 29990);
        seeks(video, mp, R.id.btnRewind, 0);
    }

    /** The button's seek lands when the player completes it (a moment later); playback goes on from there. */
    private static void seeks(VideoPlayerActivity video, MediaPlayer mp, int button, int expected) {
        // Polls one millisecond of looper time at a time, at most 500 times, until the position
        // lies in [expected, expected + 1]; e.g. expected 9000 accepts 9000 or 9001.
        video.findViewById(button).performClick();
        int at = mp.getCurrentPosition();
        for (int ms = 0; ms < 500 && !(at >= expected && at <= expected + 1); ms++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            at = mp.getCurrentPosition();
        }
        assertTrue("at " + at + ", not " + expected, at >= expected && at <= expected + 1);
    }

    @Test
    public void aVideoTheServerLacksShowsTheErrorDialog() throws Exception {
        Store.Table types = StandInServer.store().table("ServiceType");
        // Points the tour address at a gone/ path before the launch. The test then fires the error
        // listener itself with an IO error and checks the alert's text.
        types.where("service_type_name", "Take a Tour").get(0)[types.col("background_image")] = StandInServer.baseUrl() + "gone/tour.mp4";
        takeATour();
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error occurs while playing video", shadowOf(error).getMessage().toString());
    }

    @Test
    public void serviceBrochurePdfIsDownloadedOnceStoredEncryptedAndOpened() throws Exception {
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrServices).performClick();
        tapRow((ListView) shown(home, ServicesFragment.class).getView().findViewById(R.id.lstServices), "Health Checkups");
        ListView checkups = (ListView) shown(home, AccountServicesFragment.class).getView().findViewById(R.id.lstServices);
        tapRow(checkups, "Executive Health Check");
        Intent viewer = awaitStarted(home);
        assertEquals("application/pdf", viewer.getType());
        File stored = new File(home.getExternalFilesDir(null), "health-check.pdf");
        // The file stored on disk must not begin with the %PDF signature, while the copy the
        // viewer reaches through the provider must. ISO-8859-1 maps each byte to one char, so the
        // prefix test is byte-exact.
        assertFalse(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(new String(Files.readAllBytes(AppRun.providedFile(home, viewer.getData()).toPath()), "ISO-8859-1").startsWith("%PDF"));
        // A second tap opens the viewer again, but the server sees only one request, so the stored
        // copy is reused.
        tapRow(checkups, "Executive Health Check");
        assertNotNull(awaitStarted(home));
        assertEquals(1, StandInServer.store().requests("GET /files/health-check.pdf").size());
    }

    @Test
    public void aBrochureTheServerLacksStoresAndOpensNothing() throws Exception {
        Store.Table images = StandInServer.store().table("ServiceImage");
        // Service 4's brochure address is pointed at a gone/ path. The app requests it once,
        // writes no file and starts no viewer.
        images.where("service_id", "4").get(0)[images.col("background_image")] = StandInServer.baseUrl() + "gone/health-check.pdf";
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrServices).performClick();
        tapRow((ListView) shown(home, ServicesFragment.class).getView().findViewById(R.id.lstServices), "Health Checkups");
        tapRow((ListView) shown(home, AccountServicesFragment.class).getView().findViewById(R.id.lstServices), "Executive Health Check");
        AppRun.idleFor(2000);
        assertEquals(1, StandInServer.store().requests("GET /gone/health-check.pdf").size());
        assertFalse(new File(home.getExternalFilesDir(null), "health-check.pdf").exists());
        assertNull(AppRun.nextStarted(home));
    }

    @Test
    public void patientGuideIsDownloadedOnceStoredEncryptedAndOpened() throws Exception {
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrPatientGuide).performClick();
        Intent viewer = awaitStarted(home);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getData().getPath().endsWith("patient-guide.pdf"));
        File stored = new File(home.getExternalFilesDir(null), "patient-guide.pdf");
        assertFalse(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // The provided copy is checked for the guide's text, while the stored file must not start
        // with %PDF. A second click again starts a viewer with only one server request in all.
        assertTrue(new String(Files.readAllBytes(AppRun.providedFile(home, viewer.getData()).toPath()), "ISO-8859-1").contains("patient guide"));
        home.findViewById(R.id.lnrPatientGuide).performClick();
        assertNotNull(awaitStarted(home));
        assertEquals(1, StandInServer.store().requests("GET /files/patient-guide.pdf").size());
    }

    @Test
    public void withoutAGuideAddressThePatientGuideRowDoesNothing() throws Exception {
        Store.Table types = StandInServer.store().table("ServiceType");
        // Blanks the My Family type's background_image before the launch. The guide row then
        // starts nothing, and no request mentioning patient-guide reaches the server.
        types.where("service_type_name", "My Family").get(0)[types.col("background_image")] = "";
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrPatientGuide).performClick();
        AppRun.idleFor(1000);
        assertNull(AppRun.nextStarted(home));
        assertEquals(0, StandInServer.store().requests("patient-guide").size());
    }

    @Test
    public void contactUsPagesLocationsAndMailsCallsAndOpensTheWebsite() throws Exception {
        // Fine location is granted before the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        XtrMasterScreen home = home();
        // Toasts shown during the launch are cleared, so the Play services toast checked below
        // comes from the contact-us page.
        ShadowToast.reset();
        home.findViewById(R.id.lnrContactUs).performClick();
        final ContactUsLocationFragment locations = shown(home, ContactUsLocationFragment.class);
        final View page = locations.getView();
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) page.findViewById(R.id.imageSwitcher)).getDrawable() != null
                        && StandInServer.store().requests("GET /files/location-11.png").size() > 0;
            }
        }, 10000));
        // The location picture is fetched exactly once.
        assertEquals(1, StandInServer.store().requests("GET /files/location-11.png").size());
        assertTrue(texts(page.findViewById(R.id.txtAddress_Location)).contains("12 FC Road"));
        assertTrue("no Play services: the code says so", ShadowToast.showedToast("Google Play Service Error 9"));
        page.findViewById(R.id.imgNext).performClick();
        AppRun.idleFor(500);
        assertTrue(texts(page.findViewById(R.id.txtAddress_Location)).contains("5 Baner Road"));
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(texts(page.findViewById(R.id.txtAddress_Location)).contains("12 FC Road"));
        // A fling from x 300 to 100 pages forward to the next location; 100 to 300 pages back.
        fling(page.findViewById(R.id.imageSwitcher), 300, 100);
        assertTrue(texts(page.findViewById(R.id.txtAddress_Location)).contains("5 Baner Road"));
        fling(page.findViewById(R.id.imageSwitcher), 100, 300);
        assertTrue(texts(page.findViewById(R.id.txtAddress_Location)).contains("12 FC Road"));
        page.findViewById(R.id.btnMap).performClick();
        Intent map = awaitStarted(home);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent carries an empty source address and a destination built from the
        // location's name and street.
        assertTrue(map.getData().toString(), map.getData().toString().startsWith("http://maps.google.co.in/maps?saddr=&daddr=")
                && map.getData().toString().contains("Center++Shivajinagar 12 FC Road"));

        page.findViewById(R.id.btnContactUs).performClick();
        ListView contacts = (ListView) shown(home, ContactUsFragment.class).getView().findViewById(R.id.listViewForContactusForLocation);
        tapRow(contacts, "contact@citycare.example");
        Intent mail = awaitStarted(home);
        // The mail tap starts a chooser whose EXTRA_INTENT is the ACTION_SEND holding the address.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("contact@citycare.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tapRow(contacts, "citycare.html");
        assertEquals(StandInServer.baseUrl() + "files/citycare.html", awaitStarted(home).getData().toString());
        tapRow(contacts, "+919822000101");
        Intent dial = awaitStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919822000101", dial.getData().toString());
    }

    @Test
    public void awardsShowTheirPicturesAndPageByFling() throws Exception {
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrAwards).performClick();
        final AwardsActivity awards = (AwardsActivity) AppRun.open(AppRun.nextStarted(home));
        final ImageView picture = (ImageView) awards.findViewById(R.id.imgAwards);
        assertTrue("the award's picture is fetched and shown", AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picture counts as fetched once its drawable is no longer the
                // placeholder_news resource.
                return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_news;
            }
        }, 10000));
        assertEquals(1, StandInServer.store().requests("GET /files/award-1.png").size());
        long t = android.os.SystemClock.uptimeMillis();
        // Three touch events swipe from x 400 to 200 across 40 ms; the swipe must lead to
        // award-3.png being fetched exactly once, with no request naming news-2.
        awards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        awards.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        awards.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
        assertTrue(AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.store().requests("GET /files/award-3.png").size() == 1;
            }
        }, 10000));
        assertEquals(0, StandInServer.store().requests("news-2").size());
    }

    @Test
    public void shareTheAppAndPledgeToDonateAnOrgan() throws Exception {
        XtrMasterScreen home = home();
        home.findViewById(R.id.lnrShare).performClick();
        Intent chooser = AppRun.nextStarted(home);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Please click this link to install the app: " + StandInServer.baseUrl() + "files/get-the-app.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.lnrOrgan).performClick();
        Intent pledge = AppRun.nextStarted(home);
        assertEquals("LoadPDO", pledge.getStringExtra("action"));
        // The pledge intent carries the seed user's patient id and first name.
        assertEquals("301", pledge.getStringExtra("patientId"));
        assertEquals("Asha", pledge.getStringExtra("userName"));
        Activity page = AppRun.open(pledge);
        // The page URL appends patientId, userName and the TOKEN held in preferences.
        String token = SharedPreferenceManager.getPreferenceManagerInstance(page).getStringValue("TOKEN");
        assertEquals(StandInServer.baseUrl() + "files/pledge-to-donate-organs.html?patientId=301&userName=Asha&token=" + token,
                shadowOf((android.webkit.WebView) page.findViewById(com.selsadex.R.id.myWebView)).getLastLoadedUrl());
    }

    /**
     * Sends down, one move to the midpoint and up over 40 ms at y 50, then idles 300 ms for the
     * page change. E.g. fromX 300, toX 100 moves through 200.
     */
    static void fling(View v, int fromX, int toX) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
        AppRun.idleFor(300);
    }

    static Intent awaitStarted(final Activity a) {
        final Intent[] i = new Intent[1];
        // Polls for the next started intent for up to 10000 ms and answers null if none starts, so
        // it also catches intents started after background work.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                i[0] = AppRun.nextStarted(a);
                return i[0] != null;
            }
        }, 10000);
        return i[0];
    }
}
