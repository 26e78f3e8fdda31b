/*
 * Keeps one patient's test packages in memory, loaded from the server and published to subscribed
 * observers. init records the patient id and starts fetchFromServer. That asks for packages newer
 * than the latest timestamp stored locally and sends the reply to parseAndAddPackages. Parsed
 * packages are merged by addAll, which replaces entries with the same id, drops deleted ones and
 * then notifies every observer. testPackageList and packagesById are kept in step by each add and
 * remove method. init also starts a second request for attachment reports, and fetchMedicalData
 * runs a blocking search request.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.TestPackageListObserver;
import com.selsadex.subject.TestPackageListSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientTestPackageList implements MedicalDataSearchHandler,XtrAPIRequestHandler.XtrAPIResponseListener, TestPackageListSubject {

	/**
	 * Passed as the log tag to the synchronous search request.
	 */
	private static final String logTag = PatientTestPackageList.class.getSimpleName();
	/**
	 * subscribe ignores an observer that is already registered.
	 */
	private ArrayList<TestPackageListObserver> observers = new ArrayList<TestPackageListObserver>();
	/**
	 * New entries are inserted at index 0, so the list runs from most recently added to oldest.
	 */
	private ArrayList<PatientTestPackage> testPackageList = new ArrayList<PatientTestPackage>();
	private ArrayList<PatientTestPackage> activePackages = new ArrayList<PatientTestPackage>();
	private ArrayList<PatientTestPackage> inactivePackages = new ArrayList<PatientTestPackage>();
	/**
	 * Index by package id that mirrors testPackageList. Both must be changed together, as every
	 * mutating method here does.
	 */
	private LinkedHashMap<Long, PatientTestPackage> packagesById = new LinkedHashMap<Long, PatientTestPackage>();
	private Context context;
	private TestPackageListState state;
	private long patientId;
	private SharedPreferenceManager preferenceManager;
	private String lastTimestamp;
	private DatabaseHandler dbHandler;

	/**
	 * Only IDEAL is assigned in this class, after a server response is parsed.
	 */
	public enum TestPackageListState {
		IDEAL, DATA_LOADING
	}

	public PatientTestPackageList(Context context) {
		this.context = context;
		this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
		// The context must be a CoreSystemContext, or this cast throws ClassCastException.
		dbHandler = ((CoreSystemContext)context).getDbHandler();
	}

	/**
	 * Index 0 is the most recently added package. An out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public PatientTestPackage getTestPackage(int index) {
		return testPackageList.get(index);
	}

	/**
	 * Looks the package up by its package id and returns null when none is mapped.
	 */
	public PatientTestPackage getTestPackageByAllergyId(long PatientTestPackageId) {
		return packagesById.get(PatientTestPackageId);

	}

	public TestPackageListState getState() {
		return state;
	}

	public void setState(TestPackageListState state) {
		this.state = state;
	}

	/**
	 * The old entry is removed first only when actionType equals Constants.updateValue and the id
	 * is already mapped. The new package then goes to the front of the list and into the map under
	 * its id.
	 */
	public void addorUpdateTestPackage(PatientTestPackage PatientTestPackage, String actionType) {
		if (actionType.equals(Constants.updateValue) && packagesById.containsKey(PatientTestPackage.getPatientTestPackageId())) {
			PatientTestPackage oldPatientTestPackage = packagesById.get(PatientTestPackage.getPatientTestPackageId());
			testPackageList.remove(oldPatientTestPackage);
			packagesById.remove(oldPatientTestPackage.getPatientTestPackageId());
		}
		testPackageList.add(0, PatientTestPackage) ;
		packagesById.put(PatientTestPackage.getPatientTestPackageId(), PatientTestPackage);
		ArrayList<PatientTestPackage> patientTestPackageList = new ArrayList<PatientTestPackage>();
		patientTestPackageList.add(PatientTestPackage);
	}

	/**
	 * Removes from the list by equals and from the map by id.
	 */
	public void removeTestPackage(PatientTestPackage PatientTestPackage) {
		testPackageList.remove(PatientTestPackage);
		packagesById.remove(PatientTestPackage.getPatientTestPackageId());
	}

	/**
	 * Returns the live list, so a caller's changes alter this object's state.
	 */
	public ArrayList<PatientTestPackage> getPatientTestPackageList() {
		return testPackageList;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public LinkedHashMap<Long, PatientTestPackage> getPatientTestPackagesMap() {
		return packagesById;
	}

	/**
	 * Each incoming package first evicts any stored entry with the same id from all four
	 * collections. It is re-added only if it is not deleted. If id 7 is stored and arrives with
	 * isDeleted true, 7 is removed and not put back. Observers receive the full incoming list,
	 * deleted items included, with status 21.
	 */
	public void addAll(ArrayList<PatientTestPackage> patientTestPackageList) {

		for (PatientTestPackage PatientTestPackage : patientTestPackageList) {
			if (packagesById.containsKey(PatientTestPackage.getPatientTestPackageId())) {
				PatientTestPackage oldPatientTestPackage = packagesById.get(PatientTestPackage.getPatientTestPackageId());
				activePackages.remove(oldPatientTestPackage);
				inactivePackages.remove(oldPatientTestPackage);
				testPackageList.remove(oldPatientTestPackage);
				packagesById.remove(oldPatientTestPackage.getPatientTestPackageId());
			}
			if (!PatientTestPackage.getIsDeleted()) {
				testPackageList.add(0, PatientTestPackage);
				packagesById.put(PatientTestPackage.getPatientTestPackageId(), PatientTestPackage);
			}
		}
		notifyChangeInTestPackageList(patientTestPackageList, 21);
	}

	/**
	 * Removes each given package and notifies observers with status 22.
	 */
	public void removeAll(ArrayList<PatientTestPackage> patientTestPackageList) {
		for (PatientTestPackage PatientTestPackage : patientTestPackageList)
			removeTestPackage(PatientTestPackage);
		notifyChangeInTestPackageList(patientTestPackageList, 22);
	}

	public ArrayList<PatientTestPackage> getActivePatientTestPackageList() {
		return activePackages;
	}

	public ArrayList<PatientTestPackage> getInActivePatientTestPackageList() {
		return inactivePackages;
	}

	/**
	 * Must run before any response is parsed, because parseAndAddPackages stamps packages with
	 * this patientId field.
	 */
	public void init(long patientId) {
		this.patientId = patientId;
		fetchFromServer(patientId);
		String reportTimestamp = null;
		// reportTimestamp is null at this point, so the log shows "null".
		PrxLogger.i("TAG",
				"TIMESTAMP, PatientTestPackageReport  = " + reportTimestamp);
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so this request is sent without a
			// lastTimestamp.
			jsonObject.put("lastTimestamp", reportTimestamp);
			jsonObject.put("patientId", this.patientId);
			jsonObject.put("versionId", Constants.versionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DataFetchingThread thread = new DataFetchingThread(context, jsonObject, 0,
				"getObjectAttachmentForPatientWithTimestamp", Constants.patientAppAccess, true, new DataFetchingThread.OnDataFetchListener() {
			@Override
			public void onDataFetched(DataFetchingThread thread, String response, String subAction) {
				try {
					JSONArray array = new JSONArray(response);
					ArrayList<PatientTestPackageReport> patientTestPackageReports = new ArrayList<PatientTestPackageReport>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject reportObj = array.getJSONObject(i);
						PatientTestPackageReport report = new PatientTestPackageReport();
						// The opt getters give 0, "" or false for missing fields instead of
						// throwing.
						report.setObjectAttachmentId(reportObj.optLong("objectAttachmentId"));
						report.setObjectId(reportObj.optInt("objectId"));
						report.setObjectTypeId(reportObj.optInt("objectTypeId"));
						report.setEncounterId(reportObj.optInt("encounterId"));
						report.setFileName(reportObj.optString("fileName"));
						report.setFileExtension(reportObj.optString("fileExtension"));
						report.setFilePath(reportObj.optString("filePath"));
						report.setisDeleted(reportObj.optBoolean("isDeleted"));
						report.setLastTimestamp(reportObj.optString("lastTimestamp"));
						report.setAttachmentCategoryId(reportObj.optInt("attachmentCategoryId"));
						patientTestPackageReports.add(report);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public int size() {
		return testPackageList.size();
	}

	/**
	 * True exactly when size() is 0.
	 */
	public boolean isEmpty() {
		return size()>0?false:true;
	}

	public void fetchFromServer(long patientId){

		// Asks only for changes newer than the latest stored timestamp for this patient's
		// packages. The value is kept in lastTimestamp.
		lastTimestamp = dbHandler.getMaxTimeStampFor("PatientTestPackage", patientId, true);
		JSONObject requestObject = new JSONObject();
		try {
			requestObject.put("client","apa");
			requestObject.put("version","1.0");
			requestObject.put("patientId",patientId);
			requestObject.put("lastTimestamp",lastTimestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DataFetchingThread thread = new DataFetchingThread(context, requestObject, 0,
				"getPatientTestPackageWithTimestamp", Constants.patientAppAccess, true, new DataFetchingThread.OnDataFetchListener() {
			@Override
			public void onDataFetched(DataFetchingThread thread, String response, String subAction) {

				// The listener hands the raw response to the same parser used by onResponse.
				parseAndAddPackages(response);

			}
		});

		thread.start();
	}
	/**
	 * If JSON parsing fails partway, packages parsed before the error are still merged. An empty
	 * or unreadable response still ends in addAll, which notifies observers with an empty list.
	 */
	private void parseAndAddPackages(String response){
		ArrayList<PatientTestPackage> patientTestPackageList = new ArrayList<PatientTestPackage>();
		try {
			JSONArray testPackageArray = new JSONArray(response);
			for (int i = 0; i < testPackageArray.length(); i++) {
				JSONObject testpackageObject = testPackageArray.getJSONObject(i);
				PatientTestPackage patientTptObj = new PatientTestPackage();

				patientTptObj.setPatientTestPackageId(testpackageObject.optLong("patientTestPackageId"));
				patientTptObj.setTestPackageId(testpackageObject.optInt("testpackageId"));
				// Uses the patientId field set in init, not the id given to fetchFromServer.
				patientTptObj.setPatientId(patientId);
				patientTptObj.setEncounterId(testpackageObject.optInt("encounterId"));
				patientTptObj.setOnDate(testpackageObject.optString("onDate"));
				patientTptObj.setLastTimestamp(testpackageObject.optString("lastTimestamp"));
				patientTptObj.setIsDeleted(testpackageObject.optBoolean("isDeleted"));
				PrxLogger.i("TAG","TIMESTAMP, lastTimestamp while adding from objec" + patientTptObj.getLastTimestamp());
				patientTestPackageList.add(patientTptObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// State is switched before merging, so observers see IDEAL during their callback.
		this.setState(TestPackageListState.IDEAL);
		this.addAll(patientTestPackageList);
	}

	@Override
	public void unsubscribe(TestPackageListObserver observer) {
		this.observers.remove(observer);

	}

	@Override
	public void subscribe(TestPackageListObserver observer) {
		if (!observers.contains(observer))
			this.observers.add(observer);
	}

	@Override
	public void notifyChangeInTestPackageList(ArrayList<PatientTestPackage> testPackageList,
			int status) {
		// Observers are called one after another on whatever thread calls this method.
		for (TestPackageListObserver observer : observers)
			observer.updateChangeInTestPackageList( testPackageList,status);
	}

	@Override
	public void onResponse(String response, String action) {
		// Only the package fetch action is parsed here. Any other action name is ignored.
		if (action.equals("getPatientTestPackageWithTimestamp"))
			parseAndAddPackages(response);
		else if (action.equals("addOrUpdatePatientAllergy")) {

		}
	}

	@Override
	public void onError(VolleyError error) {		
	}

	@Override
	public ArrayList<PatientTestPackage> fetchMedicalData(Context context,
			String drugString) {
		ArrayList<PatientTestPackage> drugs = new ArrayList<>();
		JSONObject js = new JSONObject();
		try {

			// Requests page 1 from offset 0, with at most Constants.maxSearchResults results.
			js.put("searchQuery",drugString);
			js.put("lastSearchResultNo",0);
			js.put("maxNoOfSearchResult",Constants.maxSearchResults);
			js.put("searchAllergy",true);
			js.put("pageNo",1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The request is built with this.context, not the context argument.
		String response = XtrAPIRequestHandler.createSynchronousRequest(this.context, js, Request.Method.GET, "searchDrugsFromViewForPatientApp",Constants.patientAppAccess , logTag, true, Request.Priority.IMMEDIATE);
		// A null or empty response leaves the returned list empty.
		if (response != null && !response.equals("")) {

			try {
				JSONObject jobj = new JSONObject(response);

				JSONArray resultArray = new JSONArray(jobj.getString("doctorFavDrugs"));
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject drugObj = resultArray.getJSONObject(i);
					PatientTestPackage patientTestPackage = new PatientTestPackage();
					drugs.add(patientTestPackage);
				}

				Collections.sort(drugs,new Comparator<PatientTestPackage>() {
					@Override
					public int compare(PatientTestPackage o1, PatientTestPackage o2) {
						return 0;
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return drugs;
	}

}
