package com.selsadex.model;

/**
 * One note row, keyed by serviceFeatureNotesId. It also carries a serviceFeatureId and a deleted
 * flag.
 */
public class HealthPackageInstructions extends XtrSQLWrapper{
	private long serviceFeatureNotesId;
	private long serviceFeatureId;
	private String keyfeature;
	private String notes;
	private boolean isDeleted;
	
	/**
	 * Names match the field declarations above one for one and in the same order. Keep this list
	 * in step when a field is added or renamed.
	 */
	@Override
	public String[] getPojoFields() {
		return new String[]{
				"serviceFeatureNotesId",
				"serviceFeatureId",
				"keyfeature",
				"notes",
				"isDeleted"
		};
	}

	/**
	 * @return the serviceFeatureNotesId
	 */
	public long getServiceFeatureNotesId() {
		return serviceFeatureNotesId;
	}

	/**
	 * @return the serviceFeatureId
	 */
	public long getServiceFeatureId() {
		return serviceFeatureId;
	}

	/**
	 * @return the keyfeature
	 */
	public String getKeyfeature() {
		return keyfeature;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * @param serviceFeatureNotesId the serviceFeatureNotesId to set
	 */
	public void setServiceFeatureNotesId(long serviceFeatureNotesId) {
		this.serviceFeatureNotesId = serviceFeatureNotesId;
	}

	/**
	 * @param serviceFeatureId the serviceFeatureId to set
	 */
	public void setServiceFeatureId(long serviceFeatureId) {
		this.serviceFeatureId = serviceFeatureId;
	}

	/**
	 * @param keyfeature the keyfeature to set
	 */
	public void setKeyfeature(String keyfeature) {
		this.keyfeature = keyfeature;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public String getPrimaryKey() {
		return "serviceFeatureNotesId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key is the id as decimal text, e.g. 42 gives "42". An object whose id was never set
		// gives "0", since a long field starts at 0.
		return String.valueOf(this.serviceFeatureNotesId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		// Returns a new empty object, not a copy of this one.
		return new HealthPackageInstructions();
	}
}
