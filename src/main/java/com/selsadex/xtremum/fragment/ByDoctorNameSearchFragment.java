/*
 * Searches doctors by name, optionally limited to one chosen hospital, and shows the results page
 * by page under a header that holds a hospital button and a search box. Typing, resuming and
 * picking a hospital all post a delayed refresh on a Handler; the refresh clears the paging state
 * and runs fetchDoctors, which builds SQL from searchText, selectedHospital and the current city
 * bucket, then replaces or appends adapter rows. With no hospital chosen, loadCityLocations first
 * groups location ids by city, ordered by distance or by the saved city, and cityIndex and offset
 * then walk those buckets as pages come back short. Tapping a row returns the doctor to a target
 * fragment, adds it to the care team, or opens a detail screen, depending on the "from" argument.
 * Tooltips from a stored list are shown one after another.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ByDoctorNameSearchFragment extends BaseFragment
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			XtrListObserver {

	private XtrListView listView;
	private TextView noDataText;
	private XtrToolTips toolTips;
	private DoctorAdapter<Doctor> doctorAdapter;
	private List<Doctor> doctorList;
	/**
	 * Value of the "from" argument, compared with simple class names to choose the click behaviour
	 * and the care-team filtering.
	 */
	private String source;
	private SharedPreferenceManager prefManager;
	private LayoutInflater mInflater;
	private View header;

	/**
	 * Both the debounced search and the tooltip timer are posted here, so removeCallbacks can
	 * cancel a pending run before it is posted again.
	 */
	private Handler handler = new Handler();
	/**
	 * Position in the tooltip list of the next tip to show; it is reset to 0 each time the tooltip
	 * runnable fires with counter at 0.
	 */
	private int toolTipIndex3 = 0;

	protected Hospital selectedHospital;
	protected String searchText;
	private View toolTipAnchorView = null;
	/**
	 * Page number last passed by the scroll listener; 0 means fetchDoctors replaces the adapter
	 * contents, and any other value means it appends.
	 */
	private int pageNo = 0;
	protected final int pageSize = 20;
	/**
	 * Row offset inside the current city bucket or hospital; it grows by pageSize after each query
	 * and goes back to 0 when the search moves to the next city.
	 */
	protected int offset;
	/**
	 * Holds the keys of cityLocationIds in insertion order, so cityIndex selects which city's
	 * locations the next query covers.
	 */
	protected LinkedList<Integer> cityIds;
	protected int cityIndex;
	protected LinkedHashMap<Integer, LinkedList<Long>> cityLocationIds;
	private Button hospitalButton;
	private XtrClearableEditText searchEditText;
	private Context mContext;
	private String latitude, longitude, city;
	/**
	 * Starts at 600 ms for the first search after resume; the first keystroke sets it to 500 ms,
	 * and it stays at that value afterwards.
	 */
	int debounceDelay = 600;
	private DatabaseHandler dbHandler;
	private ProgressBar progressBar;

	/**
	 * Runs after the debounce delay: it clears the list and the paging counters, then loads the
	 * first page.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public final void run() {
			resetSearch();
			fetchDoctors();
		}
	};

	/**
	 * Restarts a 2-second timer, so repeated calls within that window produce a single tooltip
	 * run.
	 */
	public void showToolTip() {

		handler.removeCallbacks(toolTipRunnable3);
		handler.postDelayed(toolTipRunnable3, 2000);

	}

	private Runnable toolTipRunnable3 = new Runnable() {

		@Override
		public void run() {
			if (counter == 0) {
				toolTipIndex3 = 0;

				ToolTip toolTip = new ToolTip();
				ArrayList<ToolTip> toolTipList = toolTip
						.getToolTips(ByDoctorNameSearchFragment.class
								.getSimpleName());
				showToolTips(toolTipList);
			}

		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		// The header is inflated with no parent and is attached to the list in onActivityCreated,
		// which shifts every list position by one.
		contentView = inflater.inflate(R.layout.fragment_by_name_search,
				container, false);
		listView = (XtrListView) contentView.findViewById(R.id.lstSearchResult);
		noDataText = (XtrTextView) contentView.findViewById(R.id.txtNoData);
		header = mInflater.inflate(R.layout.header_fragment_by_name_search,
				null);
		hospitalButton = (Button) header
				.findViewById(R.id.btnSelectManipalHosiptal);
		searchEditText = (XtrClearableEditText) header
				.findViewById(R.id.edtSearch);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pbLoading);
		return contentView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is used for preferences, the database and tooltips; the cast at
		// the dbHandler line requires the application object to be a CoreSystemContext.
		mContext = getActivity().getApplicationContext();
		cityLocationIds = new LinkedHashMap<>();
		cityIds = new LinkedList<>();
		Bundle args = getArguments();
		if (args != null) {
			source = args.getString("from");
		}
		((XtrMasterScreen) getActivity()).getCareTeamList().subscribe(this);
		// The header is added here, before fetchDoctors ever calls setAdapter.
		listView.addHeaderView(header);
		prefManager = SharedPreferenceManager
				.getPreferenceManagerInstance(mContext);
		dbHandler = ((CoreSystemContext) mContext).getDbHandler();
		doctorAdapter = new DoctorAdapter<Doctor>(getActivity(), source, this);
		listView.setOnItemClickListener(this);
		hospitalButton.setOnClickListener(this);
		hospitalButton.setText(getHospitalLabel());
		noDataText.setText(getString(R.string.place_holde_data_doctor_found));
		
		searchEditText
				.addTextChangeListener(new XtrClearableEditText.XtrTextWatcherCallbackListener() {

					@Override
					public void onTextChanged(final CharSequence s,
							final int start, final int before, final int count) {
						// Each change stores the text and restarts the timer, so only the last
						// change within 500 ms triggers a query.
						searchText = s.toString();
						debounceDelay = 500;
						scheduleSearch();
					}

					@Override
					public void beforeTextChanged(final CharSequence s,
							final int start, final int count, final int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {

					}
				});
		
		listView.setOnScrollListener(loadMoreListener);
	
	}

	// Groups location ids by city, nearest cities first (or the saved city when no position is known)
	private void loadCityLocations() {
		cityIds.clear();
		cityLocationIds.clear();
		// Position and city fall back to "0.0" when nothing is stored, and that value routes the
		// query to the saved-city ordering.
		latitude = prefManager.getStringValue("LATITUDE", "0.0");
		longitude = prefManager.getStringValue("LONGITUDE", "0.0");
		city = prefManager.getStringValue("CITY", "0.0");

		String query_final;
		// With no position, the ORDER BY puts rows whose city equals the saved city first, because
		// a true comparison (1) sorts before false (0) in descending order; single quotes are
		// doubled to keep the literal valid.
		if (latitude == null || latitude.equals("0.0")) {
			query_final = "select l.location_id, l.city_id from Location l "
					+ " where l.isDeleted = 0"
					+ " and "
					+ " l.account_id "
					+ " IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0) "
					+ "order by city = '" + String.valueOf(city).replace("'", "''") + "' desc";
		} else {
			// Otherwise locations are sorted by squared planar distance; for example, a stored
			// 12.9,77.6 against a location at 13.0,77.6 gives 0.01.
			query_final = "select l.location_id, l.city_id from Location l "
					+ " where l.isDeleted = 0"
					+ " and "
					+ " l.account_id "
					+ " IN (select ac.account_id from AccountConfiguration ac where ac.isDeleted = 0) "
					+ "order by (("
					+ latitude
					+ " - latitude) * ("
					+ latitude
					+ " - latitude) + ("
					+ longitude
					+ " - longitude) * ( "
					+ longitude + " - longitude))";
		}
		List<Location> loactionList = new Location().getAll(query_final, true);
		// The LinkedHashMap keeps each city id in first-seen order, so the nearest city's bucket
		// comes first; later locations in the same city join the existing list.
		for (Location location : loactionList) {
			LinkedList<Long> locationIdsList = cityLocationIds.get(location
					.getCity_id());
			if (locationIdsList == null) {
				locationIdsList = new LinkedList<>();
			}
			locationIdsList.add(location.getLocation_id());
			cityLocationIds.put(location.getCity_id(), locationIdsList);
		}
		cityIds.addAll(cityLocationIds.keySet());
	}

	final void scheduleSearch() {
		PrxLogger.i("TAG", "SEARCH, handle doctor search");
		// The progress bar appears at once, and any refresh still pending is dropped so only one
		// remains queued.
		progressBar.setVisibility(View.VISIBLE);
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, debounceDelay);
	}

	private String getHospitalLabel() {
		return selectedHospital == null
				? getString(R.string.SelectHospital)
				: selectedHospital.getDisplayName();
	}

	/**
	 * With a hospital chosen, Location, UserLocation and the account are all pinned to that
	 * hospital; without one, each user's own location is joined.
	 */
	public String getQueryForDoctorList() {
		String query = "select "
				+ " d.account_id ,d.genderId, d.profileImage, d.doctorId, d.fname, d.lname, d.specializationId, d.lastTimestamp,d.userId,d.prefixId,d.degree,d.cellphone,d.workphone,d.email,d.isDeleted,d.isDemo,"
				+ " l.latitude, l.longitude, l.area, l.city,"
				+ "l.location_name, l.state, l.country, l.zipcode, l.location_id from Doctor d join UserLocation ul on d.userId = ul.user_id ";
		if (selectedHospital != null) {
			query += "join Location l on l.location_id = "
					+ selectedHospital.getLocation_id();
			query += " and ul.location_id ="
					+ selectedHospital.getLocation_id();
			query += " and d.account_id = "
					+ selectedHospital.getAccount_id();
		} else {
			query += "join Location l on l.location_id = ul.location_id";
		}
		query += " join AccountConfiguration ac on l.account_id = ac.account_id";
		String where = " where d.isDeleted = 0 and d.isDemo = 0 and l.isDeleted = 0";
		// Matches the typed text anywhere inside "first last", with quotes doubled as in the city
		// query.
		if (!DeviceUtilities.isNullOrEmpty(searchText)) {
			where += " and (d.fname || ' ' || d.lname) like '%"
					+ searchText.replace("'", "''") + "%'";
		}
		// Without a hospital, the query is limited to the current city's locations; once cityIndex
		// runs past the last city, no location filter is added.
		if (selectedHospital == null && cityIndex < cityIds.size()) {
			int key = cityIds.get(cityIndex);
			PrxLogger.i("TAG", "SEARCH, locationIndex = " + cityIndex);
			where += " and l.location_id IN ("
					+ TextUtils.join(",", cityLocationIds.get(key)) + ")";
		}
		// Results are ordered by first name, and "limit offset,count" pages them: an offset of 40
		// returns rows 41 to 60.
		query += where
				+ " and ac.isDeleted = 0 and ac.code = 'ENABLE_QIKWELL' and ac.value = 'YES' order by d.fname"
				+ " limit " + offset + "," + pageSize;
		return query;
	}

	private void fetchDoctors() {
		String query = this.getQueryForDoctorList();
		// The offset advances straight after the query is built, so the next call requests the
		// following page.
		offset += pageSize;

		Doctor doctor = new Doctor();
		doctorList = doctor.getDoctorList(mContext, query, true,
				prefManager.getStringValue("LATITUDE", "0.0"),
				prefManager.getStringValue("LONGITUDE", "0.0"),
				prefManager.getStringValue("CITY", ""));
		PrxLogger.i("TAG", "SEARCH, doctorList size= "+doctorList.size());
		// A page shorter than 20 rows means the current city is used up, so the search moves to
		// the next city from row 0; for example, 7 rows from city 0 give cityIndex 1 and offset 0.
		if (selectedHospital == null && doctorList.size() < pageSize) {
			cityIndex++;
			offset = 0;
			PrxLogger.i("TAG", "SEARCH, locationIndex 1= "+cityIndex);
		}

		// Doctors already in the care team are removed after the short-page check, so that check
		// uses the unfiltered count.
		if (source != null
				&& source
						.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
								.getSimpleName())) {
			Iterator<Doctor> doctorItr = doctorList.iterator();
			while (doctorItr.hasNext()) {
				Doctor doctor2 = doctorItr.next();
				if (((XtrMasterScreen) activity).isDoctorAddedInCareTeam(doctor2.getDoctorID())) {
					doctorItr.remove();
				}
			}
		}
		if (pageNo == 0) {
			doctorAdapter.setDoctorList(doctorList);
			listView.setAdapter(doctorAdapter);
		} else {
			doctorAdapter.addItems(doctorList);
			doctorAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
		// The search continues on its own: an empty adapter asks for page 0 again (now in the next
		// city), and an empty page with cities left repeats the current page; this chain ends
		// through onLoadMore's guard.
		if (selectedHospital == null) {
			if (doctorAdapter.getCount() == 0) {
				loadMoreListener.onLoadMore(0, 0);
			} else if (doctorList.size() == 0 && cityIndex < cityIds.size()) {
				loadMoreListener.onLoadMore(pageNo, 0);
			}
		}
		if (doctorAdapter.getCount() == 0) {
			noDataText.setVisibility(View.VISIBLE);
		} else {
			noDataText.setVisibility(View.GONE);
		}
		searchEditText.requestFocus();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PrxLogger.i("SCROLL", "SCROLL,onPause pageNo = "+pageNo);
		// Clears the results and the paging so the screen starts over on return, and clears the
		// listener's loading state.
		resetSearch();
		if (loadMoreListener != null) {
			loadMoreListener.setLoading(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PrxLogger.i("SCROLL", "SCROLL,onResume pageNo = "+pageNo);
		searchEditText.setText("");
		// City buckets are rebuilt because the stored position may have changed since the last
		// visit; the first search then runs after the debounce.
		loadCityLocations();
		scheduleSearch();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v,
			final int position, final long id) {
		// Subtracts one because the header takes list position 0.
		final Doctor doctorObj = (Doctor) doctorAdapter.getItem(position - 1);
		DeviceUtilities.closeSoftKeyBoard(getView(), activity);

		String doctorConsultFee = doctorObj.getDoctorConsultFee();
		String doctorEvisitFee = doctorObj.getDoctorEvisitFee();

		if (source != null) {
			// For booking, the chosen doctor goes back in an Intent passed straight to the
			// parent's target fragment's onActivityResult.
			if (source.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())) {
				Intent intent = new Intent();
				intent.putExtra("doctorId",
						doctorObj.getDoctorID());
				intent.putExtra("personId",
						doctorObj.getPersonID());
				intent.putExtra("doctorName",
						doctorObj.getfNameDoctor() + " "
								+ doctorObj.getlNameDoctor());

				intent.putExtra("locationId",
						doctorObj.getLocationId());
				intent.putExtra("userId",
						doctorObj.getUserID());

				intent.putExtra("doctorConsultFee", doctorConsultFee);
				intent.putExtra("doctorEvisitFee", doctorEvisitFee);
				if (selectedHospital != null) {
					intent.putExtra("locationName", selectedHospital.getHospitalLocationName());
				}

				Fragment fragment = getParentFragment().getTargetFragment();
				fragment.onActivityResult(fragment.getTargetRequestCode(),
						Activity.RESULT_OK, intent);
				
			} else if (source.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
				((XtrMasterScreen) activity).addDoctorToCareTeam(doctorObj);
			}
			// For any non-null source, the screen closes after the action.
			getActivity().onBackPressed();
		} else {
			DoctorDetailsFragment fragObj = DoctorDetailsFragment
					.newInstance();
			Bundle arguments = new Bundle();
			// The id sent is either the doctor id or the person id, chosen by the doctor's flag.
			arguments
					.putString(
							"selectedDoctorId",
							doctorObj.isFromSelsadex() ? doctorObj
									.getDoctorID() : doctorObj.getPersonID());
			arguments.putString("selectedDoctorLocation_name",
					doctorObj.getLocation_name());
			arguments.putLong("locationId", doctorObj.getLocationId());
			arguments.putByteArray("imageBytes", doctorObj.getProfileImageBytes());
			if (source != null
					&& source.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
				arguments.putString("from", source);
				((XtrMasterScreen) getActivity()).backPressed();
			}
			arguments.putString("doctorConsultFee", doctorConsultFee);
			arguments.putString("doctorEvisitFee", doctorEvisitFee);
			fragObj.setArguments(arguments);
			((IParentFragmentController) getParentFragment())
					.switchBetweenNestedFragment(fragObj);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnSelectManipalHosiptal :
				HospitalSelectionFragment fragment = new HospitalSelectionFragment();
				// Request code 129 matches the check in onActivityResult.
				fragment.setTargetFragment(this, 129);
				((XtrMasterScreen) getActivity())
						.switchMenuFragment(fragment);
				break;
		}
	}

	private void resetSearch() {
		// Returns to the first city and row 0 and resets the scroll listener's counters.
		doctorAdapter.clearList();
		cityIndex = 0;
		pageNo = 0;
		offset = 0;
		if (loadMoreListener != null) {
			loadMoreListener.resetValues();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 129) {
			// A value of -1, which is also what a missing extra gives, clears the hospital choice;
			// any other value indexes the application's hospital list.
			int indexOfHospital = data.getIntExtra("indexOfHospital", -1);
			if (indexOfHospital == -1) {
				selectedHospital = null;
			} else {
				selectedHospital = ((CoreSystemContext) mContext).getHospitalList()
						.get(indexOfHospital);
			}
			hospitalButton.setText(getHospitalLabel());
			searchText = "";
			searchEditText.setText("");
			// Loads at once with the current paging state; the debounced refresh then resets the
			// paging and loads again.
			scheduleSearch();
			fetchDoctors();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	XtrLoadMoreScrollListener loadMoreListener = new XtrLoadMoreScrollListener() {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			pageNo = page;
			// Loads only while a hospital is chosen or city buckets remain, which is what stops
			// the automatic chain in fetchDoctors.
			if (selectedHospital != null || cityIndex < cityIds.size()) {
				fetchDoctors();
			}
		}
	};

	@Override
	public void updateOnChangeInList(final ArrayList<?> list,
			final Action action, final long doctorId) {
		// Changes may arrive off the UI thread, so rows are redrawn on it; the list contents are
		// not changed here.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					switch (action) {
						case ADD :
							doctorAdapter.notifyDataSetChanged();
							break;
						case DELETE :
							doctorAdapter.notifyDataSetChanged();
							break;
						case DUPLICATE :
							doctorAdapter.notifyDataSetChanged();
							break;
						default :
							break;
					}
				}
			});
		}
	}

	@Override
	public void showToolTips(final ArrayList<ToolTip> toolTipList) {
		// Shows the tip at toolTipIndex3 only if a visible view carries its tag; the index
		// advances only when a tip is shown, so a hidden anchor holds the sequence at that tip.
		if (getActivity() != null && toolTipList.size() > toolTipIndex3
				&& !((XtrMasterScreen) getActivity()).isBottomMenuVisible()) {
			final ToolTip tip = toolTipList.get(toolTipIndex3);
			toolTipAnchorView = contentView.findViewWithTag(tip
					.getChildViewTag());
			if (toolTipAnchorView != null && toolTipAnchorView.isShown()) {

				toolTips = new XtrToolTips(mContext, toolTipAnchorView, tip
						.getTooltipText());
				toolTips.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {

					@Override
					public void onItemClick(
							final XtrToolTips source, final int pos,
							final int actionId) {
						// A tap whose action id matches the anchor marks the tip viewed, saves
						// that through updateStatus, and shows the next tip.
						if (actionId == toolTipAnchorView.getId()) {
							tip.setViewed(true);
							tip.updateStatus();
							showToolTips(toolTipList);
						}
					}
				});
				toolTips.setOnDismissListener(new XtrToolTips.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Dismissal follows the same rule, using the first action item's id.
						if (toolTips.getActionItem(0).getActionId() == toolTipAnchorView
								.getId()) {
							tip.setViewed(true);
							tip.updateStatus();
							showToolTips(toolTipList);
						}
					}
				});
				toolTips.show(toolTipAnchorView);
				toolTipIndex3++;
			}
		}

	}
}
