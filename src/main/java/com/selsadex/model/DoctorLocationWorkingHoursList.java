/*
 * Keeps a de-duplicated list of working-hours entries for one user, synced from the server's
 * "user_location_working_hours" action. init records the user id and calls fetchFromServer. That
 * method takes the newest stored timestamp from the database handler obtained at construction and
 * requests only later rows. onResponse parses the reply and stamps each entry with the user id.
 * addAll then merges the entries by working-hour id and notifies subscribers, passing the user id
 * along.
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
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class DoctorLocationWorkingHoursList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    private SharedPreferenceManager preferenceManager;
    private String logTag = "WorkingHoursList";
    private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
    /**
     * hoursList keeps arrival order, and hoursMap holds the same objects keyed by working-hour id;
     * addAll changes both in step.
     */
    private ArrayList<DoctorLocationWorkingHours> hoursList=new ArrayList<DoctorLocationWorkingHours>();
    private LinkedHashMap<Long,DoctorLocationWorkingHours> hoursMap=new LinkedHashMap<Long,DoctorLocationWorkingHours>();
    private String apiActionName = "user_location_working_hours";
    private String maxTimeStamp;
    private Context context;
    private long userId;
    /**
     * Fetched once in the constructor, so the context must be a CoreSystemContext or construction
     * throws a ClassCastException.
     */
    private DatabaseHandler dbHandler;
    private State state;

    public State getState()
    {
        return this.state;
    }

    public void setState(State state)
    {
        this.state=state;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<DoctorLocationWorkingHours> getDoctorLocationWorkingHoursList() { return this.hoursList; }

    public DoctorLocationWorkingHoursList(Context context) {
        this.context = context;
        this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        this.dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    /**
     * Sets userId first, because the timestamp lookup in fetchFromServer is per user.
     */
    public void init(long userId) {
        this.userId = userId;
        fetchFromServer();
    }

    public void fetchFromServer() {
        // A null result means no working-hours rows are stored yet for this user.
        maxTimeStamp = this.dbHandler.getMaxTimeStampFromUserId(userId,"DoctorLocationWorkingHours");
        if (maxTimeStamp == null) {
            // nothing stored yet: fetch everything since 1970
            Calendar calendar = Calendar.getInstance();
            // Only the year changes; month, day and time of day keep their current values before
            // formatting.
            calendar.set(Calendar.YEAR, 1970);
            maxTimeStamp = DeviceUtilities.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }

        String params = "lastTimestamp=" + maxTimeStamp;
        // No id is passed here, so the path holds only "user", and lastTimestamp is the only
        // parameter.
        GET(context, "user", null, null, params, null);
    }

    @Override
    protected String getAPIAction() {
        return apiActionName;
    }

    /**
     * Elements are read as XtrSQLWrapper and cast back. If id 11 is already held, the old object
     * leaves both list and map, and the new one is appended at the end. Null entries are skipped.
     * A null or empty batch still sends observers an empty list with the inherited action.
     */
    public void addAll(ArrayList<DoctorLocationWorkingHours> hours) {
        if (hours != null && hours.size() > 0)
        {
            for (XtrSQLWrapper wrapper : hours) {
                DoctorLocationWorkingHours doctorLocationWorkingHours = (DoctorLocationWorkingHours) wrapper;
                if (doctorLocationWorkingHours != null) {
                    if (this.hoursMap.containsKey(doctorLocationWorkingHours.getUserLocationWorkingHourId())) {
                        DoctorLocationWorkingHours doctorLocationWorkingHoursExisting = this.hoursMap.get(doctorLocationWorkingHours.getUserLocationWorkingHourId());
                        this.hoursList.remove(doctorLocationWorkingHoursExisting);
                        this.hoursMap.remove(doctorLocationWorkingHoursExisting.getUserLocationWorkingHourId());
                    }
                    this.hoursList.add(doctorLocationWorkingHours);
                    this.hoursMap.put(doctorLocationWorkingHours.getUserLocationWorkingHourId(), doctorLocationWorkingHours);
                }
            }
            notifyChangeInList(hours, this.action);
        }
        else{
            notifyChangeInList(new ArrayList<XtrSQLWrapper>(), this.action);
        }
    }

    @Override
    public void onResponse(String response, String apiAction) {
        // Nothing happens on a null or empty body.
        if (response != null && response.length() > 0) {
            ArrayList<DoctorLocationWorkingHours> workingHoursList = new ArrayList<DoctorLocationWorkingHours>();
            DoctorLocationWorkingHours doctorLocationWorkingHours = new DoctorLocationWorkingHours();
            ArrayList<XtrSQLWrapper> list = doctorLocationWorkingHours.parseJSONResponse(response);
            for (XtrSQLWrapper workingHoursWrapper : list) {
                // Each entry is stamped with the local user id, serialized back to JSON, wrapped
                // as a one-element array string and handed to parseJSONForAdd before it is
                // collected.
                DoctorLocationWorkingHours userData = DoctorLocationWorkingHours.class.cast(workingHoursWrapper);
                //setting userID from system
                userData.setUserId(this.userId);
                String json = "";

                json = "" + XtrJsonBuilder.buildJSON(userData);

                String[] strings = new String[1];
                strings[0] = "[" + json + "]";
                userData.parseJSONForAdd(strings);
                workingHoursList.add(userData);

            }
            // IDLE is set before the merge, so observers called from addAll already see it.
            setState(State.IDLE);
            addAll(workingHoursList);
            PrxLogger.e(this.logTag, "Response =" + response);
        }
    }

    @Override
    public void onError(VolleyError error) {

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
        // Each observer, in subscription order, gets the batch, the action and this.userId.
        for (XtrListObserver todo : observers) {
            todo.updateOnChangeInList(list, action, this.userId);
        }
    }
}
