package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.selsadex.R;

/**
 * Horizontal ruler for picking a reading: ticks run from the minimum to the maximum reading, one
 * per step, and the reading under the centre line is the chosen value. Readings inside the normal
 * range are drawn green, the others red. Dragging or flinging the ruler reports the reading.
 */
public class XtrHorizontalMeterView extends View {

	public interface HorizontalMeterViewListener {
		void getScrollPosition(XtrHorizontalMeterView meterView, double currentScrollValue, boolean isValueNormal);
	}

	private float minReading = 0f;
	private float maxReading = 100f;
	private float steps = 1f;
	private float minNormalReading;
	private float maxNormalReading;

	/** Distance in px from the minimum reading to the reading under the centre line. */
	private float offset;
	private float maxOffset;
	private float stepWidth;
	private double lastReportedValue = Double.NaN;

	private HorizontalMeterViewListener meterViewListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OverScroller scroller;
	private GestureDetector gestureDetector;
	private int normalColor;
	private int abnormalColor;

	public XtrHorizontalMeterView(Context context) {
		super(context);
		setup(context);
	}

	public XtrHorizontalMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public XtrHorizontalMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	private void setup(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		stepWidth = 10 * density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		normalColor = context.getResources().getColor(R.color.scale_line_green);
		abnormalColor = context.getResources().getColor(R.color.scale_line_red);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				setOffset(offset + distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling((int) offset, 0, (int) -velocityX, 0, 0, (int) maxOffset, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setMinReading(float minReading) {
		this.minReading = minReading;
	}

	public void setMaxReading(float maxReading) {
		this.maxReading = maxReading;
	}

	public void setSteps(float steps) {
		this.steps = steps;
	}

	public void setMinNormalReading(float minNormalReading) {
		this.minNormalReading = minNormalReading;
	}

	public void setMaxNormalReading(float maxNormalReading) {
		this.maxNormalReading = maxNormalReading;
	}

	public void setHorizontalMeterViewListener(HorizontalMeterViewListener listener) {
		this.meterViewListener = listener;
	}

	/**
	 * Applies the readings set before it: a step of 0 or less becomes 1, and a maximum below the
	 * minimum becomes the minimum.
	 */
	public void init() {
		if (steps <= 0) {
			steps = 1f;
		}
		if (maxReading < minReading) {
			maxReading = minReading;
		}
		maxOffset = Math.round((maxReading - minReading) / steps) * stepWidth;
		offset = Math.max(0f, Math.min(offset, maxOffset));
	}

	public boolean isValueNormal(float value) {
		return value >= minNormalReading && value <= maxNormalReading;
	}

	/**
	 * Puts the given reading under the centre line, without telling the listener. A reading
	 * outside the scale stops at its nearest end.
	 */
	public void scrollToWeight(float weight) {
		scroller.forceFinished(true);
		offset = Math.max(0f, Math.min(Math.round((weight - minReading) / steps) * stepWidth, maxOffset));
		lastReportedValue = getCurrentValue();
		invalidate();
	}

	/** The reading of the tick nearest the centre line, rounded to two decimals. */
	private double getCurrentValue() {
		double value = minReading + Math.round(offset / stepWidth) * (double) steps;
		return Math.round(value * 100) / 100.0;
	}

	private void setOffset(float newOffset) {
		offset = Math.max(0f, Math.min(newOffset, maxOffset));
		invalidate();
		double value = getCurrentValue();
		if (value != lastReportedValue) {
			lastReportedValue = value;
			if (meterViewListener != null) {
				meterViewListener.getScrollPosition(this, value, isValueNormal((float) value));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// The enclosing scroll view must not take the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			setOffset(Math.round(offset / stepWidth) * stepWidth);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.getCurrX());
			if (scroller.isFinished()) {
				setOffset(Math.round(offset / stepWidth) * stepWidth);
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centreX = getWidth() / 2f;
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - getPaddingTop();
		int tickCount = Math.round((maxReading - minReading) / steps);
		int first = Math.max(0, (int) ((offset - centreX) / stepWidth));
		int last = Math.min(tickCount, (int) ((offset + centreX) / stepWidth) + 1);
		paint.setStrokeWidth(stepWidth / 8f);
		for (int i = first; i <= last; i++) {
			float x = centreX + i * stepWidth - offset;
			float value = minReading + i * steps;
			paint.setColor(isValueNormal(value) ? normalColor : abnormalColor);
			// Every tenth tick is long and labelled, every fifth is medium.
			float tickHeight = (i % 10 == 0) ? height * 0.5f : (i % 5 == 0) ? height * 0.35f : height * 0.2f;
			canvas.drawLine(x, bottom, x, bottom - tickHeight, paint);
			if (i % 10 == 0) {
				String label = (value == (int) value) ? String.valueOf((int) value) : String.valueOf(Math.round(value * 10) / 10f);
				canvas.drawText(label, x, bottom - height * 0.55f, paint);
			}
		}
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(stepWidth / 4f);
		canvas.drawLine(centreX, bottom, centreX, getPaddingTop(), paint);
	}
}
