/*
 * Edits the basic profile of the member chosen in the parent ProfileCompletionTabFragment: full
 * name, birth date, gender, marital status, area, mobile number and photo. onCreateView binds the
 * views, and onActivityCreated fills them from the member and loads the gender and marital-status
 * option lists on a background thread, then posts the adapters back to the UI thread. onClick
 * writes the edited fields into the member, saves it with add() and asks the parent to move to the
 * next page. onClick also opens the date picker, the photo source menu or the contact-number flow.
 * A chosen photo comes back through onActivityFragmentResult, where it is decoded off the UI
 * thread, cached, saved and uploaded.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.FileManager;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientMRNList;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as click listener for its own views, as result listener registered with XtrMasterScreen for
 * photo picking, and as the UpdateListener that DialogChangeContactNumber calls after a number
 * change.
 */
public class BasicDetailsFragment extends BaseFragment implements View.OnClickListener, XtrFragmentOnResultListener,
        DialogChangeContactNumber.UpdateListener {

    /**
     * Both spinners use the same child id inside their own row layouts, so each is looked up from
     * its row and not from the root view.
     */
    Spinner genderSpinner, maritalStatusSpinner;

    private RelativeLayout birthDateLayout, genderLayout, maritalStatusLayout;
    private TextView birthDateLabel, genderLabel, maritalStatusLabel, birthDateValue;
    private EditText fullNameField;
    private Button nextButton;
    private EditText areaField;
    private XtrRoundedImageView profileImageView;
    private FileManager fileManager;
    /**
     * Set in onActivityCreated and read by the spinner setup and updateMobileNumber; onClick and
     * the photo thread fetch the member again from the parent instead of using this field.
     */
    Member member;
    private ProgressBar imageProgressBar;

    private RelativeLayout changeContactLayout;
    private TextView mobileNumberLabel,mobileNumberValue;

    private Activity activity;
    /**
     * Created in onActivityCreated on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler;
    /**
     * Application context, used to build the adapters and cast to CoreSystemContext.
     */
    Context context;
    SpinnerAdapter<Mlov> genderAdapter;
    SpinnerAdapter<Mlov> maritalStatusAdapter;

    ArrayList<Mlov> genderList;
    ArrayList<Mlov> maritalStatusList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_basic_details, container, false);

        profileImageView = (XtrRoundedImageView) view.findViewById(R.id.imgProfileImage);
        birthDateLayout = (RelativeLayout) view.findViewById(R.id.rltBirthDate);
        genderLayout = (RelativeLayout) view.findViewById(R.id.rltGender);
        maritalStatusLayout = (RelativeLayout) view.findViewById(R.id.rltMaritalStatus);
        changeContactLayout = (RelativeLayout) view.findViewById(R.id.rltChangeContactNo);
        nextButton = (Button) view.findViewById(R.id.btnNext);
        fullNameField = (EditText) view.findViewById(R.id.edtFullName);
        areaField = (EditText) view.findViewById(R.id.edtBaseLocation);
        areaField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The rows share the ids spinner, txtLeft and txtRight, so each lookup is scoped to its
        // row layout.
        genderSpinner = (Spinner) genderLayout.findViewById(R.id.spinner);
        genderSpinner.setEnabled(true);
        maritalStatusSpinner = (Spinner) maritalStatusLayout.findViewById(R.id.spinner);

        birthDateLabel = (TextView) birthDateLayout.findViewById(R.id.txtLeft);
        birthDateValue = (TextView) birthDateLayout.findViewById(R.id.txtRight);

        birthDateValue.setVisibility(View.VISIBLE);
        birthDateValue.setEnabled(true);
        genderSpinner.setVisibility(View.VISIBLE);
        maritalStatusSpinner.setVisibility(View.VISIBLE);

        genderLabel = (TextView) genderLayout.findViewById(R.id.txtLeft);
        maritalStatusLabel = (TextView) maritalStatusLayout.findViewById(R.id.txtLeft);

        imageProgressBar = (ProgressBar) view.findViewById(R.id.pbImageLoading);

        mobileNumberLabel = (TextView) changeContactLayout.findViewById(R.id.txtLeft);
        mobileNumberValue = (TextView) changeContactLayout.findViewById(R.id.txtRight);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.context = getActivity().getApplicationContext();
        handler = new Handler();
        fileManager = FileManager.getFileManagerInstance(getActivity());

        birthDateLabel.setText(getString(R.string.birth_date));
        genderLabel.setText(getString(R.string.gender));
        maritalStatusLabel.setText(getString(R.string.MaritalStatus));

        nextButton.setOnClickListener(this);
        birthDateValue.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        mobileNumberValue.setOnClickListener(this);

        //fetch member object to load values
        member = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();
        if(member!=null){
            if(member.getDateOfBirth() != null) {
                String dob = member.getDateOfBirth();
                // The stored date carries a time part that is dropped for display, e.g. "05 Mar,
                // 1990 12:00:00 AM" becomes "05 Mar, 1990"; onClick converts it back before
                // saving.
                dob = DeviceUtilities.changeDateFormat(dob, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy");
                birthDateValue.setText(dob);
            } else {
                birthDateValue.setText(getString(R.string.Select));
            }

            //concatenate the name values
            String fullName = member.getFname();

            // Middle and last names are appended only when present, so first "Ann", no middle and
            // last "Lee" shows "Ann Lee".
            if(!DeviceUtilities.isNullOrEmpty(member.getMname())) {
                fullName = fullName + " "+ member.getMname();
            }

            if(!DeviceUtilities.isNullOrEmpty(member.getLname())) {
                fullName = fullName + " " + member.getLname();
            }

            fullNameField.setText(fullName);


            if(member.getArea() != null) {
                areaField.setText(member.getArea());
            }

            //load profile image
            loadProfileImage(member.getImageBytes(), member.getRelation(), member.getGender());
            //show change contact number option only if mobile number exist for user
            if (!DeviceUtilities.isNullOrEmpty(member.getCellPhoneNo())) {
                mobileNumberValue.setText(member.getCellPhoneNo());
                mobileNumberLabel.setText(getString(R.string.Mobile_Number));
                mobileNumberValue.setVisibility(View.VISIBLE);
            }else {
                // Without a mobile number the whole row is hidden, so the txtRight branch of
                // onClick cannot be reached for this member.
                changeContactLayout.setVisibility(View.GONE);
            }
        }

        //create adapter for spinner
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The option lists are fetched by category key off the main thread; the adapters
                // are built here but attached only in the posted runnable, since views must be
                // touched on the UI thread.
                genderList = new Mlov().getMlovList("Gender");
                genderAdapter = new SpinnerAdapter<Mlov>(context, R.layout.spinner_selected_item,R.layout.spinner_dropdown_item,genderList);

                maritalStatusList = new Mlov().getMlovList("MaritalStatus");
                maritalStatusAdapter = new SpinnerAdapter<Mlov>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, maritalStatusList);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        genderSpinner.setAdapter(genderAdapter);
                        maritalStatusSpinner.setAdapter(maritalStatusAdapter);
                        // The selection is set after the adapter is attached, because the position
                        // is looked up from that adapter's items by the member's stored value.
                        if(member.getGender()!=null) {
                            genderSpinner.setSelection(genderAdapter.getPositionByMlovValue(member.getGender()));
                        }

                        if(member.getMaritalStatus()!=null) {
                            maritalStatusSpinner.setSelection(maritalStatusAdapter.getPositionByMlovValue(member.getMaritalStatus()));
                        }
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnNext) {
            // Fetched again from the parent so the edits go to its current selection.
            final Member member = ((ProfileCompletionTabFragment)getParentFragment()).getSelectedMember();
            String fullName = fullNameField.getText().toString();
            // A name needs at least two space-separated words; "Ann" splits to length 1, shows a
            // toast and returns before anything is saved.
            if(DeviceUtilities.isNullOrEmpty(fullName) || fullName.trim().split(" ").length == 1) {
                DeviceUtilities.showToastWithMessage(activity, getString(R.string.enter_full_name));
                return;
            }else {
                //split full name into first, middle and last name

                if(!DeviceUtilities.isNullOrEmpty(fullName))
                {
                    // Words map by position: "Ann Marie Lee" gives first Ann, middle Marie, last
                    // Lee; "Ann Lee" gives first Ann, empty middle, last Lee. Words after the
                    // third are not stored.
                    String[] arrNames = fullName.trim().split(" ");

                    if(arrNames.length > 1) {
                        member.setFname(arrNames[0]);

                        if(arrNames.length > 2){
                            member.setMname(arrNames[1]);
                            member.setLname(arrNames[2]);
                        }else {
                            member.setMname("");
                            member.setLname(arrNames[1]);
                        }
                    }
                }
            }

            // The displayed date is turned back into the stored pattern by adding the time part,
            // the reverse of the conversion in onActivityCreated.
            String birthDate = birthDateValue.getText().toString();
            if(!DeviceUtilities.isNullOrEmpty(birthDate)) {
                birthDate = DeviceUtilities.changeDateFormat(birthDate, "dd MMM, yyyy","dd MMM, yyyy hh:mm:ss a" );
                member.setDateOfBirth(birthDate);
            }

            // The adapters hold Mlov items, so the selection is cast back and both its id and
            // value are stored; the photo is reloaded because the placeholder image depends on
            // gender.
            Mlov gender = (Mlov) genderSpinner.getSelectedItem();
            member.setGenderId(gender.getMlov_id());
            member.setGender(gender.getValue());
            //after set gender refresh profile pic

            loadProfileImage(member.getImageBytes(),  member.getRelation(), member.getGender());

            Mlov maritalStatus = (Mlov) maritalStatusSpinner.getSelectedItem();
            member.setMaritalStatusId(maritalStatus.getMlov_id());
            member.setMaritalStatus(maritalStatus.getValue());

            String area = areaField.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(area)) {
                // The area is written only when non-empty, so clearing the field keeps the
                // member's previous area.
                member.setArea(area, context);
            }

            // The member is saved before the parent moves on, so the next page sees the updated
            // values.
            member.add();

            ((ProfileCompletionTabFragment)getParentFragment()).moveToNextPage();

        } else if (v == birthDateValue) {
            // Captured as a final local so the date listener can write the picked date back to
            // this view.
            final TextView textView = birthDateValue;
            final String strFetchedTxt;
            if(textView.getText()!=null) {
                strFetchedTxt = textView.getText().toString();                //Fetching the date from the values already Present
            }else {
                strFetchedTxt = "";
            }
            // The current text is passed so the picker can start from the date already shown.
            DatePickerFragment mDatePicker = DatePickerFragment.newInstance(
                    DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), strFetchedTxt);


            mDatePicker.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int mntOfYear, int selectedDay) {
                    // The Calendar is used only to get the locale's short month name; the picker's
                    // month is zero-based, matching Calendar.MONTH, so (1990, 2, 5) gives "5 Mar,
                    // 1990" in an English locale.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, selectedYear);
                    cal.set(Calendar.MONTH, mntOfYear);
                    cal.set(Calendar.DAY_OF_MONTH,selectedDay);
                    String date = selectedDay + " "
                            + cal.getDisplayName(Calendar.MONTH,
                            Calendar.SHORT, Locale.getDefault()) + ", " + selectedYear;
                    textView.setText(date);

                }
            });

            mDatePicker.show(getChildFragmentManager(), "mDatePicker");

        } else if (v == profileImageView) {
            ((XtrMasterScreen)activity).addFragmentOnResultListener(this);
            ((XtrMasterScreen) getActivity()).loadAndShowDocumentView(
                    XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG, null, null);

        } else if (viewId == R.id.txtRight) {
            // birthDateValue also has the id txtRight but is matched earlier by reference, so this
            // branch handles taps on the mobile number; the branch order matters.
            final Member member1 = ((ProfileCompletionTabFragment) getParentFragment()).getSelectedMember();

            //displaying the mobile no update alert
            PatientMRNList patientMRNList = ((CoreSystemContext)context).getPatientMRN(context,member1.getPatientId());
            // When the member has any MRN entries the number cannot be changed in the app, and a
            // confirmation dialog offers a phone call instead.
            if(patientMRNList !=null && patientMRNList.size() > 0){
                DeviceUtilities.showConfirmationDialog(activity, context.getString(R.string.mobileno_update), context.getString(R.string.mobileno_update_text)+"\non 020 00000000.",context.getString(R.string.cancel),context.getString(R.string.Call),null,new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DeviceUtilities.dialCall(activity,"020 00000000");
                    }

                });
            }else{
                // Without MRN entries the change dialog opens with this fragment as its listener,
                // so update() refreshes the shown number after a change.
                DialogChangeContactNumber mChangeContactFragment = new DialogChangeContactNumber(member1, BasicDetailsFragment.class.getSimpleName());
                mChangeContactFragment.setUpdateListener(this);
                mChangeContactFragment.show(getActivity().getSupportFragmentManager(), "changeContact");
            }
        }
    }

    /**
     * Stored bytes are decoded and shown; with no bytes a placeholder picked by relation and
     * gender is shown.
     */
    private void loadProfileImage(byte[] imageBytes, String relation, String gender) {
        if(imageBytes!= null){
            Bitmap photoFromServer = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            profileImageView.setImageBitmap(photoFromServer);
        }else{
            profileImageView.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(relation, gender));
        }
    }

    /**
     * Reads the field set in onActivityCreated; when the relation id is 0, the new number is also
     * stored under USER_PHONE in shared preferences and committed.
     */
    public void updateMobileNumber(){
        mobileNumberValue.setText(member.getCellPhoneNo());

        /*if change no of primary user (relation id 0)*/
        if(member.getRelationId() == 0L){
            SharedPreferenceManager manager = SharedPreferenceManager.getPreferenceManagerInstance(context);
            manager.addStringValue("USER_PHONE", member.getCellPhoneNo());
            manager.commitChanges();
        }
    }

    @Override
    public void onActivityFragmentResult(final int requestCode, int resultCode,
                                         final Intent data) {
        // Cancelled or failed results return at once and leave the current photo shown.
        if(resultCode!=Activity.RESULT_OK){
            return;
        }

        // The photo stays hidden behind the progress bar until the UI runnable below restores it.
        profileImageView.setVisibility(View.INVISIBLE);
        imageProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Member member = ((ProfileCompletionTabFragment) getParentFragment()).getSelectedMember();
                Uri selectedImage;
                byte[] imageData = null;
                String path = "";
                Bitmap photo = null;
                // Request code 101 is a camera shot read from a path kept in DeviceUtilities, and
                // 104 is an image picked from storage; any other code leaves imageData null and
                // path empty.
                switch (requestCode) {
                    case 101: // photo taken with camera
                        path = DeviceUtilities.b;
                        photo = DeviceUtilities.getBigPic(path);
                        imageData = DeviceUtilities.convertBitmapToByteArray(photo);
                        break;
                    case 104: // photo picked from storage
                        selectedImage = data.getData();
                        // Content URIs are resolved to a file path through FileManager and other
                        // URIs use their own path; Google Drive documents are decoded straight
                        // from the URI.
                        if (selectedImage.toString().contains("content")) {
                            path = fileManager.getPath(context, selectedImage);
                        } else {
                            path = selectedImage.getPath();
                        }

                        if (fileManager.isGoogleDriveDocument(selectedImage)) {
                            photo = DeviceUtilities.getBigPicFromUri(selectedImage, activity);
                        } else {
                            photo = DeviceUtilities.getBigPic(path);
                        }

                        imageData = DeviceUtilities.convertBitmapToByteArray(photo);

                        break;
                    default:
                        break;
                }

                // The file name from the path is sent with the upload below.
                final String fileNameWithExtensionFromPath = fileManager.getFileNameWithExtensionFromPath(path);

                member.setImageBytes(imageData);

                //cache compressed profile pic
                Bitmap bitmapImage = DeviceUtilities.getCompressedBitmap(member.getImageBytes(), 100, 100);
                ((CoreSystemContext)context.getApplicationContext()).addMembersCompressedProfilePics(member.getPatientId(), bitmapImage);

                // The member is saved locally with the new image before the upload starts.
                member.add();

                // The fragment may be detached while this thread runs; then the UI update is
                // skipped, but the member is still saved and uploaded.
                if (getActivity() != null) {
                    final Bitmap finalPhoto = photo;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profileImageView.setVisibility(View.VISIBLE);
                            imageProgressBar.setVisibility(View.GONE);
                            profileImageView.setImageBitmap(finalPhoto);
                        }
                    });
                }
                // Both listener callbacks are empty, so the upload result changes nothing on
                // screen.
                member.updateProfileImage(context, fileNameWithExtensionFromPath, imageData, new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(Action currentAction) {

                    }

                    @Override
                    public void notifyObjectOnError(Action action) {

                    }
                });

            }
        }).start();

    }

    /**
     * Called by DialogChangeContactNumber after a successful change, and shows the member's new
     * number.
     */
    @Override
    public void update(Action currentAction) {
        updateMobileNumber();
    }
}
