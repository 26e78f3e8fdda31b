/*
 * Stores one doctor's consultation fee through XtrSQLWrapper and looks up the fee for a doctor id
 * among rows not marked deleted.
 */
package com.selsadex.model;

import java.util.LinkedList;

/** Consultation fee of a doctor (synced master data). */
public class DoctorFeeSheet extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long doctor_fee_sheet_id;
	private String doctorId;
	private String fee;
	private boolean isDeleted;
	private String lastTimestamp;

	/** The doctor's fee, or null when none is stored. */
	public String getFeeByDoctorId(String doctorId) {
		// The doctor id is bound to the ? placeholder; deleted rows are excluded, and when several
		// rows match the first one returned is used.
		LinkedList<DoctorFeeSheet> fees = getAll("where doctorId = ? and isDeleted = 0", false, doctorId);
		return fees.isEmpty() ? null : fees.getFirst().fee;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"doctor_fee_sheet_id", "doctorId", "fee", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "doctor_fee_sheet_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(doctor_fee_sheet_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new DoctorFeeSheet();
	}
}
