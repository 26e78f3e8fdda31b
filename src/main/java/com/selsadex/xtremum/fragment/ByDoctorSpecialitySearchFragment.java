/*
 * Lets the user pick a doctor speciality, then pages through the matching doctors one city's
 * locations at a time. The speciality list is rebuilt from the search box text after a 200 ms
 * pause and starts with an "All Specialities" entry whose id is -1. onResume groups non-deleted
 * locations by city, nearest or current city first, into cityIds and cityLocationIds. refreshTask
 * then queries doctors for cityIds[locationIndex] using pageOffset and pageSize, and moves to the
 * next city when a page comes back short. A tapped doctor is handed back to the fragment that
 * asked, added to the care team, or opened in a details screen.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ByDoctorSpecialitySearchFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {
	private Context appContext;
	private DoctorAdapter<Doctor> doctorAdapter;
	private SpecialityAdapter specialityAdapter;
	/**
	 * Backs SpecialityAdapter. Index 0 is the "All Specialities" entry, and the list view has a
	 * header at position 0, so list position p maps to specialities[p - 1].
	 */
	private ArrayList<DoctorSpecialization> specialities;
	private XtrClearableEditText searchBox;
	private LinearLayout specialityContainer, doctorSearchContainer;
	private View dividerView1, dividerView2;
	private TextView specialityNameText;
	private XtrTextView noDataText;
	private ImageButton closeButton;
	private DatabaseHandler dbHandler;
	/**
	 * Holds only the page fetched last, not everything the adapter shows.
	 */
	private LinkedList<Doctor> doctorList;
	/**
	 * refreshTask and updateOnChangeInList read this, so it must be set (in onItemClick) before
	 * either runs.
	 */
	private DoctorSpecialization selectedSpeciality;
	private SharedPreferenceManager prefManager;
	private XtrListView doctorListView, specialityListView;
	private View headerView;
	private Button hospitalButton;
	/**
	 * Null means doctors at any hospital; it is set through onActivityResult after the hospital
	 * picker returns.
	 */
	protected Hospital selectedHospital;
	/**
	 * The "from" argument; onItemClick uses it to decide what a doctor tap does.
	 */
	private String fromTag;
	private LayoutInflater layoutInflater;

	String searchText = "";
	/**
	 * Used both to debounce the speciality reload and to delay refreshTask; removing pending
	 * callbacks before posting keeps at most one of each queued.
	 */
	Handler handler = new Handler();

	/**
	 * Starts a search over from the first city with an empty list. The scroll listener is reset
	 * too, so its page count restarts with the list.
	 */
	private void resetPaging() {
		doctorAdapter.clearList();
		locationIndex = 0;
		pageNo = 0;
		pageOffset = 0;
		if (scrollListener != null) {
			scrollListener.resetValues();
		}
	}

	/**
	 * Only inflates and finds views. The header holding the hospital button and search box is
	 * inflated without a parent and is attached to the speciality list in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		View contentView = inflater.inflate(R.layout.fragment_by_speciality,
				container, false);
		doctorListView = (XtrListView) contentView
				.findViewById(R.id.lstSearchResult);
		specialityListView = (XtrListView) contentView
				.findViewById(R.id.lstSpeciality);
		specialityContainer = (LinearLayout) contentView
				.findViewById(R.id.lnrSpeciality);
		doctorSearchContainer = (LinearLayout) contentView
				.findViewById(R.id.lnrDoctorSearch);
		specialityNameText = (TextView) contentView
				.findViewById(R.id.txtSpecialityName);
		noDataText = (XtrTextView) contentView.findViewById(R.id.txtNoData);
		headerView = layoutInflater.inflate(
				R.layout.header_fragment_by_name_search, null);
		hospitalButton = (Button) headerView
				.findViewById(R.id.btnSelectManipalHosiptal);
		searchBox = (XtrClearableEditText) headerView
				.findViewById(R.id.edtSearch);
		dividerView1 = headerView.findViewById(R.id.dividerView1);
		dividerView2 = headerView.findViewById(R.id.dividerView2);
		dividerView1.setVisibility(View.VISIBLE);
		dividerView2.setVisibility(View.VISIBLE);
		closeButton = (ImageButton) contentView.findViewById(R.id.imgClose);
		return contentView;
	}

	/**
	 * The collections created here must exist before onResume fills them. Subscribing to the care
	 * team list is what makes updateOnChangeInList get called.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		doctorList = new LinkedList<Doctor>();
		cityLocationIds = new LinkedHashMap<Integer, LinkedList<Long>>();
		cityIds = new LinkedList<Integer>();
		Bundle args = getArguments();
		if (args != null) {
			fromTag = args.getString("from");
		}
		dbHandler = ((CoreSystemContext) appContext).getDbHandler();
		// The header is added before loadSpecialities sets the adapter. Because the header takes
		// position 0, onItemClick subtracts one.
		specialityListView.addHeaderView(headerView);
		specialities = new ArrayList<DoctorSpecialization>();
		prefManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		hospitalButton.setOnClickListener(this);
		hospitalButton.setText(getHospitalButtonLabel());
		searchBox.setHint(getString(R.string.speciality_filter_box_hint));
		searchBox
				.addTextChangeListener(new XtrClearableEditText.XtrTextWatcherCallbackListener() {

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						searchText = arg0.toString();
						// reload the speciality list shortly after typing stops
						handler.removeCallbacks(loadSpecialitiesTask);
						handler.postDelayed(loadSpecialitiesTask, 200);
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});
		doctorListView.setOnScrollListener(scrollListener);
		closeButton.setOnClickListener(this);
		doctorAdapter = new DoctorAdapter<Doctor>(getActivity(), fromTag, this);
		doctorListView.setAdapter(doctorAdapter);
		specialityListView.setOnItemClickListener(this);
		doctorListView.setOnItemClickListener(this);
		doctorListView.setOnScrollListener(scrollListener);
		specialityAdapter = new SpecialityAdapter(appContext);
		loadSpecialities();
	}

	Runnable loadSpecialitiesTask = new Runnable() {
		@Override
		public void run() {
			loadSpecialities();

		}
	};

	/**
	 * Requests that arrive within 300 ms of each other collapse into a single run of refreshTask.
	 */
	private void scheduleRefresh() {
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 300);

	}

	private String getHospitalButtonLabel() {
		return selectedHospital == null ? getString(R.string.SelectHospital)
				: selectedHospital.getDisplayName();
	}

	/**
	 * A null or empty filter loads every speciality. Otherwise the model filters by searchText.
	 * The field is replaced by a new list, and setting the adapter again makes the list redraw
	 * from that field.
	 */
	private void loadSpecialities() {
		specialities.clear();
		if (DeviceUtilities.isNullOrEmpty(searchText)) {
			specialities = new DoctorSpecialization().getSpecializationList();
		} else {
			specialities = new DoctorSpecialization()
					.getSpecializationList(searchText);
		}
		DoctorSpecialization allSpecilaity = new DoctorSpecialization();
		// getQueryForDoctorList treats -1 as "no speciality filter".
		allSpecilaity.setSpecializationId("-1");
		allSpecilaity.setSpecialization("All Specialities");
		specialities.add(0, allSpecilaity);
		specialityListView.setAdapter(specialityAdapter);
		searchBox.requestFocus();

	}

	/**
	 * Number of rows asked for per query; also the threshold for deciding that a city is used up.
	 */
	protected int pageSize = 20;
	/**
	 * Row offset within the current city; it goes back to 0 whenever locationIndex advances.
	 */
	protected int pageOffset;
	/**
	 * Maps city id to its location ids, in the order the cities were first met in onResume.
	 */
	protected LinkedHashMap<Integer, LinkedList<Long>> cityLocationIds;
	protected LinkedList<Integer> cityIds;
	/**
	 * Index into cityIds of the city being searched; once it reaches cityIds.size() no further
	 * loads are scheduled.
	 */
	protected int locationIndex;

	/**
	 * Rebuilds the city order each time the fragment resumes, using the stored position. A
	 * latitude of "0.0" is taken to mean no known position.
	 */
	@Override
	public void onResume() {
		super.onResume();
		cityIds.clear();
		cityLocationIds.clear();

		String latitude = prefManager.getStringValue("LATITUDE", "0.0");
		String longitude = prefManager.getStringValue("LONGITUDE", "0.0");
		String city = prefManager.getStringValue("CITY", "0.0");
		String query = "";
		// locations are ordered by distance when a position is known, else by city
		if (latitude != null && !latitude.equals("0.0")) {
			// Sorts by squared difference in degrees, which gives the same order as the distance
			// itself. For example, a user at (12, 77) and a location at (13, 78) give 1 + 1 = 2.
			query = "select l.location_id, l.city_id from Location l "
					+ " where l.isDeleted = 0 and  l.account_id  IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0) "
					+ "order by ((" + latitude + " - latitude) * (" + latitude
					+ " - latitude) + (" + longitude + " - longitude) * ( "
					+ longitude + " - longitude))";
		} else {
			// quotes in the city name are escaped for the SQL literal
			query = "select l.location_id, l.city_id from Location l "
					+ " where l.isDeleted = 0 and  l.account_id  IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0) "
					+ "order by city = '"
					+ (city != null ? city.replace("'", "''") : city) + "'"
					+ " desc";
		}
		Location location = new Location();
		LinkedList<Location> allLocations = null;
		allLocations = location.getAll(query, true);
		// LinkedHashMap keeps first-insertion order, so cityIds follows the query's order (nearest
		// city or current city first). Putting the same list back under an existing key leaves
		// that order unchanged.
		for (Location loc : allLocations) {
			LinkedList<Long> locationIds;
			locationIds = cityLocationIds.get(loc.getCity_id());
			if (locationIds == null) {
				locationIds = new LinkedList<Long>();
			}
			locationIds.add(loc.getLocation_id());
			cityLocationIds.put(loc.getCity_id(), locationIds);
		}
		cityIds.addAll(cityLocationIds.keySet());

	}

	/**
	 * 0 means the fetched page replaces the adapter's list; any other value appends to it.
	 */
	private int pageNo = 0;

	/**
	 * Records the page and schedules another refresh only while cities remain, so loading stops
	 * after the last city.
	 */
	XtrLoadMoreScrollListener scrollListener = new XtrLoadMoreScrollListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			pageNo = page;
			if (locationIndex < cityIds.size()) {
				scheduleRefresh();
			}
		}
	};

	/**
	 * Shows the results panel and fetches one page for the current city. It then advances paging
	 * state and may chain further loads through onLoadMore.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			PrxLogger.i("TAG", "Referesh, refreshing list");
			specialityContainer.setVisibility(View.GONE);
			doctorSearchContainer.setVisibility(View.VISIBLE);
			specialityNameText.setText(" : "
					+ selectedSpeciality.getSpecialization());
			String query = getQueryForDoctorList(selectedSpeciality
					.getSpecializationId());
			// The query above already holds the old offset, so this only prepares the next page.
			// For example, an offset of 0 gives "limit 0,20" and leaves 20.
			pageOffset += pageSize;
			doctorList = new Doctor().getDoctorList(appContext, query, true,
					prefManager.getStringValue("LATITUDE", "0.0"),
					prefManager.getStringValue("LONGITUDE", "0.0"),
					prefManager.getStringValue("CITY", ""));
			PrxLogger.i("TAG", "SEARCH, doctorList size= " + doctorList.size());
			// A short page means this city is exhausted. For example, 7 rows move locationIndex
			// from 0 to 1 and reset the offset to 0, so the next query starts the next city at its
			// first row.
			if (doctorList.size() < pageSize) {
				locationIndex++;
				pageOffset = 0;
				PrxLogger.i("TAG", "SEARCH, locationIndex 1= " + locationIndex);

			}
			if (doctorList.size() > 0) {
				if (pageNo == 0) {
					PrxLogger.i("TAG",
							"Referesh, page no is 0 so setting adapter");
					doctorAdapter.setDoctorList(doctorList);
					doctorListView.setAdapter(doctorAdapter);
				} else {
					PrxLogger.i("TAG",
							"Referesh, page no is not 0 so notify adapter");
					doctorAdapter.addItems(doctorList);
					doctorAdapter.notifyDataSetChanged();
				}

			}
			if (doctorAdapter.getCount() > 0) {
				noDataText.setVisibility(View.GONE);
				doctorListView.setVisibility(View.VISIBLE);
			} else {
				doctorListView.setVisibility(View.INVISIBLE);
				noDataText.setVisibility(View.VISIBLE);
			}

			PrxLogger.i("TAG", "Referesh, locationIndex = " + locationIndex);
			// While nothing is shown yet, onLoadMore(0, 0) keeps pageNo at 0 and schedules another
			// refresh if a city remains. Empty cities are skipped this way until one has doctors
			// or the list runs out.
			if (doctorAdapter.getCount() == 0) {
				PrxLogger.i("TAG", "Referesh, adapter count is 0");
				PrxLogger.i("TAG",
						"Referesh, city list size in if = "
								+ cityIds.size());
				scrollListener.onLoadMore(0, 0);
			} else {
				// A page of 10 or fewer rows triggers the next load at once, rather than waiting
				// for a scroll, as long as a city is left.
				if (doctorList.size() <= 10) {
					if (locationIndex < cityIds.size()) {

						PrxLogger.i("TAG",
								"Referesh, doctorList count is = "
										+ doctorList.size());
						PrxLogger.i("TAG",
								"Referesh, city list size in else = "
										+ cityIds.size());
						scrollListener.onLoadMore(pageNo + 1, 0);
					}
				}
			}

		}
	};

	/**
	 * With a hospital chosen, rows are pinned to that hospital's location and account; otherwise
	 * every doctor-location link is used. Only accounts with ENABLE_QIKWELL set to YES are kept.
	 * Results are sorted by first name and paged as "limit offset,count", for example "limit
	 * 20,20" for the second page. All values are concatenated into the SQL text.
	 */
	public String getQueryForDoctorList(String specialityId) {
		String query = "";
		if (selectedHospital != null) {
			query = "select  d.account_id ,d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,d.prefixId,d.degree,"
					+ "d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo, l.latitude, l.longitude, l.area, l.city,l.location_name, l.state, l.country, l.zipcode, l.location_id "
					+ "from Doctor d "
					+ "join UserLocation ul on d.userId = ul.user_id "
					+ "join Location l on l.location_id = "
					+ selectedHospital.getLocation_id()
					+ " and ul.location_id ="
					+ selectedHospital.getLocation_id()
					+ " and d.account_id = " + selectedHospital.getAccount_id();
		} else {
			query = "select  d.account_id ,d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,d.prefixId,d.degree,"
					+ "d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo, l.latitude, l.longitude, l.area, l.city,l.location_name, l.state, l.country, l.zipcode, l.location_id "
					+ "from Doctor d "
					+ "join UserLocation ul on d.userId = ul.user_id "
					+ "join Location l on l.location_id = ul.location_id";
		}
		query += " join AccountConfiguration ac on l.account_id = ac.account_id";
		if (!specialityId.equalsIgnoreCase("-1")) {
			query += " where d.isDeleted = 0 and d.isDemo = 0 and "
					+ "l.isDeleted = 0 and d.specializationId = " + specialityId;
		} else {
			query += " where d.isDeleted = 0 and d.isDemo = 0 and"
					+ " l.isDeleted = 0";
		}
		// restrict the search to the locations of the current city
		if (cityIds.size() > 0) {
			// Requires locationIndex < cityIds.size(); the callers only reach here after
			// resetPaging or an onLoadMore check.
			int cityId = cityIds.get(locationIndex);
			PrxLogger.i("TAG", "SEARCH, locationIndex = " + locationIndex);
			LinkedList<Long> loactionIds = cityLocationIds.get(cityId);
			query += " and l.location_id IN (" + TextUtils.join(",", loactionIds)
					+ ")";
		}
		query += " and ac.isDeleted = 0 and ac.code = 'ENABLE_QIKWELL' and ac.value = 'YES'"
				+ " order by d.fname limit " + pageOffset + "," + pageSize;
		return query;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lstSpeciality:
			// Subtracts the header row. The "All Specialities" entry at list index 0 is therefore
			// position 1.
			selectedSpeciality = specialities.get(position - 1);
			resetPaging();
			scheduleRefresh();
			break;

		case R.id.lstSearchResult:
			// The doctor list has no header, so the position indexes the adapter directly.
			Doctor doc = (Doctor) doctorAdapter.getItem(position);
			String consultFee = doc.getDoctorConsultFee();
			String eVisitfee = doc.getDoctorEvisitFee();
			if (fromTag != null) {
				if (fromTag.equalsIgnoreCase(BookAppointmentFragment.class
						.getSimpleName())) {
					Intent selectedDoctorIntent = new Intent();
					selectedDoctorIntent.putExtra("doctorId",
							doc.getDoctorID());// doctorId
					selectedDoctorIntent.putExtra("personId",
							doc.getPersonID());// personID
					selectedDoctorIntent.putExtra("doctorName",
							doc.getfNameDoctor() + " " + doc.getlNameDoctor());// doctorName
					selectedDoctorIntent.putExtra("locationId",
							doc.getLocationId());
					selectedDoctorIntent.putExtra("userId", doc.getUserID());
					selectedDoctorIntent.putExtra("doctorConsultFee",
							consultFee);
					selectedDoctorIntent
							.putExtra("doctorEvisitFee", eVisitfee);
					if (selectedHospital != null) {
						selectedDoctorIntent.putExtra("locationName",
								selectedHospital.getHospitalLocationName());
					}
					// Hands the choice back by calling onActivityResult on the parent fragment's
					// target with RESULT_OK, as if a child screen had returned.
					Fragment fragment = getParentFragment().getTargetFragment();
					fragment.onActivityResult(fragment.getTargetRequestCode(),
							Activity.RESULT_OK, selectedDoctorIntent);

				} else if (fromTag
						.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
								.getSimpleName())) {
					((XtrMasterScreen) activity).addDoctorToCareTeam(doc);
				}
				// Every non-null fromTag ends by going back, including tags that match neither
				// case above.
				getActivity().onBackPressed();

			} else {
				DoctorDetailsFragment detailsFragment = DoctorDetailsFragment
						.newInstance();
				Bundle data = new Bundle();
				// Uses the doctor id when isFromSelsadex is true and the person id otherwise.
				data.putString("selectedDoctorId",
						doc.isFromSelsadex() ? doc.getDoctorID() : doc
								.getPersonID());
				data.putString("selectedDoctorLocation_name",
						doc.getLocation_name());
				data.putLong("locationId",
						doc.getLocationId());
				data.putByteArray("imageBytes",
						doc.getProfileImageBytes());
				if (fromTag != null
						&& fromTag
								.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
										.getSimpleName())) {
					data.putString("from", fromTag);
					((XtrMasterScreen) getActivity()).backPressed();
				}
				data.putString("doctorConsultFee", consultFee);
				data.putString("doctorEvisitFee", eVisitfee);

				// The details screen opens in the parent's nested container, so the parent must
				// implement IParentFragmentController.
				detailsFragment.setArguments(data);
				((IParentFragmentController) getParentFragment())
						.switchBetweenNestedFragment(detailsFragment);
			}

			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns to the speciality list without clearing the current results.
		case R.id.imgClose:
			specialityContainer.setVisibility(View.VISIBLE);
			doctorSearchContainer.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
			break;
		case R.id.btnSelectManipalHosiptal:
			HospitalSelectionFragment fragment = new HospitalSelectionFragment();
			// Request code 129 is the one onActivityResult checks for.
			fragment.setTargetFragment(this, 129);
			((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
			break;
		}
	}

	/**
	 * An index of -1 clears the hospital filter; any other index selects from the application's
	 * hospital list. The label and search text are reset afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 129) {
				int index = data.getIntExtra("indexOfHospital", -1);
				if (index == -1) {
					selectedHospital = null;
				} else {
					selectedHospital = ((CoreSystemContext) appContext)
							.getHospitalList().get(index);
				}
				hospitalButton.setText(getHospitalButtonLabel());
				searchText = "";
				searchBox.setText(searchText);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the outer specialities field on every call, so it sees the new list that
	 * loadSpecialities assigns.
	 */
	public class SpecialityAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;
		ViewHolder holder;

		public SpecialityAdapter(Context cntxt) {
			inflater = LayoutInflater.from(cntxt);
			this.context = cntxt;
		}

		@Override
		public int getCount() {

			return specialities.size();
		}

		@Override
		public DoctorSpecialization getItem(int arg0) {

			return specialities.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// Clicks are resolved by position, so item ids are not used.
			return 0;
		}

		private final class ViewHolder {
			TextView label;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_filtered_data, null,
						false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.txtLabelName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DoctorSpecialization item = getItem(position);
			holder.label.setText(item.getSpecialization());

			return convertView;
		}

	}

	/**
	 * Runs only while attached to an activity, and posts its work to the UI thread. It acts only
	 * on DELETE with a speciality chosen: it restarts paging and repeats refreshTask's steps at
	 * once instead of after a delay.
	 */
	@Override
	public void updateOnChangeInList(final ArrayList<?> data, final Action type,
			long itemId) {
		if (this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (selectedSpeciality != null && type == Action.DELETE) {
						resetPaging();
						PrxLogger.i("TAG", "Referesh, refreshing list");
						specialityContainer.setVisibility(View.GONE);
						doctorSearchContainer.setVisibility(View.VISIBLE);
						specialityNameText.setText(" : "
								+ selectedSpeciality.getSpecialization());
						String query = getQueryForDoctorList(selectedSpeciality
								.getSpecializationId());
						pageOffset += pageSize;
						doctorList = new Doctor().getDoctorList(appContext, query,
								true, prefManager.getStringValue("LATITUDE",
										"0.0"), prefManager.getStringValue(
										"LONGITUDE", "0.0"),
								prefManager.getStringValue("CITY", ""));
						PrxLogger.i("TAG",
								"SEARCH, doctorList size= " + doctorList.size());
						if (doctorList.size() < pageSize) {
							locationIndex++;
							pageOffset = 0;
							PrxLogger.i("TAG",
									"SEARCH, locationIndex 1= " + locationIndex);

						}
						// Same replace-or-append rule as refreshTask, keyed on pageNo.
						if (doctorList.size() > 0) {
							if (pageNo == 0) {
								PrxLogger
										.i("TAG",
												"Referesh, page no is 0 so setting adapter");
								doctorAdapter.setDoctorList(doctorList);
								doctorListView.setAdapter(doctorAdapter);
							} else {
								PrxLogger
										.i("TAG",
												"Referesh, page no is not 0 so notify adapter");
								doctorAdapter.addItems(doctorList);
								doctorAdapter.notifyDataSetChanged();
							}

						}
						if (doctorAdapter.getCount() > 0) {
							noDataText.setVisibility(View.GONE);
							doctorListView.setVisibility(View.VISIBLE);
						} else {
							doctorListView.setVisibility(View.INVISIBLE);
							noDataText.setVisibility(View.VISIBLE);
						}

						PrxLogger.i("TAG", "Referesh, locationIndex = "
								+ locationIndex);
						if (doctorAdapter.getCount() == 0) {
							PrxLogger.i("TAG", "Referesh, adapter count is 0");
							PrxLogger.i("TAG",
									"Referesh, city list size in if = "
											+ cityIds.size());
							// As in refreshTask, skips empty cities until one yields doctors or
							// none remain.
							scrollListener.onLoadMore(0, 0);
						} else {
							if (doctorList.size() <= 10) {
								if (locationIndex < cityIds.size()) {

									PrxLogger
											.i("TAG",
													"Referesh, doctorList count is = "
															+ doctorList
																	.size());
									PrxLogger
											.i("TAG",
													"Referesh, city list size in else = "
															+ cityIds.size());
									scrollListener.onLoadMore(pageNo + 1, 0);
								}
							}
						}

					}

				}
			});
		}
	}
}
