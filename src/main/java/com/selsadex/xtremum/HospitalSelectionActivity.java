/*
 * Shows every hospital held by the application context, followed by one extra text row from the
 * AllHospital string, and returns the chosen hospital's index to the caller. onCreate builds the
 * shared items list that both the adapter and the click handler read by position. A tap on a
 * Hospital row looks its index up again in the context's list, then finishes with RESULT_OK and
 * that index in the "indexOfHospital" extra. Tapping the trailing text row does nothing, and back
 * finishes without setting a result.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.Hospital;
import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class HospitalSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Context appContext;
	private ListView listView;
	private ArrayList<Object> items;
	private HospitalAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_hopital_selection);
		appContext = getApplicationContext();
		items = new ArrayList<Object>();
		adapter = new HospitalAdapter();
		// The cast assumes the application object is a CoreSystemContext and throws
		// ClassCastException otherwise.
		ArrayList<Hospital> hospitalList = ((CoreSystemContext) appContext).getHospitalList();
		items.addAll(hospitalList);
		// The text row is appended last, so with 3 hospitals positions 0 to 2 are hospitals and
		// position 3 is the text row.
		items.add(getString(R.string.AllHospital));
		listView = (ListView) findViewById(R.id.lstHospital);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object object = items.get(position);
		if (object instanceof Hospital) {
			ArrayList<Hospital> hospitalList = ((CoreSystemContext) appContext).getHospitalList();
			// indexOf compares with equals against the context's current list, so the index
			// matches the row only while that list is unchanged since onCreate.
			int indexOfHospital = hospitalList.indexOf(object);
			Intent intent = new Intent();
			intent.putExtra("indexOfHospital", indexOfHospital);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	public class HospitalAdapter extends BaseAdapter {

		LayoutInflater inflater =  getLayoutInflater();
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, which is harmless because the click handler reads position,
			// not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			ViewHolder viewHolder;
			// A freshly inflated row caches its two TextViews in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_hospital_selection_section, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.txtLabelName);
				viewHolder.subNameText = (TextView) convertView.findViewById(R.id.txtSubLabelName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Object object = getItem(position);
			if (object instanceof String) {
				viewHolder.nameText.setText((String) object);
				viewHolder.subNameText.setVisibility(View.GONE);
			} else {
				// Visibility is reset in both branches because a recycled view may come from the
				// other kind of row.
				viewHolder.subNameText.setVisibility(View.VISIBLE);
				viewHolder.nameText.setText(((Hospital) object).getHospitalName());
				viewHolder.subNameText.setText(((Hospital) object).getArea());
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView nameText;
			TextView subNameText;
		}
	}
}
