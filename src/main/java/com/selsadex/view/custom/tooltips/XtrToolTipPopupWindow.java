package com.selsadex.view.custom.tooltips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow holder for tooltips: the window closes when touched outside, and preShow gets it
 * ready before the subclass places it.
 */
public class XtrToolTipPopupWindow {

	protected PopupWindow popupWindow;
	protected View rootView;
	protected WindowManager windowManager;

	public XtrToolTipPopupWindow(Context context) {
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Must follow setContentView; a transparent background lets the content's own shape show and
	 * makes outside touches reach the window.
	 */
	protected void preShow() {
		if (rootView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(rootView);
	}

	public void setContentView(View root) {
		rootView = root;
		popupWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
