package com.selsadex.model;

/** Feedback a person gave at a location; cleared with the rest of the user's data on logout. */
public class PersonFeedback extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long personFeedbackId;
	private long personId;
	private long locationId;
	private String lastTimestamp;

	@Override
	public String[] getPojoFields() {
		return new String[] {"personFeedbackId", "personId", "locationId", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "personFeedbackId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(personFeedbackId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PersonFeedback();
	}
}
