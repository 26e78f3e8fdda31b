/*
 * Holds one lab test result row that the XtrSQLWrapper base reads and writes. getPojoFields names
 * the stored columns, getPrimaryKey and getPrimaryKeyValue give the key column and its value, and
 * getInstance supplies blank rows. getPatientLabtestResult uses the base's getAll to load the
 * non-deleted results for one patient lab test and returns them as a typed list. The JSONArray
 * field patientLabtestResults is only reached through its accessors and is not in the column list.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

@XtrClassSecurity(needSecurity = true)
public class PatientLabtestResult extends XtrSQLWrapper {
	
	private String testName;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private long patientLabtestId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isDeleted;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String testId;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private boolean isAbnormal;  
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String lastTimestamp;
    @XtrFieldSecurity(encrypt = false, decrypt = false)
    private String obsUnits;

    private String onDate;
    private String observedValueType;
    private String observedValue;
   
		    
    @XtrFieldSecurity(encrypt = false, decrypt = false)
	private long patientLabtestResultId;
    @XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
    private JSONArray  patientLabtestResults;
	
	public long getPatientLabtestId() {
		return patientLabtestId;
	}

	public void setPatientLabtestId(long patientLabtestId) {
		this.patientLabtestId = patientLabtestId;
	}


    public String getObsUnits() {
        return obsUnits;
    }

    public void setObsUnits(String obsUnits) {
        this.obsUnits = obsUnits;
    }

    public JSONArray getPatientLabtestResults() {
        return patientLabtestResults;
    }

    public void setPatientLabtestResults(JSONArray patientLabtestResults) {
        this.patientLabtestResults = patientLabtestResults;
    }

    @Override
	public String getPrimaryKey() {
		
		// Must match an entry of getPojoFields; getPrimaryKeyValue supplies the matching value.
		return "patientLabtestResultId";
	}

	@Override
	public String[] getPojoFields() {
		// These are field names, not accessor names: onDate is read through getDate and
		// lastTimestamp through getLastTimeStamp, and patientLabtestResults is left out.
		return new String[] { "patientLabtestResultId",
				"testId",
		        "patientLabtestId",
		        "isAbnormal",
		        "observedValue",
		        "testName",
		        "observedValueType",
		        "onDate",
		        "isDeleted",
		        "lastTimestamp",
                "obsUnits"
        };


	}

	public String getTestId() {
		return testId;
	}


    /**
     * Reads and writes the same field as getPatientLabtestId and setPatientLabtestId.
     */
    public long getLabtestId()
    {
        return patientLabtestId;
    }


    public void setLabtestId(long patientLabtestId)
    {
        this.patientLabtestId=patientLabtestId;
    }

	public void setTestId(String testId) {
		this.testId = testId;
	}
	
	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getObservedValueType() {
		return observedValueType;
	}

	public void setObservedValueType(String observedValueType) {
		this.observedValueType = observedValueType;
	}

	public boolean isAbnormal() {
		return isAbnormal;
	}

	public void setAbnormal(boolean isAbnormal) {
		this.isAbnormal = isAbnormal;
	}

	public String getObservedValue() {
		return observedValue;
	}

	public void setObservedValue(String observedValue) {
		this.observedValue = observedValue;
	}

	/**
	 * Exposes the onDate field, which the column list names "onDate".
	 */
	public String getDate() {
		return onDate;
	}

	public void setDate(String onDate) {
		this.onDate = onDate;
	}
	
	public String getLastTimeStamp() {
		return lastTimestamp;
	}

	public void setLastTimeStamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public long getPatientLabtestResultId() {
		return patientLabtestResultId;
	}

	public void setPatientLabtestResultId(long patientLabtestResultId) {
		this.patientLabtestResultId = patientLabtestResultId;
	}
	
	public ArrayList<PatientLabtestResult> getPatientLabtestResult(long patientLabtestId,boolean isAll)
	{
		ArrayList<PatientLabtestResult> patientLabtestResult = new ArrayList<PatientLabtestResult>();
		// For patientLabtestId 42 this builds " where patientLabtestId = 42 and isDeleted = 0", so
		// rows with isDeleted set are filtered out; the id is a long, so only digits and a
		// possible minus sign enter the clause.
		String whereClause = " where patientLabtestId = " + patientLabtestId +" and isDeleted = 0";

		
		// Queries through a new blank instance, so no field of this object affects the lookup or
		// is changed by it; isAll goes to getAll unchanged.
		Iterator<?> iterator = (new PatientLabtestResult())
				.getAll(whereClause, isAll).iterator();
		while (iterator.hasNext()) {
			// An element of another type throws ClassCastException here; with no matching rows the
			// returned list is empty, not null.
			PatientLabtestResult labTestResult = PatientLabtestResult.class
					.cast(iterator.next());
			patientLabtestResult.add(labTestResult);
		}
		return patientLabtestResult;
	}

	@Override
	public String getPrimaryKeyValue() {
		// An unset id gives "0".
		return String.valueOf(patientLabtestResultId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PatientLabtestResult();
	}
	
}
