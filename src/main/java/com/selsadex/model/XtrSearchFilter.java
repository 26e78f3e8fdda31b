package com.selsadex.model;

/**
 * The Class XtrSearchFilter contains the parameters used for search, with
 * getters and setters for these attributes.
 * 
 */

public class XtrSearchFilter {

	/** The offline controller. */
	private Object offlineController;

	/** search type filter. */
	private String searchType;

	/** key word search. */
	private String name;

	/** longitude of current location. */
	private String longitude;

	/** latitude of current location. */
	private String latitude;

	/** city filter. */
	private String city;
	
	/** city id. */
	private int cityId;

	/** locality id. */
	private String locationId;

	/** domain name. */
	private String domainName;

	/** distance filter. */
	private String distance;

	/** specialization filter. */
	private String specializationId;

	/** gender filter. */
	private String genderId;

	/** sorting filter. */
	private String sortBy;

	/** page no for pagination. */
	private String pageNo;

	/** page list size. */
	private String pageSize;

	/** enterprise code. */
	private String enterpriseCode;

	/** verified filter. */
	private boolean verified;

	/**
	 * set to true if search is from db rather then server.
	 */
	private boolean searchFromDB;
	
	/**
	 * Plain flag that clear() does not reset.
	 */
	private boolean fromSelsadex;

	/**
	 * Possible values for this flag are in enum DB_SEARCH_TYPE.
	 */
	private DB_SEARCH_TYPE dbSearchType;

	/** praxified lab flag. */
	private boolean praxifiedLab;

	/** set to true if the verified/non-verified filter is set. */
	private boolean fltrSetForVerifiedNonVerified;

	/**
	 * clear() does not reset this flag.
	 */
	private boolean hasEmailId;

	/**
	 * Reset to zero by clear().
	 */
	private long visitTypeId;

	/** The default page size. */
	public int defaultPageSize = 15;

	/** The default page no. */
	public int defaultPageNo = 1;

	/**
	 * Gets the value for the parameter visitTypeId.
	 * 
	 * @return the value for the parameter visitTypeId.
	 */
	public long getVisitTypeId() {
		return visitTypeId;
	}

	/**
	 * Sets value provided to be set to the parameter visitTypeId.
	 * 
	 * @param visitTypeId
	 *            a custom set value for parameter visitTypeId.
	 */
	public void setVisitTypeId(long visitTypeId) {
		this.visitTypeId = visitTypeId;
	}

	/**
	 * Gets the value for the parameter searchType.
	 * 
	 * @return the value for the parameter searchType.
	 */
	public String getSearchType() {
		return searchType;
	}

	/**
	 * Sets value provided to be set to the parameter searchType.
	 * 
	 * @param searchType
	 *            a custom set value for parameter searchType.
	 */
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	/**
	 * Gets the value for the parameter name.
	 * 
	 * @return the value for the parameter name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets value provided to be set to the parameter name.
	 * 
	 * @param name
	 *            a custom set value for parameter name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the value for the parameter longitude.
	 * 
	 * @return the value for the parameter longitude.
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * Sets value provided to be set to the parameter longitude.
	 * 
	 * @param longitude
	 *            a custom set value for parameter longitude.
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Gets the value for the parameter latitiude.
	 * 
	 * @return the value for the parameter latitiude.
	 */
	public String getLatitiude() {
		return latitude;
	}

	/**
	 * Sets value provided to be set to the parameter latitiude.
	 * 
	 * @param latitiude
	 *            a custom set value for parameter latitiude.
	 */
	public void setLatitiude(String latitiude) {
		this.latitude = latitiude;
	}

	/**
	 * Gets the value for the parameter city.
	 * 
	 * @return the value for the parameter city.
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Sets value provided to be set to the parameter city.
	 * 
	 * @param city
	 *            a custom set value for parameter city.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Gets the value for the parameter locationId.
	 * 
	 * @return the value for the parameter locationId.
	 */
	public String getLocationId() {
		return locationId;
	}

	/**
	 * Sets value provided to be set to the parameter locationId.
	 * 
	 * @param locationId
	 *            a custom set value for parameter locationId.
	 */
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	/**
	 * Gets the value for the parameter domainName.
	 * 
	 * @return the value for the parameter domainName.
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * Sets value provided to be set to the parameter domainName.
	 * 
	 * @param domainName
	 *            a custom set value for parameter domainName.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * Gets the value for the parameter distance.
	 * 
	 * @return the value for the parameter distance.
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * Sets value provided to be set to the parameter distance.
	 * 
	 * @param distance
	 *            a custom set value for parameter distance.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Gets the value for the parameter specializationId.
	 * 
	 * @return the value for the parameter specializationId.
	 */
	public String getSpecializationId() {
		return specializationId;
	}

	/**
	 * Sets value provided to be set to the parameter specializationId.
	 * 
	 * @param specializationId
	 *            a custom set value for parameter specializationId.
	 */
	public void setSpecializationId(String specializationId) {
		this.specializationId = specializationId;
	}

	/**
	 * Gets the value for the parameter genderId.
	 * 
	 * @return the value for the parameter genderId.
	 */
	public String getGenderId() {
		return genderId;
	}

	/**
	 * Sets value provided to be set to the parameter genderId.
	 * 
	 * @param genderId
	 *            a custom set value for parameter genderId.
	 */
	public void setGenderId(String genderId) {
		this.genderId = genderId;
	}

	/**
	 * Gets the value for the parameter sortBy.
	 * 
	 * @return the value for the parameter sortBy.
	 */
	public String getSortBy() {
		return sortBy;
	}

	/**
	 * Sets value provided to be set to the parameter sortBy.
	 * 
	 * @param sortBy
	 *            a custom set value for parameter sortBy.
	 */
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * Gets the value for the parameter pageNo.
	 * 
	 * @return the value for the parameter pageNo.
	 */
	public String getPageNo() {
		return pageNo;
	}

	/**
	 * Sets value provided to be set to the parameter pageNo.
	 * 
	 * @param pageNo
	 *            a custom set value for parameter pageNo.
	 */
	public void setPageNo(String pageNo) {
		// Kept as text; clear() writes the decimal form of defaultPageNo here.
		this.pageNo = pageNo;
	}

	/**
	 * Gets the value for the parameter pageSize.
	 * 
	 * @return the value for the parameter pageSize.
	 */
	public String getPageSize() {
		return pageSize;
	}

	/**
	 * Sets value provided to be set to the parameter pageSize.
	 * 
	 * @param pageSize
	 *            a custom set value for parameter pageSize.
	 */
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Gets the value for the parameter enterpriseCode.
	 * 
	 * @return the value for the parameter enterpriseCode.
	 */
	public String getEnterpriseCode() {
		return enterpriseCode;
	}

	/**
	 * Sets value provided to be set to the parameter enterpriseCode.
	 * 
	 * @param enterpriseCode
	 *            a custom set value for parameter enterpriseCode.
	 */
	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	/**
	 * Checks if is verified.
	 * 
	 * @return true, if is verified
	 */
	public boolean isVerified() {
		return verified;
	}

	/**
	 * Sets the verified.
	 * 
	 * @param verified
	 *            the new verified
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Checks if is search from db.
	 * 
	 * @return true, if is search from db
	 */
	public boolean isSearchFromDB() {
		return searchFromDB;
	}

	/**
	 * Sets the search from db.
	 * 
	 * @param searchFromDB
	 *            the new search from db
	 */
	public void setSearchFromDB(boolean searchFromDB) {
		this.searchFromDB = searchFromDB;
	}

	/**
	 * Sets the d b search type.
	 * 
	 * @param dbSearchType
	 *            the new d b search type
	 */
	public void setDBSearchType(DB_SEARCH_TYPE dbSearchType) {
		this.dbSearchType = dbSearchType;
	}

	/**
	 * Gets the d b search type.
	 * 
	 * @return the d b search type
	 */
	public DB_SEARCH_TYPE getDBSearchType() {
		return dbSearchType;
	}

	/**
	 * Checks if is praxified lab.
	 * 
	 * @return true, if is praxified lab
	 */
	public boolean isPraxifiedLab() {
		return praxifiedLab;
	}

	/**
	 * Sets the praxified lab.
	 * 
	 * @param praxifiedLab
	 *            the new praxified lab
	 */
	public void setPraxifiedLab(boolean praxifiedLab) {
		this.praxifiedLab = praxifiedLab;
	}

	/**
	 * Gets the value for the parameter cityId.
	 *
	 * @return the value for the parameter cityId.
	 */
	public int getCityId() {
		return cityId;
	}

	/**
	 * Sets value provided to be set to the parameter cityId.
	 *
	 * @param cityId a custom set value for parameter cityId.
	 */
	public void setCityId(int cityId) {
		// Reset to zero by clear(), independently of the city text.
		this.cityId = cityId;
	}

	/**
	 * Checks if is checks for email id.
	 * 
	 * @return true, if is checks for email id
	 */
	public boolean isHasEmailId() {
		return hasEmailId;
	}

	/**
	 * Sets whether an email id is present.
	 * 
	 * @param hasEmailId
	 *            the new checks for email id
	 */
	public void setHasEmailId(boolean hasEmailId) {
		this.hasEmailId = hasEmailId;
	}

	/**
	 * Reset Function.
	 */
	public void clear() {
		// Text filters become empty strings, not null; before the first clear they are null.
		// offlineController, dbSearchType, praxifiedLab, hasEmailId and fromSelsadex keep their
		// values.
		city = "";
		distance = "";
		domainName = "";
		enterpriseCode = "";
		genderId = "";
		searchFromDB = false;
		verified = false;
		latitude = "";
		locationId = "";
		longitude = "";
		name = "";
		pageNo = "";
		pageSize = "";
		searchType = "";
		sortBy = "";
		specializationId = "";
		fltrSetForVerifiedNonVerified = false;
		// Overwrites the empty strings set above, so with the defaults unchanged pageNo ends as
		// "1" and pageSize as "15".
		pageNo = String.valueOf(defaultPageNo);
		pageSize = String.valueOf(defaultPageSize);
		visitTypeId = 0;
		cityId = 0;
	}

	/** The Enum DB_SEARCH_TYPE. */
	public enum DB_SEARCH_TYPE {

		/** The care team doctor. */
		CARE_TEAM_DOCTOR
	};

	/**
	 * Checks if is fltr set for verified non verified.
	 * 
	 * @return true, if is fltr set for verified non verified
	 */
	public boolean isFltrSetForVerifiedNonVerified() {
		return fltrSetForVerifiedNonVerified;
	}

	/**
	 * Sets the fltr set for verified non verified.
	 * 
	 * @param fltrSetForVerifiedNonVerified
	 *            the new fltr set for verified non verified
	 */
	public void setFltrSetForVerifiedNonVerified(
			boolean fltrSetForVerifiedNonVerified) {
		this.fltrSetForVerifiedNonVerified = fltrSetForVerifiedNonVerified;
	}

	/**
	 * Sets the offline controller.
	 * 
	 * @param offlineController
	 *            the new offline controller
	 */
	public void setOfflineController(Object offlineController) {
		// Typed as Object, so nothing here checks what is stored.
		this.offlineController = offlineController;
	}

	/**
	 * Gets the offline controller.
	 * 
	 * @return the offline controller
	 */
	public Object getOfflineController() {
		return offlineController;
	}
	
	
	public boolean isFromSelsadex() {
		return fromSelsadex;
	}

	public void setFromSelsadex(boolean fromSelsadex) {
		this.fromSelsadex = fromSelsadex;
	}
}
