/*
 * Plain Serializable value object for one encounter's closing file: patient and encounter ids,
 * encounter date, file path with its extension kept apart, and a deleted flag, each with a getter
 * and setter.
 */
package com.selsadex.model;

import java.io.Serializable;

/** The closing (discharge) PDF of an encounter, as shared between users. */
public class CloseChartFile implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long patientId;
	private boolean isDeleted;
	private String filePath;
	private String fileExtension;
	private long encounterId;
	private String encounterDate;

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}

	public String getEncounterDate() {
		return encounterDate;
	}

	public void setEncounterDate(String encounterDate) {
		this.encounterDate = encounterDate;
	}
}
