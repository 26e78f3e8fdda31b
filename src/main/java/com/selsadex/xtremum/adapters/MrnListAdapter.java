/*
 * Lists patient MRNs, each row showing the identifier value and, when the assigning authority
 * matches a location's account code, that location's name and city. Only setMrnList sorts; the
 * constructors keep the list in the order given. The optional sourceName decides whether rows show
 * a selection marker.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsadex.model.Location;
import com.selsadex.model.PatientMRN;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.fragment.ViewLinkedHospitalMRNsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MrnListAdapter extends BaseAdapter {
	private ArrayList<PatientMRN> patientMrns;
	private LayoutInflater inflater;
	/**
	 * Left null by the two-argument constructor, which makes every row show the selection marker.
	 */
	private String sourceName;

	public MrnListAdapter(Context context, ArrayList<PatientMRN> patientLocations) {
		this.patientMrns = patientLocations;
		inflater = LayoutInflater.from(context);
	}

	public MrnListAdapter(Context context, ArrayList<PatientMRN> patientLocations, String sourceName) {
		this.patientMrns = patientLocations;
		inflater = LayoutInflater.from(context);
		this.sourceName = sourceName;
	}

	@Override
	public int getCount() {
		return patientMrns.size();
	}

	public ArrayList<PatientMRN> getMrnList() {
		return patientMrns;
	}

	/**
	 * Sorts the passed list in place by assigning authority in natural order before adopting it,
	 * so the caller's list is reordered too; authorities B, A, C become A, B, C.
	 */
	public void setMrnList(ArrayList<PatientMRN> patientLocations) {

		Collections.sort(patientLocations, new Comparator<PatientMRN>() {
			@Override
			public int compare(PatientMRN lhs, PatientMRN rhs) {
				return lhs.getAssigningAuthority().compareTo(rhs.getAssigningAuthority());
			}
		});

		this.patientMrns = patientLocations;
	}

	@Override
	public PatientMRN getItem(int index) {
		return patientMrns.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MrnViewHolder holder = null;
		if (convertView == null) {
			holder = new MrnViewHolder();
			convertView = inflater.inflate(R.layout.row_mrn_number, null);

			holder.primaryText = (XtrTextView) convertView.findViewById(R.id.txtMainContent);
			holder.secondaryText = (XtrTextView) convertView.findViewById(R.id.txtSubContent);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.imgSelect);
			convertView.setTag(holder);
		} else {
			holder = (MrnViewHolder) convertView.getTag();
		}

		PatientMRN mrn = getItem(position);
		holder.primaryText.setText(mrn.getIdentifierValue());
		// The MRN's assigning authority is used as an account code; a match with name Central and
		// city Riverton shows "Central, Riverton".
		Location location = new Location().getLocationByAccountCode(mrn.getAssigningAuthority());
		// When no location matches, the secondary text is cleared.
		if(location != null){
			holder.secondaryText.setText(location.getLocation_name() + ", " + location.getCity());	
		} else {
			holder.secondaryText.setText("");
		}

		// The selection marker is hidden when listing linked hospital MRNs
		if (sourceName != null && sourceName.equalsIgnoreCase(ViewLinkedHospitalMRNsFragment.class.getSimpleName()))
			holder.selectImage.setVisibility(View.GONE);
		else
			holder.selectImage.setVisibility(View.VISIBLE);

		return convertView;
	}

	private final class MrnViewHolder {
		XtrTextView primaryText;
		XtrTextView secondaryText;
		ImageView selectImage;
	}
}
