/*
 * Shows either a list of vital groups or, for one chosen group, the patient's recorded vitals as
 * one card per reading time. The host sets the action, the group id and the nested parent before
 * the fragment is attached. onActivityCreated then loads lookup data and branches on the action,
 * and refreshFragment repeats the same branch when the edit fragment reports back through
 * onFragmentRefreshs. Tapping a group, or a reading card, builds a HealthTrendsEditFragment and
 * hands it to the nested parent to be shown in place of this one.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Groups;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalDetails;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VitalsAction;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.GroupsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This is the fragment contains the list of vital grouped wise & list of
 * vitals inside the selected group.
 * 
 */
public class HealthTrendsDetailFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XtrHeaderView.HeaderViewActionListener,
		HealthTrendsEditFragment.OnFragmentRefreshListener {

	private GroupsAdapter<Groups> groupsAdapter;
	private Context appContext;
	private Activity activity;
	/**
	 * Holds the non-deleted groups in sequence order, and is replaced on every loadGroups call;
	 * list positions from onItemClick index into it.
	 */
	private List<Groups> groups = new ArrayList<Groups>();

	private LinearLayout groupListLayout,vitalsContainer;
	private ListView groupListView;
	private LayoutInflater layoutInflater;
	private ScrollView vitalsScrollView;

	private VitalsAction action;
	private String groupName;
	private int groupId;
	/**
	 * Keyed by vital code and used to pick each row's title; loaded once per activity creation, so
	 * later refreshes reuse it.
	 */
	private LinkedHashMap<String, PHRVital> phrVitalMap;
	/**
	 * Maps each reading time to that reading's vitals keyed by an integer id; in vital-list mode
	 * it is taken from the host activity's shared data.
	 */
	protected LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> patientVitalsByDate;
	/**
	 * Keyed by vital id; it supplies each vital's code and its from/to range for the current
	 * group.
	 */
	protected HashMap<Integer, VitalDetails> vitalDetailsMap;

	private XtrHeaderView headerView;
	private DatabaseHandler dbHandler;
	
	/**
	 * Must be a MyFamilyFragment when a group or card is tapped, because both click paths cast it
	 * to switch fragments.
	 */
	private Fragment nestedParentFragment;

	public Fragment getNestedParentFragment() {
		return nestedParentFragment;
	}

	public void setNestedParentFragment(Fragment nestedParentFragment) {
		this.nestedParentFragment = nestedParentFragment;
	}

	public VitalsAction getAction() {
		return action;
	}

	public void setAction(VitalsAction action) {
		this.action = action;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so showVitalList can inflate row views later, outside this callback.
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_health_trends_details,
				container, false);

		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		headerView.setActionListener(this);

		groupListLayout = (LinearLayout) view.findViewById(R.id.lnrLstVitalGroup);
		groupListView = (ListView) groupListLayout.findViewById(R.id.lstView);
		vitalsScrollView = (ScrollView) view.findViewById(R.id.scrollVitalsContainer);
		vitalsContainer = (LinearLayout) view.findViewById(R.id.lnrVitalsContainer);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loading waits until here because it needs the activity, whose application object is
		// cast to CoreSystemContext to reach the database handler.
		appContext = getActivity().getApplicationContext();
		activity = getActivity();
		dbHandler = ((CoreSystemContext) appContext).getDbHandler();
		vitalDetailsMap = new HashMap<Integer, VitalDetails>();
		patientVitalsByDate = new LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>>();
		PHRVital phrVitalObj = new PHRVital();
		phrVitalMap = phrVitalObj.getPHRVitalMapSortByVitalCode(" where is_deleted = 0", false);

		groupListView.setOnItemClickListener(this);

		// If action is neither mode, both panels keep their layout defaults and nothing is loaded.
		if (action == VitalsAction.DISPLAYGROUPLIST) {
			showGroupList();
		} else if (action == VitalsAction.DISPLAYVITALLIST) {
			showVitalList();
		}
		
	}

	/**
	 * Leaves the old adapter on the list when the query returns no groups.
	 */
	private void loadGroups() {
		Groups groupObj = new Groups();
		groups.clear();
		groups = groupObj.getAll("where is_deleted=0 order by group_sequence_no", false);
		if (groups.size() > 0) {
			groupsAdapter = new GroupsAdapter(activity, groups);
			groupListView.setAdapter(groupsAdapter);
		}
	}

	private void showGroupList() {
		groupListLayout.setVisibility(View.VISIBLE);
		vitalsScrollView.setVisibility(View.GONE);
		loadGroups();
	}

	/**
	 * Truncates to local midnight in the default time zone, so comparing two results counts whole
	 * calendar days rather than elapsed 24-hour spans.
	 */
	private long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * This is to show the recorded vitals of the selected group, by date.
	 */
	private void showVitalList() {
		// Groups are reloaded here only to resolve the header title; if no group matches groupId,
		// the name set earlier by the host is kept.
		loadGroups();
		for(int i = 0; i <groups.size(); i++){
			Groups groups = this.groups.get(i);
			if(groups.getGroupId() == groupId){
				groupName = groups.getGroupName();
				break;
			}
		}
		
		patientVitalsByDate  = (LinkedHashMap) ((XtrMasterScreen)getActivity()).getVitalList()
				.getPatientVitalsByGroupAndDate().get(groupId);
		
		// With no readings for this group, the method returns without touching visibility, so
		// whatever panel was showing stays on screen.
		if (patientVitalsByDate != null && patientVitalsByDate.size() > 0) {
			vitalDetailsMap.clear();
			vitalDetailsMap = dbHandler.getVitalDetailsMapByGroupId(groupId);
			headerView.setHeaderTitle(groupName);
			groupListLayout.setVisibility(View.GONE);
			vitalsScrollView.setVisibility(View.VISIBLE);
			vitalsContainer.removeAllViews();
			
			// Sorting ascending and then inserting each card at index 0 puts the newest reading at
			// the top. For readings on 1 Jan and 3 Jan, 3 Jan is added last and ends up first,
			// with tag 1.
			List<Date> dates = new ArrayList<>(patientVitalsByDate.keySet());
			Collections.sort(dates, new Comparator<Date>() {
				@Override
				public int compare(final Date object1, final Date object2) {
					return object1.getTime() < object2.getTime() ? -1
							: object1.getTime() == object2.getTime() ? 0 : 1;
				}
			});
			
			for (int i = 0; i <dates.size(); i++) {
				Date date = dates.get(i);
				LinkedHashMap<Integer, PatientVital> vitalMap = patientVitalsByDate.get(date);
				SimpleDateFormat dateFormat = new SimpleDateFormat( "dd MMM, yyyy hh:mm:ss a");

				View vitalsGroupLayout = layoutInflater.inflate(R.layout.row_vital_container, null);
				XtrTextView txtDate = (XtrTextView) vitalsGroupLayout.findViewById(R.id.txtDate);
				if (date != null) {
					String tempDate =  null;
					try {
						// The current time is formatted and parsed back with the same pattern,
						// which drops the milliseconds before startOfDay is applied. A parse
						// failure leaves the date label with its layout text.
						Date currentDate = dateFormat.parse(DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a"));
						long diff = startOfDay(currentDate) - startOfDay(date);
						// Calendar days between the two dates, counted from local midnight. A
						// vital taken late yesterday gives 1 and shows "yesterday". A future time
						// later today also gives 0.
						long diffDays = Math.round(diff / (24d * 60 * 60 * 1000));
						if (diffDays == 0){
							txtDate.setText(getString(R.string.today));
						}
						else if (diffDays == 1){
							txtDate.setText(getString(R.string.yesterday));
						}
						else{
							tempDate = DeviceUtilities.changeDateFormat(
									date, "dd MMM, yyyy hh:mm a");
							txtDate.setText(tempDate);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				LinearLayout vitalContainer = (LinearLayout) vitalsGroupLayout.findViewById(R.id.lnrVitalForDate);

				// Rows follow the inner map's key order, and each row looks up its vital's details
				// by vital id and then its display name by vital code.
				ArrayList<Integer> vitalObjList = new ArrayList<>(vitalMap.keySet());
				for (int j = 0; j < vitalObjList.size(); j++) {
					PatientVital patientVitalObj = vitalMap.get(vitalObjList.get(j));
					VitalDetails vitalDetails = vitalDetailsMap.get(patientVitalObj.getVitalId());
					View vitalView = layoutInflater.inflate(R.layout.row_vital_single, null);

					XtrTextView txtVitalTitle = (XtrTextView) vitalView.findViewById(R.id.txtVitalTitle);
					XtrTextView txtVitalValue = (XtrTextView) vitalView.findViewById(R.id.txtVitalValue);
					View hLine = vitalView.findViewById(R.id.hline_first);

					PHRVital phrVital = phrVitalMap.get(vitalDetails.getVitalCode());
					String vitalDescription = phrVital.getDescription();
					// Falls back to the vital name when the description is null or empty.
					txtVitalTitle.setText(TextUtils.isEmpty(vitalDescription) ? phrVital.getVitalName() : vitalDescription);

					float vitalValue = 0;
					if (patientVitalObj != null) {
						vitalValue = patientVitalObj.getVitalValue();
					}

					boolean withinRange = true;
					if (vitalValue >= vitalDetails.getFromValue()
							&& vitalValue <= vitalDetails.getToValue()) {
						withinRange = true;
					} else {
						withinRange = false;
					}
					// Whole values drop the decimal part: 72.0 shows as "72", while 98.6 shows as
					// "98.6".
					if (vitalValue % 1 == 0) {
						txtVitalValue.setText("" + (int) vitalValue);
					} else {
						txtVitalValue.setText(String.valueOf(vitalValue));
					}
					// The separator line is hidden under the last row so the card has no trailing
					// divider.
					if (j == vitalObjList.size() - 1) {
						hLine.setVisibility(View.GONE);
					} else {
						hLine.setVisibility(View.VISIBLE);
					}

					vitalContainer.addView(vitalView);
				}

				vitalsGroupLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HealthTrendsEditFragment healthEditFragment = new HealthTrendsEditFragment();
						// The card's tag is its index in the sorted dates list, which maps the tap
						// back to the matching reading time and its vitals.
						healthEditFragment.setSelectedDate(dates.get((Integer) vitalsGroupLayout.getTag()));
						healthEditFragment.setSelectedvitalsByDate(patientVitalsByDate.get(healthEditFragment.getSelectedDate()));
						healthEditFragment.setSelectedVitalGroupName(groupName);
						healthEditFragment.setSelectedVitalGroupId(groupId);
						// The edit screen opens on this single reading. Passing this fragment as
						// its nested parent lets it call back to onFragmentRefreshs.
						healthEditFragment.setAction(VitalsAction.DISPLAYSINGLEVITAL);
						healthEditFragment.setNestedParentFragment(HealthTrendsDetailFragment.this);
						
						((MyFamilyFragment)getNestedParentFragment()).switchBetweenNestedFragment(healthEditFragment);
						((XtrMasterScreen)activity).setButtonVisibility(View.GONE);
					}
				});

				// The tag is set after the listener is attached, but it is read only when the card
				// is tapped, so it is always set by then.
				vitalsGroupLayout.setTag(i);
				vitalsContainer.addView(vitalsGroupLayout, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		// A tapped group opens the edit screen in add mode for that group, using the position to
		// index the groups list; the host's buttons are hidden while it shows.
		HealthTrendsEditFragment healthEditFragment = new HealthTrendsEditFragment();
		healthEditFragment.setSelectedVitalGroupId(groups.get(position).getGroupId());
		healthEditFragment.setSelectedVitalGroupName(groups.get(position).getGroupName());
		healthEditFragment.setAction(VitalsAction.ADD);
		healthEditFragment.setNestedParentFragment(this);
		
		((MyFamilyFragment)getNestedParentFragment()).switchBetweenNestedFragment(healthEditFragment);
		((XtrMasterScreen)activity).setButtonVisibility(View.GONE);
	}

	/**
	 * Redraws whichever mode is active. The vital list is rebuilt from the host's current data,
	 * and the old cards are removed first.
	 */
	public void refreshFragment() {
		if (action == VitalsAction.DISPLAYGROUPLIST) {
			showGroupList();
		} else if (action == VitalsAction.DISPLAYVITALLIST) {
			showVitalList();
		}
	}

	@Override
	public void onFragmentRefreshs(int xParam) {
		this.refreshFragment();
	}

	@Override
	public void onBack() {
		getActivity().onBackPressed();
	}

	/**
	 * The remaining header callbacks are left empty because this screen's header uses only the
	 * back action.
	 */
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
