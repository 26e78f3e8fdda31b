/*
 * Shows a read-only preview of shared patient records as an expandable list: each key of the
 * supplied map becomes a group header, and each element of that key's list becomes a child row.
 * getChildView picks how to fill a row by testing the element's runtime type against the
 * medication, allergy, problem, lab test, imaging, vital, visit history and close-chart file
 * models. It fills a title, up to two subtitles and an attachment icon. Dates are reformatted to a
 * day, full month and year, then passed to getDateSuffix, which superscripts a day suffix. The
 * status id that marks active medications is looked up once, when the adapter is built.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selsadex.R;
import com.selsadex.model.CloseChartFile;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientVisitHistory;
import com.selsadex.model.PatientVital;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SharedDataPreviewAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Holds the rows of every section; the lists are read again on each call, so changes to their
     * contents show once the list is told the data changed, while the set of sections stays as it
     * was at construction.
     */
    private LinkedHashMap<String, ArrayList<? extends Object>> sectionData;
    /**
     * Copy of the map's keys taken in the constructor, in the LinkedHashMap's insertion order, so
     * group positions follow the order the sections were put in; keys added to the map later are
     * not seen.
     */
    private ArrayList<String> groupTitles;
    /**
     * Id of the status with code ACT, compared with each medication's status id to decide whether
     * that row shows a subtitle.
     */
    private int activeStatusId;

    public SharedDataPreviewAdapter(Context context, LinkedHashMap<String, ArrayList<? extends Object>> sectionData) {
        this.context = context;
        this.sectionData = sectionData;
        groupTitles = new ArrayList<>(sectionData.keySet());
        activeStatusId = Mlov.getHandler().getMlovIdByMlovCode("ACT");
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The list is found through the title at this position, and every title came from the
        // map's keys, so the lookup always finds a key; a null list stored under a key would throw
        // here.
        return ((ArrayList<Object>) sectionData.get(groupTitles.get(groupPosition))).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Elements come back untyped; getChildView decides how to draw each one by instanceof
        // checks.
        ArrayList<Object> list = (ArrayList<Object>) sectionData.get(groupTitles.get(groupPosition));
        return list.get(childPosition);
    }

    /**
     * Group and child ids are just positions, which is why hasStableIds returns false; child ids
     * also repeat across groups.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is reused as is, so its text, arrow and background must be set on
        // every call, as below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_shared_data_title, null);
        }
        String sectionTitle = getGroup(groupPosition);
        XtrTextView txtTitle = (XtrTextView) convertView.findViewById(R.id.txtLabelName);
        ImageView img = (ImageView) convertView.findViewById(R.id.imgIndicator);
        txtTitle.setText(sectionTitle);
        RelativeLayout rltTopView = (RelativeLayout) convertView.findViewById(R.id.rltTopView);
        // An expanded header uses the top-rounded background so it joins the child rows under it,
        // and a collapsed one uses the fully rounded background.
        if (isExpanded) {
            img.setImageResource(R.drawable.ic_arrow_up);
            rltTopView.setBackground(context.getResources().getDrawable(R.drawable.expandable_top_drawable));
        } else {
            img.setImageResource(R.drawable.ic_arrow_down_selection);
            rltTopView.setBackground(context.getResources().getDrawable(R.drawable.expandable_all_drawable));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_shared_data_detail, null);
        }
        Object obj = getChild(groupPosition, childPosition);
        XtrTextView txtTitle = (XtrTextView) convertView.findViewById(R.id.txtTitleName);
        XtrTextView txtSubTitle1 = (XtrTextView) convertView.findViewById(R.id.txtSubTitle1);
        XtrTextView txtSubTitle2 = (XtrTextView) convertView.findViewById(R.id.txtSubTitle2);
        ImageView imgAttachment = (ImageView) convertView.findViewById(R.id.imgAttachment);
        // The attachment icon is hidden and the title shown before the type branches because a
        // recycled row may come from another section; branches that need the icon turn it back on.
        imgAttachment.setVisibility(View.GONE);
        txtTitle.setVisibility(View.VISIBLE);
        // The last row of a group gets the bottom-rounded background that closes the card opened
        // by the expanded header, and other rows get square corners; with 3 children only position
        // 2 is rounded.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            convertView.setBackground(context.getResources().getDrawable(R.drawable.expandable_bottom_drawable));
        } else {
            convertView.setBackground(context.getResources().getDrawable(R.drawable.expandable_strait_corner));
        }
        if (obj instanceof PatientMedication) {
            txtSubTitle2.setVisibility(View.GONE);
            txtSubTitle1.setVisibility(View.VISIBLE);
            PatientMedication patientMed = (PatientMedication) obj;
            String label = patientMed.getBrandName();
            String unit = patientMed.getStrengthUnit() != null ? patientMed.getStrengthUnit() : "";
            // A missing strength value gives an empty strength, which the check below
            // filters out. For example, brand "Aspirin", value 500 and unit "mg" give
            // "Aspirin(500mg)".
            String strength = patientMed.getStrengthValue() != null ? patientMed.getStrengthValue() + unit : "";
            if (strength != null && strength.length() > 0 && !strength.equalsIgnoreCase("null")) {
                label += "(" + strength + ")";
            }
            txtTitle.setText(label);
            // The subtitle appears only for active medications: an active one with a start date
            // reads as active since that date, and an active one without a start date shows the
            // discontinue text.
            if (patientMed.getStatusId() == activeStatusId) {
                if (!DeviceUtilities.isNullOrEmpty(patientMed.getStartDate())) {
                    // The stored date is asked to be reformatted from a day, short month, year and
                    // time pattern to a two-digit day, full month and year, the three-part shape
                    // that getDateSuffix splits.
                    String sinceDate = DeviceUtilities.changeDateFormat(patientMed.getStartDate(), "dd MMM, yyyy hh:mm:ss a",
                            "dd MMMM yyyy");
                    txtSubTitle1.setText(context.getString(R.string.active_since) + " " + getDateSuffix(sinceDate));
                } else {
                    txtSubTitle1.setText(context.getString(R.string.discontinue));
                }
            } else {
                txtSubTitle1.setVisibility(View.GONE);
            }
        } else if (obj instanceof PatientAllergy) {
            txtSubTitle2.setVisibility(View.GONE);
            PatientAllergy patientAllergy = (PatientAllergy) obj;
            String label = patientAllergy.getAllergyName();
            txtTitle.setText(label);
            String reactionName = patientAllergy.getReactionName();
            // The reaction line is shown only when a reaction name is present, so an allergy with
            // no reaction shows just its name.
            if (!TextUtils.isEmpty(reactionName)) {
                txtSubTitle1.setVisibility(View.VISIBLE);
                txtSubTitle1.setText(reactionName);
            } else {
                txtSubTitle1.setVisibility(View.GONE);
            }

        } else if (obj instanceof PatientProblem) {
            txtSubTitle1.setVisibility(View.VISIBLE);
            PatientProblem patientProb = (PatientProblem) obj;
            String label = patientProb.getDescription();
            txtTitle.setText(label);
            String activeRes = context.getString(R.string.Active);
            String resolvedRes = context.getString(R.string.Resolved);

            // Status is compared case-insensitively with the localized Active text; any other
            // status, including null, is shown as Resolved.
            if (patientProb.getStatus() != null && patientProb.getStatus().equalsIgnoreCase(activeRes)) {
                txtSubTitle1.setText(activeRes);
            } else {
                txtSubTitle1.setText(resolvedRes);
            }
            // The second subtitle carries the diagnosis date and is hidden when none is stored.
            if (!DeviceUtilities.isNullOrEmpty(patientProb.getDiagnosedOn())) {
                txtSubTitle2.setVisibility(View.VISIBLE);
                String diagonosedDate = DeviceUtilities.changeDateFormat(patientProb.getDiagnosedOn(), "dd MMM, yyyy hh:mm:ss a",
                        "dd MMMM yyyy");
                txtSubTitle2.setText(getDateSuffix(diagonosedDate));
            } else {
                txtSubTitle2.setVisibility(View.GONE);
            }

        } else if (obj instanceof PatientLabtest) {
            txtSubTitle1.setVisibility(View.VISIBLE);
            txtSubTitle2.setVisibility(View.GONE);
            PatientLabtest patientLabtest = (PatientLabtest) obj;
            String label = patientLabtest.getDescription();
            txtTitle.setText(label);
            if (!DeviceUtilities.isNullOrEmpty(patientLabtest.getRecommendedDate())) {
                String testDate = DeviceUtilities.changeDateFormat(patientLabtest.getRecommendedDate(), "dd MMM, yyyy hh:mm:ss a",
                        "dd MMMM yyyy");
                txtSubTitle1.setText(getDateSuffix(testDate));
            } else {
                txtSubTitle1.setVisibility(View.GONE);
            }
            // The attachment icon marks a lab test with at least one report; a null or empty
            // report list leaves it hidden.
            if (patientLabtest.getPatientLabtestReports() != null && patientLabtest.getPatientLabtestReports().size() > 0) {
                imgAttachment.setVisibility(View.VISIBLE);
            } else
                imgAttachment.setVisibility(View.GONE);

        } else if (obj instanceof PatientImaging) {
            txtSubTitle2.setVisibility(View.GONE);
            PatientImaging patientImaging = (PatientImaging) obj;
            String label = patientImaging.getDescription();
            txtTitle.setText(label);
            if (!DeviceUtilities.isNullOrEmpty(patientImaging.getonDate())) {
                txtSubTitle1.setVisibility(View.VISIBLE);
                String onDate = DeviceUtilities.changeDateFormat(patientImaging.getonDate(), "dd MMM, yyyy hh:mm:ss a",
                        "dd MMMM yyyy");
                txtSubTitle1.setText(getDateSuffix(onDate));
            } else
                txtSubTitle1.setVisibility(View.GONE);
            // Same report rule as for lab tests, applied to the imaging report list.
            if (patientImaging.getPatientImagingReports() != null && patientImaging.getPatientImagingReports().size() > 0) {
                imgAttachment.setVisibility(View.VISIBLE);
            } else
                imgAttachment.setVisibility(View.GONE);
        } else if (obj instanceof PatientVital) {
            txtSubTitle1.setVisibility(View.VISIBLE);
            txtSubTitle2.setVisibility(View.GONE);
            PatientVital patientVital = (PatientVital) obj;
            // Vital rows show the vital code as title and the value, turned into text, as the
            // first subtitle, while the second subtitle stays hidden.
            txtTitle.setText(patientVital.getVitalCode());
            txtSubTitle1.setText(patientVital.getVitalValue()+"");
            txtSubTitle2.setText(patientVital.getUpdatedDate());
        } else if (obj instanceof PatientVisitHistory) {
            PatientVisitHistory patientHistory = (PatientVisitHistory) obj;
            // A visit without a chief complaint hides the title line altogether, leaving only the
            // doctor and date lines.
            if (!DeviceUtilities.isNullOrEmpty(patientHistory.getChiefComplaint())) {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(patientHistory.getChiefComplaint());
            } else {
                txtTitle.setVisibility(View.GONE);
            }
            if (!DeviceUtilities.isNullOrEmpty(patientHistory.getOnDate())) {
                txtSubTitle2.setVisibility(View.VISIBLE);
                String diagosedDate = DeviceUtilities.changeDateFormat(patientHistory.getOnDate(), "dd MMM, yyyy hh:mm:ss a",
                        "dd MMMM yyyy");
                txtSubTitle2.setText(getDateSuffix(diagosedDate));
            } else {
                txtSubTitle2.setVisibility(View.GONE);
            }
            if (!DeviceUtilities.isNullOrEmpty(patientHistory.getDoctorName())) {
                txtSubTitle1.setVisibility(View.VISIBLE);
                // The doctor's name is prefixed with the localized doctor string.
                txtSubTitle1.setText(context.getString(R.string.dr_) + patientHistory.getDoctorName());
            } else {
                txtSubTitle1.setVisibility(View.GONE);
            }
            // Here the icon depends only on the attachment list being non-null, so an empty list
            // still shows it.
            if (patientHistory.getObjectAttachmentList() != null)
                imgAttachment.setVisibility(View.VISIBLE);
            else
                imgAttachment.setVisibility(View.GONE);
        } else if (obj instanceof CloseChartFile) {
            // Close-chart files show only the file path as title; both subtitle lines stay hidden.
            txtSubTitle1.setVisibility(View.GONE);
            txtSubTitle2.setVisibility(View.GONE);
            CloseChartFile file = (CloseChartFile) obj;
            txtTitle.setText(file.getFilePath());
            txtSubTitle2.setText(file.getEncounterDate());

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child click listeners on the list receive taps on any
        // row.
        return true;
    }

    /**
     * Expects at least three space-separated parts with a numeric first part, as the dd MMMM yyyy
     * pattern gives; fewer parts throw an index exception and a non-numeric day throws
     * NumberFormatException. For a day part of 05 the number 5 is passed to
     * DeviceUtilities.getDayNumberSuffix, and its result is placed right after the day text.
     */
    public SpannableString getDateSuffix(String dateString) {
        // split the date into day, month and year
        String[] date = dateString.split(" ");
        // extract the day number
        int dayNum = Integer.parseInt(date[0]);

        String newString = (date[0] + DeviceUtilities.getDayNumberSuffix(dayNum) + " " + date[1] + " " + date[2]);
        // The spans cover indices 2 to 4, which matches the suffix when the day has two digits, as
        // dd gives, and the suffix has two characters; with day 05 the suffix starts at index 2,
        // right after the digits.
        SpannableString spannableString = new SpannableString(newString);
        // set and apply the superscript span to the position of superscript
        spannableString.setSpan(new SuperscriptSpan(), 2, 4, 0);
        // make the superscript half font size
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 2, 4, 0);

        return spannableString;
    }
}
