/*
 * Home search menu that lists the search categories the account may use and shows the current
 * address in its header. onActivityCreated builds searchTypes from every SEARCH_ITEMS_TYPE value,
 * keeping those whose account configuration flag in the database reads YES, then binds
 * SearchItemAdapter to that list. The fragment listens to SharedPreferenceManager from
 * onActivityCreated until onDestroyView, so any preference change, like an activity result,
 * redraws the header address. Tapping a category goes through the parent HomeContainerFragment: to
 * DoctorSearchFragment with the type when a CITY preference exists, otherwise to a
 * CitySelectionFragment.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents search list
 * 
 */
public class SearchItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XtrHeaderView.HeaderViewActionListener, PropertyChangeListener {

	private static final String TAG = SearchItemListFragment.class.getSimpleName();
	private XtrHeaderView headerView;
	private ListView listView;
	/**
	 * Categories shown in the list, in enum order after filtering; a row position indexes this
	 * list directly.
	 */
	private List<SearchType> searchTypes;
	private DatabaseHandler databaseHandler;
	private SearchItemAdapter adapter;
	private SharedPreferenceManager preferenceManager;
	private Context context;

	/**
	 * 
	 * @return Instance of SearchItemList.
	 */
	public static SearchItemListFragment newInstance() {
		SearchItemListFragment fragment = new SearchItemListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_item, container, false);
		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		listView = (ListView) view.findViewById(R.id.lstSearchItems);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The application context is cast to CoreSystemContext to reach the database handler, so
		// the app's Application object must be of that type.
		context = getActivity().getApplicationContext();
		// Created before loadSearchTypes fills it and before the adapter reads it.
		searchTypes = new LinkedList<SearchType>();
		databaseHandler = ((CoreSystemContext) context).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
		// Each preference change then calls propertyChange, which refreshes the address; the
		// listener is removed in onDestroyView.
		preferenceManager.addChangeListener(this);
		loadSearchTypes();
		headerView.setHeaderTitle(getString(R.string.search_item_screen_header));
		headerView.setActionListener(this);
		listView.setOnItemClickListener(this);
		// Built after loadSearchTypes so getCount sees the filled list.
		adapter = new SearchItemAdapter();
		listView.setAdapter(adapter);
		setAddress();
	}

	public void updateView(int operation) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Walks the SEARCH_ITEMS_TYPE values in declaration order and maps each known type to a
	 * display label and an account configuration key. Each key is looked up for
	 * Constants.accountCode and the result stored as the show value. For example, if
	 * SHOW_LAB_SEARCH reads anything other than "YES", LABORATORY is left out of the list.
	 */
	private void loadSearchTypes() {
		for (int i = 0; i < XtrSearchController.SEARCH_ITEMS_TYPE.values().length; i++) {
			XtrSearchController.SEARCH_ITEMS_TYPE s_type = XtrSearchController.SEARCH_ITEMS_TYPE.values()[i];
			SearchType searchType = new SearchType();
			String key = "";
			switch (s_type) {
			case DOCTOR:
				searchType.setSearchedLabel(getActivity().getResources().getString(R.string.doctors));
				key = "SHOW_DOCTOR_SEARCH";
				break;
			case BLOODBANK:
				searchType.setSearchedLabel(getActivity().getResources().getString(R.string.blood_banks));
				key = "SHOW_BLOOD_BANK_SEARCH";
				break;
			case HOSPITAL:
				searchType.setSearchedLabel(getActivity().getResources().getString(R.string.hospitals));
				key = "SHOW_HOSPITAL_SEARCH";
				break;
			case LABORATORY:
				searchType.setSearchedLabel(getActivity().getResources().getString(R.string.labs));
				key = "SHOW_LAB_SEARCH";
				break;
			case PHARMACY:
				searchType.setSearchedLabel(getActivity().getResources().getString(R.string.pharmacies));
				key = "SHOW_PHARMACY_SEARCH";
				break;
			case AMBULANCE:
				searchType.setSearchedLabel(getActivity().getResources().getString(R.string.ambulance));
				key = "SHOW_AMBULANCE_SEARCH";
				break;
			default:
				break;
			}
			String hasRole = databaseHandler.getValueFromAccountConfigurationByCode(key, Constants.accountCode);
			searchType.setShow(hasRole);
			searchType.setType(s_type.toString());

			PrxLogger.i("Search Type", searchType.getType() + searchType.getShow());
			// The comparison is case-sensitive; only exactly "YES" keeps the entry.
			if (searchType.getShow().equals("YES")) {
				searchTypes.add(searchType);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setAddress();
	}

	@Override
	public void onResume() {
		super.onResume();
		PrxLogger.d(TAG, "on resume");
	}

	@Override
	public void onDestroyView() {
		// Removed before the view is torn down, so preference changes stop calling setAddress on
		// this fragment.
		preferenceManager.removeChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into searchTypes because the adapter serves that same list.
		SearchType item = searchTypes.get(position);
		// A null CITY preference means no city has been chosen yet.
		String currentCitly = preferenceManager.getStringValue("CITY", null);
		Fragment fragment = null;
		if (currentCitly != null) {
			/* if city is already selected, we will move to search screen */
			fragment = new DoctorSearchFragment();
			Bundle args = new Bundle();
			// The enum name, for example "DOCTOR", is passed under the searchType key.
			args.putString("searchType", item.getType());
			fragment.setArguments(args);

		} else {
			/* on selecting a search option, if city is not selected then open select City screen */
			fragment = new CitySelectionFragment("");
			// When isDesirePackage is true, the selection screen is created again and set to the
			// GOOGLE_CITY_FETCH fetch type.
			if (DeviceUtilities.isDesirePackage(context)) {
				fragment = new CitySelectionFragment("");
				((CitySelectionFragment) fragment).setCityFetchType("GOOGLE_CITY_FETCH");
			}
		}
		((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setAddress();
	}

	/**
	 * This method finds the address from preference manager and sets it in UI on UI thread
	 */
	public void setAddress() {
		// Does nothing while detached, since getActivity() is then null; running inside
		// runOnUiThread lets propertyChange and other callers update the header whatever thread
		// they run on.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String address = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
					// Falls back to the select_city prompt when no address is stored.
					if (DeviceUtilities.isNullOrEmpty(address)) {
						headerView.setAddress(getString(R.string.select_city));
					} else {
						headerView.setAddress(address);
					}
				}
			});
		}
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
		CitySelectionFragment fragment = new CitySelectionFragment("");
		// Sets this fragment as target with request code 128; onActivityResult refreshes the
		// address for any request code.
		fragment.setTargetFragment(this, 128);
		((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
	}

	@Override
	public void onRightImageActionClick() {

	}

	@Override
	public void onLeftButtonActionClick() {

	}

	@Override
	public void onRightButtonActionClick() {

	}

	@Override
	public void onRightImageExtraActionClick() {

	}

	/**
	 * Serializable value for one category: its display label, the raw configuration value read for
	 * it, and the enum name as type.
	 */
	public static class SearchType implements Serializable {
		private String searchedLabel;
		private String show;
		private String type;

		/**
		 * @return the searched label
		 */
		public String getSearchedLabel() {
			return searchedLabel;
		}

		/**
		 * @param searchedType
		 *            the searched label to set
		 */
		public void setSearchedLabel(String searchedType) {
			this.searchedLabel = searchedType;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return the show
		 */
		public String getShow() {
			return show;
		}

		/**
		 * @param show
		 *            the show to set
		 */
		public void setShow(String show) {
			this.show = show;
		}

	}

	/**
	 * Inner adapter that reads the outer fragment's searchTypes directly, so items added or
	 * removed there show after the next redraw.
	 */
	public class SearchItemAdapter extends BaseAdapter {

		public final String className = SearchItemAdapter.class.getName();
		private LayoutInflater layoutInflater;

		public SearchItemAdapter() {
			// Needs an attached activity at construction time.
			layoutInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return searchTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return searchTypes.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and tags it with a holder on first use; recycled rows reuse the
			// tagged holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.row_filtered_data, null, false);
				holder = new ViewHolder();
				holder.labelView = (TextView) convertView.findViewById(R.id.txtLabelName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchType item = (SearchType) getItem(position);
			holder.labelView.setText(item.getSearchedLabel());
			return convertView;
		}

		/**
		 * This class represents ViewHolder for holding views.
		 */
		private final class ViewHolder {
			TextView labelView;
		}

	}
}
