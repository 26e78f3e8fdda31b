/*
 * Builds and styles one line chart row for a list. The constructor keeps the chart data and loads
 * the label font once. getView inflates a new row or reuses one through the holder in its tag,
 * then applies the styling, a rounded background colour chosen by position, axis and legend
 * styling, the data and an X animation. A gesture listener can be set before or after getView: the
 * setter pushes it to the last bound chart, and getView applies the stored listener on each bind.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.selsadex.R;

public class XtrLineChartItem {
    /**
     * Holder of the most recently bound row; setOnChartGestureListener reaches only this chart.
     */
    private ChartViewHolder holder;
    private ChartData chartData;
    private Context context;
    private OnChartGestureListener gestureListener;
    private Typeface typeface;
    /**
     * Colour resource ids, picked in turn by list position in getView.
     */
    private int[] bgColors =
            {R.color.htg_bg_1, R.color.htg_bg_2, R.color.htg_bg_3, R.color.htg_bg_4};

    private static final class ChartViewHolder {
        LineChart chart;
    }

    /**
     * cd must be a LineData, because getView casts it before passing it to the chart.
     */
    public XtrLineChartItem(ChartData cd, Context c) {
        chartData = cd;
        context = c;
        // The font is loaded once here and shared by both axis labels and the legend;
        // createFromAsset throws if the asset is missing.
        typeface = Typeface.createFromAsset(context.getAssets(),
                String.format("fonts/%s", "Montserrat-Light.ttf"));
    }

    /**
     * When convertView is given, its tag must hold a ChartViewHolder, or the cast fails. Styling
     * and data are applied on every call, reuse included, so a recycled row takes on this item's
     * colour and data.
     */
    public View getView(int position, View convertView, Context c) {
        if (convertView == null) {
            holder = new ChartViewHolder();
            convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);
            holder.chart = (LineChart) convertView.findViewById(R.id.chart);
            convertView.setTag(holder);
        } else {
            holder = (ChartViewHolder) convertView.getTag();
        }
        // apply styling
        holder.chart.setDescription("");
        holder.chart.setDrawGridBackground(false);
        holder.chart.setHighlightIndicatorEnabled(false);
        holder.chart.setDragEnabled(true);
        holder.chart.setScaleEnabled(true);
        holder.chart.setPinchZoom(true);
        holder.chart.setStartAtZero(false);
        holder.chart.setDrawYValues(false);
        holder.chart.setValueTextColor(Color.WHITE);
        holder.chart.setDrawYLabels(true);
        holder.chart.setDrawHorizontalGrid(true);
        holder.chart.setDrawVerticalGrid(true);
        holder.chart.setGridColor(ContextCompat.getColor(context, R.color.health_trends_grid_color));
        // The position modulo 4 picks the colour; for example, position 5 gives index 1, the
        // second entry. Both gradient stops use the same colour, so the result is a flat fill with
        // rounded corners.
        int color = context.getResources().getColor(bgColors[position % bgColors.length]);
        GradientDrawable gradientBgChart = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        gradientBgChart.setCornerRadius(5f);
        holder.chart.setBackground(gradientBgChart);
        XLabels xLabels = holder.chart.getXLabels();
        xLabels.setCenterXLabelText(false);
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setTypeface(typeface);
        xLabels.setSpaceBetweenLabels(2);
        xLabels.setAvoidFirstLastClipping(true);
        xLabels.setTextColor(Color.WHITE);
        YLabels yLabels = holder.chart.getYLabels();
        yLabels.setTypeface(typeface);
        yLabels.setLabelCount(7);
        yLabels.setTextColor(Color.WHITE);
        // set data
        holder.chart.setData((LineData) chartData);
        // style the legend
        Legend l = holder.chart.getLegend();
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(6f);
        l.setTextColor(Color.WHITE);
        l.setTypeface(typeface);
        // The animation replays on every bind, including when a row is reused.
        holder.chart.animateX(1000);
        // set chart gesture listener
        holder.chart.setOnChartGestureListener(gestureListener);
        return convertView;
    }

    public void setOnChartGestureListener(OnChartGestureListener gestureListener) {
        this.gestureListener = gestureListener;
        // holder is null until getView first runs; in that case the listener is only stored, and
        // getView applies it later.
        if (holder != null)
            holder.chart.setOnChartGestureListener(gestureListener);
    }
}
