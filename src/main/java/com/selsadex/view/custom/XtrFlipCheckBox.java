package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check mark that turns over (a flip around its vertical axis) when its state changes.
 */
public class XtrFlipCheckBox extends View {

	private static final long HALF_FLIP_DURATION = 150;

	private boolean checked;
	/** The state the running flip ends in. */
	private boolean targetChecked;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tickPath = new Path();

	public XtrFlipCheckBox(Context context) {
		super(context);
	}

	public XtrFlipCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrFlipCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Flips to the new state: the first half turns the face edge-on, the state is swapped, and the
	 * second half turns the new face back.
	 */
	public void setChecked(boolean checked) {
		if (checked == targetChecked) {
			return;
		}
		targetChecked = checked;
		animate().cancel();
		animate().rotationY(90f).setDuration(HALF_FLIP_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				XtrFlipCheckBox.this.checked = targetChecked;
				invalidate();
				setRotationY(-90f);
				animate().rotationY(0f).setDuration(HALF_FLIP_DURATION);
			}
		});
	}

	/**
	 * Sets the state without the flip, for rows that are only being rebound.
	 */
	public void setCheckedInmediate(boolean checked) {
		animate().cancel();
		setRotationY(0f);
		this.checked = checked;
		this.targetChecked = checked;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float stroke = Math.max(2f, size / 12f);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float radius = size / 2f - stroke;
		paint.setStrokeWidth(stroke);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(76, 175, 80));
			canvas.drawCircle(cx, cy, radius, paint);
			tickPath.reset();
			tickPath.moveTo(cx - radius * 0.45f, cy);
			tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
			tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawPath(tickPath, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
