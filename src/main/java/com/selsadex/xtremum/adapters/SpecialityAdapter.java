/*
 * Adapter that shows each DoctorSpecialization's name in a filtered-data row. It starts empty and
 * shows whatever list setSpecializationList hands it.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.model.DoctorSpecialization;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

/** Lists doctor specialisations by name. */
public class SpecialityAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Starts as an empty list, so getCount is 0 until a list is set.
	 */
	private ArrayList<DoctorSpecialization> specializations = new ArrayList<DoctorSpecialization>();

	public SpecialityAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, and refreshes the view at once; passing null
	 * makes getCount throw.
	 */
	public void setSpecializationList(ArrayList<DoctorSpecialization> specializations) {
		this.specializations = specializations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return specializations.size();
	}

	@Override
	public DoctorSpecialization getItem(int position) {
		return specializations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated once per recycled row; the label text is reset below on every call.
			convertView = inflater.inflate(R.layout.row_filtered_data, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txtLabelName)).setText(getItem(position).getSpecialization());
		return convertView;
	}
}
