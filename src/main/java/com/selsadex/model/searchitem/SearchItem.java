/*
 * Base for search results built from server JSON through XtrSQLWrapper. getObjectList flags every
 * parsed item as an online result. getDetails and getLaboratoryDetails send GET requests through
 * XtrAPIRequestHandler, and their replies reach the single XtrListObserver registered by subscribe
 * through notifyListener. An observer must be subscribed before a request is sent, or its result
 * is dropped. getInstance builds blank objects of the concrete subclass by reflection.
 */
package com.selsadex.model.searchitem;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.AccountLocation;
import com.selsadex.model.PersonContact;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of every search result (doctor, hospital, ambulance, blood bank, laboratory, pharmacy). Its
 * fields carry the keys of the location search reply; items built from a server reply are marked
 * as online search results.
 */
public abstract class SearchItem extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private static final String TAG = SearchItem.class.getSimpleName();
	/**
	 * This is the only list getPojoFields returns, so degree, genderId, isDeleted, imageBytes,
	 * isFromSelsadex and locationList are not among the listed fields. The static array is shared
	 * by every subclass that does not override getPojoFields.
	 */
	protected static final String[] SEARCH_FIELDS = {"id", "name", "email", "cellPhone", "workPhone", "area", "city", "state",
			"zipcode", "latitude", "longitude", "distance", "locationId", "accountCode"};

	/**
	 * These texts are the sub-action path segments of the two GET requests. They are protected and
	 * not final, so a subclass can replace them.
	 */
	protected String SUB_ACTION_DETAIL = "details";
	protected String SUB_ACTION_LOCATIONS = "locations";
	protected ArrayList<PersonContact> contacts;
	/**
	 * Only one observer is held, and subscribe replaces the previous one. The field is transient,
	 * so it is left out when an item is serialised.
	 */
	protected transient XtrListObserver mObjectListener;

	private long id;
	private String name;
	private String email;
	private String cellPhone;
	private String workPhone;
	private String area;
	private String city;
	private String state;
	private String zipcode;
	private double latitude;
	private double longitude;
	private float distance;
	private long locationId;
	private String accountCode;
	private String degree;
	private int genderId;
	private String isDeleted;
	private byte[] imageBytes;
	private boolean isFromSelsadex;
	private ArrayList<Location> locationList;
	/**
	 * Starts false and is set to true only in getObjectList, so items built any other way count as
	 * offline results.
	 */
	private boolean searchOnline;

	public SearchItem() {
	}

	/** Items built from a server reply are online search results. */
	@Override
	public <T> ArrayList<T> getObjectList(JSONArray json) {
		// The parent builds the list first, and each element is then cast to SearchItem to set the
		// flag. The cast assumes that T is a SearchItem type.
		ArrayList<T> list = super.getObjectList(json);
		for (T item : list) {
			((SearchItem) item).searchOnline = true;
		}
		return list;
	}

	public boolean isSearchOnline() {
		return searchOnline;
	}

	public void subscribe(XtrListObserver observer) {
		mObjectListener = observer;
	}

	/**
	 * For an id of 42 this gives "id=42". getDetails sends it as the query string, and subclasses
	 * may override it.
	 */
	public String getQueryString() {
		return "id=" + id;
	}

	/** Reloads this item's contact details; the observer gets a one-item list of the same type. */
	public void getDetails(Context context) {
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		// The path parts are "location", the location id and "details". A location id that was
		// never set is sent as "0".
		handler.GET(context, "location", String.valueOf(getLocationId()), SUB_ACTION_DETAIL, getQueryString(),
				new XtrAPIRequestHandler.XtrAPIResponseListener() {
			@Override
			public void onResponse(String response, String tag) {
				// The reply is wrapped in brackets so the array parser can read a single object;
				// for example {"id":5} becomes [{"id":5}]. getInstance makes the parsed items the
				// same subclass as this one.
				List<XtrSQLWrapper> list = getInstance().parseJSONResponse("[" + response + "]");
				// If parsing yields null, the observer still gets SUCCESS, with a null list.
				// Otherwise the result is copied into an ArrayList, because the observer takes
				// ArrayList.
				notifyListener(list == null ? null : new ArrayList<XtrSQLWrapper>(list), Action.SUCCESS);
			}

			@Override
			public void onError(VolleyError error) {
				notifyListener(null, Action.ERROR);
			}
		});
	}

	/** Loads the branches of the laboratory's account; the observer gets AccountLocation items. */
	public void getLaboratoryDetails(Context context) {
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		// The account code is the path part, and no query string is sent.
		handler.GET(context, "account", getAccountCode(), SUB_ACTION_LOCATIONS, null,
				new XtrAPIRequestHandler.XtrAPIResponseListener() {
			@Override
			public void onResponse(String response, String tag) {
				try {
					notifyListener(AccountLocation.parseList(new JSONArray(response)), Action.SUCCESS);
				} catch (JSONException e) {
					// A reply that is not a JSON array is logged and reported to the observer as
					// ERROR with a null list.
					PrxLogger.e(TAG, "getLaboratoryDetails " + e.getMessage());
					notifyListener(null, Action.ERROR);
				}
			}

			@Override
			public void onError(VolleyError error) {
				notifyListener(null, Action.ERROR);
			}
		});
	}

	/**
	 * Always passes 0 as the id. When no observer is subscribed, the result is dropped without
	 * error.
	 */
	private void notifyListener(ArrayList<?> list, Action action) {
		if (mObjectListener != null) {
			mObjectListener.updateOnChangeInList(list, action, 0);
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getDistance() {
		return distance;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public int getGenderId() {
		return genderId;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public boolean isFromSelsadex() {
		return isFromSelsadex;
	}

	public void setFromSelsadex(boolean isFromSelsadex) {
		this.isFromSelsadex = isFromSelsadex;
	}

	public ArrayList<Location> getLocationList() {
		return locationList;
	}

	public void setLocationList(ArrayList<Location> locationList) {
		this.locationList = locationList;
	}

	@Override
	public String getPrimaryKey() {
		return "id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(id);
	}

	@Override
	public String[] getPojoFields() {
		return SEARCH_FIELDS;
	}

	/** A new item of this item's own class. */
	@Override
	public XtrSQLWrapper getInstance() {
		try {
			// Reflection needs a public no-argument constructor on the concrete class. Any failure
			// is rethrown unchecked as IllegalStateException.
			return getClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A branch of a search item: a stored location plus the user and working hours sent with it. */
	public static class Location extends com.selsadex.model.Location {
		private static final long serialVersionUID = 1L;
		private String userId;
		private ArrayList<LocationWorkingHour> workingHours;

		/**
		 * Adapts the reply's camel-case key to the parent's setter, which takes an
		 * underscore-separated name.
		 */
		public void setLocationId(int locationId) {
			setLocation_id(locationId);
		}

		public void setLocationName(String locationName) {
			setLocation_name(locationName);
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setWorkingHours(ArrayList<LocationWorkingHour> workingHours) {
			this.workingHours = workingHours;
		}

		/**
		 * Serializable so that a Location holding these can be serialised. Its fields are set only
		 * in the constructor and have no setters or getters here.
		 */
		public static class LocationWorkingHour implements java.io.Serializable {
			private static final long serialVersionUID = 1L;
			private int weekday;
			private String userId;
			private int locationId;
			private String workingHoursTypeId;
			private boolean isHoliday;
			private String fromTime;
			private String toTime;

			public LocationWorkingHour(int weekday, String userId, int locationId, String workingHoursTypeId,
					boolean isHoliday, String fromTime, String toTime) {
				this.weekday = weekday;
				this.userId = userId;
				this.locationId = locationId;
				this.workingHoursTypeId = workingHoursTypeId;
				this.isHoliday = isHoliday;
				this.fromTime = fromTime;
				this.toTime = toTime;
			}
		}
	}
}
