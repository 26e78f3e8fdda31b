/*
 * Row model for service features, read through the inherited table helpers. getPojoFields names
 * the stored columns, and getPrimaryKey with getPrimaryKeyValue identify a row by
 * service_feature_id. getServiceFeatureList turns the generic rows returned by getAll into typed
 * ServiceFeature objects. getHandler hands out one shared instance created on first use.
 */
package com.selsadex.model;

import java.util.List;
import java.util.Vector;

public class ServiceFeature extends XtrSQLWrapper {

	private String service_feature_id;
	private String service_id;
	private String key_feature;
	private String media_content;
	private int isMediaContent;
	private String last_timestamp;
	private int isDeleted;
	private int parent_service_feature_id;
	private int sequence_number;

	private static ServiceFeature tableHandler;

	@Override
	public String[] getPojoFields()
	{
		// Names follow the declared field order; the trailing comma before the closing brace is
		// legal in a Java array initializer.
		String pojoFields[] = new String[] { "service_feature_id",
				"service_id",
				"key_feature",

				"media_content",
				"isMediaContent",
				"last_timestamp",

				"isDeleted",
				"parent_service_feature_id",
				"sequence_number",

		};

		return pojoFields;
	}

	public String getService_feature_id() {
		return service_feature_id;
	}

	public void setService_feature_id(String service_feature_id) {
		this.service_feature_id = service_feature_id;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getKey_feature() {
		return key_feature;
	}

	public void setKey_feature(String key_feature) {
		this.key_feature = key_feature;
	}

	public String getMedia_content() {
		return media_content;
	}

	public void setMedia_content(String media_content) {
		this.media_content = media_content;
	}

	public int getIsMediaContent() {
		return isMediaContent;
	}

	public void setIsMediaContent(int isMediaContent) {
		this.isMediaContent = isMediaContent;
	}

	public String getLast_timestamp() {
		return last_timestamp;
	}

	public void setLast_timestamp(String last_timestamp) {
		this.last_timestamp = last_timestamp;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getParent_service_feature_id() {
		return parent_service_feature_id;
	}

	public void setParent_service_feature_id(int parent_service_feature_id) {
		this.parent_service_feature_id = parent_service_feature_id;
	}

	public int getSequence_number()
	{
		return sequence_number;
	}

	public void setSequence_number(int sequence_number)
	{
		this.sequence_number = sequence_number;
	}
	
	/**
	 * optionalQuery goes unchanged to getAll with true; this method adds no filter of its own, so
	 * the caller supplies the whole condition.
	 */
	public Vector<ServiceFeature>  getServiceFeatureList(String optionalQuery){
		
		ServiceFeature sFeature= new ServiceFeature();
		List<XtrSQLWrapper> sfList= sFeature.getAll(optionalQuery, true);
		Vector<ServiceFeature> serviceFeatureList= new Vector<ServiceFeature>();
		
		for (XtrSQLWrapper item : sfList)
		{
			// Each row is cast to ServiceFeature, and the cast throws if getAll returns another
			// type.
			serviceFeatureList.add(ServiceFeature.class.cast(item));
		}
		return serviceFeatureList;
	}
	
	@Override
	public String getPrimaryKey()
	{
		return "service_feature_id";
	}

	@Override
	public String getPrimaryKeyValue()
	{
		// service_feature_id is a String, so a never-set id yields the text "null".
		return String.valueOf(service_feature_id);
	}

	@Override
	public XtrSQLWrapper getInstance()
	{
		return new ServiceFeature();
	}

	/**
	 * Lazily creates the shared instance on the first call and returns it afterwards.
	 */
	public static ServiceFeature getHandler()
	{
		if (tableHandler == null)
		{
			tableHandler = new ServiceFeature();
		}
		return tableHandler;
	}


}
