/*
 * Adapter that shows each city name in a row layout chosen by the caller, which must contain
 * txtLocationName. setCityList swaps the list without telling the view.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.xtremum.R;

import java.util.ArrayList;

/** Lists city names; it holds the caller's list, so changes to it show after notifyDataSetChanged. */
public class ListCityAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutId;
	private ArrayList<String> cityList;

	public ListCityAdapter(Context context, int layoutId, ArrayList<String> cityList) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.cityList = cityList;
	}

	/**
	 * Unlike SpecialityAdapter, this does not call notifyDataSetChanged, so the caller must call
	 * it.
	 */
	public void setCityList(ArrayList<String> cityList) {
		this.cityList = cityList;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public String getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout passed to the constructor must have a TextView with id
			// txtLocationName, or the cast below fails.
			convertView = inflater.inflate(layoutId, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txtLocationName)).setText(getItem(position));
		return convertView;
	}
}
