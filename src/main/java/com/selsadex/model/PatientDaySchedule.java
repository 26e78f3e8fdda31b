/*
 * Keeps one patient's four meal times as strings and supplies the XtrSQLWrapper overrides that
 * name these five fields and use the patient id as the key column. The times are stored as given,
 * with no format check here.
 */
package com.selsadex.model;

/** A patient's usual meal times, one row per patient. */
public class PatientDaySchedule extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	/**
	 * Has a setter only; within this class it is read just by getPrimaryKeyValue, which turns it
	 * into text such as "42" for patient 42.
	 */
	private long patientId;
	private String breakfast;
	private String lunch;
	private String snacks;
	private String dinner;

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getBreakfast() {
		return breakfast;
	}

	public void setBreakfast(String breakfast) {
		this.breakfast = breakfast;
	}

	public String getLunch() {
		return lunch;
	}

	public void setLunch(String lunch) {
		this.lunch = lunch;
	}

	public String getSnacks() {
		return snacks;
	}

	public void setSnacks(String snacks) {
		this.snacks = snacks;
	}

	public String getDinner() {
		return dinner;
	}

	public void setDinner(String dinner) {
		this.dinner = dinner;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientId", "breakfast", "lunch", "snacks", "dinner"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientDaySchedule();
	}
}
