/*
 * Fills a visit-history row on top of the row and holder built by the parent adapter. getView lets
 * the superclass inflate or recycle the view, then overwrites the encounter label, shared-record
 * badge, title, doctor and date for the PatientVisitHistory at that position. The OPD id has to be
 * set with setOPDID before rows are drawn, because each row is compared against its current value.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

/**
 * Provides the adapter for visit history List View
 */

public class VisitHistoryAdapter extends FamilyDataAdapter {

    int ipdId;
    int opdId;

    public int getIPDID() {
        return ipdId;
    }

    public int getOPDID() {
        return opdId;
    }

    public void setIPDID(int ipdid) {
        ipdId = ipdid;
    }

    public void setOPDID(int opdid) {
        opdId = opdid;
    }

    public VisitHistoryAdapter(Context context, ArrayList<XtrSQLWrapper> data) {
        super(context,data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        PatientVisitHistory obj = (PatientVisitHistory) getItem(position);
        String iPDStr = context.getString(R.string.IPD);
        String oPDStr = context.getString(R.string.OPD);


        // Only an encounter type equal to the stored OPD id is labelled OPD; every other type is
        // labelled IPD.
        if (obj.getEncounterTypeId() == opdId) {
            holder.rightTitle.setText(oPDStr);
        } else {
            holder.rightTitle.setText(iPDStr);
        }

        // Records that arrived through sharing show the verified image, and others hide it so
        // recycled rows do not keep it.
        if (obj.isFromSharing()) {
            holder.verifiedImage.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedImage.setVisibility(View.GONE);
        }

        // The title prefers the chief complaint and falls back to the doctor name. The doctor is
        // the subtitle only beside a chief complaint.
        holder.subTitle1.setVisibility(View.GONE);
        if (obj.getChiefComplaint() != null && obj.getChiefComplaint().trim().length() > 0) {
            holder.titleName.setText(obj.getChiefComplaint());
            if (obj.getDoctorName() != null && obj.getDoctorName().trim().length() > 0) {
                holder.subTitle1.setText(obj.getDoctorName());
                holder.subTitle1.setVisibility(View.VISIBLE);
            }
        } else if (obj.getDoctorName() != null && obj.getDoctorName().trim().length() > 0) {
            holder.titleName.setText(obj.getDoctorName());
        }

        String updatedDate = obj.getOnDate();
        String formatDate = "";
        // A missing date leaves an empty string, which still overwrites the date a recycled row
        // showed; a present one is reformatted to a day, short month and year.
        if (!DeviceUtilities.isNullOrEmpty(updatedDate)) {
            formatDate = DeviceUtilities.changeDateFormat(updatedDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
        }
        holder.subTitle2.setText(formatDate);
        holder.subTitle2.setVisibility(View.VISIBLE);

        return v;
    }
}
