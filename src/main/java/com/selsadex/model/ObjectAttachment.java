/*
 * Holds one file attachment row for an encounter, with its object, patient, category, name,
 * extension, path and sizes, persisted through XtrSQLWrapper keyed by objectAttachmentId. Fields
 * marked XtrJsonExpose with jsonSerialize true carry the metadata. fileData is marked false and is
 * absent from getPojoFields, so the bytes live only on the object and are not part of the stored
 * row.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

/** A file attached to an encounter (visit or lab order); its bytes travel only with the upload. */
public class ObjectAttachment extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	private long objectAttachmentId;
	@XtrJsonExpose(jsonSerialize = true)
	private long objectId;
	@XtrJsonExpose(jsonSerialize = true)
	private String objectTypeId;
	@XtrJsonExpose(jsonSerialize = true)
	private long encounterId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientId;
	@XtrJsonExpose(jsonSerialize = true)
	private String attachmentCategoryId;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileName;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileExtension;
	/**
	 * filePath has no XtrJsonExpose mark and only a getter, but it is among the stored columns.
	 */
	private String filePath;
	@XtrJsonExpose(jsonSerialize = true)
	private int fileLength;
	@XtrJsonExpose(jsonSerialize = true)
	private int fileSize;
	private boolean isDeleted;
	private String lastTimestamp;
	@XtrJsonExpose(jsonSerialize = false)
	private byte[] fileData;

	public long getObjectAttachmentId() {
		return objectAttachmentId;
	}

	public void setObjectAttachmentId(long objectAttachmentId) {
		this.objectAttachmentId = objectAttachmentId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public void setObjectTypeId(String objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public void setAttachmentCategoryId(String attachmentCategoryId) {
		this.attachmentCategoryId = attachmentCategoryId;
	}

	/**
	 * The accessors spell it Filename, while the field and its column name are fileName.
	 */
	public String getFilename() {
		return fileName;
	}

	public void setFilename(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	@Override
	public String[] getPojoFields() {
		// Every field except fileData is listed here, including objectAttachmentId and filePath,
		// which carry no XtrJsonExpose mark.
		return new String[] {"objectAttachmentId", "objectId", "objectTypeId", "encounterId", "patientId", "attachmentCategoryId",
				"fileName", "fileExtension", "filePath", "fileLength", "fileSize", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "objectAttachmentId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(objectAttachmentId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new ObjectAttachment();
	}
}
