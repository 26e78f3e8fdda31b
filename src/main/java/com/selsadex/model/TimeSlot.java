/*
 * Holds one time label, such as "09:30 AM", and a checked flag; both fields are set by the
 * constructor and changed through the setters.
 */
package com.selsadex.model;

public class TimeSlot {
	boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}

	String timeSlot;
	
	public TimeSlot(boolean checked, String timeSlot) {
		super();
		this.checked = checked;
		this.timeSlot = timeSlot;
	}
	
	
}
