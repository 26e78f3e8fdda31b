/*
 * Plain data holder with no logic: a service id and name, a sequence number and one key-feature
 * text, each with a getter and a setter, filled field by field by its reader.
 */
package com.selsadex.model;

/** A service with one of its key features, read by DatabaseHandler.getAboutUsListForQuery. */
public class AboutUs {
	private int service_id;
	private String service_name;
	private int sequence_number;
	private String key_feature;

	public int getService_id() {
		return service_id;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public int getSequence_number() {
		return sequence_number;
	}

	public void setSequence_number(int sequence_number) {
		this.sequence_number = sequence_number;
	}

	public String getKey_feature() {
		return key_feature;
	}

	public void setKey_feature(String key_feature) {
		this.key_feature = key_feature;
	}
}
