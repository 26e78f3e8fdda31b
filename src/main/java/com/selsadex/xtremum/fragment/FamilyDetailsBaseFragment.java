/*
 * Base fragment for screens that list one family member's records. It shows a list with a search
 * box, a filter button, an optional delete row and an empty-list placeholder. A subclass calls
 * setListOnCreateView and then setController once its content view exists; onActivityCreated then
 * wires up search, delete and member subscription. The data controller reports changes through
 * updateOnChangeInList, and refreshListByMode copies the controller's list into items on the UI
 * thread and refreshes the adapter and placeholder. In sharing mode, row clicks toggle share ids,
 * and the header's Save button hands those ids to shareDataListener.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.adapters.FamilyDataAdapter;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Member;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientVital;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.XtrShareDataListener;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.ShareFragmentContainer;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

/**
 * Serves as its own listener for the filter button, list rows, member property changes, controller
 * list changes and header actions; its own header callbacks do nothing, because sharing mode
 * installs a separate header listener.
 */
public class FamilyDetailsBaseFragment extends BaseFragment implements View.OnClickListener,
															AdapterView.OnItemClickListener, MemberPropertyObserver,XtrListObserver, XtrHeaderView.HeaderViewActionListener{

	/**
	 * Mode passed to every loadDataByCriteria call except text searches; the filter dialog changes
	 * it, and it starts as Active.
	 */
	public DataListMode selectedMode = DataListMode.Active;
	/**
	 * selectedMember comes from a MyFamilyFragment parent; loggedInMember is only filled in
	 * addPlaceHolderView and is used for the greeting name.
	 */
	private Member selectedMember, loggedInMember;
	private BaseFragment baseFragment;
	private SharedPreferenceManager preferenceManager;
	private boolean pendingFlag = true;
	/**
	 * Holds the current search box text and is updated on every keystroke; empty means the load is
	 * by mode only and the normal placeholder text is shown.
	 */
	private String searchText = "";
	protected Context context;
	protected Activity hostActivity;
	private LayoutInflater inflater;
	protected RelativeLayout filterLayout;
	protected Button filterButton;
	protected TextView filterLabel;
	protected XtrListView listView;
	private LinearLayout searchLayout;
	protected LinearLayout listContainer;
	private XtrEditText searchEdit;

	/**
	 * Rows shown by the adapter, refilled from the controller in refreshListByMode; positions
	 * match the list positions used in onItemClick.
	 */
	protected ArrayList<XtrSQLWrapper> items;
	protected FamilyDataAdapter adapter;
	protected FamilyDataController dataController;
	protected XtrObjectNotifyListener notifyListener;
	protected XtrAPIRequestHandler requestHandler;
	/**
	 * deleteItem, deleteId, deleteNeeded and requestHandler are filled by setDeleteConfiguration
	 * and drive the delete row built in onActivityCreated.
	 */
	protected XtrSQLWrapper deleteItem;
	protected View deleteRowView;
	protected boolean deleteNeeded;
	protected boolean loadingFlag = false;
	protected long deleteId; 
	/**
	 * Entity type sent with the delete request; the four-argument setDeleteConfiguration overrides
	 * it.
	 */
	String deleteEntityType="patient";

	/**
	 * When false, the placeholder's txtStart text is cleared in both addPlaceHolderView and
	 * updatePlaceholderView.
	 */
	protected boolean startText=true;
	
	protected FamilyDetailsBaseFragment self;
	
	protected XtrHeaderView headerView;
	private boolean sharingEnabled;
	/**
	 * Ids already selected for sharing, handed to the adapter in setController when not null.
	 */
	private ArrayList<String> shareIds;
	XtrShareDataListener shareDataListener;

	
	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	public void setSharingEnabled(boolean sharingEnabled) {
		this.sharingEnabled = sharingEnabled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These fields are stored before super.onCreateView so that later setup can use the
		// inflater, the application context and the host activity.
		this.inflater = inflater;
		context = getActivity().getApplicationContext();
		hostActivity = getActivity();
		self=this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// listView is only non-null if setListOnCreateView ran before this point, so screens
		// without a list get no search box and no items list.
		if(listView != null){
			searchLayout=(LinearLayout) contentView.findViewById(R.id.lnrEditSearch);
			if(searchLayout != null){
				searchEdit = (XtrEditText)contentView.findViewById(R.id.edtSearch);
				searchEdit.saveText(false);	 
				// Puts the search layout into the list as a header so that it scrolls with the
				// rows.
				listView.setExternalHeaderView(searchLayout);
		     }
			items = new ArrayList<>();
		}
		searchText="";
		baseFragment = this;
		
	
		// setDeleteConfiguration clears showPlaceHolder, so a delete screen never gets a
		// placeholder.
		if(showPlaceHolder) {
			addPlaceHolderView();
		}
		
		// The delete row is added to rootView. Tapping it opens a confirmation, and confirming
		// only proceeds when deleteItem is set. The code then clears the header button, tags the
		// request with the record's primary key, registers notifyListener for the result, swaps
		// the label for a progress indicator and sends the delete.
		if(deleteNeeded){
			deleteRowView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.include_delete_record_row, null, false);
			((ViewGroup)contentView.findViewById(R.id.rootView)).addView(deleteRowView);
			
			deleteRowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					((XtrMasterScreen)getActivity()).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DELETE_CONFIRMATION, getString(R.string.deleteRedord),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(deleteItem != null){
										((XtrMasterScreen) getActivity()).hideDocumentView();
										headerView.setRightButtonAction("");
										requestHandler.setTag(deleteItem.getPrimaryKeyValue());
										requestHandler.setAction(Action.DELETE);
										requestHandler.addXtrObjectNotifyListener(notifyListener);
										deleteRowView.findViewById(R.id.txtLabel).setVisibility(View.GONE);
										deleteRowView.findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
										requestHandler.DELETE(getActivity().getApplicationContext(), deleteItem,deleteEntityType, null, null, null,null);	
									}
								}
							});
				} 
			});
		}

		 
		if(searchEdit != null){
			// onTextChanged only records the text, and afterTextChanged reloads. Non-empty text
			// searches by text alone and ignores selectedMode; empty text reloads by mode. The
			// adapter and placeholder are then refreshed from the current items.
			searchEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
					searchText=text.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {

					if(!DeviceUtilities.isNullOrEmpty(searchText)){						
						dataController.loadDataByCriteria(searchText);
					}else{
						dataController.loadDataByCriteria(selectedMode , searchText);
					}
					  adapter.notifyDataSetChanged();
					  showOrHidePlaceHolder(items,listContainer);
				}
			});
		}
		
		// Subscribing makes property changes on the member call updateMemberPropertyChange;
		// onDestroyView unsubscribes, so the member holds no reference to a destroyed view.
		if(getParentFragment() instanceof MyFamilyFragment) {
			selectedMember = ((MyFamilyFragment) getParentFragment()).getSelectedFamilyMember();
			if(selectedMember!=null)
				selectedMember.subscribe(this);
		}
	}
	
	
	
	@Override
	public void onDestroyView() {
		if(selectedMember!=null)
			selectedMember.unsubscribe(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, data is reloaded with the current mode and search text.
		if(dataController!= null)
			 dataController.loadDataByCriteria(selectedMode , searchText);
	}
	
	
	public boolean isPlaceHolderWithAction() {
		return placeHolderWithAction;
	}
	
	public void setPlaceHolderWithAction(boolean placeHolderWithAction) {
		this.placeHolderWithAction = placeHolderWithAction;
	}
	
	public boolean isStartText() {
		return startText;
	}
	
	public void setStartText(boolean startText) {
		this.startText = startText;
	}
	
	@Override
	public void updateMemberProfileImage(byte[] image) {
		
		
	}
	
	@Override
	public void updateMemberPropertyChange(String propertyName,String oldValue, String newValue) {
		// The label update touches views, so it is posted to the UI thread, and it is skipped when
		// the fragment has no activity.
		if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					updatePlaceholderView();
				}
			});		
	}

	
	/**
	 * Finds the placeholder by its tag, placeHolderString, which addPlaceHolderView set, and
	 * rebuilds the label. With a relation id above 0, the greeting uses the logged-in member's
	 * first name, or the FIRSTNAME preference when that member is null, and names the selected
	 * member. Otherwise it greets the selected member. Without an action, placeHolderString is
	 * appended in lower case; for example "Medications" ends the label with " medications". With
	 * an action, the label becomes placeHolderString alone.
	 */
	public void updatePlaceholderView()
	{
		if(contentView != null && !TextUtils.isEmpty(placeHolderString)) 
		{
			View view = contentView.findViewWithTag(placeHolderString);
			if(view != null)
			{
				if(selectedMember!=null)
				{
					if(selectedMember.getRelationId() > 0)
					{
						preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity().getApplicationContext());
						String firstName=(loggedInMember!=null)?loggedInMember.getFname():preferenceManager.getStringValue("FIRSTNAME");
						placeHolderLabel = getActivity().getString(R.string.hey) +" "+ firstName +", ";
						placeHolderLabel+= getActivity().getString(R.string.empty_card_message_for_family_member)+ " "+ selectedMember.getFname() 
								+ getActivity().getString(R.string.dash_s) + " " + getActivity().getString(R.string.first); 
					} 
					else 
					{
						placeHolderLabel = getActivity().getString(R.string.hey) +" "+ selectedMember.getFname() +", ";
						placeHolderLabel+= getActivity().getString(R.string.empty_card_message);
					}
				}
				
				if(!placeHolderWithAction)
					placeHolderLabel += " " + placeHolderString.toLowerCase();
				else
					placeHolderLabel = placeHolderString;
				
				if(!startText)
					((XtrTextView)view.findViewById(R.id.txtStart)).setText("");
				
				((XtrTextView)view.findViewById(R.id.txtLabel)).setText(placeHolderLabel);
				
				view.invalidate();
			}
		}
	}
	
	/**
	 * Inflates the placeholder, tags it with placeHolderString so updatePlaceholderView can find
	 * it, and builds the same greeting label. In the action variant, txtStart is hidden and
	 * txtAction is shown, with text and colour only when set, and clicks go to onClick. An image
	 * is set only for a resource id above 0. The view is appended to contentView.
	 */
	@Override
	public void addPlaceHolderView()
	{
		placeHolderView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.include_layout_placeholder, null);
		placeHolderView.setTag(placeHolderString);
		
		if(getParentFragment() instanceof MyFamilyFragment)
		{
			selectedMember = ((MyFamilyFragment) getParentFragment()).getSelectedFamilyMember();
			loggedInMember = ((MyFamilyFragment)getParentFragment()).getLoggedInMember();
			placeHolderView.setBackgroundResource(R.color.myFamily_background);
		}
		
		if(selectedMember != null)
		{
			if(selectedMember.getRelationId() > 0){
				preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity().getApplicationContext());
				String firstName=(loggedInMember!=null)?loggedInMember.getFname():preferenceManager.getStringValue("FIRSTNAME");
				placeHolderLabel = getActivity().getString(R.string.hey) +" "+ firstName +", ";
				placeHolderLabel+= getActivity().getString(R.string.empty_card_message_for_family_member)+ " "+ selectedMember.getFname() 
						+ getActivity().getString(R.string.dash_s) + " " + getActivity().getString(R.string.first); 
			
			} else {
				placeHolderLabel = getActivity().getString(R.string.hey) +" "+ selectedMember.getFname() +", ";
				placeHolderLabel+= getActivity().getString(R.string.empty_card_message);
			}
		}
		
		if(!placeHolderWithAction)
			placeHolderLabel += " " + placeHolderString.toLowerCase();
		else {
			placeHolderLabel = placeHolderString;
			((XtrTextView)placeHolderView.findViewById(R.id.txtStart)).setVisibility(View.INVISIBLE);
			 
			XtrTextView view = ((XtrTextView)placeHolderView.findViewById(R.id.txtAction));
			if(actionText != null && actionText.trim().length()>0){
				view.setText(actionText);
			}
			if(actionTextColor != 0){
				view.setTextColor(getResources().getColor(actionTextColor));
			}
			
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
		if(placeHolderImageRes > 0){
			((ImageView) placeHolderView.findViewById(R.id.imgPlaceHolder)).setImageResource(placeHolderImageRes);
		}
		
			if(!startText)
				((XtrTextView)placeHolderView.findViewById(R.id.txtStart)).setText("");
			
		((XtrTextView)placeHolderView.findViewById(R.id.txtLabel)).setText(placeHolderLabel);
		
		((ViewGroup)contentView).addView(placeHolderView);
		
	}
	
	/**
	 * Must run before onActivityCreated, because the delete row is only built there when
	 * deleteNeeded is true; it also turns the placeholder off.
	 */
	public void setDeleteConfiguration(XtrAPIRequestHandler requester,XtrSQLWrapper item , long id){
		requestHandler = requester; 
		deleteItem = item;
		deleteId = id;
		showPlaceHolder = false;
		deleteNeeded = true;
	}
	
	/**
	 * 
	 * @param requester, api request object
	 * @param item, sqlwrapper object
	 * @param id, record id
	 * @param entityType, entity type of the object
	 */
	public void setDeleteConfiguration(XtrAPIRequestHandler requester,XtrSQLWrapper item , long id , String entityType){
		requestHandler = requester; 
		deleteItem = item;
		deleteId = id;
		deleteEntityType= entityType;
		showPlaceHolder = false;
		deleteNeeded = true;
	}
	
	public boolean isDeleteNeeded() {
		return deleteNeeded;
	}
	
	public void setDeleteNeeded(boolean deleteNeeded) {
		this.deleteNeeded = deleteNeeded;
	}	
	
	/**
	 * Does nothing until onActivityCreated has built the delete row.
	 */
	public void showDeleteView(){
		if(deleteRowView != null){
			deleteRowView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only the filter button is handled; other ids, including the placeholder action, fall through
	 * to default.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case R.id.btnFilter:
			
			 // The dialog maps the first label to Active, the second to Inactive and any other to
			 // Both, so getListFilterLabel must return at least two labels when a filter button
			 // exists.
			 final String[] filterLabels = getListFilterLabel();
			 	
			((XtrMasterScreen) getActivity()).showModeFilterDialog(filterButton, 
					filterLabels, 
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String selectedFilter = (String)parent.getItemAtPosition(position);
							
							if(selectedFilter.equalsIgnoreCase(filterLabels[0])){
								selectedMode = DataListMode.Active;
							}else if(selectedFilter.equalsIgnoreCase(filterLabels[1])){
								selectedMode = DataListMode.Inactive;
							}else{
								selectedMode = DataListMode.Both;
							}
							
							// For appointment lists, Active shows the upcoming-events message with
							// the action visible; Inactive or Both shows the past-events message
							// and hides the action.
							if(dataController instanceof PatientAppointmentList) {
								if(selectedMode == DataListMode.Active) {
									 placeHolderLabel = context.getString(R.string.NoUpcomingEventsPlaceholder);
									 if(placeHolderView != null) {
										 ((XtrTextView)placeHolderView.findViewById(R.id.txtAction)).setVisibility(View.VISIBLE);
									 }
								} else {
									placeHolderLabel = context.getString(R.string.NoPastEventsPlaceholder);
									if(placeHolderView != null) {
										((XtrTextView)placeHolderView.findViewById(R.id.txtAction)).setVisibility(View.GONE);
									}
								}
								
							}
							
							// The data is reloaded with the new mode and current search, the popup
							// is closed, and refreshListByMode pushes the result to the list.
							dataController.loadDataByCriteria(selectedMode,searchText);
							((XtrMasterScreen) getActivity()).dismissPopup();
							refreshListByMode();
						}
					});
			
					break;
		
		default:
			break;
		}
	}

	
	/**
	 * Needs contentView to hold lnrListView containing lstView; the filter bar and header are
	 * optional. In sharing mode, the header shows placeHolderString as its title, and its Save
	 * button passes the adapter's share ids to shareDataListener before going back. Without
	 * sharing, the header is hidden.
	 */
	public void setListOnCreateView(){
		listContainer= (LinearLayout )contentView.findViewById(R.id.lnrListView); 
		
		listView = ((XtrListView)listContainer.findViewById(R.id.lstView)); 
		filterLayout = (RelativeLayout)contentView.findViewById(R.id.rltFilter);
		headerView=(XtrHeaderView) contentView.findViewById(R.id.inHeader);
		
		if(filterLayout != null){
			filterLabel = ((TextView)filterLayout.findViewById(R.id.txtFilterLabel));
			filterButton = (Button)filterLayout.findViewById(R.id.btnFilter);
			filterButton.setOnClickListener(this);
			filterLayout.setVisibility(View.VISIBLE);
			filterLayout.setBackgroundColor(getResources().getColor(R.color.xtr_white));
		}
		if(sharingEnabled && headerView!=null){
			headerView.setHeaderTitle(placeHolderString);
			headerView.setHomeHeaderEnable(false);
			headerView.setActionListener(new XtrHeaderView.HeaderViewActionListener() {
				
				@Override
				public void onRightImageExtraActionClick() {}
				
				@Override
				public void onProfileImageClick() {}
				
				@Override
				public void onRightImageActionClick() {}
				
				@Override
				public void onRightButtonActionClick() {
					// shareDataListener must have been set through addXtrShareDataListener before
					// Save is pressed.
					shareDataListener.setShareData(adapter.getShareIds());
					((XtrMasterScreen)hostActivity).backPressed();
				}
				
				
				@Override
				public void onLeftButtonActionClick() {}
				
				@Override
				public void onBack() {
					( (XtrMasterScreen)hostActivity ).backPressed();
				}

				@Override
				public void onAddressLabelClick() {}
			});
		}else if(headerView!=null){
			headerView.setVisibility(View.GONE);
		}
		
		listView.setOnItemClickListener(this);
		
	}
	
	
	public ArrayList<String> getShareIds() {
		return shareIds;
	}
	
	
	public void setShareIds(ArrayList<String> shareIds) {
		this.shareIds = shareIds;
	}
	
	
	/**
	 * dataController and adapter must be assigned by the subclass first; subscribing makes the
	 * controller call updateOnChangeInList on changes.
	 */
	public void setController(){
	    
		dataController.subscribe(this);
		listView.setAdapter(adapter);
		adapter.setSharingEnabled(sharingEnabled);
		if(shareIds!=null)
			adapter.setSharingIds(shareIds);
	}
	

	
	/**
	 * Row taps only act in sharing mode. A vital is identified by its vital id and any other
	 * record by its primary key, and the id is toggled in the adapter before the row is redrawn.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(this.isSharingEnabled()){
			XtrSQLWrapper temp =items.get(position);
			String shareId;
			if(temp instanceof PatientVital){
				shareId = ""+((PatientVital)temp).getVitalId();
			}else{
				shareId = temp.getPrimaryKeyValue();
			}
			
			adapter.addOrRemoveSharingId(shareId);
			adapter.setChangedItemPosition(position);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	
	/**
	 * Works out which patient the parent screen shows, or 0 when the parent is neither known type,
	 * in which case every notification is accepted. For example, with patient 12 shown, a change
	 * for patient 7 is ignored and one for 12 is handled. GET skips the reload and only refreshes;
	 * other actions reload by mode with empty search text.
	 */
	@Override
	public void updateOnChangeInList(ArrayList<?> list, Action action,
			long patientId) {

		long selectedPatientId = 0 ;
 
		PrxLogger.i("Tag", "DATA UPDATE, ParentFragment = "+getParentFragment());
		
		if(getParentFragment() instanceof MyFamilyFragment) {
			selectedPatientId = ((MyFamilyFragment) getParentFragment()).selectedMember.getPatientId();
		} else if(getParentFragment() instanceof ShareFragmentContainer) {
			ShareFragmentContainer mv = (ShareFragmentContainer) getParentFragment();
			selectedPatientId = mv.getSelectedMember().getPatientId();
		}
		if(getActivity()!=null && (selectedPatientId == 0 || selectedPatientId == patientId) && dataController!=null){
			
			if(action != Action.GET)
				dataController.loadDataByCriteria(selectedMode,"");
			refreshListByMode();
		}
	}
	
	
	/**
	 * Runs on the UI thread. It replaces items with the controller's list and sets the filter
	 * label from the first entry in upper case and the button from the second. In sharing mode,
	 * Save appears only when the adapter has rows.
	 */
	public void refreshListByMode() {
		if(getActivity() != null && dataController!=null)
		getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					items.clear();
					items.addAll(dataController.getPatientDataList());
					String[] filters = getFilterLabel(); 
					if(filters.length > 0){
						filterLabel.setText(filters[0].toUpperCase());
						filterButton.setText(filters[1]);
					}
					
					adapter.notifyDataSetChanged();
					if(sharingEnabled)
						if(adapter.getCount()==0)
							headerView.setRightButtonAction("");
						else
							headerView.setRightButtonAction(getString(R.string.Save));
					showOrHidePlaceHolder(items,listContainer);
				}
			});
	}
	
	/**
	 * After the base handling, an empty list with search text shows the no-record message followed
	 * by the quoted text, for example "asp" gives no_record_found plus " 'asp'". Otherwise the
	 * stored placeHolderLabel is restored.
	 */
	@Override
	public void showOrHidePlaceHolder(ArrayList<?> object1, View object2) {
		super.showOrHidePlaceHolder(object1, object2);
		if(object1 == null || object1.size() <= 0) {
			if(searchText.length()>0){
				setOnClickListener(hostActivity,this);
				((XtrTextView)placeHolderView.findViewById(R.id.txtLabel)).setText(getActivity().getString(R.string.no_record_found) + " '" +searchText+"'");	
			}else{
				((XtrTextView)placeHolderView.findViewById(R.id.txtLabel)).setText(placeHolderLabel);	
			}
		}
	}
	
	public void setPlaceHolderForSearch(String placeHolder){
		searchEdit.setHint(placeHolder);
	}
	

	/**
	 * The base returns no labels, so subclasses with a filter dialog must supply at least two.
	 */
	public String[] getListFilterLabel(){
		return new String[]{};
	}
	
	/**
	 * With an empty result, refreshListByMode leaves the filter texts unchanged; a non-empty
	 * result needs two entries.
	 */
	public String[] getFilterLabel(){
		return new String[]{};
	}	
	
	public void addXtrShareDataListener(XtrShareDataListener listener){
		this.shareDataListener= listener;
	}

	
	/**
	 * Setting the text fires the search TextWatcher, which reloads the data for that text.
	 */
	public void setBlankSearch(){
		searchEdit.setText(" ");
	}
	
	
	

	@Override
	public void onBack() {
		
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
		
	}

	public DataListMode getSelectedMode() {
		return selectedMode;
	}


	@Override
	public void onRightImageExtraActionClick() {
	
	}
	
 
		
}
