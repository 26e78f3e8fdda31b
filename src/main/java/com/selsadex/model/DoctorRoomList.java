/*
 * Keeps a de-duplicated list of doctor rooms for one user, synced from the server's "rooms"
 * action. init stores the user id and calls fetchFromServer, which requests rows newer than the
 * latest timestamp stored in the local database. onResponse parses the reply and stamps each room
 * with the user id. addAll merges the rooms by room id and notifies subscribers with the batch and
 * the user id.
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

public class DoctorRoomList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener,XtrListSubject {

    private SharedPreferenceManager preferenceManager;
    private String logTag = "RoomList";
    private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
    /**
     * roomList keeps arrival order, and roomMap holds the same objects keyed by room id; addAll
     * updates both together.
     */
    private ArrayList<DoctorRoom> roomList=new ArrayList<DoctorRoom>();
    private LinkedHashMap<Long,DoctorRoom> roomMap=new LinkedHashMap<Long,DoctorRoom>();
    private String apiActionName = "rooms";
    private String maxTimeStamp;
    private Context context;
    private long userId;
    /**
     * Fetched in the constructor, so the context must be a CoreSystemContext or a
     * ClassCastException follows.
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
    public ArrayList<DoctorRoom> getDoctorRoomList() {
        return roomList;
    }

    public DoctorRoomList(Context context) {
        this.context = context;
        this.preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this.context);
        this.dbHandler = ((CoreSystemContext) this.context).getDbHandler();
    }

    public void init(long userId) {
        // Sets userId before fetchFromServer, because the timestamp lookup uses it.
        this.userId = userId;

        fetchFromServer();
    }

    public void fetchFromServer() {
        // A null result means no rooms are stored yet for this user.
        maxTimeStamp = this.dbHandler.getMaxTimeStampFromUserId(userId,"DoctorRoom");
        if (maxTimeStamp == null) {
            // nothing stored yet: fetch everything since 1970
            Calendar calendar = Calendar.getInstance();
            // Only the year changes; month, day and time of day keep their current values.
            calendar.set(Calendar.YEAR, 1970);
            maxTimeStamp = DeviceUtilities.changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
        }

        String params = "lastTimestamp=" + maxTimeStamp;

        // The id argument is null, so only "user" and the timestamp parameter go to GET.
        GET(context, "user", null, null, params, null);
    }

    @Override
    protected String getAPIAction() {
        return apiActionName;
    }

    /**
     * With rooms 2 and 4 held and a batch of 4, the old room 4 is removed from list and map and
     * the new one appended, giving 2, 4. Null entries are skipped, and observers receive only the
     * incoming batch.
     */
    public void addAll(ArrayList<DoctorRoom> rooms) {
        if (rooms != null && rooms.size() > 0)
        {
            for (DoctorRoom doctorRoom : rooms) {
                if (doctorRoom != null) {
                    if (this.roomMap.containsKey(doctorRoom.getRoomId())) {
                        DoctorRoom doctorRoomExisting = this.roomMap.get(doctorRoom.getRoomId());
                        this.roomList.remove(doctorRoomExisting);
                        this.roomMap.remove(doctorRoomExisting.getRoomId());
                    }
                    this.roomList.add(doctorRoom);
                    this.roomMap.put(doctorRoom.getRoomId(), doctorRoom);
                }
            }
            notifyChangeInList(rooms, this.action);
        }
        else{
            // The empty list is typed as DoctorRoom; observers take ArrayList<?>, so any element
            // type passes.
            notifyChangeInList(new ArrayList<DoctorRoom>(), this.action);
        }
    }

    @Override
    public void onResponse(String response, String apiAction) {
        // A null or empty body leaves state, list and observers untouched.
        if (response != null && response.length() > 0) {
            ArrayList<DoctorRoom> roomlist = new ArrayList<DoctorRoom>();
            DoctorRoom doctorRoom=new DoctorRoom();
            ArrayList<XtrSQLWrapper> list = doctorRoom.parseJSONResponse(response);
            for(XtrSQLWrapper room:list){
                // Each room is stamped with the local user id, serialized back to JSON, wrapped as
                // a one-element array string and given to parseJSONForAdd.
                DoctorRoom userData = DoctorRoom.class.cast(room);
                //setting userID from system
                userData.setUserId(this.userId);
                String json = "";

                json = "" + XtrJsonBuilder.buildJSON(userData);

                String[] strings = new String[1];
                strings[0] = "[" + json + "]";
                userData.parseJSONForAdd(strings);
                roomlist.add(userData);

            }
            // IDLE is set before addAll, so observers called during the merge see it.
            setState(State.IDLE);
            addAll(roomlist);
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
        for (XtrListObserver todo : observers) {
            // Passes this.userId to each observer, in subscription order.
            todo.updateOnChangeInList(list, action, this.userId);
        }
    }
}
