/*
 * Tracks one patient's diagnoses, or problems, with the same controller pattern as medications.
 * The constructor reads the "Status" lookup list and treats code "A" as active and every other
 * status as inactive. It sends both id sets to the base class as filter settings, with genericName
 * as the search key. add chooses ADD or UPDATE from the diagnosis id and stores the problem in
 * pendingProblem. onResponse branches on action. A search GET goes to searchNotifier, a plain GET
 * stores each parsed problem and reloads the list, and ADD/UPDATE reads the new id from the
 * response before saving locally and notifying the listener.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientProblemList extends FamilyDataController<PatientProblem> implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
    /**
     * The problem from the latest add, read when its ADD/UPDATE response arrives; a later add
     * replaces it.
     */
    private PatientProblem pendingProblem;
    private String apiActionName = "diagnosis";

    public PatientProblemList(Context context, long patientId) {
        super(context, patientId);
        sqlWrapper = new PatientProblem();
        // Both stay null when the list is empty. With statuses A=1, I=2, R=3 the values are active
        // "1" and inactive "2 , 3". If several entries have code A, the last id wins.
        String activeProblemIds = null; String inActiveProblemIds = null;
        ArrayList<Mlov> mlovList = new Mlov().getMlovList("Status");
        if(mlovList != null && mlovList.size() > 0) {
            for (Mlov mlov : mlovList) {
                if(mlov.getCode().equalsIgnoreCase("A"))
                    activeProblemIds = mlov.getMlov_id() + "";
                else if(inActiveProblemIds == null)
                    inActiveProblemIds = mlov.getMlov_id() + "";
                else
                    inActiveProblemIds +=  " , " + mlov.getMlov_id(); // every other status counts as inactive
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("inActiveKey", "statusId");
        bundle.putString("activeKey", "statusId");
        bundle.putString("searchKey", "genericName");
        bundle.putString("activeValue" , activeProblemIds);
        bundle.putString("inActiveValue" , inActiveProblemIds);
        setConfiguration(bundle);
    }

    @Override
    public void onResponse(String response, String methodName) {
        if(action == Action.GET) {
            // A non-null searchNotifier marks a search. Its results sit in the "docFavCodes" array
            // of the response object.
            if (searchNotifier != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("docFavCodes"));
                    this.searchNotifier.notify(new PatientProblem().parseJSONResponse(jsonArray.toString()));
                } catch (Exception e) {
                    PrxLogger.e(tag, e.getMessage());
                }
            } else {
                ArrayList<PatientProblem> pProblemList=new ArrayList<>();
                // Unlike the medication list, each problem is stored separately as a one-element
                // JSON array. This runs on the thread that delivered the response.
                for (PatientProblem patientProblem : new PatientProblem().<PatientProblem>parseJSONResponse(response))
                {
                    // Overrides whatever patient id came from the server with this controller's
                    // patient.
                    patientProblem.setPatientId(patientId);
                    patientProblem.setStatus(dbHandler.getMlovValueByMlovId("" + patientProblem.getStatusId()));
                    pProblemList.add(patientProblem);
                    String patientProblemObj=""+XtrJsonBuilder.buildJSON(patientProblem);
                    patientProblem.parseJSONForAdd(new String[]{"["+patientProblemObj+"]"});
                }
                setState(State.IDLE);
                if (context != null) {
                    loadDataByCriteria(((CoreSystemContext)context).getdefaultListMode(), "");
                }
            }
        }else if(action == Action.UPDATE || action == Action.ADD){
            try {
                // A known id means an update, so the body is not read. Otherwise the top-level
                // "patientDiagnosisId" is used. If it is missing, getLong throws and the exception
                // is logged, so nothing is saved and the listener is not told.
                if(pendingProblem != null && pendingProblem.getPatientDiagnosisId() != 0){
                    // id already known, nothing to take from the response
                }else {
                    JSONObject jsonObject = new JSONObject(response);
                    long patientDiagnosis = jsonObject.getLong("patientDiagnosisId");
                    pendingProblem.setPatientDiagnosisId(patientDiagnosis);
                }
                addorUpdateData(pendingProblem, action);
                objectNotifyListener.notifyObjectOnSucess(action);
            } catch (Exception e) {
                PrxLogger.e(tag, e.getMessage());
            }
        }
        else if(action == Action.DELETE)
            delete(methodName);
    }

    @Override
    public void onError(VolleyError error) {
    }

    @Override
    protected String getAPIAction() {
        return apiActionName;
    }

    @Override
    public void add(XtrSQLWrapper obj, XtrObjectNotifyListener listener) {
        ((PatientProblem)obj).setPatientId(patientId);
        pendingProblem = (PatientProblem)obj;
        // An id of 0 or below means a new diagnosis, so ADD. Any positive id means UPDATE.
        if(pendingProblem.getPatientDiagnosisId() <= 0){
            action = Action.ADD;
        }else {
            action = Action.UPDATE;
        }
        if(pendingProblem.getPatientDiagnosisId() <= 0){
            action = Action.ADD;
        }else {
            action = Action.UPDATE;
        }
        // action and pendingProblem are set before this call, so the response handler can read
        // them.
        super.add(obj, listener);
    }




    @Override
    public boolean checkIsDeleted(PatientProblem sqlWrapper) {
        return sqlWrapper.isDeleted();
    }


    @Override
    public void setAndGetXtrSQLWrapper() {
        if(sqlWrapper == null)
            sqlWrapper = new PatientProblem();
    }

    @Override
    public <T> void setExtraValues(T patientProblemXtrSQLWrapper) {
        // Resets the patient id and resolves the status id to its display text, the same steps as
        // a plain GET.
        PatientProblem patientProblem =(PatientProblem) patientProblemXtrSQLWrapper;
        patientProblem.setPatientId(patientId);
        patientProblem.setStatus(dbHandler.getMlovValueByMlovId("" + patientProblem.getStatusId()));
    }

    @Override
    public String getSearchKeyValue(PatientProblem obj) {
        return obj.getShortName();
    }
}
