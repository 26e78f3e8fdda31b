package com.selsadex.model;

import java.io.Serializable;

public class HealthPackages extends XtrSQLWrapper implements Serializable {
	private int testPackageId;
	private String packageName;
	private String code;
	/**
	 * The setters accept any values, and no ordering between fromAge and toAge is enforced in this
	 * class.
	 */
	private int fromAge;
	private int toAge;
	/**
	 * price is a boxed Float and may be null, unlike the int fields, which start at 0. Unboxing
	 * getPrice() to a float throws NullPointerException while it is unset.
	 */
	private Float price;
	private String description;
	private int cityId;
	private int testCount;

	@Override
	public String[] getPojoFields() {
		// testCount comes last, after cityId, matching the declaration order of the fields.
		return new String[]{
			"testPackageId",	
			"packageName",	
			"code",	
			"fromAge",	
			"toAge",	
			"price",	
			"description",
			"cityId",	
			"testCount"		
		};
	}

	/**
	 * @return the testPackageId
	 */
	public int getTestPackageId() {
		return testPackageId;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the fromAge
	 */
	public int getFromAge() {
		return fromAge;
	}

	/**
	 * @return the toAge
	 */
	public int getToAge() {
		return toAge;
	}

	/**
	 * @return the price
	 */
	public Float getPrice() {
		return price;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the cityId
	 */
	public int getCityId() {
		return cityId;
	}

	/**
	 * @param testPackageId the testPackageId to set
	 */
	public void setTestPackageId(int testPackageId) {
		this.testPackageId = testPackageId;
	}

	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param fromAge the fromAge to set
	 */
	public void setFromAge(int fromAge) {
		this.fromAge = fromAge;
	}

	/**
	 * @param toAge the toAge to set
	 */
	public void setToAge(int toAge) {
		this.toAge = toAge;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(Float price) {
		this.price = price;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * @return the testCount
	 */
	public int getTestCount() {
		return testCount;
	}

	/**
	 * @param testCount the testCount to set
	 */
	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}

	@Override
	public String getPrimaryKey() {
		return "testPackageId";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key is testPackageId as text; an unset id gives "0".
		return String.valueOf(this.testPackageId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new HealthPackages();
	}
}
