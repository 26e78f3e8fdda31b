/*
 * Plain holder pairing a feature id with its text through getters and setters; it does not extend
 * XtrSQLWrapper, so it carries no field list, key or instance factory.
 */
package com.selsadex.model;

/** A top-level feature of a test package, read by DatabaseHandler.getPackageDetailsParentIDs. */
public class PackageTestHeader {
	private long service_feature_id;
	private String key_feature;

	public long getService_feature_id() {
		return service_feature_id;
	}

	public void setService_feature_id(long service_feature_id) {
		this.service_feature_id = service_feature_id;
	}

	public String getKey_feature() {
		return key_feature;
	}

	public void setKey_feature(String key_feature) {
		this.key_feature = key_feature;
	}
}
