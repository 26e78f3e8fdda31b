/*
 * Shows health packages for one city as tabbed pages, using a ViewPager and an XtrSlidingTabStrip.
 * onCreateView finds the strip and pager and keeps the inflater. onActivityCreated then builds the
 * adapter, attaches it, and marks the first tab view as selected. A page-change listener moves
 * that selected state as the user swipes. Each page fragment reads cityId when it is created, so
 * setCityId must be called before the pages are built.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.xtremum.R;

public class SelectHealthPackageLabOrderFragment extends BaseFragment {

	private HealthPackageFilterAdapter filterAdapter;
	private ViewPager viewPager;
	XtrSlidingTabStrip tabStrip;
	/**
	 * This is the tab view currently marked selected, kept so it can be cleared on the next page
	 * change.
	 */
	View selectedTab;
	private Context context;
	private Activity hostActivity;
	private final String TAG = SelectHealthPackageLabOrderFragment.class.getSimpleName();
	/**
	 * The inflater is kept from onCreateView because getPageTabView inflates tab views later.
	 */
	private LayoutInflater layoutInflater;
	private int cityId;

	public SelectHealthPackageLabOrderFragment() {

	}
	
	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	/**
	 * @return the mAdapter
	 */
	public HealthPackageFilterAdapter getmAdapter() {
		return filterAdapter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_select_health_package_lab_order, container, false);
		tabStrip = (XtrSlidingTabStrip) view.findViewById(R.id.tabs);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		context = hostActivity.getApplicationContext();
		filterAdapter = new HealthPackageFilterAdapter(getChildFragmentManager());
		tabStrip.setShouldExpand(true);
		tabStrip.setAllCaps(false);
		viewPager.setAdapter(filterAdapter);
		tabStrip.setViewPager(viewPager);
		// The strip's first child is cast to a LinearLayout holding one view per tab, and index 0
		// matches the first page.
		selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
		selectedTab.setSelected(true);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The previous tab is deselected before the new one is selected, so only one tab
				// shows as selected at a time.
				if (selectedTab != null) {
					selectedTab.setSelected(false);
				}
				selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(position);
				selectedTab.setSelected(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * This is an inner class so it can read the fragment's cityId, layoutInflater and resources.
	 */
	public class HealthPackageFilterAdapter  extends FragmentStatePagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider{

		private String[] titles =null;

		public HealthPackageFilterAdapter(FragmentManager fm) {
			super(fm);
			// The titles are loaded once, and getCount and the tab labels both follow this array.
			titles = getResources().getStringArray(R.array.HealthPackageFilterArray);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
			// called, so new fragments pick up the current cityId.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			HealthPackageFragment mHealthPackageFragment = null;
			// The four positions map to bound pairs passed to newInstance: null/null, "0"/"0",
			// "0"/"45" and "45"/null. Any position above 3 returns null, so the title array must
			// not hold more than four entries.
			switch (position) {
				case 0:
					mHealthPackageFragment = new HealthPackageFragment().newInstance(cityId, null, null);
	                break;
				case 1:
					mHealthPackageFragment = new HealthPackageFragment().newInstance(cityId, "0", "0");
	                break;
				case 2:
					mHealthPackageFragment = new HealthPackageFragment().newInstance(cityId, "0", "45");
	                break;
				case 3:
					mHealthPackageFragment = new HealthPackageFragment().newInstance(cityId, "45", null);
	                break;
			}
			return mHealthPackageFragment;
		}

		@Override
		public View getPageTabView(int position) {
			// The tab view is inflated with no parent and labelled with the same title as the
			// page.
			View view = layoutInflater.inflate(R.layout.top_tab_view, null);
			((TextView) view.findViewById(R.id.txtTabName)).setText(titles[position]);
			return view;
		}		
	}

}
