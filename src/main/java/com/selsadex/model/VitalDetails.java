/*
 * Holds one vital of a group: its ids, display name, code and unit, the picker's whole-number
 * limits with a step size, and a normal range. Setters fill it and getters read it back, but
 * vitalGroupId, picker and mlovId have setters and no getters.
 */
package com.selsadex.model;

/** A vital of a group with its picker limits and normal range (DatabaseHandler.getVitalDetailsMapByGroupId). */
public class VitalDetails {
	private int vitalGroupId;
	private int vitalId;
	private int picker;
	private String vitalName;
	private String vitalCode;
	private int mlovId;
	private String vitalUnit;
	/**
	 * The picker limits are ints while steps is a float, so a picker can move in fractional steps
	 * such as 0.5 between whole-number bounds.
	 */
	private int minValue;
	private int maxValue;
	private float steps;
	private int vitalTypeId;
	/**
	 * The normal range is kept as floats apart from the picker limits; nothing here checks that it
	 * falls inside them.
	 */
	private float fromValue;
	private float toValue;

	public void setVitalGroupId(int vitalGroupId) {
		this.vitalGroupId = vitalGroupId;
	}

	public int getVitalId() {
		return vitalId;
	}

	public void setVitalId(int vitalId) {
		this.vitalId = vitalId;
	}

	public void setPicker(int picker) {
		this.picker = picker;
	}

	public String getVitalName() {
		return vitalName;
	}

	public void setVitalName(String vitalName) {
		this.vitalName = vitalName;
	}

	public String getVitalCode() {
		return vitalCode;
	}

	public void setVitalCode(String vitalCode) {
		this.vitalCode = vitalCode;
	}

	public void setMlovId(int mlovId) {
		this.mlovId = mlovId;
	}

	public String getVitalUnit() {
		return vitalUnit;
	}

	public void setVitalUnit(String vitalUnit) {
		this.vitalUnit = vitalUnit;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public float getSteps() {
		return steps;
	}

	public void setSteps(float steps) {
		this.steps = steps;
	}

	public int getVitalTypeId() {
		return vitalTypeId;
	}

	public void setVitalTypeId(int vitalTypeId) {
		this.vitalTypeId = vitalTypeId;
	}

	public float getFromValue() {
		return fromValue;
	}

	public void setFromValue(float fromValue) {
		this.fromValue = fromValue;
	}

	public float getToValue() {
		return toValue;
	}

	public void setToValue(float toValue) {
		this.toValue = toValue;
	}
}
