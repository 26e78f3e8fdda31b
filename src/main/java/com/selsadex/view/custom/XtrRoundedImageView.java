/*
 * Draws the current drawable as a circle. onDraw gets a bitmap from getBitmap, scales it to cover
 * the padded content box, and paints a circle through a bitmap shader centred in that box. A
 * drawable that is not a BitmapDrawable is drawn once into a bitmap, which is reused until a
 * different drawable is set.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image centre-cropped inside a circle (profile pictures).
 */
public class XtrRoundedImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/**
	 * The last non-bitmap drawable and its rendering; getBitmap compares drawables by identity to
	 * reuse the rendering.
	 */
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public XtrRoundedImageView(Context context) {
		super(context);
	}

	public XtrRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = getBitmap(getDrawable());
		// With no image or no room inside the padding nothing is drawn, because ImageView's own
		// drawing is never called.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		// Centre crop: the shorter side of the image fills the circle.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		// The radius is half the shorter side, so a non-square box still gets a round circle
		// centred in it.
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != cachedDrawable) {
			// Without an intrinsic size, the drawable is drawn at the view's own size.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			// Before layout the view size can be 0, and then nothing is drawn.
			if (w <= 0 || h <= 0) {
				return null;
			}
			cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cachedBitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			cachedDrawable = drawable;
		}
		return cachedBitmap;
	}
}
