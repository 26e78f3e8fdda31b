/*
 * Shows a doctor search screen: a header, a sliding tab strip and a ViewPager whose pages are
 * search fragments keyed by category labels from a string-array resource. onCreateView reads
 * arguments and saved state, then builds the label-to-fragment map (one of two fragment sets,
 * chosen by DeviceUtilities.isDesirePackage) and the placeholder maps. onActivityCreated must run
 * after it, because the SearchCategoryAdapter constructor reads categories, searchType and
 * launchSource and may trim categories. Header callbacks handle back navigation, the filter menu
 * and city selection under request code 128, after which onActivityResult refreshes the address
 * and rebuilds the pages. Nested navigation requests are passed on to whichever container fragment
 * is the parent.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.model.XtrOnDoctorSelectedListener;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.ShareFragmentContainer;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the header's action listener and as a parent controller that forwards nested-fragment
 * switches to its own parent container.
 */
public class DoctorSearchFragment extends BaseFragment implements
						XtrHeaderView.HeaderViewActionListener, IParentFragmentController{

	private Context context;
	private XtrHeaderView headerView;
	private View selectedTab;
	private LayoutInflater layoutInflater;
	private View rootView;
	/**
	 * Starts as the full resource array; the adapter constructor may replace it with a shorter
	 * copy, and each entry is also a key into fragments.
	 */
	private String[] categories;
	public XtrSlidingTabStrip tabStrip;
	/**
	 * One prebuilt instance per category label; getItem hands out these same instances instead of
	 * creating new ones.
	 */
	private HashMap<String, Fragment> fragments;
	private ViewPager viewPager;
	private SearchCategoryAdapter categoryAdapter;
	private String searchType;
	/**
	 * Both placeholder maps are keyed by SEARCH_ITEMS_TYPE names, so lookups only match when
	 * searchType holds one of those names exactly.
	 */
	private HashMap<String, Integer> placeholderIcons;
	private HashMap<String, String > placeholderTexts;
	private Bundle arguments;
	private RelativeLayout filterLayout;
	private XtrOnDoctorSelectedListener shareDataListener = null;
    private XtrOnDoctorSelectedListener doctorSelectedListener = null;
	public long locationId;
    public String accountCode;
	private SharedPreferenceManager preferenceManager;
	private int visitTypeId;
	private boolean isPraxifiedLab = false;
	private boolean hasEmailId=false;
	/**
	 * Set by the constructor or overridden by the "from" argument; it decides tab pruning, the
	 * extra state set on back navigation and how city selection is opened.
	 */
	private String launchSource;

	public DoctorSearchFragment() {
	}
	public DoctorSearchFragment(String from) {
		launchSource = from;
	}
	
	public void addXtrShareDataListener(XtrOnDoctorSelectedListener listener) {
		shareDataListener = listener;
	}
	public XtrOnDoctorSelectedListener getXtrShareDataListener() {
		return shareDataListener;
	}
	public long getLocationId() {
		return locationId;
	}
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}
	
	public String getAccountCode() {
		return accountCode;
	}
	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		context = getActivity().getApplicationContext();
		// Keys missing from the arguments leave the field defaults in place (null, false or 0).
		arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey("searchType")) {
				searchType = arguments.getString("searchType");
			}
			if (arguments.containsKey("isPraxifiedLab")) {
				isPraxifiedLab = arguments.getBoolean("isPraxifiedLab");
			}
			if (arguments.containsKey("from")) {
				launchSource = arguments.getString("from");
			}
			if (arguments.containsKey("hasEmailId")) {
                hasEmailId = arguments.getBoolean("hasEmailId");
            }
			if (arguments.containsKey("from")) {
                launchSource = arguments.getString("from");
            }
			if(arguments.containsKey("visitTypeId")){
				visitTypeId = arguments.getInt("visitTypeId");
			}
		}
		// A saved searchType wins over the argument value, so a recreated fragment keeps the type
		// it had.
		if(savedInstanceState != null) {
			if (savedInstanceState.containsKey("searchType")) {
				searchType = savedInstanceState.getString("searchType");
			}
		}
		// The code below indexes entries 0 to 2, so the resource array needs at least three
		// labels.
		categories = getResources().getStringArray(
				R.array.DoctorSearchCategoryArray);

		fragments = new HashMap<String, Fragment>();
		// This one bundle carries launchSource to all three fragments created by
		// Fragment.instantiate.
		Bundle bundle=new Bundle();
		bundle.putString("from",launchSource);
        // In the isDesirePackage case the fragments get launchSource through their constructors;
        // otherwise classes are looked up by name under the app package and receive the bundle.
        if(DeviceUtilities.isDesirePackage(context)) {
			fragments.put(categories[0], new SearchByNameFragment(launchSource));
			// Name
			fragments.put(categories[1], new SearchBySpecilizationFragment(launchSource));
			fragments.put(categories[2], new SearchByCareTeamFragment(launchSource));
		}else{
			fragments.put(categories[0], Fragment.instantiate(context,
					context.getPackageName()
							+ ".fragment.ByDoctorNameSearchFragment", bundle)); // Name
			fragments.put(categories[1], Fragment.instantiate(
					context,
					context.getPackageName()
							+ ".fragment.ByDoctorSpecialitySearchFragment", bundle));
			fragments.put(categories[2], Fragment.instantiate(
					context,
					context.getPackageName()
							+ ".fragment.ByDoctorCareTeamSearchFragment", bundle));
		}
		placeholderIcons = new HashMap<String, Integer>();
		placeholderIcons.put(XtrSearchController.SEARCH_ITEMS_TYPE.AMBULANCE.toString(), R.drawable.ic_placeholder_ambulance_empty);
		placeholderIcons.put(XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString(), R.drawable.ic_placeholder_care_team_empty);
		placeholderIcons.put(XtrSearchController.SEARCH_ITEMS_TYPE.HOSPITAL.toString(), R.drawable.ic_placeholder_hospital_empty);
		placeholderIcons.put(XtrSearchController.SEARCH_ITEMS_TYPE.LABORATORY.toString(), R.drawable.ic_placeholder_hospital_empty);
		placeholderIcons.put(XtrSearchController.SEARCH_ITEMS_TYPE.PHARMACY.toString(), R.drawable.ic_placeholder_pharmacy_empty);

		placeholderTexts = new HashMap<String, String>();
		placeholderTexts.put(XtrSearchController.SEARCH_ITEMS_TYPE.AMBULANCE.toString(), getString(R.string.place_holde_data_ambulance_found));
		placeholderTexts.put(XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString(), getString(R.string.place_holde_data_doctor_found));
		placeholderTexts.put(XtrSearchController.SEARCH_ITEMS_TYPE.HOSPITAL.toString(), getString(R.string.place_holde_data_hospital_found));
		placeholderTexts.put(XtrSearchController.SEARCH_ITEMS_TYPE.LABORATORY.toString(), getString(R.string.place_holde_data_laboratory_found));
		placeholderTexts.put(XtrSearchController.SEARCH_ITEMS_TYPE.PHARMACY.toString(), getString(R.string.place_holde_data_Pharmacies_found));

		rootView = inflater.inflate(R.layout.fragment_doctor_search, container,
				false);
		contentView = rootView;
		headerView = (XtrHeaderView) rootView.findViewById(R.id.inHeader);
		tabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
		filterLayout = (RelativeLayout) rootView.findViewById(R.id.lytSearchFilter);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		// With show true and no fragment, this only clears the header's right button when
		// isDesirePackage holds, and otherwise does nothing.
		showFilterButton(true,null);
		// Only the setVisibility line belongs to this if; the setRightButtonAction call after it
		// runs in every case.
		if (isPraxifiedLab)
			headerView.setVisibility(View.GONE);

			headerView.setRightButtonAction("");
		return rootView;
	}
    /**
     * Labels the right button "Filter", while the two-argument overload clears that label.
     */
    public void showFilterButton(){
        headerView.setRightButtonAction("Filter");
    }
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * The adapter is built here rather than in onCreateView's caller chain because its constructor
	 * depends on fields onCreateView has already filled.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        preferenceManager=SharedPreferenceManager.getPreferenceManagerInstance(getActivity());
        categoryAdapter = new SearchCategoryAdapter(getChildFragmentManager());
		String title;
		// The title comes from searchType only in the isDesirePackage case, passed through
		// getCamelCase; otherwise, including when searchType is null, the doctors string is used.
		if (DeviceUtilities.isDesirePackage(context) && searchType != null){
			title = DeviceUtilities.getCamelCase(searchType);
		}else{
			title = getString(R.string.doctors);
		}
		headerView.setHeaderTitle(title);
		headerView.setActionListener(this);
		headerView.setRightButtonAction("");
		tabStrip.setShouldExpand(true);
		tabStrip.setAllCaps(false);
		
		viewPager.setAdapter(categoryAdapter);

		tabStrip.setViewPager(viewPager);

		// The tab strip's first child is a LinearLayout holding one view per tab; setViewPager
		// must run first so those tab views exist.
		selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
		selectedTab.setSelected(true);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setTabStripColor(position);
				counter=position;

				((XtrMasterScreen) activity).currentPage = 1;
				Fragment currentFragment =  getCurrentFragment();
				if (currentFragment instanceof ByDoctorCareTeamSearchFragment){
					((ByDoctorCareTeamSearchFragment)currentFragment).showToolTip();
				}

				// The second if/else below decides the final state: with the isDesirePackage check
				// true, a SearchByCareTeamFragment page gets show false, so its filter menu is
				// hidden, while other SearchBaseFragment pages keep theirs.
				if (currentFragment instanceof SearchBaseFragment)
					showFilterButton(true,currentFragment);
				else
					showFilterButton(false,currentFragment);
				((BaseFragment)currentFragment).setOnClickListener(getActivity(),currentFragment);
				if (currentFragment instanceof SearchBaseFragment && !(currentFragment instanceof SearchByCareTeamFragment)){
					showFilterButton(true,currentFragment);
				}
				else{
					showFilterButton(false,currentFragment);
				}

				// Each of the three search page types is told to refresh with 0 when it becomes
				// the selected page.
				if(getCurrentFragment() instanceof SearchByNameFragment){
					((SearchByNameFragment)currentFragment).onViewPagerRefresh(0);
				} else if (getCurrentFragment() instanceof SearchBySpecilizationFragment){
					((SearchBySpecilizationFragment)currentFragment).onViewPagerRefresh(0);
				} else if (getCurrentFragment() instanceof SearchByCareTeamFragment){
					((SearchByCareTeamFragment)currentFragment).onViewPagerRefresh(0);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		((BaseFragment)categoryAdapter.getItem(0)).setOnClickListener(activity,this);
		// onPageSelected does not fire for the page shown at start, so page 0 is handled here;
		// getItem also resets its arguments.
		Fragment currentFragment = categoryAdapter.getItem(0);
		if (currentFragment instanceof ByDoctorNameSearchFragment){
			selectedTab.setSelected(true);
			((ByDoctorNameSearchFragment)currentFragment).showToolTip();
		}
	}

	
	/**
	 * Does nothing while detached; otherwise reads the stored area and city and sets it on the
	 * header on the UI thread.
	 */
	public void setAddress() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String address = null;

                    address = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
                    headerView.setAddress(address);
                }
            });
        }
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			DeviceUtilities.closeSoftKeyBoard(activity);
			goBack();
			break;
		case R.id.imgFilter:
			break;
		case R.id.lnrTitleContainer:
			// Request code 128 is what onActivityResult checks before rebuilding the pages.
			Fragment fragment = new CitySelectionFragment("");
			if (DeviceUtilities.isDesirePackage(context))
				((CitySelectionFragment) fragment).setCityFetchType("GOOGLE_CITY_FETCH");
			fragment.setTargetFragment(this, 128);
			((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);

			break;
		default:
			break;
		}

	}

	/**
	 * instantiateItem returns the fragment the FragmentManager already holds for the current page,
	 * calling getItem only when none exists.
	 */
	private Fragment getCurrentFragment(){
		return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
	}

	/**
	 * The address is refreshed for every result; the pages are rebuilt only for RESULT_OK with
	 * request code 128.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PrxLogger.i("TAG", "ONACTIVITY, in DoctorSearch requestCode = " + requestCode + " resultCode = " + resultCode);
		setAddress();
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == 128) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Setting the adapter again rebuilds the pages, and tab 0 is then
							// highlighted to match.
							viewPager.setAdapter(categoryAdapter);
							setTabStripColor(0);
						}
					});
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The parent must be one of the four container types checked here; the lab container ignores
	 * the fragment and gets locationId plus its next step instead.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		if (getParentFragment() instanceof CareTeamContainerFragment) {
			((CareTeamContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(fragment);
		} else if (getParentFragment() instanceof LabOrderFragmentContainer) {
			((LabOrderFragmentContainer) getParentFragment()).setLocationId(locationId);
			((LabOrderFragmentContainer) getParentFragment()).setNextFourthStep();

		}else if (getParentFragment() instanceof ShareFragmentContainer){
            ((ShareFragmentContainer) getParentFragment()).switchBetweenNestedFragment(fragment);
        } else {
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(fragment);
		}
	}
	
	@Override
	public void switchBetweenNestedFragment(Fragment fragment, String tag,
			boolean replaceFragment) {

	}
	/**
	 * Stores searchType so onCreateView can restore it over the argument value.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		if(outState != null){
			outState.putString("searchType", searchType);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only acts when isDesirePackage holds: it hides the current SearchBaseFragment's filter menu
	 * when show is false and clears the right button label in both cases.
	 */
	public void showFilterButton(boolean show, Fragment currentFragment){
		if (DeviceUtilities.isDesirePackage(context)) {

			if (!show) {
				if (currentFragment != null && currentFragment instanceof SearchBaseFragment) {
					((SearchBaseFragment)currentFragment).showFilterMenu(filterLayout, false);
				}
			}
			headerView.setRightButtonAction("");
		}
	}
	
	/**
	 * Supplies pages and tab views from the current categories; its constructor shortens that
	 * array before any page is requested.
	 */
	public class SearchCategoryAdapter extends FragmentPagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

		int initialIndex = 0;

		public SearchCategoryAdapter(FragmentManager fm) {
			super(fm);
			// When launched from either care team fragment, the third label is dropped, e.g.
			// labels A, B, C become A, B.
			if (launchSource != null && (launchSource.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
					.getSimpleName()) || launchSource.equalsIgnoreCase(SearchByCareTeamFragment.class.getSimpleName()))) {
				List<String> list = new ArrayList<String>();
				Collections.addAll(list, categories);
				list.remove(getResources().getStringArray(R.array.DoctorSearchCategoryArray)[2]);
				String[] array = new String[list.size()];
				categories = list.toArray(array);
			}
			// For any searchType except DOCTOR, the second and third labels are dropped, leaving
			// only the first tab; list.remove on a label already gone does nothing, so this works
			// after the care team pruning too.
			if(searchType != null){
				List<String> list = new ArrayList<String>();
				Collections.addAll(list, categories);
				if(!searchType.equalsIgnoreCase(XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString())) {
					list.remove(getResources().getStringArray(R.array.DoctorSearchCategoryArray)[1]);
					list.remove(getResources().getStringArray(R.array.DoctorSearchCategoryArray)[2]);
				}
				String[] array = new String[list.size()];
				categories = list.toArray(array);
			}

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories[position];
		}

		@Override
		public int getCount() {
			return categories.length;
		}

		/**
		 * Returns the prebuilt fragment for the label at this position and replaces its arguments
		 * with the current fields on every call.
		 */
		@Override
		public Fragment getItem(int position) {
			
			Bundle args = new Bundle();
			args.putString("searchType", searchType);
			// visitTypeId is stored as a long, so readers must use getLong.
			args.putLong("visitTypeId",visitTypeId);
			// Yields null when searchType is null or matches no SEARCH_ITEMS_TYPE name.
			args.putString("placeHolderNoDataString",placeholderTexts.get(searchType));
			args.putBoolean("isPraxifiedLab",isPraxifiedLab);
			args.putBoolean("hasEmailId",hasEmailId);
			args.putString("from", launchSource);

			Fragment fragment = fragments.get(categories[position]);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * In the isDesirePackage case, a non-DOCTOR searchType leaves a single tab, so both the
		 * tab view and the whole strip are hidden.
		 */
		@Override
		public View getPageTabView(int position) {
			View view = layoutInflater.inflate(R.layout.tab_day_view, null);
			TextView txtView = (TextView) view.findViewById(R.id.txtDay);
			txtView.setText(categories[position]);

			if (DeviceUtilities.isDesirePackage(context)) {
				if (searchType != null && !searchType.equalsIgnoreCase(XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString())) {
					view.setVisibility(View.GONE);
					tabStrip.setVisibility(View.GONE);
				}
			}

			return view;
		}
		
		@Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
	}

	/**
	 * Clears the previous highlight and selects the tab view at position, which must be within the
	 * strip's tab count.
	 */
	public void setTabStripColor(int position) {
		if (selectedTab != null) {
			selectedTab.setSelected(false);
		}
		selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(position);
		selectedTab.setSelected(true);
	}

	/**
	 * A return to the care team screen first restores the master screen's button visibility and
	 * tab flags, then performs a normal back press.
	 */
	private void goBack() {
		if (getActivity() != null) {
			if (launchSource != null){
				if (launchSource.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())){
					((XtrMasterScreen)getActivity()).setButtonVisibility(View.VISIBLE);
					((XtrMasterScreen)getActivity()).careTeamSelected = true;
					((XtrMasterScreen)getActivity()).isMyFamilyTab = false;
				}
			}
			getActivity().onBackPressed();
		}
	}

	/**
	 * Positions at or beyond the adapter's count are ignored.
	 */
	public void setCurrentItem(int position) {
		if (viewPager != null){
			if (viewPager.getAdapter().getCount() > position)
				viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onBack() {
		DeviceUtilities.closeSoftKeyBoard(activity);
		goBack();
	}
	
	@Override
	public void onProfileImageClick() {
	}
	
	/**
	 * Opens city selection with request code 128, using switchFragment when launched from
	 * ShareFragment and switchMenuFragment otherwise.
	 */
	@Override
	public void onAddressLabelClick() {
		Fragment fragment = new CitySelectionFragment(DoctorSearchFragment.class.getSimpleName());
		fragment.setTargetFragment(this, 128);
		if (launchSource != null && launchSource.equalsIgnoreCase(ShareFragment.class.getSimpleName()))
			((XtrMasterScreen) getActivity()).switchFragment(fragment);
		else
			((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
	}
	@Override
	public void onRightImageActionClick() {
	}

	@Override
	public void onLeftButtonActionClick() {

	}

	/**
	 * Opens the current page's filter menu inside filterLayout, but only for SearchBaseFragment
	 * pages.
	 */
	@Override
	public void onRightButtonActionClick() {
		Fragment fragment = getCurrentFragment();
				if (fragment != null && fragment instanceof SearchBaseFragment) {
					((SearchBaseFragment) fragment).showFilterMenu(filterLayout, true);
				}
	}

	@Override
	public void onRightImageExtraActionClick() {

	}
}
