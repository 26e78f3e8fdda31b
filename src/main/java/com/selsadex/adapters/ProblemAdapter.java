/*
 * Fills list rows for PatientProblem items with the short name, or the description when the short
 * name is empty. It also shows an active or resolved status, a verified image for shared items,
 * and the diagnosis date.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class ProblemAdapter extends FamilyDataAdapter {
	ArrayList<PatientProblem> problems = new ArrayList<PatientProblem>();
	
	public ProblemAdapter(Context context,ArrayList<XtrSQLWrapper> items){
		 super(context,items);		 
	 }	
	
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = super.getView(position, convertView, parent);
		PatientProblem current = (PatientProblem) getItem(position);
		 String problemSName = current.getShortName();
			if(TextUtils.isEmpty(problemSName))
				problemSName=current.getDescription();
			 
				String activeStatus=context.getString(R.string.Active);
				String resolvedStatus=context.getString(R.string.Resolved);	
				
				String diagnosedOn=""; 
				
				// Compares the stored status with the localized Active string, ignoring case;
				// anything else, null included, shows Resolved.
				if(current.getStatus()!=null && current.getStatus().equalsIgnoreCase(activeStatus)){					
					 holder.rightTitle.setText(activeStatus);					 
				 }
				 else{
					 holder.rightTitle.setText(resolvedStatus);
				 }
			
				if(current.isFromSharing())
					holder.verifiedImage.setVisibility(View.VISIBLE);
				else
					holder.verifiedImage.setVisibility(View.GONE);	
				
				 holder.titleName.setText(problemSName);
				 
				 
				// The date is converted to day, month and year only when it is present; otherwise
				// diagnosedOn stays empty.
				if(!DeviceUtilities.isNullOrEmpty(current.getDiagnosedOn())){
					holder.subTitle1.setVisibility(View.VISIBLE);
					diagnosedOn=DeviceUtilities.changeDateFormat(current.getDiagnosedOn(), "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
					
					holder.subTitle1.setText(diagnosedOn);
				}
					 
				 // subTitle1 ends up visible in every case, with an empty string when there is no
				 // diagnosis date.
				 holder.subTitle1.setVisibility(View.VISIBLE);
				 holder.subTitle1.setText(diagnosedOn);
		
	
		return returnView;
	}
}
