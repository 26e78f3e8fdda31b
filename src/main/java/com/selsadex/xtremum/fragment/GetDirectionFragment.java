/*
 * Shows a scrolling list of hospitals. Each row shows a name, a composed address and optional fax,
 * phone and email, with buttons to call, email or open a map for directions. onCreateView inflates
 * the screen and a separate header view that holds a filter button. onActivityCreated must run
 * after it: it attaches that header, fills the working list from the application context's
 * hospital list, binds the adapter and wires the buttons. The filter button opens a selection
 * fragment targeted at this one, and onActivityResult then rebuilds the working list that the
 * adapter reads directly.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.Hospital;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMapActivity;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

/**
 * Lists hospitals with their contact details and a button to get directions
 */
public class GetDirectionFragment extends BaseFragment implements
		OnClickListener {

	private SharedPreferenceManager preferenceManager;

	/**
	 * Passed to the selection fragment as its target request code and checked in onActivityResult
	 * to recognise that fragment's reply.
	 */
	private static final int REQUEST_CODE_HOSPITAL_SELECTION = 129;

	private TextView headerText;
	private TextView subHeaderText;
	private HospitalAdapter hospitalAdapter;
	/**
	 * Working list the adapter reads on every getCount and getItem; it is null until
	 * onActivityCreated fills it.
	 */
	private ArrayList<Hospital> hospitals;
	private ImageButton backButton;
	private XtrListView searchResultList; /* List showing the hospitals */
	/**
	 * Kept from onCreateView so the adapter can inflate rows long after that call returns.
	 */
	private LayoutInflater layoutInflater; /*to inflate xml layout to construct view dynamically */
	/**
	 * Inflated apart from the root layout and attached to the list as a header in
	 * onActivityCreated, so it scrolls with the rows.
	 */
	private View headerView;
	private Button selectHospitalButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_get_direction,
				container, false);
		headerText = (TextView) rootView.findViewById(R.id.txtHeader);
		subHeaderText = (TextView) rootView.findViewById(R.id.txtSubHeader);
		searchResultList = (XtrListView) rootView
				.findViewById(R.id.lstSearchResult);
		backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
		backButton.setImageResource(R.drawable.ic_back);
		backButton.setVisibility(View.VISIBLE);
		subHeaderText.setVisibility(View.VISIBLE);

		// No parent is given because the list view becomes its parent once it is added as a
		// header.
		headerView = layoutInflater.inflate(R.layout.header_fragment_emergency_service, null); 
		selectHospitalButton = (Button) headerView.findViewById(R.id.btnSelectManipalHosiptal);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
		final String locationAddress = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
		subHeaderText.setText(locationAddress);
		headerText.setText(getString(R.string.GetDirections));
		searchResultList.addHeaderView(headerView);
		hospitalAdapter = new HospitalAdapter();
		hospitals = new ArrayList<Hospital>();
		// The entries are copied into a separate list, so the clear in onActivityResult empties
		// only this copy and leaves the context's list whole.
		hospitals.addAll(((CoreSystemContext) appContext).getHospitalList());
		searchResultList.setAdapter(hospitalAdapter);
		selectHospitalButton.setText(getString(R.string.AllHospital));
		selectHospitalButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private final class ViewHolder {
		LinearLayout addressContainer;
		LinearLayout faxContainer;
		LinearLayout phoneContainer;
		LinearLayout emailContainer;
		TextView titleText;
		TextView addressText;
		TextView faxText;
		TextView phoneText;
		TextView emailText;
		Button emailButton;
		Button callButton;
		Button directionButton;
	}

	/**
	 * Adapter to show list of hospitals in the list
	 */
	public class HospitalAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so it only holds the row currently being bound.
		 */
		ViewHolder viewHolder;

		@Override
		public Hospital getItem(int position) {
			return hospitals.get(position);
		}

		@Override
		public int getCount() {
			return hospitals.size();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder built; otherwise the holder is read back from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.row_searched_hospital, null, false);
				viewHolder = new ViewHolder();
				viewHolder.addressContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrAddressContainer);
				viewHolder.faxContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrFaxContainer);
				viewHolder.phoneContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrPhoneContainer);
				viewHolder.emailContainer = (LinearLayout) convertView
						.findViewById(R.id.lnrEmailContainer);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.txtTitle);
				viewHolder.addressText = (TextView) convertView
						.findViewById(R.id.txtAddress);
				viewHolder.faxText = (TextView) convertView
						.findViewById(R.id.txtFax);
				viewHolder.phoneText = (TextView) convertView
						.findViewById(R.id.txtPhone);
				viewHolder.emailText = (TextView) convertView
						.findViewById(R.id.txtEmail);
				viewHolder.emailButton = (Button) convertView
						.findViewById(R.id.btnEmail);
				viewHolder.callButton = (Button) convertView
						.findViewById(R.id.btnCall);
				viewHolder.directionButton = (Button) convertView
						.findViewById(R.id.btnDirection);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Hospital item = getItem(position);
			final String hospitalName = item.getHospitalName();
			viewHolder.titleText.setText(hospitalName);

			// Starts from the city, with the area prefixed when present, then appends state,
			// country and zipcode only when non-empty; e.g. an empty area, city "Springfield",
			// state "IL" and no country or zipcode gives "Springfield, IL".
			String address;
			final String area = item.getArea();
			if (DeviceUtilities.isNullOrEmpty(area)) {
				address = item.getCity();
			} else {
				address = area + ", " + item.getCity();
			}
			final String state = item.getState();
			if (!DeviceUtilities.isNullOrEmpty(state)) {
				address = address + ", " + state;
			}
			final String country = item.getCountry();
			if (!DeviceUtilities.isNullOrEmpty(country)) {
				address = address + ", " + country;
			}
			final String zipcode = item.getZipcode();
			if (!DeviceUtilities.isNullOrEmpty(zipcode)) {
				address = address + ", " + zipcode;
			}
			viewHolder.addressText.setText(address);
			final String fax_number = item.getFax_number();
			// Each optional field sets visibility in both branches because a recycled row may
			// still show the previous hospital's state.
			if (DeviceUtilities.isNullOrEmpty(fax_number)) {
				viewHolder.faxContainer.setVisibility(View.GONE);
			} else {
				viewHolder.faxContainer.setVisibility(View.VISIBLE);
				viewHolder.faxText
						.setText(fax_number);
			}
			final String primaryNumber = item.getPrimary_number();
			// Without a primary number both the number and the call button are hidden, so no call
			// can start with an empty number.
			if (DeviceUtilities.isNullOrEmpty(primaryNumber)) {
				viewHolder.phoneContainer.setVisibility(View.GONE);
				viewHolder.callButton.setVisibility(View.GONE);
			} else {
				viewHolder.phoneContainer.setVisibility(View.VISIBLE);
				viewHolder.callButton.setVisibility(View.VISIBLE);
				viewHolder.phoneText
						.setText(primaryNumber);
			}
			final String email = item.getEmail();
			if (DeviceUtilities.isNullOrEmpty(email)) {
				viewHolder.emailContainer.setVisibility(View.GONE);
				viewHolder.emailButton.setVisibility(View.GONE);
			} else {
				viewHolder.emailContainer.setVisibility(View.VISIBLE);
				viewHolder.emailButton.setVisibility(View.VISIBLE);
				viewHolder.emailText.setText(email);
			}

			// The listeners are rebuilt on each bind so the captured number, email and item belong
			// to this position and not to the hospital a recycled row showed before.
			viewHolder.callButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DeviceUtilities.showCallConfirmationDialog(
							getActivity(), (primaryNumber));

				}
			});

			viewHolder.emailButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens an email with empty subject and body and this hospital's address as
					// the only recipient.
					DeviceUtilities.sendEmail(getActivity(), "",
							"", new String[] { email });

				}
			});
			// The address variable is reassigned above, so a final copy is needed for the
			// anonymous listener to capture it.
			final String locationAddress = address;
			viewHolder.directionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The map screen receives the hospital's coordinates and the composed address
					// under the keys "latitude", "longitude" and "address".
					Intent intent = new Intent(getActivity(), XtrMapActivity.class);
					intent.putExtra("latitude", item.getLatitude());
					intent.putExtra("longitude", item.getLongitude());
					intent.putExtra("address", locationAddress);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves both the filter button and the back button, told apart by view id;
		// other ids do nothing.
		switch (view.getId()) {
			case R.id.btnSelectManipalHosiptal:
				HospitalSelectionFragment fragment = new HospitalSelectionFragment();
				// Making this fragment the target lets the selection fragment send its choice back
				// to onActivityResult with this request code.
				fragment.setTargetFragment(this, REQUEST_CODE_HOSPITAL_SELECTION);
				((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
				break;
			case R.id.imgLeft:
				getActivity().onBackPressed();
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_HOSPITAL_SELECTION) {
			// -1, which is also the default when the extra is missing, means all hospitals; any
			// other value is an index into the context's full list.
			final int indexOfHospital = data.getIntExtra("indexOfHospital", -1);
			// Cleared first so that both branches replace the list contents rather than adding to
			// them.
			hospitals.clear();
			
			if (indexOfHospital == -1) {
				hospitals.addAll(((CoreSystemContext) appContext).getHospitalList());
				selectHospitalButton.setText(getString(R.string.AllHospital));
			} else {
				// The index refers to the context's full list, not the working list, which may
				// hold just one hospital.
				final Hospital hospital = ((CoreSystemContext) appContext).getHospitalList().get(indexOfHospital);
				hospitals.add(hospital);
				selectHospitalButton.setText(
						hospital.getHospitalName() + ", " + hospital.getCity());
			}
			
			// Tells the list the data changed so its rows are rebound from the new contents.
			hospitalAdapter.notifyDataSetChanged();
			
		}
		// Runs for every result, whether or not it matched the request code above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
