/*
 * Applies a typeface to the text view. For XML attributes or a text appearance style, the Fonts
 * fontFamily and fontStyle go to XtrFontManager, and if it finds no match, the default font asset
 * is loaded. setCustomFont instead loads a named asset from the fonts folder and keeps it in a
 * shared cache.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.utils.XtrFontManager;

/**
 * TextView taking its font from the Fonts attributes (fontFamily, fontStyle) like the other Xtr views.
 */
public class XtrTextView extends TextView {

	private String fontName = Constants.defaultFontName;

	/**
	 * Shared by all instances and keyed by asset name; it holds at most 12 typefaces, so an asset
	 * is read once while it stays cached.
	 */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

	/**
	 * A view built in code without attributes keeps the platform typeface until
	 * setXtrTextAppearance or setCustomFont is called.
	 */
	public XtrTextView(Context context) {
		super(context);
	}

	public XtrTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFonts(context, attrs);
	}

	public XtrTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFonts(context, attrs);
	}

	private void initFonts(Context context, AttributeSet attrs) {
		applyFont(context, context.obtainStyledAttributes(attrs, R.styleable.Fonts));
	}

	private void applyFont(Context context, TypedArray a) {
		String fontFamily = a.getString(R.styleable.Fonts_fontFamily);
		// A missing fontStyle becomes -1 before it is passed to the font manager.
		int fontStyle = a.getInt(R.styleable.Fonts_fontStyle, -1);
		a.recycle();

		Typeface typeface = XtrFontManager.getInstance().get(fontFamily, fontStyle);
		if (typeface == null) {
			typeface = getDefaultTypeface(context);
		}
		setTypeface(typeface);
	}

	public void setXtrTextAppearance(final Context context, final int resId) {
		applyFont(context, context.obtainStyledAttributes(resId, R.styleable.Fonts));
	}

	/**
	 * Each call reads the asset again and bypasses typefaceCache.
	 */
	public Typeface getDefaultTypeface(final Context context) {
		return Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontName));
	}

	public boolean setCustomFont(final Context context, String asset) {
		if (TextUtils.isEmpty(asset)) {
			asset = fontName;
			if (TextUtils.isEmpty(asset)) {
				return false;
			}
		}

		// In the layout editor no font is loaded, yet the method still returns true.
		if (!isInEditMode()) {
			Typeface typeface = typefaceCache.get(asset);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", asset));
				typefaceCache.put(asset, typeface);
			}
			setTypeface(typeface);
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return true;
	}
}
