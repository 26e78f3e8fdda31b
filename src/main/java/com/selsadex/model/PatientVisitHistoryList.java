/*
 * Keeps the visit history of one patient in step with the server. fetchFromServer loads visits
 * through the superclass and then the attachments changed since the newest stored attachment
 * timestamp, while initByPaging asks for one page per call and joins each visit with the
 * attachments nested in it in memory. add sends a visit with PUT, and once the server answers,
 * every attachment without an id is uploaded by its own POST. onResponse routes each answer by
 * action and request tag, and the attachmentFetching flag, read in getAPIAction, picks the
 * endpoint.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.FamilyDataController;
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

public class PatientVisitHistoryList
        extends FamilyDataController<PatientVisitHistory>
        implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrFileUploadObserver, XtrListSubject {

    /**
     * Resolved through Mlov in the constructor; IPAT's id becomes the active value and OPAT's the
     * inactive value of encounterTypeId.
     */
    private String opdMlovCode = "OPAT";
    private String ipdMlovCode = "IPAT";
    private String visitHistoryEndpoint = "visit_history";

    /**
     * Indexes into currentVisit's attachment list whose upload POST still awaits an answer; each
     * is queued before its POST and removed by its response or error.
     */
    private ArrayList<Integer> pendingAttachmentIndexes = new ArrayList<Integer>();
    /**
     * The visit last passed to add; the visit-save and upload responses all work on it.
     */
    private PatientVisitHistory currentVisit;
    private String attachmentEndpoint = "object_attachment", attachmentFetchTag = "GETOBJECTATTACHMENT", attachmentUploadTag = "objectAttachmentUpload";

    private String encounterTypeMlovId, attachmentCategoryMlovId;
    /**
     * Hold the data and name of the upload being prepared; each pass of uploadPendingAttachments
     * overwrites them, and getFileData and getFileNameWithExtension return them.
     */
    private byte[] fileData;
    private String fileName;

    private int opdId, ipdId;
    /**
     * attachmentFetching makes getAPIAction return the attachment endpoint; isPagingMode makes
     * saveAttachments attach items to listed visits instead of passing them to parseJSONForAdd,
     * and makes onResponse skip that step for visits.
     */
    private boolean attachmentFetching = false, isPagingMode = false;
    private ArrayList<ObjectAttachment> pendingAttachments = new ArrayList<ObjectAttachment>();

    /**
     * Resolves the encounter-type and attachment-category ids once, as strings for upload JSON,
     * and the two encounter types as ints. The bundle marks IPD visits as active and OPD visits as
     * inactive, both keyed on encounterTypeId.
     */
    public PatientVisitHistoryList(Context context, long patientId) {
        super(context, patientId);
        sqlWrapper = new PatientVisitHistory();
        encounterTypeMlovId = "" + Mlov.getHandler().getMlovIdByMlovCode("ENC");
        attachmentCategoryMlovId = "" + Mlov.getHandler().getMlovIdByMlovCode("ENC_ATTACH");
        opdId = Mlov.getHandler().getMlovIdByMlovCode(opdMlovCode);
        ipdId = Mlov.getHandler().getMlovIdByMlovCode(ipdMlovCode);
        Bundle bundle = new Bundle();
        bundle.putString("inActiveKey", "encounterTypeId");
        bundle.putString("activeKey", "encounterTypeId");
        bundle.putString("searchKey", "brandName");
        bundle.putString("activeValue", "" + ipdId);
        bundle.putString("inActiveValue", "" + opdId);
        setConfiguration(bundle);
    }

    public int getOPDID() {
        return opdId;
    }

    public void setOPDID(int id) {
        opdId = id;
    }

    public int getIPDID() {
        return ipdId;
    }

    public void setIPDID(int id) {
        ipdId = id;
    }

    /**
     * Fetches visits through the superclass first and only then sets attachmentFetching, so any
     * getAPIAction lookup during that call still returns the visit history endpoint. The
     * attachment request asks only for changes after the newest stored ObjectAttachment timestamp
     * for this id; with a null or blank timestamp extraUrl stays null and nothing is filtered. The
     * tag change sends that answer to saveAttachments in onResponse.
     */
    @Override
    public void fetchFromServer(long id) {
        tag = this.getClass().getName();
        super.fetchFromServer(id);
        timeStamp = dbHandler.getMaxTimeStampFor(0L, id, "ObjectAttachment");
        tag = attachmentFetchTag;
        attachmentFetching = true;
        String extraUrl = null;
        if (timeStamp != null && timeStamp.trim().length() > 0) {
            extraUrl = "lastTimestamp=" + timeStamp;
        }
        GET(context, "patient", String.valueOf(id), null, extraUrl, null);
    }

    /**
     * isStart sets paging mode, which stays in force for later responses until another call
     * changes it.
     */
    public void initByPaging(long id, int mode, int encounterType, boolean isStart) {
        patientId = id;
        isPagingMode = isStart;
        fetchFromServerByPaging(mode, encounterType);
    }

    public void fetchFromServerByPaging(int mode, int encounterType) {
        tag = this.getClass().getName();
        // For mode 2 this asks for page 2, with the page size taken from Constants.visitHistoryPageSize,
        // filtered to the given encounter type.
        String extraUrl = "pageNo=" + mode + "&pageSize=" + Constants.visitHistoryPageSize + "&encounterTypeId=" + encounterType;
        GET(context, "patient", String.valueOf(patientId), null, extraUrl, null);

    }

    /**
     * Handles a paging response, a JSON array of visits each carrying an attachments string that
     * goes to saveAttachments. A parse error stops the loop and is printed, yet the state still
     * returns to IDLE and, when a context exists, the list is reloaded in Both mode with an empty
     * criterion.
     */
    private void extractAttachments(String responseData) {
        try {
            JSONArray array = new JSONArray(responseData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                saveAttachments(object.getString("attachments"));
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }
        setState(State.IDLE);
        if (context != null) {
            loadDataByCriteria(DataListMode.Both, "");
        }
    }

    /**
     * DELETE requests use the visit history endpoint even while attachments are being fetched.
     */
    @Override
    protected String getAPIAction() {
        if (attachmentFetching && action != Action.DELETE) {
            return attachmentEndpoint;
        } else {
            return visitHistoryEndpoint;
        }
    }

    @Override
    public void onResponse(String responseData, String tag) {
        if (action == Action.GET) {
            if (tag.equalsIgnoreCase(attachmentFetchTag)) {
                saveAttachments(responseData);
                attachmentFetching = false;
            } else {
                // Outside paging mode each parsed visit is also rebuilt as JSON and passed to
                // parseJSONForAdd as a one-item array; in paging mode that step is left out.
                ArrayList<PatientVisitHistory> visitHistories = new ArrayList<PatientVisitHistory>();
                ArrayList<? extends XtrSQLWrapper> data = new PatientVisitHistory().parseJSONResponse(responseData);
                for (XtrSQLWrapper o : data) {
                    PatientVisitHistory visitHistory = PatientVisitHistory.class.cast(o);
                    visitHistory.setPatientId(patientId);
                    visitHistories.add(visitHistory);
                    if (!isPagingMode) {
                        String json = "" + XtrJsonBuilder.buildJSON(visitHistory);
                        visitHistory.parseJSONForAdd(new String[]{"[" + json + "]"});
                    }
                }
                setState(State.IDLE);
                // Visits are added before extractAttachments runs, because saveAttachments finds
                // each attachment's visit with getDataById.
                addAll(visitHistories);
                if (isPagingMode) {
                    extractAttachments(responseData);
                }
            }
        } else if (action == Action.UPDATE || action == Action.ADD) {
            if (tag.startsWith(attachmentUploadTag)) {
                try {
                    JSONObject object = new JSONObject(responseData);

                    long id = object.getLong("objectAttachmentId");
                    // Each upload's tag carries its index, so a response is paired with its own
                    // attachment, in any order.
                    int index = Integer.parseInt(tag.substring(attachmentUploadTag.length()));
                    ObjectAttachment attachment = currentVisit.getPatientAttachmentList().get(index);
                    attachment.setObjectAttachmentId(id);
                    attachment.parseJSONForAdd(new String[]{"[" + XtrJsonBuilder.buildJSON(attachment) + "]"});
                    // The cast picks remove(Object), so the value index is removed rather than the
                    // item at that position; for the queue [0, 2] and index 2, [0] remains.
                    pendingAttachmentIndexes.remove((Integer) index);
                    // Success is reported when the answer for the attachment flagged last arrives,
                    // even if other uploads are still queued.
                    if (attachment.isLastUpload()) {
                        attachmentFetching = false;
                        objectNotifyListener.notifyObjectOnSucess(action);
                    }
                } catch (Exception j) {
                    PrxLogger.e(this.tag, j.getMessage());
                    if (!pendingAttachmentIndexes.isEmpty()) {
                        pendingAttachmentIndexes.remove(0);
                    }
                    if (objectNotifyListener != null) {
                        objectNotifyListener.notifyObjectOnError(Action.ERROR);
                    }
                }
                attachmentFetching = false;
            } else {
                try {
                    // A new visit takes its encounterId from the response; optLong yields 0 when
                    // the key is missing.
                    if (currentVisit == null || currentVisit.getEncounterId() == 0) {
                        JSONObject object = new JSONObject(responseData);
                        long id = object.optLong("encounterId");
                        currentVisit.setEncounterId(id);
                    }
                    addorUpdateData(currentVisit, action);
                    // getPatientAttachmentList may query stored attachments here, since the visit
                    // now has an encounterId; with none, success is reported at once, otherwise it
                    // comes from the uploads.
                    if (currentVisit.getPatientAttachmentList() == null || currentVisit.getPatientAttachmentList().size() <= 0) {
                        objectNotifyListener.notifyObjectOnSucess(action);
                    } else {
                        uploadPendingAttachments();
                    }
                } catch (Exception j) {
                    PrxLogger.e(this.tag, j.getMessage());
                }
            }
        } else if (action == Action.DELETE) {
            delete(tag);
        }
    }

    /**
     * Every parsed attachment gets this list's patientId. Outside paging mode it goes to
     * parseJSONForAdd; in paging mode it is added to the listed visit with the same encounterId,
     * and attachments with encounterId 0 or below are skipped.
     */
    private void saveAttachments(String responseData) {
        ArrayList<ObjectAttachment> attachmentList = new ArrayList<ObjectAttachment> ();
        ArrayList<? extends XtrSQLWrapper> data = new ObjectAttachment().parseJSONResponse(responseData);
        for (XtrSQLWrapper o : data) {
            ObjectAttachment objectAttachment = ObjectAttachment.class.cast(o);
            objectAttachment.setPatientId(patientId);
            String json = "" + XtrJsonBuilder.buildJSON(objectAttachment);
            if (!isPagingMode) {
                objectAttachment.parseJSONForAdd(new String[]{"[" + json + "]"});
            } else {
                if (objectAttachment.getEncounterId() > 0) {
                    PatientVisitHistory visitHistory = getDataById(objectAttachment.getEncounterId());
                    visitHistory.addObjectAttachement(objectAttachment);

                }
            }
        }
    }

    /**
     * Handles new and edited visits alike: encounterId 0 or below makes it an ADD, anything higher
     * an UPDATE, and onResponse picks its branch from that action. attachmentFetching is cleared
     * so getAPIAction returns the visit history endpoint.
     */
    @Override
    public void add(XtrSQLWrapper wrapper, XtrObjectNotifyListener notifyListener) {
        tag = this.getClass().getName();
        attachmentFetching = false;
        ((PatientVisitHistory) wrapper).setPatientId(patientId);
        currentVisit = (PatientVisitHistory) wrapper;
        if (currentVisit.getEncounterId() <= 0) {
            action = Action.ADD;
        } else {
            action = Action.UPDATE;
        }
        objectNotifyListener = notifyListener;
        PUT(context, wrapper, "patient", String.valueOf(patientId), null, null);
    }

    /**
     * Shows a toast only for non-GET actions. When the failed request was an upload, the first
     * queued index is dropped, and the listener, if set, gets ERROR.
     */
    @Override
    public void onError(VolleyError error) {
        if (context != null && action != Action.GET) {
            DeviceUtilities.showToast(context, XtrErrorHelper.getMessage(error.getMessage()));
        }
        if (tag.startsWith(attachmentUploadTag) && !pendingAttachmentIndexes.isEmpty()) {
            pendingAttachmentIndexes.remove(0);
        }
        if (objectNotifyListener != null) {
            objectNotifyListener.notifyObjectOnError(Action.ERROR);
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
        return "uploadedFile";
    }

    /**
     * Flags the last list entry that still needs upload as the last upload. One
     * POST is sent per attachment whose id is <= 0. For 3 attachments where one already has an id,
     * 2 POSTs are sent, their indexes are queued, and no notification is sent here because 1 does
     * not equal 3.
     */
    private void uploadPendingAttachments() {
        int size = currentVisit.getPatientAttachmentList().size();
        // Walks from the end so the flag lands on the highest index still without an id; when
        // every attachment has an id, none is flagged.
        for (int i = size - 1; i >= 0; i--) {
            if (currentVisit.getPatientAttachmentList().get(i).getObjectAttachmentId() <= 0) {
                currentVisit.getPatientAttachmentList().get(i).setLastUpload(true);
                break;
            }
        }
        int countUplodedFiles = 0;
        for (int i = 0; i < currentVisit.getPatientAttachmentList().size(); i++) {
            ObjectAttachment attachment = currentVisit.getPatientAttachmentList().get(i);
            // Set on each pass so getAPIAction returns the attachment endpoint for the POST.
            attachmentFetching = true;
            if (attachment.getObjectAttachmentId() <= 0) {
                attachment.setEncounterId(currentVisit.getEncounterId());
                attachment.setFileLength(attachment.getFileData().length);
                attachment.setObjectId(currentVisit.getEncounterId());
                attachment.setAttachmentCategoryId(attachmentCategoryMlovId);
                attachment.setObjectTypeId(encounterTypeMlovId);
                // For index 2 the tag is objectAttachmentUpload2, which onResponse and onError use
                // to recognise the upload.
                tag = attachmentUploadTag + i;
                currentVisit.getPatientAttachmentList().get(i).setEncounterId(currentVisit.getEncounterId());
                pendingAttachmentIndexes.add(i);
                fileData = attachment.getFileData();
                fileName = attachment.getFilename() + "." + attachment.getFileExtension();
                // The list registers itself as the file upload observer for each POST, and the
                // registration is cleared after the loop.
                addXtrFileUploadObserver(this);
                JSONObject json = attachment.getJson();
                POST(context, json, "patient", String.valueOf(patientId), null, null, this);
            } else {
                countUplodedFiles++;
            }
        }
        addXtrFileUploadObserver(null);
        // Success is reported here only when no POST was sent; with 2 of 2 attachments already
        // holding ids, countUplodedFiles equals size and the listener is called at once.
        if (countUplodedFiles == size || size <= 0) {
            objectNotifyListener.notifyObjectOnSucess(action);
        }
    }

    @Override
    public boolean checkIsDeleted(PatientVisitHistory object) {
        return object.isDeleted();
    }

    @Override
    public void setAndGetXtrSQLWrapper() {
        if (sqlWrapper == null) {
            sqlWrapper = new PatientVisitHistory();
        }
    }

    /**
     * Search matches on the doctor's name, whatever searchKey the constructor's bundle names.
     */
    @Override
    public String getSearchKeyValue(PatientVisitHistory patient) {
        return patient.getDoctorName();
    }

    public DataListMode getDefaultListMode() {
        return DataListMode.Both;
    }
}
