/*
 * Describes one patient document record: ids, name, title, type, extension, stored path, comment,
 * date and flags, plus the raw bytes in fileData. getPojoFields lists twelve names, every field
 * except serialVersionUID and fileData, so the bytes sit outside that list. XtrJsonExpose marks
 * set true separate the descriptive fields from fileData, which is marked false, and from the
 * unmarked path, flags and timestamp.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

/** A document a patient uploaded; its bytes travel only with the upload and live encrypted in the app folder. */
public class PatientDocument extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	@XtrJsonExpose(jsonSerialize = true)
	private long fileId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientId;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileName;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileTitle;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileType;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileExtension;
	/**
	 * filePath has no setter and no XtrJsonExpose mark, so in this class it can only be read back
	 * through getFilePath.
	 */
	private String filePath;
	@XtrJsonExpose(jsonSerialize = true)
	private String comment;
	@XtrJsonExpose(jsonSerialize = true)
	private String creationDate;
	private boolean isDeleted;
	private boolean isFromSharing;
	private String lastTimestamp;
	@XtrJsonExpose(jsonSerialize = false)
	private byte[] fileData;

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Named getIsDeleted rather than isDeleted; isDeleted and isFromSharing have getters but no
	 * setters here.
	 */
	public boolean getIsDeleted() {
		return isDeleted;
	}

	public boolean isFromSharing() {
		return isFromSharing;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"fileId", "patientId", "fileName", "fileTitle", "fileType", "fileExtension", "filePath", "comment",
				"creationDate", "isDeleted", "isFromSharing", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "fileId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The long id becomes its decimal text, so a document whose fileId was never set gives
		// "0".
		return String.valueOf(fileId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientDocument();
	}
}
