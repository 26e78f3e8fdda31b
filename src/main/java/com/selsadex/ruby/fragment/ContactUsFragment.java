/*
 * Shows the contacts of one account location grouped by type, one section per type, and turns a
 * tapped contact into an email, browser or dialer intent. onActivityCreated reads the location and
 * account ids, then loadContacts builds a sectioned adapter from the map and keeps that map in
 * contactsByType. onItemClick reads the section and row back from the tapped view's tag and
 * indexes the same map, so both must see its keys in the same order.
 */
package com.selsadex.ruby.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.model.AccountContact;
import com.selsadex.ruby.R;
import com.selsadex.ruby.adapters.ListDividerAdapter;
import com.selsadex.view.custom.XtrHeaderView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactUsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XtrHeaderView.HeaderViewActionListener {

	private Context activityContext;
	private Context appContext;

	private ListView listView;
	/**
	 * Contact lists keyed by type, set only by loadContacts; section index n refers to the nth key
	 * of its key set.
	 */
	HashMap<String, ArrayList<AccountContact>> contactsByType;
	private String logTag = "ContactusForLocation";
	private String locationId;
	private String accountId;
	private ListDividerAdapter segmentAdapter;
	private XtrHeaderView headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contactus_for_location, null);
		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		listView = (ListView) view
				.findViewById(R.id.listViewForContactusForLocation);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		activityContext = getActivity();
		appContext = getActivity().getApplicationContext();

		// Without arguments both ids stay null and are still passed to the contact lookup.
		Bundle extras = getArguments();
		if (extras != null) {
			locationId = extras.getString("location_id");
			accountId = extras.getString("account_id");
			PrxLogger.i(logTag, "Location Id :-" + locationId);
			PrxLogger.i(logTag, "Account Id :-" + accountId);
		}
		loadContacts();

		headerView.setActionListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// Views whose tag is missing or not a HashMap are ignored. The map must hold Integer
		// segment and row entries, since unboxing a missing one throws NullPointerException.
		if (v.getTag() == null || !(v.getTag() instanceof HashMap)) {
			return;
		}
		HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();
		int segment = (Integer) data.get("segment");
		int row = (Integer) data.get("row");
		// Rebuilding the key array from the same unchanged map repeats the order used in
		// loadContacts, so segment picks the section that was shown; e.g. with keys Email then
		// Website, segment 1 and row 0 pick the first website.
		String[] keySet = contactsByType.keySet().toArray(
				new String[contactsByType.size()]);
		ArrayList<AccountContact> list = new ArrayList<AccountContact>();
		list = contactsByType.get(keySet[segment]);
		AccountContact contact = list.get(row);
		String type = keySet[segment];
		String typedText = contact.getContact().trim();
		// Email and Website match case-insensitively, while phone types match on a case-sensitive
		// substring, e.g. "Fax Number" dials; any other type does nothing.
		if (type.equalsIgnoreCase("Email")) {
			// Goes through a chooser, filled in with the address and an empty subject and body.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent
					.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { typedText });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));

		} else if (type.equalsIgnoreCase("Website")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(typedText));
			startActivity(intent);
		} else if (type.contains("Number") || type.contains("Telephone")) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// The trimmed contact text is dialed as a tel: URI; ACTION_DIAL opens the dialer
			// without placing the call.
			intent.setData(Uri.parse("tel:" + typedText));
			startActivity(intent);
		}
	}

	/**
	 * Adapter for one section's rows; each row shows the contact text of the AccountContact at the
	 * same position.
	 */
	public class ContactusForLocationAdapter extends BaseAdapter {

		private ArrayList<AccountContact> contacts;
		private ViewHolder holder;

		public ContactusForLocationAdapter(ArrayList<AccountContact> alistfile) {
			this.contacts = alistfile;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a row and tags it with a new ViewHolder that holds its text view.
			LayoutInflater infalInflater = (LayoutInflater) activityContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.contactus_for_location_row, parent, false);
			holder = new ViewHolder();
			holder.contactText = (TextView) convertView
					.findViewById(R.id.txtContactUsForLocation);
			convertView.setTag(holder);
			if (contacts != null) {
				holder.contactText.setText(contacts.get(position).getContact());
			}

			return convertView;
		}
	}

	/**
	 * Fetches contacts grouped by type for the current ids. If the lookup returns null, no adapter
	 * is attached and contactsByType keeps its previous value.
	 */
	private void loadContacts() {
		HashMap<String, ArrayList<AccountContact>> contactsByType = AccountContact
				.getHandler().getAccountContacts(locationId, accountId);

		if (contactsByType != null) {
			segmentAdapter = new ListDividerAdapter(activityContext);

			// set Keys from Map
			String[] keySet = contactsByType.keySet().toArray(
					new String[contactsByType.size()]);
			// get the data below the key
			for (int keySetCounter = 0; keySetCounter < contactsByType.size(); keySetCounter++) {
				// Each key becomes a section bar titled with the type, followed by that type's
				// rows; sections are added in key-set order.
				String keyEntry = keySet[keySetCounter];
				ArrayList<AccountContact> contactInfo = new ArrayList<AccountContact>();
				contactInfo = contactsByType.get(keyEntry);
				ContactusForLocationAdapter contactAdapter = new ContactusForLocationAdapter(
						contactInfo);
				segmentAdapter.addSegmentBar(keyEntry, contactAdapter);
			}
			// Stored only after the sections are built, so onItemClick indexes the same map that
			// filled the list.
			this.contactsByType = contactsByType;
			listView.setAdapter(segmentAdapter);
		}

	}

	public class ViewHolder {
		TextView contactText;
	}

	@Override
	public void onBack() {
		getActivity().onBackPressed();
	}

	@Override
	public void onProfileImageClick() {
	}

	@Override
	public void onAddressLabelClick() {
	}

	@Override
	public void onRightImageActionClick() {
	}

	@Override
	public void onRightImageExtraActionClick() {
	}

	@Override
	public void onLeftButtonActionClick() {
	}

	@Override
	public void onRightButtonActionClick() {
	}
}
