package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.Constants;
import com.selsadex.utils.XtrFontManager;

/**
 * This class is for accessing Custom font / style. All buttons are accessed
 * through {@link XtrButton} class. In this class, we use custom font family,
 * custom text style and pulse effect after pressing this custom button. Any
 * customization made for Buttons in this application, do in this class. Google
 * analytic event also push from here.
 * 
 */
public class XtrButton extends Button {

	/** This is XtrButton log Class. */
	private static final String logTag = XtrButton.class.getSimpleName();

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
	public XtrButton(Context context) {
		// Without attributes no font is applied; the button keeps the platform typeface.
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
	public XtrButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFonts(context, attrs);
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
	public XtrButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFonts(context, attrs);
	}

	/**
	 * This method will initialize the custom font.
	 * 
	 * @param context
	 *            current context
	 * @param attrs
	 *            set of attribute variables from an applied xml layout
	 */
	private void initFonts(Context context, AttributeSet attrs) {
		// applyFont recycles the TypedArray, so it must not be reused here.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fonts);
		applyFont(context, a);
	}

	/**
	 * This method will apply font to textview.
	 * 
	 * @param context
	 *            current context
	 * @param a
	 *            set of customized font value from an applied xml layout
	 */
	private void applyFont(Context context, TypedArray a) {
		String fontFamily = a.getString(R.styleable.Fonts_fontFamily);
		int fontStyle = a.getInt(R.styleable.Fonts_fontStyle, -1);
		a.recycle();

		// If nothing matches the fontFamily and fontStyle (-1 when unset), the asset named by
		// fontName is loaded on every call, outside typefaceCache.
		Typeface typeface = XtrFontManager.getInstance().get(fontFamily, fontStyle);
		if (typeface == null) {
			typeface = getDefaultTypeface(context);
		}
		setTypeface(typeface);
	}

	/**
	 * This method will initialize the custom text appearance in a textview
	 * resource.
	 * 
	 * @param context
	 *            current context
	 * @param resId
	 *            resource id for xml layout
	 */
	public void setXtrTextAppearance(final Context context, final int resId) {
		TypedArray attributes = context.obtainStyledAttributes(resId, R.styleable.Fonts);
		applyFont(context, attributes);
	}

	/**
	 * This method will fetch the default font from resources.
	 * 
	 * @param context
	 *            current context
	 * @return a constants typeface value
	 */
	public Typeface getDefaultTypeface(final Context context) {
		// The asset path is "fonts/" plus fontName.
		return Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontName));
	}

	/**
	 * This method will set the user defined custom font.
	 * 
	 * @param context
	 *            current context
	 * @param asset
	 *            string value of a font ID
	 * @return true whenever font value is not empty
	 */
	public boolean setCustomFont(final Context context, String asset) {
		// A null or empty asset falls back to fontName. If that is also empty, false is returned
		// and nothing changes.
		if (TextUtils.isEmpty(asset)) {
			asset = fontName;

			if (TextUtils.isEmpty(asset)) {
				return false;
			}
		}

		if (!isInEditMode()) {
			// This cache is static and separate from the caches of the other Xtr views. It holds
			// at most 12 typefaces, keyed by asset name.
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

	/**
	 * On press of an enabled button this method plays the pulse animation and calls
	 * 'setAnalyticEvent'. The click listener is notified by the parent when the finger lifts.
	 * 
	 * @return result of the parent's touch handling for an enabled press, else false
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// ACTION_DOWN is handled here. Every other action, including up, move and cancel, goes to
		// the parent's onTouchEvent.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A disabled button plays no animation, pushes no analytics and returns false.
			if (isEnabled()) {
				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);

				// The order is animation start, then analytics, then the parent's handling of the
				// down event.
				startAnimation(anim);
				setAnalyticEvent();
				result = super.onTouchEvent(event);
			}
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}

		return result;
	}

	private OnClickListener clickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is kept so analytics can read its class name.
		super.setOnClickListener(l);
		this.clickListener = l;
	}

	/**
	 * This method will push a Google analytic event for the "Resend" and "Next"
	 * buttons, using the click listener's class name as category.
	 */
	public void setAnalyticEvent() {
		boolean isPushEvent = false;

		CharSequence label = getText();
		String action = getResources().getString(R.string.event_Button_Click);

		if (clickListener != null) {
			if (label != null && !TextUtils.isEmpty(label)) {
				String labelStr = label.toString();

				// The comparison ignores case, so only labels equal to the Resend or Next strings
				// push an event; any other label pushes nothing.
				if (labelStr.equalsIgnoreCase(getResources().getString(R.string.label_Button_Resend).toLowerCase())
						|| labelStr.equalsIgnoreCase(getResources().getString(R.string.label_Button_Next)
								.toLowerCase())) {
					isPushEvent = true;
				}

				if (isPushEvent) {
					try {
						String context = clickListener.getClass().getName();
						// The category is the part after the last dot, so "a.b.Screen$1" gives
						// "Screen$1". A name with no dot gives -1 + 1 = 0 and is used whole.
						String category = context.substring(context.lastIndexOf(".") + 1);

						XtrGoogleAnalytics.setEvent(getContext(), category, action, labelStr);
					} catch (Exception e) {
						// Any failure is logged and swallowed, so the touch handling goes on
						// without the event.
						PrxLogger.e(logTag, "Unable to get Google analytic Category name");
					}
				}
			}
		}
	}
}
