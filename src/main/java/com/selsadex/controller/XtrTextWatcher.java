/*
 * Text watcher for an edit field that passes all three callbacks on to an optional
 * XtrClearableEditText listener. On each change it shows the floating header and the clear button
 * while the field holds non-blank text, and hides them when it is blank. With hints enabled, the
 * header shows the field's hint and slides into place once for each non-empty stretch. The listed
 * views are hidden while the header is visible and shown again when it is not.
 */
package com.selsadex.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsadex.view.custom.XtrClearableEditText;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class XtrTextWatcher implements TextWatcher {

	View ani;
	TextView header;
	EditText et;
	ImageButton rightButton;
	Context c;
	String text = "";
	/**
	 * Gates the header and hidden-view handling; only the six-argument constructor sets it, and
	 * the other constructors leave it false.
	 */
	private boolean hintEnabled;
	
	private View[] viewToBeHidden;
	private int animationDuration = 500;
	
	private XtrClearableEditText.XtrTextWatcherCallbackListener callbackListener;
	
	public void setTextWatcherCallbackListener(XtrClearableEditText.XtrTextWatcherCallbackListener callbackListener) {
	  this.callbackListener = callbackListener;
	}
	
	/**
	 * Keeps the slide-in to once until the field is cleared, so typing more letters does not
	 * restart it.
	 */
	boolean animationStarted;
	
	@SuppressLint("NewApi")
	public XtrTextWatcher(Context cn, View animationView, TextView headerView,
			EditText editText) {
		ani = animationView;
		header = headerView;
		et = editText;
		c = cn;
	}

	public XtrTextWatcher(Context context, View animationview,
			TextView headerView, EditText editText,
			ImageButton clearButtionView, boolean hintEnabled) {

		ani = animationview;
		header = headerView;
		et = editText;
		rightButton = clearButtionView;
		c = context;
		this.hintEnabled = hintEnabled;
		
	}

	public XtrTextWatcher(Context context, View animationview,
			TextView headerView, EditText editText, View[] viewToBeHidden) {
		
		ani = animationview;
		header = headerView;
		et = editText;
		c = context;
		this.viewToBeHidden = viewToBeHidden;
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
		if(callbackListener != null)
     callbackListener.beforeTextChanged(arg0, arg1, arg2, arg3);
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
		if(callbackListener != null)
      callbackListener.onTextChanged(s, start, before, count);
		
		// The text is trimmed, so a field holding only spaces counts as empty.
		if (et.getText() != null && et.getText().toString().trim().length() > 0) {

			if (hintEnabled) {
				header.setText(et.getHint());

				if (!animationStarted) {
					// Starts the header lower by half the animation view's height and slides it up
					// over 500 ms, e.g. 40 px for an 80 px view; fillAfter keeps it at the end
					// position.
					TranslateAnimation tAni = new TranslateAnimation(0, 0,
							ani.getHeight() / 2, 0);
					tAni.setDuration(animationDuration);
					tAni.setFillAfter(true);

					header.startAnimation(tAni);

					animationStarted = true;
				}

				header.setVisibility(View.VISIBLE);

				if (viewToBeHidden != null) {
					for (View v : viewToBeHidden) {
						v.setVisibility(View.GONE);
					}
				}
			}

			if (rightButton != null)
				rightButton.setVisibility(View.VISIBLE);
			
		} else {

			if (hintEnabled) {
				header.setVisibility(View.GONE);
				header.clearAnimation();
				animationStarted = false;
				
				
				if (viewToBeHidden != null) {
					for (View v : viewToBeHidden) {
						v.setVisibility(View.VISIBLE);
					}
				}
			}

			// INVISIBLE rather than GONE keeps the button's space, so the field's layout does not
			// shift.
			if (rightButton != null)
				rightButton.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		
		if(callbackListener != null)
      callbackListener.afterTextChanged(s);
		
	}

}
