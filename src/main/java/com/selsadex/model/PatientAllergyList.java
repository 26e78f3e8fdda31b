/*
 * Controls a patient's allergy list. It sends API requests through the FamilyDataController base,
 * handles their responses and keeps local PatientAllergy rows in step with the server. add records
 * whether the call is an ADD or an UPDATE in action and keeps the object in pendingAllergy, and
 * onResponse later reads both to store the row once the server id is known. A GET response either
 * feeds a search listener with sorted favorite drugs or saves the allergies locally and reloads
 * the list. The search flag switches the endpoint between the medication and allergies actions.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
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

public class PatientAllergyList extends FamilyDataController<PatientAllergy>
		implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

	private boolean search;

	private String medicationApiAction = "medication";
	private String allergiesApiAction = "allergies";
	
	private PatientAllergy pendingAllergy;
	
	public PatientAllergyList(Context context, long patientId) {
		super(context, patientId);
		sqlWrapper = new PatientAllergy();
		Bundle configData = new Bundle();
		// Both active keys point at isActive, with values "1" and "0" selecting active and
		// inactive rows; genericName is the configured search column.
		configData.putString("inActiveKey", "isActive");
		configData.putString("activeKey", "isActive");
		configData.putString("searchKey", "genericName");
		configData.putString("activeValue", "1");
		configData.putString("inActiveValue", "0");

		setConfiguration(configData);
	}

	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search)
	{
		this.search = search;
	}
	
	/**
	 * Before each parsed item is rebuilt into JSON for parseJSONForAdd, it gets a status from
	 * isActive, the type id looked up for code DRG, and this list's patientId.
	 */
	private void saveAllergiesFromResponse(String response)
	{
		PatientAllergy singleAllergyItem = null;
		ArrayList<PatientAllergy> parsedList = new ArrayList<PatientAllergy>();
		String jsonString = "";
		List<?> responseList = new PatientAllergy().parseJSONResponse(response);

		Iterator<?> itr = responseList.iterator();
		while(itr.hasNext()){
			
			singleAllergyItem = PatientAllergy.class.cast(itr.next());
			if(singleAllergyItem.getIsActive())
			{
				singleAllergyItem.setStatus("Active");
			}
			else
			{
				singleAllergyItem.setStatus("Inactive");
			}
			singleAllergyItem.setAllergyTypeId(Mlov.getHandler().getMlovIdByMlovCode("DRG"));
			singleAllergyItem.setPatientId(patientId);
			parsedList.add(singleAllergyItem);
			// A comma goes before every item except the first. With items A and B, the string
			// grows from "" to A to A,B and then becomes [A,B]; with no items it becomes [].
			if(!jsonString.isEmpty()){
				jsonString += ",";
			}
			jsonString += XtrJsonBuilder.buildJSON(singleAllergyItem);
		}
		jsonString+="]";
		jsonString="[" + jsonString;
		String response_Array[] = new String[1];
		response_Array[0] = jsonString;
		new PatientAllergy().parseJSONForAdd(response_Array);
		setState(State.IDLE);
		// The reload is skipped when there is no context, and the cast expects the context to be a
		// CoreSystemContext.
		if(context!=null) {
			loadDataByCriteria(((CoreSystemContext) context).getdefaultListMode(), "");
		}
	}
	
	@Override
	public void onResponse(String response, String tag) {
		
		// With a search listener set, the GET answer is read as favorite drugs under
		// doctorFavDrugs, and parse errors on that path are only logged. Otherwise the answer is
		// an allergy list to store.
		if (action == Action.GET) {
			if (searchNotifier != null) {
				try {
					JSONObject drugResObj = new JSONObject(response);
					String drugArray = new JSONArray(drugResObj.getString("doctorFavDrugs")).toString();
					parseFavoriteDrugs(drugArray);
				}catch (Exception e){PrxLogger.e(this.tag,e.getMessage());}
			} else {
				saveAllergiesFromResponse(response);
			}
		} else if ((action == Action.UPDATE) || (action == Action.ADD)) {
			try {
				// An update already has its id, so only a new entry reads the first value of
				// patientAllergyIds from the response.
				if(pendingAllergy!=null && pendingAllergy.getPatientAllergyId()!=0)
				{
				}
				else {
					JSONObject obj = new JSONObject(response);
					String arrayStr = new JSONArray(obj.getString("patientAllergyIds")).getLong(0)+"";
					long patientAllergyId =  Long.valueOf(arrayStr);
					pendingAllergy.setPatientAllergyId(patientAllergyId);
				}
				// The local row is written only after the id is known, and the listener is
				// notified after that. On any exception the listener is told of the failure.
				addorUpdateData(pendingAllergy, action);
				objectNotifyListener.notifyObjectOnSucess(action);
			}catch (Exception e){PrxLogger.e(this.tag,e.getMessage()); notifyError();}
		} else if (action == Action.DELETE) {
			delete(tag);
		}
	}


	private void parseFavoriteDrugs(String jsonString) {
		ArrayList<PatientAllergy> drugList = new ArrayList<PatientAllergy>();
		if(jsonString!=null && !jsonString.equals("")){

			try {
				JSONArray jsonarray = new JSONArray(jsonString);
				for (int i = 0; i < jsonarray.length(); i++) {

						JSONObject drugObj = jsonarray.getJSONObject(i);
						PatientAllergy drug = new PatientAllergy();
						drug.setDrugId(drugObj.optInt("drugId"));
						drug.setAllergyName(drugObj.optString("brandName"));
						drug.setGenericName(DeviceUtilities.toCamelCase(drugObj.optString("genericName")));
						drug.setIsActive(drugObj.optBoolean("isActive"));
						drugList.add(drug);
				}
				// Sorts by generic name, ignoring case and any runs of non-alphanumeric
				// characters, so Co-Amox and coamox compare as equal.
				Collections.sort(drugList, new Comparator<PatientAllergy>() {
					@Override
					public int compare(PatientAllergy p1, PatientAllergy p2) {
						return p1.getGenericName().replaceAll("[^a-zA-Z0-9]+","").compareToIgnoreCase(p2.getGenericName().replaceAll("[^a-zA-Z0-9]+",""));
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even for null, empty or unparseable input. A JSON error leaves only the drugs read
		// before it, and they stay unsorted.
		searchNotifier.notify(drugList);
	}

	/**
	 * Resets the state and tells objectNotifyListener of the failure.
	 */
	@Override public void onError(VolleyError error) { setState(State.IDLE); notifyError(); }

	private void notifyError() {
		if (objectNotifyListener != null) {
			objectNotifyListener.notifyObjectOnError(action);
		}
	}


	
	@Override
	protected String getAPIAction() {
		String action = search ? medicationApiAction : allergiesApiAction; 
		return action;
	}
	
	@Override
	public void add(XtrSQLWrapper patientAllergy,XtrObjectNotifyListener listener) {
		// A zero or negative id means a new entry. The object is kept in pendingAllergy so that
		// onResponse can store it under the server id.
		if(((PatientAllergy)patientAllergy).getPatientAllergyId() <= 0){
			action = Action.ADD;
			((PatientAllergy)patientAllergy).setPatientId(patientId);
		}
		else
		{
			action = Action.UPDATE;
		}
		((PatientAllergy)patientAllergy).setPatientId(patientId);
		pendingAllergy = (PatientAllergy)patientAllergy;
		super.add(patientAllergy,listener);
	}

	@Override
	public boolean checkIsDeleted(PatientAllergy patientAllergy) {
		return patientAllergy.isDeleted();
	}

	@Override
	public String getSearchKeyValue(PatientAllergy instance) {
		// Searching matches on allergyName, not on the configured genericName key.
		return instance.getAllergyName();
	}
	
	@Override
	public void setAndGetXtrSQLWrapper() {
		if(sqlWrapper == null){
			sqlWrapper = new PatientAllergy();
		}
	}


}
