/*
 * A form screen for adding a family member, in one of two modes chosen at construction: with an
 * MRN (relation, hospital branch and MRN) or without one (relation, full name, phone, email,
 * gender, marital status and date of birth or age). onCreateView inflates the layout, finds the
 * rows and loads the relation, gender and marital lists. onActivityCreated then wires labels,
 * listeners and mode-specific visibility and calls setupSpinners, which relies on those lists
 * already being loaded. The header's right button runs onRightButtonActionClick, which validates
 * the form, fills the shared member object and hands it to the host's family list with this
 * fragment as the result listener. DOB and age stay in step through HandleDobAgeConversion, which
 * calls back into update(AGE_TYPE, Object).
 */
package com.selsadex.xtremum.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.HandleDobAgeConversion;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PersonContact;
import com.selsadex.observer.DobInformer;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddFamilyDetailsFragment extends FamilyDetailsBaseFragment implements DobInformer, XtrFragmentOnResultListener, XtrObjectNotifyListener, DialogChangeContactNumber.UpdateListener {
    /**
     * Selects the layout, validation and submit call: true uses hospital and MRN, false uses the
     * full personal-details form.
     */
    boolean mrnMode;
    private RelativeLayout relationshipLayout;
    private RelativeLayout dobLayout;
    private RelativeLayout mobileLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout hospitalLayout;
    private RelativeLayout mrnLayout;
    private RelativeLayout ageLayout;
    private TextView selectAgeView, selectDobView;
    private XtrEditText ageEdit, emailEdit;
    private XtrTextView relationLabel, dobLabel, dobText, phoneText, emailSameAsMineView, mrnLabel, mrnInfoView, mobileLabel;
    private XtrEditText mrnEdit;
    private LinearLayout withMrnLayout;
    private LinearLayout withoutMrnLayout;
    private LinearLayout mrnInfoLayout;
    private ImageView contactImage;
    private Spinner relationSpinner, hospitalSpinner;
    private LayoutInflater layoutInflater;

    /**
     * The host's family list, kept here so error callbacks can read its last error message.
     */
    private FamilyMemberList familyList;

    XtrEditText nameEdit;
    /**
     * After setupSpinners these lists line up with their spinners' positions, with a "Select"
     * placeholder at index 0, so a selected position indexes them directly.
     */
    ArrayList<Mlov> relationMlovs, maritalMlovs;
    private SpinnerAdapter<Mlov> relationAdapter;
    RelativeLayout maritalStatusLayout, genderLayout;
    private ArrayList<Mlov> genderMlovs;
    SpinnerAdapter<Mlov> maritalAdapter;
    private SpinnerAdapter<Mlov> genderAdapter;
    /**
     * Hospital list shown in MRN mode only, with a placeholder at index 0 whose account code is
     * never set, so validation rejects it.
     */
    private ArrayList<Hospital> hospitals;
    private SpinnerAdapter<Hospital> hospitalAdapter;
    Activity hostActivity;
    private Context appContext;
    Spinner maritalSpinner, genderSpinner;

    /**
     * Current date of birth as shown in dobText, in the "dd MMM, yyyy" format the submit step
     * converts from.
     */
    String birthDate;
    /**
     * Last age parsed from ageEdit; an empty field leaves the previous value in place.
     */
    int age;
    /**
     * Converts between DOB and age in either direction and reports back through update(AGE_TYPE,
     * Object).
     */
    HandleDobAgeConversion dobAgeConverter;
    /**
     * The member being built; relation selection, the phone dialog and the submit step all write
     * into this one object before it is sent.
     */
    Member member;
    public AddFamilyDetailsFragment() {

    }

    /**
     * mrnMode comes from this constructor. A fragment recreated by the framework uses the
     * no-argument constructor and takes mrnMode back from its saved state.
     */
    public AddFamilyDetailsFragment(boolean mrnMode) {
        this.mrnMode = mrnMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads back the mode stored under the "mrnMode" key, so a recreated fragment shows the
        // same form as before.
        if (savedInstanceState != null) {
            mrnMode = savedInstanceState.getBoolean("mrnMode");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putBoolean("mrnMode", mrnMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;
        // contentView and headerView are set here; headerView later gets this fragment as its
        // action listener.
        contentView = inflater.inflate(R.layout.fragment_addfamily_member_details, container, false);
        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
        relationshipLayout = (RelativeLayout) contentView.findViewById(R.id.rltRelationShip);
        dobLayout = (RelativeLayout) contentView.findViewById(R.id.rltDOB);
        nameLayout = (RelativeLayout) contentView.findViewById(R.id.rltName);
        emailLayout = (RelativeLayout) contentView.findViewById(R.id.rltEmailAddress);
        genderLayout =(RelativeLayout)contentView.findViewById(R.id.rltGender) ;
        maritalStatusLayout =(RelativeLayout)contentView.findViewById(R.id.rltMaritalStatus) ;
        mobileLayout = (RelativeLayout) contentView.findViewById(R.id.rltMB);
        hospitalLayout = (RelativeLayout) contentView.findViewById(R.id.rltHospital);
        mrnLayout = (RelativeLayout) contentView.findViewById(R.id.rltMRN);
        withMrnLayout = (LinearLayout) contentView.findViewById(R.id.lnrWithMRN);
        withoutMrnLayout = (LinearLayout) contentView.findViewById(R.id.lnrWithoutMRN);
        mrnInfoLayout = (LinearLayout) contentView.findViewById(R.id.lnrMrninfo);

        ageLayout = (RelativeLayout) contentView.findViewById(R.id.rltAge);
        selectAgeView = (TextView) contentView.findViewById(R.id.tvSelectAge);
        selectDobView = (TextView) contentView.findViewById(R.id.tvSelectDob);

        // The age row shows an edit box in place of its left label text.
        ageLayout.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        ageLayout.findViewById(R.id.edtData).setVisibility(View.VISIBLE);
        mrnLabel = (XtrTextView) contentView.findViewById(R.id.txtmrnLabel);
        mrnInfoView = (XtrTextView) contentView.findViewById(R.id.txtmrnLabelInfo);
        relationLabel = (XtrTextView) relationshipLayout.findViewById(R.id.txtLeft);
        dobLabel = (XtrTextView) dobLayout.findViewById(R.id.txtLeft);
        dobText = (XtrTextView) dobLayout.findViewById(R.id.txtRight);
        emailEdit = (XtrEditText) emailLayout.findViewById(R.id.edtData);
        phoneText = (XtrTextView) mobileLayout.findViewById(R.id.txtRight);
        mobileLabel =(XtrTextView) mobileLayout.findViewById(R.id.txtLeft);
        nameEdit = (XtrEditText) nameLayout.findViewById(R.id.edtData);
        mrnEdit = (XtrEditText) mrnLayout.findViewById(R.id.edtData);
        ageEdit = (XtrEditText) ageLayout.findViewById(R.id.edtData);
        emailSameAsMineView = (XtrTextView) contentView.findViewById(R.id.txtEmailSameAsMine);
        contactImage = (ImageView) contentView.findViewById(R.id.imgContact);
        relationSpinner = (Spinner) relationshipLayout.findViewById(R.id.spinner);
        hospitalSpinner = (Spinner) hospitalLayout.findViewById(R.id.spinner);
        maritalSpinner =(Spinner)maritalStatusLayout.findViewById(R.id.spinner) ;
        genderSpinner =(Spinner)genderLayout.findViewById(R.id.spinner) ;
        relationSpinner.setVisibility(View.VISIBLE);
        hospitalSpinner.setVisibility(View.VISIBLE);
        genderSpinner.setVisibility(View.VISIBLE);
        maritalSpinner.setVisibility(View.VISIBLE);
         relationMlovs = new ArrayList<>();
         genderMlovs = new ArrayList<>();
         maritalMlovs = new ArrayList<>();
         // The lists are loaded here, before setupSpinners runs from onActivityCreated and inserts
         // its placeholders, so each new view gets one placeholder per list.
         relationMlovs = new Mlov().getMlovList(Constants.MLOV_RELATION);
        maritalMlovs = new Mlov().getMlovList(Constants.MLOV_MARITAL_STATUS);
        genderMlovs = new Mlov().getMlovList(Constants.MLOV_GENDER);
        return contentView;
    }

    /**
     * Reads the logged-in member through the host's family list; it needs hostActivity, which is
     * only set in onActivityCreated, and a host that is an XtrMasterScreen.
     */
    public Member getLoggedInMember() {
        PrxLogger.i("TAG","VALUES, mAcitivity = " + hostActivity);
        PrxLogger.i("TAG","VALUES, Casting = " + (XtrMasterScreen) hostActivity);
        PrxLogger.i("TAG","VALUES, getFamilyList = " + ((XtrMasterScreen) hostActivity).getFamilyList());
        PrxLogger.i("TAG","VALUES, getMember = " + ((XtrMasterScreen) hostActivity).getFamilyList().getLoggedInMember());

        return ((XtrMasterScreen) hostActivity).getFamilyList().getLoggedInMember();

    }

    /**
     * Builds the spinner adapters for the current mode: hospitals in MRN mode, gender and marital
     * status otherwise, and a filtered relation list in both. In MRN mode genderAdapter and
     * maritalAdapter stay unset, which is why the relation listener only touches them when mrnMode
     * is false.
     */
    private void setupSpinners() {

        Mlov selectMlov = new Mlov();
        // One placeholder object is shared by the relation, gender and marital lists; only its
        // value is set, so validation depends on its id reading as zero or less.
        selectMlov.setValue(getString(R.string.select));
        if (mrnMode) {
            Hospital hospital = new Hospital();
            hospital.setHospitalLocationName(getString(R.string.select));
            // In MRN mode the hospital placeholder goes at index 0 so it is the default selection.
            hospitals = new Hospital().getHosiptalList();
            hospitals.add(0, hospital);
            hospitalAdapter = new SpinnerAdapter<Hospital>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, hospitals);
            hospitalSpinner.setAdapter(hospitalAdapter);
        }
        else {
            genderMlovs.add(0, selectMlov);
            maritalMlovs.add(0, selectMlov);
            genderAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, genderMlovs);
            maritalAdapter = new SpinnerAdapter<Mlov>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, maritalMlovs);
            genderSpinner.setAdapter(genderAdapter);
            maritalSpinner.setAdapter(maritalAdapter);
        }

        // Keep only the relations listed in relationValues
        ArrayList<Mlov> tempList = new ArrayList<>();
        // The loaded list is copied aside and cleared so it can be refilled in place;
        // relationAdapter and validation both use this same list.
        tempList.addAll(relationMlovs);
        relationMlovs.clear();

        for (Mlov relationMlov : tempList) {
            // Output keeps the order of the loaded list, not the resource order. If relationValues
            // were "Father,Mother" and the list were [Mother, Brother, Father], the result would
            // be [Mother, Father], and then [Select, Mother, Father] once the placeholder is
            // added. Matching ignores case, and a value listed twice in the resource is added
            // twice.
            for (String relationStr : getString(R.string.relationValues).split(",")) {
                if (relationStr.equalsIgnoreCase(relationMlov.getValue())) {
                    relationMlovs.add(relationMlov);
                }
            }

        }
        // The placeholder at position 0 lets validation reject "no relation chosen" by its id.
        relationMlovs.add(0, selectMlov);
        relationAdapter = new SpinnerAdapter<>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, relationMlovs);
        relationSpinner.setAdapter(relationAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity and its application context are kept for labels, adapters and toasts;
        // appContext must be set before setupSpinners builds adapters with it.
        hostActivity = getActivity();
        appContext = hostActivity.getApplicationContext();
        familyList = ((XtrMasterScreen) hostActivity).getFamilyList();
        // The DOB field starts on a default birth date in the same display format the picker and
        // submit step use.
        birthDate = DeviceUtilities.getDefaultBirthDate("dd MMM, yyyy");
        member = new Member();

        ((XtrMasterScreen) hostActivity).addFragmentOnResultListener(this);

        dobAgeConverter = new HandleDobAgeConversion();
        // The converter reports computed DOB or age through update(AGE_TYPE, Object) on this
        // fragment.
        dobAgeConverter.setDobInformer(this);

        ((XtrMasterScreen) getActivity()).getAddImageButton().setVisibility(View.GONE);

        // The email watcher also gets the "same as mine" link, so it can react to that view as the
        // field changes.
        emailEdit.addTextChangedListener(new XtrTextWatcher(hostActivity, emailLayout.findViewById(R.id.lnrLeft), (TextView) emailLayout.findViewById(R.id.txtLabel), emailEdit, new View[]{emailSameAsMineView}));
        nameEdit.addTextChangedListener(new XtrTextWatcher(hostActivity, nameLayout.findViewById(R.id.lnrLeft), (TextView) nameLayout.findViewById(R.id.txtLabel), nameEdit));
        ageEdit.addTextChangedListener(new XtrTextWatcher(hostActivity, ageLayout.findViewById(R.id.lnrLeft), (TextView) ageLayout.findViewById(R.id.txtLabel), ageEdit));

        // A second age watcher keeps age in step with the DOB. onTextChanged parses the digits,
        // and afterTextChanged pushes the age into the converter only while the age row is active.
        // With the DOB row active, the age text that update sets after a date pick does not feed
        // back into setDateUsingAge.
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field keeps the previous age. Parsing
                // relies on the number-only input type and the three-character limit set further
                // down, so at most 999.
                if (!DeviceUtilities.isNullOrEmpty(s.toString()))
                    age = Integer.valueOf(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dobAgeConverter.isAgeViewShowing())
                    dobAgeConverter.setDateUsingAge(age);
            }
        });

        relationLabel.setText(hostActivity.getString(R.string.relationship));
        dobLabel.setText(hostActivity.getString(R.string.date_of_birth));
        ((XtrTextView)genderLayout.findViewById(R.id.txtLeft)).setText(getString(R.string.gender));
        ((XtrTextView)maritalStatusLayout.findViewById(R.id.txtLeft)).setText(getString(R.string.MaritalStatus));
        emailLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        emailLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        nameLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        nameLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        mrnLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        mrnLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        ageLayout.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        ageLayout.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);

        selectAgeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        selectDobView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        ageEdit.setHint(hostActivity.getString(R.string.hintYourAge));
        mobileLabel.setText(getString(R.string.Mobile_Number));
        emailEdit.setHint(hostActivity.getString(R.string.email_address));
        nameEdit.setHint(hostActivity.getString(R.string.name));
        dobText.setText(birthDate);

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The "same as mine" link is offered only while the email field is empty and is
                // hidden as soon as anything is typed.
                if (s.length() == 0) {
                    emailSameAsMineView.setVisibility(View.VISIBLE);
                } else {
                    emailSameAsMineView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // These clicks, and the header's back and right-button actions, all land in this
        // fragment's onClick, onBack and onRightButtonActionClick.
        dobText.setOnClickListener(this);
        selectAgeView.setOnClickListener(this);
        selectDobView.setOnClickListener(this);
        headerView.setActionListener(this);

        // MRN mode shows the MRN and hospital rows and the MRN info block. The other mode shows
        // the full form and hides the info block, but fills its text with a generic person wording
        // that the name field's focus listener later personalises.
        if (mrnMode) {
            withMrnLayout.setVisibility(View.VISIBLE);
            withoutMrnLayout.setVisibility(View.GONE);
            mrnInfoLayout.setVisibility(View.VISIBLE);
            mrnEdit.setHint(hostActivity.getString(R.string.enter_MRN_of_your_family_member));
            ((XtrTextView) hospitalLayout.findViewById(R.id.txtLeft)).setText(hostActivity.getString(R.string.hospitalBranch));
        } else {
            withMrnLayout.setVisibility(View.GONE);
            withoutMrnLayout.setVisibility(View.VISIBLE);
            mrnInfoLayout.setVisibility(View.GONE);
            mrnInfoView.setText(getString(R.string.mob_verification_1) + " " + getString(R.string.person) + " " + getString(R.string.mob_verification_2));
        }
        phoneText.setVisibility(View.VISIBLE);
        // Phone defaults to the logged-in member's number; submitting with that same number is
        // what avoids the authentication requirement set in the submit step.
        phoneText.setText(getLoggedInMember().getCellPhoneNo());
        phoneText.setOnClickListener(this);
        emailSameAsMineView.setOnClickListener(this);
        contactImage.setOnClickListener(this);
        emailSameAsMineView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Caps age at three digits and numeric input, which keeps Integer.valueOf in the age
        // watcher within range.
        ageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        ageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // In the full form, each relation choice clears gender and marital status, including the
        // automatic position 0 selection. It then presets them from relation lists in string
        // resources and shows the gender or marital row only where no value could be inferred.
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!mrnMode) {
                    member.setGenderId(0);
                    member.setMaritalStatusId(0);
                    maritalSpinner.setSelection(0);
                    genderSpinner.setSelection(0);
                    if (position!=0) {
                        // Preselect the gender and marital status implied by the chosen relation
                        String releationValue = relationMlovs.get(position).getValue();
                        // The male list is tried first, and the female list only if that found no
                        // gender. So a relation listed in femaleRelationValues and in
                        // marriedRelationValues ends with female and married preselected and both
                        // rows hidden.
                        setGenderByRelation(releationValue, getString(R.string.maleRalationValues).split(","), true);
                        if (member.getGenderId() <= 0)
                            setGenderByRelation(releationValue, getString(R.string.femaleRelationValues).split(","), false);

                        for (String maritalRelationsStr : getString(R.string.marriedRelationValues).split(",")) {
                            if (maritalRelationsStr.equalsIgnoreCase(releationValue)) {
                                // The married entry is found by value in the marital adapter; -1
                                // means the list has no such entry, and then nothing is preset.
                                int maritalStstusPos = maritalAdapter.getPositionByMlovValue(Constants.MARITAL_STATUS_MARRIED);
                                if (maritalStstusPos != -1) {
                                    member.setMaritalStatus(maritalMlovs.get(maritalStstusPos).getValue());
                                    member.setMaritalStatusId(maritalMlovs.get(maritalStstusPos).getMlov_id());
                                    maritalSpinner.setSelection(maritalStstusPos);
                                }
                                break;
                            }
                        }

                        if (member.getGenderId() <= 0) {
                            genderLayout.setVisibility(View.VISIBLE);
                        } else {
                            genderLayout.setVisibility(View.GONE);
                        }
                        // Marital status is never asked for a newborn, matching the newborn
                        // exception in validation.
                        if (member.getMaritalStatusId() <= 0 && !relationMlovs.get(position).getValue().equalsIgnoreCase(getString(R.string.newBorn))) {
                            maritalStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            maritalStatusLayout.setVisibility(View.GONE);
                        }
                        if(getLoggedInMember() != null)
                        {
                            // Prefills the name field with the logged-in member's last name
                            // whenever a real relation is picked, replacing any name already
                            // typed.
                            nameEdit.setText(getLoggedInMember().getLname());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs after the relation listener is attached, so the spinners are filled with
        // placeholder-first lists that the listener and validation index into.
        setupSpinners();

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both focus gain and focus loss; once a name exists, the verification
                // text names that person in place of the generic wording.
                if (nameEdit.getText().toString().length() > 0) {
                    mrnInfoView.setText(getString(R.string.mob_verification_1) + " " + nameEdit.getText() + "'s " + getString(R.string.mob_verification_2));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == dobText) {
            // Local copies give the anonymous listener effectively final references; the picker
            // opens on the current birthDate.
            XtrTextView tmpView = dobText;
            String tempDob = birthDate;
            DatePickerFragment mDatePicker = DatePickerFragment
                    .newInstance(
                            DatePickerFragment.PICKER_ID.ALL_FIELDS
                                    .ordinal(), tempDob);
            mDatePicker.setDateSetListener(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(android.widget.DatePicker view,
                                      int year, int monthOfYear, int dayOfMonth) {

                    // Only the date fields are changed, so the time stays at the moment of
                    // creation. Picking today therefore gives a time slightly before todayDate,
                    // which is taken a moment later, and today is accepted.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Builds the display text as day, short month name in the default locale, a
                    // comma and the year; the day has no leading zero.
                    String date = "" + dayOfMonth + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + ", " + year;

                    Date selectedDate = cal.getTime();
                    Date todayDate = Calendar.getInstance().getTime();
                    DeviceUtilities.getDateObjectFromString(((XtrMasterScreen) hostActivity).getSelectedMember().getDateOfBirth(), "dd MMM, yyyy hh:mm:ss a");

                    // A future pick is not shown. birthDate and the age conversion use today
                    // instead, and a toast explains why.
                    if (!selectedDate.after(todayDate)) {
                        tmpView.setText(date);
                        birthDate = date;

                    } else {
                        selectedDate = todayDate;
                        birthDate = DeviceUtilities.changeDateFormat(todayDate, "dd MMM, yyyy");
                        String afterMSG = hostActivity.getString(R.string.afterDateMsg);
                        DeviceUtilities
                                .showToastWithMessage(hostActivity, afterMSG);
                    }

                    // The converter works out the age from the accepted date and reports it
                    // through update(AGE_TYPE, Object), which writes ageEdit.
                    dobAgeConverter.setAgeUsingDate(selectedDate);


                }
            });

            mDatePicker.show(getActivity().getSupportFragmentManager(),
                    "mDatePicker");
        } else if (v.getId() == R.id.txtEmailSameAsMine) {
            // Copies the logged-in member's email into the field and hides the link; with no
            // logged-in member the click does nothing.
            if(getLoggedInMember() != null) {
                emailSameAsMineView.setVisibility(View.GONE);
                emailEdit.setText(getLoggedInMember().getEmail());
            }
        } else if (v == phoneText) {
            // The dialog gets the shared member and reports back through update(Action), which
            // refreshes phoneText.
            DialogChangeContactNumber fragment = new DialogChangeContactNumber(member, AddFamilyDetailsFragment.class.getSimpleName());
            fragment.setUpdateListener(AddFamilyDetailsFragment.this);
            fragment.show(getActivity().getSupportFragmentManager(), "changeContact");
        }
        else if (v.getId() == R.id.imgContact) {
            // Request code 105 matches onRequestPermissionsResult, which opens the picker when the
            // permission request comes back.
            if(DeviceUtilities.checkIsPermissionGranted(getActivity(), Manifest.permission.READ_CONTACTS, 105))
            openContactPicker();
        }
        else if (v.getId() == R.id.tvSelectAge) {
            // The age and DOB rows are exclusive: each link shows its row, hides the other and
            // tells the converter which side is active, and that flag is what the age watcher
            // checks.
            ageLayout.setVisibility(View.VISIBLE);
            selectDobView.setVisibility(View.VISIBLE);
            dobLayout.setVisibility(View.GONE);
            selectAgeView.setVisibility(View.GONE);
            dobAgeConverter.setAgeViewShowing(true);
        } else if (v.getId() == R.id.tvSelectDob) {
            ageLayout.setVisibility(View.GONE);
            selectDobView.setVisibility(View.GONE);
            dobLayout.setVisibility(View.VISIBLE);
            selectAgeView.setVisibility(View.VISIBLE);
            dobAgeConverter.setAgeViewShowing(false);
        }
    }

    private void openContactPicker()
    {
        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 400; the picked contact comes back through the host to
        // onActivityFragmentResult.
        startActivityForResult(pickContact, 400);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 105:
                // Opens the picker for any response to request 105, without reading grantResults.
                openContactPicker();

                break;
        }
    }

    /**
     * relationshipId carries the relation's text value. The first case-insensitive match in
     * genderArray sets the gender and its spinner position. Matching stops there even when the
     * gender value is missing from the adapter, which leaves the gender id unset so the caller can
     * try the other list.
     */
    final void setGenderByRelation(String relationshipId, String[] genderArray, boolean maleGender) {

        for (String str : genderArray) {
            if (str.equalsIgnoreCase(relationshipId)) {
                String genderValue;
                if (maleGender)
                    genderValue = Constants.GENDER_MALE;
                else
                    genderValue = Constants.GENDER_FEMALE;

                int position = genderAdapter.getPositionByMlovValue(genderValue);
                if (position != -1) {
                    member.setGender(genderMlovs.get(position).getValue());
                    member.setGenderId(genderMlovs.get(position).getMlov_id());
                    genderSpinner.setSelection(position);
                }
                break;
            }
        }
    }


    @Override
    public void onActivityFragmentResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result is read as contact data; name, phone and email are each applied only
        // when the bundle has that key.
        if (data != null) {
            Bundle bundle = DeviceUtilities.getContactData(hostActivity, data);
            if (bundle != null) {
                if (bundle.containsKey("name"))
                    nameEdit.setText(bundle.getString("name"));
                if (bundle.containsKey("phoneNumber")) {
                    String number = bundle.getString("phoneNumber");
                    phoneText.setText(number);
                }

                if (bundle.containsKey("email"))
                    emailEdit.setText(bundle.getString("email"));
            }

        }
    }

    @Override
    public void notifyObjectOnSucess(final Action action) {
        // Skipped when the fragment is no longer attached, because the toast and back navigation
        // need the activity.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String signUpSucessMsg;
                    if(action!= Action.ADD_MEMBER_USING_MRN && !member.isAuthenticationRequired())
                        signUpSucessMsg = hostActivity.getString(R.string.addfamilyMemberSuccessfully);
                    else
                        signUpSucessMsg = hostActivity.getString(R.string.addfamilyMRNMemberSuccessfully);

                    DeviceUtilities.showToastWithMessage(getActivity(), signUpSucessMsg);
                    headerView.showProgressBar(false);
                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
                    getActivity().onBackPressed();
                }
            });

    }

    @Override
    public void notifyObjectOnError(Action action) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the family list's stored error and stops the progress bar, leaving the
                    // form open for another try.
                    DeviceUtilities.showToastWithMessage(getActivity(), familyList.getErrorMessage());
                    headerView.showProgressBar(false);
                }
            });

    }

    @Override
    public void update(AGE_TYPE type, Object object) {
        switch (type) {
            case DOB:
                birthDate = String.valueOf(object);
                dobText.setText(birthDate);
                break;
            case AGE:
                ageEdit.setText(String.valueOf(object));

                break;
        }
    }


    @Override
    public void onBack() {
        // Hides the keyboard before the host handles back navigation.
        DeviceUtilities.closeSoftKeyBoard(getView(), hostActivity);
        ((XtrMasterScreen) hostActivity).backPressed();
    }

    @Override
    public void onRightButtonActionClick() {
        String fullName = nameEdit.getText().toString();
        int flag = 1;
        String errorMSG = "";
        if (relationMlovs.get(relationSpinner.getSelectedItemPosition()).getMlov_id() <= 0) {
            errorMSG = getString(R.string.relation_validation);
            flag = 0;
        } else if (!mrnMode) {
            // A full name needs at least two space-separated words after trimming: "Ann" fails,
            // "Ann Lee" passes.
            if (DeviceUtilities.isNullOrEmpty(fullName) || fullName.trim().split(" ").length == 1) {
                errorMSG = getString(R.string.enter_full_name);
                flag = 0;
            } else if (DeviceUtilities.isNullOrEmpty(phoneText.getText().toString())) {
                errorMSG = getString(R.string.mob_validation);
                flag = 0;
            }
            else if ((DeviceUtilities.isNullOrEmpty(emailEdit
                    .getText().toString()) || !DeviceUtilities
                    .isEmailValid(emailEdit.getText().toString()))) {
                errorMSG = getString(R.string.email_validation);
                flag = 0;
            }
            else if (genderMlovs.get(genderSpinner.getSelectedItemPosition()).getMlov_id() <= 0) {
                errorMSG = getString(R.string.gender_validation);
                flag = 0;
            }
            else if (maritalMlovs.get(maritalSpinner.getSelectedItemPosition()).getMlov_id() <= 0 && !relationMlovs.get(relationSpinner.getSelectedItemPosition()).getValue().equalsIgnoreCase(getString(R.string.newBorn))) {
                errorMSG = getString(R.string.marital_validation);
                flag = 0;
            }
        }
        else if (DeviceUtilities.isNullOrEmpty(hospitals.get(hospitalSpinner.getSelectedItemPosition()).getAccountCode())) {
            errorMSG = getString(R.string.hospital_validation);
            flag = 0;
        }
        else if (DeviceUtilities.isNullOrEmpty(mrnEdit.getText().toString())) {
            errorMSG = getString(R.string.mrn_validation);
            flag = 0;
        }


        if (flag == 0) {
            DeviceUtilities.showToastWithMessage(hostActivity, errorMSG);
        }

        if (flag != 0) {
            member.setCellPhoneNo(phoneText.getText().toString());
            // Converts the shown "dd MMM, yyyy" text to the "dd MMM, yyyy hh:mm:ss a" format
            // stored on the member.
            member.setDateOfBirth(DeviceUtilities.changeDateFormat(dobText.getText().toString(), "dd MMM, yyyy", "dd MMM, yyyy hh:mm:ss a"));
            // The raw text is split on single spaces: "Ann Lee" gives first name Ann and last name
            // Lee, "Ann Lee Ray" adds Lee as middle name and Ray as last name, and words after the
            // third are not stored.
            String[] name = nameEdit.getText().toString().split(" ");
            if (name.length > 1) {
                member.setFname(name[0]);
                if (name.length > 2) {
                    member.setMname(name[1]);
                    member.setLname(name[2]);
                } else
                    member.setLname(name[1]);
            }

            // Both contacts are flagged primary and use fixed equipment and use codes, one for the
            // email and one for the phone.
            ArrayList<PersonContact> personContacts = new ArrayList<>();
            PersonContact emailContact = new PersonContact();
            emailContact.setPrimary(true);
            emailContact.setContact(emailEdit.getText().toString());
            emailContact.setTelecomEquipmentTypeMlovCode("X_400");
            emailContact.setTelecomUseCodeMlovCode("NET");
            personContacts.add(emailContact);

            PersonContact phoneContact = new PersonContact();
            phoneContact.setPrimary(true);
            phoneContact.setContact(member.getCellPhoneNo());
            phoneContact.setTelecomEquipmentTypeMlovCode("CP");
            phoneContact.setTelecomUseCodeMlovCode("PRN");
            personContacts.add(phoneContact);

            member.setPersonContacts(personContacts);
            member.setEmail(emailEdit.getText().toString());
            member.setRelationId(relationMlovs.get(relationSpinner.getSelectedItemPosition()).getMlov_id());
            member.setRelation(relationMlovs.get(relationSpinner.getSelectedItemPosition()).getValue());
            // Position 0 is the placeholder, so gender and marital values on the member are only
            // overwritten by a real choice.
            if (genderSpinner.getSelectedItemPosition() > 0) {
                member.setGender(genderMlovs.get(genderSpinner.getSelectedItemPosition()).getValue());
                member.setGenderId(genderMlovs.get(genderSpinner.getSelectedItemPosition()).getMlov_id());
            }

            if (maritalSpinner.getSelectedItemPosition() > 0) {
                member.setMaritalStatusId(maritalMlovs.get(maritalSpinner.getSelectedItemPosition()).getMlov_id());
                member.setMaritalStatus(maritalMlovs.get(maritalSpinner.getSelectedItemPosition()).getValue());
            }
            // When the phone differs from the logged-in member's number, the member is marked as
            // needing authentication, except where isDesirePackage is true. In the full form this
            // routes the add through the confirmation dialog and picks the MRN-style success
            // message.
            if (!DeviceUtilities.isDesirePackage(appContext) && !member.getCellPhoneNo().equalsIgnoreCase(getLoggedInMember().getCellPhoneNo())) {
                member.setAuthenticationRequired(true);
            }
            // Shown before any add starts; the success and error callbacks hide it again.
            headerView.showProgressBar(true);
            if (!mrnMode) {
                if (!member.isAuthenticationRequired()) {
                    ((XtrMasterScreen) hostActivity).getFamilyList().add(member, this);
                }
                else {
                    // The confirmation dialog shows only a "Got it" button, using the No button
                    // relabelled, and the add is sent only when it is tapped, with this fragment
                    // as listener.
                    XtrCustomViewDialog xtrCustomDialog = XtrCustomViewDialog.newInstance(null, true);
                    View customView = layoutInflater.inflate(R.layout.dialog_confirmation, null);

                    LinearLayout emailLay = (LinearLayout) customView.findViewById(R.id.lnrEmail);
                    LinearLayout phoneLay = (LinearLayout) customView.findViewById(R.id.lnrPhone);

                    XtrTextView titleTxt = (XtrTextView) customView.findViewById(R.id.txtTitle);
                    titleTxt.setText(hostActivity.getString(R.string.impNote));

                    phoneLay.setVisibility(View.GONE);
                    ((TextView) emailLay.findViewById(R.id.txtMedicalDataLabel)).setVisibility(View.GONE);
                    XtrTextView emailVerifyTxt = (XtrTextView) emailLay.findViewById(R.id.txtMedicalData);
                    emailVerifyTxt.setPadding(0, (int) getResources().getDimension(R.dimen.screen_margin), 0, (int) getResources().getDimension(R.dimen.screen_margin));
                    emailVerifyTxt.setText(hostActivity.getString(R.string.userCreationInstructionMSG));


                    XtrButton gotItBtn = (XtrButton) customView.findViewById(R.id.btnNo);
                    gotItBtn.setText(hostActivity.getString(R.string.GotIt));
                    customView.findViewById(R.id.btnYes).setVisibility(View.GONE);

                    gotItBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            xtrCustomDialog.dismiss();
                            ((XtrMasterScreen) hostActivity).getFamilyList().add(member, AddFamilyDetailsFragment.this);
                        }
                    });

                    xtrCustomDialog.setCustomView(customView);
                    xtrCustomDialog.show(((XtrMasterScreen) hostActivity).getSupportFragmentManager(), "Confirmation");
                }
            } else {
                // In MRN mode only the relation id, hospital account code and MRN text are sent;
                // the other member details filled above are not part of this call.
                long relationshipId = relationMlovs.get(relationSpinner.getSelectedItemPosition()).getMlov_id();
                String mrnNo = mrnEdit.getText().toString();
                String accountCode = hospitals.get(hospitalSpinner.getSelectedItemPosition()).getAccountCode();
                ((XtrMasterScreen) hostActivity).getFamilyList().addMemberUsingMRN(relationshipId, accountCode, mrnNo, this);
            }
        }


    }

    @Override
    public void update(final Action action) {
        // Callback from the change-number dialog; on SUCCESS the member's phone number is copied
        // into phoneText on the UI thread, and that text is what the next submit reads.
        if (action != null && action == Action.SUCCESS && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    phoneText.setText(member.getCellPhoneNo());
                }
            });
        }
    }
}
