/*
 * Describes one report file of a lab test: ids, the code id, a report name, file name, extension,
 * stored path, length, flags and the raw bytes. getPojoFields names ten fields in declaration
 * order and leaves out fileData. XtrJsonExpose is true on the lab test id, code id, report name,
 * file name, extension and length and false on fileData; the report id, path, delete flag and
 * timestamp are unmarked.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

/** A report file of a lab test; its bytes travel only with the upload. */
public class PatientLabtestReport extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	private long patientLabtestReportId;
	@XtrJsonExpose(jsonSerialize = true)
	private long patientLabtestId;
	@XtrJsonExpose(jsonSerialize = true)
	private long codeId;
	@XtrJsonExpose(jsonSerialize = true)
	private String labReportName;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileName;
	@XtrJsonExpose(jsonSerialize = true)
	private String fileExtension;
	private String filePath;
	@XtrJsonExpose(jsonSerialize = true)
	private int fileLength;
	private boolean isDeleted;
	private String lastTimestamp;
	@XtrJsonExpose(jsonSerialize = false)
	private byte[] fileData;

	public long getPatientLabtestReportId() {
		return patientLabtestReportId;
	}

	public void setPatientLabtestReportId(long patientLabtestReportId) {
		this.patientLabtestReportId = patientLabtestReportId;
	}

	public void setPatientLabtestId(long patientLabtestId) {
		this.patientLabtestId = patientLabtestId;
	}

	public void setCodeId(long codeId) {
		this.codeId = codeId;
	}

	public String getLabReportName() {
		return labReportName;
	}

	public void setLabReportName(String labReportName) {
		this.labReportName = labReportName;
	}

	/**
	 * The accessors spell Filename with a lower-case n, while the field and the listed column are
	 * fileName.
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

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientLabtestReportId", "patientLabtestId", "codeId", "labReportName", "fileName", "fileExtension",
				"filePath", "fileLength", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientLabtestReportId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientLabtestReportId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientLabtestReport();
	}
}
