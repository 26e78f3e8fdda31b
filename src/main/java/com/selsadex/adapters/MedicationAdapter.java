/*
 * Fills list rows for PatientMedication items: the brand name with its strength, ongoing or
 * discontinued status, and optional remark, frequency and tapering lines. Status is judged against
 * the id looked up once in the constructor for code "ACT".
 */
package com.selsadex.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selsadex.R;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class MedicationAdapter extends FamilyDataAdapter{
	
	private ViewGroup.LayoutParams dividerParams;
	private LinearLayout.LayoutParams weightParams;
	private int activeStatusId;
	 public MedicationAdapter(Context context,ArrayList<XtrSQLWrapper> items){
		 super(context,items);
		 int padding=DeviceUtilities.convertPxToDp(context.getApplicationContext(), 5);
		 dividerParams=new LinearLayout.LayoutParams(DeviceUtilities.convertPxToDp(context.getApplicationContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
		 // Zero width with weight 1.0 makes views share the row's width equally, with the
		 // converted 5-unit padding as side margins.
		 weightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		 weightParams.rightMargin=padding;
		 weightParams.leftMargin=padding;
		 activeStatusId= Mlov.getHandler().getMlovIdByMlovCode("ACT");
	 }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = super.getView(position, convertView, parent);
		
		PatientMedication current = (PatientMedication) getItem(position);
		
		// Only a non-blank remark is shown; otherwise subTitle1 stays hidden from the base reset.
		if(current.getRemark()!=null &&  current.getRemark().trim().length()>0)
		{
			holder.subTitle1.setVisibility(View.VISIBLE);
			holder.subTitle1.setText(current.getRemark());
		}
		
		String medicineName=current.getBrandName();
		String strength = current.getStrengthValue();
		// Skips an empty strength and the literal text "null"; e.g. brand "X" with strength
		// "500mg" becomes "X(500mg)".
		if(strength!=null && strength.length()>0 && !strength.equalsIgnoreCase("null"))
			medicineName += ("(" + strength + ")" );
		holder.titleName.setText(medicineName);
		if(current.isFromSharing())
			holder.verifiedImage.setVisibility(View.VISIBLE);
		else
			holder.verifiedImage.setVisibility(View.GONE);		
		// Any status id other than the one looked up for "ACT" shows as discontinued.
		if(current.getStatusId()==activeStatusId)
		holder.rightTitle.setText(context.getString(R.string.ongoing));
		else
		holder.rightTitle.setText(context.getString(R.string.discontinue));
		 String freq=current.getFrequency();
		 
		 if(TextUtils.isEmpty(freq)){
				holder.subTitle2.setVisibility(View.GONE);
			 }else{
				holder.subTitle2.setVisibility(View.VISIBLE);
			 holder.subTitle2.setText(freq);
			 }
		 if(current.isTapered()){
				holder.subTitle3.setVisibility(View.VISIBLE);
				holder.subTitle3.setText(context.getString(R.string.Tapering));
				
			}	else{
			
				holder.subTitle3.setVisibility(View.GONE);
			}
	 
		return returnView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
