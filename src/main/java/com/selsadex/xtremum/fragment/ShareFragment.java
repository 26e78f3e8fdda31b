/*
 * Lets the user pick a family member, choose which kinds of clinical records to share, name a
 * recipient doctor, and send the share. onCreateView binds the views, and onActivityCreated then
 * fills the member spinner and builds one tappable row per entry of ShareDetailTypeArray, so the
 * two must run in that order. Tapping a row opens a nested picker fragment for that category,
 * which reports the chosen ids back through setShareData into the single XtrShareData object and
 * the row's check icon. The header's right action checks that some data and a recipient are
 * present, then performSubmit hands shareData to the controller, whose success or error callback
 * ends the progress display on the UI thread.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.controller.XtrShareDataController;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.Doctor;
import com.selsadex.model.Member;
import com.selsadex.model.ShareData;
import com.selsadex.model.SharingItems;
import com.selsadex.model.XtrOnDoctorSelectedListener;
import com.selsadex.model.XtrOnFilterSelectedListener;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.XtrShareData;
import com.selsadex.model.XtrShareDataItemSelectionChangeListener;
import com.selsadex.model.XtrShareDataListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.ShareFragmentContainer;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * This screen is used for sharing the data with a doctor.
 * 
 */

public class ShareFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
		XtrOnDoctorSelectedListener, XtrOnFilterSelectedListener,
		XtrShareDataItemSelectionChangeListener, XtrShareDataListener,
		XtrObjectNotifyListener,XtrHeaderView.HeaderViewActionListener {

    /** The txt family title. */
	private XtrTextView familyTitleLabel;

    /** The spnr family. */
	private Spinner familySpinner;

    /** The lln share data. */
	private LinearLayout shareItemsContainer;
	
    /** The layout inflater. */
    private LayoutInflater inflater;
    
    /** The application context. */
    private Context context;
	
	/** The family container fragment. */
	private MyFamilyContainerFragment familyContainerFragment;
	
    /** The selected member. */
    private Member selectedMember;
    
    /** The memberlist. */
    private ArrayList<Member> memberList;
    
    /** The header view. */
    private XtrHeaderView headerView;
    
    /** The select all button. */
    private XtrButton selectAllButton;
    
    /** The shared data object. */
    private XtrShareData shareData;
    
    /** The share data controller. */
    private XtrShareDataController shareDataController;
    
    /**
     * Shown only in manual entry mode, in place of doctorLayout.
     */
    private LinearLayout doctorNotAvailableLayout;
    
    /**
     * Row holding the email field used in manual entry mode.
     */
    private RelativeLayout emailLayout;
    
    /**
     * Row holding the doctor or recipient name field used in manual entry mode.
     */
    private RelativeLayout doctorRecipientsLayout;
    
    /**
     * Link-styled button that flips doctorEntryMode; its label names the mode it will switch to.
     */
    private XtrButton bottomButton;
    
    /**
     * Shows the picked doctor's name; tapping it (id txtRight) opens the doctor search in onClick.
     */
    private XtrTextView doctorNameLabel;
    
    /**
     * Recipient name typed in manual mode; read and trimmed only when the share is submitted.
     */
    private XtrEditText doctorRecipientsNameEdit;
    
    /**
     * Email typed in manual mode; it must pass DeviceUtilities.isEmailValid before submit.
     */
    private XtrEditText emailEdit;
    
    private XtrTextView shareItemTitleLabel, doctorTitleLabel;
    
    /**
     * Title and content rows of the family, share item and doctor sections; each is the container
     * in which its inner views are looked up.
     */
    private RelativeLayout familyTitleLayout, familyLayout, shareItemTitleLayout, doctorTitleLayout;
    private RelativeLayout doctorLayout;
    
    /**
     * The doctor entry mode, whether by selecting from existing doctors/contacts or new entry details.
     */
    private static final class DoctorEntryMode {
    	/**
    	 * doctorEntryMode only ever holds one of these two values; the bottom button flips between
    	 * them and onRightButtonActionClick picks its validation by them.
    	 */
    	public static final int SELECT_EXISTING = 1, ENTER_MANUALLY = 2;
    	private static final int[] values = new int[] { SELECT_EXISTING, ENTER_MANUALLY };
    }
    
    /**
     * Starts in select-existing mode, matching the state resetDoctorSection sets up in
     * onCreateView.
     */
    private int doctorEntryMode = DoctorEntryMode.SELECT_EXISTING;
    
    /** The sharing item. */
    private SharingItems sharingItem;
    
    /**
     * boolean variable to check whether all of share data to be selected or not.
     */
    private boolean selectAll = false;
    
    /** The my activity. */
    private Activity myActivity;
    
    /**
     * The selected doctor who is shown in the user interface.
     */
    private Doctor selectedDoctor;
    
    /**
     * Binds every view into fields and sets the fixed texts; no data is loaded here, because the
     * activity-dependent setup happens in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_share, container, false);
        // Made clickable so that taps on the header are consumed by it.
        headerView =(XtrHeaderView) contentView.findViewById(R.id.inHeader);
        headerView.setClickable(true);
        familyTitleLayout = (RelativeLayout)contentView.findViewById(R.id.rltFamilyTitle);
        familyLayout = (RelativeLayout)contentView.findViewById(R.id.rltFamily);
        shareItemTitleLayout = (RelativeLayout)contentView.findViewById(R.id.rltShareItemTitle);
        doctorTitleLayout = (RelativeLayout)contentView.findViewById(R.id.rltDoctorTitle);
        doctorLayout = (RelativeLayout)contentView.findViewById(R.id.rltDoctor);
        doctorRecipientsLayout = (RelativeLayout)contentView.findViewById(R.id.rltDoctorOrRecipientsName);
        emailLayout = (RelativeLayout)contentView.findViewById(R.id.rltEmailId);
        doctorNotAvailableLayout = (LinearLayout)contentView.findViewById(R.id.lnrDoctorNotAvailable);
        // Both edit fields share the id edtData inside different included rows, so each is looked
        // up within its own row, not in contentView.
        doctorRecipientsNameEdit = (XtrEditText) doctorRecipientsLayout.findViewById(R.id.edtData);
        emailEdit = (XtrEditText) emailLayout.findViewById(R.id.edtData);
        // Swaps the row's left part to the lnrLeft variant; that view is later handed to the
        // XtrTextWatcher.
        doctorRecipientsLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        doctorRecipientsLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        emailLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        emailLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        shareItemsContainer = (LinearLayout)contentView.findViewById(R.id.lnrShareItems);
        // The spinner lives inside familyLayout, so it is found there.
        familySpinner = (Spinner) familyLayout.findViewById(R.id.spinner);
        familySpinner.setVisibility(View.VISIBLE);
        familyTitleLabel = (XtrTextView) familyTitleLayout.findViewById(R.id.txtDetailLabel);
        familyLabel = (XtrTextView) familyLayout.findViewById(R.id.txtLeft);
        shareItemTitleLabel = (XtrTextView) shareItemTitleLayout.findViewById(R.id.txtDetailLabel);
        selectAllButton = (XtrButton)shareItemTitleLayout.findViewById(R.id.btnSelectAll);
        doctorNameLabel  = (XtrTextView) doctorLayout.findViewById(R.id.txtRight);
        doctorTitleLabel  =(XtrTextView) doctorTitleLayout.findViewById(R.id.txtDetailLabel);
       familyLabel.setText(getString(R.string.FamilyMember));
        // One XtrShareData per created view; it collects all picks, the recipient and the vital
        // duration until submit.
        shareData = new XtrShareData();
        ((XtrTextView) doctorLayout.findViewById(R.id.txtLeft)).setText(getString(R.string.Doctor));
        bottomButton = (XtrButton) contentView.findViewById(R.id.btnBottomClick);
        
        // Puts the doctor section into select-existing state, matching doctorEntryMode's initial
        // value.
        resetDoctorSection();
        return contentView;
    }
    
    /**
     * Restores the select-existing doctor UI only; callers clear the doctor fields in shareData
     * themselves.
     */
    private void resetDoctorSection() {
    	doctorTitleLabel.setText(getString(R.string.SelectDoctor));
    	doctorLayout.setVisibility(View.VISIBLE);
        doctorNotAvailableLayout.setVisibility(View.GONE);
        bottomButton.setText(getString(R.string.btn_i_did_not_find_my_doctor));
        doctorNameLabel.setText(getString(R.string.select));
    }

    /**
     * Needs the host activity, so it runs after onCreateView has bound the fields it uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so that later callbacks can cast it to XtrMasterScreen even when getActivity() is
        // not consulted.
        myActivity = getActivity();
		context = myActivity.getApplicationContext();
        // Used by onItemSelected to load the chosen member's data.
        familyContainerFragment=new MyFamilyContainerFragment(myActivity, context);
		// Inflater for the share rows, built from the application context.
		inflater = LayoutInflater.from(context);
		familyTitleLabel.setText(getString(R.string.SelectFamilymember));
        shareItemTitleLabel.setText(getString(R.string.select_what_to_share));
        // Replaces the title that resetDoctorSection set with the SELECT_DOCTOR string.
        doctorTitleLabel.setText(getString(R.string.SELECT_DOCTOR));
        doctorNameLabel.setText(getString(R.string.select));
        selectAllButton.setText(getString(R.string.select_All));
        // load family member list to spinner; on spinner select callback,
        // load the member data based on patient id & person id.
        memberList = ((XtrMasterScreen) myActivity).getFamilyList().getMemberList();
        memberAdapter = new SpinnerAdapter<Member>(context,
                R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,memberList);
        familySpinner.setAdapter(memberAdapter);
        // A Spinner reports its initial selection once an adapter is set, so selectedMember is
        // filled for position 0 without user action; previousMember is null then, so nothing is
        // cleared.
        familySpinner.setOnItemSelectedListener(this);
        // Each string becomes one row, and its position becomes the row tag and the switch case in
        // buildSharingListView.
        String[] shareDataList=getResources().getStringArray(R.array.ShareDetailTypeArray);
        int index=0;
        for(String item:shareDataList){
        	buildSharingListView(item,index);
        	index++;
        }
        
        // Attaches the watcher with the row's lnrLeft and label views, the same row parts shown in
        // onCreateView.
        doctorRecipientsNameEdit
		.addTextChangedListener(new XtrTextWatcher(myActivity, doctorRecipientsLayout
				.findViewById(R.id.lnrLeft), (TextView) doctorRecipientsLayout
				.findViewById(R.id.txtLabel), doctorRecipientsNameEdit));
        
        emailEdit
		.addTextChangedListener(new XtrTextWatcher(myActivity, emailLayout
				.findViewById(R.id.lnrLeft), (TextView) emailLayout
				.findViewById(R.id.txtLabel), emailEdit));
        
        doctorRecipientsNameEdit.setHint(myActivity.getString(R.string.hint_doctor_recipients_name));
        
        emailEdit.setHint(myActivity.getString(R.string.hint_email_id));
        
        bottomButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // All these views route to onClick, which dispatches on the view id.
        bottomButton.setOnClickListener(this);
        doctorNameLabel.setOnClickListener(this);
        headerView.setActionListener(this);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setVisibility(View.VISIBLE);
        // Created here, so toggleSelectAll and performSubmit must only run after
        // onActivityCreated.
        shareDataController = new XtrShareDataController();
       
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs only; no state is refreshed on resume.
        PrxLogger.i("TAG", "SHARE, onResume()");
    }
   
    /**
     * Do call for each list for sharing.
     *
     * @param shareDataItem the share data item
     * @param index the index
     */

    public void buildSharingListView(String shareDataItem, final int index){
    	// Inflated without a parent; the row is attached to shareItemsContainer at the end.
    	View sharingView=inflater.inflate(R.layout.include_layout_share_row, null,false);
    	XtrTextView sharingText=(XtrTextView)sharingView.findViewById(R.id.txtTitle); 
    	sharingText.setText(shareDataItem);
    	// updateShareSelection finds this row again through findViewWithTag with a SharingItems
    	// tag, so each SharingItems tag must equal its row's position in ShareDetailTypeArray.
    	sharingView.setTag(index);
    	 
    	// Opens the picker for the tapped category, seeded with the ids already picked so that
    	// earlier choices reappear.
    	sharingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragment fragment = null;
				// sharingItem is set here because the later setShareData callback carries only
				// ids; that field tells updateShareSelection which category they belong to.
				switch (index) {
				case 0:
					fragment = new MedicationFragment();
					sharingItem = SharingItems.MEDICATION;
					if (shareData.getPatientMedicationIds() != null) {
						((FamilyDetailsBaseFragment) fragment).setShareIds(toStringList(shareData.getPatientMedicationIds()));
					}
					break;
				case 1:
					fragment = new ShareHealthTrendsFragment();
					sharingItem = SharingItems.HEALTH_TRENDS;
					if (shareData.getVitalIds() != null) {
						((ShareHealthTrendsFragment) fragment).setShareIds(toStringList(shareData.getVitalIds()));
						// The select-all flag reaches the health trends picker only when vital ids
						// already exist.
						if (selectAll) {
							((ShareHealthTrendsFragment) fragment).setSelectAll(true);
						} else {
							((ShareHealthTrendsFragment) fragment).setSelectAll(false);
						}
					}
					((ShareHealthTrendsFragment) fragment)
							.setXtrOnFilterSelectedListener(ShareFragment.this);
					break;
				case 2:
					fragment = new ProblemFragment();
					sharingItem = SharingItems.PROBLEM;
					if (shareData.getPatientDiagnosisIds() != null) {
						((FamilyDetailsBaseFragment) fragment).setShareIds(toStringList(shareData.getPatientDiagnosisIds()));
					}
					break;
				case 3:
					fragment = new AllergyFragment();
					sharingItem = SharingItems.ALLERGY;
					if (shareData.getPatientAllergyIds() != null) {
						((FamilyDetailsBaseFragment) fragment).setShareIds(toStringList(shareData.getPatientAllergyIds()));
					}
					break;
				case 4:
					fragment = new LabtestFragment();
					sharingItem = SharingItems.LABTEST;
					if (shareData.getPatientLabtestIds() != null) {
						((FamilyDetailsBaseFragment) fragment).setShareIds(toStringList(shareData.getPatientLabtestIds()));
					}
					break;
				case 5:
					fragment = new RadiologyFragment();
					sharingItem = SharingItems.RADIOLOGY;
					if (shareData.getPatientRadiologyIds() != null) {
						((FamilyDetailsBaseFragment) fragment).setShareIds(toStringList(shareData.getPatientRadiologyIds()));
					}
					break;
				case 6:
					fragment = new DocumentFragment();
					sharingItem = SharingItems.DOCUMENT;
					if (shareData.getDocumentIds() != null) {
						((FamilyDetailsBaseFragment) fragment).setShareIds(toStringList(shareData.getDocumentIds()));
					}
					break;
				}
				// Every case except 1 creates a FamilyDetailsBaseFragment, and the else branch
				// assumes the health trends fragment, so every row index must lie in 0 to 6.
				if (fragment instanceof FamilyDetailsBaseFragment) {
					((FamilyDetailsBaseFragment) fragment).setStartText(false);
					((FamilyDetailsBaseFragment) fragment).setSharingEnabled(true);
					((FamilyDetailsBaseFragment) fragment)
							.addXtrShareDataListener(ShareFragment.this);
				} else {
					((ShareHealthTrendsFragment) fragment).setSharingEnabled(true);
					((ShareHealthTrendsFragment) fragment)
							.addXtrShareDataListener(ShareFragment.this);
				}
				((ShareFragmentContainer) getParentFragment()).switchBetweenNestedFragment(fragment);
				((XtrMasterScreen) getActivity())
						.setmActivityDirectFragment(getParentFragment());
			}
		});
    	// Rows are added in array order, so child position matches the tag.
    	shareItemsContainer.addView(sharingView);
    }
    
    // load the selected member's data based on patient id & person id.
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	// Keeps the old member to detect a change of patient.
	Member previousMember = selectedMember;
	selectedMember =  memberList.get(position);
	// Forcing selectAll to true makes toggleSelectAll take its clear branch: all seven id lists
	// are nulled, the icons are unchecked and the flag ends false. Picking another entry with the
	// same patient id keeps the picks.
	if (previousMember != null && previousMember.getPatientId() != selectedMember.getPatientId()) {
		// Drops the items picked for the previous member through the clear-all path.
		selectAll = true;
		toggleSelectAll();
	}
	((ShareFragmentContainer) getParentFragment()).setSelectedMember(selectedMember);
	long patientId=selectedMember.getPatientId();
	long personId=selectedMember.getPersonId();
	// Loads the member's records, keyed by both patient id and person id.
	familyContainerFragment.loadMemberDataByPatient(patientId,personId);
		
	}
	 
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
    /**
     * Handles the doctor label, Select All and the mode button; every click, these included, is
     * then passed on to BaseFragment.onClick.
     */
    @Override
    public void onClick (final View view) {
    	int viewId = view.getId();
        if (viewId == R.id.txtRight) {
        	 // The search type travels to the search screen as the string form of the DOCTOR enum
        	 // constant.
        	 final String searchType = "" + XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR;
        	 // The search screen receives this class's simple name as its constructor argument.
        	 DoctorSearchFragment searchFragment = new DoctorSearchFragment(getClass().getSimpleName());
        	 Bundle args = new Bundle();
        	 args.putString("searchType", searchType);
        	 // Passes the flag hasEmailId = true to the search screen.
        	 args.putBoolean("hasEmailId", true);
        	 searchFragment.setArguments(args);
        	 // This fragment is registered as the search screen's listener.
        	 searchFragment.addXtrShareDataListener(this);
        	 ((ShareFragmentContainer) getParentFragment()).switchBetweenNestedFragment(searchFragment);
        } else if (viewId == R.id.btnSelectAll) {
        	// Alternates between selecting every item of every category and clearing them all.
        	toggleSelectAll();
        } else if (viewId == R.id.btnBottomClick) {
        	// Switching to manual entry clears the picked recipient's doctor id, email and name so
        	// they cannot leak into a manual share. Switching back clears only the doctor id.
        	if (doctorEntryMode == DoctorEntryMode.SELECT_EXISTING) {
        		doctorTitleLabel.setText(getString(R.string.doctor_recipients_details));
            	doctorLayout.setVisibility(View.GONE);
                doctorNotAvailableLayout.setVisibility(View.VISIBLE);
                doctorRecipientsNameEdit.setText("");
                emailEdit.setText("");
                bottomButton.setText(getString(R.string.btn_select_existing_doctor));
                doctorEntryMode = DoctorEntryMode.ENTER_MANUALLY;
                shareData.setEmail(null);
                shareData.setToPersonName(null);
                shareData.setDoctorId(null);
        	} else {
        		resetDoctorSection();
        		doctorEntryMode = DoctorEntryMode.SELECT_EXISTING;
        		shareData.setDoctorId(null);
        	}
        }
        // Runs after the local handling, so BaseFragment sees the click once the local state has
        // changed.
        super.onClick(view);
    }
    
    /**
	 * Perform the web service call.
	 */
	public void performSubmit(){
		// selectedMember must be set; the spinner's initial selection normally provides it.
		long patientId = selectedMember.getPatientId();
		long patientPersonId = selectedMember.getPersonId();
		// The ids travel as strings in shareData.
		shareData.setPatientId(String.valueOf(patientId));
		shareData.setPatientPersonId(String.valueOf(patientPersonId));
		shareData.setObjects();
		shareData.getVitalShareMetadata();
		// The recipient role is doctor in both entry modes.
		shareData.setToUserRole(XtrShareDataController.ROLE_DESCRIPTION.doctor.toString());
		// The progress bar stays visible until notifyObjectOnSucess or notifyObjectOnError hides
		// it.
		headerView.showProgressBar(true);
		// Passes this fragment as the observer; the result arrives through the notify callbacks.
		shareDataController.shareData(context, shareData, this);
	}
    
    /*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.model.XtrOnDoctorSelectedListener#onDoctorSearch(com.selsadex.model.Doctor)
	 */
	@Override
	public void onDoctorSearch(Doctor doctor) {
		// Receives the doctor chosen in the search screen; the name is shown at once.
		selectedDoctor = doctor;
        doctorNameLabel.setText(doctor.getName());
        // A Selsadex doctor is addressed by doctor id; any other contact is addressed by email and
        // person id.
        if (doctor.isFromSelsadex()) {
        	// The email is cleared so that an earlier contact's address does not stay beside the
        	// doctor id.
        	shareData.setDoctorId(doctor.getDoctorID());
        	shareData.setEmail(null);
        } else {
        	/*
        	 * If the doctor is from contacts or
        	 * any phone contact.
        	 */
        	shareData.setDoctorId(null);
        	// For a contact the email and the person id address the share, and any earlier doctor
        	// id is removed.
        	shareData.setEmail(doctor.getEmail());
        	shareData.setToPersonId(doctor.getPersonID());
        }
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.model.XtrShareDataItemSelectionChangeListener#onDataItemSelectionChanged(java.util.ArrayList, com.selsadex.model.XtrSQLWrapper, boolean)
	 */
	@Override
	public void onDataItemSelectionChanged(
			ArrayList<XtrSQLWrapper> itemsSelected,
			XtrSQLWrapper itemDeselected, boolean isFrmClicked) {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.model.XtrShareDataListener#setShareData(java.util.ArrayList, com.selsadex.model.SharingItems)
	 */
	@Override
    public void setShareData (ArrayList<Long> originalIds,SharingItems sharingItem) {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.model.XtrShareDataListener#setShareData(java.util.ArrayList)
	 */
	@Override
	public void setShareData(ArrayList<Long> ids) {
		// Carries no category, so it relies on the sharingItem field set when the row was tapped
		// or by toggleSelectAll.
		updateShareSelection(ids);
	}
	
	
	/**
	 * Updates the share data object with these ids of the current sharing item.
	 *
	 * @param ids the ids
	 */
	private void updateShareSelection (ArrayList<Long> ids) {
		// Stores the ids for the current category and registers that category's template name; the
		// template is added whether or not the list is empty.
		JSONArray shareIds = new JSONArray(ids);
		if (sharingItem == SharingItems.HEALTH_TRENDS) {
			shareData.setVitalIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.VIT.toString());
			// Gives vitals a default duration, the fourth TimeSpanDuration value, only when none
			// was set and select-all is on; a duration from onFilterSelected is never replaced
			// here.
			if (TextUtils.isEmpty(shareData.getVitalDuration())) {
				if (selectAll) {
					shareData.setVitalDuration(ShareData.TimeSpanDuration.values()[3].toString());
				}
			}
		} else if (sharingItem == SharingItems.MEDICATION) {
			shareData.setPatientMedicationIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.MED.toString());
		} else if (sharingItem == SharingItems.ALLERGY) {
			shareData.setPatientAllergyIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.ALL.toString());
		} else if (sharingItem == SharingItems.LABTEST) {
			shareData.setPatientLabtestIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.LTRS.toString());
		} else if (sharingItem == SharingItems.DOCUMENT) {
			shareData.setDocumentIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.DOCUMENT.toString());
		} else if (sharingItem == SharingItems.PROBLEM) {
			shareData.setPatientDiagnosisIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.PMH.toString());
		} else if (sharingItem == SharingItems.RADIOLOGY) {
			shareData.setPatientRadiologyIds(shareIds);
			shareData.addObjects(ShareData.ClinicalTemplate.RAD.toString());
		}
		
		
		// Finds the category's row by its tag, which must match the row's position given in
		// buildSharingListView.
		int sharingItemTag = SharingItems.valueOf(sharingItem.toString()).getTag();
		ImageButton imageView = (ImageButton)shareItemsContainer.findViewWithTag(sharingItemTag).findViewById(R.id.imgSelected);
		// Null or empty ids show the unchecked icon; one id or more shows the check. For example,
		// ids [12, 40] checks the row and an empty list unchecks it.
		if (ids != null && ids.size() > 0) {
			imageView.setImageResource(R.drawable.ic_check_share_profile);
		} else {
			imageView.setImageResource(R.drawable.ic_share_healthprof_non_selected);
		}
	}
	
	/**
	 * To string list.
	 *
	 * @param jsonArray the json array
	 * @return the array list
	 */
	static ArrayList<String> toStringList(JSONArray jsonArray) {
		// Copies each entry as a string; an entry that getString rejects is skipped, so the result
		// can be shorter than the array.
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0; i<jsonArray.length(); i++) {
			try {
				list.add(jsonArray.getString(i));
			} catch (Exception e) {
				
			}
		}
		return list;
	}

	/**
	 * Perform select all or clear all operation.
	 */
	private void toggleSelectAll() {
		// Select branch: fetches every id of every category for the current patient and reuses
		// updateShareSelection per category. Clear branch: nulls the id lists and unchecks every
		// row.
		ArrayList<Long> allIds;
		if (!selectAll) {
			selectAll = true;
			selectAllButton.setText(getString(R.string.Clear_All));
			// For each list item, get the ids and update the share data object.
			for (SharingItems sharingItem : SharingItems.values()) {
				// selectedMember must be set; the ids come from the controller, keyed by patient
				// id only.
				allIds = shareDataController.getAllIds(sharingItem, selectedMember.getPatientId());
				// Reassigns the shared field so that updateShareSelection files the ids under this
				// category; afterwards it is left at the last SharingItems value.
				this.sharingItem = sharingItem;
				updateShareSelection(allIds);
			}
		} else {
			// Only the seven id lists are cleared; the registered objects, the vital duration and
			// the recipient fields stay in shareData.
			shareData.setVitalIds(null);
			shareData.setPatientAllergyIds(null);
			shareData.setPatientDiagnosisIds(null);
			shareData.setPatientMedicationIds(null);
			shareData.setPatientLabtestIds(null);
			shareData.setPatientRadiologyIds(null);
			shareData.setDocumentIds(null);
			selectAll = false;
			selectAllButton.setText(getString(R.string.select_All));
			//update UI.
			for (int i=0; i<shareItemsContainer.getChildCount(); i++) {
				ImageButton button = (ImageButton)shareItemsContainer.getChildAt(i).findViewById(R.id.imgSelected);
				button.setImageResource(R.drawable.ic_share_healthprof_non_selected);
			}
			
			
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.observer.XtrObjectNotifyListener#notifyObjectOnSucess(com.selsadex.subject.Action)
	 */
	@Override
	public void notifyObjectOnSucess(Action action) {
		// The share result can arrive after the fragment has been detached, and then nothing is
		// done; otherwise the UI work runs on the main thread.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					headerView.showProgressBar(false);
					// Shows a success message and leaves the screen.
					DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.Data_shared_successfully));
					((XtrMasterScreen)myActivity).backPressed();
				}
			});
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.observer.XtrObjectNotifyListener#notifyObjectOnError(com.selsadex.subject.Action)
	 */
	@Override
	public void notifyObjectOnError(Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Error only hides the progress bar; the picks stay so that the user can
					// retry.
					headerView.showProgressBar(false);
				}
			});
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selsadex.model.XtrOnFilterSelectedListener#onFilterSelected(java.lang.String)
	 */
	@Override
	public void onFilterSelected(String filterSelected) {
		// Sets the vital duration picked in the health trends filter; a non-empty value keeps
		// updateShareSelection from applying its default.
		shareData.setVitalDuration(filterSelected);
        
        
	}


	/** The member adapter. */
	private SpinnerAdapter<Member> memberAdapter;

    /** The label family. */
    private XtrTextView familyLabel;


    /**
     * The hardware back action leaves through the activity, as does the header's left button.
     */
    @Override
    public void onBack() {
         ((XtrMasterScreen)myActivity).backPressed();

    }

    /**
     * Header actions this screen does not react to.
     */
    @Override
    public void onProfileImageClick() {

    }

    @Override
    public void onAddressLabelClick() {

    }


	/**
	 * The header's left button leaves the screen the same way as back.
	 */
	@Override
	public void onLeftButtonActionClick() {
		((XtrMasterScreen)myActivity).backPressed();
		
	}


	/**
	 * Submits after validation: some data must be picked, then a recipient must be set for the
	 * current entry mode.
	 */
	@Override
	public void onRightButtonActionClick() {		
		// selectAll alone counts as data, even when every fetched list was empty; otherwise at
		// least one of the seven id lists must be non-empty.
		boolean isDataAvailableForShare = selectAll || (shareData.getPatientMedicationIds() != null && shareData.getPatientMedicationIds().length() > 0) ||
				(shareData.getVitalIds() != null && shareData.getVitalIds().length() > 0) ||
				(shareData.getPatientDiagnosisIds() != null && shareData.getPatientDiagnosisIds().length() > 0) ||
				(shareData.getPatientAllergyIds() != null && shareData.getPatientAllergyIds().length() > 0) ||
				(shareData.getPatientLabtestIds() != null && shareData.getPatientLabtestIds().length() > 0) ||
				(shareData.getPatientRadiologyIds() != null && shareData.getPatientRadiologyIds().length() > 0) ||
				(shareData.getDocumentIds() != null && shareData.getDocumentIds().length() > 0);
			if (isDataAvailableForShare) {
		// In select mode no field is typed; a recipient exists once onDoctorSearch has stored a
		// doctor id or an email.
		if (doctorEntryMode == DoctorEntryMode.SELECT_EXISTING) {
			// Either id is enough: onDoctorSearch stores a doctor id for a Selsadex doctor and an
			// email for a contact.
			if (DeviceUtilities.isNullOrEmpty(shareData.getDoctorId()) &&
					DeviceUtilities.isNullOrEmpty(shareData.getEmail())) {
				DeviceUtilities.showToastWithMessage(myActivity, getString(R.string.SelectDoctor));
			} else {
				performSubmit();
			}
		} else {
			// Fields are checked in order: name, empty email, then email format. The fields are
			// trimmed, so a name of only spaces gives the name toast, and nothing is written to
			// shareData until all checks pass.
			String docRecipientName = doctorRecipientsNameEdit.getText().toString().trim();
			String emailId = emailEdit.getText().toString().trim();
			if (TextUtils.isEmpty(docRecipientName)) {
				DeviceUtilities.showToastWithMessage(myActivity, getString(R. string.toast_msg_doctor_recipients_name));
			} else if (TextUtils.isEmpty(emailId)) {
				DeviceUtilities.showToastWithMessage(myActivity, getString(R.string.toast_msg_email_id));
			} else if (DeviceUtilities.isEmailValid(emailId)){
				shareData.setToPersonName(docRecipientName);
				shareData.setEmail(emailId);
				performSubmit();
			} else {
				DeviceUtilities.showToastWithMessage(myActivity, getString(R.string.toast_msg_valid_email_id));
			}
		}
			} else {
				// Shown when nothing is picked; the recipient is not checked in that case.
				DeviceUtilities.showToastWithMessage(myActivity, getString(R.string.toast_please_select_data_for_sharing));}
		
	}


	/**
	 * Header image actions this screen does not use.
	 */
	@Override
	public void onRightImageActionClick() {
		
	}


	@Override
	public void onRightImageExtraActionClick() {
		
	}
	
}
