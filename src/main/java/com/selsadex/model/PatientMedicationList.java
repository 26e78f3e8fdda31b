/*
 * Tracks one patient's medications on top of the shared FamilyDataController machinery. The
 * constructor reads the "MedicationStatus" lookup list to find the active ("ACT") and discontinued
 * ("DISCONT") status ids, and passes them to the base class as filter settings. add decides
 * between ADD and UPDATE, stores the medication in pendingMedication, and hands off to the base
 * class. onResponse then branches on the inherited action field. A search GET goes to
 * searchNotifier, and a plain GET is parsed, stored and reloaded on a worker thread. ADD or UPDATE
 * takes the server id from the response, and DELETE calls delete. Since add writes action and
 * pendingMedication and onResponse reads them, each response is matched to the most recent add.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientMedicationList extends FamilyDataController<PatientMedication>{

    /**
     * Holds the object from the latest add until its ADD/UPDATE response comes back. A second add
     * before that response replaces it, so the earlier object is never stored.
     */
    private PatientMedication pendingMedication;
    /**
     * Returned by getAPIAction for the base class's requests.
     */
    private String apiActionName = "medication";

    public PatientMedicationList() {
    }

    public PatientMedicationList(Context context, long patientId) {
        super(context, patientId);
        sqlWrapper = new PatientMedication();
        // Both ids stay 0 if the lookup list is null or empty or lacks a code. The filter values
        // then become "0".
        long activeMedicationStatusId =0l; long inActiveMedicationStatusId =0l;
        ArrayList<Mlov> mlovList = new Mlov().getMlovList("MedicationStatus");
        if(mlovList != null && mlovList.size() > 0) {
            for(Mlov mlov : mlovList) {
                // When several entries share a code, the last one in the list wins.
                if(mlov.getCode().equalsIgnoreCase("ACT"))
                    activeMedicationStatusId = mlov.getMlov_id();
                if(mlov.getCode().equalsIgnoreCase("DISCONT"))
                    inActiveMedicationStatusId = mlov.getMlov_id();
            }
        }
        // Active and inactive views filter on the same statusId column and differ only by value.
        // If "ACT" has id 12, activeValue is "12".
        Bundle bundle = new Bundle();
        bundle.putString("inActiveKey", "statusId");
        bundle.putString("activeKey", "statusId");
        bundle.putString("searchKey", "brandName");
        bundle.putString("activeValue" ,"" + activeMedicationStatusId);
        bundle.putString("inActiveValue" ,"" + inActiveMedicationStatusId);
        setConfiguration(bundle);
    }
    @Override
    public <T> void setExtraValues(T patientMedication) {
        // Class.cast throws ClassCastException for any non-null object that is not a
        // PatientMedication.
        patientMedication = (T) PatientMedication.class.cast(patientMedication);
        PatientMedication patientObj=(PatientMedication)patientMedication;
        // Each id is turned into a string key, for example statusId 4 becomes "4", and resolved to
        // its display text through dbHandler.
        patientObj.setStatus(dbHandler.getMlovValueByMlovId("" + patientObj.getStatusId()));
        patientObj.setRemark(dbHandler.getMlovValueByMlovId("" + patientObj.getRemarkId()));
        patientObj.setFrequency(dbHandler.getMlovValueByMlovId("" + patientObj.getFrequencyId()));
    }

    @Override
    public void onResponse(String response, String methodName) {
        // action holds the type of the last request started on this controller.
        if(action == Action.GET) {
            // A non-null searchNotifier marks this GET as a search. Results come from the
            // "doctorFavDrugs" array inside the response object. On a parse error the exception is
            // logged and the notifier is not called.
            if (searchNotifier != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("doctorFavDrugs"));
                    this.searchNotifier.notify(new PatientMedication().parseJSONResponse(jsonArray.toString()));
                } catch (Exception e) {
                    PrxLogger.e(tag, e.getMessage());
                }
            } else
                parseResponse(response);
        }else if(action == Action.UPDATE || action == Action.ADD){
            applySavedMedicationResponse(response);
        }
        else if(action == Action.DELETE)
            delete(methodName);
    }

    @Override
    public void onError(VolleyError error) {
    }

    /**
     * For an update of a record whose id is already set, the response body is ignored. Otherwise
     * ids are read from the "patientMedications" array. Every entry overwrites the same pending
     * object, so with several entries the last one's id and dosage remain. Any exception, such as
     * a missing key or bad JSON, is logged and skips both the local store and the listener
     * notification.
     */
    private void applySavedMedicationResponse(String response) {
        try {
            if (pendingMedication != null && pendingMedication.getPatientMedicationId() != 0){
                // id already known, nothing to take from the response
            }else {
                JSONObject apiResponse = new JSONObject(response);
                JSONArray patientProblems = apiResponse.getJSONArray("patientMedications");
                for(int i = 0; i < patientProblems.length(); i++) {
                    JSONObject patientMedicationObj = patientProblems.getJSONObject(i);
                    pendingMedication.setPatientMedicationId(patientMedicationObj.getLong("patientMedicationId"));
                    if(patientMedicationObj.has("dosage")){
                        pendingMedication.setDosage(patientMedicationObj.getString("dosage"));
                    }
                    if(patientMedicationObj.has("dosageId")){
                        pendingMedication.setDosageId(patientMedicationObj.getLong("dosageId"));
                    }
                }
            }
            addorUpdateData(pendingMedication, action);
            objectNotifyListener.notifyObjectOnSucess(action);
        } catch (Exception e) {
            PrxLogger.e(tag, e.getMessage());
        }
    }

    /**
     * Work runs on a new thread. It parses the list, resolves lookup ids to text, and keeps
     * reminder flags. It then joins every item into one JSON array string and stores the batch
     * through the first item. State, reload and callbacks all happen on this worker thread.
     */
    protected void parseResponse(final String response){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler dbHandler= ((CoreSystemContext)context).getDbHandler();
                ArrayList<PatientMedication> medicationArrayList=new ArrayList<>();
                List listObject=new PatientMedication().parseJSONResponse(response);
                String patientMedicationObj="";
                Iterator iterator=listObject.iterator();
                while (iterator.hasNext())
                {
                    PatientMedication patientMedication=PatientMedication.class.cast(iterator.next());
                    patientMedication.setRemark(dbHandler.getMlovValueByMlovId("" + patientMedication.getRemarkId()));
                    patientMedication.setDoseUnit(dbHandler.getMlovValueByMlovId("" + patientMedication.getDoseUnitId()));
                    patientMedication.setFrequency(dbHandler.getMlovValueByMlovId("" + patientMedication.getFrequencyId()));
                    patientMedication.setDuration(dbHandler.getMlovValueByMlovId("" + patientMedication.getDurationId()));
                    // Dose is only resolved for a non-zero id. The other ids are looked up even
                    // when they are 0.
                    if(patientMedication.getDoseId() != 0)
                        patientMedication.setDose(dbHandler.getMlovValueByMlovId("" + patientMedication.getDoseId()));
                    patientMedication.setStatus(dbHandler.getMlovValueByMlovId("" + patientMedication.getStatusId()));
                    //setting reminder activated flag here
                    PatientMedication pm = patientMedication.getMedicationByMedicationId(patientMedication.getPatientMedicationId());
                    if (pm != null) {
                        patientMedication.setReminderEnabled(pm.isReminderEnabled());
                        patientMedication.setCanDisplayReminder(pm.isCanDisplayReminder());
                    }
                    medicationArrayList.add(patientMedication);
                    // A comma goes only between entries. Two items give "[{...},{...}]".
                    if(!patientMedicationObj.isEmpty())
                        patientMedicationObj += ",";
                    patientMedicationObj += XtrJsonBuilder.buildJSON(patientMedication);
                }
                String[] storedWithDrugAdm = {"[" + patientMedicationObj + "]"};
                // With an empty parse result nothing is stored, but state still becomes IDLE and
                // the list is still reloaded.
                if(medicationArrayList.size() > 0)
                    medicationArrayList.get(0).parseJSONForAdd(storedWithDrugAdm);
                setState(State.IDLE);
                if (context != null) {
                    loadDataByCriteria(((CoreSystemContext)context).getdefaultListMode(), "");
                }

            }
        });
        thread.start();
    }
    @Override
    protected String getAPIAction() {
        return apiActionName;
    }

    @Override
    public void add(XtrSQLWrapper obj, XtrObjectNotifyListener listener) {
        // An id of 0 or below means a new record: ADD, with the start date stamped from the device
        // clock. Any positive id means UPDATE.
        if(((PatientMedication)obj).getPatientMedicationId() <= 0){
            action = Action.ADD;
            ((PatientMedication)obj).setStartDate(DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a"));
            ((PatientMedication)obj).setPatientId(patientId);
        }else {
            action = Action.UPDATE;
        }
        ((PatientMedication)obj).setPatientId(patientId);
        // Must be set before super.add, because the response handler reads it.
        pendingMedication = (PatientMedication)obj;
        super.add(obj, listener);
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        // Creates the wrapper lazily only when none exists yet.
        if(sqlWrapper == null)
            sqlWrapper = new PatientMedication();
    }

    @Override
    public boolean checkIsDeleted(PatientMedication sqlWrapper) {
        return sqlWrapper.isDeleted();
    }

    @Override
    public String getSearchKeyValue(PatientMedication obj) {
        // Returns the brand name, matching the "brandName" searchKey set in the constructor.
        return obj.getBrandName();
    }

}
