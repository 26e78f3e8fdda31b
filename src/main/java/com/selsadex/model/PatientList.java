/*
 * Runs patient search and new patient appointment requests through the XtrAPIRequestHandler base.
 * getPatientSearchList sends a GET to the "patient" resource, and onResponse reads the
 * "searchPatients" value from the reply, parses it with Patient.parseJSONResponse and hands the
 * result to searchNotifier. addNewPatientAppointment switches apiAction to "patient" and posts the
 * data with its own listener, which reports the outcome to the caller's XtrObjectNotifyListener.
 * Observers can be subscribed, but notifyChangeInList has an empty body, so they receive nothing
 * from this class.
 */
package com.selsadex.model;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for patient search
 * 
 */
public class PatientList extends XtrAPIRequestHandler implements
        XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject
{
    private String patientInfoReadAction = "PatientInfoRead";


    

    /**
     * Leaves the patient list, observer list, context and database handler null, so subscribe and
     * unsubscribe throw NullPointerException on an object built this way.
     */
    public PatientList()
    {

    }

    /**
     * Null until setState is called; no method here changes it.
     */
    private PatientSearchListState searchListState;

    public enum PatientSearchListState
    {
        /**
         * IDEAL event state
         */
        IDEAL,
        DATA_LOADING,

    }

    

    private DatabaseHandler dbHandler;
   
    private Context context;
    private SharedPreferenceManager preferenceManager;
   
    /**
     * @param context
     *            of application
     */
    public PatientList(Context context)
    {
        this.patientList = new ArrayList<Patient>();
        this.observers = new ArrayList<XtrListObserver>();
        this.context = context;
        this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        // The context must be a CoreSystemContext, otherwise this cast throws ClassCastException.
        this.dbHandler = ((CoreSystemContext) this.context).getDbHandler();
        
    }
    

    /**
     * the patients list
     */
    private ArrayList<Patient> patientList;

    

    private ArrayList<XtrListObserver> observers;

    /**
     * Log Tag
     */
    private String logTag = "PatientSearchList";

    /**
     * Starts as "search" and is what getAPIAction returns; addNewPatientAppointment overwrites it
     * with "patient" and nothing here sets it back.
     */
    private String apiAction = "search";

	    /** 
     * {@inheritDoc}
     */
    @Override
    protected String getAPIAction()
    {
        return apiAction;
    }

    public PatientSearchListState getState()
    {
        return searchListState;
    }

    public void setState(PatientSearchListState searchListState)
    {
        this.searchListState = searchListState;
    }

    /**
     * Retrieve Patient Search List
     */
    public void getPatientSearchList(int page, int patientPageCount,
            String searchCriteria)
    {
        // For page 2, size 20 and "ann" this gives
        // "searchString=ann&pageNo=2&pageSize=20&giveAllDetail=true". searchCriteria is
        // URL-encoded before it is inserted.
        String queryParams = "searchString=" + Uri.encode(searchCriteria) + "&pageNo="
                + page + "&pageSize=" + patientPageCount + "&giveAllDetail="
                + true;
        setAction(Action.GET);

        
        GET(this.context, "patient", null, null, queryParams, null);

    }
   

    

    /**
     * Search errors end here: no notifier, observer or state is updated.
     */
    @Override
    public void onError(VolleyError error)
    {
    }


    @Override
    public void onResponse(String response, String requestTag)
    {
       JSONObject jObject = null;

        // A null or empty response is dropped without notification or logging.
        if(null != response &&
                response.length() > 0
                )
        {
            String jResult = null;
            // If the reply is not JSON or lacks "searchPatients", the exception is printed and
            // jResult stays null, so no notification follows.
            try {
                jObject = new JSONObject(response);
                jResult = jObject.getString("searchPatients").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            searchResults = new ArrayList<Patient>();
            // A blank result or a missing notifier skips the notification.
            if (jResult != null && jResult.trim().length() > 0
                    && this.searchNotifier != null )
            {
                this.searchNotifier.notify(new Patient().parseJSONResponse(jResult));
            }


            // Logged at error level for every non-empty response, whether or not it parsed.
            PrxLogger.e(logTag, "Response length =" + response.length());
        }
    }

    
    /**
     * ArrayList accepts the same observer twice; unsubscribe removes one occurrence per call.
     */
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
    public void notifyChangeInList(ArrayList<?> addlist, Action action)
    {

    }

    	 ArrayList<Patient> searchResults = null;

    /**
     * Save a new patient appointment
     * 
     * @param context
     * @param jsonData
     * @param listener
     *            notified on success or error
     */

    public void addNewPatientAppointment(final Context context,
            final org.json.JSONObject jsonData,
            final XtrObjectNotifyListener listener)
    {
        // This value persists after the call, so later getAPIAction calls return "patient".
        apiAction = "patient";
        POST(context, jsonData, null, null, null, null, new XtrAPIResponseListener() {

            @Override
            public void onResponse(String response, String requestTag)
            {
                // Any response counts as success; the body is not read.
                listener.notifyObjectOnSucess((Action.SUCCESS));
            }

            @Override
            public void onError(VolleyError error)
            {
                // The listener must be non-null; it is told of the error before the toast, and the
                // toast appears only when a context was given.
                listener.notifyObjectOnError(Action.ERROR);

                if (context != null)
                {
                    DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));
                }
            }
        });
    }
}
