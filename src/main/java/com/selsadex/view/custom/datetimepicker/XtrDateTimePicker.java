package com.selsadex.view.custom.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date picker and a time picker, seeded with a given moment. OK hands the picked
 * date and time (seconds zero) to the listener, or after a rebuild to the parent fragment that is one;
 * Cancel closes without a call.
 */
public class XtrDateTimePicker extends DialogFragment {

	private XtrOnDateTimeSetListener onDateTimeSetListener;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public static XtrDateTimePicker newInstance(String title, Date date) {
		XtrDateTimePicker picker = new XtrDateTimePicker();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putLong("date", (date != null ? date : new Date()).getTime());
		picker.setArguments(bundle);
		return picker;
	}

	public void setOnDateTimeSetListener(XtrOnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getArguments().getLong("date", System.currentTimeMillis()));

		datePicker = new DatePicker(getActivity());
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(getActivity());
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(scrollView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A rebuilt dialog has lost its listener; one shown from a fragment's child manager
						// hands the date to that fragment instead.
						if (onDateTimeSetListener == null && getParentFragment() instanceof XtrOnDateTimeSetListener) {
							onDateTimeSetListener = (XtrOnDateTimeSetListener) getParentFragment();
						}
						if (onDateTimeSetListener != null) {
							onDateTimeSetListener.DateTimeSet(getSelectedDate());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		String title = getArguments().getString("title");
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		return builder.create();
	}

	@SuppressWarnings("deprecation")
	private Date getSelectedDate() {
		datePicker.clearFocus();
		timePicker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return calendar.getTime();
	}
}
