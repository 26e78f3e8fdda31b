/*
 * Lists a patient's past visits in the row_fragment_list layout. Each row shows a title chosen
 * from the chief complaint or the doctor name. The doctor name appears as the first subtitle only
 * when both exist, and the visit date is the second subtitle. Each row also has an OPD or IPD
 * label and a verified mark for visits that came from sharing. The OPD encounter id decides the
 * label, so it should be set through setOPDID before rows are drawn.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.model.PatientVisitHistory;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class VisitHistoryAdapter extends BaseAdapter {
    ArrayList<PatientVisitHistory> visits = new ArrayList<>();
    Context context;
    private LayoutInflater inflater;
    /**
     * Encounter type ids, both starting at 0. Only opdId is read by getView.
     */
    int ipdId, opdId;

    public int getIPDID() {
        return ipdId;
    }

    public int getOPDID() {
        return opdId;
    }

    public void setIPDID(int ipdId){
        this.ipdId = ipdId;
    }

    public void setOPDID(int opdId){
        this.opdId = opdId;
    }

    public VisitHistoryAdapter(Context context, ArrayList<PatientVisitHistory> visits) {
        this.context = context;
        this.visits = visits;
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return visits.size();
    }

    @Override
    public PatientVisitHistory getItem(int position) {
        return visits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitViewHolder visitViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_fragment_list, parent, false);
            visitViewHolder = new VisitViewHolder();

            visitViewHolder.titleView = (TextView) convertView.findViewById(R.id.txtTitleName);
            visitViewHolder.subtitleView1 = (TextView) convertView.findViewById(R.id.txtSubTitle1);
            visitViewHolder.subtitleView2 = (TextView) convertView.findViewById(R.id.txtSubTitle2);
            visitViewHolder.stateImage = (ImageView) convertView.findViewById(R.id.imgState);
            visitViewHolder.verifiedImage = (ImageView) convertView.findViewById(R.id.imgVerified);
            visitViewHolder.rightTitleView = (TextView) convertView.findViewById(R.id.txtRightTitle);
            convertView.setTag(visitViewHolder);
        } else {
            visitViewHolder = (VisitViewHolder) convertView.getTag();
        }
        PatientVisitHistory visit = getItem(position);
        String IPD = context.getString(R.string.IPD);
        String OPD = context.getString(R.string.OPD);
        // Any encounter type other than the OPD id is labelled IPD. While opdId is still 0, a
        // visit of type 0 reads OPD.
        if (visit.getEncounterTypeId() == opdId) {
            visitViewHolder.rightTitleView.setText(OPD);
        } else {
            visitViewHolder.rightTitleView.setText(IPD);
        }
        // Set both ways on every bind, because recycled rows may carry the previous visit's
        // visibility.
        if (visit.isFromSharing()) {
            visitViewHolder.verifiedImage.setVisibility(View.VISIBLE);
        } else {
            visitViewHolder.verifiedImage.setVisibility(View.GONE);
        }
        // The title uses the chief complaint first and the doctor name second. A string of only
        // whitespace counts as missing, and when both are missing the title is cleared.
        if (null != visit.getChiefComplaint() && visit.getChiefComplaint().trim().length() > 0) {
            visitViewHolder.titleView.setText(visit.getChiefComplaint());
        } else if (null != visit.getDoctorName() && visit.getDoctorName().trim().length() > 0) {
            visitViewHolder.titleView.setText(visit.getDoctorName());
            visitViewHolder.subtitleView1.setVisibility(View.GONE);
        } else {
            visitViewHolder.titleView.setText("");
        }
        // For example, a complaint of "Fever" with a doctor name shows Fever as the title and the
        // doctor below it. A blank complaint shows the doctor as the title and no first subtitle.
        if (null != visit.getChiefComplaint() && visit.getChiefComplaint().trim().length() > 0
                && null != visit.getDoctorName() && visit.getDoctorName().trim().length() > 0) {
            visitViewHolder.subtitleView1.setText(visit.getDoctorName());
            visitViewHolder.subtitleView1.setVisibility(View.VISIBLE);
        } else {
            visitViewHolder.subtitleView1.setVisibility(View.GONE);
        }


        String tempDate = visit.getOnDate();
        //convert date format, keeping only the date part
        if (!DeviceUtilities.isNullOrEmpty(tempDate)){
            // Keeps only the day, month and year of the stored value. A null or empty date shows
            // as an empty line, and the line is always visible.
            tempDate = DeviceUtilities.changeDateFormat(tempDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
        }else {
            tempDate = "";
        }

        visitViewHolder.subtitleView2.setText(tempDate);
        visitViewHolder.subtitleView2.setVisibility(View.VISIBLE);

        return convertView;
    }

    final class VisitViewHolder {
        TextView titleView, subtitleView1, subtitleView2, rightTitleView;
        ImageView stateImage, verifiedImage;
    }
}
