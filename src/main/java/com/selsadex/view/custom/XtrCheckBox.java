package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.selsadex.R;
import com.selsadex.model.Constants;

/**
 * This class is for accessing Custom font / style. All checkboxes are accessed through {@link XtrCheckBox} class.
 * In this class, we use custom font family, custom text style.
 * Customize the remaining features of XtrCheckBox view in this class.
 * 
 */
public class XtrCheckBox extends CheckBox {

	/**
	 * Default font name for the custom text views.
	 */
	private String fontName = Constants.defaultFontName;

	/** This is TypeFace value holder. */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

	/**
	 * Creates a new instance this class with current context.
	 * 
	 * @param context
	 *            current context
	 */
	public XtrCheckBox(Context context) {
		// Without attributes no custom font is set.
		super(context);
	}

	/**
	 * Creates a new instance this class with current context and attributeset
	 * value.
	 * 
	 * @param context
	 *            current context
	 * @param attrs
	 *            set of attribute variables from an applied xml layout
	 */
	public XtrCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomFont(context, attrs);
	}

	/**
	 * Creates a new instance this class with current context and attributeset
	 * value.
	 * 
	 * @param context
	 *            current context
	 * @param attrs
	 *            set of attribute variables from an applied xml layout
	 * @param defStyle
	 *            integer value of defining a style
	 */
	public XtrCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCustomFont(context, attrs);
	}

	/**
	 * This method will initialize the custom font for XtrCheckBox.
	 * 
	 * @param context
	 *            current context
	 * @param attrs
	 *            set of attribute variables from an applied xml layout
	 */
	private void initCustomFont(Context context, AttributeSet attrs) {
		// This reads the TextViewPlus styleable and its customFont attribute, not the Fonts
		// styleable the other Xtr views use.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		// This local variable shadows the fontName field. When the attribute is absent,
		// setCustomFont receives null and falls back to the field.
		String fontName = "";
		try {
			fontName = array.getString(R.styleable.TextViewPlus_customFont);
			setCustomFont(context, fontName);
		} finally {
			// The array is recycled in finally, so it is returned even if setCustomFont throws.
			array.recycle();
		}
	}

	/**
	 * This method will set the user defined custom font for XtrCheckBox.
	 * 
	 * @param context
	 *            current context
	 * @param asset
	 *            string value of a font ID
	 * @return true whenever font value is not empty
	 */
	public boolean setCustomFont(final Context context, String asset) {
		// A null or empty asset falls back to fontName. If that is also empty, false is returned
		// and the typeface is kept.
		if (TextUtils.isEmpty(asset)) {
			asset = fontName;
			if (TextUtils.isEmpty(asset)) {
				return false;
			}
		}

		if (!isInEditMode()) {
			// This static cache is separate from the other Xtr views' caches. It is keyed by asset
			// name and holds at most 12 entries.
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
