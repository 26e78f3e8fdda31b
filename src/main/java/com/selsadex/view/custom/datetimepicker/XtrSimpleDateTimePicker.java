package com.selsadex.view.custom.datetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Shorthand for showing an XtrDateTimePicker: make builds it with its listener and fragment
 * manager, show puts it on screen.
 */
public class XtrSimpleDateTimePicker {

	private static final String TAG = XtrSimpleDateTimePicker.class.getSimpleName();

	private final XtrDateTimePicker dateTimePicker;
	private final FragmentManager fragmentManager;

	private XtrSimpleDateTimePicker(XtrDateTimePicker dateTimePicker, FragmentManager fragmentManager) {
		this.dateTimePicker = dateTimePicker;
		this.fragmentManager = fragmentManager;
	}

	public static XtrSimpleDateTimePicker make(String title, Date date, XtrOnDateTimeSetListener listener,
			FragmentManager fragmentManager) {
		XtrDateTimePicker picker = XtrDateTimePicker.newInstance(title, date);
		picker.setOnDateTimeSetListener(listener);
		return new XtrSimpleDateTimePicker(picker, fragmentManager);
	}

	public void show() {
		dateTimePicker.show(fragmentManager, TAG);
	}
}
