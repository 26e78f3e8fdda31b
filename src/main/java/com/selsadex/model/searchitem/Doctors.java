/*
 * Represents a doctor search result that adds profile fields to SearchItem and can fill in its
 * locations and contacts from a server call. getDoctorInfo sends a GET through
 * XtrAPIRequestHandler. Its response handler parses locations into the inherited location list,
 * appends contacts to the inherited contacts list, and then passes this object to the listener.
 * getStringContacts later reads those contacts and picks out phone numbers by their use code. The
 * fields change inside the response callback, so they are complete only after the listener fires.
 */
package com.selsadex.model.searchitem;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.PersonContact;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctors extends SearchItem{
	private static final long serialVersionUID = 1L;
	/**
	 * Index values for getStringContacts; only PHONE_NUMBERS selects any entries.
	 */
	public static final int PHONE_NUMBERS = 0;
	public static final int EMAIL_IDS = 1;
	private String userID;
	private String personID;
	private String degree;
	private String doctorSpecializationId;
	private String doctorSpecialization;
	private String message;
	private String prefix;
	private String gender;
	/**
	 * Decides which id getDoctorInfo sends, and is itself sent in the request.
	 */
	private boolean isFromSelsadex;
	private String cellPhone;
	private static final String TAG= Doctors.class.getSimpleName();
	private static final String METHOD_GET_DOCTOR_INFO="getDoctorInfo";
	
	@Override
	public String getDegree() {
		return degree;
	}
	@Override
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getPersonID() {
		return personID;
	}
	public void setPersonID(String personID) {
		this.personID = personID;
	}
	
	
	
	public String getDoctorSpecializationId() {
		return doctorSpecializationId;
	}
	public void setDoctorSpecializationId(String doctorSpecializationId) {
		this.doctorSpecializationId = doctorSpecializationId;
	}
	public String getDoctorSpecialization() {
		return doctorSpecialization;
	}
	public void setDoctorSpecialization(String doctorSpecialization) {
		this.doctorSpecialization = doctorSpecialization;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	@Override
	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}
	@Override
	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}
	
	@Override
	public String getCellPhone() {
		return cellPhone;
	}
	@Override
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
	/**
	 * Builds a new list on each call. For PHONE_NUMBERS it keeps the contact text of entries whose
	 * use code is PRN: contacts coded PRN, WP and PRN give two strings. EMAIL_IDS and any other
	 * index fall through to break and give an empty list.
	 */
	public ArrayList<String> getStringContacts(int index){
		ArrayList<String> stringContacts=new ArrayList<String> ();
		for(PersonContact contacts:super.contacts){
			switch (index) {
			case PHONE_NUMBERS:
				if(contacts.getTelecomUseCodeMlovCode().equals("PRN")){
					stringContacts.add(contacts.getContact());
				}
				break;
			case EMAIL_IDS:
			default:
				break;
			}
			
		}
		return stringContacts;
	
		
	}
	/**
	 * Asks for the doctor's locations and contacts. When isFromSelsadex is set, getId() is sent as
	 * doctorId; otherwise personID is sent as personId. The flag is sent with either key.
	 */
	public void getDoctorInfo(final Context context, final DoctorPropertiesChangedListener listener){
		JSONObject data = new JSONObject();
		try {
			if(isFromSelsadex)
			data.put("doctorId", getId());
			else
			data.put("personId", personID);
			data.put("isFromSelsadex", isFromSelsadex);
		} catch (JSONException e) {
			// A failed put is only logged; the request is still sent with whatever keys were
			// added.
			e.printStackTrace();
		}
		// Sends the request as a GET with IMMEDIATE priority under clientAccessRole; results come
		// back through the listener below, not as a return value.
		XtrAPIRequestHandler.createRequest(context, data, Request.Method.GET, METHOD_GET_DOCTOR_INFO, Constants.clientAccessRole, TAG,false, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {

			@Override
			public void onError(VolleyError error) {
				// An error only shows a toast; the properties listener is not called on this path.
				if (context != null){
					DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));
					
				}
			}

			@Override
			public void onResponse(String response, String tag) {
				// A null or empty body skips parsing, yet the listener below is still called, so
				// the listener cannot tell whether anything changed.
				if(response != null && response.length() > 0){
				ArrayList<com.selsadex.model.searchitem.SearchItem.Location> arraListPOJO = new ArrayList<com.selsadex.model.searchitem.SearchItem.Location>();

				
				JSONObject responseObject;
				try {
					responseObject = new JSONObject(response);
					
					JSONArray locations = responseObject.optJSONArray("locations");
					// A missing array is treated as empty, so an absent key adds nothing instead
					// of throwing.
					if (locations == null)
						locations = new JSONArray();
					PrxLogger.i("Location List", locations.length()+"");
					for (int i = 0; i < locations.length(); i++) {
						JSONObject   json = locations.getJSONObject(i);
						Location pojo = new Location();
						// A missing number reads as 0 through optInt, and a missing string takes
						// optString's default.
						pojo.setLocationId(json.optInt("locationId"));
						pojo.setLocationName(json.optString("locationName"));
						pojo.setUserId(json.optString("userId"));
						JSONArray userLocationWorkingHour = json.optJSONArray("userLocationWorkingHours");
						ArrayList<SearchItem.Location.LocationWorkingHour> workingHour = new ArrayList<SearchItem.Location.LocationWorkingHour>();
						if (userLocationWorkingHour != null) {
							for (int j = 0; j < userLocationWorkingHour.length(); j++) {
								JSONObject jsonObject = userLocationWorkingHour.getJSONObject(j);
								workingHour.add(new SearchItem.Location.LocationWorkingHour(jsonObject.optInt("weekday"), jsonObject.optString("userId"),
										jsonObject.optInt("locationId"),
										jsonObject.optString("workingHoursTypeId"),
										jsonObject.optBoolean("isHoliday"), 
										jsonObject.optString("fromTime"),
										jsonObject.optString("toTime")));
								// Called after each added hour with the same list, so the location
								// ends up with all of them; with no hours array, or an empty one,
								// setWorkingHours is never called.
								pojo.setWorkingHours(workingHour);
							}
						}
						pojo.setCity(json.optString("city"));
						pojo.setState(json.optString("state"));
						pojo.setCountry(json.optString("country"));
						pojo.setZipcode(json.optString("zipcode"));
						pojo.setStreet(json.optString("street",""));
						pojo.setArea(json.optString("area",""));
						arraListPOJO.add(pojo);
						// Called on each pass with the same growing list: two locations mean two
						// calls, ending with both in the list. With no locations it is never
						// called, so the earlier list stays.
						setLocationList(arraListPOJO);
					}
					
					JSONArray contactsJSon = responseObject.optJSONArray("contacts");
					if (contactsJSon == null)
						contactsJSon = new JSONArray();
					
					// Contacts are appended to the inherited list rather than replacing it, so
					// entries already there are kept.
					if(contacts==null)
						contacts=new ArrayList<PersonContact>();
					for (int i = 0; i < contactsJSon.length(); i++) {
						JSONObject contactJSon = contactsJSon.getJSONObject(i);
						PrxLogger.i("JSON OBJECT CONTAC", String.valueOf(contactJSon));
						PersonContact contact = new PersonContact();
						contact.setPrimary(contactJSon.optBoolean("isPrimary"));
						contact.setContact(contactJSon.optString("contact"));
						contact.setTelecomEquipmentTypeMlovCode(contactJSon.optString("telecomEquipmentTypeMlovCode"));
						contact.setTelecomUseCodeMlovCode(contactJSon.optString("telecomUseCodeMlovCode"));
						contacts.add(contact);
					}
				} catch (JSONException e) {
					// A malformed entry stops parsing at that point; locations and contacts
					// already added stay, and the listener still runs.
					e.printStackTrace();
				}
				}
				// Reached after every response, whether or not it was parsed.
				if (listener != null){
					listener.onDoctorPropertiesChanged(Doctors.this);
				}
			}
		});
	}
	/**
	 * Receives the same Doctors instance once getDoctorInfo has handled the response.
	 */
	public static interface DoctorPropertiesChangedListener {
		public void onDoctorPropertiesChanged(Doctors doctor);
	}
}
