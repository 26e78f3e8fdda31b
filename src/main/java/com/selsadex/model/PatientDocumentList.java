/*
 * Syncs a patient's documents with the server and the local store, and acts as the request
 * listener, the file-upload observer and the list subject for them. add remembers the document as
 * pending: a new document is POSTed with its byte length, with this object registered to supply
 * the file name, bytes and part name for the upload, while an existing one is PUT. onResponse
 * branches on the shared action. For GET it hands each record to parseJSONForAdd and reloads, for
 * ADD or UPDATE it saves the pending document and tells the listener, and for DELETE it calls
 * delete with the tag. getAPIAction uses "document" for GET and "file" for everything else.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDocumentList extends FamilyDataController<PatientDocument> implements XtrAPIRequestHandler.XtrAPIResponseListener,XtrFileUploadObserver,XtrListSubject{

	/**
	 * The document from the latest add call. The response handler and the upload getters all read
	 * it, so only one upload can be tracked at a time.
	 */
	private PatientDocument pendingDocument;
	private String  documentApiAction = "document";
	private String fileApiAction = "file";
	public PatientDocumentList(Context context, long patientMemberId) {
		super(context, patientMemberId);
		this.sqlWrapper = new PatientDocument();
		// Filtering is turned off for this list.
		filterEnabled = false;
	}

	
	@Override
	public void onResponse(final String result, String tag) {
		if (action == Action.GET) {
			ArrayList<PatientDocument> dataList = new ArrayList<PatientDocument>();
			for (Object object : new PatientDocument().parseJSONResponse(result)) {
				PatientDocument data = PatientDocument.class.cast(object);
				dataList.add(data);
				String s = ""+XtrJsonBuilder.buildJSON(data);
				String rows[] = {"["+s+"]"};
				data.parseJSONForAdd(rows);
			}
			setState(State.IDLE);
			if(context != null){
				loadDataByCriteria(DataListMode.Both,"");
			}
		} else if (action == Action.UPDATE || action == Action.ADD) {

			try {
				// The file id is read from the response only when the pending document has none.
				if((pendingDocument == null ) || (pendingDocument.getFileId() == 0)) {
					long fileId = new JSONObject(result).getLong("fileId");
					pendingDocument.setFileId(fileId);
				}
				addorUpdateData(pendingDocument, action);
				// A parse or save failure is only logged, and the listener is not told.
				objectNotifyListener.notifyObjectOnSucess(action);
			} catch (Exception e) {
				PrxLogger.e(this.tag, e.getMessage());
			}

		} else if (action == Action.DELETE) {
			delete(tag);
		}
		
	}

	/**
	 * The type argument is sent as fileName and the value as comment. The reply comes back to this
	 * object's onResponse, which handles it by the current action.
	 */
	public void updateDocumentCommentOrFileName(Long fileId,String type,String value){
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("fileId", fileId);

			jsonObject.put("fileName", type);
			jsonObject.put("comment", value);


		} catch (JSONException e) {

			e.printStackTrace();
		}


		XtrAPIRequestHandler.createRequest(context,jsonObject,Request.Method.POST,"updateDocumentFileNameOrComment",Constants.patientAppAccess,tag,
				true,Request.Priority.NORMAL,this);
	}
	
	@Override
	public void onError(VolleyError error) {
		if(context != null){
			DeviceUtilities.showToast(context,XtrErrorHelper.getMessage(error.getMessage()));
		}
	}
 
	@Override
	protected String getAPIAction() {
		// For example, GET gives "document", while ADD, UPDATE and DELETE give "file".
		return action == Action.GET ? documentApiAction
				: fileApiAction;
	}


	@Override
	public void add(XtrSQLWrapper data, XtrObjectNotifyListener listener) {
		objectNotifyListener = listener;
		PatientDocument document = (PatientDocument) data;
		document.setPatientId(patientId);
		pendingDocument = (PatientDocument) data;
		// A file id of zero or less marks a new document, and fileLength is its byte count.
		if (document.getFileId() <= 0) {
			try {
				action = Action.ADD;
				addXtrFileUploadObserver(this);

				JSONObject json = data.getJson();
				json.put("fileLength",document.getFileData().length);

				POST(context, json,"patient", patientId+"", null,null, this);
			} catch (JSONException e) {
				
			}
		} else {
			action = Action.UPDATE;
			// Existing documents go out as a PUT with no upload observer.
			addXtrFileUploadObserver(null);
			PUT(context, data, resourceName, null,  null, null);
		}

	}
	@Override
	public String getFileNameWithExtension() {
		// A name "scan" with type "pdf" gives "scan.pdf".
		return pendingDocument.getFileName() + "." + pendingDocument.getFileType();
	}


	@Override
	public byte[] getFileData() {
		return pendingDocument.getFileData();
	}


	@Override
	public String getFILE_PART_NAME() {
		return  "uploadedFile";
	}

	
	@Override
	public boolean checkIsDeleted(PatientDocument t) {
		return t.getIsDeleted();
	}

	
	@Override
	public void setAndGetXtrSQLWrapper() {
		if (sqlWrapper == null) {
			sqlWrapper = new PatientDocument();
		}

	}

	
	@Override
	public String getSearchKeyValue(PatientDocument t) {
		// Searches match on the file name.
		return t.getFileName();
	}


}
