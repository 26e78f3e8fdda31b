/*
 * Keeps an in-memory list of one patient's records of type T, loaded from a local database and
 * synced with the server through the inherited request handler. dataList backs the view newest
 * first, patientDataMap indexes the same items by primary key, and allDataList holds the last full
 * load so searches can filter it. Loads and searches end in resetAndAddNewList, which rebuilds
 * list and map and notifies subscribed observers. Subclasses supply the SQL wrapper, the deleted
 * test and the search text, and init runs setAndGetXtrSQLWrapper before fetchFromServer uses
 * sqlWrapper.
 */
package com.selsadex.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.reminder.XtrAlarmManager;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.model.DataListMode;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Items of type T must also be XtrSQLWrapper instances whose primary key strings parse as longs,
 * since the methods cast them and call Long.parseLong.
 */
public abstract class FamilyDataController<T> extends XtrAPIRequestHandler
        implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    /*Map containing patient data*/
    private LinkedHashMap<Long, T> patientDataMap;

    /**
     * Kept in step with patientDataMap by addToList, remove and resetAndAddNewList.
     */
    protected ArrayList<T> dataList;
    /**
     * Searches filter a snapshot of this list rather than dataList.
     */
    protected ArrayList<T> allDataList; // To maintain reference to all list items !!

    /**
     * Assigned by subclasses in setAndGetXtrSQLWrapper; its class name keys the timestamp lookup
     * and its getAll runs local queries.
     */
    protected XtrSQLWrapper sqlWrapper;

    /**
     * When false, loadDataByCriteria ignores the list mode and loads every row for the patient.
     */
    protected boolean filterEnabled = true;
    /**
     * The key and value fields are spliced directly into the where clause of loadDataByCriteria.
     */
    protected String inActiveKey;
    protected String activeKey;
    /**
     * Set by configuration but overwritten during each search with every item's search text.
     */
    protected String searchKey;
    protected String activeValue;
    protected String inActiveValue;

    protected DatabaseHandler dbHandler;
    protected ArrayList<XtrListObserver> observers;

    protected State state;

    /**
     * Used in server paths, the where clause and every observer notification.
     */
    protected long patientId;

    protected String resourceName = "patient";
    protected String timeStamp;

    private XtrAlarmManager alarmManager;

    /**
     * Raised by each load and search; a background search applies its result only if nothing
     * raised it since. volatile makes the latest value visible across threads.
     */
    private volatile int searchGeneration;

    protected Context context;

    /**
     * Leaves observers, lists, map and context null; the other constructor is needed before any
     * method that uses them.
     */
    public FamilyDataController() {

    }

    /**
     * context must be the application object, since it is cast to CoreSystemContext for the
     * database handler.
     */
    public FamilyDataController(Context context, long patientId) {

        this.observers = new ArrayList<XtrListObserver>();
        this.context = context;
        this.patientId = patientId;
        dbHandler = ((CoreSystemContext) this.context).getDbHandler();

        patientDataMap = new LinkedHashMap<Long, T>();

        this.dataList = new ArrayList<T>();
        this.allDataList = new ArrayList<T>();
        alarmManager = XtrAlarmManager.getMyAlarmManagerInstance(this.context);

    }

    /**
     * Only keys present in the bundle overwrite fields, so earlier values survive a partial
     * bundle.
     */
    public void setConfiguration(Bundle bundle) {
        if (bundle.containsKey("inActiveKey")) {
            this.inActiveKey = bundle.getString("inActiveKey");
        }

        if (bundle.containsKey("inActiveValue")) {
            this.inActiveValue = bundle.getString("inActiveValue");
        }

        if (bundle.containsKey("activeKey")) {
            this.activeKey = bundle.getString("activeKey");
        }

        if (bundle.containsKey("activeValue")) {
            this.activeValue = bundle.getString("activeValue");
        }

        if (bundle.containsKey("searchKey")) {
            this.searchKey = bundle.getString("searchKey");
        }
    }

    /**
     * Must assign sqlWrapper; init calls it before fetching.
     */
    public abstract void setAndGetXtrSQLWrapper();

    /**
     * Items reported deleted are dropped by addToList, along with any older copy under the same
     * key.
     */
    public abstract boolean checkIsDeleted(T thisObject);

    public ArrayList<T> getPatientDataList() {

        return dataList;
    }

    /**
     * Counts shown items, not allDataList.
     */
    public int size() {

        return (dataList.size());
    }

    public boolean isEmpty() {

        if (size() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Asks only for records newer than the latest stored timestamp for this wrapper class and
     * patient, sent as lastTimestamp=<value>; it also clears objectNotifyListener.
     */
    public void fetchFromServer(long patientId) {

        timeStamp = dbHandler.getMaxTimeStampFor(0l, patientId, sqlWrapper.getClass().getSimpleName());
        objectNotifyListener = null;

        String tmpTimeStamp = "lastTimestamp=" + timeStamp;

        GET(context, "patient",
                String.valueOf(patientId),
                null,
                tmpTimeStamp,
                null);
    }

    public void setState(State state) {

        this.state = state;
    }

    public void init(long patientId) {

        this.patientId = patientId;
        setAndGetXtrSQLWrapper();
        fetchFromServer(this.patientId);
    }

    @Override
    public void onResponse(String response, String actionType) {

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
     * Passes the list, the action and patientId to each observer in subscription order.
     */
    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {

        for (XtrListObserver listObserver: observers) {
            listObserver.updateOnChangeInList(list, action, this.patientId);
        }
    }

    /**
     * Failures of GET requests stay silent; other actions show a toast with the helper's message.
     */
    @Override
    public void onError(VolleyError error) {

        if (this.context != null && this.action != Action.GET) {
            DeviceUtilities.showToast(this.context, XtrErrorHelper.getMessage(error.getMessage()));
        }
    }

    /**
     * Position indexes dataList, so 0 is the newest item.
     */
    public T getDataObjectByPosition(int position) {

        return dataList.get(position);
    }

    /**
     * Returns null for an unknown id.
     */
    public T getDataById(long id) {

        return patientDataMap.get(id);
    }

    public State getState() {

        return state;
    }

    /**
     * Iterates a copy, so addToList changing dataList cannot disturb the loop even when the
     * argument is dataList; null entries are skipped. Since each item goes to the front, [a, b, c]
     * ends as [c, b, a]. Observers get the original argument with Action.GET.
     */
    public void addAll(ArrayList<T> requiredData) {

        ArrayList<T> data = new ArrayList<T>(requiredData);

        for (Object eachObject : data) {
            if (eachObject != null) {
                addToList((T) eachObject);
            }
        }

        notifyChangeInList(requiredData, Action.GET);
    }

    /**
     * referenceId must parse as a long and name a mapped item; it leaves list and map, its
     * database row is deleted, and observers receive the remaining dataList.
     */
    public void delete(String referenceId) {

        long referenceIdLong = Long.parseLong(referenceId);

        T deletedData = patientDataMap.get(referenceIdLong);

        remove(deletedData);
        XtrSQLWrapper sqlWrapper = (XtrSQLWrapper) deletedData;
        sqlWrapper.deleteByRow(null);

        notifyChangeInList(this.dataList, Action.DELETE);
        // fetchFromServer clears objectNotifyListener, so it may be null here.
        if (objectNotifyListener != null) {
            objectNotifyListener.notifyObjectOnSucess(Action.DELETE);
        }
    }

    /**
     * Hook called by addToList before an item is shown; its type parameter shadows the class's T.
     */
    public <T> void setExtraValues(T object) {

    }

    /**
     * Replaces any item with the same key, then puts the new one at the front unless
     * checkIsDeleted is true. With keys [5, 3] shown, adding 3 gives [3, 5]; then adding a deleted
     * 5 gives [3].
     */
    public void addToList(T data) {

        Long referenceId = Long.parseLong(((XtrSQLWrapper) data).getPrimaryKeyValue());

        if (patientDataMap.containsKey(referenceId)) {
            T eachData = patientDataMap.get(referenceId);

            dataList.remove(eachData);
            patientDataMap.remove(referenceId);
        }

        if (!checkIsDeleted(data)) {
            setExtraValues(data);
            dataList.add(0, data);
            patientDataMap.put(Long.parseLong(((XtrSQLWrapper) data).getPrimaryKeyValue()), data);
        }
    }

    /**
     * Items with a null or empty key are left where they are.
     */
    public void remove(T eachData) {

        if (!DeviceUtilities.isNullOrEmpty(((XtrSQLWrapper) eachData).getPrimaryKeyValue())) {

            Long referenceId = Long.parseLong(((XtrSQLWrapper) eachData).getPrimaryKeyValue());
            dataList.remove(eachData);

            patientDataMap.remove(referenceId);
        }
    }

    /**
     * Keeps the listener for the later success notification and sends the wrapper to the server
     * with PUT; the list itself is not changed here.
     */
    public void add(XtrSQLWrapper sqlWrapper, XtrObjectNotifyListener objectNotifyListener) {

        this.objectNotifyListener = objectNotifyListener;
        PUT(this.context, sqlWrapper,
                resourceName,
                String.valueOf(patientId),
                null,
                null);
    }

    public LinkedHashMap<Long, T> getPatientDataMap() {

        return this.patientDataMap;
    }

    /**
     * method to update list and map
     */
    public void addorUpdateData(T data, Action action) {

        Long referenceId = Long.parseLong(((XtrSQLWrapper) data).getPrimaryKeyValue());

        if (action == Action.UPDATE && patientDataMap.containsKey(referenceId)) {
            T eachData = patientDataMap.get(referenceId);
            dataList.remove(eachData);
            patientDataMap.remove(referenceId);
        }

        dataList.add(0, data);
        patientDataMap.put(referenceId, data);

        ArrayList<T> tempList = new ArrayList<>();

        tempList.add(data);
        String jsonString = XtrJsonBuilder.buildJSON((XtrSQLWrapper) data) + "";
        // Wraps the single object's JSON in brackets so parseJSONForAdd receives array text.
        String jsonList[] = {"[" + jsonString + "]"};
        ((XtrSQLWrapper) data).parseJSONForAdd(jsonList);

        notifyChangeInList(this.dataList, action);
    }

    /**
     * For patient 7 in Active mode with key status and value 1 the clause is "where patientId=7
     * and  status in ( 1 ) ". Values are inserted as written, so they must already be valid SQL
     * list items.
     */
    public void loadDataByCriteria(DataListMode listMode, String searchCriteria) {

        String query = "where patientId=" + patientId;

        if (filterEnabled) {
            switch (listMode) {
                case Active:
                    query = query + " and  " + activeKey + " in ( " + activeValue + " ) ";
                    break;
                case Inactive:
                    query = query + " and " + inActiveKey + " NOT IN ( " + activeValue + " )";
                    break;
                default:
                    break;
            }
        }

        LinkedList<?> linkedList = sqlWrapper.getAll(query, false);
        Iterator<?> iterator = linkedList.iterator();

        ArrayList<T> allData = new ArrayList<>();

        this.allDataList.clear(); // Always clear the allData list while loading new data from DB

        while (iterator.hasNext()) {
            T data = (T) iterator.next();
            allData.add(data);
        }

        allDataList.addAll(allData);
        // Raising the generation makes any search still running on the previous data discard its
        // result.
        searchGeneration++;

        // With search text the filtered list appears later on the main thread; otherwise the full
        // load is shown at once.
        if (!DeviceUtilities.isNullOrEmpty(searchCriteria)) {
            loadDataByCriteria(searchCriteria);
        } else {
            resetAndAddNewList(allData);
        }
    }

    /**
     * Search in the available data backed by View i.e dataList & apply the search in async manner
     * keeping reference to master list (i.e allDataList).
     *
     * @param searchCriteria search string entered by the user
     */
    public void loadDataByCriteria(final String searchCriteria) {

        final ArrayList<T> tempData = new ArrayList<>();

        // Before any full load, the currently shown items become the master list.
        if (allDataList == null || allDataList.size() <= 0) {
            allDataList.addAll(dataList);
        }

        // Searching a snapshot keeps later changes to allDataList out of this run.
        tempData.addAll(allDataList);
        // Each search takes a new generation, so only the latest one can apply its result.
        final int generation = ++searchGeneration;
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable r = new Runnable() {

            @Override
            public void run() {
                final ArrayList<T> searchedData = new ArrayList<>();

                for (T eachObject: tempData) {
                    searchKey = getSearchKeyValue(eachObject);
                    // Case-insensitive substring match: 'asp' matches 'Aspirin'. Items whose
                    // search text is null never match.
                    if (searchKey != null && searchKey.toLowerCase().contains(searchCriteria.toLowerCase())) {
                        searchedData.add(eachObject);
                    }
                }

                // The result is applied on the main thread, unless a newer load has started.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == searchGeneration) {
                            resetAndAddNewList(searchedData);
                        }
                    }
                });
            }
        };

        // A new thread per search; earlier threads still finish, but the generation check drops
        // their results.
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Reset the list which is backing up the adapter and add new list
     *
     * @param newData the new list to be added
     */
    protected void resetAndAddNewList(ArrayList<T> newData) {

        // Clearing first means addAll rebuilds list and map only from newData, in reverse order,
        // and observers are notified.
        dataList.clear();
        patientDataMap.clear();
        addAll(newData);
    }

    /**
     * Returns the text searches match against, or null to exclude the item from every search.
     */
    public abstract String getSearchKeyValue(T entity);
}
