/*
 * Fetches one user's inpatient encounters from the server, starting from the newest timestamp
 * already stored for that user. It keeps them in memory as an ordered list, indexed by encounter
 * id, that observers follow. init stores the user id and starts a fetch. onResponse normalises
 * each parsed IPDPatient, hands its JSON to parseJSONForAdd and merges the batch through addAll,
 * which notifies subscribers. The constructor's context must be a CoreSystemContext, because the
 * database handler is taken from it by a cast.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class IPDPatientList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject
{
    private IPDPatientListState                         state;
    private String                                      apiActionName           = "encounter";
    private String                                      appointmentListTag      = "AppointmentList";
    private String                                      searchFilter            = "";
    private Context                                     context                 = null;
    private ArrayList<IPDPatient>                       patientList             = null;
    /**
     * Indexes the same objects as patientList by encounter id; addAll updates both together, so
     * each encounter id maps to one entry.
     */
    private LinkedHashMap<Integer, IPDPatient>         patientsById            = null;
    private ArrayList<XtrListObserver>                  observers               = null;
    private DatabaseHandler                             dbHandler               = null;
    private SharedPreferenceManager                     preferenceManager       = null;
    private long                                        userId;
    private String                                      latestTimestamp;

    public IPDPatientList(Context context)
    {
        this.context = context;
        this.patientsById = new LinkedHashMap<Integer, IPDPatient>();
        this.observers = new ArrayList<XtrListObserver>();
        this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        patientList = new ArrayList<IPDPatient>();
        this.dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    /**
     * Has to run before any other fetch, because the timestamp lookup and the user id stamped on
     * parsed patients both use this value.
     */
    public void init(long userId)
    {
        this.userId = userId;
        fetchFromServer();
    }

    public void fetchFromServer()
    {
        String params = "";
        // Finds the newest stored timestamp among this user's "IPDPatient" rows and sends it as
        // the lower bound of the request.
        this.latestTimestamp = dbHandler.getMaxTimeStampFromUserId(this.userId, "IPDPatient");
        if (this.latestTimestamp == null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1970);
            this.latestTimestamp = DeviceUtilities.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }
        try
        {
            // URL-encodes the timestamp because its format contains spaces and a comma; URLEncoder
            // turns each space into "+" and the comma into "%2C". If encoding threw, params would
            // stay empty and the request would go out without these filters.
            params = "encounterTypeCode=IPAT" + "&lastTimestamp=" + URLEncoder.encode(this.latestTimestamp, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        GET(this.context, null, null, null, params, null);
    }

    public IPDPatientListState getState()
    {
        return state;
    }

    public void setState(IPDPatientListState state)
    {
        this.state = state;
    }

    public enum IPDPatientListState
    {
        IDLE, DATA_LOADING
    }

    @Override
    protected String getAPIAction()
    {
        return this.apiActionName;
    }

    @Override
    public void subscribe(XtrListObserver observer)
    {
        this.observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer)
    {
        this.observers.remove(observer);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> appointments, Action action)
    {
        for (XtrListObserver observer : this.observers)
        {
            observer.updateOnChangeInList(appointments, action, 0L);
        }
    }

    @Override
    public void onResponse(String response, String payload)
    {
        IPDPatient ipdPatient = new IPDPatient();
        ArrayList<IPDPatient> list = new ArrayList<IPDPatient>();

        for (Object obj : ipdPatient.parseJSONResponse(response))
        {
            IPDPatient ipdPatientTemp = IPDPatient.class.cast(obj);

            ipdPatientTemp.setUserId(this.userId);
            ipdPatientTemp.setOnDate(DeviceUtilities.changeDateFormat(ipdPatientTemp.getOnDate(), "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd"));
            String body = "";
            body += XtrJsonBuilder.buildJSON(ipdPatientTemp);

            ipdPatientTemp.parseJSONForAdd(new String[] { "[" + body + "]" });
            list.add(ipdPatientTemp);

        }
        this.addAll(list);
    }

    @Override
    public void onError(VolleyError error)
    {
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers are not reflected in
     * patientsById.
     */
    public ArrayList<IPDPatient> getIPDPatientList()
    {
        return this.patientList;
    }

    /**
     * Replaces an entry with the same encounter id by removing the old object from both
     * collections and appending the new one, which moves an updated patient to the end. For
     * example, with [A(1), B(2)] and an incoming [B'(2), C(3)], the list becomes [A, B', C] and
     * observers receive only [B', C] with Action.GET. A null or empty batch changes nothing and
     * notifies no one.
     */
    public void addAll(ArrayList<IPDPatient> patients)
    {
        IPDPatient appointmentTemp = null;

        if (patients != null && patients.size() > 0)
        {
            for (IPDPatient appointment : patients)
            {
                if (this.patientsById.containsKey(appointment.getEncounterId()))
                {
                    appointmentTemp = this.patientsById.get(appointment.getEncounterId());
                    this.patientList.remove(appointmentTemp);
                    this.patientsById.remove(Integer.valueOf(appointment.getEncounterId()));
                }
                this.patientsById.put(appointment.getEncounterId(), appointment);
                this.patientList.add(appointment);
            }
            notifyChangeInList(patients, Action.GET);
        }
    }
}
