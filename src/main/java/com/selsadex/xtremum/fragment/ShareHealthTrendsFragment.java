/*
 * Shows a screen where the user picks vital groups to share and a time span for their trend.
 * onCreateView wires the header, filter button and list. onActivityCreated loads the groups,
 * builds the GroupsAdapter and hands it the preset share ids. Row taps toggle a group and its
 * vitals in the adapter, and the filter dialog maps a tapped option to a button label and a
 * ShareData.TimeSpanDuration. The header's right button gives the adapter's share ids and the
 * chosen duration to the two registered listeners. The setters for share ids, sharing flag,
 * select-all and listeners must be called before onActivityCreated or before the right button is
 * pressed.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Groups;
import com.selsadex.model.PatientVital;
import com.selsadex.model.ShareData;
import com.selsadex.model.XtrOnFilterSelectedListener;
import com.selsadex.model.XtrShareDataListener;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.GroupsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareHealthTrendsFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener , XtrHeaderView.HeaderViewActionListener
{
	private XtrButton filterButton;
	private XtrTextView filterLabel;
	private ArrayList<String> shareIds;
	private boolean sharingEnabled;
	private RelativeLayout filterLayout;
	private LinearLayout vitalGroupLayout;
	private ListView vitalListView;
	private XtrHeaderView headerView;
	private GroupsAdapter groupsAdapter;
	private List<Groups> groups = new ArrayList<Groups>();
	private DatabaseHandler dbHandler;
	private Fragment nestedParentFragment;
	/**
	 * A filter's position in this array is its index into filterLabels and
	 * ShareData.TimeSpanDuration.values(), so all three must stay in the same order; tapping
	 * R.id.lnrFourMonths gives index 2, which picks filterLabels[2] and values()[2].
	 */
	private int[] filterViewIds = new int[] { R.id.lnrRecent, R.id.lnrTwoMonths,
			R.id.lnrFourMonths, R.id.lnrSixMonths };
	private Activity activity;
	/**
	 * Holds the string of the chosen TimeSpanDuration constant; onActivityCreated sets it to the
	 * index 0 choice.
	 */
	private String selectedDuration = "";
	private XtrShareDataListener shareDataListener;
	private XtrOnFilterSelectedListener filterSelectedListener;
	private String[] filterTypes;
	private String[] filterLabels;
	
	private Context appContext;
	private LayoutInflater layoutInflater;
	private boolean selectAll;

	/**
	 * The listener gets the adapter's share ids in onRightButtonActionClick, so it must be set
	 * before that button can be pressed.
	 */
	public void addXtrShareDataListener(XtrShareDataListener shareListener){
		shareDataListener = shareListener;
	} 
	
	public void setXtrOnFilterSelectedListener( XtrOnFilterSelectedListener filterListener){
		filterSelectedListener = filterListener;
	} 
	 
	public Fragment getNestedParentFragment() {
		return nestedParentFragment;
	}

	public void setNestedParentFragment(Fragment nestedParentFragment) {
		this.nestedParentFragment = nestedParentFragment;
	}
	

	public ArrayList<String> getShareIds() {
		return shareIds;
	}

	public void setShareIds(ArrayList<String> shareIds) {
		this.shareIds = shareIds;
	}

	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	public void setSharingEnabled(boolean sharingEnabled) {
		this.sharingEnabled = sharingEnabled;
	}

	
	
	/**
	 * Read only in onActivityCreated and setController, so it has to be set before the fragment's
	 * activity is created to pre-mark groups.
	 */
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_share_health_trends,
				container, false);
		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		headerView.setActionListener(this);
		headerView.setClickable(true);

		filterLayout = (RelativeLayout) view.findViewById(R.id.rltFilter);
		filterLabel = (XtrTextView) filterLayout
				.findViewById(R.id.txtFilterLabel);
		filterButton = (XtrButton) filterLayout.findViewById(R.id.btnFilter);
		filterButton.setOnClickListener(this);
		filterLayout.setVisibility(View.VISIBLE);
		filterLayout.setBackgroundColor(getResources().getColor(R.color.xtr_white));
		
		vitalGroupLayout = (LinearLayout) view
				.findViewById(R.id.lnrLstVitalGroup);
		vitalListView = (ListView) vitalGroupLayout.findViewById(R.id.lstView);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
 
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		activity = getActivity();
		// The application context is cast to CoreSystemContext to reach the shared database
		// handler.
		dbHandler = ((CoreSystemContext) appContext).getDbHandler();
		filterTypes = getResources().getStringArray(
				R.array.HealthTrendFilterTypes);

		filterLabels = getResources().getStringArray(
				R.array.HealthTrendFilterTypesBtnLabels);

		filterLabel.setText(getString(R.string.select_the_vitals_and_duration));

		vitalListView.setOnItemClickListener(this);

		// When the master screen holds no vitals, the header's right button action text is
		// cleared.
		if (((XtrMasterScreen) getActivity()).getVitalList().size() == 0) {
			headerView.setRightButtonAction("");
		}

		vitalGroupLayout.setVisibility(View.VISIBLE);
		groups.clear();
		// Soft-deleted groups are left out and the rest are ordered by group_sequence_no;
		// onItemClick relies on list positions in this list matching adapter rows.
		groups = new Groups().getAll("where is_deleted=0 order by group_sequence_no", false);
		// With no groups, no adapter is created and groupsAdapter stays null, so setController
		// does nothing.
		if (groups.size() > 0) {

			groupsAdapter = new GroupsAdapter<Groups>(activity, groups);
			groupsAdapter.setSharingEnabled(sharingEnabled);
			// with select all, every group is marked as selected
			if (selectAll) {

				// Only group ids are registered here; the vitals' sharing ids are not added,
				// unlike a row tap in onItemClick.
				for (int index = 0; index < groups.size(); index++) {
					int groupId = groups.get(index).getGroupId();
					groupsAdapter.addOrRemoveGroupIds(String.valueOf(groupId));
					groupsAdapter.setChangedItemPosition(index);

				}
			}
			vitalListView.setAdapter(groupsAdapter);
		}

		// Runs after the adapter exists so the preset share ids and select-all flag reach it.
		setController();
		// Makes the first filter the default: filterLabels[0] on the button and values()[0] as the
		// duration.
		applyFilter(0);
	}

	/**
	 * Passes the share ids and select-all flag to the adapter only when both the ids and the
	 * adapter are non-null.
	 */
	public void setController() {

		if (shareIds != null && groupsAdapter != null) {
			groupsAdapter.setSharingIds(shareIds);
			groupsAdapter.setIsSelectAll(selectAll);

		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.btnFilter) {
			((XtrMasterScreen) activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.HEALTH_TREND_FILTERS,
					null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int id = v.getId();

							// Linear search turns the tapped view id into a filter index; a click
							// on any other view in the dialog matches nothing and leaves the
							// dialog open.
							for (int index = 0; index < filterViewIds.length; index++) {
								if (id == filterViewIds[index]) {
									applyFilter(index);
									((XtrMasterScreen) activity)
											.hideHealthTrendFitersView();
									break;
								}
							}
						}
					});
		}
	}

	/**
	 * index must be within both filterLabels and TimeSpanDuration.values(), or the array access
	 * throws.
	 */
	private void applyFilter(int index) {
		filterButton.setText(filterLabels[index]);
		selectedDuration = ShareData.TimeSpanDuration.values()[index].toString();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes groups directly, since the adapter was built from the same list.
		int groupId = groups.get(position).getGroupId();
		ArrayList<PatientVital> vitals = new ArrayList<PatientVital>();
		vitals = ((XtrMasterScreen) getActivity()).getVitalList()
				.getPatientVitalsMapByGroupId().get(groupId);

		// Each vital id of the group is passed as a string to addOrRemoveSharingId, followed by
		// the group id itself, so a repeat tap makes the same calls again.
		if (vitals != null && vitals.size() > 0) {
			for (int vitalIndex = 0; vitalIndex < vitals.size(); vitalIndex++) {
				PatientVital patientVital = vitals.get(vitalIndex);
				groupsAdapter.addOrRemoveSharingId(patientVital.getVitalId()
						+ "");

			}

		}

		groupsAdapter.addOrRemoveGroupIds(String.valueOf(groupId));
		groupsAdapter.setChangedItemPosition(position);
		// Redraws the rows so the changed selection shows.
		groupsAdapter.notifyDataSetChanged();

	}

	@Override
	public void onProfileImageClick() {
		
		
	}

	@Override
	public void onAddressLabelClick() {
		
	}

	@Override
	public void onBack() {
		getActivity().onBackPressed();
		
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
		// Share ids and duration are handed over before going back, so the listeners have the data
		// before this screen is left.
		shareDataListener.setShareData(groupsAdapter.getShareIds());
		filterSelectedListener.onFilterSelected(selectedDuration);
		getActivity().onBackPressed();
	}

	
}
