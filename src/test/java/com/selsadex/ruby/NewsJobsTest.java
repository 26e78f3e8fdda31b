package com.selsadex.ruby;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.NewsAndUpdateActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StandInServer;
import stubserver.Store;

/** The news screens: the hospital page's posts (Graph API) and the health bulletin (account/news_updates). */
@RunWith(AppTestRunner.class)
public class NewsJobsTest {

    @Before
    public void up() throws Exception {
        // A throwaway HomeJobsTest instance runs its setup, giving these tests the same
        // fresh-process start.
        new HomeJobsTest().up();
    }

    /**
     * Unlike LoginJobsTest.rows, runs the whole statement given and reads the first column without
     * checking moveToFirst, so the SQL must always return a row, as COUNT(*) does.
     */
    static int count(String sql) {
        android.database.Cursor c = XtrSQLWrapper.db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Fails with the given label if the condition does not hold within 10000, half the limit of
     * LoginJobsTest.waitFor.
     */
    static void await(String what, Callable<Boolean> condition) {
        assertTrue(what, AppRun.idleUntil(condition, 10000));
    }

    static Activity newsScreen(XtrMasterScreen home) throws Exception {
        home.findViewById(R.id.lnrNewsUpdate).performClick();
        // Opens the screen from the intent that the tile tap started, not from a class name.
        return AppRun.open(AppRun.nextStarted(home));
    }

    @Test
    public void pagePostsAreLoadedStoredNewestFirstAndOpenedAsViewed() throws Exception {
        Activity news = newsScreen(HomeJobsTest.home());
        final ListView list = (ListView) news.findViewById(R.id.lstNewsAndUpdate);
        final View loading = news.findViewById(R.id.pbLoading);
        // the loader adds each post to the list as it stores it; the screen sorts them once the load is done
        await("posts listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking the loading indicator as well as the count keeps the order check below
                // from reading the list before its final sort.
                return list.getAdapter().getCount() == 2 && loading.getVisibility() != View.VISIBLE;
            }
        });
        String posts = HomeJobsTest.texts(list);
        // The list text starts with the newer post's title and date, so that post is listed first.
        assertTrue(posts, posts.startsWith("Free heart check-up camp this Sunday at Shivajinagar\nSat, 20 Jan, 2024"));
        // Both stored posts still have NEW status; the status column holds the enum's ordinal, so
        // the query compares against that number.
        assertEquals(2, count("SELECT COUNT(*) FROM FacebookFeed WHERE status = " + DatabaseHandler.EventStatus.NEW.ordinal()));
        await("thumbnails fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the server has recorded a request for one post's thumbnail before a
                // row is tapped.
                return StandInServer.store().requests("GET /files/fb-solar-wing.png").size() > 0;
            }
        });
        HomeJobsTest.tapRow(list, "solar power");
        await("the post opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Our Baner wing now runs on solar power", ((TextView) details.findViewById(R.id.txtNewsInfo)).getText().toString());
        await("marked viewed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the tapped post, by its feed id, is expected to become VIEWED; the wait
                // allows for the write landing after the dialog opens.
                return count("SELECT COUNT(*) FROM FacebookFeed WHERE feed_id = '1001_2002' AND status = "
                        + DatabaseHandler.EventStatus.VIEWED.ordinal()) == 1;
            }
        });
    }

    @Test
    public void aRefusedFeedShowsTheNoNewsText() throws Exception {
        // Map.put returns the previous token, kept so the test can restore it; the replacement
        // value makes the page request fail.
        String token = StandInServer.store().settings.put("graphAccessToken", "another app");
        XtrMasterScreen home = HomeJobsTest.home();
        home.findViewById(R.id.lnrNewsUpdate).performClick();
        // Built through a controller that the test keeps, unlike newsScreen, so the same screen
        // can be paused and resumed later.
        ActivityController<NewsAndUpdateWithFacebookFeedsActivity> screen = Robolectric.buildActivity(
                NewsAndUpdateWithFacebookFeedsActivity.class, AppRun.nextStarted(home)).setup();
        final Activity news = screen.get();
        await("no-data text shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE;
            }
        });
        // After the failure the list is INVISIBLE and no post is stored.
        assertEquals(View.INVISIBLE, news.findViewById(R.id.lstNewsAndUpdate).getVisibility());
        assertEquals(0, count("SELECT COUNT(*) FROM FacebookFeed"));
        // back on the screen once the page answers: the posts are listed and the no-data text goes
        StandInServer.store().settings.put("graphAccessToken", token);
        // Pausing and resuming the same screen makes it load again, now with the working token.
        screen.pause().resume();
        final ListView list = (ListView) news.findViewById(R.id.lstNewsAndUpdate);
        await("posts listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After success the no-data text is GONE, not merely INVISIBLE as the list was.
                return list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE
                        && news.findViewById(R.id.txtNoData).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void healthBulletinFetchesNewItemsAndShowsTheTappedOne() throws Exception {
        XtrMasterScreen home = HomeJobsTest.home();
        Store.Table recognitions = StandInServer.store().table("Recognition");
        recognitions.rows.add(new String[]{"4", "Blood donation drive", "1", "64", "Donate blood on 1 March at Baner",
                StandInServer.baseUrl() + "files/blood-drive.png", "2024-02-01 10:00:00", "0",
                StandInServer.baseUrl() + "files/blood-drive-thumb.png", "2024-02-01", "0"});
        recognitions.rows.add(new String[]{"5", "Visiting hours", "1", "64", "New visiting hours from March",
                StandInServer.baseUrl() + "files/visiting-hours.pdf", "2024-02-02 10:00:00", "0",
                StandInServer.baseUrl() + "files/visiting-hours-thumb.png", "2024-02-02", "0"});
        home.findViewById(com.selsadex.R.id.lnrNewsAndUpdate).performClick();
        final NewsAndUpdateActivity bulletin = (NewsAndUpdateActivity) AppRun.open(AppRun.nextStarted(home));
        final ListView list = (ListView) bulletin.findViewById(com.selsadex.R.id.lstNewsAndUpdate);
        await("the new item fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 3 in the list is taken as the sign the fetch has finished.
                return list.getAdapter().getCount() == 3;
            }
        });
        // Exactly one bulletin request was recorded, with empty enterpriseCode and lastTimestamp
        // parameters.
        assertEquals(1, StandInServer.store().requests("/account/news_updates?enterpriseCode=&lastTimestamp=").size());
        // Row 4 was stored once, not duplicated.
        assertEquals(1, count("SELECT COUNT(*) FROM Recognition WHERE recognitionId = 4"));
        HomeJobsTest.tapRow(list, "Donate blood");
        await("the picture fetched and shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The full picture is downloaded on the tap, and only once.
        assertEquals(1, StandInServer.store().requests("GET /files/blood-drive.png").size());
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Donate blood on 1 March at Baner",
                ((TextView) details.findViewById(com.selsadex.R.id.txtNewsInfo)).getText().toString());
        // the stored (encrypted) picture and thumbnail are shown decrypted: 480x270, each at half size
        assertEquals(240, picture((ImageView) details.findViewById(com.selsadex.R.id.imgNews)).getWidth());
        // The thumbnail is written to the app's external files directory under its URL's file
        // name; the row is read only once that file exists.
        await("the thumbnail stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(bulletin.getExternalFilesDir(null), "blood-drive-thumb.png").exists();
            }
        });
        // card builds a fresh row view from the adapter, so it shows the thumbnail stored by now.
        View row = NotifyJobsTest.card(list, "Donate blood");
        assertEquals(240, picture((ImageView) row.findViewById(com.selsadex.R.id.imgNewsThumb)).getWidth());
        // Dismissed before the next tap, whose result is a started viewer rather than a dialog.
        details.dismiss();
        HomeJobsTest.tapRow(list, "visiting hours");
        Intent viewer = HomeJobsTest.awaitStarted(bulletin);
        assertEquals("application/pdf", viewer.getType());
        // The viewer intent's data URI is resolved to the provided file; ISO-8859-1 maps each byte
        // to one char, so the check reads the raw PDF header.
        assertTrue(new String(Files.readAllBytes(AppRun.providedFile(bulletin, viewer.getData()).toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /**
     * Casts the drawable to BitmapDrawable, so an image view showing any other drawable fails here
     * with a ClassCastException.
     */
    static android.graphics.Bitmap picture(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }
}
