package com.selsadex.view.custom.datetimepicker;

import java.util.Date;

/**
 * Receives the date and time picked in XtrDateTimePicker.
 */
public interface XtrOnDateTimeSetListener {
	void DateTimeSet(Date date);
}
