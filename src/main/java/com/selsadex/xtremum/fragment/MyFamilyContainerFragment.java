/*
 * Hosts the family area: it shows a loading text until nested fragments are added to
 * frmChildContainer. When the host screen's family list already has members, the family fragment
 * is shown at once. Otherwise this fragment subscribes to the list and shows it from
 * updateOnChangeInList, once only. Every child's toString tag is pushed onto the host's shared
 * myFamilyBackStack, which the animated switch uses to find and hide the fragment on top. Showing
 * the family fragment also schedules a background fetch for each member on a shared single-thread
 * executor. The first member's stored records are loaded into the host screen.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyFamilyContainerFragment extends BaseFragment implements XtrListObserver {

	private int 				containerType;
    private FrameLayout 		childContainer;
    private FamilyMemberList 	familyList;
    private TextView 			loadingText;
    
    private Context 			appContext;
    private Activity 			hostActivity;
    /**
     * Set and read only through setSharing and isSharing.
     */
    private boolean sharing = false;
    /**
     * Guards updateOnChangeInList so that repeated list changes show the family fragment only
     * once.
     */
    private boolean familyShownFromList = false;
    
    public MyFamilyContainerFragment() {
	}

	public MyFamilyContainerFragment(int containerType) {
		super();
		this.containerType = containerType;
	}

	/**
	 * Both fields are overwritten from getActivity() in onActivityCreated.
	 */
	public MyFamilyContainerFragment(Activity activity, Context context) {
		super();
		this.appContext = context;
		this.hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView		= inflater.inflate(R.layout.fragment_family_container, container, false);
		loadingText 	= (TextView) contentView.findViewById(R.id.txtFamilyLoading);
		childContainer 	= (FrameLayout) contentView.findViewById(R.id.frmChildContainer);
		return contentView;
	}
	
	public void setSharing(boolean val){
		sharing = val;
	}
	
	public boolean isSharing() {
		return sharing;
	}
	
	  @Override
	  public void onStart() {
	    super.onStart();
	  }
	  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		hostActivity 	= getActivity();
		appContext 		= getActivity().getApplicationContext();
		
		// If the host has no list, nothing is shown and no subscription is made.
		familyList 		= ((XtrMasterScreen) getActivity()).getFamilyList();
		if(familyList != null) {
			if(familyList.size() > 0) {
				showFamilyFragment();
			} else {
				familyShownFromList = false;
				familyList.subscribe(this);
			}
		}
		
	}

	/**
	 * Adds a child without animations and without hiding the current one. When allowStateLoss is
	 * true the commit does not throw after the activity has saved its state, but the change can be
	 * lost on restore.
	 */
	public void switchBetweenNestedFragment(Fragment fragment, String tag, boolean allowStateLoss) {
    	FragmentTransaction transact = getChildFragmentManager().beginTransaction();
    	// The fragment's own toString is used as both the transaction tag and the back-stack name.
    	// It is also pushed onto myFamilyBackStack so later lookups by tag find it.
    	String childTag = fragment.toString();
    	transact.add(R.id.frmChildContainer, fragment, childTag);
    	((XtrMasterScreen) hostActivity).myFamilyBackStack.add(childTag);
    	transact.addToBackStack(childTag);
		if (allowStateLoss) {
			transact.commitAllowingStateLoss();
		} else {
			transact.commit();
		}
    }
	
	public void switchBetweenNestedFragment(Fragment fragment) {
    	FragmentTransaction transact = getChildFragmentManager().beginTransaction();
    	// LEFT_RIGHT selects the left-right animation set; every other type gets up-down.
    	if (((BaseFragment)fragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
    		transact.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);
    	} else {
    		transact.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);
    	}
    	// The fragment at the top of the shared stack is hidden so that only the new child is
    	// visible. This is skipped when the stack is empty or no child carries that tag.
    	if (!((XtrMasterScreen) hostActivity).myFamilyBackStack.isEmpty()) {
    		Fragment currentFragment = getChildFragmentManager().findFragmentByTag(((XtrMasterScreen) hostActivity).myFamilyBackStack.peek());
    		if(currentFragment != null) {
    			transact.hide(currentFragment);
    		}
    	}
    	String childTag = fragment.toString();
    	((XtrMasterScreen) hostActivity).myFamilyBackStack.add(childTag);
    	transact.add(R.id.frmChildContainer, fragment, childTag);
    	transact.addToBackStack(childTag);
    	transact.commit();
    }
	
	private void showFamilyFragment() {
		// The member fetch is started on its own thread, so scheduling the tasks does not run on
		// the caller's thread.
		Thread fetchMemberData = new Thread(new Runnable() {
			
			@Override
			public void run() {
				fetchMemberData();
			}
		});
		fetchMemberData.start();
		// Without a created view no fragment is added, although the fetch above has already
		// started.
		if(childContainer != null) {
			MyFamilyFragment familyFrag 	= new MyFamilyFragment();
			String fragTag 								= familyFrag.toString();
			((XtrMasterScreen) hostActivity).myFamilyBackStack.add(fragTag);
			getChildFragmentManager().beginTransaction().add(R.id.frmChildContainer, familyFrag, fragTag).addToBackStack(fragTag).commit();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		PrxLogger.d("MyFamilyContainerFrag" , "onDetach called : ");
		 try {
			  // Uses reflection to clear the support Fragment's private child manager after
			  // detach. If the field is not found or cannot be set, the detach fails with a
			  // RuntimeException.
			  Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			  childFragmentManager.setAccessible(true);
			  childFragmentManager.set(this, null);
		 } catch (NoSuchFieldException e) {
			  throw new RuntimeException(e);
		 } catch (IllegalAccessException e) {
			  throw new RuntimeException(e);
		 } 
	}
	
	private Handler handler = new Handler();
	
	/**
	 * Static, so every instance shares this one thread, and the scheduled tasks run one after
	 * another.
	 */
	private static final ScheduledExecutorService memberFetchExecutor =
			 Executors.newSingleThreadScheduledExecutor();
	private int fetchStartIndex = 0;
	
	/**
	 * Posts to the UI thread and does nothing once the fragment has no activity.
	 */
	public void hideLoading() {
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loadingText.setVisibility(View.GONE);
					childContainer.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	public void fetchMemberData() {
		if(!DeviceUtilities.isNullOrEmpty(familyList.getMemberList())) {
			// Schedules one task per member, each due one second later. With three members, three
			// tasks run in order on the single executor thread.
			for(int i=fetchStartIndex; i<familyList.getMemberList().size(); i++) {
				final int index = i;
				Runnable commandFetchData = new Runnable() { 
					  @Override
					  public void run() {
						// The member is read by index when the task runs, not when it is
						// scheduled.
						final Member member = familyList.getMemberList().get(index);
							// Members with relation id 0 get data fill-up cards, and the
							// application is notified that action cards loaded.
							if(member.getRelationId() == 0) {
								familyList.checkAndAddDataFillUpCards((XtrMasterScreen) hostActivity, member);
								((CoreSystemContext) appContext).notifyActionCardLoaded();
							}
							final long patientId = member.getPatientId();
							final long personId = member.getPersonId();
			    		  	// THREAD_POOL_EXECUTOR lets the fetches of different members run in
			    		  	// parallel instead of on AsyncTask's serial default.
			    		  	new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... nothing) {
									PrxLogger.i("TAG", "BASE HOME SCREEN, first time started fetching data for " + member.getFname());
									member.fetchAllData(appContext);
									return null;
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			    		  
							// Only the first member's records are loaded into the host. This reads
							// storage directly and does not wait for the fetch started above.
							if (index==0) {
								loadMemberDataByPatient(patientId, personId); // load the member data from first member
							}
					  }
				};
				memberFetchExecutor.schedule(commandFetchData, 1, TimeUnit.SECONDS);
			}
		}
	}
	
	/**
	 * Replaces the host screen's per-category lists with stored data. Appointments are looked up
	 * by personId and every other list by patientId.
	 */
	public void loadMemberDataByPatient(long patientId, long personId) {
		((XtrMasterScreen) hostActivity).setSocialDetailList(((CoreSystemContext) appContext).getPatientSocialDetailsFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setMedicationList(((CoreSystemContext) appContext).getPatientMedicationFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setVitalList(((CoreSystemContext) appContext).getPatientVitalsFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setProblemList(((CoreSystemContext) appContext).getPatientProblemsFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setAllergyList(((CoreSystemContext) appContext).getPatientAllergiesFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setLabTestList(((CoreSystemContext) appContext).getPatientLabtestFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setImagingList(((CoreSystemContext) appContext).getPatientImagingFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setDocumentList(((CoreSystemContext) appContext).getPatientDocumentFromStorage(patientId));
		((XtrMasterScreen) hostActivity).setAppointmentList(((CoreSystemContext) appContext).getPatientAppointmentFromStorage(personId));
		((XtrMasterScreen) hostActivity).setVisitHistoryList(((CoreSystemContext) appContext).getPatientVisitHistoryFromStorage(patientId));
	}
	
	/**
	 * Runs on the UI thread, and the application's family list is refreshed on every change, even
	 * after the fragment has been shown.
	 */
	@Override
	public void updateOnChangeInList(final ArrayList<?> list, Action action, long id) {
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((CoreSystemContext) appContext).setFamilyMemberList(familyList);
					// This runs on the UI thread. The family fragment is shown only once the list
					// has entries, and only while this page is still attached: a rebuilt pager may
					// have removed it since the change was posted.
					if (!familyShownFromList && list.size() > 0 && isAdded()) {
						// The flag is set before showing, so a change posted later cannot add a
						// second family fragment.
						familyShownFromList = true;
						showFamilyFragment();
					}
					
				}
			});
		}
	}
}
