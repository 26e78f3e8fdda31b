/*
 * Supplies a read-only expandable preview of shared data, one group per title key in the map and
 * one child row per item in that key's list. Group titles are copied from the map's keys at
 * construction, while children are read from the map on every call. Group rows show the title and
 * an up or down arrow by expanded state. Child rows pick their text by the item's runtime type,
 * covering medications, allergies, problems, lab tests, vitals, imported vitals and closed chart
 * files.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.selsadex.model.CloseChartFile;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientVital;
import com.selsadex.model.ShareData;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SharedDataPreviewAdapter extends BaseExpandableListAdapter {

	/*
	 * LinkedHashMap keeps insertion order, so groups are shown in the order
	 * they were added
	 */
	private LinkedHashMap<String, ArrayList<? extends Object>> childrenByGroup;
	/**
	 * Snapshot of the map's keys in insertion order; every group position indexes this list.
	 */
	private ArrayList<String> groupTitles;
	private Context context;

	/**
	 * Keys added to the map after construction are not shown, but changes to an existing key's
	 * list are, since children are looked up live.
	 */
	public SharedDataPreviewAdapter(Context context, LinkedHashMap<String,  ArrayList<? extends Object>> childrenByGroup) {
		this.context = context;
		this.childrenByGroup = childrenByGroup;
		this.groupTitles = new ArrayList<String>(childrenByGroup.keySet());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false; // disable child selection
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		 
		ArrayList<? extends Object> child = childrenByGroup.get(groupTitles.get(groupPosition));
		// The count is the size of the list stored under the title at this position; an empty list
		// gives 0 children.
		return child.size();
	}
	 

	@Override
	public String getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<? extends Object> child = childrenByGroup
				.get(groupTitles.get(groupPosition));

		return child.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returning false tells the list they may change
		// when data changes.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A recycled row is reused as is; a new one is inflated with no parent.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.row_shared_data_title, null);
		}

		String tilte = getGroup(groupPosition);
		XtrTextView txtTilte = (XtrTextView) convertView
				.findViewById(R.id.txtLabelName);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imgIndicator);
		txtTilte.setText(tilte);

		// The arrow reflects whether this group is currently open.
		if (isExpanded) {
			imageView.setImageResource(R.drawable.ic_up_arrow);
		} else {
			imageView.setImageResource(R.drawable.ic_arrow_down);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Child rows are recycled across item types, so each branch below sets the subtitles'
		// visibility itself.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.row_shared_data_detail, null);
		}
		// Types are checked in order; an item matching none of them leaves the row showing
		// whatever it was last bound to.
		Object obj = getChild(groupPosition, childPosition);
		XtrTextView txtTitle = (XtrTextView) convertView
				.findViewById(R.id.txtTitleName);
		XtrTextView txtSubTitle1 = (XtrTextView) convertView
				.findViewById(R.id.txtSubTitle1);
		XtrTextView txtSubTitle2 = (XtrTextView) convertView
				.findViewById(R.id.txtSubTitle2);
		if(obj instanceof PatientMedication){
			txtSubTitle1.setVisibility(View.GONE);
			txtSubTitle2.setVisibility(View.GONE);
			
			PatientMedication medication = (PatientMedication) obj;
			String name = medication.getBrandName();
			// A null strength value gives an empty strength, so only the brand name is shown. For
			// example, value 500 and unit mg give "Brand(500mg)".
			String strength = medication.getStrengthValue() != null ? medication.getStrengthValue() + (medication.getStrengthUnit() == null ? "" : medication.getStrengthUnit()) : "";
			String med_name ;
			// Besides empty text, a strength equal to the text "null" in any case also falls back
			// to the bare brand name.
			if (strength!=null && strength.length()>0 && !strength.equalsIgnoreCase("null")) 
				med_name = name + '(' + strength + ')';
			else
				med_name = name;
			txtTitle.setText(med_name);
			// Builds text such as status followed by " since " and the start date.
			txtSubTitle1.setText(medication.getStatus() + " since " + medication.getStartDate());
		}else if(obj instanceof PatientAllergy){
			txtSubTitle2.setVisibility(View.GONE);
		
			PatientAllergy allergy = (PatientAllergy) obj;
			 txtTitle.setText(allergy.getAllergyName());
			 String reason = allergy.getReactionName();
			 
			 // A non-empty reaction name is put in the first subtitle; an empty one leaves it
			 // unset.
			 if(!TextUtils.isEmpty(reason)){
				 txtSubTitle1.setVisibility(View.GONE);
				 txtSubTitle1.setText(reason); 
			 }else{
				 txtSubTitle1.setVisibility(View.GONE); 
			 }
		}else if(obj instanceof PatientProblem){
			txtSubTitle1.setVisibility(View.GONE);
			txtSubTitle2.setVisibility(View.GONE);
			PatientProblem patientProblem=(PatientProblem) obj;
			txtTitle.setText(patientProblem.getDescription());
			txtSubTitle1.setText(patientProblem.getStatus() + " since " + patientProblem.getDiagnosedOn());
		}else if(obj instanceof PatientLabtest){
			txtSubTitle1.setVisibility(View.GONE);
			txtSubTitle2.setVisibility(View.GONE);
			PatientLabtest patientLabtest=(PatientLabtest) obj;
			txtTitle.setText(patientLabtest.getDescription());
			// Prefixes the recommending source with the localized recommendby string and a space.
			txtSubTitle1.setText( context.getString(R.string.recommendby) +" "+ patientLabtest.getRecommendedBy());
		}else if(obj instanceof PatientVital){
			txtSubTitle1.setVisibility(View.VISIBLE);
			txtSubTitle2.setVisibility(View.GONE);
			PatientVital vital = (PatientVital) obj;
			txtTitle.setText(vital.getVitalCode());
			// Appending an empty string turns the value into text whatever its type.
			txtSubTitle1.setText(vital.getVitalValue()+"");
			txtSubTitle2.setText(vital.getUpdatedDate());
		}else if(obj instanceof ShareData.VitalToImport){
			txtSubTitle1.setVisibility(View.VISIBLE);
			txtSubTitle2.setVisibility(View.GONE);
			ShareData.VitalToImport vitalImport = (ShareData.VitalToImport) obj;
			txtTitle.setText(vitalImport.getVitalCode());
			txtSubTitle1.setText(vitalImport.getVitalValue()+"");
			// The imported vital's date object is shown through its toString form.
			txtSubTitle2.setText(vitalImport.getUpdatedDate().toString());
		}else if(obj instanceof CloseChartFile){
			txtSubTitle1.setVisibility(View.GONE);
			txtSubTitle2.setVisibility(View.GONE);
			CloseChartFile files = (CloseChartFile) obj;
			// The file path is used as the row title.
			txtTitle.setText(files.getFilePath());
			txtSubTitle2.setText(files.getEncounterDate());
		}

		return convertView;
	}

}
