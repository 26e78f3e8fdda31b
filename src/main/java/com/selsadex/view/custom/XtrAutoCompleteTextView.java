package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.utils.XtrFontManager;

/**
 * This class is for accessing Custom font / style. All AutoCompleteFields are accessed through {@link XtrAutoCompleteTextView} class.
 * In this class, we use custom font family, custom text style and default 'minimum characters count for showing auto complete dropdown' as zero
 * and a delay of 500 msec before filtering is started after a text change.
 * Customize the remaining features of AutoCompleteTextView in this class.
 * 
 */
public class XtrAutoCompleteTextView extends AutoCompleteTextView {

	/** Handler used to post the delayed filtering. */
	final Handler handler;
	/**
	 * Default font name for the custom text views.
	 */
	private String defaultFontName = Constants.defaultFontName;

	/** Flag telling whether focus changes are handled. */
	private boolean handleFocusChanged = true;

	/** Delay in milliseconds before filtering is started. */
	final int filterDelay = 500;

	/**
	 * Creates a new instance this class with current context.
	 * 
	 * @param context
	 *            current context
	 */
	public XtrAutoCompleteTextView(Context context) {
		// Only the attribute constructors call initFonts, so a view built in code keeps the
		// platform typeface until setXtrTextAppearance or setCustomFont is called.
		super(context);
		// A Handler made with no looper argument binds to the constructing thread's looper, so the
		// delayed filters run on that thread, normally the UI thread.
		handler = new Handler();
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
	public XtrAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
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
	 */
	public XtrAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
		initFonts(context, attrs);
	}

	/**
	 * Check AutoCompleteTextWatcher enough to filter with after particular
	 * length of character.
	 * 
	 * @return always <i>true</i>
	 */
	@Override
	public boolean enoughToFilter() {
		// Returning true lets the parent filter on every text change, including empty text, so the
		// dropdown can open before anything is typed.
		return true;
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
		// The TypedArray is recycled inside applyFont, so it must not be used after this call.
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
		// The value is -1 when the layout sets no fontStyle, and it goes to the font manager
		// unchanged.
		int fontStyle = a.getInt(R.styleable.Fonts_fontStyle, -1);
		// Both values are already read, so recycling here is safe; nothing below touches the
		// array.
		a.recycle();

		Typeface typeface = XtrFontManager.getInstance().get(fontFamily, fontStyle);
		// If the font manager has no match, the asset named by defaultFontName is loaded instead.
		// This path makes a new Typeface on each call and does not use typefaceCache.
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
		// This follows the same path as XML inflation, but reads the Fonts attributes from the
		// style resource resId.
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
	public Typeface getDefaultTypeface(Context context) {
		// The asset path is "fonts/" plus the name, so a name "x.ttf" gives "fonts/x.ttf".
		return Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", defaultFontName));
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
	public boolean setCustomFont(Context context, String asset) {

		// A null or empty asset falls back to defaultFontName. If that is also empty, the typeface
		// is left as it is and false is returned.
		if (TextUtils.isEmpty(asset)) {
			asset = defaultFontName;
			if (TextUtils.isEmpty(asset)) {
				return false;
			}
		}

		// In the layout editor no asset is loaded, but true is still returned.
		if (!isInEditMode()) {
			// The cache is static, so all instances of this class share it. It is keyed by asset
			// name and holds at most 12 typefaces, evicting the least recently used.
			Typeface typeface = typefaceCache.get(asset);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", asset));
				typefaceCache.put(asset, typeface);
			}
			setTypeface(typeface);
			// OR-ing keeps any paint flags already set and only adds subpixel text.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return true;
	}

	/**
	 * TypeFace handling cache
	 */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

	/**
	 * Ignored, the threshold cannot be changed.
	 * 
	 * @param threshold
	 *            takes int argument like, 1,2,3,4 ...
	 */
	@Override
	public void setThreshold(int threshold) {

	}

	/** This is cache for threshold. */
	private int cachedThreshold;

	/**
	 * This method will return a boolean value. Whenever asked for Handle focus
	 * change.
	 * 
	 * @return a boolean value of handleFocusChanged flag
	 */
	public boolean isHandleFocusChanged() {
		return handleFocusChanged;
	}

	/**
	 * This method will change the handleFocusChanged flag value to user's
	 * request.
	 * 
	 * @param handleFocusChanged
	 *            boolean value of handleFocusChanged flag to change
	 */
	public void setHandleFocusChanged(boolean handleFocusChanged) {
		this.handleFocusChanged = handleFocusChanged;
	}

	/**
	 * This method passes the focus change on to the parent class.
	 * 
	 * @param hasFocus
	 *            <i>true</i> if the view has focus
	 * @param direction
	 *            integer value of direction.
	 * @param previouslyFocusedRect
	 *            rectangle value to know previous focus
	 */
	@Override
	protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	}

	/** Handler that runs the parent's filtering for a posted message. */
	private final Handler filterHandler = new Handler() {

		/**
		 * This method will filter with the constraint and flags carried by the
		 * message.
		 * 
		 * @param msg
		 *            message value
		 */
		@Override
		public final void handleMessage(Message msg) {
			// This calls the parent directly, without the 500 ms delay. msg.obj must be a
			// CharSequence or the cast fails, and msg.arg1 is passed as the flags.
			XtrAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};
	
	/** This runnable object to store pending filter message. */
	Runnable pendingFilter;

	/**
	 * This method will filter the message whenever text change occur in the
	 * autocompletetextview.
	 * 
	 * @param constraint
	 *            a CharSequence value
	 * @param flags
	 *            integer value passed on to the filtering
	 */
	@Override
	protected void performFiltering(final CharSequence constraint, final int flags) {

		// getThreshold returns this same field and setThreshold is ignored, so the value stays at
		// its initial 0.
		cachedThreshold = getThreshold();
		// This drops the filter still waiting, so only the last change inside 500 ms is filtered.
		// Keys typed 100 ms apart as "a", "ab", "abc" give one filter with "abc", 500 ms after the
		// last key.
		handler.removeCallbacks(pendingFilter);
		pendingFilter = new Runnable() {
			public void run() {
				// With the threshold at 0, any non-empty constraint is filtered on its text, and
				// empty text passes null to the parent.
				if (constraint.length() > cachedThreshold) {
					XtrAutoCompleteTextView.super.performFiltering(constraint, flags);
				} else {
					XtrAutoCompleteTextView.super.performFiltering(null, flags);
				}
			}
		};
		// The delay is filterDelay, 500 ms, counted from the latest text change.
		handler.postDelayed(pendingFilter, filterDelay);
	}

	/**
	 * This method will return the threshold value for AutoCompleteTextWatcher.
	 */
	@Override
	public int getThreshold() {
		// This returns the cached value instead of the parent's threshold, so the parent sees the
		// same 0 used by the delayed filter.
		return cachedThreshold;
	}
}
