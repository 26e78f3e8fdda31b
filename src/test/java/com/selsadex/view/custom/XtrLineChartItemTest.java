/*
 * Renders one chart row from three pulse readings and checks its pixels: the row's background
 * colour for its position, and where the red line sits. The row is measured at 480 px wide with
 * free height and laid out. It is then given looper time and drawn into a bitmap. redCentre
 * locates the line column by column from its red pixels. The test compares the line's heights at
 * its two ends and its middle against the readings' proportions.
 */
package com.selsadex.view.custom;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.selsadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A health-trend row drawn by XtrLineChartItem: its readings where the data puts them, on its position's colour. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XtrLineChartItemTest {

    @Test
    public void rowDrawsTheReadingsAtTheirHeightsOnThePositionColour() {
        Context app = RuntimeEnvironment.getApplication();
        // Readings at x indices 0, 1 and 2 are 60, 120 and 90. The middle point is highest and the
        // last lies between, which the height checks rely on.
        ArrayList<Entry> readings = new ArrayList<Entry>(Arrays.asList(new Entry(60f, 0), new Entry(120f, 1), new Entry(90f, 2)));
        LineDataSet pulse = new LineDataSet(readings, "");
        pulse.setColor(Color.RED);
        pulse.setCircleColor(Color.RED);
        pulse.setLineWidth(2f);
        pulse.setCircleSize(5f);
        LineData data = new LineData(new ArrayList<String>(Arrays.asList("01 Mar", "02 Mar", "03 Mar")),
                new ArrayList<LineDataSet>(Arrays.asList(pulse)));

        // Position 1 selects the row's background, which is expected to be htg_bg_2.
        View row = new XtrLineChartItem(data, app).getView(1, null, app);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // Lets work the chart posted to the main looper finish before the bitmap is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));

        View chart = row.findViewById(R.id.chart);
        // Sampled 4 px inside the chart's left edge at mid-height, where the row's background
        // shows.
        assertEquals("position 1 takes the second colour", ContextCompat.getColor(app, R.color.htg_bg_2),
                bitmap.getPixel(chart.getLeft() + 4, chart.getTop() + chart.getHeight() / 2));
        // minX starts at MAX_VALUE and maxX at -1, so the first red column sets both. If no column
        // is red, maxX - minX is negative and the next assertion fails.
        int minX = Integer.MAX_VALUE, maxX = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (redCentre(bitmap, x) >= 0) {
                minX = Math.min(minX, x);
                maxX = x;
            }
        }
        assertTrue("the line is drawn", maxX - minX > 100);
        // Samples sit 2 px inside the red extent at each end. The middle column falls on the
        // second reading because the three points are evenly spaced in x.
        float first = redCentre(bitmap, minX + 2), peak = redCentre(bitmap, (minX + maxX) / 2), last = redCentre(bitmap, maxX - 2);
        // Bitmap y grows downward, so a smaller centre is higher on screen. 120 above 90 above 60
        // reads as peak < last < first.
        assertTrue("120 above 90 above 60", peak < last && last < first);
        // Worked: with the axis fitted to the data, 60 to 120 rises 60 and 60 to 90 rises 30, so
        // the pixel rises stand near 2:1. The 0.25 tolerance absorbs circles and anti-aliasing.
        assertEquals("heights in proportion to the readings", 2f, (first - peak) / (first - last), 0.25f);
        // Were the axis to start at zero, 60 to 120 would span only half the height. A rise of
        // more than 0.6 of the chart's height shows the axis begins near the lowest reading.
        assertTrue("the axis starts at the lowest reading, not at zero", first - peak > 0.6f * chart.getHeight());
    }

    /** The mean height of the pixels in a column where the line's red prevails, -1 if none. */
    private static float redCentre(Bitmap bitmap, int x) {
        int sum = 0, n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int p = bitmap.getPixel(x, y);
            // A pixel counts as the line's when its red exceeds 120 and is more than twice its
            // green, which leaves out white and grey pixels.
            if (Color.red(p) > 120 && Color.red(p) > 2 * Color.green(p)) {
                sum += y;
                n++;
            }
        }
        // The mean of the matching y values; for example, red pixels at y 40, 41 and 42 give 41.
        return n == 0 ? -1 : (float) sum / n;
    }
}
