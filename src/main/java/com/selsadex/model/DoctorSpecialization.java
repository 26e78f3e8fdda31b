/*
 * Maps a doctor specialization record for the XtrSQLWrapper base and adds local-database lookups
 * over it. One lookup finds a single row by id. Two others list visible specializations that at
 * least one non-deleted doctor uses, the second narrowed by a name prefix. All three build SQL
 * text and run it through getAll on a fresh instance.
 */
package com.selsadex.model;

import com.selsadex.PrxLogger;

import java.util.ArrayList;
import java.util.List;

public class DoctorSpecialization extends XtrSQLWrapper {

	private String specializationId;
	private String specialization;

	/**
	 * Stored as an int; getIsDeleted, isDeleted, setIsDeleted and setDeleted all read or write
	 * this same field.
	 */
	private int isDeleted;
	private String code;
	private int canShow;
	private String organ;
	private String lastTimestamp;

	@Override
	public String[] getPojoFields(){
		return new String[]{"specializationId", "specialization", "isDeleted", "code", "canShow", "organ", "lastTimestamp"};
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Reads and writes lastTimestamp despite the differently spelled method name.
	 */
	public String getLast_timeStamp() {
		return lastTimestamp;
	}

	public void setLast_timeStamp(String last_timeStamp) {
		this.lastTimestamp = last_timeStamp;
	}

	public String getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(String specializationId) {
		this.specializationId = specializationId;
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public int isDeleted() {
		return isDeleted;
	}

	public void setDeleted(int i) {
		this.isDeleted = i;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


	public int getCanShow() {
		return canShow;
	}

	public void setCanShow(int canShow) {
		this.canShow = canShow;
	}

	/**
	 * Returns the first matching row, or null when none matches. The id is quoted as SQL text, so
	 * a'b becomes 'a''b'. A null id yields specializationId = null, which in SQL matches no row,
	 * so the result is null.
	 */
	public DoctorSpecialization getSpecializationBySpecializationId(
			String specializationId2) {
		// quote the id as an SQL string literal, escaping embedded quotes
		String idLiteral = specializationId2 == null ? "null" : "'" + specializationId2.replace("'", "''") + "'";
		String whereClause = " where specializationId = " + idLiteral;
		// Only a where clause with false is passed here, whereas both list methods pass a full
		// select with true.
		List<XtrSQLWrapper> list = new DoctorSpecialization().getAll(whereClause, false);
		DoctorSpecialization speialization = null;

		if (list.size() > 0) {
			speialization = (DoctorSpecialization) list.get(0);
		}
		return speialization;
	}

	public ArrayList<DoctorSpecialization> getSpecializationList() {
		ArrayList<DoctorSpecialization> specializationList = new ArrayList<DoctorSpecialization>();
		// Keeps only rows with canShow=1 whose id appears on a Doctor row with isDeleted = 0,
		// sorted by name ascending; only three columns are selected.
		String query = "select specializationId ,specialization,canShow from DoctorSpecialization where canShow=1 and specializationId in (select specializationId from Doctor where isDeleted = 0 ) order by specialization ASC";
		List<XtrSQLWrapper> list = new DoctorSpecialization().getAll(query, true);

		DoctorSpecialization specialization;
		for (XtrSQLWrapper obj_specialization : list) {
			specialization = DoctorSpecialization.class.cast(obj_specialization);
			PrxLogger.d("XtrSQLWrapperSpecializationId ()",
					"SpecializationId id=" + specialization.getSpecializationId());
			specializationList.add(specialization);
		}

		return specializationList;
	}

	public ArrayList<DoctorSpecialization> getSpecializationList(String searchText) {
		ArrayList<DoctorSpecialization> specializationList = new ArrayList<DoctorSpecialization>();
		// escape quotes so the search text stays inside the SQL string literal
		String escapedText = searchText == null ? null : searchText.replace("'", "''");
		// Prefix match: after doubling quotes, car becomes like 'car%'. Any % or _ the user types
		// still acts as a LIKE wildcard.
		String query = "Select specializationId,specialization,canShow from DoctorSpecialization where canShow=1  and specializationId in (select specializationId from Doctor where isDeleted = 0 ) " +
				"and specialization like '"+escapedText+"%' order by specialization";
		List<XtrSQLWrapper> list = new DoctorSpecialization().getAll(query, true);

		DoctorSpecialization specialization;
		for (XtrSQLWrapper obj_specialization : list) {
			specialization = DoctorSpecialization.class.cast(obj_specialization);
			PrxLogger.d("XtrSQLWrapperSpecializationId ()",
					"SpecializationId id=" + specialization.getSpecializationId());
			specializationList.add(specialization);
		}

		return specializationList;
	}



	public String getOrgan() {
		return organ;
	}

	public void setOrgan(String organ) {
		this.organ = organ;
	}


	@Override
	public String getPrimaryKey() {
		return "specializationId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// String.valueOf on a null id returns the text "null".
		return String.valueOf(this.specializationId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new DoctorSpecialization();
	}
}
