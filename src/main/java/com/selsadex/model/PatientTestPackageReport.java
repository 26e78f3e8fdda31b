/*
 * Stores one attachment row for an encounter: attachment id, object id and type id, encounter id,
 * file name, extension, path, delete flag, timestamp and category id. Every field has a setter and
 * none has a getter. getPojoFields lists all ten, with objectAttachmentId as the key column.
 */
package com.selsadex.model;

/** A report file attached to a patient's test package encounter. */
public class PatientTestPackageReport extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	/**
	 * Key column and the only long id; objectId, objectTypeId, encounterId and
	 * attachmentCategoryId are ints.
	 */
	private long objectAttachmentId;
	private int objectId;
	private int objectTypeId;
	private int encounterId;
	private String fileName;
	private String fileExtension;
	private String filePath;
	private boolean isDeleted;
	private String lastTimestamp;
	private int attachmentCategoryId;

	public void setObjectAttachmentId(long objectAttachmentId) {
		this.objectAttachmentId = objectAttachmentId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setObjectTypeId(int objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public void setEncounterId(int encounterId) {
		this.encounterId = encounterId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The name is spelled setisDeleted with a lower-case i, and callers have to use that exact
	 * spelling.
	 */
	public void setisDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public void setAttachmentCategoryId(int attachmentCategoryId) {
		this.attachmentCategoryId = attachmentCategoryId;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"objectAttachmentId", "objectId", "objectTypeId", "encounterId", "fileName", "fileExtension", "filePath",
				"isDeleted", "lastTimestamp", "attachmentCategoryId"};
	}

	@Override
	public String getPrimaryKey() {
		return "objectAttachmentId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key text is the decimal attachment id, for example "301" for id 301.
		return String.valueOf(objectAttachmentId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientTestPackageReport();
	}
}
