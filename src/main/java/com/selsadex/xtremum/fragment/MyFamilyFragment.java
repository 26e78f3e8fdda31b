/*
 * Shows one family member's medical details as a tabbed pager of record pages, with a header
 * holding that member's first name and profile image. In onActivityCreated it takes the shared
 * family list from the host activity, selects the first member, asks the parent container fragment
 * to load that member's data and builds the pager. Picking another member in the full-screen list
 * dialog repeats the load and rebuilds the pager. The fragment observes both the family list and
 * the selected member, and list or property changes refresh the header on the UI thread. Tooltips
 * appear one at a time after a two-second delay, each anchored to a tagged view.
 */
package com.selsadex.xtremum.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.view.custom.tooltips.XtrToolTips;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.FamilyMemberAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for My Family module
 */
public class MyFamilyFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, MemberPropertyObserver, XtrListObserver,
        XtrHeaderView.HeaderViewActionListener, IParentFragmentController {

    private static final String simpleName = MyFamilyFragment.class
            .getSimpleName();
    /**
     * Static, so any code can set it before this fragment resumes; onResume acts only on the value
     * 5, jumping to page 5 (LabtestFragment) and resetting it to 0.
     */
    public static int pendingPageIndex = 0;
    private View rootView;
    private XtrHeaderView headerView;
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    
    /**
	 * Pager Instance.
	 */
	private ViewPager pager;
	
	/**
	 * Built in onActivityCreated over memberList and reused as the adapter of every member-list
	 * dialog.
	 */
	FamilyMemberAdapter familyMemberAdapter;

	/**
	 * Pager with tabs that will provide view
	 */
	private XtrSlidingTabStrip tabStrip;

	/**
	 * {@link MemberDetailPagesAdapter} for pager.
	 */
	private MemberDetailPagesAdapter pagesAdapter;

	/**
	 * Currently selected tab view.
	 */
	private View selectedTab;

	/**
	 * {@link LinearLayout} where list of family members are visible.
	 */
	private LinearLayout listContainer;

	/**
	 * Layout Inflater.
	 */
	private LayoutInflater inflater;

	/**
	 * {@link Dialog} that will contain list of family members.
	 */
	public Dialog memberListDialog;
	
	/**
	 * Shared list from the host activity; subscribed in onActivityCreated and unsubscribed in
	 * onDestroyView.
	 */
	private FamilyMemberList familyList;
	private ArrayList<Member> memberList = new ArrayList<Member>();
	
	private View toolTipAnchor = null;
	/**
	 * Position in the tooltip list of the next tip to show; the runnable resets it, and
	 * showToolTips advances it after each tip it shows.
	 */
	private int toolTipIndex = 0;
	private XtrToolTips toolTips;
	/**
	 * The fragment stays subscribed to exactly this member, so every swap unsubscribes the old
	 * member before subscribing the new one.
	 */
	protected Member selectedMember;
	Map<String, String> valueMap = new HashMap<String, String>();
	
	/**
	 * Page fragment last looked up by setClickListenerToCurrentFragment; onPageSelected reads it
	 * to decide whether to register it for activity results.
	 */
	private Fragment currentFragment;
	
	private Handler handler = new Handler();
	
	/**
	 * Runs only while the activity's currentPage is 2, so a tooltip queued before the user leaves
	 * that page shows nothing.
	 */
	private Runnable toolTipRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (((XtrMasterScreen) activity).currentPage == 2) {
				PrxLogger.i("TAG", "TOOLTIP, list size = " + memberList.size());
				if (memberList != null && memberList.size() > 0)
				{
					// With members present the first tip is skipped; for example, 3 members start
					// at index 1, an empty list at index 0.
					toolTipIndex = 1;
					} else {
					toolTipIndex = 0;
				}
				ToolTip toolTipObj = new ToolTip();
				ArrayList<ToolTip> tips = toolTipObj.getToolTips(MyFamilyFragment.class
						.getSimpleName());
				showToolTips(tips);
			}
		}
	};

	public ViewPager getPager() {
		return pager;
	}

	public Member getSelectedFamilyMember() {
		return selectedMember;
	}

	public Member getLoggedInMember() {
		return familyList.getLoggedInMember();
	}
	
	/**
	 * Removing the pending run first keeps at most one queued, so repeated calls within two
	 * seconds restart the delay instead of stacking tooltips.
	 */
	public void showToolTip() {
		handler.removeCallbacks(toolTipRunnable);
		handler.postDelayed(toolTipRunnable, 2000);
	}
	
	@Override
	public void showToolTips(final ArrayList<ToolTip> tips) {
		if (getActivity() == null) {
			return ;
		}
		// Ends the chain once every tip has been shown; for 3 tips, index 3 returns here.
		if (tips.size() <= toolTipIndex) {
			return;
		}
		if (((XtrMasterScreen) getActivity()).isBottomMenuVisible()) {
			return;
		}
		final ToolTip tip = tips.get(toolTipIndex);
		// A tip with a child view tag anchors to that tagged view inside this fragment; otherwise
		// it anchors to the activity's add-image button.
		if(!TextUtils.isEmpty(tip.getChildViewTag())) {
			String viewTag = tip.getChildViewTag();
			toolTipAnchor = rootView.findViewWithTag(viewTag);
		} else {
			toolTipAnchor = ((XtrMasterScreen) activity).getAddImageButton();
		}
		// Returns without advancing toolTipIndex, so the next showToolTip call retries the same
		// tip.
		if (toolTipAnchor == null || !toolTipAnchor.isShown()) {
			return;
		}
		
		toolTips = new XtrToolTips(appContext, toolTipAnchor,
				tip.getTooltipText());
		toolTips.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {

			@Override
			public void onItemClick(XtrToolTips source, int pos, int actionId) {
				// Acknowledging a tip marks it viewed, stores the status and recurses to show the
				// next tip.
				if (actionId == toolTipAnchor.getId()) {
					tip.setViewed(true);
					tip.updateStatus();
					showToolTips(tips);
				}
			}
		});
		toolTips.setOnDismissListener(new XtrToolTips.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissal counts as acknowledgement only when the tooltip's first action item
				// carries the anchor's id.
				if (toolTips.getActionItem(0).getActionId() == toolTipAnchor.getId()) {
					tip.setViewed(true);
					tip.updateStatus();
					showToolTips(tips);
				}
			}
		});
		toolTips.show(toolTipAnchor);
		// The index advances as soon as the tip is shown, so recursive calls from the listeners
		// above take the following tip: tips of size 3 starting at 1 show tip 1, then tip 2, then
		// stop.
		toolTipIndex++;
	}

	/**
	 * Lifecycle method that creates the view of the fragment.
	 *
	 * @param inflater
	 *            Used to inflate the layout.
	 *
	 * @param container
	 *            Parent {@link ViewGroup} of fragment.
	 *
	 * @param savedInstanceState
	 *            {@link Bundle} object that preserves saved state if fragment
	 *            is resumed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout and looks up views; no data is bound until onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_my_family, container,
				false);
		contentView = rootView;
		this.inflater = inflater;
		headerView = (XtrHeaderView) rootView.findViewById(R.id.inHeader);
		listContainer = (LinearLayout) rootView
				.findViewById(R.id.lnrFamilyListContainer);
		tabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: setupPager must run before pagesAdapter and the tab strip's children are
		// used, and the family list must hold at least one member for memberList.get(0).
		super.onActivityCreated(savedInstanceState);
		this.appContext = getActivity().getApplicationContext();
		((MyFamilyContainerFragment) getParentFragment()).hideLoading();
		this.dbHandler = ((CoreSystemContext) appContext).getDbHandler();
		familyList = ((XtrMasterScreen) getActivity()).getFamilyList();
		familyList.subscribe(this);
		memberList = familyList.getMemberList();
		familyMemberAdapter = new FamilyMemberAdapter(getActivity(), MyFamilyFragment.class.getSimpleName(), memberList);
		familyMemberAdapter.setFragment(this);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		setupPager();
		selectedMember = memberList.get(0);
		selectedMember.subscribe(this);
		((MyFamilyContainerFragment) getParentFragment()).loadMemberDataByPatient(selectedMember.getPatientId(), selectedMember.getPersonId());
		((BaseFragment) pagesAdapter.getItem(0)).setOnClickListener(
				getActivity(), this);
		loadProfileImage(selectedMember);
		updateHeader(true);
		((XtrMasterScreen) getActivity()).setSelectedMember(selectedMember);
		// The tab strip's first child is the row of tab views, so child 0 of it is the first tab.
		selectedTab =((LinearLayout)tabStrip.getChildAt(0)).getChildAt(0);
		selectedTab.setSelected(true);
		headerView.setActionListener(this);
		setfEventSelectedFamily();
	}

	/**
	 * True shows the selected member's first name in the address slot; false clears it and prompts
	 * the user to pick a member, as while the dialog is open.
	 */
	private void updateHeader(boolean atleastOneSelected)
	{
		if(atleastOneSelected)
		{
			headerView.setAddress(selectedMember.getFname());
			headerView.setHeaderTitle("");
		}
		else
		{
			headerView.setAddress("");
			headerView.setHeaderTitle(getString(R.string.SelectFamilyMember));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PrxLogger.i("TAG","ON_RESUME");
		if (pendingPageIndex == 5) {
			pager.setCurrentItem(5);
			pendingPageIndex = 0;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		PrxLogger.i("TAG", "ON_PAUSE");
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		PrxLogger.i("TAG", "ON_START");
		
	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		PrxLogger.i("TAG", "ON_STOP");
		
	}

	@Override
	public void onDestroyView() {
		// Cancels any queued tooltip and stops list callbacks before the view they touch goes
		// away.
		handler.removeCallbacks(toolTipRunnable);
		if (familyList != null) {
			familyList.unsubscribe(this);
		}
		super.onDestroyView();
	}
	/**
	 * Method to set {@link MemberDetailPagesAdapter} to pager.
	 */
	final void setupPager() {
		// Creates a new adapter on each call; member selection calls this again to rebuild every
		// page for the new member.
		pagesAdapter = new MemberDetailPagesAdapter(getChildFragmentManager());
		tabStrip.setShouldExpand(true);
		tabStrip.setAllCaps(false);
		// Keeps up to 8 pages on each side alive, so with 8 pages all of them stay created while
		// switching tabs.
		pager.setOffscreenPageLimit(8);
		pager.setAdapter(pagesAdapter);
		pager.setOnPageChangeListener(this);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setViewPager(pager);
	}

	/**
	 * Helper method to show dialog containing all family members.
	 */
	final void showFamilyMemberDialog() {
		// Toggles the dialog: a second call while it shows dismisses it and restores the header.
		if(memberListDialog != null && memberListDialog.isShowing())
		{
			memberListDialog.dismiss();
			refreshSelectedMember();
		}
		else
		{
			updateHeader(false);
			memberListDialog = new Dialog(activity, R.style.FamilyMemberListDialog);
			memberListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			memberListDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			memberListDialog.setContentView(R.layout.dialog_family_member_list);

			ListView listView = (ListView) memberListDialog
					.findViewById(R.id.lstFamilyMember);
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.width = metrics.widthPixels;
			final int ITEM_HEIGHT = DeviceUtilities.convertDpToPx(90, appContext);
			// Sizes the list to fit its rows, capped below the screen height; at 180 px per row, 5
			// members give 900 px, while 12 give 2160 px, which on a 1920 px screen becomes 1920 -
			// 180 = 1740.
			int totalHeight = memberList.size() * ITEM_HEIGHT;
			layoutParams.height = totalHeight >= metrics.heightPixels ? metrics.heightPixels - ITEM_HEIGHT : totalHeight;
			listView.setLayoutParams(layoutParams);
			
			WindowManager.LayoutParams windowParams = memberListDialog.getWindow().getAttributes();
			windowParams.gravity = Gravity.TOP;
			windowParams.x = 0;
			// With top gravity this places the dialog 15 dp above the header's bottom edge.
			windowParams.y = headerView.getBottom()-DeviceUtilities.convertDpToPx(15, getActivity());
			memberListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					refreshSelectedMember();
				}
			});
			listView.setAdapter(familyMemberAdapter);
			
			// Selecting a member swaps the subscription, closes the dialog via the toggle, loads
			// the member's data and rebuilds the pager.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (selectedMember != null) {
						selectedMember.unsubscribe(MyFamilyFragment.this);
					}
					selectedMember = familyMemberAdapter.getItem(position);
					selectedMember.subscribe(MyFamilyFragment.this);
					showFamilyMemberDialog();
					((MyFamilyContainerFragment) getParentFragment()).loadMemberDataByPatient(selectedMember.getPatientId(), selectedMember.getPersonId());
					setupPager();
					// Re-marks the tab and reattaches the click listener for the page at the
					// pager's current position in the rebuilt adapter.
					onPageSelected(pager.getCurrentItem());
					setfEventSelectedFamily();
				}
			});
			memberListDialog.show();
		}
	}

	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		((MyFamilyContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment);
	}
	@Override
	public void switchBetweenNestedFragment(Fragment fragment, String tag,
			boolean isBackstackRequired) {
		((MyFamilyContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragment, tag, isBackstackRequired);
	}

	/**
	 * Adapter class containing pages of the pager.
	 */
	public class MemberDetailPagesAdapter extends FragmentPagerAdapter implements
			XtrSlidingTabStrip.IconViewTabProvider {

		/**
		 * String array containing page titles.
		 */
		private String[] pageTitles = null;

		/**
		 * Default public Constructor.
		 *
		 * @param fm
		 *            {@link FragmentManager} reference.
		 */
		public MemberDetailPagesAdapter(FragmentManager fm) {
			super(fm);
			// The page count comes from this array's length; getItem only maps positions 0 to 7
			// and returns null beyond them.
			pageTitles = getResources().getStringArray(
					R.array.MemberDetailTypeArray);

		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return pageTitles[pos];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every item as changed makes the pager recreate its pages whenever the
			// adapter's data set changes.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int pos) {
			switch (pos) {
			case 0:
				return new HealthTrendsFragment();
			case 1:
				return new  VisitHistoryFragment();
			case 2:
				return new MedicationFragment();
			case 3:
				return new ProblemFragment();
			case 4:
				return new AllergyFragment();
			case 5:
				return new LabtestFragment();
			case 6:
				return new RadiologyFragment();
			case 7:
				return new DocumentFragment();
			default:
				return null;
			}
		}

		@Override
		public View getPageTabView(int pos) {
			// Each tab is an inflated view showing the page title at the same position.
			View view = inflater.inflate(R.layout.tab_day_view, null);
			TextView txtTabTitle = (TextView) view.findViewById(R.id.txtDay);
			txtTabTitle.setText(pageTitles[pos]);
			return view;
		}
	}

	public enum DataListMode {
		Active, Inactive, Both
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	public void setClickListenerToCurrentFragment() {
		// FragmentPagerAdapter.instantiateItem returns the page fragment already added for this
		// position, creating it through getItem only when absent.
		currentFragment = (Fragment)pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		((BaseFragment) currentFragment)
				.setOnClickListener(
				getActivity(),  this);
	}
	@Override
	public void onPageSelected(int arg0) {
		if(selectedTab != null) {
			selectedTab.setSelected(false);
		}
		selectedTab = ((LinearLayout)tabStrip.getChildAt(0)).getChildAt(arg0);
		selectedTab.setSelected(true);
		setClickListenerToCurrentFragment();
		// Only the document page is registered to receive activity results through the host
		// activity.
		if (currentFragment instanceof DocumentFragment) {
			((XtrMasterScreen) activity).addFragmentOnResultListener((DocumentFragment) currentFragment);
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Any change to the family list resets the selection to the logged-in member, not the member
	 * picked earlier; if there is none, the old member is unsubscribed and selectedMember becomes
	 * null.
	 */
	@Override
	public void updateOnChangeInList(final ArrayList<?> updatedList, Action action,
			long key) {
		
		if (selectedMember != null) {
			selectedMember.unsubscribe(this);
		}
		selectedMember = familyList.getLoggedInMember();
		
		if (selectedMember != null) {
			selectedMember.subscribe(this);
			loadProfileImage(selectedMember);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The unchecked cast assumes the updated list holds Member objects.
						memberList =(ArrayList<Member>)updatedList;
						refreshSelectedMember();
					}
				});
			}
		} 
	}
	/**
	 * Does nothing when the fragment is detached, since the header update and activity call need a
	 * live activity.
	 */
	final void refreshSelectedMember()
	{
		if(getActivity() != null)
		{
			loadProfileImage(selectedMember);
			updateHeader(true);
			((XtrMasterScreen) getActivity()).setSelectedMember(selectedMember);
		}
	}
	
	public void setfEventSelectedFamily() {
		// Records an analytics event each time the selected patient changes, including the first
		// selection.
		XtrFlurryAgent.getInstance().sendEvent(appContext, "Selected Patient Changed");
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onProfileImageClick() {

	}

	@Override
	public void onAddressLabelClick() {
		showFamilyMemberDialog();
	}

	@Override
	public void onRightImageActionClick() {
		UpcomingEventsFragment fragment = new UpcomingEventsFragment();
		((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
	}

	@Override
	public void onLeftButtonActionClick() {
	}

	@Override
	public void onRightButtonActionClick() {
	}
	@Override
	public void updateMemberProfileImage(final byte[] image) {
		if(getActivity() != null && selectedMember != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Member member = selectedMember;
					String relation = member.getRelation();
					String gender = member.getGender();
					final Bitmap bitmap;
					if(image != null && image.length > 0 && getActivity() != null)
					{
						bitmap = BitmapFactory.decodeByteArray(image, 0,image.length);
						headerView.setProfileImage(bitmap);
					}
					else
					{
						int placeHolderRes = XtrBitmapUtil.getFamilyPlaceHolder(relation, gender);
						headerView.setProfileDrawable(appContext.getResources().getDrawable(placeHolderRes));
					}
				}
			});
		}
		
	}

	@Override
	public void onRightImageExtraActionClick() {
		// Opens the add-family-member form inside the parent container and hides the activity's
		// buttons while it shows.
		AddFamilyDetailsFragment fragmentFamilyDetailsFragment = new AddFamilyDetailsFragment(false);
		((MyFamilyContainerFragment) getParentFragment()).switchBetweenNestedFragment(fragmentFamilyDetailsFragment);
		((XtrMasterScreen) getActivity()).setButtonVisibility(View.GONE);
	}
	
	@Override
	public void updateMemberPropertyChange(String property, String oldValue,
			String newValue) {
		// Any property change redraws the header from the current selected member, regardless of
		// which property changed.
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					refreshSelectedMember();
					loadProfileImage(selectedMember);
				}
			});
		}
	}

	/**
	 * Posts to the UI thread so callers on observer threads can use it; a null member leaves the
	 * header unchanged, and a member without image bytes gets the relation-and-gender placeholder.
	 */
	private void loadProfileImage(final Member member) {
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(member != null)
					{
						final byte[] image = member.getImageBytes();
						String relation = member.getRelation();
						String gender = member.getGender();
						Bitmap bitmap;
						if(image != null && image.length > 0 && getActivity() != null)
						{
							bitmap = BitmapFactory.decodeByteArray(image, 0,image.length);
							headerView.setProfileImage(bitmap);
						}
						else
						{
							int placeHolderRes = XtrBitmapUtil.getFamilyPlaceHolder(relation, gender);
							headerView.setProfileDrawable(appContext.getResources().getDrawable(placeHolderRes));
						}
					}
				}
			});
		}
		
	}

}
