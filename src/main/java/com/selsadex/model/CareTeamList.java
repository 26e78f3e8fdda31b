/*
 * Holds one person's care team in memory, keeps it in step with the server and the local store,
 * and pushes each change to subscribed observers. fetchFromServer sends a GET carrying the newest
 * stored timestamp. onResponse passes the returned rows to CareTeam.parseJSONForAdd, and addAll
 * then reloads the list from the local store and notifies GET. Adding a doctor posts to the server
 * first, and the doctor enters memory only once the reply carries a personCareTeamId. Deleting
 * drops the entry locally first and puts it back if the server call fails. Only the constructor
 * that takes a Context fills the structures, and that Context must be a CoreSystemContext.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one care team in four structures that must change together: the list in load order, a map
 * by personCareTeamId, a map by key, and a key list used for presence checks. The key is the
 * doctor id for Selsadex doctors and the person id otherwise.
 */
public class CareTeamList implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    /**
     * Passed as the request tag to every createRequest call here and used as the log prefix.
     */
    private static final String logTag = CareTeamList.class.getSimpleName();
    /**
     * Set to State.IDLE once a team fetch replies, or fails while context is non-null.
     */
    private State state;
    public enum CareTeamListState {
        IDEAL,
        DATA_LOADING
    }
    /**
     * Person whose team is loaded. It is sent in fetch and upload requests and stamped as
     * personUserId on fetched and added rows; init replaces it.
     */
    private long personId;
    private Context context;
    /**
     * Team in load order. addCareteamDoctor appends, so a re-added id moves to the end.
     */
    private ArrayList<CareTeam> careTeamDoctors;
    /**
     * Keyed by personCareTeamId, the id the server issues, so it holds at most one entry per id.
     */
    private LinkedHashMap<Long,CareTeam> careTeamDoctorMap;
    /**
     * Keyed by the doctor id as text for Selsadex doctors and by the person id otherwise; delete
     * looks entries up here.
     */
    private LinkedHashMap<String,CareTeam> careTeamDoctorByKey;
    /**
     * Can hold a key with no matching entry. addAndUploadCareTeamDoctor adds the key before the
     * server answers, so isDoctorPresentInCareTeam is true while an upload is pending.
     */
    private ArrayList<String> careTeamDoctorKeys;
    private DatabaseHandler dbHandler;
    private SharedPreferenceManager preferenceManager;
    /**
     * A Vector, so add and remove lock the same monitor that notifyChangeInList holds while it
     * walks the observers.
     */
    private Vector<XtrListObserver> observers;

    /**
     * The Context is cast to CoreSystemContext to reach the database handler, so any other Context
     * type throws ClassCastException here.
     */
    public CareTeamList(Context context,long personId) {
        this.context = context;
        this.observers = new Vector<>();
        this.careTeamDoctors = new ArrayList<>();
        this.careTeamDoctorMap = new LinkedHashMap<>();
        this.careTeamDoctorByKey = new LinkedHashMap<>();
        this.careTeamDoctorKeys = new ArrayList<>();
        this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        this.dbHandler = ((CoreSystemContext)this.context).getDbHandler();
        this.personId = personId;
    }

    /**
     * Leaves every structure, the context and the handlers null, so apart from getState and
     * setState any call on such an instance throws NullPointerException.
     */
    public CareTeamList()
    {}

    /**
     * Index into load order; throws IndexOutOfBoundsException outside 0..size()-1.
     */
    public CareTeam getCareTeamDoctor(int pos) {
        return careTeamDoctors.get(pos);
    }

    /**
     * Looks up by personCareTeamId and returns null when no entry has that id.
     */
    public CareTeam getCareTeamDoctorById(long pos) {
        return careTeamDoctorMap.get(pos);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Empties all four structures together so that none keeps a stale key or entry.
     */
    public void clearAllData() {
            careTeamDoctors.clear();
            careTeamDoctorMap.clear();
            careTeamDoctorByKey.clear();
            careTeamDoctorKeys.clear();
    }

    /**
     * The list removal matches the passed object by equals, while the maps go by id and key. The
     * key is chosen by isFromSelsadex, as in addCareteamDoctor, and ArrayList.remove drops only
     * the first matching key.
     */
    public void removeCareTeamDoctor(CareTeam doctor) {
            careTeamDoctors.remove(doctor);
            careTeamDoctorMap.remove(doctor.getPersonCareTeamId());
            if(doctor.isFromSelsadex()) {
                careTeamDoctorByKey.remove(doctor.getDoctorId());
                careTeamDoctorKeys.remove(doctor.getDoctorId());
            } else {
                careTeamDoctorByKey.remove(doctor.getPersonId());
                careTeamDoctorKeys.remove(doctor.getPersonId());
            }
    }

    /**
     * Works as an upsert keyed by personCareTeamId and returns true only for a new id that is not
     * marked deleted. Example: with id 7 held, adding another id 7 removes the old one, appends
     * the new one at the end and returns false. Adding id 7 marked deleted removes it and returns
     * false. Adding an unseen id 9 returns true.
     */
    public boolean addCareteamDoctor(CareTeam doctor) {
        boolean isdoctorAdded = true;

            //remove the existing entry before updating the new one.
            if(careTeamDoctorMap.containsKey(doctor.getPersonCareTeamId())) {
                // Without this the list would hold both objects for one id, because the map put
                // alone only replaces the map slot.
                removeCareTeamDoctor(careTeamDoctorMap.get(doctor.getPersonCareTeamId()));
                isdoctorAdded = false;
            }

            //Add fresh entry only, if not deleted.
            if (!doctor.isDeleted()) {
                String key = "";
                careTeamDoctors.add(doctor);
                careTeamDoctorMap.put(doctor.getPersonCareTeamId(), doctor);
                if(doctor.isFromSelsadex()) {
                    // The concatenation turns the doctor id into the String key that the map and
                    // the key list use.
                    key = "" + doctor.getDoctorId();
                    careTeamDoctorByKey.put(key,doctor);
                } else {
                    key = doctor.getPersonId();
                    careTeamDoctorByKey.put(key,doctor);
                }
                // The key may already be present from a pending upload, so this check keeps this
                // path from adding it twice.
                if(!careTeamDoctorKeys.contains(key)) {
                    careTeamDoctorKeys.add(key);
                }
            } else {
                isdoctorAdded = false;
            }

        return isdoctorAdded;
    }

    /**
     * Puts the key into the presence list at once and then posts addToCareTeam. The entry itself
     * is built and added only in the success callback, and every error callback takes the key out
     * again.
     */
    public void addAndUploadCareTeamDoctor(final Doctor doctor) {

        if(doctor.isFromSelsadex()) {
            careTeamDoctorKeys.add(doctor.getDoctorID());
        } else {
            careTeamDoctorKeys.add(doctor.getPersonID());
        }

        JSONObject requestObject = new JSONObject();
        try {
            String doctorID = doctor.getDoctorID();
            String personID = doctor.getPersonID();
            // Null or empty ids are left out of the request rather than sent as blank values.
            if(!DeviceUtilities.isNullOrEmpty(doctorID)) {
                requestObject.put("doctorId", doctorID);
            }

            if(!DeviceUtilities.isNullOrEmpty(personID)) {
                requestObject.put("doctorPersonId", personID);
            }

            requestObject.put("isFromSelsadex", doctor.isFromSelsadex());
            requestObject.put("personId", personId);

            // Sent at IMMEDIATE priority. The reply goes to the anonymous listener below, not to
            // this object's onResponse.
            XtrAPIRequestHandler.createRequest(context, requestObject,
                    Request.Method.POST, "addToCareTeam",
                    Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE,
                    new XtrAPIRequestHandler.XtrAPIResponseListener() {
                        @Override
                        public void onResponse(String response, String jsonName) {
                            try {
                                // The reply must hold personCareTeamId. If it is missing, getLong
                                // throws and the catch only prints, so no entry is added and no
                                // observer is told.
                                JSONObject jsonObject = new JSONObject(response);

                                // Copies the Doctor fields across and leaves lastTimestamp null,
                                // because the reply supplies only the new id.
                                CareTeam careTeam = new CareTeam();
                                careTeam.setFname(doctor.getfNameDoctor());
                                careTeam.setLname(doctor.getlNameDoctor());
                                careTeam.setPersonUserId(personId);
                                careTeam.setDoctorSpecializationId(doctor.getDoctorSpecializationId());
                                careTeam.setSpecialization(doctor.getDoctorSpecialization());
                                careTeam.setImageBytes(doctor.getProfileImageBytes());
                                careTeam.setGender(doctor.getGender());
                                careTeam.setGenderId(doctor.getGenderId());
                                careTeam.setHasPhoto(doctor.isHasPhoto());
                                careTeam.setEmail(doctor.getEmail());
                                careTeam.setCellPhone(doctor.getCell_phone());
                                careTeam.setLastTimestamp(null);
                                careTeam.setUserId(doctor.getUserID());
                                careTeam.setDoctorId(doctor.getDoctorID());
                                careTeam.setPersonId(doctor.getPersonID());
                                careTeam.setLocation_id(doctor.getLocationId());
                                careTeam.setLatitude(doctor.getLatitude());
                                careTeam.setLongitude(doctor.getLongitude());
                                careTeam.setCity(doctor.getCity());
                                careTeam.setLocation_name(doctor.getLocation_name());
                                careTeam.setArea(doctor.getArea());
                                careTeam.setState(doctor.getState());
                                careTeam.setFromSelsadex(doctor.isFromSelsadex());
                                careTeam.setPersonCareTeamId(jsonObject.getLong("personCareTeamId"));

                                addCareteamDoctor(careTeam);

                                // Wraps the single row as one-element JSON array text, the same
                                // shape onResponse builds for a batch, for parseJSONForAdd.
                                String careteamJson = XtrJsonBuilder.buildJSONwithAnnotation(careTeam, false).toString();
                                String[] strings = {"[" + careteamJson + "]"};
                                new CareTeam().parseJSONForAdd(strings);
                                ArrayList<Object> objectList = new ArrayList<>();
                                objectList.add(careTeam);
                                // Observers receive a one-item list holding the new entry.
                                notifyChangeInList(objectList, Action.ADD);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyerror) {
                            String errorMessage = volleyerror.getMessage();
                            // Any error takes back the key added above. Only the duplicate-entry
                            // message reports DUPLICATE with no list.
                            if(doctor.isFromSelsadex()) {
                                careTeamDoctorKeys.remove(doctor.getDoctorID());
                            } else {
                                careTeamDoctorKeys.remove(doctor.getPersonID());
                            }
                            // The message is compared with the resource string, so any other
                            // message, including null, reaches no observer.
                            if (context.getString(R.string.successwithduplicateentry).equals(errorMessage)) {
                                notifyChangeInList(null, Action.DUPLICATE);
                            }
                        }
                    });
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

    }

    //getters
    public ArrayList<CareTeam> getCareTeamDoctorList() {
        return careTeamDoctors;
    }

    public LinkedHashMap<Long,CareTeam> getCareTeamDoctorMap() {
        return careTeamDoctorMap;
    }

    /**
     * Takes the same key as careTeamDoctorByKey, the doctor id or the person id. It is also true
     * for an add that is still awaiting the server.
     */
    public boolean isDoctorPresentInCareTeam(String doctorId) {
        return careTeamDoctorKeys.contains(doctorId);
    }

    /**
     * Does nothing when the key is unknown. The personId argument, not the field, selects the rows
     * deleted from the database.
     */
    public void delete(String doctorId, long personId) {
        final CareTeam doctor = careTeamDoctorByKey.get(doctorId);
        if(doctor != null) {
            ArrayList<CareTeam> doctorList = new ArrayList<>();
            doctorList.add(doctor);
            // The local database and in-memory lists change before the server call, and are
            // restored if it fails. Observers get DELETE only after the server confirms.
            dbHandler.deleteCareTeamDoctors(doctorList, personId);
            removeCareTeamDoctor(doctor);

            JSONObject requestObject = new JSONObject();
            try {
                // A failure here is only printed, and the request is still sent without the id.
                requestObject.put("personCareTeamId", doctor.getPersonCareTeamId());
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
            XtrAPIRequestHandler.createRequest(context,requestObject,
                    Request.Method.POST, "deleteFromPersonCareTeam",
                    Constants.patientAppAccess,logTag, true,
                    Request.Priority.NORMAL,new XtrAPIRequestHandler.XtrAPIResponseListener() {
                @Override
                public void onResponse(String response, String jsonName) {
                    ArrayList<Object> objectList = new ArrayList<Object>();
                    objectList.add(doctor);
                    // Observers get a one-item list holding the removed entry.
                    notifyChangeInList(objectList,Action.DELETE);
                }

                @Override
                public void onError(VolleyError error) {
                    // Puts the entry back in memory and, through parseJSONForAdd, back in the
                    // local store. Observers are not notified; the user sees the mapped error as a
                    // toast.
                    addCareteamDoctor(doctor);
                    String careteamJson = XtrJsonBuilder.buildJSONwithAnnotation(doctor, false).toString();
                    String[] strings = {"[" + careteamJson + "]"};
                    new CareTeam().parseJSONForAdd(strings);
                    if (context != null) {
                        DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));

                    }
                }
            });


        }
    }


    // Extraction methods.
    public void addAll(boolean shouldClear) {

        // Without clearing, addCareteamDoctor replaces entries by id, so rows already gone from
        // the store stay in memory.
        if(shouldClear) {
            clearAllData();
        }

        ArrayList<CareTeam> myDoctors = getCareTeamDoctors(personId);

        if (myDoctors != null && myDoctors.size() > 0) {
            for(CareTeam doc : myDoctors) {
                addCareteamDoctor(doc);
            }
        }
        // Observers get the store result itself, not the merged in-memory list. That result may be
        // empty, or null if the store query returns null.
        notifyChangeInList(myDoctors, Action.GET);
    }

    /**
     * Picks one of three store queries. It returns all rows when DeviceUtilities.isDesirePackage
     * is true. Otherwise it queries by distance when the saved LATITUDE is not the default "0.0",
     * and by the saved CITY ("" when unset) in the remaining case. Example: LATITUDE "12.5"
     * selects the distance query, while no saved LATITUDE falls through to the city query.
     */
    public ArrayList<CareTeam> getCareTeamDoctors(Long personId) {
        ArrayList<CareTeam> doctorssSql = new ArrayList<>();
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        if (DeviceUtilities.isDesirePackage(context)) {
            doctorssSql = new CareTeam().getCareTeamListAll(personId);
        }
        else if (!preferenceManager.getStringValue("LATITUDE", "0.0").equals("0.0")) {
            doctorssSql = new CareTeam().getCareTeamListByDistance(context, preferenceManager.getStringValue("LATITUDE", "0.0"), preferenceManager.getStringValue("LONGITUDE", "0.0"), personId);
        }
        else
        {
            doctorssSql = new CareTeam().getCareTeamListByCity(context, preferenceManager.getStringValue("CITY", ""), personId);

        }
        return doctorssSql;
    }

    // Stores the person and fetches the care team from the server.
    public void init(long personId) {
        // Only starts the fetch; the list fills later, when onResponse runs.
        this.personId = personId;
            fetchFromServer(personId);
    }

    public int size() {
        return careTeamDoctors.size();
    }

    public boolean isEmpty() {
        return size() <= 0;
    }

    public void fetchFromServer(long personId) {

        // Generate JSONObject
        JSONObject requestObject = new JSONObject();

        try {
            // Asks only for rows newer than the latest timestamp stored for this person under
            // "CareTeam", so an empty reply means nothing changed.
            String lastTimestamp = dbHandler.getMaxTimeStampForCareTeam(personId, "CareTeam");
            PrxLogger.i(logTag, "lastTimestamp object = " + lastTimestamp);
            requestObject.put("client", "apa");
            requestObject.put("version", "1.0");
            requestObject.put("personId",personId);
            requestObject.put("lastTimestamp", lastTimestamp);
            PrxLogger.i(logTag, "Requested object = " + requestObject);

            // This object is the listener, so the reply arrives in onResponse below under the name
            // getcareTeamWithTimeStamp.
            XtrAPIRequestHandler.createRequest(context,requestObject,
                    Request.Method.GET, "getcareTeamWithTimeStamp",
                    Constants.patientAppAccess,logTag, true, Request.Priority.HIGH,this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String careTeamJson, String jsonName)
    {
        // Replies under any other name are ignored.
        if(jsonName != null && jsonName.equals("getcareTeamWithTimeStamp")) {
            ArrayList<Object> cortsSqlLiteObjectList = new ArrayList<>();
            CareTeam careTeam = new CareTeam();

            List<?> cortsList = careTeam.parseJSONResponse(careTeamJson);
            String careTeamString = "";
            for (Object obj : cortsList) {
                careTeam = CareTeam.class.cast(obj);
                PrxLogger.e(logTag + "CareTeam ()", "LastTimestamp =" + careTeam.getLastTimestamp());
                // Each row is tagged with the personId field as it is when the reply arrives.
                careTeam.setPersonUserId(personId);

                // Joins the rows with commas into the body of a JSON array, so two rows become
                // [{...},{...}] below.
                if(!careTeamString.isEmpty()) {
                    careTeamString += ",";
                }
                careTeamString += XtrJsonBuilder.buildJSONwithAnnotation(careTeam, false);
                cortsSqlLiteObjectList.add(careTeam);
            }

            setState(State.IDLE);
            String[] strings = {"[" + careTeamString + "]"};
            // With no rows this passes "[]".
            new CareTeam().parseJSONForAdd(strings);

            boolean shouldClear = false;

            // Memory is cleared only when the server sent rows. An empty reply keeps it, and
            // addAll merges the store on top.
            if (cortsSqlLiteObjectList.size() > 0) {
                shouldClear = true;
            }

            addAll(shouldClear);

        }
    }


    @Override
    public void onError(VolleyError volleyError) {

        // With a null context the state is left unchanged and no toast is shown.
        if (context != null) {
            setState(State.IDLE);
            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(volleyError.getMessage()));
        }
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
     * Observers run on the calling thread while the monitor is held, with 0L as the third
     * argument. An observer that subscribes or unsubscribes from inside the callback changes the
     * Vector during the loop and triggers ConcurrentModificationException.
     */
    @Override
    public void notifyChangeInList(ArrayList<?> list,Action action) {
        synchronized (observers) {
            for (XtrListObserver observer : observers) {
                observer.updateOnChangeInList(list, action,0L);
            }
        }
    }
}
