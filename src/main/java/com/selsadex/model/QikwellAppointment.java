/*
 * Holds one appointment's date, time, doctor, procedure, person id and patient name and email,
 * with a getter and setter for each. The name and email accessors use underscore names, while
 * their fields do not.
 */
package com.selsadex.model;

public class QikwellAppointment
{
	private String date;
	private String time;
	private String doctor;
	private String procedure;
	/**
	 * The only numeric field; everything else is stored as text.
	 */
	private long personId;
	private String patientName;
	private String patientEmail;

	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	public String getDoctor()
	{
		return doctor;
	}
	public void setDoctor(String doctor)
	{
		this.doctor = doctor;
	}
	public String getProcedure()
	{
		return procedure;
	}
	public void setProcedure(String procedure)
	{
		this.procedure = procedure;
	}

	public long getPersonId()
	{
		return personId;
	}

	public void setPersonId(long personId)
	{
		this.personId = personId;
	}
	public String getPatient_name()
	{
		return patientName;
	}
	public void setPatient_name(String patient_name)
	{
		this.patientName = patient_name;
	}
	public String getPatient_email()
	{
		return patientEmail;
	}
	public void setPatient_email(String patient_email)
	{
		this.patientEmail = patient_email;
	}
}
