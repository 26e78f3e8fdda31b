/*
 * Lists locations, each row showing the location name followed by one nested row per contact of
 * every service there. getView reuses each row through a holder stored in its tag, rebuilds the
 * nested rows on every bind, and wires each nested row to a call confirmation dialog for that
 * contact's value. Rows are read straight from whichever list setLocationList last supplied.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.selsadex.model.AccountServiceContact;
import com.selsadex.model.AccountServices;
import com.selsadex.model.Location;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.LinkedList;

public class LocationEmergencyServicesAdapter extends BaseAdapter {

	LocationViewHolder holder;
	Activity activity;
	private LinkedList<Location> locations;
	private Context context;
	private LayoutInflater inflater;

	private final class LocationViewHolder {
		XtrTextView titleText;
		LinearLayout servicesLayout;

	}

	public LocationEmergencyServicesAdapter(Activity activity,
			LinkedList<Location> locations) {
		this.activity = activity;
		// Inflation uses the application context, while the activity itself is kept because it is
		// what gets passed to the call confirmation dialog.
		this.context = activity.getApplicationContext();
		this.locations = locations;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference; rows change once the list view redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setLocationList(LinkedList<Location> list) {
		locations = list;
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_emergency_contact,
					null, false);
			holder = new LocationViewHolder();
			holder.titleText = (XtrTextView) convertView
					.findViewById(R.id.txtTitle);
			holder.servicesLayout = (LinearLayout) convertView
					.findViewById(R.id.lnrServices);
			convertView.setTag(holder);
		} else {
			holder = (LocationViewHolder) convertView.getTag();
		}
		Location emergencyContact = getItem(position);
		holder.titleText.setText(emergencyContact.getLocation_name());

		// One row per contact of every service at this location
		final LinearLayout servicesLayout = holder.servicesLayout;
		// A recycled row still holds the nested rows of the location it showed before; without
		// clearing them, they would pile up alongside the new ones.
		servicesLayout.removeAllViews();
		for (final AccountServices accountService : emergencyContact
				.getServiceList()) {
			// A service with two contacts yields two nested rows, both labelled with the same
			// service name but showing different contact values.
			for (AccountServiceContact contact : accountService
					.getContactForAccountService()) {

				View serviceView = inflater.inflate(
						R.layout.include_text_with_left_right_image, null);
				XtrTextView txtLabel = (XtrTextView) serviceView
						.findViewById(R.id.txtLabel);
				XtrTextView txtSubtext = (XtrTextView) serviceView
						.findViewById(R.id.txtSubtext);
				XtrButton btnRight = (XtrButton) serviceView
						.findViewById(R.id.btnRight);

				// Held in a final local so the anonymous click listener can capture it; each
				// nested row keeps its own contact value.
				final String contactValue = contact.getContact();

				txtLabel.setText(accountService.getService_name());
				txtSubtext.setText(contactValue);
				serviceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DeviceUtilities
								.showCallConfirmationDialog(activity, contactValue);
					}
				});
				btnRight.setVisibility(View.GONE);
				servicesLayout.addView(serviceView);
			}
		}

		return convertView;
	}
}
