/*
 * Keeps an in-memory list of doctor locations for one user, filled from the server's "locations"
 * action and passed on to subscribed observers. init stores the user id and calls fetchFromServer,
 * which asks the local database for the newest stored timestamp so that only newer rows are
 * requested. The reply arrives later in onResponse, which parses each record and stamps it with
 * the user id. addAll then merges the records by location id and notifies observers. A failed
 * request goes to onError instead.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class DoctorLocationList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener,XtrListSubject {

    private SharedPreferenceManager preferenceManager;
    private String logTag = "AppointmentList";
    private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
    /**
     * locationList keeps arrival order for callers, and locationMap indexes the same objects by
     * location id; addAll updates both together.
     */
    private ArrayList<DoctorLocation> locationList = new ArrayList<DoctorLocation>();
    private LinkedHashMap<Long, DoctorLocation> locationMap = new LinkedHashMap<Long, DoctorLocation>();
    private String apiActionName = "locations";
    private String maxTimeStamp;
    private Context context;
    private long userId;

    private DoctorLocationListState state;

    public DoctorLocationList(Context context) {
        this.context = context;
        this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
    }

    public DoctorLocationListState getState()
    {
        return this.state;
    }

    public void setState(DoctorLocationListState state)
    {
        this.state=state;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<DoctorLocation> getDoctorLocationList() {
        return locationList;
    }

    /**
     * userId must be set before fetchFromServer runs, because both the timestamp lookup and the
     * request path use it.
     */
    public void init(long userId) {
        this.userId = userId;
        fetchFromServer();
    }

    public void fetchFromServer() {

        // The cast means the context given to the constructor must be a CoreSystemContext, or this
        // line throws a ClassCastException.
        this.maxTimeStamp = ((CoreSystemContext) this.context).getDbHandler().getMaxTimeStampFromUserId(userId,"DoctorLocation");
        if (maxTimeStamp == null) {
            // nothing stored yet: fetch everything since 1970
            Calendar calendar = Calendar.getInstance();
            // Only the year changes, so month, day and time of day stay at the current moment. The
            // result is formatted as day, short month, year and 12-hour time with an AM/PM marker.
            calendar.set(Calendar.YEAR, 1970);
            maxTimeStamp = DeviceUtilities.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }

        String params = "lastTimestamp=" + maxTimeStamp;
        // The request goes under "user" with this user's id, and its only parameter is
        // lastTimestamp.
        GET(this.context, "user", String.valueOf(userId), null, params, null);
    }

    @Override
    protected String getAPIAction() {
        return apiActionName;
    }


    /**
     * Merges by location id. With ids 3 and 5 held and a batch of 5 and 8, the old 5 is removed
     * from both collections and the new 5 and 8 are appended, giving 3, 5, 8. Null entries are
     * skipped. Observers get the incoming batch, not the whole list, with the inherited action. A
     * null or empty batch still notifies them, with an empty list.
     */
    public void addAll(ArrayList<DoctorLocation> locations) {
        if (locations != null && locations.size() > 0)
        {
            for (DoctorLocation doctorLocation : locations) {
                if (doctorLocation != null) {
                    if (this.locationMap.containsKey(doctorLocation.getLocationId())) {
                        DoctorLocation doctorLocationExisting = this.locationMap.get(doctorLocation.getLocationId());
                        this.locationList.remove(doctorLocationExisting);
                        this.locationMap.remove(doctorLocationExisting.getLocationId());
                    }
                    this.locationList.add(doctorLocation);
                    this.locationMap.put(doctorLocation.getLocationId(), doctorLocation);
                }
            }
            notifyChangeInList(locations, this.action);
        }
        else{
            notifyChangeInList(new ArrayList<XtrSQLWrapper>(), this.action);
        }
    }

    @Override
    public void onResponse(String response, String apiAction) {
        // A null or empty body changes nothing: no state update, no merge and no notification.
        if (response != null && response.length() > 0) {
            ArrayList<DoctorLocation> listLocation=new ArrayList<>();
            DoctorLocation doctorLocation = new DoctorLocation();
            ArrayList<XtrSQLWrapper> list = doctorLocation.parseJSONResponse(response);
            for(XtrSQLWrapper locationWrapper:list)
            {
                // Each record is stamped with the local user id, replacing any id the server sent.
                // It is then serialized back to JSON, wrapped as a one-element array string and
                // handed to parseJSONForAdd.
                DoctorLocation userData = DoctorLocation.class.cast(locationWrapper);
                //setting userID from system
                userData.setUserId(this.userId);
                String json = "";

                json = "" + XtrJsonBuilder.buildJSON(userData);

                String[] strings = new String[1];
                strings[0] = "[" + json + "]";
                userData.parseJSONForAdd(strings);
                listLocation.add(userData);

            }
            // State is set before addAll, so observers called during the merge already see IDEAL.
            setState(DoctorLocationListState.IDEAL);
            addAll(listLocation);
            PrxLogger.e(this.logTag, "Response =" + response);
        }
    }

    @Override
    public void onError(VolleyError error) {
        PrxLogger.e(this.logTag, "Error =" + error);
        setState(DoctorLocationListState.IDEAL);
        // Observers still get an answer on failure: an empty list with Action.ERROR, after state
        // has returned to IDEAL.
        notifyChangeInList(new ArrayList<XtrSQLWrapper>(), Action.ERROR);
    }

    @Override
    public void subscribe(XtrListObserver todo) {
        observers.add(todo);
    }

    @Override
    public void unsubscribe(XtrListObserver todo) {
        observers.remove(todo);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {
        for (XtrListObserver todo : observers) {
            // Each observer, in subscription order, gets 0 as the third argument.
            todo.updateOnChangeInList(list, action, 0);
        }
    }

    public enum DoctorLocationListState
    {
        IDEAL,DATA_LOADING
    }

    /**
     * Reads the local database, not the server. It returns rows for this user that have a
     * non-empty locationName and isDeleted 0. The id is a long, so joining it into the clause adds
     * only digits.
     */
    public List<DoctorLocation> getDoctorlocationsByUserId(long userId)
    {
        String whereQuery="where locationName IS NOT NULL AND locationName != '' AND userId="+userId+" AND isDeleted=0";
       return  new DoctorLocation().getAll(whereQuery,false);
    }
}
