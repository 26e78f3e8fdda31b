/*
 * Keeps one family member's appointments in step between the server, the local SQL store and
 * registered observers. init records the member id, makes sure the SQL wrapper exists, sends a GET
 * for records newer than the latest stored timestamp, and then asks the third-party API for that
 * member's vendor appointments. GET responses are handled only while the shared action is GET:
 * they are parsed on a worker thread, each record goes to parseJSONForAdd with its stored reminder
 * flags kept, and loadDataByCriteria then reloads the list on the main thread. Booking, removal
 * and cancellation send requests whose success handlers update the local record through
 * addorUpdateData and report to the listener passed in. Vendor appointments reach the observers
 * added through subscribe.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientAppointmentList extends FamilyDataController<PatientAppointment>{

	private static final String TAG = PatientAppointmentList.class. getSimpleName();
	/**
	 * Holds the largest stored timestamp for the member, read in fetchFromServer and sent as the
	 * lastTimestamp query value.
	 */
	private String lastFetchTimestamp;
	private ArrayList<PatientAppointment> appointments;

	/**
	 * Keyed by appointment id, and keeps insertion order because it is a LinkedHashMap.
	 */
	private LinkedHashMap<Long, PatientAppointment> appointmentsById;

	private ArrayList<PatientAppointment> activeAppointments;
	private ArrayList<PatientAppointment> inactiveAppointments;
	private ArrayList <XtrListObserver> observers;
	/**
	 * Set by init and used as personId on parsed records, in the stored-row lookup, in the vendor
	 * member lookup and in every observer notification.
	 */
	private long memberId;
	
	/**
	 * Only the field initializers run here, so the collections, context, preference manager and
	 * database handler stay null.
	 */
	public PatientAppointmentList(){
		
	}
	
	/**
	 * Returned by getAPIAction, and overwritten by each request method before it sends.
	 */
	private String apiAction = "appointment";

	
	/**
	 * Sent as udf3 in the payment hash request.
	 */
	private String callbackUrl = "http://localhost:8080/";

	private ArrayList<QikwellAppointment> vendorAppointments;
	/**
	 * Taken from the "num" field of the vendor response.
	 */
	private int vendorAppointmentCount;
	private Context appContext;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	
	/**
	 * The context must be a CoreSystemContext, because it is cast to get the database handler and,
	 * later, the family member list.
	 */
	public PatientAppointmentList(Context context,
			long defaultMember) {
		super(context,defaultMember);

		// This wrapper is the entry point for the local query in loadDataByCriteria.
		sqlWrapper = new PatientAppointment();
		observers = new ArrayList<>();
		appointments = new ArrayList<>();
		activeAppointments  = new ArrayList<>();
		inactiveAppointments  = new ArrayList<>();
		appointmentsById  = new LinkedHashMap<>();
		vendorAppointments = new ArrayList<>();
		appContext = context;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		dbHandler = ((CoreSystemContext)appContext).getDbHandler();

		
	}

	
	@Override
	public boolean checkIsDeleted(PatientAppointment t) {
		return t.getIsDeleted();
	}

	
	@Override
	public void setAndGetXtrSQLWrapper() {
		// Creates the wrapper only when it is absent, so repeated init calls keep the existing
		// one.
		if (sqlWrapper == null) {
			sqlWrapper = new PatientAppointment();
		}
		
	}


	
	/**
	 * Searches match on the doctor's name.
	 */
	@Override
	public String getSearchKeyValue(PatientAppointment t) {
		return t.getDoctorName();
	}
	/**
	 * Indexes the appointments list, so a position outside it throws IndexOutOfBoundsException.
	 */
	public PatientAppointment getAppointment(int position) {
		return appointments.get(position);
	}
	/**
	 * Returns null when no appointment with that id is held.
	 */
	public PatientAppointment getAppointmentByAppointmentId(long id) {
		return appointmentsById.get(id);
	}

	@Override
	protected String getAPIAction() {
		return apiAction;
	}

	@Override
	public void setAPIAction(String action) {
		apiAction = action;
	}

	/**
	 * The account code is sent both as accountCode and as udf1, and the appointment id as udf2.
	 * The API action is cleared so that the "generate_hash" argument alone names the endpoint. The
	 * listener gets the raw response, and a JSONException is only printed, so no request is sent
	 * and the listener is never called.
	 */
	public void generateHashForAppointmentPayment(Member member,
												  String appointmentFee, String visitTypeCode, long appointmentId,String accountCode,
												  XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("accountCode", accountCode);
			jsonObject.put("email", member.getEmail());
			jsonObject.put("firstname", member.getFname());
			jsonObject.put("phone", member.getCellPhoneNo());
			jsonObject.put("amount", appointmentFee);
			jsonObject.put("visitTypeCode", visitTypeCode);
			jsonObject.put("udf1",accountCode);
			jsonObject.put("udf2", appointmentId);
			jsonObject.put("udf3",callbackUrl);

			jsonObject.put("productinfo", "Connect Healthy");

			setAPIAction(null);
			POST(appContext, jsonObject,null,null,"generate_hash",null, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void sendAppointmentRequest(final PatientAppointment appointment,
			final XtrObjectNotifyListener listener) {
		JSONObject jsonObject = new JSONObject();
		try {

			// Doctor and location ids are sent only for appointments where isFromSelsadex is true.
			if(appointment.isFromSelsadex()){
				jsonObject.put("doctorId",appointment.getDoctorId());
				jsonObject.put("locationId",appointment.getLocationId());
			}

			// A zero appointment id leaves the key out of the request.
			if (appointment.getAppointmentId() != 0) {
				jsonObject.put("appointmentId", appointment.getAppointmentId());
			}
			jsonObject.put("canShowTime",true);
			jsonObject.put("chiefComplaint",appointment.getChiefComplaint());
			jsonObject.put("personId",appointment.getPersonId());

			String doctorPersonId = appointment.getDoctorPersonId();
			// The doctor person id is left out when it is empty, or is "0" or "null" in any case.
			if(!TextUtils.isEmpty(doctorPersonId) && !doctorPersonId.equalsIgnoreCase("0") && !doctorPersonId.equalsIgnoreCase("null") ){
				jsonObject.put("doctorPersonId",appointment.getDoctorPersonId());
			}

			// The enterprise code is sent only when it is non-null and not blank after trimming.
			if(Constants.enterpriseCode != null && Constants.enterpriseCode.trim().length()>0 )
				jsonObject.put("enterpriseCode",Constants.enterpriseCode);


			// The stored date has no seconds, and the request needs them, so 10:30 AM goes out as
			// 10:30:00 AM. The appointment object itself keeps the original string.
			String currentFormat = "dd MMM, yyyy hh:mm a";
			String actualFormat =  "dd MMM, yyyy hh:mm:ss a";
			String currentDate = appointment.getAppointmentDate();
			String actualFormatDate = DeviceUtilities.changeDateFormat(currentDate, currentFormat, actualFormat);
			jsonObject.put("appointmentDate", actualFormatDate);

			if (appointment.getVisitTypeId() != 0) {
				jsonObject.put("visitTypeId",appointment.getVisitTypeId());
			}

			jsonObject.put("accountCode",appointment.getAccountName());
			String mrn = appointment.getPatientMRN();
			// Double quotes are stripped from the MRN before it is sent as exMrn.
			if (!TextUtils.isEmpty(mrn) && mrn.contains("\""))
				mrn = mrn.replace("\"","");
    				jsonObject.put("exMrn", mrn);
			jsonObject.put("reasonForVisitCode",appointment.getReasonForVisit());

			// The shared action and listener fields are set before the POST. The error callback
			// reads the action field when the response arrives, so a later request that changes it
			// before then changes what is reported there.
			setAction(Action.ADD);
			setAPIAction("appointment");
			objectNotifyListener = listener;


			POST(appContext, jsonObject, "person", null,  null, null,
					new XtrAPIRequestHandler.XtrAPIResponseListener() {

						@Override
						public void onResponse(String response, String tag) {

							PrxLogger.i("TAG", "APPOINTMENT, ADD = " + response);

							try {
								JSONObject  obj  =  new JSONObject(response);
								// Both ids default to 0 when the response lacks them.
								long appointmentId = 0;
								if(obj.has("appointmentId")) {
									appointmentId = obj.getLong("appointmentId");
								}
								long referenceId = 0;
								if(obj.has("referenceId")) {
									referenceId = obj.getLong("referenceId");
								}
								appointment.setReferenceId(referenceId);
								appointment.setAppointmentId(appointmentId);
								// The clinic address is filled from the first local Location row
								// with this id, so the lookup expects at least one matching row.
								if(appointment.getLocationId() > 0){
                                    Location loc = new Location();
                                    String condition= " where location_id = " +appointment.getLocationId();
                                    List<Location> result = loc.getAll(condition, false);
                                    Location result_loc = result.get(0);
                                    appointment.setClinicAddress(result_loc.getLocation_name());
                                }

								// The record is saved locally only when the server returned a
								// nonzero id. Its date is rewritten to "yyyy-MM-dd HH:mm:ss", the
								// form that loadDataByCriteria compares as text.
								if (appointmentId != 0) {
									String currentFormat = "dd MMM, yyyy hh:mm:ss a";
									String actualFormat =  "yyyy-MM-dd HH:mm:ss";
									String currentDate = appointment.getAppointmentDate();
									String formattedDate = DeviceUtilities.changeDateFormat(currentDate, currentFormat, actualFormat);
									appointment.setAppointmentDate(formattedDate);
									addorUpdateData(appointment, Action.ADD);
								}

								// Success is reported even when the id was 0 and nothing was
								// saved. A parse failure reports nothing at all.
								listener.notifyObjectOnSucess(Action.ADD);
							} catch (JSONException e) {
								e.printStackTrace();
							}


						}

						@Override
						public void onError(VolleyError error) {
							// The listener is told first. A toast follows only when a context
							// exists: code 1771 gets a fixed slot message, 1773 gets nothing, and
							// any other code gets the XtrErrorHelper text.
							action.setStatusCode(error.getMessage());
							listener.notifyObjectOnError(action);
							if(appContext != null){

								String errorCode = error.getMessage();
								if(!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("1771")){
									DeviceUtilities.showToast(appContext, "Selected Time slot is no longer available");

								}else if(!TextUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("1773")){
									// no toast for this error code
								}else{
									DeviceUtilities.showToast(appContext, XtrErrorHelper.getMessage(errorCode));
								}

							}
						}
					});
		}

		catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * On success the row is kept but flagged deleted and saved as an UPDATE, while the listener is
	 * told DELETE.
	 */
	public void removeAppointment(final PatientAppointment data,
			final XtrObjectNotifyListener listener) {
		setAPIAction("remove");
		DELETE(appContext,"appointment",data.getAppointmentId()+"",null,"remove",new XtrAPIRequestHandler.XtrAPIResponseListener() {

			@Override
			public void onResponse(String response, String tag) {
				data.setIsDeleted(true);
				addorUpdateData(data, Action.UPDATE);
				listener.notifyObjectOnSucess(Action.DELETE);
			}

			@Override
			public void onError(VolleyError error) {
				Action action = Action.DELETE;
				action.setStatusCode(error.getMessage());
				listener.notifyObjectOnError(action);
			}
		});

	}
	public void cancelAppointment(final PatientAppointment appointment,
			final XtrObjectNotifyListener listener) {
		// Finds the account that owns the appointment's location to get its code. A missing
		// account or enterprise code sends an empty value in the query string.
		String conditon = "SELECT * FROM Account a join Location l on l.account_id = a.account_id where l.location_id = "+ appointment.getLocationId();
		Account uc = new Account().getAccount(conditon, true);
		String url = "accountCode="+((uc != null)? uc.getCode():"")+"&enterpriseCode="+((Constants.enterpriseCode != null)? Constants.enterpriseCode:"");
		
		setAPIAction("appointment");
		DELETE(appContext,appointment,"person",null, null,url ,new XtrAPIRequestHandler.XtrAPIResponseListener() {

			@Override
			public void onResponse(String response, String tag) {
				// Only the cancelled flag is set, so the non-deleted filters in loadDataByCriteria
				// still return the record.
				appointment.setIsCancelled(true);
				addorUpdateData(appointment, Action.UPDATE);
				listener.notifyObjectOnSucess(Action.DELETE);
			}

			@Override
			public void onError(VolleyError error) {
				Action action = Action.DELETE;
				action.setStatusCode(error.getMessage());
				listener.notifyObjectOnError(action);
			}
		});

	}
	
	public ArrayList<PatientAppointment> getPatientAppointmentList() {
		return appointments;
	}
	/**
	 * Returns the appointments-by-id map.
	 */
	public LinkedHashMap<Long, PatientAppointment> getPatientAllergiesMap() {
		return appointmentsById;
	}
	public ArrayList<PatientAppointment> getActivePatientAppointmentList() {
		return activeAppointments;
	}
	public ArrayList<PatientAppointment> getInActivePatientAppointmentList() {
		return inactiveAppointments;
	}
	
	
	@Override
	public void init(long patientId) {
		memberId = patientId;
		setAndGetXtrSQLWrapper();
		// The server GET is issued before the vendor request, and both depend on memberId having
		// been set first.
		fetchFromServer(patientId);
		fetchAppointmentsFromVendor();
	}
	@Override
	public int size() {
		return appointments.size();
	}
	@Override
	public boolean isEmpty() {
		return (size() <= 0);
	}

	/**
	 * Runs only when the member is found in the family list and has a vendor user id. Request
	 * failures are ignored.
	 */
	public void fetchAppointmentsFromVendor() {
		Member mem = ((CoreSystemContext)appContext).getFamilyMemberList().getFamilyMemberById(memberId);
		if(mem != null && mem.getVendorUserId() != null) {
			String getAppointments = "getappts?userid="+ mem.getVendorUserId();
			createThirdPartyApiRequest(appContext, 1,getAppointments,TAG,
					Request.Priority.IMMEDIATE,new XtrAPIRequestHandler.XtrAPIResponseListener() {
						@Override
						public void onResponse(String response, String tag) {
							if(!DeviceUtilities.isNullOrEmpty(response)) {
								String json = response;
								try {
									// The previous vendor results are dropped before parsing.
									vendorAppointments.clear();

									JSONObject object = new JSONObject(json);
									vendorAppointmentCount = object.getInt("num");
									JSONArray array=object.getJSONArray("appointments");

									if(array.length()>0)
									{
										// Each entry needs all six string keys. A missing key
										// throws JSONException, which stops the loop and leaves
										// the earlier entries in the list without any
										// notification.
										for(int i=0;i<array.length();i++)
										{
											QikwellAppointment appointment=new QikwellAppointment();
											JSONObject ob1=array.getJSONObject(i);
											appointment.setDoctor(ob1.getString("doctor"));
											appointment.setDate(ob1.getString("date"));
											appointment.setTime(ob1.getString("time"));
											appointment.setProcedure(ob1.getString("procedure"));
											appointment.setPatient_email(ob1.getString("patient_email"));
											appointment.setPatient_name(ob1.getString("patient_name"));
											appointment.setPersonId(mem.getPersonId());
											vendorAppointments.add(appointment);
										}
										((CoreSystemContext)appContext).addQikwellAppointmentsByPerson(memberId,vendorAppointments);
										notifyChangeInList(vendorAppointments, action);
									}
								}
								catch(JSONException e) {
									e.printStackTrace();
								}
							}
						}
						@Override
						public void onError(VolleyError error) {

						}
					});
		}

	}

	@Override
	public void fetchFromServer(long primaryId) {
		// The listener left by an earlier add is cleared before this background fetch.
		lastFetchTimestamp = dbHandler.getMaxTimeStampFor(primaryId, 0L, "PatientAppointment");
		objectNotifyListener = null;

		String query = "lastTimestamp=" + lastFetchTimestamp;
		setAPIAction("appointment");
		GET(appContext,"person",primaryId+"",null,query, null);
	}
	
	/**
	 * Only the in-memory collections change here. Whether the record comes out of the active or
	 * the inactive list depends on its deleted flag.
	 */
	public void removeAppointment(PatientAppointment data)
	{
		appointments.remove(data);
		appointmentsById.remove(Long.valueOf(data.getAppointmentId()));
		if(!data.getIsDeleted()){
			activeAppointments.remove(data);
		}else{
			inactiveAppointments.remove(data);
		}
	}


	
	@Override
	public void onResponse(final String result, String tag) {
		if (action.equals(Action.GET)) {
			// Parsing and database writes run on a new thread, and the reload at the end is
			// posted to the main thread.
			Thread t = new Thread (new Runnable() {
				
				@Override
				public void run() {
					PrxLogger.e(TAG, "PatientAppointment onResponse=" + result);
					final ArrayList<PatientAppointment> dataList = new ArrayList<PatientAppointment>();
					for (Object object : new PatientAppointment().parseJSONResponse(result)) {
						final PatientAppointment data = PatientAppointment.class.cast(object);
						PrxLogger.e(TAG + "PatientAppointment ()",
								"LastTimestamp =" + data.getLastTimestamp());
						long id = data.getLocationId();
						data.setPersonId(memberId);
						// Looks up the stored non-deleted row with the same id (column spelled
						// appoimentId), so a server copy keeps a reminder the user had enabled.
						String condition = " where personId = " + memberId + " and isDeleted = 0" + " and   appoimentId = "+data.getAppointmentId() ;
						List<PatientAppointment> lst=new PatientAppointment().getAll(condition, false);
						if(lst != null && lst.size()>0) {
							PatientAppointment existing =  PatientAppointment.class.cast(lst.get(0));
							if (existing != null && existing.isEnableReminder()) {
								data.setCanDisplayReminder(true);
								data.setEnableReminder(true);
							}
						}

						// The clinic address is taken from the location name in the response.
						data.setClinicAddress(data.getLocationName());
						dataList.add(data);
						String d = data.getAppointmentDate();


						// Each record is turned back into JSON and passed to parseJSONForAdd as a
						// one-element array string.
						String s = ""+XtrJsonBuilder.buildJSON(data);
						String result[] = {"["+s+"]"};
						data.parseJSONForAdd(result);
					}

					
					// The state is set on the worker thread. The reload below is posted only when
					// a context exists.
					setState(State.IDLE);
					if(appContext != null){
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								loadDataByCriteria(((CoreSystemContext)appContext).getdefaultListMode(),"");
							}
						});
					}
				}
			});
			
			t.start();
		}	
		
	}
	
	@Override
	public void loadDataByCriteria(DataListMode mode, String searchValue) {
		// Without filtering, every non-deleted row is loaded. With filtering, rows are compared as
		// "yyyy-MM-dd HH:mm:ss" text against the current time, which orders like time itself, and
		// the LIKE without wildcards acts as equality. For example, at 10:00:00 a 09:00:00
		// appointment on the same day falls under Inactive and an 11:00:00 one under Active.
		String filter = "where isDeleted = 0";
		if (filterEnabled) {
			String todaysDate = DeviceUtilities.getCurrentDate(
					"yyyy-MM-dd HH:mm:ss" );
			switch (mode) {
			case Active:
				filter ="where isDeleted = 0 and  (appointmentDate LIKE '"+todaysDate+"'"
					+ " or"	+ " appointmentDate "+">='"+todaysDate+"')" +" order by appointmentDate desc";
				break;
			case Inactive:
				filter = "where isDeleted = 0 and  appointmentDate NOT LIKE '"+todaysDate+"' and"
                      + " appointmentDate < "+"'"+todaysDate+"' order by appointmentDate asc";
				break;
			default:
				break;
			}
	}
		LinkedList<PatientAppointment> result = sqlWrapper.<PatientAppointment>getAll(filter,
				false);
		ArrayList<PatientAppointment> filterdList = new ArrayList<PatientAppointment>();
		// The full query result always replaces allDataList. A search value then hands off to the
		// single-argument loadDataByCriteria, and otherwise the whole result becomes the shown
		// list.
		allDataList.clear();
		allDataList.addAll(result);
		if (!DeviceUtilities.isNullOrEmpty(searchValue)) {
			loadDataByCriteria(searchValue);
		} else {
			filterdList.addAll(result);
			this.resetAndAddNewList(filterdList);
		}
	}
	
	
	/**
	 * Errors from the background fetch are ignored.
	 */
	@Override
	public void onError(VolleyError error) {

		
	}

	@Override
	public void subscribe(XtrListObserver observer) {
		this.observers.add(observer);
	}

	@Override
	public void unsubscribe(XtrListObserver observer) {
		this.observers.remove(observer);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> data, Action action) {
		PrxLogger.i("TAG", "Pattern, notifying data load");
		// Each observer gets the data and action together with memberId, so it can tell whose list
		// changed.
		for (XtrListObserver observer : observers)
			observer.updateOnChangeInList(data, action,memberId);

	}
}
