/*
 * Holds one doctor's profile, location and fees, reads doctor rows from local SQL tables through
 * the inherited getAll, and sends status, schedule, profile, image and account requests through
 * XtrAPIRequestHandler. Query methods add gender, specialization, organ, consultation fee and
 * optional distance to each row they load. Methods whose responses come back to this object first
 * store a UserAction in userDefindedAction and the caller's callback in xtrObjectNotifyListener;
 * onResponse then uses that action to choose the notification. Several getters return inherited
 * online-search values instead of local fields when isSearchOnline is true.
 */
package com.selsadex.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own API responses and errors, and also supplies the file name, bytes and form part
 * name when the request handler uploads a profile image.
 */
public class Doctor extends SearchItem implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver {
	/**
	 * Sub-action shared by the PUT that sets and the GET that reads a doctor's in/out status.
	 */
	private static final String SUB_ACTION_IMPORT_REQUEST = "in_out_status";
	private static final String ACTION_SCHEDULES_REQUEST = "schedules";
	private static final String SUB_ACTION_CANCEL_REQUEST = "cancel";
	private static final String SUB_ACTION_RESCHEDULE_REQUEST = "reschedule";
	private static final String SUB_ACTION_VENDOR_DATA = "vendorData";
	/**
	 * Property name carried by every PropertyChangeEvent that setProfileImageBytes fires.
	 */
	public static final String PROFILE_IMAGE_BYTES = "profileImageBytes";
	private static final long serialVersionUID = 1L; 
	 
	private String fname = "";
	private String lname = "";
	private String prefixId;
	private String doctorId;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	private String userId;
	private String specializationId;
	private String degree;
	private String cellphone;
	private String workphone;
	private String email;
	private String isDeleted;
	private String isDemo;
	private String specialization;
	private String organ;
	private String message;
	private String gender;
	private int genderId;
	private int account_id;
	private int defaultApptDuration;
	private float distance;
	private long personId;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	private long location_id;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	private double longitude;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	private double latitude;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	 private String state, area;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	 private String zipcode, city, country;
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
    private String accountName;
	private XtrObjectNotifyListener objectNotifyListener;
	/**
	 * Callback for action-based responses; each request method overwrites it, so only the most
	 * recent caller on this instance is notified.
	 */
	private XtrObjectNotifyListener xtrObjectNotifyListener;
	/**
	 * Sub-action of the profile image PUT in updateProfileImage.
	 */
	private String SUB_ACTION_PHOTO = "photo";

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * The flag makes getQueryString key requests by doctorId, and SUB_ACTION_DETAIL set here is
	 * the sub-action getDetails sends.
	 */
	public Doctor() {
		setFromSelsadex(true);
		SUB_ACTION_DETAIL = "profile";
	}
	

	@Override
	public String[] getPojoFields() {
		// Also lists location columns such as latitude, city and location_id, which
		// getDoctorByDoctorId reads from the joined Location table.
		return new String[] {
				"doctorId", "fname", "lname", "specializationId", "userId", "prefixId", "degree","cellphone",
				"workphone","email", "isDeleted", "isDemo", "lastTimestamp", "account_id", "genderId", "latitude", "longitude", "area", "city", 
				"location_name", "state", "country", "zipcode", "location_id", "accountName"};
	}
	
	/**
	 * @return the email
	 */
	@Override
	public String getEmail() {
		return email;
	}
	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @param email the email to set
	 */
	@Override
	public void setEmail(String email) {
		this.email = email;
	}
	 
	/**
	 * @return the degree
	 */
	@Override
	public String getDegree() {
		return degree;
	}

	/**
	 * @param degree the degree to set
	 */
	@Override
	public void setDegree(String degree) {
		this.degree = degree;
	}

	/**
	 * @return the isDeleted
	 */
	@Override
	public String getIsDeleted() {
		return isDeleted;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	@Override
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getDefaultApptDuration() {
		return defaultApptDuration;
	}

	public void setDefaultApptDuration(int defaultApptDuration) {
		this.defaultApptDuration = defaultApptDuration;
	}
	 
	 private ArrayList<Long> visitTypeId;
	 
	 @XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	 private String date;
	 private String lastTimestamp;
	 /**
	  * Holds the last in/out status id looked up; the lookups keep its old value when they find
	  * nothing, and it starts at 0.
	  */
	 private long statusId = 0;
	 @XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	 private JSONArray timings = null;
	 @XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	 private String doctorConsultFee;
	 @XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	 private String doctorEvisitFee;
	 @XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	 private String postponeByHours;
	 @XtrJsonExpose(isArrayListItem=false, jsonSerialize=true)
	 private boolean isInformPatients;
	 private String prefix;
	 
	 
	 /**
	  * Set by each action request method and read by onResponse; no shown code resets it to null.
	  */
	 UserAction userDefindedAction;
	 /**
	  * Each value selects one branch in onResponse; SETSTATUS and SETOUTSTAUS both end in
	  * Action.SUCCESS.
	  */
	 public static enum UserAction{
		GETSTATUS, SETSTATUS, POSTPONE, CANCEL, SETOUTSTAUS, UPDATE_PROFILE_IMAGE, GET_ACCOUNT_INFO;
	 }
	 public String getDoctorConsultFee() {
		return doctorConsultFee;
	}

	public void setDoctorConsultFee(String doctorConsultFee) {
		this.doctorConsultFee = doctorConsultFee;
	}

	public String getDoctorEvisitFee() {
		return doctorEvisitFee;
	}

	public void setDoctorEvisitFee(String doctorEvisitFee) {
		this.doctorEvisitFee = doctorEvisitFee;
	}

	/**
	 * Receivers of profile image changes, notified in the order they were added.
	 */
	private List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();
	 
	public String getPrefix_id() {
		return prefixId;
	}

	public String getDoctorSpecialization() {
		return specialization;
	}

	public void setDoctorSpecialization(String specialization) {
		this.specialization = specialization;
	}

	public String getMessage() {
		return message;
	}

	public String getDoctorSpecializationId() {
		return specializationId;
	}

	public void setDoctorSpecializationId(String specialization) {
		this.specializationId = specialization;
	}

	public String getfNameDoctor() {
		return fname;
	}
 
	public void setfNameDoctor(String fNameDoctor) {
		this.fname = fNameDoctor;
	}

	public String getlNameDoctor() {
		return lname;
	}

	public void setlNameDoctor(String lNameDoctor) {
		this.lname = lNameDoctor;
	}

	public String getDoctorID() {
		// Online results keep the id in the inherited numeric id, where 0 means unset, so id 17
		// gives "17" and id 0 gives "".
		if (isSearchOnline()) {
			return (getId() == 0) ? "" : String.valueOf(getId());
		}
		return doctorId;
	}
	
	public void setDoctorID(String doctorID) {
		// Online, the trimmed text is parsed as a long, so null or non-numeric text throws before
		// doctorId is stored.
		if (isSearchOnline()) {
			setId(Long.valueOf(doctorID.trim()));
		}
		doctorId = doctorID;
	}

	public String getUserID() {
		return userId;
	}

	public void setUserID(String userID) {
		this.userId = userID;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String genderId) {
		this.gender = genderId;
	}
	
	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	@Override
	public int getGenderId() {
		return genderId;
	}

	@Override
	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public String getIsDemo() {
		return isDemo;
	}

	public void setIsDemo(String isDemo) {
		this.isDemo = isDemo;
	}

	
	private String personID;
	private String schedule;
	private boolean hasPhoto;
	private boolean isOnCommunicationServer;
	 
	private boolean isLoggedInOnCommunicationServer;
	
	public String getPersonID() {
		// Online, the long personId is used, with 0 giving ""; setPersonID writes only the string
		// field, so it does not change the online result.
		if (isSearchOnline()) {
			return (personId == 0) ? "" : String.valueOf(personId);
		}
		return personID;
	}
	
	public void setPersonID(String personID) {
		this.personID = personID;
	}
	
	@Override
	public boolean isFromSelsadex() {
		return super.isFromSelsadex();
	}

	@Override
	public void setFromSelsadex(boolean isFromSelsadex) {
		super.setFromSelsadex(isFromSelsadex);
	}	
	
	public boolean isHasPhoto() {
		return hasPhoto;
	}
	
	@Override
	public String getArea() {
		return area;
	}
	
	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}
	
	@Override
	public String getCity() {
		return city;
	}
	
	@Override
	public String getState() {
		return state;
	}
	
	public String getCountry() {
		return country;
	}
	
	@Override
	public String getZipcode() {
		return zipcode;
	}
	@Override
	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	
	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	private String location_name;
	 
	/**
	 * @return the profileImageBytes
	 */
	public byte[] getProfileImageBytes() {
		return profileImageBytes;
	}

	/**
	 * @param profileImageBytes the profileImageBytes to set
	 */
	public void setProfileImageBytes(byte[] profileImageBytes) {
		// The old array is captured first so that listeners get both values; they are notified
		// even when the same array is set again.
		byte oldValue[] = this.profileImageBytes;
		this.profileImageBytes = profileImageBytes;
		notifyProfileImageUpdated(this, PROFILE_IMAGE_BYTES, oldValue, this.profileImageBytes);
	}

	@XtrJsonExpose(isArrayListItem=false, jsonSerialize=false)
	private byte[] profileImageBytes;
	/**
	 * @return the visitTypeId
	 */
	public ArrayList<Long> getVisitTypeId() {
		return visitTypeId;
	}

	/**
	 * @param visitTypeId the visitTypeId to set
	 */
	public void setVisitTypeId(ArrayList<Long> visitTypeId) {
		this.visitTypeId = visitTypeId;
	}
	
	/**
	 * Each event names this object as its source; the sourceBean argument is not used.
	 */
	private void notifyProfileImageUpdated(Object sourceBean, String propertyName, byte oldProfileImage[], byte newProfileImage[]) {
		List<PropertyChangeListener> listenerList = listener;
		Iterator<PropertyChangeListener> itListener = listenerList.iterator();
		while(itListener.hasNext()) {
			PropertyChangeListener l = itListener.next();
			l.propertyChange(new PropertyChangeEvent(this, propertyName, oldProfileImage, newProfileImage));
		}
	}
	/**
	 * @param listener the listener to set
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		// The same listener can be added more than once and is then notified once per entry.
		this.listener.add(listener);
	}
	/**
	 * @param hasPhoto the hasPhoto to set
	 */
	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}
	
	public String getCell_phone() {
		// Online, the inherited getCellPhone is used, so setCell_phone has no effect on the result
		// in that mode.
		if (isSearchOnline()) {
			return getCellPhone();
		}
		return cellphone;
	}

	public void setCell_phone(String c_phone) {
		this.cellphone = c_phone;
	}

	public String getWork_phone() {
		// Online, the inherited getWorkPhone is used, so setWork_phone has no effect on the result
		// in that mode.
		if (isSearchOnline()) {
			return getWorkPhone();
		}
		return workphone;
	}

	public void setWork_phone(String w_phone) {
		this.workphone = w_phone;
	}

	@Override
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Loads rows for the given query, keeps one row per doctor id, and fills in gender,
	 * specialization, organ and consultation fee; distance is filled only when a reference
	 * position is given.
	 */
	public LinkedList<Doctor> getDoctorList(Context context, String where, boolean useCache, String currentLatitude, String currentLongitude, String distance) {

		LinkedList<Doctor> rows = null;
		Doctor current = new Doctor();
		rows = current.getAll(where, useCache);
		Doctor row;
		ArrayList<String> doctorIds = new ArrayList<String>();
		LinkedList<Doctor> doctorList = new LinkedList<Doctor>();
		String prevValue = null;
		Iterator<Doctor> itQueue = rows.iterator();
		android.location.Location currentLocation, destinationLocation;
		int genderId;
		Mlov mlov;
		destinationLocation = new android.location.Location("");
		// A null latitude or the exact text "0.0" leaves the reference at latitude 0; a non-null
		// latitude with a null longitude makes parseDouble throw.
		if (!(currentLatitude == null || currentLatitude.equals("0.0"))) {
			destinationLocation.setLatitude(Double.parseDouble(currentLatitude));
			destinationLocation.setLongitude(Double.parseDouble(currentLongitude));
		}
		DoctorSpecialization specialization_obj;
		DoctorFeeSheet doctorFeeSheetObject;
		while(itQueue.hasNext()) {
			row = itQueue.next();
			// doctorIds records every id already kept, so a doctor returned on several location
			// rows appears once, with the first row's coordinates and fields.
			if((prevValue != row.getDoctorID()) && (!doctorIds.contains(row.getDoctorID())) ) {
				genderId = row.getGenderId();
				mlov = new Mlov().getMlovByMlovId(genderId);
				if (mlov != null) {
					row.setGender(mlov.getValue());
				}
				prevValue = row.getDoctorID();
				// The context must be a CoreSystemContext, and the lookup must return an object
				// for every row's specialization id; a null id is looked up as the text "null".
				specialization_obj=((CoreSystemContext)context).getSpecializationById(""+row.getDoctorSpecializationId());
				row.setDoctorSpecialization(specialization_obj.getSpecialization());
				doctorFeeSheetObject = new DoctorFeeSheet();
				
				// One DoctorFeeSheet lookup runs for each doctor kept, keyed by the same id that
				// was used for deduplication.
				row.setDoctorConsultFee(doctorFeeSheetObject.getFeeByDoctorId(row.getDoctorID()));
				row.setOrgan(specialization_obj.getOrgan());
				// Distance is set only when the reference latitude is not zero.
				// Location.distanceTo gives metres, e.g. two points 0.01° of latitude apart give
				// about 1 112 m.
				if (destinationLocation.getLatitude() != 0) {
					currentLocation = new android.location.Location("");
					currentLocation.setLatitude(row.getLatitude());
					currentLocation.setLongitude(row.getLongitude());
					row.setDistance(destinationLocation.distanceTo(currentLocation));
				}
				doctorIds.add(prevValue);
				doctorList.add(row);
			}
			
		}
		return doctorList;
	}
	
	
	/**
	 * Long.parseLong puts only a number into the SQL and throws on anything else. A null or "0"
	 * locationId matches any of the doctor's own locations. GROUP BY keeps one row per doctor. The
	 * method returns the last row read, or null when there are no rows.
	 */
	public Doctor getDoctorByDoctorId(Context context, String doctorId, String locationId) { 
		// The inner joins through UserLocation mean a doctor with no linked location row yields no
		// rows at all.
		String where = "select  d.account_id , d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo, l.latitude, l.longitude, l.area, l.city, l.state, l.country, l.zipcode, l.location_id from Doctor d join UserLocation ul on d.userId = ul.user_id join Location l on l.location_id = ul.location_id where d.doctorId = " + Long.parseLong(doctorId.trim());
		
		if ((locationId != null) && (!locationId.equals("0"))) {
			where += " and l.location_id = " + Long.parseLong(locationId.trim());
		}
		
		where += " GROUP BY d.doctorId";
		
		LinkedList<Doctor> rows = null;
		Doctor current = new Doctor();
		// The query is run with useCache set to true.
		rows = current.getAll(where, true);
		Doctor row = null;
		
		int genderId;
		Mlov mlov;
		DoctorSpecialization specialization_obj;
		DoctorFeeSheet doctorFeeSheetObject;
		Iterator<Doctor> itQueue = rows.iterator();
		// Each row gets the same enrichment as in getDoctorList, though only the last row is
		// returned.
		while(itQueue.hasNext()) {
			row = itQueue.next();
			specialization_obj=((CoreSystemContext)context).getSpecializationById(""+row.getDoctorSpecializationId());
			row.setDoctorSpecialization(specialization_obj.getSpecialization());
			doctorFeeSheetObject = new DoctorFeeSheet();
			
			row.setDoctorConsultFee(doctorFeeSheetObject.getFeeByDoctorId(row.getDoctorID()));
			row.setOrgan(specialization_obj.getOrgan());
			
			genderId = row.getGenderId();
			mlov = new Mlov().getMlovByMlovId(genderId);
			if (mlov != null) {
				row.setGender(mlov.getValue());
			}
		}
		return row;
 	}
	
	
	/**
	 * Reads only the profileImage column; the query must return at least one row, or get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public byte[] getDoctorProfileImageById(String doctorId) { 
		String where = "select profileImage from Doctor where doctorId = " + Long.parseLong(doctorId.trim());
		LinkedList<Doctor> rows = null;
		Doctor current = new Doctor();
		rows = current.getAll(where, true);
		Doctor row = null;
		
		row = rows.get(0);
		return row.getProfileImageBytes();
	}
	 
	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}
	
	@Override
	public String getPrimaryKey() {
		return "doctorId";
	}
	
	@Override
	public String getPrimaryKeyValue() {
		// Uses the raw doctorId field rather than getDoctorID, so an unset doctorId gives the text
		// "null" even when an online id exists.
		return String.valueOf(doctorId);
	}
	
	public String getOrgan() {
		return organ;
	}
	
	public void setOrgan(String organ) {
		this.organ = organ;
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
		// A new Doctor runs the constructor, so the copy starts flagged as from Selsadex with the
		// "profile" detail sub-action.
		return new Doctor();
	}

	private long getDoctorInStatusId(){
		// Two lookups: first the mlov type 'DoctorInOutStatus', then the mlov under that type's id
		// with code 'IN'. If either finds nothing, the previous statusId is returned unchanged.
		List<MlovType> mlovsList=null;
		List<Mlov> mlovs=null;
		mlovsList=(new MlovType()).getAll("where mlov_type = 'DoctorInOutStatus'" ,false);
		
		if(mlovsList!=null&&mlovsList.size()>0){
			String where="where mlov_type_id ='"+mlovsList.get(0).getMlov_type_id()+"'and code ='IN'";
			mlovs=(new Mlov()).getAll(where,false);
		}
		 if(mlovs!=null&&mlovs.size()>0){ 
			 statusId=mlovs.get(0).getMlov_id();
		 }
		
		return statusId;
	}
	
	private long getDoctorOutStatusId(){
		// Same two lookups as getDoctorInStatusId but for code 'OUT', and it writes the result
		// into the same statusId field.
		List<MlovType> mlovsList=null;
		List<Mlov> mlovs=null;
		mlovsList=(new MlovType()).getAll("where mlov_type = 'DoctorInOutStatus'" ,false);
		
		if(mlovsList!=null&&mlovsList.size()>0){
			String where="where mlov_type_id ='"+mlovsList.get(0).getMlov_type_id()+"'and code ='OUT'";
			mlovs=(new Mlov()).getAll(where,false);
		}
		 if(mlovs!=null&&mlovs.size()>0){
			 statusId=mlovs.get(0).getMlov_id();
		 }
		
		return statusId;
	}
	/**
	 * SETSTATUS selects the IN id and every other action the OUT id. The body is form-encoded text
	 * in which only the date is URL-encoded. If encoding fails, strHelper stays "" and the PUT
	 * still goes out. The action and listener are stored before the PUT so that onResponse can
	 * dispatch.
	 */
	public void changeDoctorStatus(Context context, Doctor doctorObject, XtrObjectNotifyListener listener, UserAction action){
		String strHelper="";
		userDefindedAction = action; 
				
		if(userDefindedAction.equals(UserAction.SETSTATUS)){
			statusId=getDoctorInStatusId();
		}
		else {
			statusId= getDoctorOutStatusId();
		}

		try {
			strHelper="doctorId="+doctorObject.getDoctorID()
					+"&locationId="+doctorObject.getLocationId()
					+"&statusId=" + statusId
					+ "&isInformPatients=" + doctorObject.isInformPatients()
					+"&date="+ URLEncoder.encode(DeviceUtilities.changeDateFormat(new Date(), "dd MMM, yyyy hh:mm:ss a"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		xtrObjectNotifyListener = listener;
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.addXtrAPIResponseListener(this);
		handler.PUT(context, null, "doctor", null, SUB_ACTION_IMPORT_REQUEST, strHelper);
	}

	/**
	 * The caller supplies the already-built form body; the PUT and its response handling are the
	 * same as in changeDoctorStatus.
	 */
	public void SetDoctorInOutStatus(Context context, String strHelper, XtrObjectNotifyListener listener, UserAction action) {
		this.mAppContext = context;
		userDefindedAction = action; 
		xtrObjectNotifyListener = listener;
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.addXtrAPIResponseListener(this);
		handler.PUT(context, null, "doctor", null, SUB_ACTION_IMPORT_REQUEST, strHelper);
	}
	
	/**
	 * The response goes straight to the caller's listener, so userDefindedAction is not touched; a
	 * null userId is sent as "null" and an unset location_id as 0.
	 */
	public void getVendorData(Context context, XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		String query = "userId=" + userId + "&locationId=" + location_id;
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.GET(context, "vendor", SUB_ACTION_VENDOR_DATA, "QIKWL", query, listener);
	}
	
	/**
	 * The response comes back to this object; with the GETSTATUS action, onResponse turns it into
	 * Action.IN or Action.OUT.
	 */
	public void GetDoctorInOutStatus(Context context, String query, XtrObjectNotifyListener listener, UserAction action) {
		this.mAppContext = context;
		userDefindedAction = action; 
		xtrObjectNotifyListener = listener;
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.GET(context, "doctor", null, SUB_ACTION_IMPORT_REQUEST, query, this);
	}
	/**
	 * The request is sent under the "schedules" API action to user with the reschedule sub-action;
	 * the caller builds the whole body.
	 */
	public void PostPoneAppnts(Context context,JSONObject requestBody, XtrObjectNotifyListener listener, UserAction action) {
		this.mAppContext = context;
		userDefindedAction = action;
		xtrObjectNotifyListener = listener;
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.setAPIAction(ACTION_SCHEDULES_REQUEST);
		handler.POST(context, requestBody, "user", null, SUB_ACTION_RESCHEDULE_REQUEST, null, this);
		}
	/**
	 * Same route as PostPoneAppnts but with the cancel sub-action; with the CANCEL action, success
	 * is reported as Action.CANCEL.
	 */
	public void CancelAppnts(Context context,JSONObject requestBody, XtrObjectNotifyListener listener, UserAction action) {
		this.mAppContext = context;
		userDefindedAction = action;
		xtrObjectNotifyListener = listener;
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.setAPIAction(ACTION_SCHEDULES_REQUEST);
		handler.POST(context, requestBody, "user", null, SUB_ACTION_CANCEL_REQUEST, null, this);
	}

	@Override
	public void onResponse(String response, String methodName) {
		// A null action means a detail response, as from getDetails. Because no shown code clears
		// the action, a detail response that arrives after any action request is handled by that
		// action's branch instead.
		if (userDefindedAction == null) {
			Doctor doctor = new Doctor();
			JSONObject obj = null;
			JSONArray jsonArray = new JSONArray();
			try {
				// The single object is wrapped in an array so that parseJSONResponse, which reads
				// an array, can turn it into a list.
				obj = new JSONObject(response);
				jsonArray.put(obj);
			} catch (JSONException e) { 
				e.printStackTrace();
				if(mObjectListener != null){
					mObjectListener.updateOnChangeInList(null, Action.ERROR, 0);
				}
				return;
			}
			List<Doctor> list = doctor.parseJSONResponse(jsonArray.toString());
			if(mObjectListener != null){
				mObjectListener.updateOnChangeInList(new ArrayList<Doctor>(list), Action.SUCCESS, 0);
			}
		}
		else {
			if(userDefindedAction.equals(UserAction.GETSTATUS)){
				// An empty response, a missing statusId key or a JSON error sends no notification
				// at all.
				if((response!=null) && (response.trim().length() > 0)) {
					JSONObject jsonObj;
					try {
						// The IN id is looked up again and compared as text with the response
						// value. For example, IN id 12 and "statusId":12 give "12" equals "12", so
						// the result is Action.IN; any other value gives Action.OUT.
						statusId = getDoctorInStatusId();
						jsonObj = new JSONObject(response);
						if(jsonObj.has("statusId")) {
							if( (jsonObj.getString("statusId")).equals(String.valueOf(statusId))) {
								xtrObjectNotifyListener.notifyObjectOnSucess(Action.IN);
							}
							else {
								xtrObjectNotifyListener.notifyObjectOnSucess(Action.OUT);
							}
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else if (userDefindedAction.equals(UserAction.SETOUTSTAUS)){
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
			}
			else if (userDefindedAction.equals(UserAction.SETSTATUS)){
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
			}
			else if(userDefindedAction.equals(UserAction.POSTPONE)) {
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
			}
			else if(userDefindedAction.equals(UserAction.CANCEL)){
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.CANCEL);
			}
			else if (userDefindedAction.equals(UserAction.UPDATE_PROFILE_IMAGE)) {
				xtrObjectNotifyListener.notifyObjectOnSucess(Action.UPDATE);
			}
			else if(userDefindedAction.equals(UserAction.GET_ACCOUNT_INFO))   {
				// Fields are written one by one, so a missing key after accountId leaves
				// account_id updated and the rest unchanged, and no notification is sent.
				if((response!=null) && (response.trim().length() > 0)) {
					try {
						JSONObject jsonObj= new JSONObject(response);
						account_id =  jsonObj.getInt("accountId");
						defaultApptDuration = jsonObj.getInt("defaultApptDuration");
						accountName = jsonObj.getString("code");
						xtrObjectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	
	
	private String fileNameWithExtension;

    /**
     * The file name and bytes are stored before the PUT because the handler reads them back
     * through getFileNameWithExtension and getFileData. Writing the field directly skips the
     * change listeners. The request body is an empty JSON object.
     */
    public void updateProfileImage(Context context, String fileNameWithExtension, byte[] imageData,
                                   XtrObjectNotifyListener listener, String ownerId, UserAction action) {
        userDefindedAction = action;
        this.fileNameWithExtension = fileNameWithExtension;
        this.profileImageBytes = imageData;
        XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
        // The tag takes its text from METHOD_NAME, not from UserAction.
        handler.setTag(METHOD_NAME.UPDATE_PROFILE_IMAGE.toString());
        xtrObjectNotifyListener = listener;
        handler.addXtrFileUploadObserver(this);
        handler.addXtrAPIResponseListener(this);

        JSONObject requestBody = new JSONObject();

        handler.PUT(context, "user", String.valueOf(ownerId), SUB_ACTION_PHOTO, null, requestBody, "XtrSQLWrapper");
        
    }
	
	@Override
	public void onError(VolleyError e) {
		// mObjectListener takes priority. Otherwise xtrObjectNotifyListener must already be set by
		// a request method, or this call throws NullPointerException.
		if (mObjectListener != null) {
			mObjectListener.updateOnChangeInList(null, Action.ERROR, 0);
		}
		else {
			xtrObjectNotifyListener.notifyObjectOnError(Action.ERROR);
		}
	}
	
	@Override
	public long getLocationId() {
		return location_id;
	}

	@Override
	public void setLocationId(long location_id) {
		this.location_id = location_id;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public JSONArray getTimings() {
		return timings;
	}

	public void setTimings(JSONArray timings) {
		this.timings = timings;
	}

	public String getPostponeByHours() {
		return postponeByHours;
	}

	public void setPostponeByHours(String postponeByHours) {
		this.postponeByHours = postponeByHours;
	}

	/**
	 * Applies only to online results with an empty fname. The name is split on single spaces: the
	 * first token becomes fname and the others are joined into lname, each followed by a space.
	 * For example, "first middle last" gives fname "first" and lname "middle last ".
	 */
	private void prepareName() {
		if (isSearchOnline() && TextUtils.isEmpty(fname)) {
			lname = "";
			String name[] = getName().trim().split(" ");
			if (name.length > 0) {
				fname = name[0];
			}
			
			if (name.length > 1) {
				for (int i = 1; i < name.length; i++) {
					lname += (name[i] + " ");
				}
			}
		}
	}
	private ArrayList<Integer> weekdays;

	public ArrayList<Integer> getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(ArrayList<Integer> weekdays) {
		this.weekdays = weekdays;
	}

	public boolean isLoggedInOnCommunicationServer() {
		return isLoggedInOnCommunicationServer;
	}

	public void setLoggedInOnCommunicationServer(boolean isLoggedInOnCommunicationServer) {
		this.isLoggedInOnCommunicationServer = isLoggedInOnCommunicationServer;
	}

	public boolean isOnCommunicationServer() {
		return isOnCommunicationServer;
	}

	public void setOnCommunicationServer(boolean isOnCommunicationServer) {
		this.isOnCommunicationServer = isOnCommunicationServer;
	}

	public boolean isInformPatients() {
		return isInformPatients;
	}

	public void setInformPatients(boolean isInformPatients) {
		this.isInformPatients = isInformPatients;
	}
	
	@Override
	public String getFileNameWithExtension() {
		return fileNameWithExtension;
	}

	@Override
	public byte[] getFileData() {
		// Returns the same array that updateProfileImage or setProfileImageBytes stored.
		return profileImageBytes;
	}

	@Override
	public String getFILE_PART_NAME() {
		// Name of the multipart form field that carries the uploaded image.
		return "uploadedFile";
	}
	
	/**
	 * Values used as request tags for the image upload and the location fetch.
	 */
	public enum METHOD_NAME {
		UPDATE_PROFILE_IMAGE, GET_LOCATIONS;
	}
	@Override
	public String getAPIAction() {
		// API action that getDetails sets on its handler.
		return "doctor";
	}
	
	/**
	 * Local doctors are keyed by doctorId, others by personId. The isFromSelsadex flag is always
	 * appended. For example, doctorId 42 gives "&doctorId=42&isFromSelsadex=true", with the leading
	 * '&'.
	 */
	@Override
	public String getQueryString() {
		String query = "";
		// If the chosen id is empty, only the flag part is returned, for example
		// "&isFromSelsadex=false".
		if (isFromSelsadex()) {
			if (!DeviceUtilities.isNullOrEmpty(getDoctorID())) {
				query = "&doctorId" + "=" + getDoctorID();
			}
		}
		else if (!DeviceUtilities.isNullOrEmpty(getPersonID())) {
			query = "&personId" + "=" + getPersonID();
		}
		query += ("&isFromSelsadex"+ "=" + isFromSelsadex()); 
		return query;
	}
	
	
	@Override
	public void getDetails(Context context) {
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.setAPIAction(getAPIAction());
		handler.GET(context, null, null, SUB_ACTION_DETAIL, getQueryString(), this);
	}
	
	public void getDoctorAccountId(Context context , XtrObjectNotifyListener listener) {
		// The action is set before the GET so that onResponse reads accountId, defaultApptDuration
		// and code from the reply.
		userDefindedAction =  UserAction.GET_ACCOUNT_INFO;
		this.mAppContext = context;
		this.xtrObjectNotifyListener = listener;
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.setTag(UserAction.GET_ACCOUNT_INFO.toString());
		// Requests user/<userId>/account; a null userId becomes part of the path as "null".
		handler.GET(context, "user", userId, "account", null, this);
	}

	private static Doctor tableHandler;
    /**
     * Creates one shared instance on the first call and returns it after that; its action and
     * listener fields are shared by every caller that uses it.
     */
    public static Doctor getHandler() {
        if (tableHandler == null) {
            tableHandler = new Doctor();
        }
        return tableHandler;
    }
    
    public void getDoctorLocation(Context context, String doctorId, XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.setTag(METHOD_NAME.GET_LOCATIONS.toString());
		// Starts from the default last timestamp and sends it URL-encoded; if encoding fails, the
		// raw value is sent.
		String lastTimestamp = DeviceUtilities.getDefaultLastTimestamp();
		try {
			lastTimestamp = URLEncoder.encode(lastTimestamp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String query = "lastTimestamp=" + lastTimestamp;
		// The response goes to the caller's listener with the GET_LOCATIONS tag, not to this
		// object's onResponse.
		handler.GET(context, "user", doctorId, SUB_ACTION_LOCATIONS, query, listener);
		
	}

}
