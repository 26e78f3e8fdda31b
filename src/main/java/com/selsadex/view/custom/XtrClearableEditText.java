package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selsadex.R;
import com.selsadex.controller.XtrTextWatcher;

/**
 * This class is for editable text box with a clear text button.
 * In this class, XtrClearableEditText have custom attributes such as header, editText color, 
 * editText size, drawable left, clear drawable and other styles.
 * Customize the remaining features of XtrClearableEditText in this class.
 * 
 */
public class XtrClearableEditText extends RelativeLayout {

	/** This is EditText Label. */
	XtrTextView header;

	/** This is EditText for Editable. */
	XtrEditText input;

	/** This clear button used to clear all the text in the EditTextBox. */
	ImageButton clearButton;

	/** This is ImageView Widget. */
	ImageView leftDrawable;

	/** This is LinearLayout Widget. */
	LinearLayout container;

	/** This is a LayoutInflater for a View. */
	LayoutInflater inflater = null;

	/** This is text color of the EditText Label.*/
	private int textColor;

	/** This is TextView text size.*/
	private int textSize;

	/** This is boolean flag for an EditText Hint. */
	private boolean showHintHeader = true;

	/** This is EditText hint color.*/
	private int hintColor;

	/** This is EditTextBox color.*/
	private int editTextColor;

	/** This is EidtTextBox size.*/
	private int editTextSize;

	/** This is EditText Hint.*/
	private String hint;

	/** This is initial text for an EidtTextBox.*/
	private String text;

	/** This is EidtTextBox input type.*/
	private int inputType;

	/** This is EidtTextBox imeoptions. */
	private int imeOptions;

	/** This is EidtTextBox ime Action label.*/
	private String imeActionLabel;

	/** This is maximum allowed string size on a EidtTextBox.*/
	private int maxLength;

	/** This is EditTextBox focusable flag.*/
	private Boolean focusable;

	/** This is EditTextBox clickable flag.*/
	private Boolean clickable;

	/** This is EditTextbox enabled flag. */
	private Boolean enabled;

	/** This is clear drawable resource holder.*/
	private int clearIconRes;

	/** This is left drawable resource holder.*/
	private int leftDrawableRes;

	/** This is EditText Header (Ex: Email, Already Member) style holder. */
	private int headerStyleRes;

	/** This is EditText style holder. */
	private int editStyleRes;

	/**
	 * Creates a new instance this class with current context.
	 * 
	 * @param context
	 *            current context
	 */
	public XtrClearableEditText(Context context) {
		// This constructor inflates the layout with the default attribute values.
		super(context);
		this.initView(context, null);
	}

	public XtrClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public XtrClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the inflated children to this layout, which is why findViewById
		// below finds them.
		inflater.inflate(R.layout.clearable_edit_text, this, true);

		container = (LinearLayout) findViewById(R.id.lnrContainer);
		header = (XtrTextView) findViewById(R.id.txtHeader);
		input = (XtrEditText) findViewById(R.id.edtInput);
		clearButton = (ImageButton) findViewById(R.id.imgBtnClear);
		leftDrawable = (ImageView) findViewById(R.id.imgLeftDrawable);

		// The button starts INVISIBLE and keeps its space, but the focus listener below switches
		// it to VISIBLE or GONE.
		clearButton.setVisibility(View.INVISIBLE);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button shows only while the input is focused and has text.
				if (hasFocus && input.getText().toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				clearButton.invalidate();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing through setText also notifies the text watchers added to input.
				input.setText("");
			}
		});

		TypedArray xmlTypedArray = context.obtainStyledAttributes(attrs, R.styleable.XtrClearableEditText);
		try {
			// initialize all the custom attributes
			textColor = xmlTypedArray.getColor(R.styleable.XtrClearableEditText_txtTextColor, header.getCurrentTextColor());
			// Both size attributes read -1 when absent.
			textSize = xmlTypedArray.getDimensionPixelSize(R.styleable.XtrClearableEditText_txtTextSize, -1);
			showHintHeader = xmlTypedArray.getBoolean(R.styleable.XtrClearableEditText_showHintHeader, true);

			// Colours keep the current colours of the views when absent.
			hintColor = xmlTypedArray.getColor(R.styleable.XtrClearableEditText_edtHintColor, input.getCurrentHintTextColor());
			editTextColor = xmlTypedArray.getColor(R.styleable.XtrClearableEditText_edtTextColor, input.getCurrentTextColor());
			editTextSize = xmlTypedArray.getDimensionPixelSize(R.styleable.XtrClearableEditText_edtTextSize, -1);

			hint = xmlTypedArray.getString(R.styleable.XtrClearableEditText_edtHint);
			text = xmlTypedArray.getString(R.styleable.XtrClearableEditText_edtText);
			inputType = xmlTypedArray.getInt(R.styleable.XtrClearableEditText_edtInputType, input.getInputType());
			imeOptions = xmlTypedArray.getInt(R.styleable.XtrClearableEditText_edtImeOptions, 0);
			imeActionLabel = xmlTypedArray.getString(R.styleable.XtrClearableEditText_edtImeActionLabel);
			// The value is -1 when absent, and setEditTextMaxLength ignores values of 0 or less.
			maxLength = xmlTypedArray.getInt(R.styleable.XtrClearableEditText_edtMaxLength, -1);

			focusable = xmlTypedArray.getBoolean(R.styleable.XtrClearableEditText_edtFocusable, true);
			clickable = xmlTypedArray.getBoolean(R.styleable.XtrClearableEditText_edtClickable, true);
			enabled = xmlTypedArray.getBoolean(R.styleable.XtrClearableEditText_edtEnabled, true);

			// Resource IDs read 0 when absent.
			clearIconRes = xmlTypedArray.getResourceId(R.styleable.XtrClearableEditText_clearSrc, 0);
			leftDrawableRes = xmlTypedArray.getResourceId(R.styleable.XtrClearableEditText_drawableLeft, 0);

			headerStyleRes = xmlTypedArray.getResourceId(R.styleable.XtrClearableEditText_txtStyle, 0);
			editStyleRes = xmlTypedArray.getResourceId(R.styleable.XtrClearableEditText_edtStyle, 0);
		} finally {
			// The array is recycled in finally, so it is released even if a read throws.
			xmlTypedArray.recycle();
		}

		// With no drawableLeft, leftDrawable keeps the visibility set in the layout.
		if (leftDrawableRes != 0) {
			leftDrawable.setVisibility(View.VISIBLE);
			leftDrawable.setImageResource(leftDrawableRes);
		}

		header.setTextColor(textColor);
		header.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		header.setXtrTextAppearance(context, headerStyleRes);

		input.setHint(hint);
		input.setText(text);
		input.setHintTextColor(hintColor);
		input.setTextColor(editTextColor);
		input.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
		input.setInputType(inputType);
		input.setImeOptions(imeOptions);
		setEditTextMaxLength(maxLength);
		// The action label is set only when one is given, and imeOptions doubles as its action id.
		if (!TextUtils.isEmpty(imeActionLabel)) {
			input.setImeActionLabel(imeActionLabel, imeOptions);
		}
		input.setFocusable(focusable);
		input.setClickable(clickable);
		input.setEnabled(enabled);
		// For XtrEditText this reads only the Fonts attributes of editStyleRes and sets the
		// typeface, so the size and colours set above are kept.
		input.setXtrTextAppearance(context, editStyleRes);
		clearButton.setImageResource(clearIconRes);

		// setting TextWatcher to input control
		addTextChangeListener(null);
	}

	/**
	 * This method will update the XtrClearableEditText clear button same as input fiield string value
	 * 
	 * @param watcherCallbackListener
	 * 			XtrTextWatcherCallbackListener watcher object listener
	 */
	public void addTextChangeListener(XtrTextWatcherCallbackListener watcherCallbackListener) {
		// Each call attaches a new watcher and earlier ones stay, so the watcher added by initView
		// with a null callback keeps running alongside any later one.
		XtrTextWatcher watcher = new XtrTextWatcher(getContext(), container, header, input, clearButton,
				showHintHeader);

		watcher.setTextWatcherCallbackListener(watcherCallbackListener);
		input.addTextChangedListener(watcher);
	}

	/**
	 * This is callback listener from XtrTextWatcher which is common to all edit controls.
	 *
	 */
	public interface XtrTextWatcherCallbackListener {

		public void beforeTextChanged(CharSequence s, int start, int count, int after);

		public void afterTextChanged(Editable s);

		public void onTextChanged(CharSequence s, int start, int before, int count);
	}

	/**
	 * This method will set the hint value to a EditText..
	 * 
	 * @param hint
	 *            hint text of EditText
	 */
	public void setHint(String hint) {
		input.setHint(hint);
	}

	/**
	 * This method will set the text value to a EditText
	 * 
	 * @param text
	 *            text of EditText
	 */
	public void setText(String text) {
		input.setText(text);
	}

	/** This method will get the text value of EditText.
	 * 
	 * @return text in a edittext
	 */
	public Editable getText() {
		return input.getText();
	}

	/** This method will get the EditText.
	 * 
	 * @return EditText
	 */
	public EditText getEditText() {
		return this.input;
	}

	/**
	 * This method will set the maximum string size in EditText
	 * 
	 * @param maxLength
	 *            maximum length of EditText
	 */
	public void setEditTextMaxLength(int maxLength) {
		// Values of 0 or less leave the current filters. A positive value replaces the whole
		// filter array with a single LengthFilter, so 10 limits the input to 10 characters and
		// drops any other filters.
		if (maxLength > 0) {
			// added maxLength functionality to EditText
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			input.setFilters(filterArray);
		}
	}
}
