package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.utils.XtrFontManager;

/**
 * This class is for accessing Custom font / style. All EditTexts are accessed
 * through {@link XtrEditText} class. In this class, we use custom font family,
 * custom text style.
 * 
 */
public class XtrEditText extends EditText {

	/**
	 * Creates a new instance this class with current context.
	 * 
	 * @param context
	 *            current context
	 */
	public XtrEditText(Context context) {
		// Without attributes no font is applied.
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
	public XtrEditText(Context context, AttributeSet attrs) {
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
	public XtrEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initFonts(context, attrs);
	}

	/** This is flag to save the Edittext state. */
	private boolean saveTextEnabled = true;

	/**
	 * Default font name for the custom text views.
	 */
	private String fontName = Constants.defaultFontName;

	/** This is TypeFace value holder. */
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

	/**
	 * This method will initialize the custom font for EditText.
	 * 
	 * @param context
	 *            current context
	 * @param attrs
	 *            set of attribute variables from an applied xml layout
	 */
	private void initFonts(final Context context, final AttributeSet attrs) {
		// applyFont recycles the TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fonts);
		applyFont(context, a);
	}

	/**
	 * This method will apply font to EditText.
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

		// If nothing matches, the fontName asset is loaded fresh on each call, outside
		// typefaceCache.
		Typeface typeface = XtrFontManager.getInstance().get(fontFamily, fontStyle);
		if (typeface == null) {
			typeface = getDefaultTypeface(context);
		}
		setTypeface(typeface);
	}

	/**
	 * This method will initialize the custom text appearance in a XtrEditText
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
		return Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontName));
	}

	/**
	 * This method will set the user defined custom font for EditText.
	 * 
	 * @param context
	 *            current context
	 * @param asset
	 *            string value of a font ID
	 * @return true whenever font value is not empty
	 */
	public boolean setCustomFont(final Context context, String asset) {

		// A null or empty asset falls back to fontName. If that is also empty, false is returned.
		if (TextUtils.isEmpty(asset)) {
			asset = fontName;

			if (TextUtils.isEmpty(asset)) {
				return false;
			}
		}

		if (!isInEditMode()) {
			// This static cache is private to XtrEditText and holds at most 12 typefaces, keyed by
			// asset name.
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
	 * This method will state the EditText need to save.
	 * 
	 * @param enabled
	 *            flag ready to save the state
	 */
	public void saveText(boolean enabled) {
		// When this is false, the saved state carries empty text and selection 0 to 0.
		this.saveTextEnabled = enabled;
	}

	/**
	 * This method is for saving the XtrEditText and restoring the state of the
	 * same. When orientation changes or status changes, the edit text can be
	 * saved and restored.
	 * 
	 * @return object of the Parcelable state
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		boolean save = false;
		int start = 0;
		int end = 0;

		if (getText().toString() != null) {
			start = getSelectionStart();
			end = getSelectionEnd();
			// A selection index is -1 when there is no selection. A cursor at position 3 gives
			// start 3 and end 3, so the state is saved.
			save = start >= 0 || end >= 0;
		}

		SavedState ss = new SavedState(superState);
		// If saving is off or no selection exists, "" is stored. Restore then sets "" and the
		// field comes back empty rather than keeping the parent's restored text.
		if (save && saveTextEnabled) {
			ss.start = start;
			ss.end = end;
			ss.text = getText().toString();
		} else {
			ss.text = "";
			ss.start = 0;
			ss.end = 0;
		}

		if (this.isFocused() && ss.start >= 0 && ss.end >= 0) {
			ss.focused = true;
		}
		ss.error = getError();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			// The parent state is restored first, so the setText below overrides the text it
			// restored.
			super.onRestoreInstanceState(ss.getSuperState());
			if (ss.text != null) {
				setText(ss.text);
			}
		}
	}

	public static class SavedState extends BaseSavedState {
		CharSequence text;
		int start;
		int end;
		boolean focused;
		CharSequence error;

		public static final Creator<SavedState> CREATOR = new Creator<XtrEditText.SavedState>() {

			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * The write order is start, end, focused, text, then the error flag and optional error.
		 * The Parcel constructor must read in the same order.
		 */
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(start);
			out.writeInt(end);
			out.writeInt(focused ? 1 : 0);
			TextUtils.writeToParcel(text, out, flags);
			// A 0 or 1 flag comes before the error, so a null error is written as just 0.
			if (error == null) {
				out.writeInt(0);
			} else {
				out.writeInt(1);
				TextUtils.writeToParcel(error, out, flags);
			}
		}

		@Override
		public String toString() {
			String str = "TextView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " start="
					+ start + " end=" + end;
			if (text != null) {
				str += " text=" + text;
			}
			return str + "}";
		}

		private SavedState(Parcel in) {
			super(in);
			// These reads must match the order in writeToParcel, or every later field is misread.
			start = in.readInt();
			end = in.readInt();
			focused = in.readInt() != 0;
			text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
			// The error is read only when the flag is non-zero; otherwise it stays null.
			if (in.readInt() != 0) {
				error = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
			}
		}
	}
}
