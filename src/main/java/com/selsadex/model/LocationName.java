package com.selsadex.model;

/** A place suggestion: its description and the place reference used to look it up. */
public class LocationName {
	private String name;
	private String reference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
