/*
 * Keeps a user's appointment details, fetched from the server since the newest timestamp stored
 * locally, in a list plus a map keyed by location id. init reads that timestamp from
 * DatabaseHandler and sends a GET. onResponse parses the reply, tags each item with the user id,
 * passes it to parseJSONForAdd and merges it through addAll. The context given to the constructor
 * must be a CoreSystemContext, because the database handler is taken from it.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AppointmentDetailList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    private ArrayList<AppointmentDetail> appointmentList;
    private long userId;
    private DatabaseHandler dbHandler;
    private ArrayList<XtrListObserver> observers;
    private Context context;
    private String apiAction4 = "encounter";
    private String logTag = "AppointmentDetailList";
    private String lastTimestamp;
    /**
     * An insertion-ordered index from location id to the entry now held in appointmentList; the
     * map and the list must always change together.
     */
    private LinkedHashMap<Long, AppointmentDetail> appointmentsById;

    public AppointmentDetailList(Context context) {
        this.context = context;
        observers = new ArrayList<XtrListObserver>();
        appointmentList = new ArrayList<AppointmentDetail>();
        appointmentsById = new LinkedHashMap<Long, AppointmentDetail>();
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    public ArrayList<AppointmentDetail> getAppointmentList() {
        return appointmentList;
    }

    public void init(long userId) {
        this.userId = userId;

        lastTimestamp = dbHandler.getMaxTimeStampFromUserId(userId, "AppointmentDetail");
        if (lastTimestamp == null) {
            // When nothing is stored, the fallback keeps the current month, day and time but sets
            // the year to 1970, and that formatted text goes into the filter.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1970);
            lastTimestamp = DeviceUtilities.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }
        String filterParams = "lastTimestamp=" + lastTimestamp;
        GET(context, "user", null, null, filterParams, null);
    }

    @Override
    protected String getAPIAction() {
        return this.apiAction4;
    }

    @Override
    public void subscribe(XtrListObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {

    }

    @Override
    public void onResponse(String response, String loadFactor) {
        PrxLogger.i(logTag, "Response =" + response);
        if (!DeviceUtilities.isNullOrEmpty(response)) {
            parseAppointments(response);
        }
    }

    @Override
    public void onError(VolleyError error) {

    }

    private void parseAppointments(String response) {
        ArrayList<AppointmentDetail> newList = new ArrayList<AppointmentDetail>();
        if (response != null && response.trim().length() > 0) {

            Iterator parsedAppointments = new AppointmentDetail().parseJSONResponse(response).iterator();
            while (parsedAppointments.hasNext()) {
                AppointmentDetail appointmentDetail = AppointmentDetail.class.cast(parsedAppointments.next());
                appointmentDetail.setUserId(userId);
                // Each item, after its userId is set, is serialized back to JSON and wrapped in
                // brackets so that parseJSONForAdd receives a one-element array such as "[{...}]".
                String jsonArrayString = "" + XtrJsonBuilder.buildJSON(appointmentDetail);
                appointmentDetail.parseJSONForAdd(new String[]{"[" + jsonArrayString + "]"});
                newList.add(appointmentDetail);
            }
            addAll(newList);
        } else {
            notifyChangeInList(newList, Action.GET);
        }
    }

    /**
     * Merges by location id: when a location id is already present, the old item is removed from
     * the list and the new item is appended at the end. Example: the list [A(loc 5), B(loc 7)]
     * plus the batch [C(loc 5)] gives [B, C]. Null items are skipped, and a null or empty batch
     * changes nothing and sends no notification.
     */
    public void addAll(ArrayList<AppointmentDetail> appointmentList) {
        if (appointmentList != null && appointmentList.size() > 0) {

            for (AppointmentDetail appointmentDetail : appointmentList) {
                if (appointmentDetail != null) {
                    // replace any entry already stored under the same location id
                    if (appointmentsById.containsKey(appointmentDetail.getLocationId())) {
                        AppointmentDetail appointmentDetail1 = appointmentsById.get(appointmentDetail.getLocationId());
                        this.appointmentList.remove(appointmentDetail1);
                        appointmentsById.remove(appointmentDetail.getLocationId());
                    }
                    this.appointmentList.add(appointmentDetail);
                    appointmentsById.put(appointmentDetail.getLocationId(), appointmentDetail);
                }
            }
            // Passes the incoming batch, which the parameter name shadows, not the merged field
            // list.
            notifyChangeInList(appointmentList, Action.GET);
        }
    }
}
