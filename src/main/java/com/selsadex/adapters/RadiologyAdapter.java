/*
 * Fills list rows for PatientImaging items with the description, a planned or completed status,
 * and a subtitle that pairs "to do on" or "done on" with the date cut down to day, month and year.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class RadiologyAdapter extends FamilyDataAdapter {
	ArrayList<PatientImaging> images = new ArrayList<PatientImaging>();

	
	 public RadiologyAdapter(Context context,ArrayList<XtrSQLWrapper> items){
		 super(context,items);
		 
	 }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = super.getView(position, convertView, parent);
		PatientImaging current = (PatientImaging) getItem(position);
		// Holds the subtitle built below: a label, a space and the date, where the date may be
		// empty.
		String err="";
		
		
		String description = current.getDescription();
		String onDate=current.getonDate();
		String date="";
		if(!DeviceUtilities.isNullOrEmpty(onDate)){
		date=DeviceUtilities.changeDateFormat(onDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
		}
		 
		
		if(current.isFromSharing())
			holder.verifiedImage.setVisibility(View.VISIBLE);
		else
			holder.verifiedImage.setVisibility(View.GONE);
		
		 // Only PSCR counts as planned; any other status, null included, shows as completed.
		 if(current.getStatus()==PatientImaging.IMAGING_STATUS.PSCR){
			
			 holder.rightTitle.setText(context.getString(R.string.planned));
			 err=context.getString(R.string.toDo_on)+" "+date;
			
			 
		 }
		 else{
			 holder.rightTitle.setText(context.getString(R.string.completed));
			 err=context.getString(R.string.done_on) +" "+date;
			
		 }
		
		 holder.titleName.setText(description); 
		 holder.subTitle1.setVisibility(View.VISIBLE);
		 holder.subTitle1.setText(err);
		
		return returnView;
	}
	
	

}
