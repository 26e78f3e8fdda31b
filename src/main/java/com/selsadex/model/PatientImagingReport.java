/*
 * Describes one report file of a radiology record, holding ids, name, extension, stored path,
 * flags and the raw bytes. getPojoFields names eight fields in declaration order and leaves out
 * fileData. XtrJsonExpose is true on the radiology id, patient id, name and extension and false on
 * fileData, while the report id, path, delete flag and timestamp carry no mark.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

/** A report file of a radiology record; its bytes travel only with the upload. */
public class PatientImagingReport extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	/**
	 * Key column of the record; it has both a getter and a setter, unlike patientRadiologyId and
	 * patientId, which can only be set here.
	 */
	private long patientRadiologyReportId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientRadiologyId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientId;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileName;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileExtension;
	private String filePath;
	private boolean isDeleted;
	private String lastTimestamp;
	@XtrJsonExpose(jsonSerialize = false)
	private byte[] fileData;

	public long getPatientRadiologyReportId() {
		return patientRadiologyReportId;
	}

	public void setPatientRadiologyReportId(long patientRadiologyReportId) {
		this.patientRadiologyReportId = patientRadiologyReportId;
	}

	public void setPatientRadiologyId(long patientRadiologyId) {
		this.patientRadiologyId = patientRadiologyId;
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

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * filePath has a getter but no setter in this class.
	 */
	public String getFilePath() {
		return filePath;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientRadiologyReportId", "patientRadiologyId", "patientId", "fileName", "fileExtension", "filePath",
				"isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientRadiologyReportId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientRadiologyReportId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientImagingReport();
	}
}
