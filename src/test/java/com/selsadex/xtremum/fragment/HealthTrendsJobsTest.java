/*
 * Exercises the health-trends screens on top of RecordsRun, which supplies master, page, shown,
 * tapRow, pickDateTime, expectToast, stored, waitFor and texts. The main test drags the weight and
 * height meters and checks the BMI the form computes. It then saves three vitals and waits for the
 * chart list. It reads the first chart's LineData through reflection, taps the chart to reach that
 * day's readings, edits the weight and checks the stored record changed in place. The second test
 * checks that a future date is refused and that the shown date keeps the current year.
 */
package com.selsadex.xtremum.fragment;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.selsadex.testsupport.AppRun;
import com.selsadex.xtremum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** Job 8: vitals by group (BMI computed), a chart per vital drawn from its readings, a day's readings edited. */
@RunWith(AppTestRunner.class)
public class HealthTrendsJobsTest extends RecordsRun {

    /** Drags the meter's ruler by that many steps (a finger moving right to left, slowly enough not to fling). */
    private void drag(View root, String code, float steps) {
        // Each meter is found by a tag equal to its vital code.
        View meter = root.findViewWithTag(code);
        // A step is 10 dp turned into pixels by the display density; at density 1.0, 142 steps is
        // 1420 px. Starting at x 3000 keeps the leftward drag on positive coordinates, ending at
        // 1580 in that case.
        float px = steps * 10 * meter.getResources().getDisplayMetrics().density, x = 3000;
        long t = SystemClock.uptimeMillis();
        meter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Ten moves one second apart, each covering a tenth of the distance, keep the speed low
        // enough that the ruler does not fling.
        for (int i = 1; i <= 10; i++)
            meter.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x - px * i / 10, 5, 0));
        // This final move repeats the end point two seconds later, so the release follows no
        // recent motion.
        meter.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_MOVE, x - px, 5, 0));
        meter.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, x - px, 5, 0));
    }

    private static String bmi(View root) {
        return ((TextView) root.findViewById(R.id.rltBMI).findViewById(R.id.txtRight)).getText().toString();
    }

    /**
     * The add button opens the list of vital groups, and tapping row `group` opens the edit form
     * for that group.
     */
    private HealthTrendsEditFragment addToGroup(int group) {
        master.addImageButton.performClick();
        HealthTrendsDetailFragment groups = shown(HealthTrendsDetailFragment.class);
        tapRow((ListView) groups.getView().findViewById(R.id.lnrLstVitalGroup).findViewById(R.id.lstView), group);
        return shown(HealthTrendsEditFragment.class);
    }

    @Test
    public void addBodyReadingsSeeTheirChartsAndEditTheDay() throws Exception {
        HealthTrendsFragment trends = (HealthTrendsFragment) page(0);
        View edit = addToGroup(0).getView();
        drag(edit, "WGT", 142);
        drag(edit, "HGT", 140);
        // With the 72.0 weight asserted below, 24.9 matches a height near 1.70 m, since 72 / 2.89
        // = 24.9.
        assertEquals("24.9", bmi(edit));
        edit.findViewById(R.id.rltDateTime).findViewById(R.id.txtRight).performClick();
        // Calendar months start at 0, so 4 is the fifth month, as the stored date string shows.
        pickDateTime(2024, 4, 1, 8, 0);
        edit.findViewById(R.id.btnRight).performClick();
        expectToast(R.string.vital_added_successfully);
        // Weight, height and the computed BMI are stored as three vitals, with BMI last at index
        // 2.
        assertEquals(3, stored("vitals").size());
        JsonObject weight = stored("vitals").get(0);
        // The fields are joined with '|' so one failed assertion shows every field at once.
        assertEquals("1|WGT|72.0|1|01 May, 2024 08:00:00 AM", weight.get("vitalId").getAsString() + "|" + weight.get("vitalCode").getAsString() + "|"
                + weight.get("vitalValue").getAsFloat() + "|" + weight.get("groupId").getAsString() + "|" + weight.get("updatedDate").getAsString());
        assertEquals(24.9f, stored("vitals").get(2).get("vitalValue").getAsFloat(), 0.01);

        master.onBackPressed();
        final ListView charts = (ListView) trends.getView().findViewById(R.id.lstTrends);
        // The list is filled asynchronously, and one chart row is expected per stored vital.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return charts.getAdapter() != null && charts.getAdapter().getCount() == 3 && charts.getChildCount() > 0;
            }
        });
        LineChart weightChart = (LineChart) charts.getChildAt(0).findViewById(R.id.chart);
        // The chart's data is read from its field named "data" through reflection.
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        LineData drawn = (LineData) data.get(weightChart);
        assertEquals("Body weight", drawn.getDataSets().get(0).getLabel());
        assertEquals(72f, drawn.getDataSets().get(0).getEntries().get(0).getVal(), 0.01);
        // The x label keeps the leading spaces the app formats it with.
        assertEquals("    01 May", drawn.getXVals().get(0));

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, which opens the readings for
        // that day.
        weightChart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        weightChart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        AppRun.idleFor(500);
        HealthTrendsDetailFragment days = shown(HealthTrendsDetailFragment.class);
        ViewGroup day = (ViewGroup) ((ViewGroup) days.getView().findViewById(R.id.lnrVitalsContainer)).getChildAt(0);
        String shown = texts(day);
        assertTrue(shown, shown.contains("01 May, 2024 08:00 AM") && shown.contains("Body weight\n72") && shown.contains("24.9"));
        day.performClick();
        edit = shown(HealthTrendsEditFragment.class).getView();
        // btnRight is pressed once before the drag and once after it, and only the second press is
        // followed by the update toast.
        edit.findViewById(R.id.btnRight).performClick();
        drag(edit, "WGT", -4);
        // The drag takes the weight down to the 70 asserted below, and 70 / 2.89 = 24.2.
        assertEquals("24.2", bmi(edit));
        edit.findViewById(R.id.btnRight).performClick();
        expectToast(R.string.vital_updated_successfully);
        assertEquals(3, stored("vitals").size());
        // `weight` is the object read before the edit, so this assertion holds only if the update
        // rewrites that stored record rather than adding one; the count stays 3.
        assertEquals(70f, weight.get("vitalValue").getAsFloat(), 0.01);
    }

    @Test
    public void aFutureDateIsRefused() throws Exception {
        page(0);
        View edit = addToGroup(1).getView();
        edit.findViewById(R.id.rltDateTime).findViewById(R.id.txtRight).performClick();
        // Adding one to the current year makes the date lie in the future whenever the test runs.
        pickDateTime(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1, 9, 0);
        expectToast(R.string.please_enter_valid_date_and_time);
        String shown = ((TextView) edit.findViewById(R.id.rltDateTime).findViewById(R.id.txtRight)).getText().toString();
        // The field still shows the current year, so the refused date was not applied.
        assertTrue(shown, shown.contains(", " + Calendar.getInstance().get(Calendar.YEAR) + " "));
    }
}
