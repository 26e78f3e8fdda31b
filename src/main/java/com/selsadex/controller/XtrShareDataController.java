/*
 * Posts an XtrShareData's JSON to the share_data action and reports the outcome to an
 * XtrObjectNotifyListener. It also gathers the ids of a patient's locally stored, non-deleted
 * records of the chosen sharing type. It declares the role and clinical-template enums.
 */
package com.selsadex.controller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientVital;
import com.selsadex.model.SharingItems;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.XtrShareData;
import com.selsadex.observer.XtrObjectNotifyListener;

import java.util.ArrayList;
import java.util.List;

public class XtrShareDataController extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener
{

	private String apiAction2 = "share_data";
	public void shareData(Context ctx, XtrShareData shareObj, XtrObjectNotifyListener objNotifyListener)
	{
		// onResponse and onError use this listener without a null check.
		this.objectNotifyListener = objNotifyListener;

		// The reply comes back through onResponse or onError on this object.
		this.POST(ctx, shareObj.getJson(), "patient", null, null, null, this);
	}

	@Override
	protected String getAPIAction() {
		return apiAction2;
	}

	/**
	 * The body of the reply is not read; only success is reported, with the inherited action.
	 */
	@Override
	public void onResponse(String response, String reqMethod) {

		objectNotifyListener.notifyObjectOnSucess(action);

	}

	@Override
	public void onError(VolleyError err) {
		objectNotifyListener.notifyObjectOnError(action);
	}

	/**
	 * Constant names are lowercase, so name() yields lowercase strings.
	 */
	public enum ROLE_DESCRIPTION
	{
		medpro,
		doctor,
		admin,
		asst_doctor,
		patient,
		pharmacist,
		pharma_admin
	}

	/**
	 * The trailing comments give each constant's ordinal, so inserting a constant anywhere but the
	 * end shifts every later number.
	 */
	public enum ClinicalTemplate {
    PMH,            // 0
    MED,            // 1
    ALL,            // 2
    FHX,            // 3
    HOS,            // 4
    HPI,            // 5
    VIT,            // 6
    EXM,            // 7
    INV,            // 8
    DIA,            // 9
    TRT,            // 10
    LAB,            // 11
    RAD,            // 12
    PROC,           // 13
    REF,            // 14
    REC,            // 15
    FLW,            // 16
    ORD_SET,        // 17
    MED_ALL,        // 18
    INV_PRNT,       // 19
    LTRP,           // 20
    LTRS,           // 21
    PAT_DEM,        // 22
    PREV_CRT,        // 23
    GHR,        // 24
    SHX,        // 25
    IMU,        // 26
    DOC,        // 27
    CLPDF,      // 28
    DOCUMENT,	  // 29
    PT_PCKG     // 30
  }

  /**
   * Returns an empty list when openFrom matches none of the seven handled types.
   */
  public ArrayList<Long> getAllIds(SharingItems openFrom, long patientId) {
    XtrSQLWrapper itemObject = null;
    ArrayList<Long> allIds = new ArrayList<Long>();

    if (openFrom == SharingItems.HEALTH_TRENDS) {
      itemObject = new PatientVital();
    } else if(openFrom == SharingItems.MEDICATION) {
      itemObject = new PatientMedication();
    } else if(openFrom == SharingItems.PROBLEM) {
      itemObject = new PatientProblem();
    } else if(openFrom == SharingItems.ALLERGY) {
      itemObject = new PatientAllergy();
    } else if(openFrom == SharingItems.DOCUMENT) {
      itemObject = new PatientDocument();
    } else if(openFrom == SharingItems.RADIOLOGY) {
      itemObject = new PatientImaging();
    } else if(openFrom == SharingItems.LABTEST) {
      itemObject = new PatientLabtest();
    }

    if (itemObject != null) {
      // patientId is placed straight into the where clause, e.g. 42 gives "where isDeleted=0 and
      // patientId=42".
      List<?> loadedObjects = itemObject.getAll("where isDeleted=0 and patientId="+patientId, false);
      for(Object object : loadedObjects) {
        // Vitals are identified by getVitalId. Other rows use their primary key parsed as a long,
        // and rows whose key is null are skipped.
        if(object instanceof PatientVital) {
          allIds.add(Long.valueOf(((PatientVital) object).getVitalId()));
        } else if (((XtrSQLWrapper) object).getPrimaryKeyValue() != null) {
          allIds.add(Long.parseLong(((XtrSQLWrapper) object).getPrimaryKeyValue()));
        }
      }
    }
    return allIds;
  }
}
