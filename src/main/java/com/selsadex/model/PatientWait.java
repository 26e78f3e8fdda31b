/*
 * Holds one wait-list entry, built on DoctorAppointment, adding its own wait-list id, doctor id,
 * queue number, date, home phone, notes and location name. getPojoFields names eighteen fields,
 * several of them inherited, waitListId serves as the primary key, and getInstance supplies fresh
 * objects of this type. The class is flagged as needing security, while the id, doctor, sequence
 * and date fields carry encrypt and decrypt both set to false.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

@XtrClassSecurity(needSecurity = true)
public class PatientWait extends DoctorAppointment
{
	@XtrFieldSecurity(decrypt = false,encrypt = false)
	private long waitListId;
	@XtrFieldSecurity(decrypt = false,encrypt = false)
	private long doctorId;
	@XtrFieldSecurity(decrypt = false,encrypt = false)
	private int waitListSeqNo;
	@XtrFieldSecurity(decrypt = false,encrypt = false)
	private String date;
	private String homePhoneNo;
	private String notes;
	private String locationName;


	@Override
	public String[] getPojoFields()
	{
		return new String[] {"userId" , "waitListId", "fname", "lname", "genderId", "date", "dateOfBirth", "locationId", "locationName", "doctorId", "homePhoneNo", "waitListSeqNo", "patientId", "lastTimestamp", "notes", "isDeleted", "patientBalanceAmt", "Mrn"};
	}

	@Override
	public String getPrimaryKey()
	{
		return "waitListId";
	}

	@Override
	public String getPrimaryKeyValue()
	{
		// The primary key value is the id as a decimal string, "0" while unset.
		return String.valueOf(waitListId);
	}

	@Override
	public XtrSQLWrapper getInstance()
	{
		return new PatientWait();
	}

	public long getWaitListId()
	{
		return waitListId;
	}

	public void setWaitListId(long waitListId)
	{
		this.waitListId = waitListId;
	}

	/**
	 * These overrides keep the doctor id in this class's own field.
	 */
	@Override
	public long getDoctorId()
	{
		return doctorId;
	}

	@Override
	public void setDoctorId(long doctorId)
	{
		this.doctorId = doctorId;
	}

	public int getWaitListSeqNo()
	{
		return waitListSeqNo;
	}

	public void setWaitListSeqNo(int waitListSeqNo)
	{
		this.waitListSeqNo = waitListSeqNo;
	}

	/**
	 * @return the date
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date)
	{
		this.date = date;
	}

	public String getHomePhoneNo()
	{
		return homePhoneNo;
	}

	public void setHomePhoneNo(String homePhoneNo)
	{
		this.homePhoneNo = homePhoneNo;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	/**
	 * @return the locationName
	 */
	@Override
	public String getLocationName()
	{
		return locationName;
	}

	/**
	 * @param locationName the locationName to set
	 */
	@Override
	public void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}
}
