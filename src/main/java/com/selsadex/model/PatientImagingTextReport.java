/*
 * Holds the text of one radiology report with its ids, delete flag and timestamp, and lists all
 * six fields in getPojoFields. The class is marked XtrClassSecurity(needSecurity = true), and
 * reportText is the only field without an XtrFieldSecurity(encrypt = false, decrypt = false) mark.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

/** A written (HTML) report of a radiology record. */
@XtrClassSecurity(needSecurity = true)
public class PatientImagingTextReport extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long patientRadiologyTextReportId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long patientRadiologyId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private long patientId;
	private String reportText;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private boolean isDeleted;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	private String lastTimestamp;

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	/**
	 * reportText has no setter here; patientId is the only field that can be set from outside this
	 * class.
	 */
	public String getReportText() {
		return reportText;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"patientRadiologyTextReportId", "patientRadiologyId", "patientId", "reportText", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "patientRadiologyTextReportId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientRadiologyTextReportId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientImagingTextReport();
	}
}
