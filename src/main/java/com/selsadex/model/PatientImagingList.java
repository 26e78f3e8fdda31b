/*
 * Keeps a patient's imaging records in step between the server and the local store, and uploads
 * the report files attached to a record. fetchFromServer runs the superclass fetch, then GETs
 * image reports newer than the stored timestamp; that reply stores them and starts a GET for text
 * reports. onResponse routes replies by action and by tag. Saving starts in add, which records
 * currentImaging and chooses ADD or UPDATE. Its reply stores the record and POSTs each report that
 * has no server id, tagged with its list index. fileData and fileName are handed to the upload
 * observer for each POST.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientImagingList extends FamilyDataController<PatientImaging> implements MedicalDataSearchHandler, XtrFileUploadObserver, XtrListSubject {

    private PatientImaging currentImaging;
    /**
     * Overwritten for each report just before its POST is built in uploadReports, and returned by
     * getFileData and getFileNameWithExtension.
     */
    private byte[] fileData;
    /**
     * Indexes into currentImaging's report list for report POSTs still waiting for a reply. Each
     * POST's tag carries its index, so onResponse pairs a reply with its own report, in any order.
     */
    private ArrayList<Integer> pendingUploadIndexes = new ArrayList<Integer>();
    private String fileName;
    private String radiologyAction = "radiology";
    String radiologyTextReportAction = "radiology_text_report";
    private String radiologyReportAction = "radiology_report";
    private String reportGetTag = "GETPatientImagingReport";
    private String textReportGetTag = "GetPatientImagingTextReport";
    /**
     * A report POST's tag is this prefix plus the report's list index, such as
     * "AddPatientImagingReport2"; onResponse matches on the prefix and parses the rest.
     */
    private String reportUploadTag = "AddPatientImagingReport";
    private boolean search;


    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    /**
     * Splits the "RadiologyStatus" list into configuration values. The status whose code equals
     * COMPL, ignoring case, becomes inActiveValue, and all others are joined with " , " into
     * activeValue. For ids 5 (PSCR), 7 (COMPL) and 9 this gives activeValue "5 , 9" and
     * inActiveValue "7". If there are several COMPL entries the last one wins; an empty or null
     * list leaves both null.
     */
    public PatientImagingList(Context context, long patientId) {
        super(context, patientId);
        sqlWrapper = new PatientImaging();
        ArrayList<Mlov> statusList = new Mlov().getMlovList("RadiologyStatus");
        String inActiverRadiologyStatus = null;
        StringBuilder activeRadiologyStatus = null;
        if (statusList != null && statusList.size() > 0) {
            for (Mlov status : statusList) {
                if (status.getCode().equalsIgnoreCase(PatientImaging.IMAGING_STATUS.COMPL.toString())) {
                    inActiverRadiologyStatus = status.getMlov_id() + "";
                } else {
                    if (activeRadiologyStatus == null) {
                        activeRadiologyStatus = new StringBuilder("");
                        activeRadiologyStatus.append(status.getMlov_id());
                    } else {
                        activeRadiologyStatus.append(" , ").append(status.getMlov_id());
                    }
                }
            }

        }
        Bundle imagingConfigMap = new Bundle();
        imagingConfigMap.putString("inActiveKey", "radiologyStatusId");
        imagingConfigMap.putString("activeKey", "radiologyStatusId");
        imagingConfigMap.putString("searchKey", "brandName");
        imagingConfigMap.putString("activeValue", activeRadiologyStatus != null ? activeRadiologyStatus.toString() : null);
        imagingConfigMap.putString("inActiveValue", inActiverRadiologyStatus);
        super.setConfiguration(imagingConfigMap);
    }

    /**
     * Sends the record straight to "addOrUpdatePatientRadiology", and the reply goes to the given
     * listener, not to onResponse. A record without an id first gets the patient id, a cleared
     * timestamp and the status id looked up by the enum's name; a record with an id sends it, so
     * the server updates that record. A JSONException is only printed, and the request still goes
     * out with whatever keys were set.
     */
    public void uploadImaging(PatientImaging imaging, com.selsadex.model.PatientImaging.IMAGING_STATUS imgStatus, XtrAPIRequestHandler.XtrAPIResponseListener responseListener) {
        JSONObject json = new JSONObject();
        try {
            if (imaging.getPatientRadiologyId() == null || imaging.getPatientRadiologyId() == 0) {
                imaging.setLastTimestamp(null);
                imaging.setPatientId(patientId);
                imaging.setPatientRadiologyStatusId((long) Mlov.getHandler().getMlovIdByMlovCode(imgStatus.toString()));
                imaging.setStatus(imgStatus);
            } else {
                json.put("patientRadiologyId", imaging.getPatientRadiologyId());
            }
            json.put("codeId", imaging.getCodeId());
            json.put("radiologyStatusId", imaging.getPatientRadiologyStatusId());
            json.put("patientId", patientId);
            json.put("recommededBy", imaging.getRecommededBy());
            json.put("onDate", imaging.getonDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(context, json, Request.Method.POST, "addOrUpdatePatientRadiology", Constants.planWriteAccess, className, true, Request.Priority.IMMEDIATE, responseListener);
    }

    @Override
    public void fetchFromServer(long patientId) {
        className = getClass().getName();

        super.fetchFromServer(patientId);

        // A stored timestamp of null or the text "null" sends no parameter, so every image report
        // is fetched; otherwise the parameter is "lastTimestamp=" followed by the stored value.
        timeStamp = dbHandler.getMaxTimeStampForImagingAndDoc(patientId, "PatientImagingReport");
        String timeStampParam = null;
        if (timeStamp != null && !timeStamp.equalsIgnoreCase("null")) {
            timeStampParam = "lastTimestamp=" + timeStamp;
        }
        XtrAPIRequestHandler reportAPIRequestHandler = new XtrAPIRequestHandler() {
            @Override
            protected final String getAPIAction() {
                return radiologyReportAction;
            }

            @Override
            protected final String getAPIActionValue() {
                return "";
            }
        };
        // The tag is what makes onResponse store the reply as image reports and chain the text
        // report GET.
        reportAPIRequestHandler.setTag(reportGetTag);
        reportAPIRequestHandler.GET(context, "patient", String.valueOf(patientId), null, timeStampParam, this);
    }

    /**
     * Each parsed record gets this list's patient id and is then stored alone, rebuilt as JSON and
     * wrapped into a one-element array string for parseJSONForAdd. After all are stored, the state
     * goes back to IDLE and the list is reloaded in the default mode, which needs context to be a
     * CoreSystemContext.
     */
    private void parseImagingResponse(String response) {

        ArrayList<Object> imagingList = new ArrayList<Object>();
        ArrayList<Object> objList = new PatientImaging().parseJSONResponse(response);
        for (Object obj : objList) {
            PatientImaging imaging = PatientImaging.class.cast(obj);
            imaging.setPatientId(patientId);
            imagingList.add(imaging);

            String imagingStr = "" + XtrJsonBuilder.buildJSON(imaging);
            String jsonStr = "[" + imagingStr + "]";
            String[] jArray = new String[1];
            jArray[0] = jsonStr;
            imaging.parseJSONForAdd(jArray);
        }

        setState(State.IDLE);
        if (context != null) {
            loadDataByCriteria(((CoreSystemContext) context).getdefaultListMode(), "");
        }
    }

    /**
     * Stores each text report in the same way as parseReportResponse; unlike imaging records, no
     * state change or reload follows.
     */
    private void parseTextReportResponse(String response) {
        PrxLogger.i("TAG", "REDIOLOGY TEXT = " + response);
        ArrayList<Object> reportList = new ArrayList<Object>();
        ArrayList<Object> objList = new PatientImagingTextReport().parseJSONResponse(response);
        for (Object obj : objList) {
            PatientImagingTextReport report = PatientImagingTextReport.class.cast(obj);
            report.setPatientId(patientId);

            String reportStr = "" + XtrJsonBuilder.buildJSON(report);
            String jsonStr = "[" + reportStr + "]";
            String[] jArray = new String[1];
            jArray[0] = jsonStr;
            report.parseJSONForAdd(jArray);
        }

    }

    /**
     * Each report gets the patient id and is stored alone through parseJSONForAdd, wrapped as a
     * one-element JSON array string.
     */
    private void parseReportResponse(String response) {

        ArrayList<Object> reportList = new ArrayList<Object>();
        ArrayList<Object> objList = new PatientImagingReport().parseJSONResponse(response);
        for (Object obj : objList) {
            PatientImagingReport report = PatientImagingReport.class.cast(obj);
            report.setPatientId(patientId);

            String reportStr = "" + XtrJsonBuilder.buildJSON(report);
            String jsonStr = "[" + reportStr + "]";
            String[] jArray = new String[1];
            jArray[0] = jsonStr;
            report.parseJSONForAdd(jArray);
        }
    }

    @Override
    public void onResponse(String response, String responseTag) {

        // While searchNotifier is set, every GET reply is read as search results whatever its tag;
        // otherwise the tag picks image reports, text reports, or imaging records for any other
        // tag.
        if (action == Action.GET) {
            if (searchNotifier != null) {
                //Notify the UI ...Handled for Search Functionality
                ArrayList<PatientImaging> fcList = new ArrayList<PatientImaging>();
                // A null or empty reply notifies an empty list. A parse error partway through
                // keeps the items built before it.
                if (response != null && !response.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            PatientImaging fc = new PatientImaging();
                            fc.setCodeId(jObj.optLong("codeId"));
                            fc.setDescription(jObj.optString("description"));
                            fcList.add(fc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                searchNotifier.notify(fcList);
            } else if (responseTag.equalsIgnoreCase(reportGetTag)) {
                parseReportResponse(response);
                // The text report timestamp is read after the image reports have been stored, and
                // the same "null" check decides whether the parameter is sent.
                timeStamp = dbHandler.getMaxTimeStampForImagingAndDoc(patientId, "PatientImagingTextReport");
                String timeStampParam = null;
                if (timeStamp != null && !timeStamp.equalsIgnoreCase("null")) {
                    timeStampParam = "lastTimestamp=" + timeStamp;
                }
                XtrAPIRequestHandler reportTextAPIRequestHandler = new XtrAPIRequestHandler() {
                    @Override
                    protected final String getAPIAction() {
                        return radiologyTextReportAction;
                    }

                    @Override
                    protected final String getAPIActionValue() {
                        return "";
                    }
                };
                reportTextAPIRequestHandler.setTag(textReportGetTag);
                reportTextAPIRequestHandler.GET(context, "patient", String.valueOf(patientId), null, timeStampParam, this);
            } else if (responseTag.equalsIgnoreCase(textReportGetTag)) {
                parseTextReportResponse(response);
            } else {
                parseImagingResponse(response);
            }
        } else if (action == Action.UPDATE || action == Action.ADD) {
            if (responseTag.startsWith(reportUploadTag)) {

                try {
                    JSONObject responseJObject = new JSONObject(response);
                    long reportId = responseJObject.getLong("patientRadiologyReportId");
                    // For tag "AddPatientImagingReport3" the suffix after the prefix is "3", which
                    // picks the report at that index. The report list must therefore not be
                    // reordered while uploads are pending.
                    int itemIndex = Integer.parseInt(responseTag.substring(reportUploadTag.length()));
                    PatientImagingReport report = currentImaging.getPatientImagingReports().get(itemIndex);
                    report.setPatientRadiologyReportId(reportId);
                    String[] jArray = new String[]{"[" + XtrJsonBuilder.buildJSON(report) + "]"};
                    report.parseJSONForAdd(jArray);
                    // The cast makes remove take the index out by value; an int argument would
                    // remove by position instead.
                    pendingUploadIndexes.remove((Integer) itemIndex);

                    // Success is reported once, when the last report still waiting is answered.
                    // Errors are only logged, and no notification is sent.
                    if (pendingUploadIndexes.isEmpty()) {
                        objectNotifyListener.notifyObjectOnSucess(action);
                    }
                } catch (Exception e) {
                    PrxLogger.e(className, e.getMessage());
                }
            } else {
                try {
                    // For a new record, the server reply supplies the id, which has to be set
                    // before storing so the reports can be linked to it.
                    if (currentImaging == null || currentImaging.getPatientRadiologyId() == 0) {
                        JSONObject jObj = new JSONObject(response);
                        long patientRadiologyId = jObj.getLong("patientRadiologyId");
                        currentImaging.setPatientRadiologyId(patientRadiologyId);
                    }
                    addorUpdateData(currentImaging, action);

                    // With the id now set, an empty in-memory list makes the getter query the
                    // local store, so an update may pick up stored reports; those with ids count
                    // as already uploaded.
                    if (currentImaging.getPatientImagingReports() != null && currentImaging.getPatientImagingReports().size() > 0) {
                        uploadReports();
                    } else {
                        objectNotifyListener.notifyObjectOnSucess(action);
                    }
                } catch (Exception e) {
                    PrxLogger.e(className, e.getMessage());
                }
            }
        } else if (action == Action.DELETE) {
            // The tag of a DELETE reply is passed on as the identifier to delete.
            delete(responseTag);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // GET failures stay silent. A failed report upload leaves its index pending, so no success
        // is sent for that save.
        if (context != null && action != Action.GET) {
            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));
        }
    }

    @Override
    protected String getAPIAction() {
        return radiologyAction;
    }

    @Override
    public void add(XtrSQLWrapper eachImagingSet, XtrObjectNotifyListener notifyListener) {
        className = getClass().getName();

        PatientImaging imaging = (PatientImaging) eachImagingSet;
        imaging.setPatientId(patientId);
        currentImaging = (PatientImaging) eachImagingSet;
        if (currentImaging.getPatientRadiologyId() <= 0) {
            action = Action.ADD;
        } else {
            action = Action.UPDATE;
        }
        super.add(eachImagingSet, notifyListener);
    }

    @Override
    public ArrayList<? extends Object> fetchMedicalData(Context context, String searchText) {
        return null;
    }

    /**
     * Marks the last report to be POSTed so its reply triggers success, and links each report to this record
     * and patient. Only reports without a server id are POSTed. If every report already has one,
     * success is reported right away; for example, 3 reports all with ids give uploadCount 3,
     * equal to reportLen.
     */
    private void uploadReports() {
        // Reports of an earlier save whose upload failed are no longer waited for.
        pendingUploadIndexes.clear();
        int reportLen = currentImaging.getPatientImagingReports().size();
        // Walks backwards so that only the last report without a server id is flagged as the final
        // upload.
        for (int j = reportLen - 1; j >= 0; j--) {
            PatientImagingReport lastReport = currentImaging.getPatientImagingReports().get(j);
            if (lastReport.getPatientRadiologyReportId() <= 0) {
                lastReport.setLastUpload(true);
                break;
            }
        }
        int uploadCount = 0;
        // Every report, uploaded or not, is linked to the current record id and patient.
        for (int i = 0; i < currentImaging.getPatientImagingReports().size(); i++) {
            currentImaging.getPatientImagingReports().get(i).setPatientRadiologyId(currentImaging.getPatientRadiologyId());
            currentImaging.getPatientImagingReports().get(i).setPatientId(patientId);
            PatientImagingReport report = currentImaging.getPatientImagingReports().get(i);
            //upload only which is not uploaded
            if (report.getPatientRadiologyReportId() <= 0) {
                pendingUploadIndexes.add(i);
                fileData = report.getFileData();
                // A report named "scan" with extension "pdf" gives "scan.pdf".
                fileName = report.getFileName() + "." + report.getFileExtension();
                JSONObject postData = report.getJson();
                XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler() {
                    @Override
                    protected final String getAPIAction() {
                        return radiologyReportAction;
                    }

                    @Override
                    protected final String getAPIActionValue() {
                        return "";
                    }
                };
                apiRequestHandler.addXtrFileUploadObserver(PatientImagingList.this);
                apiRequestHandler.setAction(Action.ADD);
                apiRequestHandler.setTag(reportUploadTag + i);
                // This controller is the listener, so each reply returns to onResponse, where the
                // indexed tag matches it back to its report.
                apiRequestHandler.POST(context, postData, "patient", String.valueOf(patientId), null, null, this);
            } else {
                uploadCount++;
            }
        }
        addXtrFileUploadObserver(null);
        if (uploadCount == reportLen || reportLen <= 0) {
            objectNotifyListener.notifyObjectOnSucess(action);
        }
    }

    @Override
    public String getFileNameWithExtension() {
        return fileName;
    }

    @Override
    public byte[] getFileData() {
        return fileData;
    }

    @Override
    public String getFILE_PART_NAME() {
        // Form part name under which the file bytes are sent.
        return "uploadedFile";
    }

    @Override
    public boolean checkIsDeleted(PatientImaging patientImaging) {
        // Unboxes the record's deleted flag.
        return patientImaging.getIsDeleted();
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        // Creates the wrapper only when none is set yet.
        if (sqlWrapper == null)
            sqlWrapper = new PatientImaging();
    }

    @Override
    public String getSearchKeyValue(PatientImaging eachRecord) {
        return eachRecord.getDescription();
    }

    @Override
    public <PatientImaging> void setExtraValues(PatientImaging eachRecord) {
        ArrayList<Mlov> statuslist = new Mlov().getMlovList("RadiologyStatus");
        for (Mlov status : statuslist) {
            if (status.getMlov_id() == ((com.selsadex.model.PatientImaging) eachRecord).getPatientRadiologyStatusId().longValue()) {
                for (com.selsadex.model.PatientImaging.IMAGING_STATUS imagingSt : com.selsadex.model.PatientImaging.IMAGING_STATUS.values()) {
                    if (imagingSt.toString().equalsIgnoreCase(status.getCode())) {
                        ((com.selsadex.model.PatientImaging) eachRecord).setStatus(imagingSt);
                        return;
                    }
                }
                return;
            }
        }

    }
}
