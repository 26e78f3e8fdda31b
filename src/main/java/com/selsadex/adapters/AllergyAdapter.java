/*
 * Fills the shared list row for PatientAllergy items: a status text on the right, the allergy name
 * as the title, a verified image for shared items, and a reaction subtitle only when the reaction
 * is non-blank.
 */
package com.selsadex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.R;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.XtrSQLWrapper;

import java.util.ArrayList;

public class AllergyAdapter extends FamilyDataAdapter {
	ArrayList<PatientAllergy> allergies = new ArrayList<>();

	public AllergyAdapter(Context context, ArrayList<XtrSQLWrapper> items) {
		super(context, items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base call inflates or reuses the row, resets the optional views and points the
		// holder field at this row's views; the lines below write through that field.
		View returnView = super.getView(position, convertView, parent);
		PatientAllergy current = (PatientAllergy) getItem(position);
		String allergyName = current.getAllergyName();
		if (current.getIsActive())
			holder.rightTitle.setText(context.getString(R.string.Active));
		else
			holder.rightTitle.setText(context.getString(R.string.Resolved));

		if (current.isFromSharing())
			holder.verifiedImage.setVisibility(View.VISIBLE);
		else
			holder.verifiedImage.setVisibility(View.GONE);

		holder.titleName.setText(allergyName);
		// A null or whitespace-only reaction hides the subtitle, so a recycled row can't keep
		// showing the previous item's text.
		if(current.getReactionName()!=null && current.getReactionName().trim().length()>0){
			holder.subTitle1.setText(current.getReactionName());
			holder.subTitle1.setVisibility(View.VISIBLE);
		}
		else
			holder.subTitle1.setVisibility(View.GONE);
			
		return returnView;
	}

}
