/*
 * Maps one department row (id, name, deletion flag and last timestamp) onto XtrSQLWrapper table
 * handling, with department_id as the primary key and one shared instance from getHandler.
 */
package com.selsadex.model;

public class Department extends XtrSQLWrapper 
{
	/**
	 * Created on the first getHandler call and reused afterwards, whereas getInstance returns a
	 * new object on each call.
	 */
	private static Department tableHandler = null;
	private int department_id;
	private String name;
	private String is_deleted;
	private String last_timestamp;

	@Override
	public String[] getPojoFields() 
	{
		// These strings match the field names exactly.
		return new String[] { "department_id", "name", "is_deleted", "last_timestamp" };
	}

	@Override
	public XtrSQLWrapper getInstance() 
	{
		return new Department();
	}

	public int getDepartment_id() 
	{
		return department_id;
	}

	public void setDepartment_id(int department_id) 
	{
		this.department_id = department_id;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}
	
	public String getIsDeleted() 
	{
		return is_deleted;
	}

	public void setIsDeleted(String is_deleted) 
	{
		this.is_deleted = is_deleted;
	}

	public String getLast_timestamp() 
	{
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) 
	{
		this.last_timestamp = last_timestamp;
	}

	@Override
	public String getPrimaryKey() 
	{
		return "department_id";
	}

	@Override
	public String getPrimaryKeyValue() 
	{
		// Gives the int id as text, so 42 becomes "42" and an unset id gives "0".
		return String.valueOf(department_id);
	}
	
	public static Department getHandler()
	{
		if(tableHandler == null)
			tableHandler = new Department();
		return tableHandler;
	}
}
