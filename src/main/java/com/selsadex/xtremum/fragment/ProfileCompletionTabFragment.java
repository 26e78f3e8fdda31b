/*
 * Shows a pager of profile-completion pages for one family member, with that member's completion
 * score in the header. Once the activity exists, the fragment reads the family list from
 * XtrMasterScreen. If the list already has entries, refreshView runs at once; otherwise the
 * fragment subscribes, and the list's change callback runs refreshView later. refreshView looks
 * the member up by personId, sets the title and progress, observes the member and attaches the
 * page adapter, after which member change callbacks move the progress bar. onDestroyView cancels
 * pending work and drops both subscriptions.
 */
package com.selsadex.xtremum.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrViewPager;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class ProfileCompletionTabFragment extends BaseFragment implements View.OnClickListener, MemberPropertyObserver,
		XtrListObserver, XtrHeaderView.HeaderViewActionListener, IParentFragmentController {

	private XtrHeaderView headerView;
	private XtrViewPager viewPager;
	private ProgressBar completionProgressBar;
	/**
	 * Set only inside refreshView's delayed runnable and null until then;
	 * updateMemberPropertyChange reads it to redraw the score.
	 */
	private Member selectedMember;
	private Member loggedInMember;
	private Context context;
	private SharedPreferenceManager preferenceManager;
	private ProfileCompletionPageAdapter pageAdapter;
	private FamilyMemberList familyList;
	/**
	 * Last selected pager position; onPageSelected compares the new position with it to tell a
	 * backward move from a forward one.
	 */
	private int currentPage = 0;
	private LayoutInflater layoutInflater;
	private ProgressBar loadingProgressBar;
	/**
	 * Numeric id of the member to show; it is written to the saved state and read back in
	 * onActivityCreated, so it survives recreation of the fragment.
	 */
	private String personId;
	/**
	 * Posts the delayed lookup in refreshView; onDestroyView clears every pending post on it.
	 */
	private final Handler handler = new Handler();
	private ProgressDialog loadingDialog;

	public ProfileCompletionTabFragment() {
		// Empty constructor required for Fragment subclasses
	}

	/**
	 * ProfileFragment uses this constructor, passing its PERSONID preference value.
	 */
	public ProfileCompletionTabFragment(String personId) {
		this.personId = personId;
	}

	public static ProfileCompletionTabFragment newInstance() {
		ProfileCompletionTabFragment fragment = new ProfileCompletionTabFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_profile_completion, container, false);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		// The completion bar lives inside the header view, so it is looked up there and made
		// visible; its range runs from 0 to Constants.PROFILE_COMPLETION_MAX.
		completionProgressBar = (ProgressBar) headerView.findViewById(R.id.pbProfileCompletion);
		completionProgressBar.setVisibility(View.VISIBLE);
		completionProgressBar.setMax(Constants.PROFILE_COMPLETION_MAX);
		viewPager = (XtrViewPager) view.findViewById(R.id.pager);
		headerView.setActionListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// After The Creation of View

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();

		// On recreation Android builds the fragment with the no-argument constructor, so personId
		// has to come back from the saved Bundle instead.
		if (savedInstanceState != null && savedInstanceState.containsKey("personId")) {
			personId = savedInstanceState.getString("personId");
		}

		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		// The child fragment manager owns the page fragments, which ties them to this fragment's
		// lifecycle.
		pageAdapter = new ProfileCompletionPageAdapter(getChildFragmentManager());
		preferenceManager.getStringValue("FIRSTNAME", "");
		headerView.setHeaderTitle("Health Profile");
		viewPager.setClipToPadding(false);
		// Twelve dp in pixels serves as both the gap between pages and the side padding; with
		// clipToPadding off, pages scroll into the padded strip, so a neighbouring page shows at
		// the edge.
		final int padding = DeviceUtilities.convertDpToPx(12, context);
		viewPager.setPageMargin(padding);
		viewPager.setPadding(padding, 0, 0, 0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// With, say, 4 pages, reaching position 3 moves the padding to the right, since no
				// page follows. Going back to position 2 (2 <= currentPage 3) restores the left
				// padding. Moving forward from 1 onto 2 leaves the padding unchanged.
				if (position == pageAdapter.getCount() - 1)
				{
					viewPager.setPadding(0, 0, padding, 0);
				}
				else if (position <= currentPage && position == (pageAdapter.getCount() - 2))
				{
					viewPager.setPadding(padding, 0, 0, 0);
				}
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		familyList = ((XtrMasterScreen) getActivity()).getFamilyList();

		if (familyList.size() > 0)
		{
			refreshView();
		}
		else
		{
			familyList.subscribe(this);
		}

	}

	public void refreshView() {

		// The dialog is kept in the field so onDestroyView can dismiss it, and in a local so that
		// each runnable dismisses the dialog it opened, even if a later call has replaced the
		// field.
		final ProgressDialog dialog = loadingDialog = DeviceUtilities.showProgressDialog(getActivity(),
				"Loading details. Please wait...");
		// The 400 ms delay lets the progress dialog appear before the member lookup runs. personId
		// is a number string set by the constructor or restored from saved state, or null.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (selectedMember != null)
				{
					// Drops the observer from the previous member before the new lookup, so a
					// repeated refresh does not leave this fragment subscribed to a stale member.
					selectedMember.unsubscribe(ProfileCompletionTabFragment.this);
				}
				selectedMember = personId == null ? null : familyList.getFamilyMemberById(Long.parseLong(personId));
				loggedInMember = familyList.getLoggedInMember();

				// If no member matches, or newInstance left the person id unset, the pager gets no
				// adapter and stays empty, but the spinner and dialog are still cleared.
				if (selectedMember != null)
				{
					headerView.setHeaderTitle(selectedMember.getFname() + "'s Health Profile");
					completionProgressBar.setProgress(selectedMember.getProfileCompletionProgress());
					selectedMember.subscribe(ProfileCompletionTabFragment.this);
					// Attaching the adapter here rather than in onActivityCreated means the pages
					// are built only after selectedMember is set.
					viewPager.setAdapter(pageAdapter);
				}
				loadingProgressBar.setVisibility(View.GONE);
				dialog.dismiss();
			}
		}, 400);
	}

	/**
	 * Both accessors return null until refreshView's runnable has run.
	 */
	public Member getSelectedMember() {

		return selectedMember;
	}

	public Member getLoggedInMember() {

		return loggedInMember;
	}

	/**
	 * Steps the pager by one page with a smooth scroll; at either end ViewPager clamps the index,
	 * so the page does not change.
	 */
	public void moveToNextPage() {

		int currentItem = viewPager.getCurrentItem();
		viewPager.setCurrentItem(currentItem + 1, true);
	}

	public void moveToPreviousPage() {

		int currentItem = viewPager.getCurrentItem();
		viewPager.setCurrentItem(currentItem - 1, true);
	}

	@Override
	public void onResume() {

		PrxLogger.i("TAG", "TAG, ProfileCompletionTabFragment");
		super.onResume();
	}

	@Override
	public void onDestroyView() {

		// Removing all handler messages stops a pending refreshView runnable from touching the
		// views or the dialog after the view is gone.
		handler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
		if (familyList != null)
		{
			familyList.unsubscribe(this);
		}
		if (selectedMember != null)
		{
			selectedMember.unsubscribe(this);
		}
		super.onDestroyView();
	}

	/**
	 * Non-static so it can reach the fragment's resources. The page count is the length of the
	 * ProfileCompletionPageArray string array, and getItem maps positions 0 to 3 to the four
	 * detail fragments.
	 */
	public class ProfileCompletionPageAdapter extends FragmentPagerAdapter {

		private String[] pageTitles = null;

		public ProfileCompletionPageAdapter(FragmentManager fm) {

			super(fm);
			pageTitles = getResources().getStringArray(R.array.ProfileCompletionPageArray);
		}

		@Override
		public float getPageWidth(int position) {

			// Each page takes 93% of the pager width, which leaves room for the next page to peek
			// in.
			return 0.93f;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return pageTitles[position];
		}

		@Override
		public int getCount() {

			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {

			BaseFragment fragment = null;
			switch (position)
			{
				case 0:

					fragment = new BasicDetailsFragment();
					break;

				case 1:

					fragment = new BodyProfileFragment();
					break;

				case 2:

					fragment = new LifeStyleFragment();
					break;

				case 3:

					fragment = new DayScheduleFragment();
					break;

				default:

					break;
			}
			return fragment;
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.lnrTitleContainer)
		{
			CitySelectionFragment fragment = new CitySelectionFragment("");
			fragment.setTargetFragment(this, 128);
			switchBetweenNestedFragment(fragment);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// personId may be null here; the Bundle still holds the key, and onActivityCreated then
		// restores null.
		outState.putString("personId", personId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {

		((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
	}

	@Override
	public void updateMemberProfileImage(byte[] imageBytes) {

		// Does nothing here
	}

	@Override
	public void switchBetweenNestedFragment(Fragment nestedFragment, String personId, boolean isFromRegistration) {

		// Does nothing here

	}

	@Override
	public void updateMemberPropertyChange(String key, String oldValue, String newValue) {

		// The update is posted with runOnUiThread so the view is only touched on the UI thread;
		// when the fragment has no activity, the change is ignored.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Only a member subscribed in refreshView calls this, and that subscription
					// happens after selectedMember is set.
					completionProgressBar.setProgress(selectedMember.getProfileCompletionProgress());
				}
			});

		}
	}

	@Override
	public void updateOnChangeInList(ArrayList<?> list, Action action, long memberId) {

		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Any list change reruns the full refresh, which shows the loading dialog
					// again and repeats the member lookup.
					refreshView();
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

		// Does nothing here
	}

	@Override
	public void onAddressLabelClick() {

		// Does nothing here
	}

	@Override
	public void onRightImageActionClick() {

		// none
	}

	@Override
	public void onLeftButtonActionClick() {

		// none
	}

	@Override
	public void onRightButtonActionClick() {

		// none
	}

	@Override
	public void onRightImageExtraActionClick() {

		// none
	}

}
