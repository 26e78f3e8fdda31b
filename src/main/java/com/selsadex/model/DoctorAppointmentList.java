/*
 * Loads a doctor's appointments for one date from the server's encounter action. It parses each
 * row into a DoctorAppointment and keeps the rows in three lists plus a map keyed by scheduleId,
 * then tells subscribed XtrListObserver objects about the change. init stores the user, date,
 * location filter and callback, then starts fetchFromServer. The GET result arrives in onResponse,
 * which drops cancelled rows, enriches the rest and passes them to addAll for filtering and
 * sorting. apiAction5 is shared state: getAPIAction returns it, fetchFromServer sets it to
 * "encounter" and bookAppointment sets it to "schedule" before each request.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorAppointmentList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    private String logTag = "AppointmentList";
    private long userId;

    private DoctorAppointmentListState state;
    /**
     * Sent URL-encoded as the date query parameter. init must set it before a fetch, because a
     * null date makes URLEncoder.encode throw.
     */
    private String date = "";
    /**
     * A value above zero limits allAppointments and checkedInAppointments to that location. Zero
     * or below keeps every location.
     */
    private long locationId;
    /**
     * Returns whichever action fetchFromServer or bookAppointment set last, so a booking leaves
     * "schedule" in place until the next fetch resets it.
     */
    @Override
    protected String getAPIAction() {
        return apiAction5;
    }

    private ArrayList<XtrListObserver> observers;

    public DoctorAppointmentListState getState() {
        return state;
    }

    public void setState(DoctorAppointmentListState state) {
        this.state = state;
    }

    public enum DoctorAppointmentListState{IDLE, DATA_LOADING};

    /**
     * Each getter returns the list field itself, not a copy, so callers see later clears and
     * additions.
     */
    public ArrayList<DoctorAppointment> getDoctorAllAppointmentList(){
        return allAppointments;
    }
    public ArrayList<DoctorAppointment> getDoctorCheckedInAppointmentList() { return checkedInAppointments; }
    public ArrayList<DoctorAppointment> getTodaysAppointmentList() { return todaysAppointments; }
    ArrayList<DoctorAppointment> allAppointments;
    private ArrayList<DoctorAppointment> checkedInAppointments;

    private ArrayList<DoctorAppointment> todaysAppointments;
    /**
     * Index by scheduleId, in insertion order, holding every appointment addAll has processed,
     * whatever the location filter. removeExisting uses it to find the earlier instance to drop.
     */
    private LinkedHashMap<Integer, DoctorAppointment> appointmentsById;

    private SharedPreferenceManager preferenceManager;
    private Context context;

    /**
     * Leaves observers, the lists and the map null, so subscribe, onResponse and addAll need an
     * instance built with the Context constructor.
     */
    public DoctorAppointmentList() {
    }

    public DoctorAppointmentList(Context context)
    {
        observers = new ArrayList<XtrListObserver>();
        allAppointments = new ArrayList<>();
        checkedInAppointments = new ArrayList<>();
        todaysAppointments = new ArrayList<>();

        appointmentsById = new LinkedHashMap<>();

        this.context = context;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
    }

    @Override
    public void onResponse(String response, String requestId) {

        // Reports success before parsing, so init must already have set notifyListener. With an
        // empty response, the two lists are still cleared, but observers are not notified and the
        // state is left unchanged.
        notifyListener.notifyObjectOnSucess(Action.SUCCESS);

        // todaysAppointments is not cleared here; its entries leave it only through
        // removeExisting.
        allAppointments.clear();
        checkedInAppointments.clear();
        if(response != null && response.length() > 0) {


            ArrayList<DoctorAppointment> appointmentList = new ArrayList<>();
            DoctorAppointment onDemandAppointment = new DoctorAppointment();
            // Parsing goes through a throwaway instance, and each result is cast back to
            // DoctorAppointment.
            ArrayList<XtrSQLWrapper> listOfSqlWrapperObj = onDemandAppointment.parseJSONResponse(response);
            for (XtrSQLWrapper sQLWrapperObject : listOfSqlWrapperObj) {
                DoctorAppointment tmpAppointment = DoctorAppointment.class.cast(sQLWrapperObject);

                if(!tmpAppointment.getIsCancelled()) {
                    tmpAppointment.setUserId(userId);

                    String fromDate = tmpAppointment.getFromDate();

                    if (!DeviceUtilities.isNullOrEmpty(fromDate)) {
                        String time = DeviceUtilities.changeDateFormat(fromDate, "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd");
                        tmpAppointment.setFromTime(time);
                    }

                    // The appointment is serialized and handed back to parseJSONForAdd as a
                    // one-element JSON array string, "[" + object + "]".
                    Object obj = XtrJsonBuilder.buildJSON(tmpAppointment);
                    String gson = "" + obj;


                    tmpAppointment.parseJSONForAdd(new String[]{"[" + gson + "]"});


                    appointmentList.add(tmpAppointment);

                } else {
                    // A cancelled row is deleted by its scheduleId and removed from the lists and
                    // the map, so it disappears even if an earlier fetch had added it.
                    tmpAppointment.deleteByRow("scheduleId="+tmpAppointment.getScheduleId());
                    removeExisting(tmpAppointment);
                }
            }
            // Set to IDLE before addAll, so observers called from addAll already see the IDLE
            // state.
            DoctorAppointmentList.this.setState(DoctorAppointmentListState.IDLE);
            DoctorAppointmentList.this.addAll(appointmentList);
            PrxLogger.i(logTag, "Response =" + response);
        }
    }
    private String apiAction5 = "encounter";

    /**
     * Stores every value before fetching, because fetchFromServer reads date and addAll reads
     * locationId and userId.
     */
    public void init(long userId, String date, long locationId, XtrObjectNotifyListener listener) {
        this.userId = userId;
        this.date = date;
        this.locationId = locationId;
        this.notifyListener = listener;
        fetchFromServer();
    }

    XtrObjectNotifyListener notifyListener;

    public void fetchFromServer()
    {
        try {
            // URLEncoder uses form encoding, so a date containing a space is sent with "+" in its
            // place.
            String params = "encounterTypeCode=OPAT&date=" + URLEncoder.encode(date, "UTF-8");
            apiAction5 = "encounter";
            GET(context, null, null, null, params, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests meeting details for one scheduleId. The answer replaces the whole contents of
     * allAppointments with a single meeting-only appointment.
     */
    public void initMeetings(int scheduleId){
        JSONObject json = new JSONObject();

        try{
            json.put("scheduleId",scheduleId);

            XtrAPIRequestHandler.createRequest(context, json, Request.Method.GET, "getMeetingDetails",
                    "MedicalApptRead", " ",true, Request.Priority.IMMEDIATE, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                        @Override
                        public void onResponse(String response, String requestId) {
                            String myResponse = "";
                            // the response carries the meeting start URL, so only its arrival is logged
                            PrxLogger.i("TAG", "MedicalApptRead, getMeetingDetails received");
                            // allAppointments is emptied before parsing, so a missing key leaves
                            // the list empty and sends no notification. The map and the other two
                            // lists are not touched.
                            allAppointments.clear();
                            DoctorAppointment appointment = new DoctorAppointment();
                            try {
                                JSONObject resp = new JSONObject(response);
                                // vendorData holds a JSON string, which is parsed a second time to
                                // read host_id, id and start_url.
                                myResponse = resp.getString("vendorData");

                                JSONObject json = new JSONObject(myResponse);
                                String hostId = json.getString("host_id");
                                String meetingId = json.getString("id");
                                String zoomLink = json.getString("start_url");

                                appointment.setZoomUserId(hostId);
                                appointment.setZoomToken(zoomLink);
                                appointment.setMeetingId(meetingId);

                                allAppointments.add(appointment);

                                // Observers receive a list holding only this one appointment, with
                                // Action.DUPLICATE.
                                notifyChangeInList(allAppointments, Action.DUPLICATE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            notifyChangeInList(allAppointments, Action.ERROR);

                        }
                    });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds allAppointments and checkedInAppointments from the given list, but only adds to
     * todaysAppointments. Observers receive the input list, not the filtered one, with Action.GET.
     * A null or empty input sends them a new empty list.
     */
    public void addAll(ArrayList<DoctorAppointment> appointments)
    {
        allAppointments.clear();
        checkedInAppointments.clear();
        if (appointments != null && appointments.size() > 0) {
            for (DoctorAppointment appointment : appointments) {

                // The first locally stored DoctorLocation row with this locationId supplies the
                // name. When no row matches, the name is left as it was.
                DoctorLocation myLocation = new DoctorLocation();
                String whereCondition="where locationId=" + appointment.getLocationId();
                List locations = myLocation.getAll(whereCondition, false);

                if(locations.size()>0){
                    DoctorLocation loc = DoctorLocation.class.cast(locations.get(0));
                    String locname=loc.getLocationName();
                    appointment.setLocationName(locname);
                }

                if (appointment != null) {

                    //removing duplicate appointments
                    removeExisting(appointment);

                    if(this.locationId>0){
                        if(appointment.getLocationId()==this.locationId){
                            allAppointments.add(appointment);
                            // An appointment counts as checked in when checkedInTime is non-null
                            // and not blank after trimming.
                            if (appointment.getCheckedInTime() != null && appointment.getCheckedInTime().trim().length() > 0) {
                                checkedInAppointments.add(appointment);
                            }
                        }
                    } else {
                        allAppointments.add(appointment);
                        if (appointment.getCheckedInTime() != null && appointment.getCheckedInTime().trim().length() > 0) {
                            checkedInAppointments.add(appointment);
                        }
                    }

                    appointmentsById.put(appointment.getScheduleId(), appointment);

                    // Today at midnight, formatted with the day-only pattern "dd MMM, yyyy".
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.set(year, month, day, 0, 0, 0);
                    String today = DeviceUtilities.changeDateFormat(calendar.getTime(), "dd MMM, yyyy");

                    String formattedFromDate;
                    if (!DeviceUtilities.isNullOrEmpty(appointment.getFromDate())) {
                        // Reformatting to the same day-only pattern drops the time, so parsing
                        // both strings back gives midnight values that compare equal when the day
                        // matches.
                        formattedFromDate = DeviceUtilities.changeDateFormat(appointment.getFromDate(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
                    } else {
                        formattedFromDate = null;
                    }


                    Date date1 = DeviceUtilities.getDateObjectFromString(today, "dd MMM, yyyy");
                    Date date2 = DeviceUtilities.getDateObjectFromString(formattedFromDate, "dd MMM, yyyy");



                    boolean bool = false;
                    Calendar cal1 = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    cal1.setTime(date1);
                    cal2.setTime(date2);
                    if (cal1.equals(cal2)) {

                        System.out.println("Date1 is equal Date2");
                        bool = true;
                    }

                    if (bool) {

                        // todaysAppointments takes every appointment dated today, including those
                        // the location filter kept out of allAppointments.
                        todaysAppointments.add(appointment);
                    }
                }

            }
            notifyChangeInList(appointments, Action.GET);
        } else {
            notifyChangeInList(new ArrayList<DoctorAppointment>(), Action.GET);
        }


    }

    /**
     * Looks up the stored instance under the same scheduleId and removes that instance from all
     * three lists and from the map. Nothing happens when the id is unknown.
     */
    private void removeExisting(DoctorAppointment appointment){
        if(appointmentsById.containsKey(appointment.getScheduleId())) {
            DoctorAppointment existing = appointmentsById.get(appointment.getScheduleId());
            allAppointments.remove(existing);
            checkedInAppointments.remove(existing);

            todaysAppointments.remove(existing);

            appointmentsById.remove(existing.getScheduleId());

        }
    }

    /**
     * Reports the error to the init callback first, then gives observers the current
     * allAppointments with Action.ERROR.
     */
    @Override
    public void onError(VolleyError error) {
        notifyListener.notifyObjectOnError(Action.ERROR);
        notifyChangeInList(allAppointments, Action.ERROR);

    }

    @Override
    public void subscribe(XtrListObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        observers.remove(observer);
    }

    /**
     * Sends the booking with its own callbacks, so only the given listener hears the result and
     * observers are not notified.
     */
    public void bookAppointment(Context activity, JSONObject json, XtrObjectNotifyListener listener){
        apiAction5 = "schedule";
        POST(activity, json, null, null, null, null, new XtrAPIResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                listener.notifyObjectOnSucess(Action.SUCCESS);
            }
            @Override
            public void onError(VolleyError error) {
                listener.notifyObjectOnError(Action.ERROR);
            }
        });
    }

    @Override
    public void notifyChangeInList(ArrayList list, Action action) {
        // Every observer gets the same list and action, with 0 as the third argument.
        for(XtrListObserver observer: observers){
            observer.updateOnChangeInList(list,action,0);
        }
    }
}
