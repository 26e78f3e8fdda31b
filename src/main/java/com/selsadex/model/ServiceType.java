/*
 * Row model for service types, keyed by the numeric service_type_id, with one lookup from a type
 * name to its background image. getImageUrlByServiceType builds a LIKE query on service_type_name,
 * reads the first row getAll returns and yields its background_image. When no row matches, it
 * yields an empty string. getHandler hands out one shared instance created on first use.
 */
package com.selsadex.model;

import java.util.List;

public class ServiceType extends XtrSQLWrapper {

	private int service_type_id;
	private String service_type_name;
	private String description;
	private String background_image;
	private String foreground_image;
	private String url;
	private int isStdService;
	private String last_timestamp;
	private int isDeleted;
	
	private static ServiceType tableHandler;

	@Override
	public String[] getPojoFields()
	{
		// Each name matches a field declared above, in the same order.
		String pojoFields[] = new String[] { "service_type_id",
				"service_type_name",
				"description",
				"background_image",
				"foreground_image",
				"url",
				"isStdService",
				"last_timestamp",
				"isDeleted"
		};

		return pojoFields;
	}

	public int getService_type_id()
	{
		return service_type_id;
	}

	public void setService_type_id(int service_type_id)
	{
		this.service_type_id = service_type_id;
	}

	public String getService_type_name()
	{
		return service_type_name;
	}

	public void setService_type_name(String service_type_name)
	{
		this.service_type_name = service_type_name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getBackground_image()
	{
		return background_image;
	}

	public void setBackground_image(String background_image)
	{
		this.background_image = background_image;
	}

	public String getForeground_image()
	{
		return foreground_image;
	}

	public void setForeground_image(String foreground_image)
	{
		this.foreground_image = foreground_image;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getIsStdService()
	{
		return isStdService;
	}

	public void setIsStdService(int isStdService)
	{
		this.isStdService = isStdService;
	}

	public String getLast_timestamp()
	{
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp)
	{
		this.last_timestamp = last_timestamp;
	}

	public int getIsDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted)
	{
		this.isDeleted = isDeleted;
	}
	


	@Override
	public String getPrimaryKey()
	{
		return "service_type_id";
	}

	@Override
	public String getPrimaryKeyValue()
	{
		// Converts the int key to text, e.g. 7 becomes "7"; an unset id gives "0".
		return String.valueOf(service_type_id);
	}

	/**
	 * Used to return the url of a service type corresponding to the service type name.
	 */
	public String getImageUrlByServiceType(String serviceTypeName){
		// Empty string is the result whenever no row is found.
		String serviceTypeImage="";
		// escape single quotes so the name cannot break out of the SQL literal
		String escapedName = serviceTypeName == null ? null : serviceTypeName.replace("'", "''");
		// The name is used as a LIKE pattern, so % or _ in it act as wildcards; a null name is
		// concatenated as the text null inside the quotes.
		String query= "select background_image from ServiceType where service_type_name like '"+ escapedName + "'";
		
		List<XtrSQLWrapper> objList= getAll(query, true);
		// Both a null and an empty result list leave the empty-string default in place.
		if(objList!=null && objList.size()>0){
			ServiceType serviceType=(ServiceType) objList.get(0);
			serviceTypeImage=serviceType.getBackground_image();
		}

		
		return serviceTypeImage;
	}
	 
	@Override
	public XtrSQLWrapper getInstance()
	{
		return new ServiceType();
	}

	/**
	 * Lazily creates the shared instance on the first call and returns it afterwards.
	 */
	public static ServiceType getHandler()
	{
		if (tableHandler == null)
		{
			tableHandler = new ServiceType();
		}
		return tableHandler;
	}

	

}
