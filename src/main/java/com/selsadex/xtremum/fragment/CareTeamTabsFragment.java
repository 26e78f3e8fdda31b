/*
 * Shows a pager of care-team search pages under a header that carries the logged-in member's
 * profile picture. onCreateView finds the header, the hidden tab strip and the pager.
 * onActivityCreated then builds the adapter, binds the strip and page listener, and calls
 * loadLoggedInMember, which subscribes to the member and fills the header image, fetching it when
 * the member holds no bytes. Because the adapter answers POSITION_NONE, each notifyDataSetChanged
 * from showToolTip or setCurrentItem discards and rebuilds every page, and the current page is
 * then re-wired through setOnClickListener. Image results come back through imageLoaded and
 * updateMemberProfileImage, which both draw on the UI thread.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;
import com.selsadex.xtremum.controller.SelectCurrentItemListener;

import java.util.ArrayList;

public class CareTeamTabsFragment extends BaseFragment implements XtrImageHandler.ImageLoaderListener, MemberPropertyObserver,
		XtrListObserver, XtrHeaderView.HeaderViewActionListener, IParentFragmentController, SelectCurrentItemListener {

	private XtrSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Stays null until onActivityCreated, which is why showToolTip checks it before rebuilding
	 * pages.
	 */
	private CareTeamTypeAdapter tabAdapter;
	XtrHeaderView headerView;
	private Activity hostActivity;
	private PageChangeHandler mChangeHandler;
	/**
	 * The one tab view marked selected; PageChangeHandler moves the mark as pages change.
	 */
	private View selectedTab;
	/**
	 * Kept from onCreateView so getPageTabView can inflate tab views later.
	 */
	private LayoutInflater inflaterInstance;
	private FamilyMemberList familyList;
	/**
	 * Subscribed in loadLoggedInMember and unsubscribed in onDestroyView, so the member stops
	 * calling into a destroyed view.
	 */
	private Member loggedInMember;
	private SharedPreferenceManager preferenceManager;
	Context context;

	public static CareTeamTabsFragment newInstance() {

		return new CareTeamTabsFragment();
	}

	public void showToolTip() {

		counter = 2;
		// The pages are rebuilt first, so the calls below reach the new page and not one that
		// the rebuild destroys.
		if(tabAdapter != null)
			tabAdapter.notifyDataSetChanged();
		// instantiateItem returns the fragment the adapter holds for the current position, or
		// makes one through getItem.
		final Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager,
				viewPager.getCurrentItem());
		if (fragment instanceof ByDoctorCareTeamSearchFragment) {
			((ByDoctorCareTeamSearchFragment) fragment).showToolTip();
			((ByDoctorCareTeamSearchFragment) fragment).setOnClickListener(hostActivity, this);
		} else if (fragment instanceof SearchByCareTeamFragment) {
			((SearchByCareTeamFragment)fragment).setOnClickListener(hostActivity,this);
		}
		// The unsubscribe inside runs before subscribe, so a repeat call does not register this
		// fragment twice.
		loadLoggedInMember();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
			inflaterInstance = inflater;
			view = inflater.inflate(R.layout.fragment_doctor_search, container, false);
			headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
			headerView.setBackEnable(false);
			headerView.setRightButtonAction("");
			headerView.setLeftButtonAction("");
			tabStrip = (XtrSlidingTabStrip) view.findViewById(R.id.tabs);
			// The strip is hidden, but onActivityCreated still binds it to the pager and reads its
			// tab views, so it must stay in the layout.
			tabStrip.setVisibility(android.view.View.GONE);
			viewPager = (ViewPager) view.findViewById(R.id.pager);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		if (loggedInMember != null) {
			loggedInMember.unsubscribe(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		// getItem, loadLoggedInMember and the placeholder lookups all read this context, so it
		// must be set before the pager asks for pages.
		context = hostActivity.getApplicationContext();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
		// The adapter constructor reads string resources, which needs this fragment attached.
		tabAdapter = new CareTeamTypeAdapter(getChildFragmentManager());
		UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
		headerView.setLeftButtonAction("");
		
		 
		 tabStrip.setShouldExpand(true);
		
		  tabStrip.setAllCaps(false);
		 
		viewPager.setAdapter(tabAdapter);
		// setViewPager must come before the next line, which reads tab 0 from the strip's first
		// child, a LinearLayout of tab views, and marks it to match the pager's first page.
		tabStrip.setViewPager(viewPager);
		selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
		selectedTab.setSelected(true);
		mChangeHandler = new PageChangeHandler();
		tabStrip.setOnPageChangeListener(mChangeHandler);
		headerView.setActionListener(this);
		if (DeviceUtilities.isDesirePackage(context)) {
			headerView.setHomeHeaderEnable(true);
		}

		// Posting waits until the pager has laid out and added its first page. On page 0 a visible
		// page gets its click listener; on any other page the host's add button is hidden.
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				if (viewPager.getCurrentItem() == 0) {
					final Fragment f = getCurrentFragment();
					if (f.isVisible()) {
						((BaseFragment) f).setOnClickListener(getActivity(), f);
					}
				}else 
				{
					((XtrMasterScreen)getActivity()).addImageButton.setVisibility(View.GONE);
				}
			}
		});
		
		loadLoggedInMember();
	}

	/**
	 * Reads the logged-in member from the host's family list; a null member leaves the header
	 * untouched.
	 */
	private void loadLoggedInMember() {

		familyList = ((XtrMasterScreen) getActivity()).getFamilyList();
		loggedInMember = familyList.getLoggedInMember();
		if (loggedInMember != null) {
			loggedInMember.unsubscribe(this);
			loggedInMember.subscribe(this);
			// Missing or empty bytes start a fetch tagged with the member; imageLoaded stores the
			// bytes on it, so later calls skip this fetch.
			if (loggedInMember.getImageBytes() == null || loggedInMember.getImageBytes().length <= 0) {
				XtrImageHandler.GET_IMAGE(context, "patient", String.valueOf(loggedInMember.getPatientId()), "photo",
						null, headerView.getImageView(), loggedInMember, this);
			}
			final Member member = loggedInMember;
			if (hostActivity != null) {
				// The header is filled at once from the bytes on hand or a placeholder; a finished
				// fetch later draws into the header's image view directly.
				hostActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (member != null) {
							byte[] bytes = member.getImageBytes();
							String relation = member.getRelation();
							String gender = member.getGender();
							// The getActivity check skips drawing once the fragment is detached.
							if (bytes != null && bytes.length > 0 && getActivity() != null) {
								Bitmap outputBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
								headerView.setProfileImage(outputBitmap);
							} else {
								int placeHolderId = XtrBitmapUtil.getFamilyPlaceHolder(relation, gender);
								headerView.setProfileDrawable(context.getResources().getDrawable(placeHolderId));
							}

						}
					}
				});
			}
		}
	}


	/**
	 * The parent must be a CareTeamContainerFragment, or the cast throws ClassCastException.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		((CareTeamContainerFragment)getParentFragment()).switchBetweenNestedFragment(fragment);

	}

	@Override
	public void switchBetweenNestedFragment(Fragment fragment, String previousFragmentTag, boolean addToBackStack) {

	}

	private final class PageChangeHandler implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageSelected(int position) {

			if (selectedTab != null) {
				selectedTab.setSelected(false);
			}
			// Moving from page 0 to page 2 clears tab 0 and selects child 2, so exactly one tab
			// stays marked.
			selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(position);
			selectedTab.setSelected(true);
			Fragment fragmentToLoad;
			fragmentToLoad= getCurrentFragment();
			if (fragmentToLoad instanceof SearchByCareTeamFragment) {
				((SearchByCareTeamFragment) fragmentToLoad).setOnClickListener(hostActivity, fragmentToLoad);
			}		
		}

		@Override
		public final void onPageScrolled(int arg0, float arg1, int arg2) {

			
		}

		

		@Override
		public final void onPageScrollStateChanged(int arg0) {

			
		}
	}
	
	/**
	 * Returns the page the adapter holds for the current position, creating it through getItem if
	 * needed.
	 */
	private Fragment getCurrentFragment() {

		Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
		return fragment;
	}
	
	public class CareTeamTypeAdapter extends FragmentStatePagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

		private String[] tabTitles = null;

		public CareTeamTypeAdapter(FragmentManager fm) {

			super(fm);
			// getCount and the tab views both use this array, so its length sets the number of
			// pages.
			tabTitles = getResources().getStringArray(R.array.CareTeamTypeArray);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return tabTitles[position];
		}

		@Override
		public int getCount() {

			return tabTitles.length;
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager drop and recreate every page on each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			// Only positions 0 to 2 build a page; any other position returns null.
			switch (position) {
			case 0:

				if (DeviceUtilities.isDesirePackage(context)) {
					Bundle bundle = new Bundle();

					bundle.putString("searchType", XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR
							.toString());
					
					bundle.putInt(
							"placeHolderImage", R.drawable.ic_placeholder_care_team_empty);
			
					bundle.putString(
							"placeHolderNoDataString", getString(R.string.place_holde_data_doctor_found));
					
					// Inside the adapter, getClass() is CareTeamTypeAdapter, so that simple name
					// is passed, not the fragment's own name used in the other branch.
					fragment = new SearchByCareTeamFragment(getClass().getSimpleName());
					fragment.setArguments(bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("from",CareTeamTabsFragment.class.getSimpleName());
					// The class name is built from the app package, so "com.selsadex.xtremum" gives
					// "com.selsadex.xtremum.fragment.ByDoctorCareTeamSearchFragment"; another
					// package name would name a class that does not resolve.
					fragment = Fragment.instantiate(context, context.getPackageName()+".fragment.ByDoctorCareTeamSearchFragment",bundle);
				}

				break;

			case 1:

				fragment = new PharmacyCareTeamFragment();
				break;

			case 2:

				fragment = new HospitalCareTeamFragment();
				break;
			default:
			}

			return fragment;
		}

		@Override
		public View getPageTabView(int i) {

			// Inflated with no parent, so the strip that takes the view decides its layout.
			View tabView = inflaterInstance.inflate(R.layout.top_tab_view, null);
			((TextView) tabView.findViewById(R.id.txtTabName)).setText(tabTitles[i]);
			return tabView;
		}

	}

	@Override
	public void setCurrentItem(int position) {

		// Each getCurrentFragment call goes through instantiateItem, which returns the same held
		// page until the rebuild below replaces it.
		if (getCurrentFragment() instanceof SearchByCareTeamFragment) {
			((SearchByCareTeamFragment) getCurrentFragment()).setOnClickListener(hostActivity, getCurrentFragment());
			((SearchByCareTeamFragment) getCurrentFragment()).onViewPagerRefresh(0);
		}
		tabAdapter.notifyDataSetChanged();
		
	}
	

	@Override
	public void onBack() {

	}

	@Override
	public void onProfileImageClick() {

	}

	@Override
	public void onRightImageActionClick() {

		// The right image button opens upcoming events through the host's menu switch.
		UpcomingEventsFragment upcomingEventsFragment = new UpcomingEventsFragment();
		((XtrMasterScreen) getActivity()).switchMenuFragment(upcomingEventsFragment);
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

	@Override
	public void onAddressLabelClick() {

	}

	@Override
	public void updateOnChangeInList(ArrayList<?> list, Action action, long timeStamp) {
		if (hostActivity != null) {
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
		}
	}

	@Override
	public void imageLoaded(final ImageView imageView, final byte[] imageBytes, final Object tag) {

		// A null tag is ignored; the tag is otherwise cast to Member, matching the tag that
		// loadLoggedInMember passes to GET_IMAGE.
		if (tag != null) {
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Member member = (Member) tag;
					PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
					if (imageBytes != null) {
						Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						PrxLogger.i("TAG", "BITMAP, imageBitmap = " + imageBitmap);
						// decodeByteArray returns null for bytes it cannot decode; then neither
						// the view nor the member changes.
						if (imageBitmap != null) {
							((XtrRoundedImageView) imageView).setImageBitmap(imageBitmap);
							member.setImageBytes(imageBytes);
						}
					}

				}
			});
		}
	}

	@Override
	public void updateMemberPropertyChange(String name, String oldValue, String newValue) {

	}

	@Override
	public void updateMemberProfileImage(final byte[] imageBytes) {
		// The placeholder branch reads loggedInMember when the runnable runs, not when this method
		// is called.
		if (hostActivity != null && loggedInMember != null) {
			hostActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (imageBytes != null && imageBytes.length > 0 && getActivity() != null) {
						Bitmap outputBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						headerView.setProfileImage(outputBitmap);
					} else {
						int placeHolderId = XtrBitmapUtil.getFamilyPlaceHolder(loggedInMember.getRelation(),
								loggedInMember.getGender());
						headerView.setProfileDrawable(context.getResources().getDrawable(placeHolderId));
					}
				}
			});
		}
	}

}
