package com.selsadex.model;

import com.selsadex.model.searchitem.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A search item that can also be loaded from the local tables. When isSearchOnline() is true, the
 * name and location id come from the SearchItem getters instead of the fields here.
 */
public class Hospital extends SearchItem {
	private static final long serialVersionUID = 1L;

	private String id;
	private String accountCode;
	private long account_id;
	private String enterprise_code;
	private String hospitalName;
	private double latitude;
	private double longitude;
	private String locationType;
	private String location_id;
	private String area;
	private String city;
	private String state;
	private String country;
	private String zipcode;
	private String primary_number;
	private String secondary_number;
	private String location_email;
	private String fax_number;
	private boolean isDeleted;
	private String url;
	private int city_id;
	private String hospitalLocationName;
	
	/**
	 * Not listed in getPojoFields, unlike the location fields above.
	 */
	private String specialization;			// value to store specialization name
	private long specializationId;			// value to store specialization id

	@Override
	public String[] getPojoFields() {
		// These names match the column aliases in the three hospital queries, e.g. account_name as
		// hospitalName. id, specialization and specializationId are not in this list.
		return new String[] {	"account_id",		"accountCode",		"enterprise_code", 	"hospitalName",	"hospitalLocationName",
								"latitude",			"longitude",		"locationType", 	"location_id",	"area",
								"city", 			"state", 			"country", 			"zipcode",		"primary_number",	
								"secondary_number",	"location_email",	"fax_number", 		"isDeleted",	"url",
								"city_id" };
	}

	/**
	 * @return the hospitalName
	 */
	public String getHospitalName() {
		// Online search results take the name from SearchItem; local rows use the hospitalName
		// column.
		if(isSearchOnline())
			return getName();
		else
			return hospitalName;
	}

	/**
	 * @return the latitude
	 */
	@Override
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	@Override
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the locationType
	 */
	public String getLocationType() {
		return locationType;
	}

	/**
	 * @return the location_id
	 */
	public String getLocation_id() {
		// Online results turn the numeric SearchItem location id into text, e.g. 17 becomes "17".
		if(isSearchOnline())
			return String.valueOf(getLocationId());
		else
			return location_id;
	}

	/**
	 * @return the area
	 */
	@Override
	public String getArea() {
		return area;
	}

	/**
	 * @return the hospitalLocationName
	 */
	public String getHospitalLocationName() {
		return hospitalLocationName;
	}
	
	/**
	 * @param hospitalLocationName the hospitalLocationName to set
	 */
	public void setHospitalLocationName(String hospitalLocationName) {
		this.hospitalLocationName = hospitalLocationName;
	}
	
	/**
	 * @return the city
	 */
	@Override
	public String getCity() {
		return city;
	}

	/**
	 * @return the state
	 */
	@Override
	public String getState() {
		return state;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @return the zipcode
	 */
	@Override
	public String getZipcode() {
		return zipcode;
	}

	/**
	 * @return the primary_number
	 */
	public String getPrimary_number() {
		return primary_number;
	}

	/**
	 * @return the secondary_number
	 */
	public String getSecondary_number() {
		return secondary_number;
	}

	/**
	 * @return the location_email
	 */
	@Override
	public String getEmail() {
		return location_email;
	}

	/**
	 * @return the fax_number
	 */
	public String getFax_number() {
		return fax_number;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted() {
		return isDeleted;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the city_id
	 */
	public int getCity_id() {
		return city_id;
	}

	/**
	 * @param hospitalName the hospitalName to set
	 */
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	/**
	 * @param latitude the latitude to set
	 */
	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param locationType the locationType to set
	 */
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	/**
	 * @param location_id the location_id to set
	 */
	public void setLocation_id(String location_id) {
		this.location_id = location_id;
	}

	/**
	 * @param area the area to set
	 */
	@Override
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * @param city the city to set
	 */
	@Override
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param state the state to set
	 */
	@Override
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param zipcode the zipcode to set
	 */
	@Override
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * @param primary_number the primary_number to set
	 */
	public void setPrimary_number(String primary_number) {
		this.primary_number = primary_number;
	}

	/**
	 * @param secondary_number the secondary_number to set
	 */
	public void setSecondary_number(String secondary_number) {
		this.secondary_number = secondary_number;
	}

	/**
	 * @param location_email the location_email to set
	 */
	@Override
	public void setEmail(String location_email) {
		this.location_email = location_email;
	}

	/**
	 * @param fax_number the fax_number to set
	 */
	public void setFax_number(String fax_number) {
		this.fax_number = fax_number;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param city_id the city_id to set
	 */
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	@Override
	public String getAccountCode() {
		return accountCode;
	}

	/**
	 * @return the enterprise_code
	 */
	public String getEnterprise_code() {
		return enterprise_code;
	}

	@Override
	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	/**
	 * @param enterprise_code the enterprise_code to set
	 */
	public void setEnterprise_code(String enterprise_code) {
		this.enterprise_code = enterprise_code;
	}

	/**
	 * @return the account_id
	 */
	public long getAccount_id() {
		return account_id;
	}

	/**
	 * @param account_id the account_id to set
	 */
	public void setAccount_id(long account_id) {
		this.account_id = account_id;
	}

	/**
	 * Returns the AccountCareTypeId
	 * @return the mlov id of the account care type, or 0 if none is found
	 */
	private int getAccountCareTypeIdFromDb() {
		// Reads the mlov of type AccountCareType with code Constants.accountCareTypeCode. When none is
		// found, 0 is returned and the queries then match account_care_type_id = 0.
		Mlov mlovByMlovTypeAndCode = new Mlov().getMlovByMlovTypeAndCode("AccountCareType", Constants.accountCareTypeCode);
		return (mlovByMlovTypeAndCode != null)?mlovByMlovTypeAndCode.getMlov_id():0;
	}

	/**
	 * Returns a list of hospitals to display from the local data base based on account care type id
	 * @return hospital list
	 */
	public ArrayList<Hospital> getHosiptalList() {
		// One Hospital per non-deleted location of each matching account, so an account with
		// several locations appears several times. Rows come in location sequence_number order.
		// The same query appears in the two methods below and must stay in step with them.
		List<XtrSQLWrapper> hospitalList = getAll("select " +
				" a.account_id, " +
				" a.code as accountCode, " +
				" e.enterprise_code, " +
				" a.account_name as hospitalName, " +
				" l.location_name as hospitalLocationName, " +
				" l.latitude,l.longitude,l.locationType,l.location_id," +
				" l.area,l.city,l.state,l.country,l.zipcode," +
				" l.primary_number,l.secondary_number,l.location_email,l.fax_number," +
				" l.isDeleted,l.url," +
				" l.city_id from Enterprise e ,Account a, Location l where e.enterprise_code='"+Constants.enterpriseCode+"' and e.enterprise_id = a.enterprise_id and a.account_care_type_id = "+getAccountCareTypeIdFromDb()+" and a.account_id = l.account_id and l.isDeleted = 0 order by l.sequence_number", true);
		ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
		Iterator<XtrSQLWrapper> iterator = hospitalList.iterator();
		while (iterator.hasNext()) {
			// Class.cast throws ClassCastException if getAll yields anything other than a
			// Hospital.
			hospitals.add(Hospital.class.cast(iterator.next()));
		}
		return hospitals;
	}

	/**
	 * Returns a list of hospitals to be display from the listing screen sorted basis of distance from the current location
	 * @param currentLatitude The -current latitude
	 * @param currentLongitude The -current longitude
	 * @return sorted hospital list
	 */
	public ArrayList<Hospital> getHosiptalListByDistance(String currentLatitude, String currentLongitude) {
		// Same query as getHosiptalList. The distance sort below starts from its sequence_number
		// order.
		List<XtrSQLWrapper> hospitalList = getAll("select a.account_id, a.code as accountCode, e.enterprise_code, a.account_name as hospitalName, " +
				" l.location_name as hospitalLocationName, l.latitude,l.longitude,l.locationType,l.location_id,l.area,l.city," +
				"l.state,l.country,l.zipcode,l.primary_number,l.secondary_number," +
				"l.location_email,l.fax_number,l.isDeleted,l.url,l.city_id from " +
				"Enterprise e ,Account a, Location l where e.enterprise_code='"+Constants.enterpriseCode+"' and " +
				"e.enterprise_id = a.enterprise_id and a.account_care_type_id = "+getAccountCareTypeIdFromDb()+" "+
				"and a.account_id = l.account_id and l.isDeleted = 0 order by l.sequence_number", true);
		ArrayList<Hospital> hospitals = new ArrayList<Hospital>();

		Iterator<XtrSQLWrapper> iterator = hospitalList.iterator();
		while(iterator.hasNext()) {
			hospitals.add(Hospital.class.cast(iterator.next()));
		}

		// The provider name is left empty; only latitude and longitude are used by distanceTo.
		final android.location.Location currentLocation = new android.location.Location("");
		//convert string value return by location service into double
		double CurrentLatitude = Double.parseDouble(currentLatitude);
		double CurrentLongitude = Double.parseDouble(currentLongitude);
		currentLocation.setLatitude(CurrentLatitude);
		currentLocation.setLongitude(CurrentLongitude);

		// Sorts nearest first by straight-line distance, computed again on every comparison.
		Collections.sort(hospitals, new Comparator<Hospital>() {
			@Override
			public int compare(Hospital hospital1, Hospital hospital2) {

				android.location.Location hospitalLocation1 = new android.location.Location("");
				hospitalLocation1.setLatitude(hospital1.getLatitude());
				hospitalLocation1.setLongitude(hospital1.getLongitude());

				//returns the distance in meters.
				Float distanceFromHospital1 = currentLocation.distanceTo(hospitalLocation1);

				android.location.Location hospitalLocation2 = new android.location.Location("");
				hospitalLocation2.setLatitude(hospital2.getLatitude());
				hospitalLocation2.setLongitude(hospital2.getLongitude());

				//returns the distance in meters.
				Float distanceFromHospital2 = currentLocation.distanceTo(hospitalLocation2);

				//return difference
				return Float.compare(distanceFromHospital1, distanceFromHospital2);
			}
		});
		return hospitals;
	}
	/**
	 * Returns a list of hospitals to be display from the listing screen, with the hospitals of the current city first
	 * @param currentCity The -current city
	 * @return sorted hospital list
	 */
	public ArrayList<Hospital> getHosiptalListByCity(final String currentCity) 
	{
		List<XtrSQLWrapper> hospitalList = getAll("select a.account_id,a.code as accountCode, e.enterprise_code, a.account_name as hospitalName," +
				"l.location_name as hospitalLocationName,l.latitude,l.longitude,l.locationType," +
				"l.location_id,l.area,l.city,l.state,l.country,l.zipcode,l.primary_number," +
				"l.secondary_number,l.location_email,l.fax_number,l.isDeleted,l.url,l.city_id from " +
				"Enterprise e ,Account a, Location l where e.enterprise_code='"+Constants.enterpriseCode+"' and e.enterprise_id = a.enterprise_id " +
				"and a.account_care_type_id = "+getAccountCareTypeIdFromDb()+" and a.account_id = l.account_id and l.isDeleted = 0 order by l.sequence_number", true);
		
		ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
		Iterator<XtrSQLWrapper> iterator = hospitalList.iterator();
		while (iterator.hasNext()) {
			hospitals.add(Hospital.class.cast(iterator.next()));
		}
		
		// Hospitals whose city equals currentCity exactly are placed before the rest. Every other
		// pair compares as 0 and keeps its sequence_number order.
		Collections.sort(hospitals, new Comparator<Hospital>() {
			@Override
			public int compare(Hospital hospital1, Hospital hospital2) {
				int compareValue = 0;
				String city1 = hospital1.getCity();
				String city2 = hospital2.getCity();
				// Only an exact match with currentCity moves a hospital ahead. A null city never
				// matches.
				boolean inCity1 = city1 != null && city1.equals(currentCity);
				boolean inCity2 = city2 != null && city2.equals(currentCity);
				if(inCity1 != inCity2){
				if(inCity1)
				{
					compareValue = -1;
				}
				else
				{
					compareValue = 1;
				}
				}
				return compareValue;
			}
		});
		

		

		return hospitals;
	}




	/**
	 * This method is used to display the [H.Name + ","+ City]
	 */

	public String getDisplayName() {
		// E.g. "General, Pune". A null city gives "General, null".
		return getHospitalName() + ", " + getCity();
	}
	/**@hide*/
	@Override
	public String getPrimaryKey() {
		// Both key methods return the text of getId(), so the key name and the key value are the
		// same string.
		return String.valueOf(getId());
	}
	/**@hide*/
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(getId());
	}
	/**@hide*/
	@Override
	public XtrSQLWrapper getInstance() {
		return new Hospital();
	}

	public String getSpecialization() {
		return specialization;
	}

	public void setSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public long getSpecializationId() {
		return specializationId;
	}

	public void setSpecializationId(long specializationId) {
		this.specializationId = specializationId;
	}

}
