/*
 * Adapter for a clinic list. Each row shows a Location's name and address from a row layout whose
 * direction button is hidden. getItemId gives the location id, not the position.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.model.Location;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

/** Lists the clinics (locations) a doctor works at: name and address. */
public class ClinicAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<Location> clinics;

	public ClinicAdapter(Context context, ArrayList<Location> clinics) {
		this.inflater = LayoutInflater.from(context);
		this.clinics = clinics;
	}

	@Override
	public int getCount() {
		return clinics.size();
	}

	@Override
	public Location getItem(int position) {
		return clinics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the model, so it does not change when the list order changes.
		return clinics.get(position).getLocation_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows keep the direction button hidden, since it is hidden once when the row
			// is first inflated.
			convertView = inflater.inflate(R.layout.row_clinic_location, parent, false);
			// The row's direction button would take the row's clicks.
			convertView.findViewById(R.id.btnDirection).setVisibility(View.GONE);
		}
		// Both texts are set on every call, because a recycled row still shows the last clinic it
		// held.
		Location clinic = getItem(position);
		((TextView) convertView.findViewById(R.id.txtClinicName)).setText(clinic.getLocation_name());
		((TextView) convertView.findViewById(R.id.txtClinicAddress)).setText(clinic.getAddress());
		return convertView;
	}
}
