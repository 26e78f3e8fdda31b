// Stand-in for the (not served) old line-chart library, written from this app's calls: a View that
// draws the given line sets with their x labels, y labels, grid, legend and description, animates the
// lines in along x, zooms (pinch, double tap) and pans, and reports gestures to its listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float dp;
    private LineData data;
    private String description = "";
    private boolean drawGridBackground = true, highlightEnabled = true, dragEnabled = true,
            scaleEnabled = true, pinchZoom, startAtZero = true, drawYValues = true, drawYLabels = true,
            drawHorizontalGrid = true, drawVerticalGrid = true;
    private int valueTextColor = Color.BLACK, gridColor = Color.rgb(200, 200, 200);
    private float phaseX = 1f, zoomX = 1f, zoomY = 1f, panX;
    private int highlighted = -1;
    private OnChartGestureListener gestureListener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dp = getResources().getDisplayMetrics().density;
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int i = indexAt(e.getX());
                highlighted = highlightEnabled && i != highlighted ? i : -1;
                invalidate();
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scaleEnabled) {
                    zoom(1.4f, pinchZoom ? 1.4f : 1f, e.getX());
                }
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragEnabled || zoomX <= 1f) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                panX -= dx;
                clampPan();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, vx, vy);
                }
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                if (!scaleEnabled) {
                    return false;
                }
                float f = d.getScaleFactor();
                boolean horizontal = d.getCurrentSpanX() >= d.getCurrentSpanY();
                zoom(pinchZoom || horizontal ? f : 1f, pinchZoom || !horizontal ? f : 1f, d.getFocusX());
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setDrawYLabels(boolean enabled) {
        drawYLabels = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void animateX(int durationMillis) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        a.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        scaler.onTouchEvent(event);
        return gestures.onTouchEvent(event) || scaler.isInProgress();
    }

    private void zoom(float fx, float fy, float focusX) {
        float old = zoomX;
        zoomX = Math.max(1f, Math.min(10f, zoomX * fx));
        zoomY = Math.max(1f, Math.min(10f, zoomY * fy));
        panX = focusX - content.left - (focusX - content.left - panX) * zoomX / old;
        clampPan();
        invalidate();
    }

    private void clampPan() {
        panX = Math.min(0f, Math.max(content.width() - content.width() * zoomX, panX));
    }

    private int xCount() {
        return Math.max(data.getXVals().size(), 1);
    }

    private float xPos(float index) {
        int n = xCount();
        float w = content.width() * zoomX;
        return content.left + panX + (n == 1 ? w / 2 : w * index / (n - 1));
    }

    private int indexAt(float x) {
        if (data == null) {
            return -1;
        }
        int n = xCount();
        float w = content.width() * zoomX;
        return n == 1 ? 0 : Math.max(0, Math.min(n - 1, Math.round((x - content.left - panX) * (n - 1) / w)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, this stub draws nothing at all. The library's chart instead shows a
        // no-data message in the view.
        if (data == null) {
            return;
        }
        List<LineDataSet> sets = data.getDataSets();
        List<String> xs = data.getXVals();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet s : sets) {
            for (Entry e : s.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        int count = yLabels.getLabelCount();
        float step = niceStep(max - min == 0f ? Math.max(1f, Math.abs(max)) : (max - min), count - 1);
        min = (float) Math.floor(min / step) * step;
        max = Math.max(min + step, (float) Math.ceil(max / step) * step);
        float mid = (min + max) / 2, half = (max - min) / 2 / zoomY;
        min = mid - half;
        max = mid + half;

        DecimalFormat fmt = new DecimalFormat(step >= 1f ? "#,##0" : "#,##0.##");
        float pad = 8 * dp, lineH = text.getFontSpacing();
        text.setTypeface(yLabels.getTypeface());
        float yLabelW = drawYLabels ? text.measureText(fmt.format(max).length() > fmt.format(min).length()
                ? fmt.format(max) : fmt.format(min)) + pad : 0f;
        boolean legendShown = false;
        for (LineDataSet s : sets) {
            legendShown |= s.getLabel() != null && s.getLabel().length() > 0;
        }
        boolean top = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
        content.set(pad + yLabelW, pad + (top ? lineH : 0f) + lineH / 2, getWidth() - pad,
                getHeight() - pad - (top ? 0f : lineH) - (legendShown ? lineH + pad / 2 : 0f));
        clampPan();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // horizontal grid and y labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(gridColor);
        text.setColor(yLabels.getTextColor());
        text.setTextAlign(Paint.Align.RIGHT);
        for (float v = (float) Math.ceil(min / step) * step; v <= max + step / 1000f; v += step) {
            float y = yPos(v, min, max);
            if (drawHorizontalGrid) {
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (drawYLabels) {
                canvas.drawText(fmt.format(v), content.left - pad / 2, y + lineH / 3, text);
            }
        }

        // vertical grid and x labels, every n-th so they keep their spacing
        text.setTypeface(xLabels.getTypeface());
        text.setColor(xLabels.getTextColor());
        text.setTextAlign(Paint.Align.CENTER);
        float widest = 0f;
        for (String x : xs) {
            widest = Math.max(widest, text.measureText(x == null ? "" : x));
        }
        widest += xLabels.getSpaceBetweenLabels() * text.measureText("h");
        float slot = xs.size() > 1 ? content.width() * zoomX / (xs.size() - 1) : content.width();
        int every = Math.max(1, (int) Math.ceil(widest / slot));
        float labelY = top ? content.top - lineH / 2 : content.bottom + lineH;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < xs.size(); i += every) {
            float x = xPos(i);
            if (x < content.left - 1 || x > content.right + 1) {
                continue;
            }
            if (drawVerticalGrid) {
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            String label = xs.get(i) == null ? "" : xs.get(i);
            float lx = xLabels.isCenterXLabelText() && i + 1 < xs.size() ? (x + xPos(i + 1)) / 2 : x;
            if (xLabels.isAvoidFirstLastClippingEnabled()) {
                float hw = text.measureText(label) / 2;
                lx = Math.max(hw, Math.min(getWidth() - hw, lx));
            }
            canvas.drawText(label, lx, labelY, text);
        }
        canvas.restore();

        // the lines, as far as the x animation has come
        canvas.save();
        canvas.clipRect(content.left - 6 * dp, content.top - 6 * dp, content.right + 6 * dp, content.bottom + 6 * dp);
        float lastIndex = phaseX * (xCount() - 1);
        text.setTypeface(null);
        text.setColor(valueTextColor);
        for (LineDataSet s : sets) {
            Path line = new Path();
            Path fill = new Path();
            float firstX = 0f, lastX = 0f;
            boolean started = false;
            for (Entry e : s.getEntries()) {
                if (e.getXIndex() > lastIndex + 0.0001f) {
                    break;
                }
                float x = xPos(e.getXIndex()), y = yPos(e.getVal(), min, max);
                if (!started) {
                    line.moveTo(x, y);
                    fill.moveTo(x, content.bottom);
                    firstX = x;
                    started = true;
                } else {
                    line.lineTo(x, y);
                }
                fill.lineTo(x, y);
                lastX = x;
            }
            if (!started) {
                continue;
            }
            if (s.isDrawFilled()) {
                fill.lineTo(lastX, content.bottom);
                fill.lineTo(firstX, content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.getColor());
                paint.setAlpha(s.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(s.getColor());
            paint.setStrokeWidth(s.getLineWidth() * dp);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(s.getCircleColor());
            for (Entry e : s.getEntries()) {
                if (e.getXIndex() > lastIndex + 0.0001f) {
                    break;
                }
                float x = xPos(e.getXIndex()), y = yPos(e.getVal(), min, max);
                canvas.drawCircle(x, y, s.getCircleSize() * dp / 2, paint);
                if (drawYValues) {
                    canvas.drawText(fmt.format(e.getVal()), x, y - s.getCircleSize() * dp, text);
                }
            }
            if (highlighted >= 0 && highlighted <= lastIndex) {
                paint.setColor(s.getHighLightColor());
                paint.setStrokeWidth(dp);
                float hx = xPos(highlighted);
                canvas.drawLine(hx, content.top, hx, content.bottom, paint);
            }
        }
        canvas.restore();

        // legend at the bottom left, description at the bottom right
        float ly = getHeight() - pad;
        float lx = content.left;
        float form = legend.getFormSize() * dp;
        text.setTypeface(legend.getTypeface());
        text.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (LineDataSet s : sets) {
            if (s.getLabel() == null || s.getLabel().length() == 0) {
                continue;
            }
            paint.setColor(s.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(lx + form / 2, ly - lineH / 3, form / 2, paint);
            } else {
                canvas.drawRect(lx, ly - lineH / 3 - form / 2, lx + form, ly - lineH / 3 + form / 2, paint);
            }
            lx += form + pad / 2;
            text.setColor(legend.getTextColor());
            canvas.drawText(s.getLabel(), lx, ly, text);
            lx += text.measureText(s.getLabel()) + pad;
        }
        if (description.length() > 0) {
            text.setTypeface(null);
            text.setColor(Color.BLACK);
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, ly, text);
        }
    }

    private float yPos(float v, float min, float max) {
        return content.bottom - (v - min) / (max - min) * content.height();
    }

    private static float niceStep(float range, int intervals) {
        float raw = range / Math.max(1, intervals);
        float mag = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float r = raw / mag;
        return (r <= 1f ? 1f : r <= 2f ? 2f : r <= 2.5f ? 2.5f : r <= 5f ? 5f : 10f) * mag;
    }
}
