/*
 * Checks two screens reached from the app: the hospital directions flow and the sample screen. In
 * the directions test, a logged-in master screen lists the application's hospitals. A hospital
 * row's direction button starts the map screen with that hospital's coordinates and address. The
 * map screen's Drive button then starts a maps query for the same point. Each test starts from the
 * state that BillingJobsTest.fresh sets up.
 */
package com.selsadex.xtremum.fragment;

import static com.selsadex.xtremum.fragment.BillingJobsTest.loggedIn;
import static com.selsadex.xtremum.fragment.BillingJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.selsadex.CoreSystemContext;
import com.selsadex.model.Hospital;
import com.selsadex.testsupport.AppRun;
import com.selsadex.testsupport.AppTestRunner;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SampleActivity;
import com.selsadex.xtremum.XtrMapActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Directions to a hospital, and the sample screen. */
@RunWith(AppTestRunner.class)
public class OtherJobsTest {

    @Before
    public void up() throws Exception {
        // Runs before each test, so both tests start from that same reset state.
        BillingJobsTest.fresh();
    }

    /** The hospital list inside the home screen; a hospital's directions open the map screen, and Drive the maps app. */
    @Test
    public void directionsToAHospital() throws Exception {
        XtrMasterScreen home = loggedIn();
        // Puts the directions fragment in the master screen's menu slot; shown then returns it
        // once it is displayed.
        home.switchMenuFragment(new GetDirectionFragment());
        Fragment directions = shown(home, GetDirectionFragment.class);
        ListView hospitals = (ListView) directions.getView().findViewById(R.id.lstSearchResult);
        // The adapter is compared against the hospital list that the Application object holds, so
        // the list shows one row for each hospital plus one extra row.
        int all = ((CoreSystemContext) home.getApplication()).getHospitalList().size();
        assertEquals(all + 1, hospitals.getAdapter().getCount());
        // The test expects child 2 to belong to hospital 1, one place apart, in line with the
        // list's one extra row.
        Hospital chosen = ((CoreSystemContext) home.getApplication()).getHospitalList().get(1);
        // Lets the list lay out its rows so that getChildAt(2) returns a view.
        AppRun.idleFor(300);
        hospitals.getChildAt(2).findViewById(R.id.btnDirection).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        // Coordinates are compared within 1e-6; 0 is the default returned when the extra is
        // missing.
        assertEquals(chosen.getLatitude(), map.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(chosen.getLongitude(), map.getDoubleExtra("longitude", 0), 1e-6);
        assertTrue(map.getStringExtra("address").startsWith(chosen.getArea() + ", " + chosen.getCity()));
        // Opens the recorded intent as a real activity, so the test can press its buttons.
        Activity mapScreen = AppRun.open(map);
        assertTrue(mapScreen instanceof XtrMapActivity);
        mapScreen.findViewById(R.id.btnDrive).performClick();
        Intent drive = shadowOf(mapScreen).getNextStartedActivity();
        // The Drive intent carries a maps query whose destination is latitude and longitude joined
        // by a comma.
        assertEquals("http://maps.google.com/maps?daddr=" + chosen.getLatitude() + "," + chosen.getLongitude(), drive.getDataString());
    }

    /** The sample screen opens with its layout. */
    @Test
    public void sampleScreen() {
        // setup() runs the lifecycle through to resume, so the layout is inflated by the time of
        // the check.
        Activity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        assertTrue(((android.view.ViewGroup) sample.findViewById(android.R.id.content)).getChildCount() > 0);
    }
}
