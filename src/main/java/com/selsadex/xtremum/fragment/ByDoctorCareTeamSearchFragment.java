/*
 * Shows the care-team doctors in a list backed by the host screen's shared CareTeamList, and opens
 * a doctor's details or returns the chosen doctor to a caller. onCreateView inflates the layout
 * and picks the placeholder text from the "from" argument. onActivityCreated then builds the
 * adapter, subscribes to the shared list and copies its current doctors into doctorList. Later
 * list changes arrive through updateOnChangeInList and are applied on the UI thread. showToolTip
 * schedules a delayed runnable that walks a tooltip list step by step, anchored on the first row.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

/***
 * 
 * This is fragment for search myCare doctors
 * 
 * @category Careteam search by doctors
 * 
 */

public class ByDoctorCareTeamSearchFragment extends FamilyDetailsBaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, XtrListObserver {

	/**
	 * Application context, used to reach the database handler and preferences and to build
	 * tooltips.
	 */
	private Context applicationContext;

	private DatabaseHandler dbHandler;
	private SharedPreferenceManager preferenceManager;

	// UI objects

	private ListView listView2;
	/**
	 * Local copy of the shared doctors that feeds the adapter; onItemClick indexes into it, so it
	 * must stay in the adapter's order.
	 */
	private ArrayList<CareTeam> doctorList;
	/**
	 * The "from" argument, or null when there are no arguments; it selects the placeholder text,
	 * the adapter mode and the click behaviour.
	 */
	private String sourceTag;
	private DoctorAdapter<CareTeam> doctorAdapter;
	private CareTeamList careTeamList;
	private ProgressBar progressBar;

	/** Tooltip Parameters */

	private XtrToolTips toolTips;
	/**
	 * Position of the next tooltip to show; the runnable resets it to 0 and showToolTips advances
	 * it after each tip it shows.
	 */
	private int toolTipIndex2 = 0;
	/**
	 * Only replaced when a tip has no child view tag, so otherwise it keeps the previous anchor,
	 * possibly null.
	 */
	private View toolTipAnchor = null;

	/**
	 * Removing pending callbacks first means several calls within two seconds lead to a single
	 * run.
	 */
	public void showToolTip() {
		handler.removeCallbacks(toolTipRunnable2);
		handler.postDelayed(toolTipRunnable2, 2000L);
	}

	/**
	 * A Handler made with no arguments is bound to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();
	private Runnable toolTipRunnable2 = new Runnable() {

		@Override
		public void run() {
			// Tooltips appear only while the master screen is on page 1 and BaseFragment.counter
			// is 2; otherwise the run does nothing. hostActivity is set in onActivityCreated.
			if (((XtrMasterScreen) hostActivity).currentPage == 1
					&& BaseFragment.counter == 2) {
				toolTipIndex2 = 0;
				ToolTip toolTipCareTeamSwip = new ToolTip();
				// The tips are looked up by this class's simple name.
				ArrayList<ToolTip> toolTipCareTeamSwipList = toolTipCareTeamSwip
						.getToolTips(ByDoctorCareTeamSearchFragment.class
								.getSimpleName());
				showToolTips(toolTipCareTeamSwipList);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_by_care_team_search,
				container, false);
		listView2 = (ListView) contentView.findViewById(R.id.lstSearchResult);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pbLoading);
		// To display place holder when there is no data for list
		setPlaceHolderWithAction(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments sourceTag stays null, and the else branch below applies.
			sourceTag = bundle.getString("from");
		}
		// Opened from CareTeamTabsFragment it uses place_holder_for_care_team; any other or
		// missing tag uses place_holder_for_care_team_1.
		if (!TextUtils.isEmpty(sourceTag)
				&& sourceTag.equalsIgnoreCase(CareTeamTabsFragment.class
						.getSimpleName())) {
			setPlaceHolderString(getActivity().getString(
					R.string.place_holder_for_care_team));
		} else {
			setPlaceHolderString(getActivity().getString(
					R.string.place_holder_for_care_team_1));
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// toolTipRunnable2 casts this field, so it relies on this assignment.
		hostActivity = getActivity();
		applicationContext = hostActivity.getApplicationContext();
		dbHandler = ((CoreSystemContext) applicationContext).getDbHandler();
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(applicationContext);
		doctorList = new ArrayList<CareTeam>();

		doctorAdapter = new DoctorAdapter<CareTeam>(getActivity(), sourceTag,
				this);

		listView2.setOnItemClickListener(this);
		careTeamList = ((XtrMasterScreen) getActivity()).getCareTeamList();
		// Subscribing makes updateOnChangeInList receive later changes; the current contents are
		// copied in just below.
		careTeamList.subscribe(this);
		// While the shared list is still empty and loading, the list is hidden behind the progress
		// bar; the GET callback hides the bar again.
		if (careTeamList.size() == 0
				&& careTeamList.getState() == State.DATA_LOADING) {
			listView2.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		doctorList.addAll(careTeamList.getCareTeamDoctorList());
		doctorAdapter.setDoctorList(doctorList);
		showOrHidePlaceHolder(doctorList, listView2);
		listView2.setAdapter(doctorAdapter);
		((XtrMasterScreen) getActivity()).addImageButton
				.setVisibility(View.GONE);
	}

	@Override
	public void setOnClickListener(final Activity activity, Fragment fragment) {
		super.setOnClickListener(activity, fragment);
		// When this fragment is the one selected, the add button is hidden. Otherwise it is shown
		// and wired to open DoctorSearchFragment, tagged with this class's name.
		if (fragment instanceof ByDoctorCareTeamSearchFragment) {
			((XtrMasterScreen) activity).addImageButton
					.setVisibility(View.GONE);
		} else {
			((XtrMasterScreen) activity).addImageButton
					.setVisibility(View.VISIBLE);
			((XtrMasterScreen) activity).addImageButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This reuses this fragment's own arguments bundle and adds the "from"
							// key to it before handing it on.
							Bundle args = getArguments();
							args.putString("from",
									ByDoctorCareTeamSearchFragment.class
											.getSimpleName());
							DoctorSearchFragment mFragment = new DoctorSearchFragment();
							mFragment.setArguments(args);
							((XtrMasterScreen) activity).addImageButton
									.setVisibility(View.GONE);
							((IParentFragmentController) getParentFragment())
									.switchBetweenNestedFragment(mFragment);
						}
					});
		}
	}

	/**
	 * Rewires the add button to open DoctorSearchFragment through its tag constructor, then hides
	 * the screen's buttons with setButtonVisibility.
	 */
	public void addFavourite(final Activity activity) {
		((XtrMasterScreen) activity).addImageButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DoctorSearchFragment doctorSearchFragment = new DoctorSearchFragment(
								ByDoctorCareTeamSearchFragment.class
										.getSimpleName());
						((IParentFragmentController) getParentFragment())
								.switchBetweenNestedFragment(doctorSearchFragment);
						((XtrMasterScreen) activity)
								.setButtonVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click falls through.
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

		CareTeam selectedCareTeam = doctorList.get(index);
		String doctor_id = null;
		// Online search results use the numeric id turned into a string; other entries use the
		// stored doctor id string.
		if (selectedCareTeam.isSearchOnline()) {
			doctor_id = selectedCareTeam.getId() + "";
		} else {
			doctor_id = selectedCareTeam.getDoctorId();
		}
		String doctor_consult_fee = selectedCareTeam.getDoctorConsultFee();
		String doctor_evisit_fee = selectedCareTeam.getDoctorEvisitFee();
		// In the booking flow, the doctor's data goes straight to the parent's target fragment as
		// RESULT_OK, and the back press then leaves this screen.
		if (sourceTag != null
				&& sourceTag.equalsIgnoreCase(BookAppointmentFragment.class
						.getSimpleName())) {
			Intent intent = new Intent();
			intent.putExtra("doctorId", doctor_id);
			intent.putExtra("personId", selectedCareTeam.getPersonId());
			String doctorName = selectedCareTeam.getFname() + " "
					+ selectedCareTeam.getLname();
			intent.putExtra("userId", selectedCareTeam.getUserId());
			intent.putExtra("doctorName", doctorName);
			intent.putExtra("locationId", selectedCareTeam.getLocationId());
			intent.putExtra("doctorConsultFee", doctor_consult_fee);
			intent.putExtra("doctorEvisitFee", doctor_evisit_fee);
			Fragment target = getParentFragment().getTargetFragment();
			target.onActivityResult(target.getTargetRequestCode(),
					Activity.RESULT_OK, intent);
			getActivity().onBackPressed();
		} else {
			DoctorDetailsFragment htmlDoctorDetailsFragment = DoctorDetailsFragment
					.newInstance();
			Bundle bundle = new Bundle();
			bundle.putString("selectedDoctorId", doctor_id);
			bundle.putString("selectedDoctorLocation_name",
					selectedCareTeam.getLocation_name());
			bundle.putLong("locationId", selectedCareTeam.getLocation_id());
			bundle.putByteArray("imageBytes", selectedCareTeam.getImageBytes());
			bundle.putString("doctorConsultFee", doctor_consult_fee);
			bundle.putString("doctorEvisitFee", doctor_evisit_fee);
			// The details screen is always told it came from CareTeamTabsFragment, whatever
			// sourceTag is.
			bundle.putString("from", CareTeamTabsFragment.class.getSimpleName());
			htmlDoctorDetailsFragment.setArguments(bundle);
			((IParentFragmentController) getParentFragment())
					.switchBetweenNestedFragment(htmlDoctorDetailsFragment);
		}
	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> changedObjects,
			final Action action, long objectId) {
		// The callback can arrive after the fragment is detached; without an activity there is no
		// UI thread to post to.
		if (getActivity() == null)
			return;
		// runOnUiThread runs the block at once when already on the UI thread, and posts it
		// otherwise.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case DUPLICATE: {
					doctorAdapter.notifyDataSetChanged();
				}

					break;
				case GET: {
					// An empty GET result keeps the current rows but still hides the progress bar.
					// The list view is made visible only when the shared list is non-empty.
					if (changedObjects.size() > 0) {
						ArrayList<CareTeam> received = new ArrayList<CareTeam>(
								(ArrayList<CareTeam>) changedObjects);
						doctorList.clear();
						doctorList.addAll(received);
						doctorAdapter.setDoctorList(doctorList);
						if (careTeamList.size() > 0) {
							listView2.setVisibility(View.VISIBLE);
						}
						showOrHidePlaceHolder(doctorList, listView2);
						doctorAdapter.notifyDataSetChanged();
					}
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
					break;
				// ADD ignores changedObjects and reloads every doctor from the shared
				// careTeamList.
				case ADD: {
					doctorList.clear();
					doctorList.addAll(careTeamList.getCareTeamDoctorList());
					doctorAdapter.setDoctorList(doctorList);
					doctorAdapter.notifyDataSetChanged();
				}
					break;
				case DELETE: {

					doctorAdapter.removeItems(changedObjects);
					doctorAdapter.notifyDataSetChanged();
				}
					break;
				default:
					break;
				}
				// The placeholder is checked again after every action, including unhandled ones.
				showOrHidePlaceHolder(doctorList, listView2);
			}
		});

	}

	/**
	 * This method handle top tutorial step by step
	 * 
	 * @param toolTipList
	 */
	@Override
	public void showToolTips(final ArrayList<ToolTip> toolTipList) {
		// This is null once the fragment is detached, and then nothing is shown.
		XtrMasterScreen myCareScreen = (XtrMasterScreen) getActivity();
		/**
		 * Checking bottom menu visibility
		 */
		if (myCareScreen != null && toolTipList.size() > toolTipIndex2
				&& !myCareScreen.isBottomMenuVisible()) {
			final ToolTip tip = toolTipList.get(toolTipIndex2);

			// Tips without a child view tag are anchored on the adapter's first row.
			if (TextUtils.isEmpty(tip.getChildViewTag())) {
				toolTipAnchor = doctorAdapter.getFirstRowElement();
			}

			/**
			 * toolTip anchor may be null or not shown, so we have to add this
			 * check
			 */
			if (toolTipAnchor != null && toolTipAnchor.isShown()) {
				toolTips = new XtrToolTips(applicationContext, toolTipAnchor,
						tip.getTooltipText());

				toolTips.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {
					@Override
					public void onItemClick(XtrToolTips source, int pos,
							int actionId) {
						// Only an action carrying the anchor's id marks the tip viewed, stores its
						// status and moves on to the next tip.
						if (actionId == toolTipAnchor.getId()) {
							tip.setViewed(true);
							tip.updateStatus();
							showToolTips(toolTipList);
						}
					}

				});

				toolTips.setOnDismissListener(new XtrToolTips.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Dismissing the tooltip advances the same way when its first action item
						// has the anchor's id.
						if (toolTips.getActionItem(0).getActionId() == toolTipAnchor
								.getId()) {
							tip.setViewed(true);
							tip.updateStatus();
							showToolTips(toolTipList);
						}
					}
				});
				toolTips.show(toolTipAnchor);
				// The index is advanced before any listener fires. For example, with two tips: the
				// first call shows tip 0 and sets the index to 1, dismissing it shows tip 1 and
				// sets 2, and the next call stops because 2 is not less than 2.
				toolTipIndex2++;
			}
		}
	}
}
