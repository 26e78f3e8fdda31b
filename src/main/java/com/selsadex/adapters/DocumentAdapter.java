/*
 * Fills list rows for PatientDocument items with the file name and the creation date cut down to
 * day, month and year. When sharing mode is off, an icon chosen by file type replaces the
 * checkbox.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.model.PatientDocument;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;

import java.util.ArrayList;

public class DocumentAdapter extends FamilyDataAdapter {
	

	 public DocumentAdapter(Context context,ArrayList<XtrSQLWrapper> items){
		 super(context,items);
		 
	 }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = super.getView(position, convertView, parent);
		
		PatientDocument current = (PatientDocument) getItem(position);
		
		String documentName=current.getFileName();
		String uploadDate=current.getCreationDate();
		
		// Converts from the first pattern to the second, e.g. "05 Mar, 2020 10:15:30 AM" becomes
		// "05 Mar, 2020".
		uploadDate=DeviceUtilities.changeDateFormat(uploadDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
		if(current.isFromSharing())
			holder.verifiedImage.setVisibility(View.VISIBLE);
		else
			holder.verifiedImage.setVisibility(View.GONE);
		holder.titleName.setText(documentName);
		holder.subTitle1.setVisibility(View.VISIBLE);
		holder.subTitle1.setText(uploadDate);
		// In sharing mode the base class shows the checkbox container, so the type icon is set up
		// only when sharing is off.
		if(!sharingEnabled){
			holder.stateImage.setVisibility(View.VISIBLE);
			holder.flipCheckBoxContainer.setVisibility(View.GONE);
		holder.stateImage.setImageResource(XtrBitmapUtil.getDocumentTypeImage(current.getFileType()));
		}
		
		return returnView;
	}

}
