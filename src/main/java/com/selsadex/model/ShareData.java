/*
 * Holds a patient's clinical records, grouped by kind, so they can be shared with a doctor or
 * taken in from a share. Going out, shareWithDoctor runs the buildJsonFor* methods over the typed
 * lists into one JSON object and POSTs it. Each builder also appends its template name to
 * objectTypes, which buildJsonForAlertObjects reads, so that builder must run last. Coming in,
 * importDataToDisplay issues a GET whose reply reaches onResponse. That method keeps the raw
 * array, routes each entry by its template key to an import* parser that fills the lists through
 * addData, and then notifies the listener. importOrDiscardData posts that stored array back, so it
 * only carries data after such a reply has arrived.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response listener for its own requests; onResponse tells them apart only by the tag
 * string, and onError handles failures from all of them alike.
 */
public class ShareData implements XtrAPIRequestHandler.XtrAPIResponseListener {

    /**
     * Passed to every createRequest call as the log tag.
     */
    private static final String logTag = ShareData.class.getSimpleName();

    /**
     * Inner, non-static class, so each instance belongs to an enclosing ShareData; importVitals
     * builds these from incoming share data, and getDataLists exposes them under "VITALS".
     */
    public class VitalToImport {
        private String vitalName;
        private long vitalId;
        private String vitalValue;
        private boolean abnormal;
        private Date updatedDate;
        private String vitalCode;

        public String getVitalName() {
            return vitalName;
        }

        public void setVitalName(String vitalName) {
            this.vitalName = vitalName;
        }

        public boolean isAbnormal() {
            return abnormal;
        }

        public void setAbnormal(boolean abnormal) {
            this.abnormal = abnormal;
        }

        public Date getUpdatedDate() {
            return updatedDate;
        }

        public void setUpdatedDate(Date updatedDate) {
            this.updatedDate = updatedDate;
        }

        public String getVitalCode() {
            return vitalCode;
        }

        public void setVitalCode(String vitalCode) {
            this.vitalCode = vitalCode;
        }

        public long getVitalId() {
            return vitalId;
        }

        public void setVitalId(long vitalId) {
            this.vitalId = vitalId;
        }

        public String getVitalValue() {
            return vitalValue;
        }

        public void setVitalValue(String vitalValue) {
            this.vitalValue = vitalValue;
        }

    }

    /**
     * Only the constant's name leaves this class, as the "vitalDuration" value in
     * buildJsonForVitals.
     */
    public enum TimeSpanDuration {R_DATA, TWO_DATA, FOUR_DATA, SIX_DATA}
    /**
     * The name is sent as "shareStatus", and the stored value later picks which toast onResponse
     * shows.
     */
    public enum ShareStatus { IMPORTED, DISCARDED }

    /**
     * One list per record kind; addData and removeData pick the list from the object's runtime
     * type.
     */
    private ArrayList<PatientDocument> documents;
    /**
     * Outgoing PatientVital records read by buildJsonForVitals; incoming vitals go to
     * vitalsToImport instead.
     */
    private ArrayList<PatientVital> vitals;
    private ArrayList<PatientAllergy> allergies;
    private ArrayList<PatientLabtest> labtests;
    private ArrayList<PatientMedication> medications;
    private ArrayList<PatientProblem> problems;
    private ArrayList<VitalToImport> vitalsToImport;
    private ArrayList<CloseChartFile> closeChartFiles;
    /**
     * Only removeData(ArrayList) touches this map here; getDataLists builds a fresh map rather
     * than reading it.
     */
    private LinkedHashMap<String, ArrayList<? extends Object>> dataLists;
    private long patientId;
    private Context context;
    private Activity activity;
    /**
     * Used when the caller never calls setVitalDuration.
     */
    private TimeSpanDuration vitalDuration = TimeSpanDuration.TWO_DATA;
    /**
     * Keyed by a lab test's description joined directly to its recommended date, as built in
     * importLabtests.
     */
    private LinkedHashMap<String, ArrayList<PatientLabtestResult>> subtestResults;
    /**
     * Only incremented, once per incoming subtest, and nothing in this class resets them, so a
     * second import adds to the first totals.
     */
    private int abnormalSubtestCount;
    private int normalSubtestCount;
    /**
     * Template names appended by each builder whose list is non-empty; shareWithDoctor clears it
     * before building so repeated shares do not accumulate names.
     */
    private ArrayList<String> objectTypes;
    /**
     * Set by importDataToDisplay and called once the shared-data reply has been parsed.
     */
    private XtrObjectNotifyListener notifyListener;
    /**
     * Stored before the request so the asynchronous reply can show the matching message.
     */
    private ShareStatus shareStatus = ShareStatus.IMPORTED;
    /**
     * Resolves frequency and status ids to display values while parsing incoming medications.
     */
    private  DatabaseHandler dbHandler;

    /**
     * The application context must be a CoreSystemContext, or the cast below throws
     * ClassCastException; the activity is kept for posting toasts to the UI thread.
     */
    public ShareData(Activity activity, long patientId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.patientId = patientId;
        dataLists = new LinkedHashMap<>();
        vitals = new ArrayList<>();
        allergies = new ArrayList<>();
        labtests = new ArrayList<>();
        medications = new ArrayList<>();
        documents = new ArrayList<>();
        problems = new ArrayList<>();
        vitalsToImport = new ArrayList<ShareData.VitalToImport>();
        closeChartFiles = new ArrayList<>();
        subtestResults = new LinkedHashMap<>();
        objectTypes = new ArrayList<String>();
        dbHandler=((CoreSystemContext)context).getDbHandler();
    }

    public void setVitalDuration(TimeSpanDuration duration) {
        vitalDuration = duration;
    }

    /**
     * Each element goes through addData, so elements of unrecognized types are dropped without
     * notice.
     */
    public void addAll(ArrayList<Object> data) {
        for (Object obj : data) {
            addData(obj);
        }
    }

    public void removeAll(ArrayList<Object> data) {
        for (Object obj : data) {
            removeData(obj);
        }
    }

    /**
     * Appends to the matching list without a duplicate check, so adding the same record twice
     * gives two entries; an object of any other type is ignored.
     */
    public void addData(Object data) {

        if (data instanceof PatientMedication){
            medications.add((PatientMedication) data);
            PrxLogger.i("TAG", "MEDIC, list size = "+medications.size());

        }
        else if (data instanceof PatientProblem) {
            problems.add((PatientProblem) data);
            PrxLogger.i("TAG", "PROB, list size = "+problems.size());
        }
        else if (data instanceof PatientAllergy) {
            allergies.add((PatientAllergy) data);
            PrxLogger.i("TAG", "ALLERGY, list size = "+allergies.size());

        }
        else if (data instanceof PatientLabtest) {
            labtests.add((PatientLabtest) data);
            PrxLogger.i("TAG", "LAB, list size = "+labtests.size());
        }
        else if (data instanceof PatientVital) {
            vitals.add((PatientVital) data);
            PrxLogger.i("TAG", "PHR VITAL, list size = "+vitals.size());
        }
        else if (data instanceof VitalToImport) {
            vitalsToImport.add((VitalToImport)data);
        }
        else if (data instanceof PatientDocument) {
            documents.add((PatientDocument) data);
            PrxLogger.i("TAG", "Document List, list size = "+documents.size());
        }
        else if (data instanceof CloseChartFile) {
            closeChartFiles.add((CloseChartFile) data);
            PrxLogger.i("TAG", "Document List, list size = "+closeChartFiles.size());
        }
    }

    /**
     * ArrayList.remove takes out only the first element equal to the argument, and nothing happens
     * if no element matches.
     */
    public void removeData(Object data) {

        if (data instanceof PatientMedication)
            medications.remove((PatientMedication)data);
        else if (data instanceof PatientProblem)
            problems.remove((PatientProblem)data);
        else if (data instanceof PatientAllergy)
            allergies.remove((PatientAllergy)data);
        else if (data instanceof PatientLabtest)
            labtests.remove((PatientLabtest)data);
        else if (data instanceof PHRVital) {
            vitals.remove((PatientVital)data);
            PrxLogger.i("TAG", "PHR VITAL, list size after remove= "+vitals.size());

        } else if (data instanceof VitalToImport) {
            vitalsToImport.remove((VitalToImport)data);
        } else if (data instanceof PatientDocument) {
            documents.remove((PatientDocument)data);
        } else if (data instanceof CloseChartFile) {
            closeChartFiles.remove((CloseChartFile) data);
        }
    }

    /**
     * Builds a new map on each call holding only the non-empty lists, in insertion order
     * MEDICATION, LABTEST, ALLERGY, PROBLEM, DOCUMENTS, VITALS, VISIT HISTORY. The values are the
     * live lists themselves, so changes made through them change this object. Outgoing
     * PatientVital records never appear here.
     */
    public LinkedHashMap<String, ArrayList<? extends Object>> getDataLists() {

        LinkedHashMap<String, ArrayList<? extends Object>> _dataLists = new LinkedHashMap<>();

        if (medications.size() > 0)
            _dataLists.put("MEDICATION", medications);
        if (labtests.size() > 0)
            _dataLists.put("LABTEST", labtests);
        if (allergies.size() > 0)
            _dataLists.put("ALLERGY", allergies);
        if (problems.size() > 0)
            _dataLists.put("PROBLEM", problems);
        if (documents.size() > 0)
            _dataLists.put("DOCUMENTS", documents);
        if (vitalsToImport.size() > 0)
            _dataLists.put("VITALS", vitalsToImport);
        if (closeChartFiles.size() > 0)
            _dataLists.put("VISIT HISTORY", closeChartFiles);

        return _dataLists;
    }

    /**
     * Counts both vital lists, so it can exceed the total of the lists getDataLists returns.
     */
    public int getDataListSize() {
        return allergies.size() + medications.size() + labtests.size() + problems.size()
                + vitalsToImport.size() + vitals.size() + documents.size() + closeChartFiles.size();
    }

    /**
     * The argument must be the description-plus-recommended-date key built in importLabtests: for
     * description "CBC" and recommended date "X" the key is "CBCX". An unknown key returns null.
     */
    public ArrayList<PatientLabtestResult> getSubtestList(String createdDate) {
        return subtestResults.get(createdDate);
    }

    public int getAbnormalSubtestCount() {
        return abnormalSubtestCount;
    }

    public int getNormalSubtestCount() {
        return normalSubtestCount;
    }

    /**
     * Clears the whole list matching the type of the first element, not just the elements passed
     * in; an empty argument changes nothing. An unrecognized type leaves the key empty, and
     * removing an absent key does nothing.
     */
    @SuppressWarnings("unchecked")
    public void removeData(ArrayList<? extends Object> dataList) {
        if (dataList.size() > 0) {
            String key = "";

            if (dataList.get(0) instanceof PatientMedication) {
                key = "MEDICATION";
                medications.clear();
            } else if (dataList.get(0) instanceof PatientProblem) {
                key = "PROBLEM";
                problems.clear();
            } else if (dataList.get(0) instanceof PatientAllergy) {
                key = "ALLERGY";
                allergies.clear();
            } else if (dataList.get(0) instanceof PatientLabtest) {
                key = "LABTEST";
                labtests.clear();
            } else if (dataList.get(0) instanceof PatientVital) {
                key = "VITALS";
                vitals.clear();
            } else if (dataList.get(0) instanceof VitalToImport) {
                key = "VITALS";
                vitalsToImport.clear();
            } else if (dataList.get(0) instanceof PatientDocument) {
                key = "DOCUMENTS";
                documents.clear();
            } else if (dataList.get(0) instanceof CloseChartFile) {
                key = "VISIT HISTORY";
                closeChartFiles.clear();
            }

            dataLists.remove(key);
        }
    }

    /**
     * The anonymous handler supplies "share_data" as the action and the share log id as its value;
     * the result arrives later in onResponse.
     */
    public void importDataToDisplay(final long shareLogId, XtrObjectNotifyListener listener) {

        notifyListener = listener;

        XtrAPIRequestHandler api = new XtrAPIRequestHandler() {

            @Override
            protected String getAPIActionValue() {
                return shareLogId + "";
            }

            @Override
            protected String getAPIAction() {
                return "share_data";
            }
        };

        // The tag is what lets onResponse recognise this reply as the shared-data summary.
        api.setTag(ShareRequestType.GET_SHARED_DATA_SUMMERY.toString());
        api.GET(context, "patient", null, null, null, this);
    }

    /**
     * Treats zero as "no id". org.json drops a key whose put value is null, so a zero id such as
     * patientDiagnosisId 0 leaves that key out of the payload entirely.
     */
    private static Long nullIfZero(Long value) {
        return value == null || value == 0L ? null : value;
    }

    /**
     * Writes one object per problem under "patientDiagnosis" and records PMH in objectTypes; with
     * no problems, both the key and the template name are left out.
     */
    public JSONObject buildJsonForProblems(JSONObject dataObj) throws JSONException {

        if (problems.size() > 0) {
            objectTypes.add(ClinicalTemplate.PMH.toString());
            JSONArray list = new JSONArray();

            for (int i = 0; i < problems.size(); i++) {
                PatientProblem prob = problems.get(i);
                JSONObject object = new JSONObject();
                object.put("isReportedByPatient", true);
                object.put("description", prob.getDescription());
                object.put("patientId", patientId);
                object.put("statusId", prob.getStatusId());
                object.put("codeId", prob.getCodeId());
                object.put("isAdded", true);
                object.put("patientDiagnosisId", nullIfZero(prob.getPatientDiagnosisId()));
                // Converts from the stored "yyyy-MM-dd HH:mm:ss" form into the "dd MMM, yyyy
                // hh:mm:ss a" pattern that parseDate also reads.
                object.put("lastTimestamp", DeviceUtilities.changeDateFormat(prob.getLastTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm:ss a"));

                // An empty or null diagnosis date is left out rather than sent as an empty string.
                if (prob.getDiagnosedOn() != null && !prob.getDiagnosedOn().equals(""))
                    object.put("diagnosedOn", prob.getDiagnosedOn());

                list.put(object);
            }
            dataObj.put("patientDiagnosis", list);
        }

        return dataObj;
    }

    /**
     * Writes one object per allergy under "patientAllergies" and records ALL; every entry is
     * flagged updated and active whatever its stored state.
     */
    public JSONObject buildJsonForAllergy(JSONObject dataObj) throws JSONException {

        if (allergies.size() > 0) {
            objectTypes.add(ClinicalTemplate.ALL.toString());
            JSONArray list = new JSONArray();

            for (int i = 0; i < allergies.size(); i++) {
                PatientAllergy allergy = allergies.get(i);
                JSONObject object = new JSONObject();
                object.put("isUpdated", true);
                object.put("drugId", allergy.getDrugId());
                object.put("allergyName", allergy.getAllergyName());
                object.put("allergyTypeId", allergy.getAllergyTypeId());
                object.put("reactionName", allergy.getReactionName());
                object.put("genericName", allergy.getGenericName());
                object.put("isActive", true);
                // The id is widened to a Long so that nullIfZero can drop a zero id.
                object.put("patientAllergyId", nullIfZero(Long.valueOf(allergy.getPatientAllergyId())));
                object.put("lastTimestamp", DeviceUtilities.changeDateFormat(allergy.getLastTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm:ss a"));

                list.put(object);
            }
            dataObj.put("patientAllergies", list);
        }
        return dataObj;
    }

    /**
     * Sends only the file ids of the documents under "documentIds" and records DOCUMENT.
     */
    public JSONObject buildJsonForDocuments(JSONObject dataObj) throws JSONException {

        if (documents.size() > 0) {
            objectTypes.add(ClinicalTemplate.DOCUMENT.toString());
            JSONArray list = new JSONArray();
            list = new JSONArray();

            for (int i = 0; i < documents.size(); i++) {
                PatientDocument document = documents.get(i);
                list.put(document.getFileId());
            }
            dataObj.put("documentIds", list);
        }
        return dataObj;
    }

    /**
     * Nests the vital ids from the outgoing vitals list and the duration name inside
     * "vitalShareMetadata", and records VIT.
     */
    public JSONObject buildJsonForVitals(JSONObject dataObj) throws JSONException {

        if (vitals.size() > 0) {
            objectTypes.add(ClinicalTemplate.VIT.toString());
            JSONObject object = new JSONObject();        // vitalDuration plus vitalIds:[]
            object.put("vitalDuration", vitalDuration.toString());

            JSONArray list = new JSONArray();

            for (int i = 0; i < vitals.size(); i++) {
                PatientVital doc = vitals.get(i);
                list.put(doc.getVitalId());
            }
            object.put("vitalIds", list);
            dataObj.put("vitalShareMetadata", object);
        }
        return dataObj;
    }

    /**
     * Must be called after the other builders, because it copies whatever objectTypes holds at
     * that moment; with an empty list, no "objects" key is written.
     */
    public JSONObject buildJsonForAlertObjects(JSONObject dataObj) throws JSONException {

        if (objectTypes.size() > 0) {
            JSONArray list = new JSONArray();

            for (int i = 0; i < objectTypes.size(); i++) {
                list.put(objectTypes.get(i));
            }
            dataObj.put("objects", list);
        }
        return dataObj;
    }

    /**
     * Loads the stored results of each selected lab test and sends their test ids under
     * "labsShareMetadata.subLabTestids". Results are deduplicated by result id, while the test id
     * is what gets sent. For example, results with ids 5, 5 and 7 and test ids a, a and b yield
     * [a, b]. Two distinct results sharing a test id would both be sent.
     */
    public JSONObject buildJsonForLabtest(JSONObject dataObj) throws JSONException {

        if (labtests.size() > 0) {
            objectTypes.add(ClinicalTemplate.LTRS.toString());
            //object with subLabTestids:[]
            JSONObject object = new JSONObject();
            JSONArray list = new JSONArray();
            HashSet<Object> uniqueSet = new HashSet<>();
            for (int i = 0; i < labtests.size(); i++) {
                PatientLabtest lab = labtests.get(i);

                ArrayList<PatientLabtestResult> labResults = new PatientLabtestResult().getPatientLabtestResult(lab.getPatientLabtestId(), false);

                for (int j = 0; j < labResults.size(); j++) {
                    PatientLabtestResult labResult = labResults.get(j);
                    if (uniqueSet.add(labResult.getPatientLabtestResultId())) { // skip results already added
                        list.put(labResult.getTestId());
                    }
                }
            }
            object.put("subLabTestids", list);
            dataObj.put("labsShareMetadata", object);
        }
        return dataObj;
    }

    /**
     * Writes one object per medication under "patientMedications" and records MED. The optional
     * ids go through nullIfZero, so zero ids are omitted.
     */
    public JSONObject buildJsonForMedication(JSONObject dataObj) throws JSONException {

        if (medications.size() > 0) {
            objectTypes.add(ClinicalTemplate.MED.toString());
            JSONArray list = new JSONArray();

            for (int i = 0; i < medications.size(); i++) {
                PatientMedication media = medications.get(i);
                JSONObject mediObj = new JSONObject();

                mediObj.put("drugId", media.getDrugId());
                mediObj.put("brandName", media.getBrandName());
                mediObj.put("notes", media.getNote());
                mediObj.put("frequencyId", nullIfZero(media.getFrequencyId()));
                mediObj.put("durationId", nullIfZero(media.getDurationId()));
                mediObj.put("doseId", nullIfZero(media.getDoseId()));
                mediObj.put("doseUnitId", nullIfZero(media.getDoseUnitId()));

                // A null dosage id is skipped here rather than passed to put.
                if(media.getDosageId() != null)
                    mediObj.put("dosageId", media.getDosageId());

                mediObj.put("remarkId", nullIfZero(media.getRemarkId()));
                mediObj.put("isSubstitute",media.isSubstitute());

                mediObj.put("frequency", media.getFrequency());
                mediObj.put("duration", media.getDuration());
                mediObj.put("remark", media.getRemark());
                mediObj.put("dose", media.getDose());

                // Sent as the string "true", unlike the boolean flags used by the other builders.
                mediObj.put("isActive", "true");
                mediObj.put("statusId", media.getStatusId());
                mediObj.put("patientMedicationId", nullIfZero(media.getPatientMedicationId()));
                mediObj.put("lastTimestamp", DeviceUtilities.changeDateFormat(media.getLastTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm:ss a"));

                list.put(mediObj);
            }
            dataObj.put("patientMedications", list);
        }

        return dataObj;
    }

    /**
     * Writes one object per close-chart file and records CLPDF; a zero encounter id is omitted
     * through nullIfZero.
     */
    public JSONObject buildJsonForCloseChartFIle(JSONObject dataObj) throws JSONException {

        if(closeChartFiles.size()>0){
            objectTypes.add(ClinicalTemplate.CLPDF.toString());
            JSONArray list = new JSONArray();

            for (int i = 0; i < closeChartFiles.size(); i++) {
                CloseChartFile closeChart = closeChartFiles.get(i);
                JSONObject closeObj = new JSONObject();

                closeObj.put("patientId",closeChart.getPatientId());
                closeObj.put("isDeleted",closeChart.isDeleted());
                closeObj.put("filePath",closeChart.getFilePath());
                closeObj.put("encounterId",nullIfZero(Long.valueOf(closeChart.getEncounterId())));
                closeObj.put("fileExtension",closeChart.getFileExtension());
                closeObj.put("encounterDate",closeChart.getEncounterDate());

                list.put(closeObj);
            }

            dataObj.put("patientMedications", list);
        }
        return  dataObj;
    }

    /**
     * Builds the clinical sections in a fixed order, with the alert-object list last, then adds
     * the routing fields. If a JSONException occurs, the stack trace is printed and the request is
     * still sent with whatever was built. A successful reply comes back to onResponse and shows a
     * toast.
     */
    public void shareWithDoctor(String email, long toUserId, long doctorPersonId, boolean sendEmail) {

        JSONObject dataObj = new JSONObject();

        try {
            objectTypes.clear();
            buildJsonForAllergy(dataObj);
            buildJsonForMedication(dataObj);
            buildJsonForProblems(dataObj);
            buildJsonForLabtest(dataObj);
            buildJsonForVitals(dataObj);
            buildJsonForDocuments(dataObj);
            buildJsonForAlertObjects(dataObj);

            dataObj.put("client", "apa");
            dataObj.put("version", "1.0");
            dataObj.put("patientId", patientId);
            dataObj.put("doctorId", toUserId);
            dataObj.put("patientPersonId", doctorPersonId);
            dataObj.put("toUserRole", UserRole.doctor.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(context, dataObj, Request.Method.POST, "shareData", Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE, this);
    }

    /**
     * Sends only identifiers and the email, with no clinical lists. The reply goes to the caller's
     * callback, not to this class's onResponse.
     */
    public void shareWithNonSelsadexDoctor(String doctorName, long toUserId, long doctorPersonId, String email, XtrAPIRequestHandler.XtrAPIResponseListener callback) {

        JSONObject dataObj = new JSONObject();

        try {

            dataObj.put("patientId", patientId);
            dataObj.put("toPersonId", toUserId);
            dataObj.put("patientPersonId", doctorPersonId);
            dataObj.put("toUserRole", UserRole.doctor.toString());
            PrxLogger.i("TAG", "EMAIL, email = "+email);
            dataObj.put("email", email);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(context, dataObj, Request.Method.POST, "shareData", Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE, callback);
    }

    /**
     * Sends the array kept from the last shared-data reply back with the chosen status. If no
     * reply has arrived yet, shareDataArray is null and the "data" key is left out.
     */
    public void importOrDiscardData(String email, long shareLogId, ShareStatus status) {

        this.shareStatus = status;
        try {
            JSONObject dataObj = new JSONObject();

            dataObj.put("client", "apa");
            dataObj.put("version", "1.0");
            dataObj.put("shareLogId", shareLogId);
            dataObj.put("shareStatus", status.toString() );
            dataObj.put("data", shareDataArray);

            XtrAPIRequestHandler.createRequest(context, dataObj, Request.Method.POST, "importOrDiscardSharedData", Constants.patientAppAccess, logTag, true, Request.Priority.IMMEDIATE, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same pattern that lastTimestamp is written in, with English month names. On
     * failure it logs and returns the current time rather than null.
     */
    private static Date parseDate(String dateStr) {
        // A new formatter is created on every call, so no formatter instance is shared between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        Date date = new Date();
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Missing fields fall back to the opt* defaults: 0, "" or false. A missing updatedDate reaches
     * parseDate as "", which fails to parse and so yields the current time.
     */
    private void importVitals(JSONArray vitalsArray) throws JSONException {
        PrxLogger.i("TAG", "DATA, Viatls");
        for (int k = 0; k < vitalsArray.length(); k++) {
            JSONObject vital = vitalsArray.getJSONObject(k);
            ShareData.VitalToImport vitalToImport = new VitalToImport();
            vitalToImport.setVitalId(vital.optLong("vitalId"));
            vitalToImport.setVitalCode(vital.optString("vitalCode"));
            vitalToImport.setVitalName(vital.optString("vitalName"));
            vitalToImport.setAbnormal(vital.optBoolean("isAbnormal"));
            vitalToImport.setUpdatedDate(parseDate(vital.optString("updatedDate")));
            vitalToImport.setVitalValue(vital.optString("vitalValue"));
            addData(vitalToImport);
        }
    }

    /**
     * Ids that are absent stay null, and the display text is looked up from the id's string form.
     * For a null id that string is "null".
     */
    private void importMedications(JSONArray medications) throws JSONException {

        for (int k = 0; k < medications.length(); k++) {
            JSONObject medication = medications.getJSONObject(k);
            PatientMedication pMedication = new PatientMedication();
            pMedication.setPatientId(medication.optLong("patientId"));
            pMedication.setFrequencyId(medication.has("frequencyId") ? medication.optLong("frequencyId") : null);
            pMedication.setFrequency(dbHandler.getMlovValueByMlovId(String.valueOf(pMedication.getFrequencyId())));
            // The brand name falls back to "drugName" and then to an empty string.
            String brandName = "";
            if (medication.has("brandName"))
                brandName = medication.optString("brandName");
            else if (medication.has("drugName"))
                brandName = medication.optString("drugName");

            pMedication.setBrandName(brandName);
            pMedication.setSubstitute(medication.optBoolean("isSubstitute"));
            pMedication.setDosageId(medication.has("dosageId") ? medication.optLong("dosageId") : null);
            pMedication.setDosage(medication.optString("dosage"));
            pMedication.setDeleted(medication.optBoolean("isDeleted"));
            pMedication.setStatusId(medication.has("statusId") ? medication.optLong("statusId") : null);
            pMedication.setStatus(dbHandler.getMlovValueByMlovId(String.valueOf(pMedication.getStatusId())));
            pMedication.setDrugId(medication.has("drugId") ? medication.optLong("drugId") : null);
            addData(pMedication);
        }
    }

    /**
     * Missing numeric ids become 0, which nullIfZero drops again if these problems are later
     * shared.
     */
    private void importProblems(JSONArray problemsArray) throws JSONException {
        for (int k = 0; k < problemsArray.length(); k++) {
            JSONObject problem = problemsArray.getJSONObject(k);
            PatientProblem pProblem = new PatientProblem();
            pProblem.setDescription(problem.optString("description"));
            pProblem.setPatientDiagnosisId(problem.optLong("patientDiagnosisId"));
            pProblem.setDiagnosedOn(problem.optString("diagnosedOn"));
            pProblem.setCodeId(problem.optLong("codeId"));
            pProblem.setReportedByPatient(problem.optBoolean("isReportedByPatient"));
            pProblem.setStatusId(problem.optInt("statusId"));
            pProblem.setStatus(problem.optString("status"));
            addData(pProblem);
        }
    }

    /**
     * Each sub-test is counted as normal or abnormal and grouped under the key made from
     * description plus recommended date. Two lab tests with the same description and date
     * therefore share one result list.
     */
    private void importLabtests(JSONArray labtestArray) throws JSONException {
        for (int k = 0; k < labtestArray.length(); k++) {
            JSONObject lt = labtestArray.getJSONObject(k);
            PatientLabtest labtest = new PatientLabtest();
            labtest.setCodeId(lt.optString("codeId"));
            labtest.setDescription(lt.optString("description"));
            labtest.setRecommendedDate(lt.optString("recommendedDate"));
            labtest.setAbnormal(lt.optBoolean("isAbnormal"));
            labtest.setLabStatusId(lt.optString("labStatusId"));

            // Throws JSONException when "subLabtests" is absent. onResponse then skips the rest of
            // that entry, and lab tests already added stay in the list.
            JSONArray subLabArray = lt.getJSONArray("subLabtests");

            String date = labtest.getDescription() + labtest.getRecommendedDate();
            for (int i = 0; i < subLabArray.length(); i++) {
                JSONObject subTest = subLabArray.getJSONObject(i);

                PatientLabtestResult ltr = new PatientLabtestResult();
                ltr.setTestName(subTest.optString("testName"));
                ltr.setDate(subTest.optString("date"));
                ltr.setTestId(subTest.optString("testId"));
                ltr.setAbnormal(subTest.optBoolean("isAbnormal"));
                ltr.setObservedValueType(subTest.optString("code"));
                // A numeric observed value wins over a text one; with neither field present, no
                // observed value is set.
                if (subTest.has("observedValueNumber"))
                    ltr.setObservedValue(subTest.optString("observedValueNumber"));
                else if (subTest.has("observedValueText"))
                    ltr.setObservedValue(subTest.optString("observedValueText"));
                if(ltr.isAbnormal()) {
                    abnormalSubtestCount++;
                } else {
                    normalSubtestCount++;
                }

                ArrayList<PatientLabtestResult> results;
                if (subtestResults.containsKey(date)) {
                    results = subtestResults.get(date);
                } else {
                    results = new ArrayList<>();
                }
                results.add(ltr);
                // Needed for a new key; for an existing key it stores the same list again.
                subtestResults.put(date, results);
            }
            addData(labtest);
        }
    }

    /**
     * Uses the throwing getters, so any missing field aborts this and all later files in the same
     * entry.
     */
    private void importCloseChartFiles(JSONArray pdfArray) throws JSONException {

        for (int k = 0; k < pdfArray.length(); k++) {
            CloseChartFile closeChartFile = new CloseChartFile();
            JSONObject files = pdfArray.getJSONObject(k);

            closeChartFile.setPatientId(files.getLong("patientId"));
            closeChartFile.setDeleted(files.getBoolean("isDeleted"));
            closeChartFile.setFilePath(files.getString("filePath"));
            closeChartFile.setFileExtension(files.getString("fileExtension"));
            closeChartFile.setEncounterId(files.getLong("encounterId"));
            closeChartFile.setEncounterDate(files.getString("encounterDate"));

            addData(closeChartFile);
        }
    }

    /**
     * The patient id comes from this object rather than from the response.
     */
    private void importAllergies(JSONArray allergies) throws JSONException {

        for (int k = 0; k < allergies.length(); k++) {
            JSONObject allergy = allergies.getJSONObject(k);
            PatientAllergy pAllergy = new PatientAllergy();
            pAllergy.setPatientId(patientId);
            pAllergy.setAllergyId(allergy.optInt("drugId"));
            pAllergy.setAllergyTypeId(allergy.optLong("allergyTypeId"));
            pAllergy.setDeleted(allergy.optBoolean("isDeleted"));
            pAllergy.setAllergyName(allergy.optString("allergyName"));
            // Status becomes "Active" or "Inactive" from isActive, or "Unknown" when the field is
            // absent, in which case isActive itself is set to null.
            String status = "Unknown";

            if (allergy.has("isActive")) {
                if(allergy.optBoolean("isActive"))
                    pAllergy.setStatus("Active");
                else
                    pAllergy.setStatus("Inactive");
            } else {
                pAllergy.setStatus(status);
            }

            pAllergy.setIsActive(allergy.has("isActive") ?  allergy.optBoolean("isActive") : null);
            pAllergy.setDrugId(allergy.optInt("drugId"));
            pAllergy.setNotes(null);
            pAllergy.setOnsetDate(null);
            pAllergy.setSeverityId(0L);
            addData(pAllergy);
        }
    }

    /**
     * The raw parsed reply from the last shared-data request, later echoed back by
     * importOrDiscardData.
     */
    private JSONArray shareDataArray;

    @Override
    public void onResponse(String response, String tag) {

        if(tag.equals(ShareRequestType.GET_SHARED_DATA_SUMMERY.toString())) {

            PrxLogger.i("TAG", "SHARED DATA, "+response);
            try {
                // A reply that arrives as a quoted JSON string has its first and last characters
                // stripped before parsing.
                if (response.startsWith("\"", 0)) {
                    response = response.substring(1, response.length() - 1);
                }

                JSONArray dataList = new JSONArray(response);
                shareDataArray = dataList;

                for (int i = 0; i < dataList.length(); i++) {

                    JSONObject data = dataList.getJSONObject(i);
                    Iterator<String> keys = data.keys();
                    // Only the first key the iterator returns is used, so each entry is expected
                    // to hold a single template key.
                    if (keys.hasNext()) {
                        String key = keys.next();

                        try {
                            // valueOf is case-sensitive and throws for an unknown name; the value
                            // is read as a string and then parsed, so both a JSON array and a
                            // JSON-encoded string of one are accepted.
                            ClinicalTemplate template = ClinicalTemplate.valueOf(key); // check if template is available or not
                            JSONArray templateArray = new JSONArray(data.getString(key));

                            // Templates without a case here, such as DOCUMENT, are read but
                            // ignored.
                            switch (template) {
                                case VIT: importVitals(templateArray); break;
                                case MED: importMedications(templateArray);break;
                                case LTRS: importLabtests(templateArray);break;
                                case PMH: importProblems(templateArray); break;
                                case ALL: importAllergies(templateArray); break;
                                case CLPDF: importCloseChartFiles(templateArray); break;
                                default:break;
                            }
                        } catch (Exception re) {
                            continue; // unknown or unreadable entries are skipped
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is told of success even when the outer parse failed, so it may find
            // empty lists.
            if(notifyListener != null)
                notifyListener.notifyObjectOnSucess(Action.GET);

        } else if(tag.equals("importOrDiscardSharedData")) {
            // The toast is posted to the UI thread through the stored activity.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(shareStatus == ShareStatus.IMPORTED) {
                        Toast.makeText(context, "Data imported successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Data discarded successfully", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if(tag.equals("shareData")) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, "Data shared successfully", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onError(VolleyError error) {

        if (context != null) {
            String errorMsg = XtrErrorHelper.getMessage(error.getMessage());
            DeviceUtilities.showToast(context, errorMsg);
        }
    }

    /**
     * Only doctor is used here, and its name is sent as "toUserRole".
     */
    private enum UserRole {

        medpro, doctor, admin, asst_doctor, patient, pharmacist, pharma_admin
    }

    /**
     * Constant names must match the keys in shared-data replies exactly for valueOf to succeed;
     * the same names are sent in the "objects" list.
     */
    public enum ClinicalTemplate {
        PMH,	//Problems
        MED,	//Medications
        ALL,	//Allergies
        FHX,	//Family History
        HOS,	//Hospitalisation History
        HPI,	//History of Present Illness
        VIT,	//Vitals
        EXM,	//Physical Exams
        INV,	//Investigations
        DIA,	//Diagnosis
        TRT,	//Treatment
        LAB,	//Labs
        RAD,	//Radiology
        PROC,	//Procedures
        REF,	//Referral
        REC,	//Recommendations
        FLW,	//Follow Up
        ORD_SET,
        MED_ALL,
        INV_PRNT,
        LTRP,	//Labtest Report
        LTRS,	//Lab test recommended
        PAT_DEM,	//Patient Demographics
        PREV_CRT,
        GHR,	//General Health Remarks
        SHX,	//Social History
        IMU,	//Immunization History
        DOC,	//Uploaded Documents
        CLPDF,	//Close chart pdf file
        DOCUMENT,	//Documents
        PT_PCKG	//Patient Package
    }

    /**
     * Its name serves as the tag of the shared-data GET request.
     */
    private enum ShareRequestType { GET_SHARED_DATA_SUMMERY }

}
