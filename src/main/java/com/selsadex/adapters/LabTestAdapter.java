/*
 * Fills list rows for PatientLabtest items: a planned or completed status from the PSCR check, a
 * prescriber line, and a "to do on" or "done on" line with the recommended date cut down to day,
 * month and year.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class LabTestAdapter extends FamilyDataAdapter {
	
	
	 public LabTestAdapter(Context context,ArrayList<XtrSQLWrapper> items){
		 super(context,items);
		 
	 }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = super.getView(position, convertView, parent);
		
		PatientLabtest current = (PatientLabtest) getItem(position);
		
		String testName=current.getDescription();
		String onDate=current.getRecommendedDate();
		String subTitle2="";
		String recommendedBy=current.getRecommendedBy();
		 // Falls back to the sharing source when no recommender is set; if both are empty, the
		 // subtitle reads "Me".
		 if(TextUtils.isEmpty(recommendedBy))
				recommendedBy=current.getSharedBy();
		String date="";
		if(!DeviceUtilities.isNullOrEmpty(onDate)){
		date=DeviceUtilities.changeDateFormat(onDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
		}
		if(current.isFromSharing())
			holder.verifiedImage.setVisibility(View.VISIBLE);
		else
			holder.verifiedImage.setVisibility(View.GONE);	
		// Any status other than PSCR, null included, shows as completed.
		if(current.getStatus()==PatientLabtest.LABTEST_STATUS.PSCR){
		holder.rightTitle.setText(context.getString(R.string.planned));
		 subTitle2=context.getString(R.string.toDo_on)+" "+date;			
		}else{
			holder.rightTitle.setText(context.getString(R.string.completed));
			subTitle2=context.getString(R.string.done_on) +" "+date;
		}
		holder.titleName.setText(testName);
		holder.subTitle1.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(recommendedBy))
		holder.subTitle1.setText((context.getResources().getString(R.string.PrescribedBy)+" "+recommendedBy));
		else
		holder.subTitle1.setText("Me");
		// subTitle2 always holds a label plus a space at this point, so this check always shows
		// it, with an empty date when onDate was missing.
		if(TextUtils.isEmpty(subTitle2)){
			holder.subTitle2.setVisibility(View.GONE);
		 }else{
			holder.subTitle2.setVisibility(View.VISIBLE);
		 holder.subTitle2.setText(subTitle2);
		 }
		return returnView;
	}

}
