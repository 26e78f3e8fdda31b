/*
 * Holds one patient's profile both as a locally stored row keyed by patientId and as the source of
 * server requests built from its fields. Setters update the fields. Several of them also tell
 * subscribed observers about the change, and some raise a profile-completion counter the first
 * time a value is filled. Request methods store the caller's context and notify listener in shared
 * fields, tag the request with a MemberRequestAction name and send it through
 * XtrAPIRequestHandler. Replies aimed at this object arrive in onResponse, which picks a branch by
 * tag, fills this object or a child object from the JSON, and reports to the stored listener.
 * onError reports to that same listener field.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.MemberPropertySubject;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBaseLocationActionCardItem;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the response listener so that requests passing this get their reply in onResponse.
 * Implements the upload observer so the photo upload can read its file name and bytes from this
 * object. Implements the member-property subject so observers can subscribe to field changes.
 */
public class Member extends XtrSQLWrapper implements
		  		  XtrAPIResponseListener , XtrFileUploadObserver, MemberPropertySubject, Serializable {

	private static final long	serialVersionUID					= 1L;
	/**
	 * Passed as the tag of the two createRequest calls; the log calls in this class use the
	 * literal text TAG instead.
	 */
	private static final transient String	TAG							= Member.class.getSimpleName();

	/**
	 * Sub-action path segments handed to XtrAPIRequestHandler together with an action such as
	 * patient, person, user or transaction.
	 */
	private static final String				SUB_ACTION_TRANSACTION_DETAILS	= "details";
	private static final String				SUB_ACTION_PROFILE				= "profile";
	private static final String				SUB_ACTION_BASIC_DETAILS		= "basic_details";
	private static final String				SUB_ACTION_REGISTRATION_INFO	= "registration_info";
	private static final String				SUB_ACTION_PHOTO				= "photo";

	private static final String				SUB_ACTION_IMPORT_REQUEST		= "import_request";
	private static final String				SUB_ACTION_IMPORT_PROFILE		= "import_profile";
	private static final String				SUB_ACTION_IMPORT_INFO			= "import_info";
	private static final String				SUB_ACTION_REGISTER				= "register";
	private static final String				SUB_ACTION_SIGNUP				= "signup";
	/**
	 * Method name given to XtrAPIRequestHandler.createRequest in place of a path segment, as
	 * OTP_VERIFICATION_STATUS is below.
	 */
	private static final String				METHOD_GET_PATIENT_REGI_INFO	= "getPatientRegistrationInfo";

	private static final String				SUB_ACTION_IP_ADAVANCE_PAYMENT	= "ip_advance_payment";
	private static final String				SUB_ACTION_HOSPITAL_BILL		= "bill";
	/**
	 * Not static, unlike its neighbours, so each instance carries its own copy; only
	 * getEmailVerifiedStatus reads it.
	 */
	private final String					OTP_VERIFICATION_STATUS	= "getContactVerifiedStatus";

	private static final String SUB_ACTION_VENDOR_DATA = "vendorData";

	/**
	 * Each constant's toString() becomes a request tag. onResponse compares the reply's tag
	 * against these names to choose a branch, and a tag with no branch there is dropped.
	 */
	private enum MemberRequestAction {
		UPDATE_BASIC_INFO,
		GET_BASIC_DETAILS,
		GET_PAYMENT_DETAILS,
		GET_TRANSACTION_NUMBER,
		UPDATE_TRANSACTION_STATUS,
		UPDATE_PROFILE_IMAGE,
		GET_VENDOR_DATA,
		UPLOAD_VENDOR_DATA,
		REGISTER_USER_ON_QIKWELL,
		GET_TRANSACTION_DETAILS,
		GET_HOSPITAL_BILL;
	}

	/**
	 * Identifies the person. It is used for the person basic_details request, the appointments
	 * fetch and the location action card, while patientId keys the stored row and most patient
	 * requests.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	protected long							personId;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							fname;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							genderId;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							suffixId;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							prefixId;

	/**
	 * Key of the stored row (see getPrimaryKey) and the id in most patient paths; updateBasicInfo
	 * sends it only when it is non-zero.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							patientId;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							mname;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							lname;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							dateOfBirth;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private boolean							isBirthDateApproximate;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							lastTimestamp;

	/**
	 * Zero marks the logged-in member itself (see isLoggedInMember), which is also the value of a
	 * freshly built Member.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							relationshipId;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							street;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							countryId;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							area;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							stateId;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							zipcodeId;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							cityId;

	/**
	 * Raised by setters when a counted field goes from empty to filled. No setter lowers it, so
	 * only setProfileCompletionProgress and decreamentProfileCompletionProgress bring it down.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private int								profileCompletionProgress;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							bloodGroup;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							city;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	public String							gender;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							suffix;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							prefix;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							maritalStatus;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							relation;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							state;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							country;

	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							zipcode;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							height;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							weight;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							BMI;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							glucose;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							systolic;

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							diastolic;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							cellPhoneNo;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							homePhoneNo;

	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private String							email;

	/**
	 * Profile picture. It is also what getFileData hands to the upload, and it is listed in
	 * getPojoFields even though it is marked not to be JSON-serialized.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private byte[]							imageBytes;

	/**
	 * Set by updateProfileImage and read back by the upload through getFileNameWithExtension; it
	 * is not listed in getPojoFields.
	 */
	private String				fileNameWithExtension;

	/**
	 * Filled from the userid of the vendor registration reply and then saved with add() in
	 * onResponse.
	 */
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = false, isArrayListItem = false)
	private String							vendorUserId;

	/**
	 * registerUser reads this list from the account it is given and builds its primary contacts
	 * from it; the list is not in getPojoFields.
	 */
	private ArrayList<PersonContact>		personContacts	= new ArrayList<PersonContact>();

	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							bloodGroupId;
	@XtrFieldSecurity(encrypt = false, decrypt = false)
	@XtrJsonExpose(jsonSerialize = true, isArrayListItem = false)
	private long							maritalStatusId;

	/**
	 * Created lazily by getSocialDetails or set by setSocialDetails; its size is added to the
	 * profile-completion count.
	 */
	private SocialDetailList				socialDetails;

	private PatientDaySchedule				daySchedule;

	/**
	 * Replaced by each payment-details reply. getTransactionNumber and updateTransactionStatus
	 * read its account code and need it to be non-null.
	 */
	private PaymentDetail					paymentDetail;

	private Address							address;

	/**
	 * Transient, so it is null after the object is deserialized; subscribe recreates it, and the
	 * notify methods skip a null list.
	 */
	private transient ArrayList<MemberPropertyObserver>	memberImageObservers		= new ArrayList<MemberPropertyObserver>();

	public boolean isAuthenticationRequired() {
		return authenticationRequired;
	}

	public void setAuthenticationRequired(boolean authenticationRequired) {
		this.authenticationRequired = authenticationRequired;
	}

	private boolean authenticationRequired;
	/**
	 * A single listener shared by every request method that reports through onResponse. Each such
	 * call overwrites it, so the most recent caller hears about whichever reply arrives next, and
	 * onError reports to it as well.
	 */
	private XtrObjectNotifyListener							objectNotifyListener;
	private HospitalBillDetails hospitalBillDetails;
	/**
	 * Set by getEmailVerifiedStatus and read later inside its reply callback.
	 */
	private SharedPreferenceManager							preferenceManager;

	/**
	 * Lists the field names handed to XtrSQLWrapper. The text labels such as gender or city, the
	 * vitals and the completion counter are not among them.
	 */
	@Override
	public String[] getPojoFields() {
		String[] fields = { "patientId", "fname", "mname", "lname", "dateOfBirth", "isBirthDateApproximate","genderId", "bloodGroupId", "maritalStatusId", "suffixId",
							"prefixId", "personId", "homePhoneNo", "cellPhoneNo", "email", "street","area","zipcodeId", "cityId", "stateId", "countryId", "relationshipId",
							"lastTimestamp", "vendorUserId", "imageBytes" };
		return fields;
	}

	@Override
	public String getPrimaryKey() {
		String primarykey = "patientId";
		return primarykey;
	}

	/**
	 * Returns the key as text, so a Member whose patientId was never set yields "0".
	 */
	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(patientId);
	}

	/**
	 * Returns a new empty Member rather than this one.
	 */
	@Override
	public XtrSQLWrapper getInstance() {
		return new Member();
	}

	@Override
	public String getFILE_PART_NAME() {
		String filePartName = "uploadedFile";
		return filePartName;
	}

	public Member() {
		super();

	}

	/**
	 * Builds a query-string endpoint from the name, mobile and email, then posts it as a
	 * third-party request whose reply comes to onResponse under the REGISTER_USER_ON_QIKWELL tag.
	 * Example: fname First, empty mname, lname Last, cell 98-76 and no email give
	 * reguser?name=First+Last&mobile=9876&email= with a trailing space.
	 */
	public void registerUserOnQikwell(Context appContext,
			XtrObjectNotifyListener objectNotifyListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		// A null fname makes the name begin with the text null, following Java string
		// concatenation.
		String name = fname;
		if (!DeviceUtilities.isNullOrEmpty(mname)) {
			name += " " + mname;
		}
		if (!DeviceUtilities.isNullOrEmpty(lname)) {
			name += " " + lname;
		}
		try {
			// URLEncoder turns spaces into +. If the UTF-8 lookup failed, which the platform does
			// not do, the raw name would be kept.
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String endPoint = "reguser?name=" + name;
		String mobile = cellPhoneNo;
		// A null or empty mobile is sent as an empty value; dashes are stripped, so 98-76-5
		// becomes 98765.
		if (!DeviceUtilities.isNullOrEmpty(mobile)) {
			if (mobile.contains("-")) {
				mobile = mobile.replace("-", "");
			}
		} else {
			mobile = "";
		}

		endPoint = endPoint + "&mobile=" + mobile;
		if (!DeviceUtilities.isNullOrEmpty(email)) {
			try {
				endPoint += "&email=" + URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			endPoint += "&email= ";
		}
		XtrAPIRequestHandler.createThirdPartyApiRequest(appContext, Method.POST,
				endPoint, MemberRequestAction.REGISTER_USER_ON_QIKWELL.toString(),
				Priority.IMMEDIATE, this);
	}

	/**
	 * Locks both the Member and the list. The same observer can be added twice and is then called
	 * twice per change.
	 */
	@Override
	public synchronized void subscribe(MemberPropertyObserver observer) {
		if (memberImageObservers == null) {
			memberImageObservers = new ArrayList<MemberPropertyObserver>();
		}
		synchronized (memberImageObservers) {
			memberImageObservers.add(observer);
		}
	}

	@Override
	public synchronized void unsubscribe(MemberPropertyObserver myObserver) {
		if (memberImageObservers == null) {
			return;
		}
		synchronized (memberImageObservers) {
			memberImageObservers.remove(myObserver);
		}

	}

	/**
	 * setImageBytes calls this before it assigns the field, so observers must use the argument
	 * rather than getImageBytes.
	 */
	@Override
	public void notifyImageByteChange(byte[] newValue) {
		PrxLogger.i("TAG", "Pattern, notifying image update");
		if (memberImageObservers != null) {
			Iterator<MemberPropertyObserver> iterator = memberImageObservers.iterator();
			while (iterator.hasNext()) {
				MemberPropertyObserver cur = iterator.next();
				cur.updateMemberProfileImage(newValue);
			}
		}
	}

	/**
	 * Holds the list's lock for all callbacks, so a subscribe from another thread waits until they
	 * finish. An observer that subscribes or unsubscribes inside its own callback changes the list
	 * under the iterator, and the next step can throw ConcurrentModificationException.
	 */
	@Override
	public void notifyMemberPropertyChange(String propertyName, String oldValue, String newValue) {
		if (memberImageObservers != null) {
			synchronized (memberImageObservers) {
				Iterator<MemberPropertyObserver> iterator = memberImageObservers.iterator();
				while (iterator.hasNext()) {
					MemberPropertyObserver cur = iterator.next();
					cur.updateMemberPropertyChange(propertyName, oldValue, newValue);
				}
			}
		}
	}

	public String getCellPhoneNo() {
		return cellPhoneNo;
	}

	/**
	 * Notifies before assigning. Traces: old empty and new 555 notifies; old and new both empty
	 * does not, since empty equals empty; old 555 and new null notifies, because
	 * equalsIgnoreCase(null) is false; a case-only difference does not notify.
	 */
	public void setCellPhoneNo(String cellPhoneNo) {
		if ((TextUtils.isEmpty(this.cellPhoneNo) && !TextUtils.isEmpty(cellPhoneNo))
				|| (this.cellPhoneNo != null && !this.cellPhoneNo.equalsIgnoreCase(cellPhoneNo))) {
			notifyMemberPropertyChange("cellPhoneNo", this.cellPhoneNo, cellPhoneNo);
		}
		this.cellPhoneNo = cellPhoneNo;
	}

	public String getHomePhoneNo() {
		return homePhoneNo;
	}

	public void setHomePhoneNo(String homePhoneNo) {
		this.homePhoneNo = homePhoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Notifies only when the date goes from empty to filled, before the field changes. A non-empty
	 * value is stored as DeviceUtilities.changeDateFormat returns it for the two patterns; an
	 * empty or null value is stored as given.
	 */
	public void setDateOfBirth(String newDob) {
		if (TextUtils.isEmpty(this.dateOfBirth) && !TextUtils.isEmpty(newDob)) {
			notifyMemberPropertyChange("dateOfBirth", this.dateOfBirth, newDob);
		}
		if (!TextUtils.isEmpty(newDob)) {
			this.dateOfBirth = DeviceUtilities.changeDateFormat(newDob, "dd MMM, yyyy",
					"dd MMM, yyyy hh:mm:ss a");
		} else {
			this.dateOfBirth = newDob;
		}
	}

	public String getFname() {
		return fname;
	}

	/**
	 * Assigns before notifying, so observers reading getFname see the new value. It notifies on
	 * every call, even when the value is unchanged; setMname and setLname behave the same way.
	 */
	public void setFname(String fname) {
		String oldValue = this.fname;
		this.fname = fname;
		notifyMemberPropertyChange("fname", oldValue, this.fname);
	}

	public long getGenderId() {
		return genderId;
	}

	public void setGenderId(long genderId) {
		this.genderId = genderId;
	}

	public boolean isBirthDateApproximate() {
		return isBirthDateApproximate;
	}

	public void setBirthDateApproximate(boolean isBirthDateApproximate) {
		this.isBirthDateApproximate = isBirthDateApproximate;
	}

	public String getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		String oldValue = this.lname;
		this.lname = lname;
		notifyMemberPropertyChange("lname", oldValue, this.lname);
	}

	public boolean isLoggedInMember() {
		if (relationshipId == 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		String oldValue = this.mname;
		this.mname = mname;
		notifyMemberPropertyChange("mname", oldValue, this.mname);
	}

	public long getSuffixId() {
		return suffixId;
	}

	/**
	 * Joins the non-empty parts with single spaces, so First with an empty middle name and Last
	 * gives First Last.
	 */
	public String getFullName() {
		String personName = fname;
		if (!DeviceUtilities.isNullOrEmpty(mname)) {
			personName += " " + mname;
		}
		if (!DeviceUtilities.isNullOrEmpty(lname)) {
			personName += " " + lname;
		}
		return personName;
	}

	/** The first word becomes the first name, the last word the last name, the words between the middle name. */
	public void setFullName(String fullName) {
		String[] names = fullName.trim().split("\\s+");
		setFname(names[0]);
		setMname(names.length > 2 ? TextUtils.join(" ", java.util.Arrays.copyOfRange(names, 1, names.length - 1)) : null);
		setLname(names.length > 1 ? names[names.length - 1] : null);
	}

	/**
	 * The same join as getFullName, leaving out the middle name.
	 */
	public String getFirstAndLastName() {
		String personName = fname;
		if (!DeviceUtilities.isNullOrEmpty(lname)) {
			personName += " " + lname;
		}
		return personName;
	}

	public void setSuffixId(long suffixId) {
		this.suffixId = suffixId;
	}

	public long getPrefixId() {
		return prefixId;
	}

	public void setPrefixId(long prefixId) {
		this.prefixId = prefixId;
	}

	public long getMaritalStatusId() {
		return maritalStatusId;
	}

	public void setMaritalStatusId(long maritalStatusId) {
		this.maritalStatusId = maritalStatusId;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getVendorUserId() {
		return vendorUserId;
	}

	public void setVendorUserId(String vendorUserId) {
		this.vendorUserId = vendorUserId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getBloodGroupId() {
		return bloodGroupId;
	}

	public void setBloodGroupId(long bloodGroupId) {
		this.bloodGroupId = bloodGroupId;
	}

	public long getRelationId() {
		return relationshipId;
	}

	public void setRelationId(long relationshipId) {
		this.relationshipId = relationshipId;
	}

	public long getStateId() {
		return stateId;
	}

	public void setStateId(long stateId) {
		this.stateId = stateId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public String getArea() {
		return area;
	}

	/**
	 * Only the first empty-to-filled change counts. It raises the completion counter and notifies
	 * observers. Given a context, it also removes this person's location data card and announces
	 * the card list only when a card was actually removed. The application context must be a
	 * CoreSystemContext or the cast fails. The field is assigned last, after the notification.
	 */
	public void setArea(String area,Context context) {
	if ((TextUtils.isEmpty(this.area) && !TextUtils.isEmpty(area))) {
		profileCompletionProgress++;
		PrxLogger.i("TAG", "PROFILE COMPLETE1, area = " + area);
		PrxLogger.i("TAG", "PROFILE COMPLETE2, area = " + profileCompletionProgress);
		PrxLogger.i("TAG", "PROFILE COMPLETE3, area = " + this.toString());
		notifyMemberPropertyChange("area", this.area, area);
		if(context != null){
			if(((CoreSystemContext)context.getApplicationContext()).removeActionCard(XtrBaseLocationActionCardItem.class, personId, XtrActionCardItem.ACTION_CARD_TYPE.DATA)){
				((CoreSystemContext)context.getApplicationContext()).notifyActionCardLoaded();
			}
		}
	}
		this.area = area;
	}

	public long getZipcodeId() {
		return zipcodeId;
	}

	public void setZipcodeId(long zipcodeId) {
		this.zipcodeId = zipcodeId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * A first gender notifies observers but, unlike the counted setters, does not raise the
	 * completion counter; later changes are stored without notifying.
	 */
	public void setGender(String gender) {
		if (TextUtils.isEmpty(this.gender) && !TextUtils.isEmpty(gender)) {
			notifyMemberPropertyChange("gender", this.gender, gender);
		}
		this.gender = gender;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	/**
	 * Counts and notifies only on the first fill. Later edits, including clearing the value,
	 * change neither the counter nor the observers.
	 */
	public void setMaritalStatus(String maritalStatus) {
		if (TextUtils.isEmpty(this.maritalStatus) && !TextUtils.isEmpty(maritalStatus)) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, maritalStatus = " + maritalStatus);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, maritalStatus = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, maritalStatus = " + this.toString());
			notifyMemberPropertyChange("maritalStatus", this.maritalStatus, maritalStatus);
		}
		this.maritalStatus = maritalStatus;
	}

	public String getBloodGroup() { return bloodGroup; }

	/**
	 * Same rule as setMaritalStatus: the value is counted and announced once, when it goes from
	 * empty to filled.
	 */
	public void setBloodGroup(String bloodGroup) {
		if (TextUtils.isEmpty(this.bloodGroup) && !TextUtils.isEmpty(bloodGroup)) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, bloodGroup = " + bloodGroup);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, bloodGroup = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, bloodGroup = " + this.toString());
			notifyMemberPropertyChange("bloodGroup", this.bloodGroup, bloodGroup);
		}
		this.bloodGroup = bloodGroup;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	/**
	 * Observers are notified before the field is assigned, so during the callback getImageBytes
	 * still returns the old bytes.
	 */
	public synchronized void setImageBytes(byte[] imageBytes) {
		notifyImageByteChange(imageBytes);
		this.imageBytes = imageBytes;
	}

	/**
	 * Returns the list itself, so a caller's edits change this Member.
	 */
	public ArrayList<PersonContact> getPersonContacts() {
		return personContacts;
	}

	public void setPersonContacts(ArrayList<PersonContact> personContacts) {
		this.personContacts = personContacts;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * Filled profile items plus the number of loaded social details.
	 */
	public int getProfileCompletionProgress() {
		PrxLogger.i("TAG", "VITAL, profileCompletionProgress, member address = " + Member.this.toString());
		PrxLogger.i("TAG", "VITAL, profileCompletionProgress = " + profileCompletionProgress);
		// Social details count only once they are loaded through getSocialDetails or
		// setSocialDetails; before that they add 0.
		return profileCompletionProgress + ((socialDetails != null) ? socialDetails.size() : 0);
	}

	/**
	 * Divides by Constants.maxProfileCompletionCount in floating point and truncates. With a
	 * maximum of 12 and progress 5, 5/12*100 = 41.67 gives 41. Progress above the maximum still
	 * yields 100.
	 */
	public int getProfileCompletionProgressPercentage() {

		int percentage = (int)( ((getProfileCompletionProgress()*1.0)/Constants.maxProfileCompletionCount)*100.00 );
		// Ensuring that percentage does not go beyond 100
		return (percentage < 100)? percentage : 100;
	}

	public void setProfileCompletionProgress(int profileCompletionProgress) {
		this.profileCompletionProgress = profileCompletionProgress;
	}

	/**
	 * Manual adjustments for counted items whose setters are not used; nothing stops the counter
	 * from going negative.
	 */
	public void increamentProfileCompletionProgress() {
		profileCompletionProgress++;
	}

	public void decreamentProfileCompletionProgress() {
		profileCompletionProgress--;
	}

	public String getHeight() {
		return height;
	}

	/**
	 * Counts on the first empty-to-filled change but notifies on every call under the key HGT,
	 * passing the old and new values. setWeight and setBMI follow the same pattern with WGT and
	 * BMI.
	 */
	public void setHeight(String height) {
		PrxLogger.i("TAG", "VITAL, setHeight, oldHieght = "+this.height + " newHeight = "+height);
		if (TextUtils.isEmpty(this.height) && !TextUtils.isEmpty(height)) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, height = " + height);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, height = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, height = " + this.toString());
		}

		notifyMemberPropertyChange("HGT", this.height, height);
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		PrxLogger.i("TAG", "VITAL, setWeight, oldweight = "+this.weight + " newweight = "+weight);
		if (TextUtils.isEmpty(this.weight) && !TextUtils.isEmpty(weight)) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, weight = " + weight);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, weight = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, weight = " + this.toString());
		}

		notifyMemberPropertyChange("WGT", this.weight, weight);
		this.weight = weight;
	}

	public String getBMI() {
		return BMI;
	}

	public void setBMI(String BMI) {
		PrxLogger.i("TAG", "VITAL, setBMI, oldBMI = "+this.BMI + " newBMI = "+BMI);
		if (TextUtils.isEmpty(this.BMI) && !TextUtils.isEmpty(BMI)) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, bMI = " + BMI);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, bMI = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, bMI = " + this.toString());
		}

		notifyMemberPropertyChange("BMI", this.BMI, BMI);
		this.BMI = BMI;
	}

	public String getGlucose() {
		return glucose;
	}

	/**
	 * Notifies under the key GLC on every call, with the old value first, and never changes the
	 * completion counter.
	 */
	public void setGlucose(String glucose) {
		if ((this.glucose == null || this.glucose.equals("0.0")) && (glucose != null)
				&& !glucose.equals("0.0")) {
			// glucose does not count towards profile completion
		}

		notifyMemberPropertyChange("GLC", this.glucose, glucose);
		this.glucose = glucose;
	}

	public String getSystolic() {
		return systolic;
	}

	/**
	 * Treats null and the exact text 0.0 as empty. Going from 0.0 to 120.0 counts once, but going
	 * from 0 to 120 does not, since 0 is not 0.0. It notifies under BPS on every call;
	 * setDiastolic does the same under BPD.
	 */
	public void setSystolic(String systolic) {
		PrxLogger.i("TAG", "VITAL, setSystolic, old = "+this.systolic + " new = "+systolic);
		if ((this.systolic == null || this.systolic.equals("0.0")) && (systolic != null)
				&& !systolic.equals("0.0")) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, systolic = " + systolic);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, systolic = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, systolic = " + this.toString());
		}

		notifyMemberPropertyChange("BPS", this.systolic, systolic);
		this.systolic = systolic;
	}

	public String getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(String diastolic) {
		PrxLogger.i("TAG", "VITAL, setDiastolic, old = "+this.diastolic + " new = "+diastolic);
		if ((this.diastolic == null || this.diastolic.equals("0.0")) && (diastolic != null)
				&& !diastolic.equals("0.0")) {
			profileCompletionProgress++;
			PrxLogger.i("TAG", "PROFILE COMPLETE1, diastolic = " + diastolic);
			PrxLogger.i("TAG", "PROFILE COMPLETE2, diastolic = " + profileCompletionProgress);
			PrxLogger.i("TAG", "PROFILE COMPLETE3, diastolic = " + this.toString());
		}

		notifyMemberPropertyChange("BPD", this.diastolic, diastolic);
		this.diastolic = diastolic;
	}

	/**
	 * Built once, with the patientId at the time of the first call; a later patientId change does
	 * not rebuild it.
	 */
	public SocialDetailList getSocialDetails(Context appContext) {
		if (socialDetails == null) {
			socialDetails = new SocialDetailList(appContext, patientId);
		}
		return socialDetails;
	}

	public PatientDaySchedule getDaySchedule() {
		return daySchedule;
	}

	public PaymentDetail getPaymentDetail() {
		return paymentDetail;
	}

	public HospitalBillDetails getHospitalBillDetails() {
		return hospitalBillDetails;
	}

	public void setHospitalBillDetails(HospitalBillDetails hospitalBillDetails) {
		this.hospitalBillDetails = hospitalBillDetails;
	}

	public void setPaymentDetail(PaymentDetail paymentDetail) {
		this.paymentDetail = paymentDetail;
	}

	public void setDaySchedule(PatientDaySchedule patientDaySchedule) {
		this.daySchedule = patientDaySchedule;
	}

	/**
	 * Fires a socialDetails change with empty old and new values so observers re-read the list.
	 * invokeNotifier sends the same signal without replacing the list.
	 */
	public void setSocialDetails(SocialDetailList socialDetails) {
		this.socialDetails = socialDetails;
		notifyMemberPropertyChange("socialDetails", "", "");
	}

	public void invokeNotifier() {
		notifyMemberPropertyChange("socialDetails", "", "");
	}

	/**
	 * Sends accountId under the key patientId, together with the encounter id, as a GET. The reply
	 * goes straight to responseListener and does not pass through onResponse.
	 */
	public void getMemberInfoFromQrCode(Context appContext, long accountId, String encounterId,
			XtrAPIResponseListener responseListener) {
		mAppContext = appContext;
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("encounterId", encounterId);
			requestObj.put("patientId", accountId);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		XtrAPIRequestHandler.createRequest(appContext, requestObj, Method.GET, METHOD_GET_PATIENT_REGI_INFO,
				Constants.clientAccessRole, TAG, false, Priority.IMMEDIATE, responseListener);
	}

	/**
	 * The reply arrives in onResponse under GET_BASIC_DETAILS, which fills this object's fields
	 * from the JSON and then reports Action.GET. If no listener is stored when the reply arrives,
	 * the reply is not parsed.
	 */
	public void getBasicDetails(Context appContext,
			XtrObjectNotifyListener xtrObjectNotifyListener) {
		mAppContext = appContext;
		objectNotifyListener = xtrObjectNotifyListener;
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.addXtrAPIResponseListener(this);
		requestHandler.setTag(MemberRequestAction.GET_BASIC_DETAILS.toString());
		requestHandler.GET(appContext, "person", String.valueOf(personId), SUB_ACTION_BASIC_DETAILS, null,
				this);
	}

	/**
	 * Registers this object as the upload observer, so the handler takes the file name stored here
	 * and the data from getFileData; only the extension goes in the JSON parameters. The reply
	 * reaches onResponse, which reports Action.SUCCESS.
	 */
	public void updateProfileImage(Context appContext, String fileNameWithExtension, byte[] imageBytes, XtrObjectNotifyListener xtrObjectNotifyListener) {
		mAppContext = appContext;
		this.fileNameWithExtension = fileNameWithExtension;
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(MemberRequestAction.UPDATE_PROFILE_IMAGE.toString());
		objectNotifyListener = xtrObjectNotifyListener;
		requestHandler.addXtrFileUploadObserver(this);
		requestHandler.addXtrAPIResponseListener(this);
		JSONObject fileIputParam = new JSONObject();
		try {
			fileIputParam.put("fileExtension", FileManager.getFileExtension(fileNameWithExtension));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestHandler.PUT(appContext, "patient", String.valueOf(patientId),
				SUB_ACTION_PHOTO, null,
				fileIputParam,
				MemberRequestAction.UPDATE_PROFILE_IMAGE.toString());
	}

	/**
	 * Uses this object as the reply target, so the result reaches onResponse under
	 * UPDATE_BASIC_INFO and the stored listener hears Action.UPDATE.
	 */
	public void updateBasicInfo(Context appContext, XtrObjectNotifyListener objectNotifyListener) {
		updateBasicInfo(appContext, objectNotifyListener, this);
	}

	/**
	 * appContext must be the CoreSystemContext application context, because it is cast to reach
	 * the database for the address type id. The stored USERID must parse as an int, or
	 * Integer.parseInt throws before any request is built.
	 */
	private void updateBasicInfo(Context appContext, XtrObjectNotifyListener objectNotifyListener, XtrAPIResponseListener responseListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		SharedPreferenceManager preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);
		String addressTypeId = ((CoreSystemContext) appContext).getDbHandler()
				.getMlovIdByMlovTypeAndCode(Constants.addressTypeKey, "H");
		int userId = Integer.parseInt(preferenceManager
				.getStringValue("USERID"));
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("client", "apa");
			dataObject.put("version", "1.0");
			dataObject.put("userId", userId);
			dataObject.put("personId", personId);

			// patientId, genderId and the marital status and blood group ids are added only when
			// set, so a zero id is left out rather than sent as 0.
			if (patientId != 0){
				dataObject.put("patientId", patientId);
			}


			if (genderId != 0) {
				dataObject.put("genderId", genderId);
			}
			dataObject.put("fname", fname);
			dataObject.put("mname", mname);
			dataObject.put("lname", lname);
			if ( maritalStatusId >0 ){
				dataObject.put("maritalStatusId", maritalStatusId);
			}

			// Appends the midnight time to the field itself, not to a copy. A date that already
			// holds 12:00:00 AM is left alone, so repeated calls do not stack the suffix.
			if (!TextUtils.isEmpty(dateOfBirth) && !dateOfBirth.contains("12:00:00 AM")) {
				dateOfBirth = dateOfBirth.concat(" 12:00:00 AM");
			}

			dataObject.put("dateOfBirth", dateOfBirth);

			if(bloodGroupId >0){
				// bloodGroupId is sent under the key bloodGroup.
				dataObject.put("bloodGroup", bloodGroupId);
			}

			JSONArray contactArray = new JSONArray();
			JSONObject emailObj = new JSONObject();
			emailObj.put("isPrimary", true);
			emailObj.put("contact", email);

			emailObj.put("telecomEquipmentTypeMlovCode", "X_400");
			emailObj.put("telecomUseCodeMlovCode", "NET");

			JSONObject phoneObj = new JSONObject();
			phoneObj.put("isPrimary", true);
			// The phone contact comes from the stored USER_PHONE preference, not from cellPhoneNo.
			phoneObj.put("contact", preferenceManager.getStringValue("USER_PHONE"));
			phoneObj.put("telecomEquipmentTypeMlovCode", "CP");
			phoneObj.put("telecomUseCodeMlovCode", "PRN");

			contactArray.put(emailObj);
			contactArray.put(phoneObj);

			dataObject.put("contacts", contactArray);
			dataObject.put("dontRegister", true);
			dataObject.put("addressTypeId", addressTypeId);
			dataObject.put("isImported", false);
			if (!DeviceUtilities.isNullOrEmpty(area)) {
				dataObject.put("area", area);
			}
			if (maritalStatusId != 0) {
				dataObject.put("maritalStatusId", maritalStatusId);
			}
		} catch (Exception e) {
		}

		// Any exception while building the JSON is swallowed, so whatever was added before it is
		// still sent.
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.addXtrAPIResponseListener(responseListener);
		requestHandler.setTag(MemberRequestAction.UPDATE_BASIC_INFO.toString());
		requestHandler.PUT(appContext, "patient", null, SUB_ACTION_PROFILE, null, dataObject,
				MemberRequestAction.UPDATE_BASIC_INFO.toString());
	}

	public void updateBasicDetails(Context appContext, XtrObjectNotifyListener objectNotifyListener) {
		updateBasicInfo(appContext, objectNotifyListener);
	}

	/** Sends the blood group just chosen with the rest of the profile; the reply goes to responseListener. */
	public void addBloodGroup(Activity activity, XtrAPIResponseListener responseListener) {
		// Passing a null notify listener clears the stored one, so a pending reply to another
		// request that reports through onResponse then finds no listener.
		updateBasicInfo(activity.getApplicationContext(), null, responseListener);
	}

	/** Sends the area just entered with the rest of the profile; the reply goes to responseListener. */
	public void updateBaseLocation(Activity activity, XtrAPIResponseListener responseListener) {
		updateBasicInfo(activity.getApplicationContext(), null, responseListener);
	}

	public void updateMemberVitals() {

	}

	/**
	 * isSelf is false only when relation is non-empty and not exactly Self; a null or empty
	 * relation sends true. The reply goes to responseListener.
	 */
	public void getPastHealthRecords(Context appContext, String mrn, String accountCode,
			String inviteCode, XtrAPIResponseListener responseListener) {
		mAppContext = appContext;
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("fromPatientId", patientId);
			requestObj.put("mrn", mrn);
			requestObj.put("accountCode", accountCode);
			if(!DeviceUtilities.isNullOrEmpty(relation) && !relation.equals("Self")){
				requestObj.put("isSelf", false);
			} else {
				requestObj.put("isSelf", true);
			}
			requestObj.put("enterpriseCode", inviteCode);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.POST(appContext, requestObj, "patient",
				null, SUB_ACTION_IMPORT_REQUEST, null, responseListener);
	}

	/**
	 * Unlike the overload above, this one does not store the context. accountCode is added only
	 * when Constants.defaultAccountCode holds non-blank text.
	 */
	public void getPastHealthRecords(Context context, String mrn, String doctorAccountCode,
			XtrAPIResponseListener responseListener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fromPatientId", patientId);
			jsonObject.put("mrn", mrn);
			jsonObject.put("doctorAccountCode", doctorAccountCode);
			if (Constants.defaultAccountCode.trim().length() > 0) {
				jsonObject.put("accountCode", Constants.defaultAccountCode);
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.POST(context, jsonObject, "patient",
				null, SUB_ACTION_IMPORT_PROFILE, null, responseListener);
	}

	/**
	 * Counts MRNs for the patientId argument, not for this member's field, using the list
	 * getPatientMrnList returns; the context must be the CoreSystemContext.
	 */
	public int getPatientMRNListCount(long patientId, Context context) {
		mAppContext = context;
		int mrnCount = 0;
		if (!DeviceUtilities.isNull(Long.valueOf(patientId))) {
			mrnCount = ((CoreSystemContext) mAppContext).getPatientMrnList(patientId).size();
		}
		return mrnCount;
	}

	/**
	 * mrn is the id path segment, and the filters are enterpriseCode and the encoded accountCode.
	 * The reply is parsed in onResponse into a new HospitalBillDetails.
	 */
	public void getHospitalBillDetails(Context appContext, String mrn, String accountCode, XtrObjectNotifyListener objectNotifyListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		String idFilters = "";
		try {
			accountCode = URLEncoder.encode(accountCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		idFilters = "enterpriseCode=" + Constants.enterpriseCode + "&" + "accountCode="
				+ accountCode;
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(MemberRequestAction.GET_HOSPITAL_BILL.toString());
		requestHandler.GET(appContext, "patient", mrn, SUB_ACTION_HOSPITAL_BILL, idFilters, this);
	}

	/**
	 * The filters are mrn=<mrn>&accountCode=<encoded code>; for example, mrn 77 and code A B give
	 * mrn=77&accountCode=A+B. The reply replaces paymentDetail in onResponse, and the transaction
	 * calls rely on that.
	 */
	public void getPatientPaymentDetails(Context appContext, String mrn, String accountCode, XtrObjectNotifyListener objectNotifyListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		String idFilters = "";
		try {
			accountCode = URLEncoder.encode(accountCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		idFilters = "mrn=" + mrn + "&" + "accountCode="+ accountCode;
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(MemberRequestAction.GET_PAYMENT_DETAILS.toString());
		requestHandler.GET(appContext, "patient", null, SUB_ACTION_IP_ADAVANCE_PAYMENT, idFilters, this);
	}

	/**
	 * The enterpriseCode argument is sent under accountId and the accountId argument under
	 * doctorId. The enterpriseCode key takes Constants.enterpriseCode.
	 */
	public void registerUserForLinking(Context context, String enterpriseCode, String accountId, XtrAPIResponseListener responseListener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("fname", fname);
			postData.put("lname", lname);
			postData.put("dateOfBirth", dateOfBirth);
			postData.put("email", email);
			postData.put("genderId", genderId);
			postData.put("cellPhoneNo", cellPhoneNo);
			postData.put("enterpriseCode", Constants.enterpriseCode);
			postData.put("accountId", enterpriseCode);
			postData.put("doctorId", accountId);
			postData.put("patientId", patientId);
			postData.put("personId", personId);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.POST(context, postData, "patient", null, SUB_ACTION_REGISTER, null,
				responseListener);
	}

	/**
	 * Uses the primary contacts of myAccount, not of this member. For each equipment code, X_400
	 * or CP, the last primary entry wins, and a code with no primary entry is sent as an empty
	 * object. The reply goes to responseListener.
	 */
	public void registerUser(Context context, String userName, String password, String encounterId,
			Member myAccount, XtrAPIResponseListener responseListener) {

		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("client", "apa");
			dataObject.put("version", "1.0");
			dataObject.put("encounterId", encounterId);
			JSONArray contactArray = new JSONArray();
			JSONObject emailObj = new JSONObject();
			JSONObject phoneObj = new JSONObject();
			ArrayList<PersonContact> contactList = myAccount.getPersonContacts();
			for (PersonContact contact : contactList) {
				if (contact.isPrimary()) {
					if (contact.getTelecomEquipmentTypeMlovCode().equals("X_400")) {
						emailObj.put("isPrimary", contact.isPrimary());
						emailObj.put("contact", contact.getContact());
						emailObj.put("telecomEquipmentTypeMlovCode", contact.getTelecomEquipmentTypeMlovCode());
						emailObj.put("telecomUseCodeMlovCode", contact.getTelecomUseCodeMlovCode());
					} else if (contact.getTelecomEquipmentTypeMlovCode().equals("CP")) {
						phoneObj.put("isPrimary", contact.isPrimary());
						phoneObj.put("contact", contact.getContact());
						phoneObj.put("telecomEquipmentTypeMlovCode",
								contact.getTelecomEquipmentTypeMlovCode());
						phoneObj.put("telecomUseCodeMlovCode", contact.getTelecomUseCodeMlovCode());
					}
				}
			}
			contactArray.put(emailObj);
			contactArray.put(phoneObj);

			dataObject.put("contacts", contactArray);
			dataObject.put("userName", userName);
			dataObject.put("password", password);
			// Sent as false here, where updateBasicInfo sends true.
			dataObject.put("dontRegister", false);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.POST(context, dataObject, "user", null, SUB_ACTION_SIGNUP, null,
				responseListener);
	}

	/**
	 * The anonymous subclass overrides the handler's two hooks to return patient and this member's
	 * patientId, read when the handler calls them. The reply reaches onResponse under
	 * GET_VENDOR_DATA, where an empty result starts vendor registration.
	 */
	public void fetchVendorData(Context appContext, XtrObjectNotifyListener objectNotifyListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		XtrAPIRequestHandler qikwellRequestHandler = new XtrAPIRequestHandler() {
					@Override
					protected String getAPIAction() {
						return "patient";
					}

					@Override
					protected String getAPIActionValue() {
						return String.valueOf(Member.this.patientId);
					}
				};
		qikwellRequestHandler.setTag(MemberRequestAction.GET_VENDOR_DATA.toString());
		qikwellRequestHandler.GET(appContext, "vendor",
				"vendorData/QIKWL", null, null, this);
	}

	/**
	 * Sends an empty JSON body through the same patient-scoped handler; no response listener is
	 * attached here, and the given listener is stored in place of the shared one.
	 */
	public void uploadVendorData(Context appContext, String userId,
			XtrObjectNotifyListener objectNotifyListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		XtrAPIRequestHandler qikwellRequestHandler = new XtrAPIRequestHandler() {
					@Override
					protected String getAPIAction() {
						return "patient";
					}

					@Override
					protected String getAPIActionValue() {
						return String.valueOf(Member.this.patientId);
					}
				};
		qikwellRequestHandler.PUT(appContext, "vendor",
				"vendorData/QIKWL", null, null, new JSONObject(), MemberRequestAction.UPLOAD_VENDOR_DATA.toString());
	}

	/**
	 * Starts eleven fetches through the application context, all keyed by patientId except
	 * appointments, which use personId. The context must be the CoreSystemContext.
	 */
	public void loadMemberData(Context appContext) {

		mAppContext = appContext;

		((CoreSystemContext) mAppContext).getSocialDetails(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientMRN(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientVitals(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientVisitHistory(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientMedications(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientAppointments(mAppContext, personId);
		((CoreSystemContext) mAppContext).getPatientProblems(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientAllergies(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientLabtest(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientImaging(mAppContext, patientId);
		((CoreSystemContext) mAppContext).getPatientDocuments(mAppContext, patientId);

	}

	/**
	 * Needs paymentDetail to be set, normally by a getPatientPaymentDetails reply; otherwise the
	 * first line of the try throws NullPointerException, which the catch does not cover. The
	 * request starts with status INIT and takes its API domain from the ipaddress string resource.
	 * The reply goes to responseListener.
	 */
	public void getTransactionNumber(Context appContext, String amount, String serviceCode,
			XtrAPIResponseListener responseListener) {
		mAppContext = appContext;
		JSONObject paymentData = new JSONObject();
		try {
			String accountCode = URLEncoder.encode(paymentDetail.getAccountCode(), "UTF-8");
			paymentData.put("exMrn", paymentDetail.getMrn());
			paymentData.put("patientId", patientId);
			paymentData.put("accountCode", accountCode);
			paymentData.put("amount", amount);
			paymentData.put("ipNumber", paymentDetail.getCurrentIPNumber());
			paymentData.put("transactionStatus", "INIT");
			paymentData.put("serviceCode", serviceCode);
			paymentData.put("apiDomain", appContext.getString(R.string.ipaddress));
			paymentData.put("enterpriseCode",Constants.enterpriseCode);

		} catch (JSONException | UnsupportedEncodingException exception) {
			exception.printStackTrace();
		}
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(MemberRequestAction.GET_TRANSACTION_NUMBER.toString());
		requestHandler.POST(appContext, paymentData, "patient", null,
				SUB_ACTION_IP_ADAVANCE_PAYMENT, null, responseListener);
	}

	/**
	 * The accountCode argument is overwritten by the encoded code from paymentDetail, so the value
	 * passed in is not sent. The reply goes to onResponse, which reports Action.GET to the stored
	 * listener.
	 */
	public void updateTransactionStatus(Context appContext, String accountCode,
			String transactionStatus, String transactionNumber, String paymentGatewayRowNumber,
			XtrObjectNotifyListener objectNotifyListener) {
		mAppContext = appContext;
		this.objectNotifyListener = objectNotifyListener;
		JSONObject paymentData = new JSONObject();
		try {
			accountCode = URLEncoder.encode(paymentDetail.getAccountCode(), "UTF-8");
			paymentData.put("accountCode", accountCode);
			paymentData.put("transactionStatus", transactionStatus);
			paymentData.put("paymentGatewayTransactionId", paymentGatewayRowNumber);
			paymentData.put("enterpriseCode", Constants.enterpriseCode);
			paymentData.put("transactionNumber", transactionNumber);
			PrxLogger.i("TAG", "TRANSACTION , accountCode "+accountCode);
			PrxLogger.i("TAG", "TRANSACTION , transactionStatus "+transactionStatus);
			PrxLogger.i("TAG", "TRANSACTION , paymentGatewayTransactionId "+paymentGatewayRowNumber);
			PrxLogger.i("TAG", "TRANSACTION , enterpriseCode "+Constants.enterpriseCode);
			PrxLogger.i("TAG", "TRANSACTION , transactionNumber "+transactionNumber);
		} catch (JSONException | UnsupportedEncodingException exception) {
			exception.printStackTrace();
		}
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(MemberRequestAction.UPDATE_TRANSACTION_STATUS.toString());
		requestHandler.POST(appContext, paymentData, "patient", null,
				SUB_ACTION_IP_ADAVANCE_PAYMENT, null, this);
	}

	/**
	 * Logs the member's first name, then runs the same eleven fetches as loadMemberData.
	 */
	public void fetchAllData(Context appContext ) {
		PrxLogger.i("TAG", "BASE HOME SCREEN, started fetching data for = "+fname);
		mAppContext = appContext;
		((CoreSystemContext) appContext).getSocialDetails(appContext, patientId);
		((CoreSystemContext) appContext).getPatientMRN(appContext, patientId);
		((CoreSystemContext) appContext).getPatientVitals(appContext, patientId);
		((CoreSystemContext) appContext).getPatientVisitHistory(appContext, patientId);
		((CoreSystemContext) appContext).getPatientMedications(appContext, patientId);
		((CoreSystemContext) appContext).getPatientAppointments(appContext, personId);
		((CoreSystemContext) appContext).getPatientProblems(appContext, patientId);
		((CoreSystemContext) appContext).getPatientAllergies(appContext, patientId);
		((CoreSystemContext) appContext).getPatientLabtest(appContext, patientId);
		((CoreSystemContext) appContext).getPatientImaging(appContext, patientId);
		((CoreSystemContext) appContext).getPatientDocuments(appContext, patientId);
	}

	/**
	 * The reply goes to responseListener rather than to onResponse.
	 */
	public void getTransactionDetails(Context appContext, String transactionId,
			XtrAPIResponseListener responseListener) {
		mAppContext = appContext;
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.setTag(MemberRequestAction.GET_TRANSACTION_DETAILS.toString());
		requestHandler.GET(appContext, "transaction", transactionId,
				SUB_ACTION_TRANSACTION_DETAILS, null, responseListener);
	}

	/**
	 * A null response is ignored entirely, with no listener call. Otherwise the tag selects the
	 * branch; most branches do nothing without a stored listener, but the two vendor branches run
	 * regardless.
	 */
	@Override
	public void onResponse(String response, String tag) {
		if (null != response) {
			if (tag.equals(MemberRequestAction.UPDATE_BASIC_INFO.toString())) {
				if (objectNotifyListener != null) {
					objectNotifyListener.notifyObjectOnSucess(Action.UPDATE);
				}
			} else if (tag.equals(MemberRequestAction.GET_BASIC_DETAILS.toString())) {
				if (objectNotifyListener != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A parse failure is only printed; the listener is still told that the
						// fetch succeeded.
						buildObjectFromJSON(this,jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					objectNotifyListener.notifyObjectOnSucess(Action.GET);
				}
			} else if (tag.equals(MemberRequestAction.GET_PAYMENT_DETAILS.toString())) {
				if (objectNotifyListener != null) {
					PrxLogger.i("TAG", "PAYMENT = "+response);
					if (response != null) {
						PaymentDetail paymentDetail = new PaymentDetail();
						// The new PaymentDetail is stored before parsing, so a bad reply leaves an
						// empty one in place of the previous value; the bill branch below works
						// the same way.
						this.paymentDetail = paymentDetail;
						try {
							JSONObject jsonObject = new JSONObject(response);
							buildObjectFromJSON(paymentDetail, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					objectNotifyListener.notifyObjectOnSucess(Action.GET);
				}
			} else if (tag.equals(MemberRequestAction.GET_HOSPITAL_BILL.toString())) {
				if (objectNotifyListener != null) {
					PrxLogger.i("TAG", "PAYMENT = "+response);
					if (response != null) {
						HospitalBillDetails hospitalBillDetails = new HospitalBillDetails();
						this.hospitalBillDetails = hospitalBillDetails;
						try {
							JSONObject jsonObject = new JSONObject(response);
							buildObjectFromJSON(hospitalBillDetails, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					objectNotifyListener.notifyObjectOnSucess(Action.GET);
				}
			} else if (tag.equals(MemberRequestAction.GET_TRANSACTION_NUMBER.toString())) {
				if (objectNotifyListener != null) {
					PrxLogger.i("TAG", "TRANSACTION = "+response);
					objectNotifyListener.notifyObjectOnSucess(Action.GET);
				}
			} else if (tag.equals(MemberRequestAction.UPDATE_TRANSACTION_STATUS.toString())) {
				if (objectNotifyListener != null) {
					PrxLogger.i("TAG", "TRANSACTION UPDATE = "+response);
					objectNotifyListener.notifyObjectOnSucess(Action.GET);
				}
			} else if (tag.equals(MemberRequestAction.UPDATE_PROFILE_IMAGE.toString())) {
				if (objectNotifyListener != null) {
					PrxLogger.i("TAG", "IMAGE UPDATE = "+response);
					objectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
				}
			} else if (tag.equals(MemberRequestAction.GET_VENDOR_DATA.toString())) {
				PrxLogger.i("TAG", "IMAGE UPDATE = "+response);
				// Taken now because the registration started below stores a null listener from its
				// own thread, which could clear the field before this listener is told.
				final XtrObjectNotifyListener listener = objectNotifyListener;
				try {
					// An empty body or an empty JSON object means the vendor has no record yet. A
					// body that is not JSON is caught below, and then only the listener call
					// follows.
					if (DeviceUtilities.isNullOrEmpty(response) || new JSONObject(response).length() == 0) {
						// no vendor data yet: register the user with the vendor
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								registerUserOnQikwell(mAppContext, null);
							}
						});
						thread.start();
					} else {
						JSONObject jsonObject = new JSONObject(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.notifyObjectOnSucess(Action.GET);
				}
			} else if (tag.equals(MemberRequestAction.REGISTER_USER_ON_QIKWELL.toString())) {
				PrxLogger.i("TAG", "IMAGE UPDATE = "+response);
				// the upload thread below clears objectNotifyListener, so the registration's listener is kept first
				final XtrObjectNotifyListener registered = objectNotifyListener;
				if (!DeviceUtilities.isNullOrEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A reply without a userid field throws JSONException, so nothing is saved
						// or uploaded, yet the listener is still told of success.
						this.vendorUserId = jsonObject.getString("userid");
						// persist the vendor user id, then upload the vendor data
						add();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								uploadVendorData(mAppContext, vendorUserId, null);
							}
						});
						thread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (registered != null) {
					registered.notifyObjectOnSucess(Action.SUCCESS);
				}
			}
		}
	}

	/**
	 * One handler for every tag. It reports Action.ERROR to the stored listener and, if a context
	 * was stored, shows the message XtrErrorHelper maps from the error.
	 */
	@Override
	public void onError(VolleyError error) {
		if (objectNotifyListener != null) {
			objectNotifyListener.notifyObjectOnError(Action.ERROR);
		}
		if (null!=mAppContext) {
			DeviceUtilities.showToast(mAppContext, XtrErrorHelper.getMessage(error.getMessage()));
		}

	}

	@Override
	public String getFileNameWithExtension() {

		return fileNameWithExtension;
	}

	/**
	 * Returns the imageBytes field, which the upload reads when this object is its observer.
	 */
	@Override
	public byte[] getFileData() {
		return imageBytes;
	}

	/**
	 * Uses this instance as the entry point for data access. It builds the where clause from the
	 * number, for example where patientId = 42, and returns the first row, or null when there is
	 * none.
	 */
	public Member getMemberByPatientId(long patientId) {
		String query = "where patientId = " + patientId;
		LinkedList<?> patientList = getAll(query, false);
		Member patient = null;
		if (patientList.size() > 0) {
			patient = (Member) patientList.get(0);
		}
		return patient;
	}

	/**
	 * encounterId is sent as the only filter, encounterId=<id>; the reply goes to
	 * responseListener.
	 */
	public void getPatientInfoForQrCodeRegi(Context context, String encounterId,
			XtrAPIResponseListener responseListener) {
		String idFilters = "";
		idFilters = "encounterId=" + encounterId;
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.GET(context, "patient", null, SUB_ACTION_REGISTRATION_INFO, idFilters,
				responseListener);
	}


	/**
	 * The patientId argument, given as text, is the path id; the reply goes to responseListener.
	 */
	public void getPatientInfoForIHR(Context context, String patientId, XtrAPIResponseListener responseListener) {
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		requestHandler.GET(context, "patient", patientId, SUB_ACTION_IMPORT_INFO, null,
				responseListener);
	}

	/**
	 * Reports to the notifyListener argument rather than the shared field, so it leaves other
	 * pending requests alone. The contact sent is the stored USER_NAME preference.
	 */
	public void getEmailVerifiedStatus(Context appContext,
			final XtrObjectNotifyListener notifyListener) {
		mAppContext = appContext;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		String contact = preferenceManager.getStringValue("USER_NAME");
		JSONObject postObj = new JSONObject();
		try {
			postObj.put("contact", contact);
			XtrAPIRequestHandler.createRequest(mAppContext, postObj, Method.GET ,
					OTP_VERIFICATION_STATUS, Constants.patientAppAccess, TAG, true,
					Priority.IMMEDIATE, new XtrAPIResponseListener() {

						@Override
						public void onResponse(String response, String id) {
							// Any failure, such as a null or non-JSON body or a missing isVarified
							// key, reports Action.ERROR and leaves the stored flag unchanged. Only
							// a parsed boolean is saved and committed, and only then is success
							// reported.
							try {
								JSONObject reponseObj = new JSONObject(response);
								boolean isVerified = reponseObj.getBoolean("isVarified");
								preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED",
										isVerified);
								preferenceManager.commitChanges();
							} catch (Exception exception) {
								if (notifyListener != null) {
									notifyListener.notifyObjectOnError(Action.ERROR);
								}
								return;
							}
							if (notifyListener != null) {
								notifyListener.notifyObjectOnSucess(Action.SUCCESS);
							}
						}

						@Override
						public void onError(VolleyError error) {
							if (notifyListener != null) {
								notifyListener.notifyObjectOnError(Action.ERROR);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
