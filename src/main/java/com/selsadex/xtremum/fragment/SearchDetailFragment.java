/*
 * Shows the detail screen for one search result held in the application context: a doctor, a
 * care-team entry, a hospital, a laboratory, a pharmacy or an ambulance. onCreateView binds the
 * views, and onActivityCreated must run after it: it reads the arguments, copies the item's fields
 * into this fragment, draws the name and detail rows, weekday strip and profile image, then
 * subscribes to the item and asks it for details. The answer comes back through
 * updateOnChangeInList and is posted to the UI thread to build the branch list. A downloaded photo
 * arrives through imageLoaded. onClick handles call, email, booking and the care-team toggle,
 * using the fields filled in during setup.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.AccountLocation;
import com.selsadex.model.CareTeam;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMapActivity;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the image-loader callback, the observer of the item's detail results and the header
 * listener; onClick serves the four buttons registered in onActivityCreated.
 */
public class SearchDetailFragment extends BaseFragment 
        implements XtrImageHandler.ImageLoaderListener, XtrListObserver, XtrHeaderView.HeaderViewActionListener {
    
    private static final String LOG_TAG = SearchDetailFragment.class.getSimpleName();
    /**
     * Passed unchanged to the BookAppointmentFragment constructor when booking.
     */
    private ArrayList<Long> selectedIds;
    /**
     * Branch-count suffixes for a single location, indexed through searchTypeIndexMap.
     */
    private String[] singularTitles;
    private String consultFee;
    private String displayName;
    private String specialization;
    /**
     * Together with fromSelsadex and a null profileImageBytes, decides whether the photo is
     * downloaded.
     */
    private boolean hasPhoto;
    /**
     * Set only for non-selsadex items; doctorId is set only for selsadex ones. Both go to
     * BookAppointmentFragment.
     */
    private String personId;
    private String userId;
    /**
     * Cached photo bytes. When not null they are decoded directly instead of showing a
     * placeholder, and imageLoaded replaces them.
     */
    private byte[] profileImageBytes;
    /**
     * Resolved to genderValue through dbHandler, which picks the placeholder image.
     */
    private int genderId;
    private boolean fromSelsadex;
    /**
     * Day numbers matched against the keys of weekdayLabels; null leaves the weekday strip
     * untouched.
     */
    private ArrayList<Integer> weekdays;
    
    private ImageView profileImage;
    private ImageView selsadexImage;
    private ImageButton careTeamButton;
    private XtrTextView nameView;
    private XtrTextView branchSectionLabel;
    private LinearLayout detailsContainer;
    private LinearLayout weekdaysContainer;
    private LinearLayout branchContainer;
    private LinearLayout branchListContainer;
    private LinearLayout bookApptContainer;
    
    private XtrButton callButton;
    private XtrButton emailButton;
    private XtrButton bookButton;
    
    private XtrHeaderView headerView;
    private RelativeLayout actionButtonContainer;
    
    private ProgressBar loadingProgress;
    private String email;
    private String cellPhone;
    private String city;
    private String area;
    private DatabaseHandler dbHandler;
    /**
     * Selsadex doctor ID, set only when the item comes from selsadex.
     */
    private String doctorId;
    /**
     * The item being shown. It is read from the application context, not from the arguments, and
     * every later step works on it.
     */
    private SearchItem searchItem;
    
    private String genderValue;
    /**
     * Set for Doctor and CareTeam items, null otherwise. Booking and the care-team toggle rely on
     * it.
     */
    private Doctor doctor;
    /**
     * Empty until the "searchType" argument is read. It must name an
     * XtrSearchController.SEARCH_ITEMS_TYPE constant and one of the five keys of
     * searchTypeIndexMap.
     */
    private String searchType = "";
    private boolean isCareTeamSearch = false;
    /**
     * Branch-count suffixes for more than one location. Like singularTitles, it needs at least
     * five entries in the order DOCTOR, HOSPITAL, LABORATORY, PHARMACY, AMBULANCE.
     */
    private String[] pluralTitles;
    /**
     * Raw map whose values are Integer indexes; each read casts the value back to Integer.
     */
    private HashMap searchTypeIndexMap;
    /**
     * Maps 1 to 7 to one-letter day labels; 1 and 7 both show "S".
     */
    private HashMap<Integer, String> weekdayLabels;
    /**
     * Kept from onCreateView so branch rows can be inflated later, in updateOnChangeInList.
     */
    private LayoutInflater layoutInflater;
    /**
     * Simple class name of the screen that opened this one. It decides whether booking returns a
     * result and whether adding to the care team pops back.
     */
    private String fromScreen;
    /**
     * Key for care-team lookup, add and delete, and the "doctorId" booking extra. It stays null
     * for items that are neither Doctor nor CareTeam.
     */
    private String doctorKey;
    /**
     * When true, laboratory details are requested as well as the normal details.
     */
    private boolean isPraxifiedLab = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root, the layout's root LayoutParams are not resolved against container.
        View v = inflater.inflate(R.layout.fragment_search_detail, null);
        
        // activity is used later by the click handlers and imageLoaded, so it must be set here
        // before any callback fires.
        activity = getActivity();
        layoutInflater = inflater;
        headerView = (XtrHeaderView) v.findViewById(R.id.inHeader);
        branchSectionLabel = (XtrTextView) v.findViewById(R.id.txtBranchSectionLabel);
        detailsContainer = (LinearLayout) v.findViewById(R.id.lnrDetails);
        actionButtonContainer = (RelativeLayout) v.findViewById(R.id.lnrActionButton);
        bookApptContainer = (LinearLayout) v.findViewById(R.id.lnrBookAppt);
        branchContainer = (LinearLayout) v.findViewById(R.id.lnrBranchContainer);
        branchListContainer = (LinearLayout) v.findViewById(R.id.lnrBranchListContainer);
        weekdaysContainer = (LinearLayout) v.findViewById(R.id.lnrWeekdays);
        
        callButton = (XtrButton) v.findViewById(R.id.btnCall);
        emailButton = (XtrButton) v.findViewById(R.id.btnEmail);
        bookButton = (XtrButton) v.findViewById(R.id.btnBook);
        
        profileImage = (ImageView) v.findViewById(R.id.imgProfilePicture);
        selsadexImage = (ImageView) v.findViewById(R.id.imgIsSelsadex);
        nameView = (XtrTextView) v.findViewById(R.id.txtName);
        careTeamButton = (ImageButton) v.findViewById(R.id.imgAddToCareTeam);
        loadingProgress = (ProgressBar) v.findViewById(R.id.pbLoading);
        
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        
        // Each argument is read only when present, so a missing key keeps the field default: ""
        // for searchType, null for fromScreen, false for isPraxifiedLab.
        if(bundle != null) {
            if (bundle.containsKey("searchType")){
                searchType = getArguments().getString("searchType");
            }
            
            if (bundle.containsKey("from")){
                fromScreen = getArguments().getString("from");
            }
            
            if (bundle.containsKey("isPraxifiedLab")){
                isPraxifiedLab = bundle.getBoolean("isPraxifiedLab");
            }
        }
        
        // valueOf throws IllegalArgumentException when searchType is still "" or is not a constant
        // name, so a valid "searchType" argument is required.
        switch (XtrSearchController.SEARCH_ITEMS_TYPE.valueOf(searchType)) {
        // Doctors get the booking area and lose the call and email buttons; every other type gets
        // the reverse.
        case DOCTOR:
            bookApptContainer.setVisibility(View.VISIBLE);
            actionButtonContainer.setVisibility(View.GONE);
            break;

        default:
            bookApptContainer.setVisibility(View.GONE);
            actionButtonContainer.setVisibility(View.VISIBLE);
            break;
        }
        
        // Rebuilt on every onActivityCreated; addWeekdayLabels draws one label per entry in this
        // map.
        weekdayLabels = new HashMap<Integer, String>();
        weekdayLabels.put(1, "S");
        weekdayLabels.put(2, "M");
        weekdayLabels.put(3, "T");
        weekdayLabels.put(4, "W");
        weekdayLabels.put(5, "T");
        weekdayLabels.put(6, "F");
        weekdayLabels.put(7, "S");
        
        // Turns the search type into an index into singularTitles and pluralTitles. For a name
        // missing here, get returns null, and the Integer cast and unboxing in
        // updateOnChangeInList would throw.
        searchTypeIndexMap = new HashMap();
        searchTypeIndexMap.put("DOCTOR", 0);
        searchTypeIndexMap.put("HOSPITAL", 1);
        searchTypeIndexMap.put("LABORATORY", 2);
        searchTypeIndexMap.put("PHARMACY", 3);
        searchTypeIndexMap.put("AMBULANCE", 4);
        
        singularTitles = getResources().getStringArray(R.array.SearchDetaiBranchTitleArray_Singular);
        pluralTitles = getResources().getStringArray(R.array.SearchDetaiBranchTitleArray_plural);
        careTeamButton.setVisibility(View.GONE);
        
        branchContainer.setVisibility(View.GONE);
        // The header title is the search type in camel case, for example "DOCTOR" shown through
        // DeviceUtilities.getCamelCase.
        headerView.setHeaderTitle(DeviceUtilities.getCamelCase(searchType));
        headerView.setActionListener(this);
        
        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        careTeamButton.setOnClickListener(this);
        
        final CoreSystemContext coreSystemContext = (CoreSystemContext) appContext.getApplicationContext();
        // The database handler is needed below to resolve genderId into a gender value.
        dbHandler = coreSystemContext.getDbHandler();
        
        searchItem = ((CoreSystemContext) getActivity().getApplicationContext()).getTransientSearchItemSearchDetail();
        // Shown for every item at this point. The hospital, laboratory, pharmacy and ambulance
        // branches below set it to INVISIBLE again.
        careTeamButton.setVisibility(View.VISIBLE);
        
        // Selsadex doctors are keyed by doctor ID and others by person ID. The same key drives the
        // care-team lookup, add and delete, and the "doctorId" extra returned to the booking
        // screen.
        if (searchItem instanceof Doctor){
            doctor = (Doctor)searchItem;
            
            if (doctor.isFromSelsadex())
                doctorKey = doctor.getDoctorID();
            else
                doctorKey = doctor.getPersonID();
            
        } else if (searchItem instanceof CareTeam) {
            CareTeam careTeam = (CareTeam) searchItem;
            // A care-team entry is rebuilt as a Doctor so the care-team toggle and booking work
            // the same for both sources. As with doctorKey below, only one of doctor ID and person
            // ID is set, chosen by isFromSelsadex.
            Doctor doctor = new Doctor();
            doctor.setfNameDoctor(careTeam.getFname());
            doctor.setlNameDoctor(careTeam.getLname());
            doctor.setDoctorSpecialization(careTeam.getSpecialization());
            doctor.setDoctorSpecializationId(careTeam.getDoctorSpecializationId());
            doctor.setProfileImageBytes(careTeam.getImageBytes());
            doctor.setHasPhoto(careTeam.isHasPhoto());
            doctor.setEmail(careTeam.getEmail());
            doctor.setCell_phone(careTeam.getCellPhone());
            doctor.setUserID(careTeam.getUserId());
            if (careTeam.isFromSelsadex()){
                doctor.setDoctorID(careTeam.getDoctorId());
            } else {
                doctor.setPersonID(careTeam.getPersonId());
            }
            doctor.setLocationId(careTeam.getLocation_id());
            doctor.setLocation_name(careTeam.getLocation_name());
            doctor.setLatitude(careTeam.getLatitude());
            doctor.setLongitude(careTeam.getLongitude());
            doctor.setArea(careTeam.getArea());
            doctor.setCity(careTeam.getCity());
            doctor.setState(careTeam.getState());
            doctor.setFromSelsadex(careTeam.isFromSelsadex());
            this.doctor = doctor;
            
            if (careTeam.isFromSelsadex()){
                // Concatenating with "" turns the doctor ID into a String whatever its type.
                doctorKey = "" + careTeam.getDoctorId();
            } else {
                doctorKey = careTeam.getPersonId();
            }
            
        }
        
        // The heart icon starts out showing whether the key is already in the care team kept by
        // XtrMasterScreen. onClick keeps it in step afterwards.
        if (((XtrMasterScreen) getActivity()).isDoctorAddedInCareTeam(doctorKey)) {
            careTeamButton.setImageResource(R.drawable.ic_heart_selected);
        } else {
            careTeamButton.setImageResource(R.drawable.ic_heart);
        }
        
        // Copies the displayed values into fields, because addDetailRows, setProfileImage and the
        // click handlers read only the fields.
        if (searchItem instanceof Doctor){
            Doctor doctor = (Doctor)searchItem;
            // No space follows the title: first name "A" and last name "B" give "Dr.A B".
            displayName = "Dr." + doctor.getfNameDoctor() + " " + doctor.getlNameDoctor();
            specialization = doctor.getDoctorSpecialization();
            consultFee = doctor.getDoctorConsultFee();
            
            if (doctor.isFromSelsadex()){
                doctorId = doctor.getDoctorID();            
            } else {
                personId = doctor.getPersonID();
            }
            
            hasPhoto = doctor.isHasPhoto();
            userId = doctor.getUserID();
            genderId = doctor.getGenderId();
            weekdays = doctor.getWeekdays();
            fromSelsadex = doctor.isFromSelsadex();
            profileImageBytes = doctor.getProfileImageBytes();
            
            copyLocation(doctor);
            copyContact(doctor);
            
            // genderValue stays null for care-team and non-doctor items, so setProfileImage falls
            // back to the male placeholder for a Doctor without one.
            genderValue = dbHandler.getMlovValueByMlovId(String.valueOf(genderId));
        } else if (searchItem instanceof CareTeam) {
            // Care-team entries have no consult fee, gender or weekdays, so those fields keep
            // their defaults and the matching rows are skipped.
            CareTeam careTeam = (CareTeam) searchItem;
            displayName = "Dr." + careTeam.getFname() + " " + careTeam.getLname();
            copyLocation(careTeam);
            copyContact(careTeam);
            isCareTeamSearch = true;
            
            if (careTeam.isFromSelsadex()){
                doctorId = "" + careTeam.getDoctorId();            
            } else {
                personId = careTeam.getPersonId();
            }
            
            specialization = careTeam.getSpecialization();
            profileImageBytes = careTeam.getImageBytes();
            fromSelsadex = careTeam.isFromSelsadex();
            hasPhoto = careTeam.isHasPhoto();
            userId = careTeam.getUserId();
            email = careTeam.getEmail();
        } else if (searchItem instanceof Ambulance || searchItem instanceof Laboratory
                || searchItem instanceof Pharmacy) {
            careTeamButton.setVisibility(View.INVISIBLE);
            bindSearchItem(searchItem);            
        } else if (searchItem instanceof Hospital){
            Hospital hospital = (Hospital) searchItem;
            bindSearchItem(hospital);
            specialization = hospital.getSpecialization();
            careTeamButton.setVisibility(View.INVISIBLE);
        }
        
        // Order matters only in that all fields are filled first. weekdays is null for every
        // non-Doctor item, so the strip is left as the layout has it.
        addDetailRows();
        addWeekdayLabels(weekdaysContainer, weekdays);
        setProfileImage(searchItem, genderValue);
        
        // The selsadex badge appears only for Doctor items, never for care-team entries, even when
        // those came from selsadex.
        if (searchItem instanceof Doctor && fromSelsadex){
            selsadexImage.setVisibility(View.VISIBLE);
        } else {
            selsadexImage.setVisibility(View.INVISIBLE);
        }
        
        // The photo is downloaded only when no bytes are cached, the doctor is hosted on selsadex
        // and is flagged as having a photo. The bytes come back through imageLoaded.
        if (profileImageBytes == null && fromSelsadex && hasPhoto){            
            if (searchItem instanceof Doctor){
                
                JSONObject data = new JSONObject();
                try {
                    data.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // The search item is passed as the callback data, so imageLoaded gets the same
                // Doctor back and can cache the bytes on it.
                XtrImageHandler.GET_IMAGE(appContext, "user", userId, "photo", null, profileImage, searchItem, this);
                
            }
        }
        
        // Laboratory details come back through the same updateOnChangeInList as the general
        // details.
        if (isPraxifiedLab) {
            searchItem.subscribe(this);
            searchItem.getLaboratoryDetails(appContext);
        }
        // The spinner is hidden again in updateOnChangeInList for Doctor results, AccountLocation
        // results and empty or null lists.
        loadingProgress.setVisibility(View.VISIBLE);
        // Subscribing before getDetails makes sure a result delivered during that call still
        // reaches updateOnChangeInList.
        searchItem.subscribe(this);
        searchItem.getDetails(appContext);
    }
    
    /**
     * Sets the name and appends up to three rows: specialization, location, then fee. It only
     * appends, so updateOnChangeInList clears detailsContainer before calling it a second time.
     */
    private void addDetailRows(){
        if (!DeviceUtilities.isNullOrEmpty(displayName)){
            nameView.setText(displayName);
        }
        
        if (!DeviceUtilities.isNullOrEmpty(specialization)){
            addDetailRow(detailsContainer, specialization);
        }
        
        // Prefers area and falls back to city. With area empty and city "Springfield", the row
        // reads "Springfield"; with both empty, no location row is added.
        String location = area;
        
        if (!DeviceUtilities.isNullOrEmpty(area)){
            location = area;
        } else {
            location = city;
        }
        
        if (!DeviceUtilities.isNullOrEmpty(location)){
            addDetailRow(detailsContainer, location);
        }
        
        // The fee row is the localized fee label, a space and the raw value, for example the label
        // followed by " 500".
        if (!DeviceUtilities.isNullOrEmpty(consultFee)){
            addDetailRow(detailsContainer, getResources().getString(R.string.fee)
                    + " " + consultFee);
        }
    }
    
    /**
     * Adds one styled, wrap-content text row under the previous rows in container, with a small
     * top margin.
     */
    private void addDetailRow(LinearLayout container, String text){
        XtrTextView textView = new XtrTextView(appContext);
        textView.setTextAppearance(appContext, R.style.row_sub_text_style);
        textView.setCustomFont(appContext, "");
        textView.setText(text);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is 5 passed through DeviceUtilities.convertPxToDp.
        params.topMargin = DeviceUtilities.convertPxToDp(appContext, 5);
        textView.setLayoutParams(params);
        container.addView(textView);
    }
    
    /**
     * Only Doctor items use real photo bytes. Each other listed type gets a fixed placeholder, and
     * a type matching no branch keeps the layout's image.
     */
    private void setProfileImage(SearchItem searchItem, String gender){
        
        if (searchItem instanceof Doctor){
            if (profileImageBytes != null){
                // decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then leaves the view empty.
                Bitmap bmp = BitmapFactory.decodeByteArray(profileImageBytes, 0, profileImageBytes.length);
                profileImage.setImageBitmap(bmp);
            } else {
                // Any non-empty gender other than exactly "Male" gets the female placeholder.
                // Null, empty or "Male" gets the male one.
                if (!DeviceUtilities.isNullOrEmpty(gender) && !gender.equals("Male")){
                    profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
                } else {
                    profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
                }
            }
        } else if (searchItem instanceof Ambulance){
            profileImage.setImageResource(R.drawable.ic_placeholder_ambulance);
        } else if (searchItem instanceof Hospital){
            profileImage.setImageResource(R.drawable.ic_placeholder_hospital);
        } else if (searchItem instanceof Laboratory){
            // Laboratories hide the care-team button here as well as in onActivityCreated, because
            // this method also runs again from imageLoaded.
            careTeamButton.setVisibility(View.INVISIBLE);
            profileImage.setImageResource(R.drawable.ic_placeholder_lab);
        } else if (searchItem instanceof Pharmacy){
            profileImage.setImageResource(R.drawable.ic_placeholder_pharmacy);
        }
    }
    
    private void copyLocation(SearchItem item){
        area = item.getArea();
        city = item.getCity();
    }
    
    /**
     * Doctor stores its phone under getCell_phone, so it is read separately. Any other argument
     * must be a SearchItem, or the cast throws ClassCastException.
     */
    private void copyContact(Object item){
        if (item instanceof Doctor){
            cellPhone = ((Doctor)item).getCell_phone();
        } else {
            cellPhone = ((SearchItem)item).getCellPhone();
        }
        
        email = ((SearchItem)item).getEmail();
    }
    
    /**
     * Shared binding for hospitals, laboratories, pharmacies and ambulances. It fills displayName,
     * area, city, cellPhone and email from the item's generic getters.
     */
    private void bindSearchItem(SearchItem searchItem){        
        displayName = searchItem.getName();
        copyLocation(searchItem);
        copyContact(searchItem);
        
        email = searchItem.getEmail();
    }

    @Override
    public void onClick(View v) {
        // Call and email show a toast instead of acting when the value copied during setup is null
        // or empty.
        int id = v.getId();
        
        if (id == R.id.btnCall) {
            if (!DeviceUtilities.isNullOrEmpty(cellPhone)) {
                DeviceUtilities.showCallConfirmationDialog(activity, cellPhone);
            } else {
                showOptionUnavailable();
            }
        } else if (id == R.id.btnEmail) {
            if (!DeviceUtilities.isNullOrEmpty(email)) {
                DeviceUtilities.sendEmail(activity, "", "", new String[]{email});
            } else {
                showOptionUnavailable();
            }
        } else if (id == R.id.btnBook) {

            // Booking needs doctor to be set, which holds for Doctor and CareTeam items. The
            // booking area is shown only for the DOCTOR search type.
            String doctorName = doctor.getfNameDoctor() + " " + doctor.getlNameDoctor();

            // When this screen was opened from BookAppointmentFragment, the chosen doctor is
            // handed back as a result and the screen closes. Otherwise a new booking screen is
            // pushed into the parent.
            if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())) {

                Intent intent = new Intent();
                // doctorKey goes out as "doctorId" for both sources. "personId" is sent separately
                // and is null for selsadex doctors.
                intent.putExtra("doctorId", doctorKey);
                intent.putExtra("personId", doctor.getPersonID());
                intent.putExtra("doctorName", doctorName);
                intent.putExtra("locationId", searchItem.getLocationId());
                intent.putExtra("userId", (doctor.getUserID()));
                intent.putExtra("doctorConsultFee", doctor.getDoctorConsultFee());
                intent.putExtra("doctorEvisitFee", doctor.getDoctorEvisitFee());
                

                // Requires a parent fragment whose target fragment was set by the opener. The
                // result is delivered by calling onActivityResult directly, with RESULT_OK, before
                // going back.
                Fragment fragment = getParentFragment().getTargetFragment();
                fragment.onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
                activity.onBackPressed();

            }else {
                // For CareTeam items the user ID comes from the entry and both fees are "". Any
                // other item is cast to Doctor for its user ID and fees.
                BookAppointmentFragment bookApptFragment = new BookAppointmentFragment(SearchDetailFragment.class.getSimpleName(),
                        this.doctorId, this.personId, displayName, searchItem.getLocationId(), (searchItem instanceof CareTeam ? ((CareTeam) searchItem).getUserId() : ((Doctor) searchItem).getUserID()), (searchItem instanceof CareTeam ? "" : ((Doctor) searchItem).getDoctorConsultFee()),
                        (searchItem instanceof CareTeam ? "" : (((Doctor) searchItem).getDoctorEvisitFee())), selectedIds);

                ((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(bookApptFragment);
            }
        } else if (id == R.id.imgAddToCareTeam) {

            // Toggles membership by doctorKey. Removal uses only the key, while adding passes the
            // whole Doctor, including the one rebuilt from a care-team entry.
            if (doctor != null)
                if (((XtrMasterScreen) (getActivity())).isDoctorAddedInCareTeam(doctorKey)) {
                    ((XtrMasterScreen) (getActivity())).deleteDoctorFromCareTeam(doctorKey);
                    careTeamButton.setImageResource(R.drawable.ic_heart);
                } else {
                    ((XtrMasterScreen) (getActivity())).addDoctorToCareTeam(doctor);
                    careTeamButton.setImageResource(R.drawable.ic_heart_selected);

                    // When opened from the doctor care-team search, adding a doctor also leaves
                    // this screen.
                    if (fromScreen != null && fromScreen.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
                        ((XtrMasterScreen) getActivity()).backPressed();
                    }
                }
        }
    }
    
    /**
     * Shared by call and email when the needed contact value is missing.
     */
    private void showOptionUnavailable(){
        DeviceUtilities.showToastWithMessage(getActivity(), appContext.getString(R.string.option_unavailable));
    }

    @Override
    public void onBack() {
        // The header's back action behaves like the system back button.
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
    }

    @Override
    public void imageLoaded(ImageView img, final byte[] imageBytes, final Object data) {
        if (data != null){
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // The field must be set before setProfileImage, which decodes
                    // profileImageBytes rather than the argument.
                    profileImageBytes = imageBytes;
                    
                    // Caching on the Doctor lets a later opening of the same object find the bytes
                    // and skip the download check in onActivityCreated.
                    if (data instanceof Doctor){
                        ((Doctor)data).setProfileImageBytes(imageBytes);                        
                    }
                    
                    setProfileImage(searchItem, genderValue);
                }
            });
        }
    }

    @Override
    public void onRightImageExtraActionClick() {        
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, Action action, long timeStamp) {

        if (list != null && list.size() != 0){
            
            Object object = list.get(0);
            
            if (object instanceof Doctor){
                
                // Read outside the Runnable so the UI-thread code works on a final local.
                final ArrayList<SearchItem.Location> locationList = ((Doctor)list.get(0)).getLocationList();
                
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        
                        // Only when setup found neither area nor city is the first location used
                        // to rebuild the detail rows, so an existing location row is never
                        // replaced.
                        if (DeviceUtilities.isNullOrEmpty(area) && DeviceUtilities.isNullOrEmpty(city)
                                && locationList != null && locationList.size() > 0){
                            detailsContainer.removeAllViews();
                            SearchItem.Location location = locationList.get(0);
                            area = location.getArea();
                            city = location.getCity();
                            addDetailRows();
                        }
                        
                        if (locationList != null && locationList.size() > 0){
                            branchContainer.setVisibility(View.VISIBLE);
                            String suffix;

                            if (locationList.size() > 1){
                                // Three locations for a doctor give "3 " followed by
                                // pluralTitles[0]; a single one uses singularTitles[0].
                                suffix = pluralTitles[(Integer)searchTypeIndexMap.get(searchType)];
                            } else {
                                suffix = singularTitles[(Integer)searchTypeIndexMap.get(searchType)];
                            }
                            
                            branchSectionLabel.setText(locationList.size() + " " + suffix);
                            
                            for (int i = 0; i < locationList.size(); i++) {
                                // These locals shadow the fields, so each row uses its own
                                // location without changing the fragment's area and city.
                                String area = locationList.get(i).getArea();
                                String city = locationList.get(i).getCity();
                                String state = locationList.get(i).getState();
                                String country = locationList.get(i).getCountry();
                                final double branchLatitude = locationList.get(i).getLatitude();
                                final double branchLongitude = locationList.get(i).getLongitude();
                                
                                // Branch location
                                {
                                	
                                    View locationRow = layoutInflater.inflate(R.layout.row_branches_location, null);
                                    TextView txtAddress = (TextView) locationRow.findViewById(R.id.txtAddress);
                                    Button btnDirection = (Button) locationRow.findViewById(R.id.btnDirection);
                                    locationRow.findViewById(R.id.lnrWorkingHourContainer);

                                    // Joins non-empty parts with commas. Area "A", empty city,
                                    // state "S" and empty country give "A,S,", with a trailing
                                    // comma when country is empty.
                                    String loc = "";
                                    
                                    if (!DeviceUtilities.isNullOrEmpty(area)){
                                        loc = area + ",";
                                    }
                                    
                                    if (!DeviceUtilities.isNullOrEmpty(city)){
                                        loc += city + ",";
                                    }
                                    
                                    if (!DeviceUtilities.isNullOrEmpty(state)){
                                        loc += state + ",";
                                    }
                                    
                                    if (!DeviceUtilities.isNullOrEmpty(country)){
                                        loc += country;
                                    }

                                    txtAddress.setText(loc);

                                    final String address = loc;
                                    
                                    // Each button captures its own coordinates and address, so
                                    // every row opens the map at its own location.
                                    btnDirection.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                        	PrxLogger.i("TAG", "Parent Fragment, " + SearchDetailFragment.this.getParentFragment());                                        	                                    
                                            Intent i = new Intent(getActivity(),XtrMapActivity.class);
                                            i.putExtra("latitude", branchLatitude);
                                            i.putExtra("longitude", branchLongitude);
                                            i.putExtra("address", address);
                                            startActivity(i);
                                        }
                                    });                            
                                   branchContainer.addView(locationRow);
                                }
                                
                                // Separators go only between rows: n locations give n-1 one-dp
                                // lines, inset 5 dp on each side.
                                if (i < (locationList.size() - 1)) {
                                    View separator = new View(appContext);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtilities.convertDpToPx(1, getActivity()));
                                    int squareSize = DeviceUtilities.convertDpToPx(5, getActivity());
                                    params.setMargins(squareSize, 0, squareSize, 0);
                                    separator.setLayoutParams(params);
                                    separator.setBackgroundColor(getResources().getColor(R.color.list_divider_color));
                                    branchContainer.addView(separator);
                                }
                            }
                        }
                    }
                });
            } else if (object instanceof AccountLocation) {
                // As with Doctor results, branch views are appended to branchContainer and never
                // cleared, so a repeat delivery adds the rows again.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);

                        branchContainer.setVisibility(View.VISIBLE);
                        String suffix;

                        if (list.size() > 1) {
                            suffix = pluralTitles[(Integer) searchTypeIndexMap.get(searchType)];
                        } else {
                            suffix = singularTitles[(Integer) searchTypeIndexMap.get(searchType)];
                        }

                        branchSectionLabel.setText(list.size() + " " + suffix);

                        for (int i = 0; i < list.size(); i++) {
                            AccountLocation accountLocation = (AccountLocation) list.get(i);

                            String stateName = "";
                            String countryName = "";
                            String street = accountLocation.getStreet();

                            // The city falls back to the search item's city when the location has
                            // none.
                            String cityName = searchItem.getCity();

                            if (accountLocation.getCity() != null && !DeviceUtilities.isNullOrEmpty(accountLocation.getCity().getCityName()))
                                cityName = accountLocation.getCity().getCityName();

                            if (accountLocation.getCountry() != null && !DeviceUtilities.isNullOrEmpty(accountLocation.getCountry().getCountryName()))
                                countryName = accountLocation.getCountry().getCountryName();

                            if (accountLocation.getState() != null && !DeviceUtilities.isNullOrEmpty(accountLocation.getState().getStateName()))
                                stateName = accountLocation.getState().getStateName();

                            // Writes the field, so after the loop area holds the last location's
                            // value. Street "12 Main" and area "Downtown" give "12 Main,Downtown".
                            area = accountLocation.getArea();

                            if (!TextUtils.isEmpty(street))
                                area = street + "," + accountLocation.getArea();

                            // A final copy is taken because the field changes on the next
                            // iteration and the row must keep this location's value.
                            final String area = SearchDetailFragment.this.area;
                            final String city = cityName;
                            final String state = stateName;
                            final String country = countryName;
                            final double branchLatitude = accountLocation.getLatitude();
                            final double branchLongitude = accountLocation.getLongitude();

                            // Branch location
                            {
                                View locationRow = layoutInflater.inflate(R.layout.row_branches_location, null);
                                TextView txtAddress = (TextView) locationRow.findViewById(R.id.txtAddress);
                                Button btnDirection = (Button) locationRow.findViewById(R.id.btnDirection);
                                locationRow.findViewById(R.id.lnrWorkingHourContainer);

                                String loc = "";

                                // Same comma joining as for Doctor locations, here with the
                                // street-prefixed area.
                                if (!DeviceUtilities.isNullOrEmpty(area)) {
                                    loc = area + ",";
                                }

                                if (!DeviceUtilities.isNullOrEmpty(city)) {
                                    loc += city + ",";
                                }

                                if (!DeviceUtilities.isNullOrEmpty(state)) {
                                    loc += state + ",";
                                }

                                if (!DeviceUtilities.isNullOrEmpty(country)) {
                                    loc += country;
                                }

                                txtAddress.setText(loc);

                                final String address = loc;

                                btnDirection.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        PrxLogger.i("TAG", "Parent Fragment, " + SearchDetailFragment.this.getParentFragment());
                                        Intent i = new Intent(getActivity(), XtrMapActivity.class);
                                        i.putExtra("latitude", branchLatitude);
                                        i.putExtra("longitude", branchLongitude);
                                        i.putExtra("address", address);
                                        startActivity(i);
                                    }
                                });
                                branchContainer.addView(locationRow);
                            }

                            // One separator between each pair of rows, none after the last.
                            if (i < (list.size() - 1)) {
                                View separator = new View(appContext);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtilities.convertDpToPx(1, getActivity()));
                                int squareSize = DeviceUtilities.convertDpToPx(5, getActivity());
                                params.setMargins(squareSize, 0, squareSize, 0);
                                separator.setLayoutParams(params);
                                separator.setBackgroundColor(getResources().getColor(R.color.list_divider_color));
                                branchContainer.addView(separator);
                            }
                        }
                    }
                });
            } else if (object instanceof SearchItem){
                // Only the fields read by the call and email buttons are updated. Nothing is
                // posted to the UI thread here, and the spinner is left as it is.
                SearchItem searchIt = (SearchItem) object;
                email = searchIt.getEmail();
                cellPhone = searchIt.getCellPhone();
            }
            
            
            
            PrxLogger.d(LOG_TAG, "list size : " + list.size());
        } else {
            // An empty or null result only hides the spinner and leaves the detail and branch
            // views as they are.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * Draws one label per weekdayLabels entry, in the map's iteration order. Days whose number is
     * missing from weekdays are struck through and greyed, so weekdays [2, 4] leave only "M" and
     * "W" plain.
     */
    private void addWeekdayLabels(LinearLayout container, ArrayList<Integer> weekdays){
        if (weekdays != null){
            
            // One LayoutParams object is shared by every label, so all get the same margins: 5 run
            // through convertPxToDp on the top, right and bottom, and none on the left.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int padding = DeviceUtilities.convertPxToDp(appContext, 5);            
            params.setMargins(0, padding, padding, padding);
            
            // Cleared first so repeated calls do not stack a second strip onto the first.
            container.removeAllViews();
            Iterator<Map.Entry<Integer, String>> it = weekdayLabels.entrySet().iterator();
            
            while (it.hasNext()){
                Map.Entry<Integer, String> entry = it.next();
                int day = entry.getKey();
                String label = entry.getValue();
                XtrTextView xtrTextView = new XtrTextView(appContext);
                xtrTextView.setTextAppearance(appContext, R.style.row_sub_text_style);
                xtrTextView.setCustomFont(appContext, "");
                xtrTextView.setText(label);
                xtrTextView.setLayoutParams(params);               
                
                // Days not in the schedule are struck through
                if (!weekdays.contains(day)){
                    // OR-ing the flag keeps the paint flags already set on the view and adds only
                    // the strike-through.
                    xtrTextView.setPaintFlags(xtrTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    xtrTextView.setTextColor(appContext.getResources().getColor(R.color.section_text_color));
                }
                
                container.addView(xtrTextView);
            }
        }
    }

}
