/*
 * Fragment form of the to-do card list. It builds cards from the cached action cards and reminders
 * (not push notifications), shows them in a swipe list, and rebuilds the list each time the
 * application context reports a property change. It also shows the logged-in member's picture in
 * the header: it subscribes to the family member list and to that member, and requests the image
 * when no bytes are cached. onCreateView builds the views and the initial list, onActivityCreated
 * registers the property listener, and onDestroyView removes these registrations. Dismissing a
 * force-update card asks for confirmation in an action sheet before the card is removed and marks
 * the update as cancelled in preferences.
 */
package com.selsadex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.ThingsToDoAdapter;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrQuickAction;
import com.selsadex.view.custom.XtrRelativeLayout;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrReminderActionCardItem;
import com.selsadex.view.custom.swipelistview.XtrBaseSwipeListViewListener;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ThingsToDoFragment extends BaseFragment implements  
View.OnClickListener, XtrImageHandler.ImageLoaderListener, MemberPropertyObserver, XtrListObserver, XtrHeaderView.HeaderViewActionListener{
    /**
     * The log tag used for this fragment.
     */
    private static final String className = ThingsToDoFragment.class.getSimpleName();
    
    
    /**
     * Cards shown in the list; cleared and refilled in place on each property change.
     */
    protected LinkedList<XtrActionCardItem> actionCardList;
    protected SharedPreferenceManager preferenceManager;
    protected FamilyMemberList familyMemberList;
    protected XtrQuickAction bookAppointmentAction, sendInviteAction, importAction, shareAction;
    protected XtrRelativeLayout searchLayout;
    protected XtrHeaderView headerView;
    
    protected LinearLayout actionSheetLayout;
    protected XtrTextView actionSheetLabelOne, actionSheetLabelTwo, actionSheetLabelThree;
    
    
    /**
     * Kept so that onDestroyView removes the same listener instance that onActivityCreated
     * registered.
     */
    private PropertyChangeListener propertyChangeListener;
    
    /**
     * Set in onActivityCreated and refreshed in updateOnChangeInList; the fragment subscribes to
     * it for profile changes.
     */
    private Member loggedInMember;
    protected Context appContext;
    protected Activity activity;
    protected ProgressBar loadingBar;
    protected XtrSwipeListView thingsListView;
    
    protected ThingsToDoAdapter adapter;
    
    public ThingsToDoFragment() {
        super();
        setAnimationType(TransitionAnimation.UP_DOWN);
    }
    
    
@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	contentView = inflater.inflate(R.layout.activity_things_to_do,container,false);
    	// Placeholder settings used by the base fragment's placeholder handling when the list is
    	// empty.
    	placeHolderWithAction = true;
    	setPlaceHolderString(getActivity().getString(R.string.action_card));
    	

        activity = getActivity();
        appContext = activity.getApplicationContext();
        DeviceUtilities.hideStatusBar(activity);
        
        actionCardList = new LinkedList<XtrActionCardItem>();
        
        // Must come after appContext is set, because loadActionCards casts it, and before the
        // adapter is built from actionCardList.
        loadActionCards();
        adapter = new ThingsToDoAdapter(activity, actionCardList);
        
        
        
        thingsListView = (XtrSwipeListView)contentView.findViewById(R.id.lstThings);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.pbLoading);
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
        
        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
        
        searchLayout = (XtrRelativeLayout) contentView.findViewById(R.id.lnrSearch);
        bookAppointmentAction = (XtrQuickAction) contentView.findViewById(R.id.lnrBookAppointment);
        sendInviteAction = (XtrQuickAction) contentView.findViewById(R.id.lnrSendInvite);
        importAction = (XtrQuickAction) contentView.findViewById(R.id.lnrImport);
        shareAction = (XtrQuickAction) contentView.findViewById(R.id.lnrShare);
        
        // Subscribing makes updateOnChangeInList run when the list changes; onDestroyView
        // unsubscribes.
        familyMemberList = ((CoreSystemContext) appContext).getFamilyMemberList(appContext);
        familyMemberList.subscribe(this);
        

        actionSheetLayout = (LinearLayout) contentView.findViewById(R.id.inActionSheetDialog);
        actionSheetLabelOne = (XtrTextView) actionSheetLayout.findViewById(R.id.labelOne);
        actionSheetLabelTwo = (XtrTextView) actionSheetLayout.findViewById(R.id.labelTwo);
        actionSheetLabelThree = (XtrTextView) actionSheetLayout.findViewById(R.id.labelThree);
        
        headerView.setActionListener(this);
        headerView.setHomeHeaderEnable(false);
		headerView.setBackEnable(true);
		actionSheetLayout.setVisibility(View.GONE);
		headerView.setHeaderTitle(getString(R.string.ThingsToDo));
		
		thingsListView.setSwipeListViewListener(new XtrBaseSwipeListViewListener() {
            public void onOpened(int position, boolean toRight) {
            }
            
            public void onClosed(int position, boolean fromRight) {
            }
            
            public void onListChanged() {
            }
            
            public void onMove(int position, float x) {
            }
            
            public void onStartOpen(int position, int action, boolean right) {
                PrxLogger.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }
            
            public void onStartClose(int position, boolean right) {
                PrxLogger.d("swipe", String.format("onStartClose %d", position));
            }
            
            public void onClickFrontView(int position) {
                PrxLogger.d("swipe", String.format("onClickFrontView %d", position));
            }
            
            public void onClickBackView(int position) {
                PrxLogger.d("swipe", String.format("onClickBackView %d", position));
            }
            
            public void onDismiss(int[] reverseSortedPositions) {
                for (final int position : reverseSortedPositions) {
                    // A force-update card is not removed straight away. The action sheet is shown:
                    // label two only hides the sheet and keeps the card, while label three removes
                    // the card and rewrites the APP_UPDATE preference. Both listeners are replaced
                    // on every such dismiss, so label three acts on the latest dismissed position.
                    if(adapter.getItemViewType(position) == XtrActionCardItem.VIEW_TYPE.FORCE_UPDATE.ordinal()){
                    	actionSheetLayout.setVisibility(View.VISIBLE);
                    	actionSheetLabelTwo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								actionSheetLayout.setVisibility(View.GONE);
							}
						});
                    	actionSheetLabelThree.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 adapter.removeActionCard(position);
								 actionSheetLayout.setVisibility(View.GONE);
								 String action = preferenceManager.getStringValue("APP_UPDATE");
								 // Replaces the "_ADD" part of the stored value with "_CANCEL",
								 // e.g. "X_ADD" becomes "X_CANCEL", and the change is then
								 // committed.
								 preferenceManager.addStringValue("APP_UPDATE", action.replace("_ADD", "_CANCEL"));
                                 preferenceManager.commitChanges();
							}
						});
                    }else{
                        adapter.removeActionCard(position);
                    }
                    
                    
                    
                }
                // Re-evaluates the placeholder against a snapshot of the card list once the
                // dismissed positions have been handled.
                showOrHidePlaceHolder(new ArrayList<XtrActionCardItem>(actionCardList), thingsListView);
                
            }
            
        });
        

        
        thingsListView.setAdapter(adapter);

    	return contentView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so familyMemberList is already set.
		loggedInMember = familyMemberList.getLoggedInMember();
    	showMemberProfile(loggedInMember);
		
		addPlaceHolderView();
    	
		propertyChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				
				// A change can arrive after the fragment is detached; in that case getActivity is
				// null and nothing is done. The rebuild runs on the UI thread because it touches
				// the adapter and the list view.
				if(getActivity() == null){
					return;
				}
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Clearing first keeps loadActionCards from appending duplicates to the
						// existing list before the adapter is refilled and reattached.
						actionCardList.clear();
						loadActionCards();
						adapter.addItems(actionCardList);
						thingsListView.setAdapter(adapter);
						showOrHidePlaceHolder(new ArrayList<XtrActionCardItem>(actionCardList), thingsListView);
					}
				});
			}
		};
		
		((CoreSystemContext) getActivity().getApplicationContext()).addPropertyChangeListner(propertyChangeListener);
		showOrHidePlaceHolder(new ArrayList<XtrActionCardItem>(actionCardList), thingsListView);
	}

	/**
	 * Removes the property listener and both subscriptions; this relies on getActivity still being
	 * non-null at this point.
	 */
	@Override
	public void onDestroyView() {
		((CoreSystemContext) getActivity().getApplicationContext()).removePropertyChangeListner(propertyChangeListener);
		familyMemberList.unsubscribe(this);
		if(loggedInMember != null){
			loggedInMember.unsubscribe(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void imageLoaded(final ImageView imageView, final byte[] imageBytes,
			final Object tag) {
		
		// The tag is the Member passed to GET_IMAGE in updateOnChangeInList. Bytes are stored on
		// the member only when they decode to a bitmap, so null or undecodable bytes leave the
		// header unchanged.
		if(tag != null){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Member member = (Member) tag;
					
					PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
					
					Bitmap imageBitmap = null;
					if(imageBytes != null){
						
						imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						PrxLogger.i("TAG", "BITMAP, imageBitmap = " + imageBitmap);
						if(imageBitmap != null){
							((XtrRoundedImageView)imageView).setImageBitmap(imageBitmap);
							member.setImageBytes(imageBytes);
						}                                
					}
				}
			});
		}

	}

	@Override
	public void updateOnChangeInList(ArrayList<?> list,
			Action action, long objectId) {
		// The logged-in member is read again because the list changed. It is unsubscribed before
		// subscribing, so this fragment is not registered twice on the same member. Its image is
		// requested only when no bytes are cached.
		loggedInMember = familyMemberList.getLoggedInMember();
		
		if(loggedInMember != null){
			loggedInMember.unsubscribe(this);
			loggedInMember.subscribe(this);
			if (loggedInMember.getImageBytes() == null
					|| loggedInMember.getImageBytes().length <= 0) {

				XtrImageHandler.GET_IMAGE(appContext,
						"patient",
						String.valueOf(loggedInMember.getPatientId()),
						"photo", null,
						headerView.getImageView(), loggedInMember, this);

			}
			showMemberProfile(loggedInMember);
		}
	}
	
	/**
	 * Show Address on header
	 */
	protected void setAddress() {
		// Shows the selected address on the header, or the select-city text when the address is
		// null or empty; skipped when the fragment is detached.
		if(getActivity() == null){
			return;
		}
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String address = UserLocationUtil.getSelectedAddressWithAreaAndCity(preferenceManager);
				if (DeviceUtilities.isNullOrEmpty(address)) {
					headerView.setAddress(getString(R.string.select_city));
				} else {
					headerView.setAddress(address);
				}
			}
		});
		
	}
	
	

	
	@Override
	public void addPlaceHolderView() {
		super.addPlaceHolderView();
	}
	
	
	/**
	 * Decodes the new bytes into the header image, or uses a placeholder chosen by relation and
	 * gender when the bytes are empty. The adapter is then notified so the cards redraw.
	 */
	@Override
	public void updateMemberProfileImage(final byte[] imageBytes) {
		if(getActivity() == null || loggedInMember == null){
			return;
		}
		
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String memberRelation = loggedInMember.getRelation();
				String gender = loggedInMember.getGender();
				if (imageBytes != null
						&& imageBytes.length > 0 && getActivity() != null) {

					Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes,
							0, imageBytes.length);

					headerView.setProfileImage(imageBitmap);

				} else {

					int imageResId = XtrBitmapUtil
							.getFamilyPlaceHolder(memberRelation, gender);

					headerView.setProfileDrawable(appContext
							.getResources().getDrawable(imageResId));

				}
				
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	/**
	 * Same choice as updateMemberProfileImage, but uses the member's cached bytes and does nothing
	 * for a null member.
	 */
	private void showMemberProfile(final Member member){
		if(getActivity() == null){
			return;
		}
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(member != null){
					// Show the member's image, or a placeholder by relation and gender
		    		byte[] bitmap = member.getImageBytes();    		
		    		String memberRelation = member.getRelation();
		    		String gender = member.getGender();
		    		if (bitmap != null
		    				&& bitmap.length > 0 && getActivity() != null) {

		    			Bitmap imageBitmap = BitmapFactory.decodeByteArray(bitmap, 0,
		    					bitmap.length);
		    			headerView.setProfileImage(imageBitmap);

		    		} else {

		    			int imageResId = XtrBitmapUtil.getFamilyPlaceHolder(memberRelation, gender);

		    			headerView.setProfileDrawable(appContext.getResources()
		    					.getDrawable(imageResId));

		    		}
				}
				
			
			}
		});
			
	}


	@Override
	public void updateMemberPropertyChange(String propertyName, String oldValue,
			String newValue) {
		
	}


	/**
	 * Header back and Close both delegate to the activity's own back handling.
	 */
	@Override
	public void onBack() {
		getActivity().onBackPressed();
		
	}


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
	public void onLeftButtonActionClick() {
		
		
	}


	@Override
	public void onRightButtonActionClick() {
		getActivity().onBackPressed();
		
	}


	@Override
	public void onRightImageExtraActionClick() {
		
	}
	
	/**
	 * Appends cached cards grouped in ACTION_CARD_TYPE order, then inserts every reminder time at
	 * the front. For example, cached card A and a reminder with times R1 and R2 give [R2, R1, A].
	 * Reminders with a null or empty time list add nothing.
	 */
	private void loadActionCards() {
        HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> hash = ((CoreSystemContext) appContext).getActionCardItems();
        
        XtrActionCardItem.ACTION_CARD_TYPE[] type = XtrActionCardItem.ACTION_CARD_TYPE.values();
        for (int i = 0; i < type.length; i++) {
            HashMap<Long, Set<XtrActionCardItem>> actionHash = hash.get(type[i].toString());
            if (actionHash != null) {
                Iterator<Set<XtrActionCardItem>> actionSet = actionHash.values().iterator();
                while (actionSet.hasNext()) {
                    Set<XtrActionCardItem> actionCard = actionSet.next();
                    actionCardList.addAll(actionCard);
                }

            }

        }
        
        Reminder reminder = new Reminder();
        ArrayList<Reminder> reminderArray = reminder.getAllReminderToShow();
        
        for(Reminder unit : reminderArray){
            LinkedList<ReminderTime> reminderTimeList = unit.getReminderTime();
            if(reminderTimeList != null && reminderTimeList.size() > 0){
                for(ReminderTime reminderObj : reminderTimeList) {
                    XtrReminderActionCardItem actionCardItem = new XtrReminderActionCardItem(appContext, unit, reminderObj);
                    
                    actionCardList.add(0, actionCardItem);
                }
            }
            
        }
        
        
        
    }
	
	
}
