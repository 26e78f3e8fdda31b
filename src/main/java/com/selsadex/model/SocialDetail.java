/*
 * Holds one answer row: response id, patient, chosen option, its parent option, option type code,
 * delete flag, timestamp and an in-memory valueChanged flag. getPojoFields lists seven fields and
 * leaves out valueChanged. XtrJsonExpose true marks only patientId, the two option ids and
 * selOptionTypeCode.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

/** A patient's answer to a lifestyle question; choosing an answer marks it changed for upload. */
public class SocialDetail extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	@XtrJsonExpose(jsonSerialize = false)
	private long mhxQuesResponseId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientId;
	@XtrJsonExpose(jsonSerialize = true)
	private long templateCategoryOptionId;
	@XtrJsonExpose(jsonSerialize = true)
	private long parentTemplateCategoryOptionId;
	@XtrJsonExpose(jsonSerialize = true)
	private String selOptionTypeCode;
	@XtrJsonExpose(jsonSerialize = false)
	private boolean isDeleted;
	@XtrJsonExpose(jsonSerialize = false)
	private String lastTimestamp;
	/**
	 * Starts false on a new instance and is cleared only by setValueChanged(false).
	 */
	@XtrJsonExpose(jsonSerialize = false)
	private boolean valueChanged;

	public long getMhxQuesResponseId() {
		return mhxQuesResponseId;
	}

	public void setMhxQuesResponseId(long mhxQuesResponseId) {
		this.mhxQuesResponseId = mhxQuesResponseId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getTemplateCategoryOptionId() {
		return templateCategoryOptionId;
	}

	public void setTemplateCategoryOptionId(long templateCategoryOptionId) {
		this.templateCategoryOptionId = templateCategoryOptionId;
		// Sets the flag on every call, even when the new option id equals the old one, so
		// restoring the same value still marks the row as changed.
		valueChanged = true;
	}

	public long getParentTemplateCategoryOptionId() {
		return parentTemplateCategoryOptionId;
	}

	/**
	 * Changing the parent option or the type code does not touch valueChanged.
	 */
	public void setParentTemplateCategoryOptionId(long parentTemplateCategoryOptionId) {
		this.parentTemplateCategoryOptionId = parentTemplateCategoryOptionId;
	}

	public void setSelOptionTypeCode(String selOptionTypeCode) {
		this.selOptionTypeCode = selOptionTypeCode;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isValueChanged() {
		return valueChanged;
	}

	public void setValueChanged(boolean valueChanged) {
		this.valueChanged = valueChanged;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"mhxQuesResponseId", "patientId", "templateCategoryOptionId", "parentTemplateCategoryOptionId",
				"selOptionTypeCode", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "mhxQuesResponseId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key text is the decimal response id, for example "0" when it was never set.
		return String.valueOf(mhxQuesResponseId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new SocialDetail();
	}
}
