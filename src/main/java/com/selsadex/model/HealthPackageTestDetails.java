package com.selsadex.model;

/**
 * One feature row, keyed by serviceFeatureId. It also holds the service it belongs to, a
 * parentServiceFeatureId, flags for media content and deletion, and a sequenceNumber.
 */
public class HealthPackageTestDetails extends XtrSQLWrapper{
	private long serviceFeatureId;
	private long serviceId;
	private String keyfeature;
	private long parentServiceFeatureId;
	private boolean isMediaContent;
	private boolean isDeleted;
	private int		sequenceNumber;
	
	@Override
	public String[] getPojoFields() {
		// Names match the field declarations one for one and in the same order. Add or rename here
		// whenever a field changes.
		return new String[]{
				"serviceFeatureId",
				"serviceId",
				"keyfeature",
				"parentServiceFeatureId",
				"isMediaContent",
				"isDeleted",
				"sequenceNumber"
				};
	}

	/**
	 * @return the serviceFeatureId
	 */
	public long getServiceFeatureId() {
		return serviceFeatureId;
	}

	/**
	 * @return the serviceId
	 */
	public long getServiceId() {
		return serviceId;
	}

	/**
	 * @return the keyfeature
	 */
	public String getKeyfeature() {
		return keyfeature;
	}

	/**
	 * @return the parentServiceFeatureId
	 */
	public long getParentServiceFeatureId() {
		return parentServiceFeatureId;
	}

	/**
	 * @return the isMediaContent
	 */
	public boolean isMediaContent() {
		return isMediaContent;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * @return the sequenceNumber
	 */
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * @param serviceFeatureId the serviceFeatureId to set
	 */
	public void setServiceFeatureId(long serviceFeatureId) {
		this.serviceFeatureId = serviceFeatureId;
	}

	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @param keyfeature the keyfeature to set
	 */
	public void setKeyfeature(String keyfeature) {
		this.keyfeature = keyfeature;
	}

	/**
	 * @param parentServiceFeatureId the parentServiceFeatureId to set
	 */
	public void setParentServiceFeatureId(long parentServiceFeatureId) {
		this.parentServiceFeatureId = parentServiceFeatureId;
	}

	/**
	 * @param isMediaContent the isMediaContent to set
	 */
	public void setMediaContent(boolean isMediaContent) {
		this.isMediaContent = isMediaContent;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * @param sequenceNumber the sequenceNumber to set
	 */
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public String getPrimaryKey() {
		return "serviceFeatureId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Gives "0" while serviceFeatureId is unset, because a long field starts at 0.
		return String.valueOf(this.serviceFeatureId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		// A fresh empty instance, not a copy of this one.
		return new HealthPackageTestDetails();
	}

}
