/*
 * Shows one service's details in three tabs: key features, doctors, and contacts grouped by
 * location, all read from the local database when the activity is created. The service, account
 * service, location and caller come from the fragment arguments, and the service id drives the
 * queries. getDoctorList must run before loadContactsByLocation because it fills the
 * accountServices field that the contacts loop reads. All tabs share one ListView, and each tab
 * method swaps in its own adapter. Doctor rows handle their own clicks, and contact rows are
 * handled by onItemClick. The header image comes from stored bytes, or is downloaded and then
 * written back to the database.
 */
package com.selsadex.ruby.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.AccountServiceContact;
import com.selsadex.model.AccountServices;
import com.selsadex.model.Doctor;
import com.selsadex.model.Location;
import com.selsadex.model.ServiceFeature;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.ServiceImage;
import com.selsadex.ruby.R;
import com.selsadex.ruby.adapters.ListDividerAdapter;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.adapters.SearchItemAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;
import com.selsadex.xtremum.fragment.BookAppointmentFragment;
import com.selsadex.xtremum.fragment.DoctorDetailsFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Acts as its own tab click, list item, image loader and header action listener.
 */
public class ServiceInfoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrImageHandler.ImageLoaderListener, XtrHeaderView.HeaderViewActionListener{
	private String logTag = "RubyServiceInfoForRuby";
    private XtrHeaderView header;

    //Adapter variable
    private RubyServicesInfoAdapter doctorAdapter;
    private KeyFeatureAdapter keyFeatureAdapter;
    /**
     * Holds one segment per location for the contacts tab and is rebuilt on every showContactUs
     * call.
     */
    private ListDividerAdapter segmentAdapter;

    //widgets variable
    private ImageView serviceImage;
    private TextView keyFeatureTab, doctorsTab, contactUsTab;
    private View keyFeatureIndicator, doctorsIndicator, contactsIndicator;
    private ProgressBar progressBar;
    private ListView listView;
    private LinearLayout keyFeatureLayout,doctorsLayout,contactsLayout;


    //Data Variable
    private LinkedList<ServiceFeature> serviceFeatures;
    private LinkedList<AccountServices> accountServices;
    private Vector<Doctor> doctors;
    /**
     * contactsByLocation is filled once on creation. contactSegments points to the same table once
     * the contacts tab has been shown. onItemClick reads contactSegments, so contact clicks need
     * showContactUs to have run first.
     */
    private Hashtable<String, LinkedList<AccountServiceContact>> contactsByLocation, contactSegments;
    /**
     * Header image bytes, taken from the database or from the loader callback; null makes
     * displayImage use the fallback drawable.
     */
    private byte[] imageBytes ;
    /**
     * Application context set in onActivityCreated; the adapters inflate rows with it, so they
     * must not be built before then.
     */
    private Context context ;
    /**
     * With no arguments these stay null, and serviceId is then concatenated into the queries as
     * the word null.
     */
    private String serviceId , serviceName ,accountServiceId,locationId;
    //Caller Variable
    String sourceFrom="";

    /**
     * Only finds the views; data loading waits for onActivityCreated, when the activity is
     * available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_service_info, null);
        header = (XtrHeaderView)inflateView.findViewById(R.id.inHeader);
        serviceImage = (ImageView)inflateView.findViewById(R.id.img_ClinicalServiceInfo);
        keyFeatureTab = (TextView)inflateView.findViewById(R.id.txt_KeyFeature_RubyServicesInfo);
        doctorsTab = (TextView)inflateView.findViewById(R.id.txt_Doctors_RubyServicesInfo);
        contactUsTab = (TextView)inflateView.findViewById(R.id.txt_ContactUs_RubyServicesInfo);
        keyFeatureIndicator = inflateView.findViewById(R.id.viewIndicator1);
        doctorsIndicator = inflateView.findViewById(R.id.viewIndicator2);
        contactsIndicator = inflateView.findViewById(R.id.viewIndicator3);
        progressBar = (ProgressBar)inflateView.findViewById(R.id.progressImg_RubyServiceInfo);
        keyFeatureLayout = (LinearLayout) inflateView.findViewById(R.id.lnrKeyFeature);
        doctorsLayout = (LinearLayout) inflateView.findViewById(R.id.lnrDoctors);
        contactsLayout = (LinearLayout) inflateView.findViewById(R.id.lnrContacts);
        listView = (ListView)inflateView.findViewById(R.id.listViewFor_ClinicalServiceInfo);
        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            accountServiceId = bundle.getString("account_service_id");
            serviceName = bundle.getString("service_name");
            serviceId = bundle.getString("service_id");
            locationId = bundle.getString("location_id");
            sourceFrom = bundle.getString("from");

            // The title is set only when arguments exist.
            header.setHeaderTitle(serviceName);
        }
        // Runs after the arguments are read because it looks up the image by serviceId.
        downloadImage();
        serviceFeatures = ServiceFeature.getHandler().getAll("where isDeleted = 0 and service_id = " + serviceId, false);
        // Also fills accountServices, which the next call iterates, so these two lines must stay
        // in this order.
        doctors = getDoctorList();
        contactsByLocation = loadContactsByLocation();
        // Opens the first non-empty tab in the order features, doctors, contacts, and hides empty
        // tabs. For example, 0 features, 3 doctors and 0 contact groups hide the key feature and
        // contacts tabs and open doctors. If all three are empty, no tab is opened and the list
        // gets no adapter.
        if(serviceFeatures.size()>0){
            showKeyFeatures();
            if(doctors.size() == 0)
                doctorsLayout.setVisibility(View.GONE);
            if(contactsByLocation.size() == 0)
                contactsLayout.setVisibility(View.GONE);
        }else if(doctors.size() > 0){
            keyFeatureLayout.setVisibility(View.GONE);
            showDoctors();
            if(contactsByLocation.size() == 0)
                contactsLayout.setVisibility(View.GONE);
        }else if(contactsByLocation.size() > 0){
            keyFeatureLayout.setVisibility(View.GONE);
            doctorsLayout.setVisibility(View.GONE);
            showContactUs();
        }
        // Listeners are attached only after the first tab has been chosen and shown.
        header.setActionListener(this);
        listView.setOnItemClickListener(this);
        keyFeatureTab.setOnClickListener(this);
        contactUsTab.setOnClickListener(this);
        doctorsTab.setOnClickListener(this);
    }
    
    /**
     * Highlights this tab with xtr_color_5 and its indicator, and dims the other two to
     * xtr_color_1. It then gives the list a fresh adapter over the current serviceFeatures.
     */
    private void showKeyFeatures(){
            keyFeatureTab.setTextColor(getResources().getColor(R.color.xtr_color_5));
            contactUsTab.setTextColor(getResources().getColor(R.color.xtr_color_1));
            doctorsTab.setTextColor(getResources().getColor(R.color.xtr_color_1));
            keyFeatureTab.setPressed(true);
            keyFeatureIndicator.setVisibility(View.VISIBLE);
            doctorsIndicator.setVisibility(View.INVISIBLE);
            contactsIndicator.setVisibility(View.INVISIBLE);
            keyFeatureAdapter = new KeyFeatureAdapter(serviceFeatures);
            listView.setAdapter(keyFeatureAdapter);
    }  
    
    /**
     * Uses the same highlighting for the doctors tab. The adapter gets sourceFrom so its
     * appointment icon knows whether to return a result or open a booking screen.
     */
    private void showDoctors(){
            keyFeatureTab.setTextColor(getResources().getColor(R.color.xtr_color_1));
            contactUsTab.setTextColor(getResources().getColor(R.color.xtr_color_1));
            doctorsTab.setTextColor(getResources().getColor(R.color.xtr_color_5));
            doctorsTab.setSelected(true);

            keyFeatureIndicator.setVisibility(View.INVISIBLE);
            doctorsIndicator.setVisibility(View.VISIBLE);
            contactsIndicator.setVisibility(View.INVISIBLE);

            doctorAdapter = new RubyServicesInfoAdapter(doctors, sourceFrom);
            listView.setAdapter(doctorAdapter);
    }
    /**
     * Builds one divider segment per location in sorted key order, each backed by a
     * ContactUsAdapter over that location's contacts.
     */
    private void showContactUs(){
            keyFeatureTab.setTextColor(getResources().getColor(R.color.xtr_color_1));
            contactUsTab.setTextColor(getResources().getColor(R.color.xtr_color_5));
            doctorsTab.setTextColor(getResources().getColor(R.color.xtr_color_1));
            contactUsTab.setSelected(true);

            keyFeatureIndicator.setVisibility(View.INVISIBLE);
            doctorsIndicator.setVisibility(View.INVISIBLE);
            contactsIndicator.setVisibility(View.VISIBLE);
            // With no contacts, the list keeps whatever adapter it had before.
            if (contactsByLocation != null && contactsByLocation.size() > 0) {
                segmentAdapter = new ListDividerAdapter(context);
                String[] keys = contactsByLocation.keySet().toArray(new String[contactsByLocation.size()]);
                // Sorting fixes the segment order, so onItemClick can map a segment index back to
                // its key. For example, keys starting with B and A put A at segment 0 and B at
                // segment 1.
                Arrays.sort(keys);

                for(int index = 0; index < contactsByLocation.size(); index++) {
                    String location = keys[index];
                    LinkedList<AccountServiceContact> contacts = new LinkedList<AccountServiceContact>();
                    // The list stored in the table is used directly, so the adapter shares it with
                    // contactsByLocation.
                    contacts = contactsByLocation.get(location);

                    ContactUsAdapter adapter = new ContactUsAdapter(contacts);
                    segmentAdapter.addSegmentBar(location, adapter);
                }
                // Recorded after the segments are built, so onItemClick sees the table whose
                // sorted keys match the segments.
                contactSegments = contactsByLocation;
                listView.setAdapter(segmentAdapter);
            }

    }

    /**
     * Compares views by identity, and any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if(v == keyFeatureTab){
            showKeyFeatures();
    
        } else if(v == doctorsTab){
            showDoctors();
    
        }else if(v == contactUsTab){
            showContactUs();
        }
    }  

    /**
     * Groups non-deleted contacts by location, one entry per account service of this service.
     * Account services with an empty location_id, an unknown location, or no contacts are skipped.
     * The key is the trimmed location name, a newline, then the address. Two account services at
     * the same location produce the same key, and their contacts are joined into one list. As a
     * side effect, shows or hides the contacts tab.
     */
    private Hashtable<String, LinkedList<AccountServiceContact>> loadContactsByLocation(){
        Hashtable<String, LinkedList<AccountServiceContact>> contactsByLocation = new Hashtable<String, LinkedList<AccountServiceContact>>();
        // Iterates the accountServices field set by getDoctorList; if this ran first, the field
        // would still be null.
        for(int index = 0; index < accountServices.size(); index++){
            AccountServices accountService = accountServices.get(index);
            if(!TextUtils.isEmpty(accountService.getLocation_id())){
                // location_id must parse as a long; a non-numeric value throws
                // NumberFormatException here.
                Location location = Location.getHandler().getLocationByLocationId(Long.parseLong(accountService.getLocation_id()));
                if(location != null){
                    LinkedList<AccountServiceContact> contacts = AccountServiceContact.getHandler().getAll("where account_service_id =" + accountService.getAccount_service_id() + " and isDeleted = 0", false);
                    if(contacts.size() > 0){
                        // For example, name " North " and address "12 Road" give "North", a
                        // newline, then "12 Road"; the address is not trimmed.
                        String key = location.getLocation_name().trim() + "\n" + location.getAddress();
                        // A merge appends to the list already stored, so the first account
                        // service's list grows in place.
                        if(contactsByLocation.containsKey(key)) contactsByLocation.get(key).addAll(contacts);
                        else contactsByLocation.put(key, contacts);
                    }
                }
                
            }
        }
        if(contactsByLocation.size() > 0) contactsLayout.setVisibility(View.VISIBLE);
        else contactsLayout.setVisibility(View.GONE);
        return contactsByLocation;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The map's segment and row entries locate the contact. Rows tagged with a ViewHolder, as
        // the doctor and key feature adapters set, are ignored here.
        if(view.getTag() != null && view.getTag() instanceof HashMap){
            HashMap<String, Integer> indexMap = (HashMap<String, Integer>)view.getTag();
            // Unboxing throws if either entry is missing from the map.
            int segment = indexMap.get("segment") ;
            int row = indexMap.get("row");

            String[] keys = contactSegments.keySet().toArray(new String[contactSegments.size()]);
            // Sorted as in showContactUs, so the segment index names the same location.
            Arrays.sort(keys);
            LinkedList<AccountServiceContact> contacts = new LinkedList<AccountServiceContact>();
            contacts = contactSegments.get(keys[segment]);

            AccountServiceContact contact = contacts.get(row);
            // Three equipment type ids show a call confirmation for the contact value. Type 586
            // opens the value in WebViewActivity, but only if it contains http. Any other type
            // does nothing.
            if(contact.getTelecom_equipment_type_id().equals("583")
                    || contact.getTelecom_equipment_type_id().equals("584")
                    || contact.getTelecom_equipment_type_id().equals("585")){
                DeviceUtilities.showCallConfirmationDialog(activity, contact.getContact());
            }else if(contact.getTelecom_equipment_type_id().equals("586")){
                if(contact.getContact().contains("http")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("action", "LoadSendQuery");
                    intent.putExtra("title", "Ruby Hall Clinic");
                    intent.putExtra("url", contact.getContact());
                    // CLEAR_TOP reuses an existing WebViewActivity in the task by clearing the
                    // activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows the spinner, then either starts a download or displays the image at once. It downloads
     * only when no bytes are stored but a URL is; the result arrives in imageLoaded, which hides
     * the spinner through displayImage. Without a ServiceImage row, the fallback drawable is
     * shown.
     */
    public void downloadImage(){
        progressBar.setVisibility(View.VISIBLE);
        ServiceImage serviceImage = ServiceImage.getHandler().getServiceImageByServiceId(serviceId);
        if(serviceImage != null) {
            imageBytes = serviceImage.getBackgroud_image_byte();
            String url = serviceImage.getBackground_image();
            if(imageBytes == null && !TextUtils.isEmpty(url)) {
                // accountServiceId is passed as the request key, and this fragment receives the
                // callback.
                XtrImageHandler.getInstance(context).getImageByURL(context, serviceImage.getBackground_image(), this.serviceImage, this, accountServiceId);
            }else{
                displayImage();
            }
        }else{
            displayImage();
        }
    }

    /**
     * Posts to the UI thread so it can also be called from the loader callback. If the fragment is
     * detached nothing happens, and the spinner stays as it was.
     */
    private void displayImage() {
        if (ServiceInfoFragment.this.getActivity() != null) {
            ServiceInfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(android.view.View.GONE);
                    if (imageBytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, null);
                        serviceImage.setImageBitmap(bitmap);
                    }else{
                        serviceImage.setBackgroundResource(R.drawable.general_surgery);
                    }
                }
            });
        }
    }

    /**
     * Lists doctors for the doctors tab. count is fixed from the vector at construction, so later
     * changes to the vector are not reflected. getView picks its branch by which of doctors or
     * contactsByLocation is non-null.
     */
    public class RubyServicesInfoAdapter extends BaseAdapter{
        private int count;
        private Vector<Doctor> doctors;
        private ViewHolder holder;
        private Vector<AccountServiceContact> contacts;
        private Hashtable<String, Vector<AccountServiceContact>> contactsByLocation;
        private String[] locationNames;
        String caller;
        public RubyServicesInfoAdapter(Vector<Doctor> doctors) {
            this.doctors = doctors;
            this.count = this.doctors.size();
        }

        public RubyServicesInfoAdapter(Vector<Doctor> doctors, String caller) {
            this.doctors = doctors;
            this.count = this.doctors.size();
            this.caller=caller;
        }

        public RubyServicesInfoAdapter(Context context, Hashtable<String, Vector<AccountServiceContact>> contactsByLocation){
            this.contactsByLocation = contactsByLocation;
            this.count = contactsByLocation.size();
            this.locationNames = contactsByLocation.keySet().toArray(new String[contactsByLocation.size()]);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    
        /**
         * Reuses convertView through its ViewHolder tag when one is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ruby_services_info_row, null);
                this.holder = new ViewHolder();
                this.holder.text = (XtrTextView) convertView.findViewById(R.id.txt_RubyServiceInfoRow);
                this.holder.subtitle = (TextView) convertView.findViewById(R.id.txtDoctorSpecialization_RubyServiceInforRow);
                this.holder.icon = (ImageView) convertView.findViewById(R.id.imgDoctorAppointment);
                convertView.setTag(this.holder);
            }
            else
            {
                this.holder = (ViewHolder) convertView.getTag();
            }
	
            if(this.doctors != null){
                final Doctor doctor = this.doctors.get(position);
                // A null prefix becomes an empty string, so the text then starts with a space.
                // Prefix "Dr.", first name "A" and last name "B" give "Dr. A B".
                String prefix = doctor.getPrefix() != null ? doctor.getPrefix() : "";
                this.holder.text.setText(prefix + " " + doctor.getfNameDoctor() + " " + doctor.getlNameDoctor() );
                this.holder.subtitle.setText(doctor.getDoctorSpecialization());
                // Listeners are set again on each bind, so a recycled row acts on the doctor it
                // now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DoctorDetailsFragment mDetailsFragment = DoctorDetailsFragment.newInstance();
                        Bundle bundle = new Bundle();
                        // Doctors for which isFromSelsadex is true are opened by doctor id, others
                        // by person id.
                        bundle.putString("selectedDoctorId", ( doctor.isFromSelsadex() ? doctor.getDoctorID() : doctor.getPersonID() ));
                        bundle.putLong("locationId", doctor.getLocationId());
                        bundle.putByteArray("imageBytes", doctor.getProfileImageBytes());
                        mDetailsFragment.setArguments(bundle);
                        // The parent fragment must implement IParentFragmentController, or this
                        // cast throws ClassCastException.
                        IParentFragmentController fragmentController = ((IParentFragmentController) getParentFragment());
                        fragmentController.switchBetweenNestedFragment(mDetailsFragment);
                    }
                });
                this.holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.clearFocus();
                        // When opened from BookAppointmentFragment, the chosen doctor goes back to
                        // the parent's target fragment with RESULT_OK and the screen closes.
                        // Otherwise a booking screen opens as a nested fragment.
                        if(caller!=null && caller.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())){
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("doctorId", doctor.getDoctorID());
                            resultIntent.putExtra("personId", doctor.getPersonID());
                            // The name is "Dr." with no space, then the first name, a space and
                            // the trimmed last name, so "A" and "B " give "Dr.A B".
                            resultIntent.putExtra("doctorName", "Dr." + doctor.getfNameDoctor() + " " + doctor.getlNameDoctor().trim());
                            resultIntent.putExtra("locationId", doctor.getLocationId());
                            resultIntent.putExtra("userId", doctor.getUserID());
                            resultIntent.putExtra("doctorConsultFee", doctor.getDoctorConsultFee());
                            resultIntent.putExtra("doctorEvisitFee", doctor.getDoctorEvisitFee());
                            Fragment targetFragment = ServiceInfoFragment.this.getParentFragment().getTargetFragment();
                            // onActivityResult is called directly with the parent's request code
                            // before going back, so the target has the data before this screen is
                            // removed.
                            targetFragment.onActivityResult(targetFragment.getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
                            activity.onBackPressed();
                        }else {
                            BookAppointmentFragment mBookAppointmentDoctorListFragment = new BookAppointmentFragment(SearchItemAdapter.class.getSimpleName(), doctor.getDoctorID(), doctor.getPersonID(), "Dr." + doctor.getfNameDoctor() + " " + doctor.getlNameDoctor().trim(), doctor.getLocationId(), doctor.getUserID(), doctor.getDoctorConsultFee(), doctor.getDoctorEvisitFee(), null);
                            IParentFragmentController fragmentController = ((IParentFragmentController) ServiceInfoFragment.this.getParentFragment());
                            fragmentController.switchBetweenNestedFragment(mBookAppointmentDoctorListFragment);
                        }
                    }
                });
            }
            else if(this.contactsByLocation != null){
                String locationName = this.locationNames[position];
                this.holder.text.setText(locationName);
                this.contacts = this.contactsByLocation.get(locationName);
                AccountServiceContact contact = contacts.get(position);
                this.holder.subtitle.setText(contact.getContact());
            }
            return convertView;
        }
    }   
    
    /**
     * One text row per feature; count is taken at construction, and convertView is reused through
     * its holder tag.
     */
    public class KeyFeatureAdapter extends BaseAdapter{
        private int count;
        private ViewHolder holder;        
        private LinkedList<ServiceFeature> features;
        public KeyFeatureAdapter(LinkedList<ServiceFeature> features) {
            this.features = features;
            this.count = features.size();
        }
        @Override
        public int getCount() {
            return count;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.key_feature, null);

                holder = new ViewHolder();
                holder.text = (XtrTextView)convertView.findViewById(R.id.txtKeyFeature);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (this.features != null){
                ServiceFeature feature = this.features.get(position);
                holder.text.setText(feature.getKey_feature());
            }
            return convertView;
        }
    }

    /**
     * Contact values for one location segment. getCount reads the list size on each call, unlike
     * the other two adapters.
     */
    public class ContactUsAdapter extends BaseAdapter{
        private LinkedList<AccountServiceContact> contacts;
        private ViewHolder holder;
        public ContactUsAdapter(LinkedList<AccountServiceContact> contacts) {
            this.contacts = contacts;
        }
        @Override
        public int getCount() {
            return contacts.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * A new row is inflated on every call and convertView is not reused. Passing parent with
         * false gives the row layout params without adding it to the parent.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.contactus_row, parent, false);

            holder = new ViewHolder();
            this.holder.text = (XtrTextView)convertView.findViewById(R.id.txtContactUs_RubyServicesInfoRow);
            
            convertView.setTag(holder);

            if (this.contacts != null){
                AccountServiceContact contact = this.contacts.get(position);
                holder.text.setText(contact.getContact());
            }
            
            return convertView;
        }
    } 
    /**
     * Cached row views. Key feature and contact rows fill only text, while doctor rows use all
     * three.
     */
    public class ViewHolder {
        XtrTextView text;
        TextView subtitle;
        ImageView icon;
    }

    /**
     * Replaces the accountServices field with every account service of this service, without an
     * isDeleted filter, and loadContactsByLocation reuses it. Doctors from each account service
     * are appended in order with no de-duplication, so a doctor linked to two of them appears
     * twice.
     */
    public Vector<Doctor> getDoctorList(){ 
        Vector<Doctor> doctors = null;
        accountServices = AccountServices.getHandler().getAll("where service_id = " + serviceId, false);
        doctors = new Vector<Doctor>();
        for(int i = 0; i < accountServices.size(); i++){
            // The inner join keeps only links to existing doctors. The left joins keep doctors
            // without a specialization or prefix, whose columns come back null. Deleted links and
            // the four listed doctor ids are excluded.
            String query = "SELECT asd.account_service_id,ds.specialization," +
                    " ds.specializationId, d.doctorId, d.fname, d.lname, m.code, d.userId,d.cellphone,d.workphone,d.email" +
                    " FROM AccountServiceDoctor asd join Doctor d on (asd.doctor_id=d.doctorId)" +
                    " left join DoctorSpecialization ds on (d.specializationId=ds.specializationId)" +
                    " left join Mlov m on m.mlov_id=d.prefixId " +
                    "where asd.isDeleted = 0 and d.doctorId not in(149, 152, 164, 165)" +
                    " and asd.account_service_id=" +
                    accountServices.get(i).getAccount_service_id();
                    
            LinkedList<Doctor> doctorList = Doctor.getHandler().getDoctorList(context, query, true, "0.0", "0.0", null);
            doctors.addAll(doctorList);
        }
        return doctors;
    }

    /**
     * Keeps the downloaded bytes, writes them to background_blob in this service's ServiceImage
     * row, then shows them.
     */
    @Override
    public void imageLoaded(ImageView ivImage, byte[] responseData, Object uniqueKeyOfRequest) {
        imageBytes = responseData;
        ContentValues contentValues = new ContentValues();
        contentValues.put("background_blob", this.imageBytes);
        DatabaseHandler.getInstance(context).updateRecord("ServiceImage", contentValues, "service_id = ?", new String[]{serviceId});
        displayImage();
    }
    
    /**
     * The header back button acts as the activity back press; the remaining header callbacks do
     * nothing on this screen.
     */
    @Override
    public void onBack() {
        getActivity().onBackPressed();
    }
    @Override
    public void onProfileImageClick() {}
    @Override
    public void onAddressLabelClick() {}
    @Override
    public void onRightImageActionClick() {}
    @Override
    public void onRightImageExtraActionClick() {}
    @Override
    public void onLeftButtonActionClick() {}
    @Override
    public void onRightButtonActionClick() {}
}
