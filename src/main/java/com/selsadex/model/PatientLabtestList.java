/*
 * Keeps a patient's lab tests, results and reports in step between the server and local storage,
 * and drives the save of one lab test with its results and report files. Each request sets the
 * requestState field, which getAPIAction turns into an API action name, and the tag field;
 * onResponse then routes each reply by the action field and that tag to one handler. A save runs
 * as a chain: add sends the lab test, handleUpdateResponse takes its id and PUTs the results,
 * handleResultAddResponse records result ids and calls uploadReports, and each upload reply fills
 * in its report's id until the flagged last upload notifies the listener. The fields tag, action,
 * requestState, currentLabtest and subtestValue are overwritten by every request, so a chain
 * relies on no other request changing them before its replies arrive.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientLabtestList extends
		FamilyDataController<PatientLabtest> implements
		MedicalDataSearchHandler, XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver, XtrListSubject {

    /**
     * API action names that getAPIAction returns for each requestState; add resets labtestAction
     * to "labtest" each time.
     */
    private String labtestAction = "labtest";
    private String labtestResultAction = "labtestResult";
    private String labtestResultAddAction = "labResult";
    /**
     * Indexes of reports whose upload was sent but not yet answered: uploadReports adds them,
     * onResponse removes them by value and onError removes the oldest.
     */
    private ArrayList<Integer> pendingReportIndexes = new ArrayList<Integer>();
    private String labReportAction = "labtest_report";
    private String labReportUploadAction = "labtestReport";
    /**
     * Lab test being saved by add; every handler in the save chain reads and updates this one
     * object.
     */
    private PatientLabtest currentLabtest;
    /**
     * API value sent only while requestState is LABTEST_LOAD_SUBTEST (see getAPIActionValue);
     * loadSubLabTest sets it just around its GET.
     */
    private String subtestValue = "";
    /**
     * When true, and no other request state applies, getAPIAction returns "lab_tests" instead of
     * labtestAction.
     */
    private boolean searchMode;
    /**
     * Lab test whose stored results handleSubLabtestResponse merges with the subtests from the
     * server; 0 or less skips the merge.
     */
    private long parentLabtestId;
    /**
     * Name and bytes of the report being uploaded, returned through getFileNameWithExtension and
     * getFileData and overwritten for each new report in uploadReports.
     */
    private String uploadFileName;
	private byte[] uploadFileData;
	

	/**
	 * Request kinds: each picks an API action in getAPIAction and, as its name used for the tag,
	 * picks a response handler in onResponse.
	 */
	public static enum LabGetState {
		LABTEST, LABTEST_RESULT, LABTEST_REPORT, LABTEST_LOAD_SUBTEST, LABTEST_RESULT_ADD, LABTEST_UPLOAD_REPORT
	};

	private LabGetState requestState = LabGetState.LABTEST;

	public String getLabReportAction() {
		return labReportAction;
	}


	public boolean isSearch() {
		return searchMode;
	}

	public void setSearch(boolean searchMode) {
		this.searchMode = searchMode;
	}

	/**
	 * Besides setting up the wrapper, builds the search criteria from the LabStatus list: the id
	 * whose code is PSCR becomes the active value, and all other ids, joined with " , ", become
	 * the inactive value. For example, PSCR id 5 with other ids 6 and 7 gives "5" and "6 , 7".
	 */
	public PatientLabtestList(Context context, long patientId ) {
		super(context, patientId);
		this.patientId = patientId;
		sqlWrapper = new PatientLabtest();
		 
		// Collect the PSCR status id and the ids of all other lab statuses
		ArrayList<Mlov> listLabStatus =  new Mlov().getMlovList("LabStatus");
		String pscrLabStatus = null;
		String otherLabStatus = null; 
		// With a null or empty status list both values stay null and are passed on as null.
		if(listLabStatus != null && listLabStatus.size() > 0){ 
			for(Mlov mlov : listLabStatus){ 
				// Codes are compared ignoring case, so "pscr" also counts as the active status.
				if(mlov.getCode().equalsIgnoreCase(PatientLabtest.LABTEST_STATUS.PSCR.toString())){
					pscrLabStatus = "" + mlov.getMlov_id(); 
				}else{
					if(otherLabStatus == null){
						otherLabStatus = "" + mlov.getMlov_id();
					} else{
						otherLabStatus += " , " +  mlov.getMlov_id();
					}
				}  
			}  
		} 
		// setup criteria keys for search operation
		Bundle extras = new Bundle();
		// Both criteria test labStatusId, against the PSCR id for active and the other ids for
		// inactive; free-text search uses brandName.
		extras.putString("inActiveKey", "labStatusId");
		extras.putString("activeKey", "labStatusId");
		extras.putString("searchKey", "brandName"); 
		extras.putString("activeValue", pscrLabStatus);
		extras.putString("inActiveValue", otherLabStatus);  
		setConfiguration(extras);

	} 

	/**
	 * Posts all results that have an observed value in one request; the reply goes to mListener,
	 * not to this object's onResponse.
	 */
	public void addOrUpdateSubtest(long patientLabtestId, ArrayList<PatientLabtestResult> labtestResultList, XtrAPIRequestHandler.XtrAPIResponseListener mListener) {

		JSONObject postData = new JSONObject();
		try{ 
			postData.put("patientLabtestId", patientLabtestId);
			JSONArray resultJArray = new JSONArray();

			for(PatientLabtestResult ptstLabTstResult : labtestResultList){ 

				long planTestResultId = ptstLabTstResult.getPatientLabtestResultId();
				String observedValue = ptstLabTstResult.getObservedValue();
				// Results with a null or empty observed value are skipped entirely, not sent as
				// blanks.
				if(observedValue == null || observedValue.equals("")) continue;
				JSONObject json = new JSONObject();
				// An id of 0 means the result has no server id yet, so the key is left out of its
				// JSON.
				if(planTestResultId != 0){
					json.put("patientLabtestResultId", planTestResultId);
				}
				json.put("testId", ptstLabTstResult.getTestId());  
				json.put("observedValue", ptstLabTstResult.getObservedValue()); 
				if(ptstLabTstResult.getObservedValueType() != null && !ptstLabTstResult.getObservedValueType().equals("") ){
					json.put("observedValueType", ptstLabTstResult.getObservedValueType());
				} 
				json.put("isAbnormal", ptstLabTstResult.isAbnormal()); 
				resultJArray.put(json);
			} 
			// If every result was skipped, no request is made and mListener is never called.
			if(resultJArray.length() > 0)
			{
				postData.put("patientLabtestResults", resultJArray);
				XtrAPIRequestHandler.createRequest(context, postData, Request.Method.POST, "addOrUpdateMultiplePatientLabtestResult", Constants.planWriteAccess, tag, true, Request.Priority.IMMEDIATE, mListener);
			}

		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public <T> void setExtraValues(T entity) {
		// Maps the status id to its code and then to the enum; valueOf throws if the code is null
		// or not an enum name, and nothing here catches that.
		PatientLabtest.LABTEST_STATUS statusEnum = PatientLabtest.LABTEST_STATUS.valueOf(Mlov.getHandler().getMlovCodeByMlovId(((PatientLabtest)entity).getLabStatusId()));
		((PatientLabtest)entity).setStatus(statusEnum);
	}

	/**
	 * Sends three GETs in turn, for lab tests (through super), results and reports, each with its
	 * own tag so onResponse can route its reply.
	 */
	@Override
	public void fetchFromServer(long patientId) { 
		requestState = LabGetState.LABTEST;
		tag = getClass().getSimpleName();
		super.fetchFromServer(patientId); 
		
		// Fetches latest lab test results
		timeStamp = dbHandler.getMaxTimeStampFor(0, 0, "PatientLabtestResult");
		// requestState is set before each GET, since getAPIAction maps it to the action name for
		// that request.
		requestState = LabGetState.LABTEST_RESULT; 
		tag = LabGetState.LABTEST_RESULT.toString();
		String resultLastUpdTs = null;
		if (timeStamp != null && timeStamp.trim().length() > 0)
			resultLastUpdTs = "lastTimestamp=" + timeStamp;
		GET(context, "patient", "" + patientId, null, resultLastUpdTs, null);  
	 

		// Fetches latest lab test reports
		timeStamp = dbHandler.getMaxTimeStampFor(0, 0, "PatientLabtestReport");
		String reportLastUpdTs = null;
		if (timeStamp != null && timeStamp.trim().length() > 0)
			reportLastUpdTs = "lastTimestamp=" + timeStamp;
		requestState = LabGetState.LABTEST_REPORT; 
		tag = LabGetState.LABTEST_REPORT.toString();
		GET(context, "patient", "" + patientId, null, reportLastUpdTs, null);
	}

	@Override
	public void onResponse(String repsonse, String tag) {
		// Replies are routed by the action field first and by the tag string second.
		if (action == Action.GET) {
			// While a searchNotifier is set, any GET reply is parsed as search results from
			// "docFavCodes", whatever its tag.
			if (searchNotifier != null) {
				try {
					JSONObject jsonObj = new JSONObject(repsonse);
					String jsonAllergens = new JSONArray(
							jsonObj.getString("docFavCodes")).toString();
					ArrayList<PatientLabtest> medicalDataList = null;
					medicalDataList = new PatientLabtest()
							.parseJSONResponse(jsonAllergens);
					searchNotifier.notify(medicalDataList);
				} catch (Exception e) {
					PrxLogger.e(this.tag, e.getMessage());
				}
			}else if(tag.equalsIgnoreCase(LabGetState.LABTEST_REPORT.toString())){
				handleLabtestReportResponse(repsonse); 
			}else if(tag.equalsIgnoreCase(LabGetState.LABTEST_RESULT.toString())){
				handleLabtestResultResponse(repsonse);
			}else if(tag.equalsIgnoreCase(LabGetState.LABTEST_LOAD_SUBTEST.toString())){
				handleSubLabtestResponse(repsonse);
			}
			else {  
				handleLabtestResponse(repsonse);
			}
		} else if (action == Action.UPDATE || action == Action.ADD ) {
			
			if(tag.equalsIgnoreCase(LabGetState.LABTEST_RESULT_ADD.toString())){
				handleResultAddResponse(repsonse);
			} else if(tag.startsWith(LabGetState.LABTEST_UPLOAD_REPORT.toString())){
				try{
					// Each upload's tag carries its report's index, so responses may arrive in any
					// order. The index is dequeued before the response is parsed.
					int index = Integer.parseInt(tag.substring(LabGetState.LABTEST_UPLOAD_REPORT.toString().length()));
					// The cast to Integer makes remove take the value, not a position; removing
					// index 3 this way drops the entry 3 wherever it sits.
					pendingReportIndexes.remove((Integer) index);
					JSONObject jsonObj = new JSONObject(repsonse);
					long patientLabtestReportId = jsonObj.getLong("patientLabtestReportId");
					PatientLabtestReport plr = currentLabtest.getPatientLabtestReports().get(index) ;
					plr.setPatientLabtestReportId(patientLabtestReportId);
					JSONObject jsonObject = XtrJsonBuilder.buildJSON(plr);
					String json = "" + jsonObject;
					// The report is stored locally only after its server id has been filled in.
					plr.parseJSONForAdd(new String[]{"[" + json + "]"});
					
					// Only the report that uploadReports flagged as last tells the listener that
					// the whole save succeeded.
					if(plr.isLastUpload()){
						objectNotifyListener.notifyObjectOnSucess(action);
					}
					
				}catch(Exception e){
					PrxLogger.e(this.tag,e.getMessage());
				}
			}
			else{
				handleUpdateResponse(repsonse);
			}  
		} else if (action == Action.DELETE) {
			// For DELETE the tag is passed to delete unchanged.
			delete(tag);
		}
	}

	/**
	 * Lab Test Response Handler
	 * 
	 * @param responseInString
	 */
	private void handleLabtestResponse(String responseInString) {
		ArrayList<PatientLabtest> localUUIDLabTest = new ArrayList<PatientLabtest>();
		ArrayList<PatientLabtest> subDataList = new PatientLabtest()
				.parseJSONResponse(responseInString);
		for (PatientLabtest labtest : subDataList) {
	
			// The query matches a non-deleted row of this patient with the same server id; ids are
			// numbers, so they are put straight into the text.
			String where = " where patientId = " + patientId
					+ " and isDeleted = 0 and " +
					"  patientLabtestId = " + labtest.getPatientLabtestId() ;
			
			 
			List<PatientLabtest> ptlabtestDataList = new PatientLabtest().getAll(where, false);
			// A new lab test has no stored row and keeps the reminder flags parsed from the
			// server.
			if(ptlabtestDataList != null && ptlabtestDataList.size() > 0){
				PatientLabtest existingLabtest = PatientLabtest.class.cast(ptlabtestDataList.get(0));
				if (existingLabtest != null) {
					labtest.setEnableReminder(existingLabtest.isEnableReminder());  
					labtest.setCanDisplayReminder(existingLabtest.isCanDisplayReminder());
				}
			}	  
					   
			String status = Mlov.getHandler().getMlovCodeByMlovId(labtest.getLabStatusId());
			// A status code that is not an enum name leaves the status unset instead of stopping
			// the loop.
			try{
				labtest.setStatus( PatientLabtest.LABTEST_STATUS.valueOf(status));
			}catch(Exception e){
			} 
			 
			labtest.setPatientId(patientId); 
			localUUIDLabTest.add(labtest);
			JSONObject jsonObject = XtrJsonBuilder.buildJSON(labtest);
			String jsonLabTest = "" + jsonObject;
			labtest.parseJSONForAdd(new String[]{"[" + jsonLabTest + "]"});
		}

		// Reloading happens only with a context, because getdefaultListMode comes from the
		// application context cast.
		setState(State.IDLE);
		if(context != null) {
			loadDataByCriteria(((CoreSystemContext) context).getdefaultListMode(), "");
		}
	}
	
	/**
	 * Merges the server's subtests with the stored results of parentLabtestId. For example, stored
	 * testId 12 and server testIds 12 and 15 give the stored 12 (taking the server's units if it
	 * has any) plus the server's 15.
	 */
	private void handleSubLabtestResponse(String responseInString){
		ArrayList<PatientLabtestResult> currentList = new ArrayList<PatientLabtestResult>();
		
		
		List<PatientLabtestResult> subtestResult = new PatientLabtestResult().parseJSONResponse(responseInString);  
		if(parentLabtestId > 0) {
			String where = " where isDeleted = 0 and " +
				" patientLabtestId = " + parentLabtestId;
			List<PatientLabtestResult> resultsForParentLabtest = new PatientLabtestResult().getAll(where, false);
			Iterator<PatientLabtestResult> itResults = resultsForParentLabtest.iterator();
			while(itResults.hasNext()){
				PatientLabtestResult ptLabtResult = PatientLabtestResult.class.cast(itResults.next());
				currentList.add(ptLabtResult);
			}	
		}
		
		if(subtestResult != null){
			
			Iterator<PatientLabtestResult> iterator = subtestResult.iterator();   
			
			while(iterator.hasNext()){
				PatientLabtestResult ptResult = PatientLabtestResult.class.cast(iterator.next()); 
				boolean found = false;
				for(int i = 0; i < currentList.size(); i++ ){
					// Test ids are compared as numbers, so "012" and "12" match; a non-numeric id
					// throws here.
					long testId = Long.parseLong(currentList.get(i).getTestId());
					if(testId == Long.parseLong(ptResult.getTestId())){
						found = true; 
						// Blank server units never overwrite stored ones.
						if(ptResult.getObsUnits() != null && ptResult.getObsUnits().trim().length() > 0 ){
							currentList.get(i).setObsUnits(ptResult.getObsUnits());
						}
					} 
				}
				if(!found){ // Make it sure data is not duplicated
					currentList.add(ptResult);
				} 
			}  
		}  
		
	    // Listeners receive the merged list under the SUBLABTEST action.
	    notifyChangeInList(currentList, Action.SUBLABTEST);
	}
	
	/**
	 * Labtest Result Response Handler
	 * 
	 * @param responseInString
	 */
	private static void handleLabtestResultResponse(String responseInString) {

		ArrayList<PatientLabtestResult> localUUIDLabTest = new ArrayList<PatientLabtestResult>();
		try {
			JSONArray jsonObjectArray = new JSONArray(responseInString);
			for (int i = 0; i < jsonObjectArray.length(); i++) {
				JSONObject json = jsonObjectArray.getJSONObject(i);
				PatientLabtestResult labtestResult = new PatientLabtestResult();
				labtestResult.setPatientLabtestResultId(json.optLong("patientLabtestResultId"));
				labtestResult.setLabtestId(json.optLong("patientLabtestId"));
				labtestResult.setTestId(json.optString("testId"));
				labtestResult.setAbnormal(json.optBoolean("isAbnormal"));
				labtestResult.setObservedValueType(json.optString("observedValueType"));

				// The observed value prefers observedValueNumber, then observedValueText, and is
				// empty if neither is present.
				String obsValue = "";
				if(json.has("observedValueNumber")){
					obsValue = json.optString("observedValueNumber");
				}else if(json.has("observedValueText")){
					obsValue = json.optString("observedValueText");
				}
				labtestResult.setObservedValue(obsValue);
				labtestResult.setTestName(json.optString("testName"));
				labtestResult.setDate(json.optString("date"));
				if(json.has("obsUnits")){
					labtestResult.setObsUnits(json.optString("obsUnits"));
				}

				if(json.has("obsUnits")){
					try{
						labtestResult.setObsUnits(json.optString("obsUnits"));
					}catch(Exception e){

					}

				} 
			 
				JSONObject jsonObject = XtrJsonBuilder.buildJSON(labtestResult);
				String jsonLabTest = "" + jsonObject; 

				localUUIDLabTest.add(labtestResult);
				labtestResult.parseJSONForAdd(new String[]{"[" + jsonLabTest + "]"});
			}
 
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Labtest Report Response Handler
	 * 
	 * @param responseInString
	 */
	private static void handleLabtestReportResponse(String responseInString) {

		ArrayList<PatientLabtestReport>  subDataList = new PatientLabtestReport()
					.parseJSONResponse(responseInString); 

		for (PatientLabtestReport subData : subDataList) {
  

			JSONObject jsonObject = XtrJsonBuilder.buildJSON(subData);
			String jsonFmlyLabtestMedication = "" + jsonObject; 
			subData.parseJSONForAdd(new String[]{"[" + jsonFmlyLabtestMedication+ "]"});
		} 
	}

	@Override
	public void onError(VolleyError error) {
		// An error does not say which upload failed, so the oldest pending index is dropped.
		if (requestState == LabGetState.LABTEST_UPLOAD_REPORT && !pendingReportIndexes.isEmpty())
			pendingReportIndexes.remove(0);
		if (objectNotifyListener != null)
			objectNotifyListener.notifyObjectOnError(Action.ERROR);
		// Background GET failures show no message; other actions show one.
		if (this.context != null && action != Action.GET)
			DeviceUtilities.showToast(this.context,
					XtrErrorHelper.getMessage(error.getMessage()));
	}

	/**
	 * Request to fetch lab test search results from server
	 * 
	 * @param keyword
	 *            : String to be search in Database
	 */
	@Override
	public ArrayList<PatientLabtest> fetchMedicalData(Context mContext, String keyword) { 
		
		ArrayList<PatientLabtest> labTestList = new ArrayList<PatientLabtest>();
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("searchQuery", keyword);
			// Every search starts at the first result.
			jsonBody.put("lastSearchResultNo", 0);
			jsonBody.put("maxNoOfSearchResult", Constants.maxSearchResults + "");

			jsonBody.put("isWithoutSpeciality", true);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String response = XtrAPIRequestHandler.createSynchronousRequest(
				context, jsonBody, Request.Method.GET,
				"searchLabtestFromView", Constants.patientAppAccess, tag, true,
				Request.Priority.IMMEDIATE);
		 
			if (response != null && !response.equals("")) {
			try {

				JSONObject jsonObj = new JSONObject(response);
				JSONArray jsonLabtests = jsonObj.getJSONArray("docFavCodes");

				for (int i = 0; i < jsonLabtests.length(); i++) {
					JSONObject json = jsonLabtests.getJSONObject(i);
					PatientLabtest patientLaborTestWrapper = new PatientLabtest();
					patientLaborTestWrapper.setCode(json.optString("code"));
					patientLaborTestWrapper.setCodeId(json.optString("codeId"));
					patientLaborTestWrapper.setDescription(json.optString("description"));
					patientLaborTestWrapper.setFavorite(json.optBoolean("isFavorite"));
					patientLaborTestWrapper.setCodeTypeId(json.optString("codeTypeId"));
					patientLaborTestWrapper.setScoreValue(json.optString("scoreValue"));
					patientLaborTestWrapper.setUserId(json.optString("userId"));  
					
					
					
					labTestList.add(patientLaborTestWrapper);
				}   
				
				
			    // Sorting ignores case and non-alphanumeric characters: "B-12 level" compares as
			    // "B12level" and so sorts after "B12".
			    Collections.sort(labTestList, new Comparator<PatientLabtest>() {
					@Override
					public int compare(PatientLabtest lhs, PatientLabtest rhs) {
						String description1 = lhs.getDescription();
						description1 = description1.replaceAll("[^a-zA-Z0-9]+","");
						String description2 = rhs.getDescription();
						description2 = description2.replaceAll("[^a-zA-Z0-9]+","");
						return description1.compareToIgnoreCase(description2); 
					}
	            });
 

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return labTestList;
	}

	/**
	 * A lab test with an id of 0 or less is added, otherwise it is updated. Either way the reply
	 * carries the class-name tag and reaches handleUpdateResponse, which starts the rest of the
	 * save chain.
	 */
	@Override
	public void add(XtrSQLWrapper ptLabtestWrapper,
			XtrObjectNotifyListener mObjectNotifyListener) { 
		tag = getClass().getSimpleName();
		labtestAction = "labtest";
		requestState = LabGetState.LABTEST;
		((PatientLabtest) ptLabtestWrapper).setPatientId(patientId);
		currentLabtest = (PatientLabtest) ptLabtestWrapper; 
		
		
		if(currentLabtest.getPatientLabtestId() <=0){
			action = Action.ADD;
		}else {
			action = Action.UPDATE;
		} 
		super.add(ptLabtestWrapper, mObjectNotifyListener); 
		
	}

	/**
	 * Loads the subtests of a lab test
	 *  
	 * @param ptLabtestId
	 */
	public void loadSubLabTest(long ptLabtestId, String action){
		// The tag and requestState select the subtest handler and the "subtests" action value.
		tag = LabGetState.LABTEST_LOAD_SUBTEST.toString();
		this.action = Action.GET;
		requestState = LabGetState.LABTEST_LOAD_SUBTEST;
		this.parentLabtestId = ptLabtestId; 
		this.subtestValue = action;
		GET(context, null, null, "subtests", null, null);
		// Cleared once GET returns, so later requests send no action value.
		this.subtestValue = "";
	}

	/**
	 * Gets the API action for the current request state
	 */
	@Override
	protected String getAPIAction() {
		String actionToReturn = null;
		if (requestState == LabGetState.LABTEST_REPORT) {
			actionToReturn = labReportAction;
		} else if (requestState == LabGetState.LABTEST_RESULT) {
			actionToReturn = labtestResultAction;
		} else if (requestState == LabGetState.LABTEST_RESULT_ADD) {
			actionToReturn = labtestResultAddAction;
		} else if (requestState == LabGetState.LABTEST_UPLOAD_REPORT) {
			actionToReturn = labReportUploadAction;
		}else {
			if (searchMode)
				actionToReturn = "lab_tests";
			else
				actionToReturn = labtestAction;
		}
		return actionToReturn;
	}

	/**
	 * Gets the API Value
	 */
	@Override
	protected String getAPIActionValue() {
		return (requestState == LabGetState.LABTEST_LOAD_SUBTEST) ? subtestValue
				: "";
	}
	
	/**
	 * Gives each result of currentLabtest the server id from the reply with the same testId,
	 * stores it, and then either uploads reports or reports success.
	 */
	private void handleResultAddResponse(String repsonse){
		try{  
			
			JSONObject jsonObj = new JSONObject(repsonse);
			JSONArray jsonLabtestResults = new JSONArray(jsonObj.getString("labtestResults")); 
					
			for(int i = 0; i < jsonLabtestResults.length(); i++){
				jsonObj = new JSONObject(jsonLabtestResults.get(i).toString());
				long planLabtestResultId = jsonObj.getLong("patientLabtestResultId"); 
				long labtestResultId = jsonObj.getLong("testId");
				for(PatientLabtestResult ptResult : currentLabtest.getPatientLabtestResults()){
					if(Long.parseLong(ptResult.getTestId()) == labtestResultId){
						ptResult.setLabtestId(currentLabtest.getPatientLabtestId());
						ptResult.setPatientLabtestResultId(planLabtestResultId);
						JSONObject jsonObject = XtrJsonBuilder.buildJSON(ptResult);
						String json = ""+ jsonObject;
						ptResult.parseJSONForAdd(new String[]{"[" + json + "]"});
						// Only the first result with that testId is updated.
						break;
					}
				}
				
			}
		
			if(currentLabtest.getPatientLabtestReports() != null && currentLabtest.getPatientLabtestReports().size() > 0){  
				uploadReports();
			}else{
				objectNotifyListener.notifyObjectOnSucess(action);
			}
		}catch(Exception e){
			PrxLogger.e(this.tag,e.getMessage());
		} 
	} 
	
	/**
	 * Uploads every report that has no server id yet, one POST each, tagged with its index so the
	 * replies can be matched.
	 */
	private void uploadReports(){
 
		int unsyncCount = 0;
		int totalReportsCount = currentLabtest.getPatientLabtestReports().size();  
		if(totalReportsCount > 0){
			// Flags the final report to be uploaded so its upload response signals completion.
			for(int j = totalReportsCount - 1; j >= 0; j--){
				PatientLabtestReport lastReport = currentLabtest.getPatientLabtestReports().get(j);
				if(lastReport.getPatientLabtestReportId() <= 0){
					lastReport.setLastUpload(true);
					break;
				}
			}
		}
		for(int i = 0; i < currentLabtest.getPatientLabtestReports().size(); i++){ 
			// Each report, saved or not, gets the parent lab test's id.
			currentLabtest.getPatientLabtestReports().get(i).setPatientLabtestId(currentLabtest.getPatientLabtestId());
			
			PatientLabtestReport plr = currentLabtest.getPatientLabtestReports().get(i);
			// Upload Report 
			subtestValue = "";
			if(plr.getPatientLabtestReportId() <=0){ 
				pendingReportIndexes.add(i); 
				requestState = LabGetState.LABTEST_UPLOAD_REPORT; 
				action = Action.ADD;
				
				
				uploadFileData = plr.getFileData();
				uploadFileName = plr.getFilename() + "." + plr.getFileExtension(); 
				// Parses the lab test's codeId as a long, so a non-numeric codeId throws.
				plr.setCodeId(Long.parseLong(currentLabtest.getCodeId()));
				// Registers this object as upload observer so the file name, data and part name
				// come from the methods below.
				this.addXtrFileUploadObserver(this);
				tag = LabGetState.LABTEST_UPLOAD_REPORT.toString() + i;
				JSONObject jsonObject = plr.getJson();
				POST(context, jsonObject, "patient" , ""+patientId, null, null, this);
			}else{
				unsyncCount++;
			}
		}   
		
		this.addXtrFileUploadObserver(null);
		// When no report needed uploading, success is reported right away, since no upload reply
		// will do it.
		if(unsyncCount == totalReportsCount || totalReportsCount <= 0)
			objectNotifyListener.notifyObjectOnSucess(action); 
	}

	/**
	 * Handles the reply to add: takes the new lab test id if needed, then PUTs the results,
	 * uploads reports, or reports success, in that order of preference.
	 */
	private void handleUpdateResponse(String response) {
		
		try{   
		
			// response carries the patientLabtestId of the saved entity
			if(currentLabtest == null || currentLabtest.getPatientLabtestId() == 0 ){
				
				JSONObject json;
				json = new JSONObject(response);
				long labtestPlanId = json.getLong("patientLabtestId");
				currentLabtest.setPatientLabtestId(labtestPlanId); 
			}
		
			JSONArray resultJArray = new JSONArray();
			PatientLabtestResult plr = new PatientLabtestResult();
			// upload the result and if response is success then perform the upload: Report
			
			if(currentLabtest.getPatientLabtestResults() != null && currentLabtest.getPatientLabtestResults().size() > 0){ 
				for(PatientLabtestResult ptstLabTstResult : currentLabtest.getPatientLabtestResults()){
					JSONObject json = XtrJsonBuilder.buildJSON(ptstLabTstResult);
					// New results go without their primary key, and onDate is always removed,
					// before being sent.
					if(ptstLabTstResult.getPatientLabtestResultId() <=0)
						json.remove(ptstLabTstResult.getPrimaryKey());
					json.remove("onDate");
					resultJArray.put(json);
				} 
				
				// Saving results marks the lab test COMPL, both as enum and as status id, before
				// it is stored again.
				currentLabtest.setStatus(PatientLabtest.LABTEST_STATUS.COMPL); 
				dataList.remove(currentLabtest);
				currentLabtest.setLabStatusId( ""+Mlov.getHandler().getMlovIdByMlovCode(PatientLabtest.LABTEST_STATUS.COMPL.toString()));
				this.addorUpdateData(currentLabtest, action);
				
				plr.setPatientLabtestResults(resultJArray);
				tag = LabGetState.LABTEST_RESULT_ADD.toString(); 
				// ADD and the LABTEST_RESULT_ADD tag send the PUT reply to
				// handleResultAddResponse, which goes on to the reports.
				action = Action.ADD;
				requestState = LabGetState.LABTEST_RESULT_ADD; 
				plr.setPatientLabtestId(currentLabtest.getPatientLabtestId());
				PUT(context, plr, "patient" , null, null, null);
			}
			else {
				if(currentLabtest.getPatientLabtestReports() != null && currentLabtest.getPatientLabtestReports().size() > 0){  
					this.addorUpdateData(currentLabtest, action);
					uploadReports();
				}else {
					this.addorUpdateData(currentLabtest, action); 
					objectNotifyListener.notifyObjectOnSucess(action);
				}
				
			}
		
		}catch(Exception e){
			// Any failure in this chain step is logged and, if a listener exists, reported to it
			// as an error.
			PrxLogger.e(this.tag, e.getMessage());
			if (objectNotifyListener != null)
				objectNotifyListener.notifyObjectOnError(Action.ERROR);
		}

	}
	
 

	@Override
	public String getFileNameWithExtension() {
		return uploadFileName;
	}

	@Override
	public byte[] getFileData() {
		return uploadFileData;
	}

	@Override
	public String getFILE_PART_NAME() {
		// Form part name under which the upload file is sent.
		return "uploadedFile";
	}

	@Override
	public boolean checkIsDeleted(PatientLabtest patientLabtest) {
		return patientLabtest.isDeleted();
	}


	@Override
	public void setAndGetXtrSQLWrapper() {
		if (null == sqlWrapper) {
			sqlWrapper = new PatientLabtest();
		}
	}


	@Override
	public String getSearchKeyValue(PatientLabtest listObj) {
		return listObj.getDescription();
	}
}
