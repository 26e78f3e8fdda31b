package com.selsadex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PatientMRNList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

	/**
	 * method names to disambiguate the result of volley response
	 */
	public static enum METHOD_NAME{
		GET_MRN
	}

	/**
	 * server request timestamp
	 */
	private String lastTimestamp;
	private String requestParams;

	/**
	 * state : if request is pending or complete
	 */
	private State state;

	/**
	 * application context
	 */
	private Context context;
	
	/**
	 * observers that get called if there is a change in the list
	 */
	private ArrayList<XtrListObserver> observers;
	
	
	/**
	 * unique PatientId
	 */
	private long patientId;
	
	/**
	 * list of MRN
	 */
	private ArrayList<PatientMRN> mrnList;
	
	/**
	 * mapping of mrn with accountCode [MRN wrt org]
	 */
	private LinkedHashMap<String, PatientMRN> mrnByAccountCode;

	private DatabaseHandler dbHandler;
	
	/**
	 * @param context
	 * 		application context
	 */
	public PatientMRNList(Context context) {
		this.context = context;
		this.observers = new ArrayList<XtrListObserver>();
		this.mrnList = new ArrayList<PatientMRN>();
		this.mrnByAccountCode = new LinkedHashMap<String, PatientMRN>();
		this.dbHandler = ((CoreSystemContext)this.context).getDbHandler();
	}
	
	/**
	 * patientId is stored first because notifyChangeInList passes it to every observer.
	 */
	public void init(long patientId){
		this.patientId = patientId;
		fetchFromServer(this.patientId);
	}

	/**
	 * request state
	 * 
	 * @param state
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * @return request state
	 */
	public State getState() {
		return state;
	}
	
	/**
	 * @return the size of the list
	 */
	public int size() {
		return mrnList.size();
	}
	
	/**
	 * @return MRN List
	 */
	public ArrayList<PatientMRN> getMrnList() {
		return this.mrnList;
	}

	/**
	 * Request for mrn list associated with patient from the server
	 * 
	 * @param patientId
	 * 			unique patient id
	 */
	public void fetchFromServer(final long patientId) {
		// The newest locally stored PatientMRN timestamp for this patient becomes the
		// lastTimestamp query parameter.
		this.lastTimestamp = dbHandler.getMaxTimeStampFor(0L, patientId, "PatientMRN");

		// Clears parameters left over from an earlier request before this GET.
		requestParams = null;
		// Parameters appended to URL string
		String queryParams = "enterprise_code=" + Constants.enterpriseCode 
				+ "&get_ex_mrn=true" 
				+ "&lastTimestamp=" + this.lastTimestamp;
		// SETUP TAG
		this.setTag(METHOD_NAME.GET_MRN.toString());
		
		GET(this.context, "patient", String.valueOf(patientId), "identifier", queryParams, null);
	}
	
	@Override
	public void onResponse(final String response, final String requestTag) {
		// Responses are handled only when the inherited action is Action.GET; with any other
		// action the response is dropped.
		if (this.action == Action.GET) {
			// Parsing and the local add() calls run on a new thread. The list is then updated
			// and observers are notified on the main thread.
			Thread t = new Thread(new Runnable() {
				public void run() {
					final ArrayList<Object> mrnList = new ArrayList<Object>();
					mrnList.addAll(new PatientMRN().parseJSONResponse(response));
					
					if (mrnList.size() > 0) {
						for (Object mrn : mrnList) {
							((PatientMRN)mrn).add();
						}

					}
					
					// State becomes IDLE before addAll, so observers already see IDLE when they
					// are notified.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							setState(State.IDLE);
							addAll(mrnList);
						}
					});
				}
				
			});
			t.start();
	   	 } 
	}

	@Override
	public void onError(VolleyError error) {
		setState(State.IDLE);
		this.notifyChangeInList(new ArrayList<Object>(), Action.GET);
	}

	/**
	 * add a mrn to the list 
	 */
	public void addMRN(final PatientMRN mrn) {
		// The map holds one MRN per assigning authority. A later MRN with the same authority
		// replaces the earlier one there, while mrnList keeps both.
		this.mrnByAccountCode.put(mrn.getAssigningAuthority(), mrn);
		this.mrnList.add(mrn);
	}
	
	/**
	 * @param accountCode
	 * 			unique patient id wrt org
	 * @return the MRN for the account code
	 */
	public PatientMRN getMRNByAccountCode(final String accountCode) {
		return this.mrnByAccountCode.get(accountCode);
	}
	
	/**
	 * append the given list to the mrn list
	 * 
	 * @param mrnList
	 * 			list of mrn associated with patient
	 */
	public void addAll(final ArrayList<Object> mrnList) {
		// Null entries are skipped here, but observers still receive the full list, nulls
		// included.
		for (Object mrn : mrnList) {
			if(null != mrn) {
				this.addMRN((PatientMRN)mrn);
			}
		}
		
		this.notifyChangeInList(mrnList, Action.GET);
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
	public void notifyChangeInList(final ArrayList<?> mrnList, final Action action) {
		for (XtrListObserver observer : this.observers) {
			observer.updateOnChangeInList(mrnList, action, this.patientId);
		}
	}

}
