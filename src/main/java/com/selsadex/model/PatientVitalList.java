/*
 * Keeps one patient's vital readings in memory, indexed several ways, and syncs them with the
 * server through the inherited request handler. fetchFromServer asks for readings newer than the
 * largest locally stored timestamp, and onResponse then routes by the inherited action field. GET
 * results get group ids from the local vital-group table and go through addAll, while ADD and
 * UPDATE results go through applyVitalChanges using the batch saved by add(). Every insertion
 * passes through addVital, which keeps the id map, flat list, code, group and group-date indexes
 * in step. Each non-empty batch then refreshes the family member's latest height, weight, BMI,
 * glucose and blood pressure before subscribed observers are told.
 */
package com.selsadex.model;

import android.content.Context;
import android.net.ParseException;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientVitalList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject
{
	private static final String logTag = PatientVitalList.class.getSimpleName();
	/**
	 * Returned by getAPIAction, so the inherited GET and PUT calls target this action name.
	 */
	private String vitalsActionName = "vitals";
	private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();

	/**
	 * Flat list in insertion order: addVital appends and removeVital deletes, so a reading
	 * re-added under the same id moves to the end.
	 */
	private ArrayList<PatientVital> vitalValueList = new ArrayList<PatientVital>();
	/**
	 * The batch last passed to add(); the ADD and UPDATE responses read it to know which vitals
	 * were sent.
	 */
	private ArrayList<PatientVital> pendingVitals = new ArrayList<PatientVital>();

	/**
	 * Keyed by patientVitalId, so size() counts each id once however often it was added.
	 */
	private LinkedHashMap<Long, PatientVital> patientVitalsMap = new LinkedHashMap<Long, PatientVital>();
	/**
	 * Vital code such as "HGT" or "WGT" to all readings of that code; getLatestVitalValue reads
	 * and reorders these lists.
	 */
	private LinkedHashMap<String, ArrayList<PatientVital>> patientVitalsMapByVitalCode = new LinkedHashMap<String, ArrayList<PatientVital>>();
	private LinkedHashMap<Integer, ArrayList<PatientVital>> patientVitalsMapByGroupId = new LinkedHashMap<Integer, ArrayList<PatientVital>>();

	/**
	 * Group id, then parsed updated date, then vital id, down to one reading; readings with no
	 * updated date sit under a null date key.
	 */
	private HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> patientVitalsByGroupAndDate = new HashMap<Integer, LinkedHashMap<Date,LinkedHashMap<Integer,PatientVital>>>();
	/**
	 * Largest PatientVital timestamp stored locally for this patient, sent as lastTimestamp.
	 */
	private String maxTimeStamp;
	private Context context;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;
	/**
	 * Set to IDLE once a non-empty GET response has been parsed.
	 */
	private State state;
	private long patientId;

	/**
	 * The context must be a CoreSystemContext, since the cast throws otherwise; nothing is fetched
	 * until init or fetchFromServer is called.
	 */
	public PatientVitalList(Context context, long patientId)
	{
		this.context = context;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
		dbHandler = ((CoreSystemContext)this.context).getDbHandler();
		this.patientId = patientId;
	}

	public State getState()
	{
		return state;
	}

	public void setState(State state)
	{
		this.state = state;
	}

	/**
	 * The live map is returned, so changes made by callers alter this list's own state.
	 */
	public LinkedHashMap<Long, PatientVital> getPatientVitalsMap()
	{
		return patientVitalsMap;
	}

	public ArrayList<PatientVital> getVitalValueList()
	{
		return vitalValueList;
	}

	/**
	 * Replaces only the flat list; the id map and the other indexes keep their entries.
	 */
	public void setVitalValueList(ArrayList<PatientVital> vitalValueList)
	{
		this.vitalValueList = vitalValueList;
	}

	/**
	 * Replaces the patient id and starts a fetch whose result arrives later in onResponse.
	 */
	public void init(long patientId)
	{
		this.patientId = patientId;
		fetchFromServer(this.patientId);
	}

	public int size()
	{
		return patientVitalsMap.size();
	}

	public void addVital(PatientVital vitalValue)
	{
		// Dropping the held reading first keeps the indexes from holding both the old and new copy
		// of one id.
		if(patientVitalsMap.containsKey(vitalValue.getPatientVitalId()))
			removeVital(patientVitalsMap.get(vitalValue.getPatientVitalId()));

		patientVitalsMap.put(vitalValue.getPatientVitalId(), vitalValue);
		vitalValueList.add(vitalValue);
		Date updatedTime = null;
		// An empty or missing date leaves updatedTime null, which is still used as a key in the
		// date map.
		if(vitalValue.getUpdatedDate() != null && vitalValue.getUpdatedDate().length() > 0)
			updatedTime = DeviceUtilities.getDateFromString(vitalValue.getUpdatedDate(), "dd MMM, yyyy hh:mm:ss a");
		Integer groupId = vitalValue.getGroupId();
		LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate = null;
		if(patientVitalsByGroupAndDate.containsKey(groupId))
			vitalsByDate = patientVitalsByGroupAndDate.get(groupId);
		else
			vitalsByDate = new LinkedHashMap<Date, LinkedHashMap<Integer,PatientVital>>();
		ArrayList<PatientVital> vitals = null;

		LinkedHashMap<Integer, PatientVital> vitalsForDates = null;
		if(vitalsByDate.containsKey(updatedTime))
			vitalsForDates = vitalsByDate.get(updatedTime);
		else
			vitalsForDates = new LinkedHashMap<Integer, PatientVital>();
		// Keyed by vital id, so two readings of the same vital in one group at the same time keep
		// only the later one.
		vitalsForDates.put(vitalValue.getVitalId(), vitalValue);
		vitalsByDate.put(updatedTime, vitalsForDates);
		patientVitalsByGroupAndDate.put(groupId, vitalsByDate);

		if(patientVitalsMapByVitalCode.containsKey(vitalValue.getVitalCode()))
			vitals = patientVitalsMapByVitalCode.get(vitalValue.getVitalCode());
		else
			vitals = new ArrayList<PatientVital>();
		vitals.add(vitalValue);
		patientVitalsMapByVitalCode.put(vitalValue.getVitalCode(), vitals);

		// Same get-or-create pattern as the code index, done with a null check instead of
		// containsKey.
		vitals = patientVitalsMapByGroupId.get(groupId);
		if(vitals == null)
			vitals = new ArrayList<PatientVital>();
		vitals.add(vitalValue);
		patientVitalsMapByGroupId.put(groupId, vitals);
		PrxLogger.i("TAG","VITAL, addAll, addVital size = "+patientVitalsMapByVitalCode.size());
	}

	public LinkedHashMap<Integer, ArrayList<PatientVital>> getPatientVitalsMapByGroupId()
	{
		return patientVitalsMapByGroupId;
	}

	public void setPatientVitalsMapByGroupId(LinkedHashMap<Integer, ArrayList<PatientVital>> patientVitalsMapByGroupId)
	{
		this.patientVitalsMapByGroupId = patientVitalsMapByGroupId;
	}

	public LinkedHashMap<String, ArrayList<PatientVital>> getPatientVitalsMapByVitalCode()
	{
		return patientVitalsMapByVitalCode;
	}

	public void setPatientVitalsMapByVitalCode(LinkedHashMap<String, ArrayList<PatientVital>> patientVitalsMapByVitalCode)
	{
		this.patientVitalsMapByVitalCode = patientVitalsMapByVitalCode;
	}

	/**
	 * Lookups use the reading's current group id, date and code, so these should still be the
	 * values it had when added.
	 */
	public void removeVital(PatientVital vitalValue)
	{
		patientVitalsMap.remove(vitalValue.getPatientVitalId());
		vitalValueList.remove(vitalValue);
		Date updatedTime = DeviceUtilities.getDateFromString(vitalValue.getUpdatedDate(), "dd MMM, yyyy hh:mm:ss a");
		Integer groupId = vitalValue.getGroupId();
		if(patientVitalsByGroupAndDate.containsKey(groupId))
		{
			LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate = patientVitalsByGroupAndDate.get(groupId);
			LinkedHashMap<Integer, PatientVital> vitalsForDates = null;

			if(vitalsByDate.containsKey(updatedTime))
			{
				vitalsForDates = vitalsByDate.get(updatedTime);
				vitalsForDates.remove(vitalValue);
			}
			// The group entry is dropped only when it holds no dates at all.
			if(vitalsByDate.size() == 0)
				patientVitalsByGroupAndDate.remove(groupId);
		}

		ArrayList<PatientVital> vitals = null;
		if(patientVitalsMapByVitalCode.containsKey(vitalValue.getVitalCode()))
		{
			vitals = patientVitalsMapByVitalCode.get(vitalValue.getVitalCode());
			// List removal uses equals, so the first equal reading in the list is the one taken
			// out.
			vitals.remove(vitalValue);
			patientVitalsMapByVitalCode.put(vitalValue.getVitalCode(), vitals);
		}
		if(patientVitalsMapByGroupId.containsKey(groupId))
		{
			vitals = patientVitalsMapByGroupId.get(groupId);
			vitals.remove(vitalValue);
			patientVitalsMapByGroupId.put(groupId, vitals);
		}
	}

	/**
	 * Indexes the vitals locally through addAll before the request is sent, then POSTs them as one
	 * group to addOrUpdateVitalsForPatientApp; the reply goes to the given listener, not to
	 * onResponse.
	 */
	public void uploadVitals(ArrayList<PatientVital> vitals,XtrAPIRequestHandler.XtrAPIResponseListener vitalsListener)
	{
		PatientVital pv = null;
		JSONArray ja= null;

		for(int index = 0; index<vitals.size(); index++)
		{
			Gson gson = new Gson();
			pv = vitals.get(index);
			// The Gson JSON is wrapped in brackets to form a one-element array string for
			// parseJSONForAdd.
			final String[] groupArray = new String[]{"["+gson.toJson(pv)+"]"};
			pv.parseJSONForAdd(groupArray);
		}

		addAll(vitals);

		JSONObject jsonObject = new JSONObject();
		try {

			ja = new JSONArray();
			int groupId = 0;
			String groupComment="";
			String strOnDate = "";
			// Group id, comment and date are overwritten on each pass, so the request carries
			// those of the last vital; for three vitals, the third one's groupId is sent.
			for(int index = 0; index<vitals.size(); index++)
			{
				pv = vitals.get(index);
				JSONObject pvJson = new JSONObject();
				pvJson.put("vitalValue", pv.getVitalValue());
				// isAbnormal is always sent as false.
				pvJson.put("isAbnormal", false);
				pvJson.put("vitalId", pv.getVitalId());
				pvJson.put("vitalType", pv.getVitalType());
				ja.put(pvJson);
				groupId = pv.getGroupId();
				groupComment = pv.getComment();
				strOnDate = pv.getUpdatedDate();
			}

			jsonObject.put("onDate", strOnDate);
			jsonObject.put("patientId", patientId);
			jsonObject.put("patientVitals", ja);
			jsonObject.put("groupId", groupId);
			jsonObject.put("groupComment", groupComment);
		} catch (ParseException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		XtrAPIRequestHandler.createRequest(context, jsonObject, Request.Method.POST, "addOrUpdateVitalsForPatientApp", Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE, vitalsListener);
	}

	public HashMap<Integer, LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>> getPatientVitalsByGroupAndDate()
	{
		return patientVitalsByGroupAndDate;
	}
	/**
	 * An empty list skips indexing and the member refresh, but observers are still notified with
	 * Action.GET.
	 */
	public void addAll(ArrayList<PatientVital> patientVitalList)
	{
		PrxLogger.i("TAG","VITAL, addAll, patientVitalList size = "+patientVitalList.size());
		if(patientVitalList != null && patientVitalList.size() > 0)
		{
			for(PatientVital vitalValue : patientVitalList)
				addVital(vitalValue);
			if(patientVitalList.size() > 0)
			{
				updateMemberDetails();
			}
		}
		notifyChangeInList(patientVitalList, Action.GET);
	}

	/**
	 * Looks up the family member for patientId in the app context and writes each latest value as
	 * a string; a latest weight of 72.5 gives "72.5", and a code with no readings gives "0.0".
	 */
	public void updateMemberDetails()
	{
		// Skipped when nothing is indexed, so the member's fields are not reset to "0.0".
		if(patientVitalsMapByVitalCode.size() > 0)
		{

			Member member = ((CoreSystemContext)context).getFamilyMemberList().getFamilyMemberByPatientId(patientId);

			member.setHeight(""+getLatestVitalValue("HGT"));
			member.setWeight(""+getLatestVitalValue("WGT"));
			member.setBMI(""+getLatestVitalValue("BMI"));
			member.setGlucose(""+getLatestVitalValue("GLC"));
			member.setSystolic(""+getLatestVitalValue("BPS"));
			member.setDiastolic(""+getLatestVitalValue("BPD"));
		}
	}

	/**
	 * Same refresh as above but for a member supplied by the caller, with no lookup.
	 */
	public void updateMemberDetails(Member member)
	{
		if(patientVitalsMapByVitalCode.size() > 0)
		{
			member.setHeight(""+getLatestVitalValue("HGT"));
			member.setWeight(""+getLatestVitalValue("WGT"));
			member.setBMI(""+getLatestVitalValue("BMI"));
			member.setGlucose(""+getLatestVitalValue("GLC"));
			member.setSystolic(""+getLatestVitalValue("BPS"));
			member.setDiastolic(""+getLatestVitalValue("BPD"));
		}
	}

	/**
	 * Sorts the code's index list in place, so that list stays newest first afterwards, and
	 * returns the first reading's value, or 0 when the code has no readings. The comparator parses
	 * both dates on every comparison.
	 */
	private float getLatestVitalValue(String vitalValue)
	{
		float vitalVal = 0;
		ArrayList<PatientVital> vitals = patientVitalsMapByVitalCode.get(vitalValue);
		if(vitals != null && vitals.size() > 0)
		{
			// newest first
			Collections.sort(vitals, new Comparator<PatientVital>()
					{
				@Override
				public int compare(PatientVital arg1, PatientVital arg2)
				{
					String strUpdatedDate1 = arg1.getUpdatedDate();
					String strUpdatedDate2 = arg2.getUpdatedDate();
					Date updatedDate1 = DeviceUtilities.getDateFromString(strUpdatedDate1, "dd MMM, yyyy hh:mm:ss a");
					Date updatedDate2 = DeviceUtilities.getDateFromString(strUpdatedDate2, "dd MMM, yyyy hh:mm:ss a");
					return updatedDate2.compareTo(updatedDate1);
				}

					}
					);
			vitalVal = vitals.get(0).getVitalValue();
		}
		return vitalVal;
	}

	/**
	 * Uses the inherited GET with resource "patient" and this patient id, asking only for readings
	 * newer than the stored timestamp; the reply reaches onResponse.
	 */
	public void fetchFromServer(long patientId)
	{
		String queryString = null;
		maxTimeStamp = dbHandler.getMaxTimeStampFor(0,patientId, "PatientVital");
		queryString = "lastTimestamp="+maxTimeStamp;
		GET(context, "patient", String.valueOf(patientId), null, queryString, null);
	}

	@Override
	protected String getAPIAction()
	{
		return vitalsActionName;
	}

	@Override
	public void onResponse(String response, String purpose)
	{
		// The inherited action is GET for fetches and is set to ADD or UPDATE by add().
		if(action == Action.GET)
		{
			ArrayList<PatientVital> patientVitalList = new ArrayList<>();
			PatientVital patientVital = null;

			//Add VitalGroup
			HashMap<Integer, Integer> vitalGroups = getVitalGroups();

			if(response != null && !response.equals(""))
			{
				PatientVital dummyPatientVitalObj = new PatientVital();
				for (Iterator<?> iterator = dummyPatientVitalObj.parseJSONResponse(response).iterator(); iterator.hasNext();)
				{
					patientVital = (PatientVital) iterator.next();
					patientVital = PatientVital.class.cast(patientVital);
					patientVital.setPatientId(patientId);
					// Vitals with no group row keep whatever group id the parser gave them.
					if(vitalGroups.containsKey(patientVital.getVitalId()))
						patientVital.setGroupId(vitalGroups.get(patientVital.getVitalId()));
					patientVitalList.add(patientVital);
					// Each parsed vital is rebuilt as JSON and handed back to parseJSONForAdd as a
					// one-element array.
					String json = ""+XtrJsonBuilder.buildJSON(patientVital);
					final String[] jsonString = new String[]{"["+json+"]"};
					patientVital.parseJSONForAdd(jsonString);
				}
				// State and indexes change only for a non-empty response.
				setState(State.IDLE);
				addAll(patientVitalList);
			}
		} else if(action == Action.ADD)
		{
			handleAddResponse(response);
		}else if(action == Action.UPDATE)
		{
			// The update reply body is not read; the pending vitals are applied as they were sent.
			applyVitalChanges(pendingVitals,action);
			if(objectNotifyListener != null)
				objectNotifyListener.notifyObjectOnSucess(action);
		}
	}

	@Override
	public void onError(VolleyError error)
	{
		// GET failures stay silent; failures of other actions are shown as a toast.
		if(context != null && action != Action.GET)
			DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));
	}

	/*
	 * Private methods
	 */

	private void handleAddResponse(String response)
	{
		// Gives each pending vital its server id by matching vitalId, so a reply entry with
		// vitalId 4 and patientVitalId 901 sets 901 on the first pending vital with vitalId 4.
		// Pending vitals with no match are not applied.
		try
		{
			ArrayList<PatientVital> vitalsList = new ArrayList<PatientVital>();
			JSONObject jObj = new JSONObject(response);
			JSONArray jArray = jObj.getJSONArray("patientVitals");
			JSONObject temp;
			int vitalId;

			for(int indx = 0; indx < jArray.length(); indx++)
			{
				temp = jArray.getJSONObject(indx);
				vitalId = temp.getInt("vitalId");
				long id  = temp.getLong("patientVitalId");
				for (PatientVital patientVital : pendingVitals)
					if(vitalId == patientVital.getVitalId())
					{
						patientVital.setPatientVitalId(id);
						patientVital.setPatientId(patientId);
						vitalsList.add(patientVital);
						break;
					}
			}
			applyVitalChanges(vitalsList,action);
			if(objectNotifyListener != null)
				objectNotifyListener.notifyObjectOnSucess(action);
		} catch(Exception e)
		{

			// Any parse failure is only logged, and the listener is not notified.
			PrxLogger.e(logTag, e.getMessage());
		}
	}

	/**
	 * Runs only for ADD or UPDATE with a non-empty list: readings are indexed first, then stored
	 * with their new ids, then the member is refreshed and observers are told.
	 */
	private void applyVitalChanges(ArrayList<PatientVital> vitalsList, Action action)
	{
		if((action == Action.ADD || action == Action.UPDATE) && vitalsList != null && vitalsList.size() > 0)
		{
			for (PatientVital patientVital : vitalsList)
				addVital(patientVital);

			for (PatientVital patientVital : vitalsList)
			{
				String json = ""+XtrJsonBuilder.buildJSON(patientVital);
				final String[] jsonString = new String[]{"["+json+"]"};
				patientVital.parseJSONForAdd(jsonString);
			}
			updateMemberDetails();
			notifyChangeInList(vitalsList, action);
		}
	}

	/**
	 * Removes every reading of the group held under exactly this Date, then the date key; the
	 * group entry stays even if it is left empty.
	 */
	public void removeVitalsByDate(int groupId, Date onDate)
	{
		if(patientVitalsByGroupAndDate.containsKey(groupId))
		{
			if(patientVitalsByGroupAndDate.containsKey(groupId))
			{
				LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate = patientVitalsByGroupAndDate.get(groupId);
				LinkedHashMap<Integer, PatientVital> vitalsForDates = null;

				if(vitalsByDate.containsKey(onDate))
				{
					vitalsForDates = vitalsByDate.get(onDate);
					for (PatientVital patientVital:vitalsForDates.values())
						removeVital(patientVital);
					vitalsByDate.remove(onDate);
				}
			}
		}
	}

	/**
	 * Builds vital id to group id from non-deleted VitalGroup rows; a later row for the same vital
	 * id overwrites an earlier one.
	 */
	public HashMap<Integer, Integer> getVitalGroups()
	{
		HashMap<Integer, Integer> groupByVital = new HashMap<Integer, Integer>();

		VitalGroup vitalGroup = new VitalGroup();
		String condition = " where isDeleted = 0";
		List<?> vitalGroups = vitalGroup.getAll(condition, false);
		VitalGroup vitalGrp = null;

		for (Iterator<?> iterator = vitalGroups.iterator(); iterator.hasNext();)
		{
			vitalGrp = (VitalGroup) iterator.next();
			vitalGrp = VitalGroup.class.cast(vitalGrp);
			groupByVital.put(vitalGrp.getVitalId(), vitalGrp.getGroupId());
		}

		return groupByVital;
	}

	/**
	 * The action for the whole batch is chosen by the first vital's id: 0 gives ADD and 57 gives
	 * UPDATE. UPDATE entries also carry their patientVitalId, and everything is sent as one PUT of
	 * a PatientVital carrier.
	 */
	public void add(ArrayList<PatientVital> vitalList, XtrObjectNotifyListener responseListener)
	{
		if(vitalList != null && vitalList.size()>0)
		{
			if(vitalList.get(0).getPatientVitalId() <= 0)
				this.action = Action.ADD;
			else
				this.action = Action.UPDATE;

			// Kept for handleAddResponse and the UPDATE branch of onResponse.
			pendingVitals = vitalList;
		}

		PatientVital pv = null;
		PatientVital patientVital = new PatientVital();
		JSONArray ja= null;
		try
		{
			ja = new JSONArray();
			String strOnDate = "";
			int groupId = 0;
			String groupComment="";
			// As in uploadVitals, the group id, comment and date of the last vital are the ones
			// sent.
			for(int index =0;index<vitalList.size();index++)
			{
				pv = vitalList.get(index);
				JSONObject pvJson = new JSONObject();
				pvJson.put("vitalValue", pv.getVitalValue());
				pvJson.put("isAbnormal", false);
				pvJson.put("vitalId", pv.getVitalId());
				pvJson.put("vitalType", pv.getVitalType());
				if(action == Action.UPDATE)
					pvJson.put("patientVitalId", pv.getPatientVitalId());
				ja.put(pvJson);
				groupId = pv.getGroupId();
				groupComment = pv.getComment();
				strOnDate = pv.getUpdatedDate();
			}

			patientVital.setOnDate(strOnDate);
			patientVital.setPatientId(patientId);
			patientVital.setPatientVitals(ja);
			patientVital.setGroupId(groupId);
			patientVital.setGroupComment(groupComment);
		} catch (ParseException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Stored before the request so the response handlers can reach it.
		objectNotifyListener = responseListener;
		PUT(context, patientVital, "patient", String.valueOf(patientId), null, null);
	}

	@Override
	public void subscribe(XtrListObserver observer)
	{
		observers.add(observer);
	}

	@Override
	public void unsubscribe(XtrListObserver observer)
	{
		observers.remove(observer);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> objectList, Action action)
	{
		// Every observer receives the patient id, so one observer can tell several patients' lists
		// apart.
		for(XtrListObserver observer : observers)
			observer.updateOnChangeInList(objectList, action, patientId);
	}
}
