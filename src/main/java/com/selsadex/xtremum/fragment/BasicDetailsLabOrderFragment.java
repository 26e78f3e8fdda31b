/*
 * Collects the basic details of a lab order (order type, appointment type, family member, and
 * preferred date and time) and writes each choice into the parent LabOrderFragmentContainer. The
 * fragment must be nested inside that container, and its host activity must be an XtrMasterScreen,
 * because both are cast without checks. onCreateView only looks up the views. onActivityCreated
 * then fills the spinners and attaches listeners that normalize each choice into the parent. The
 * date row opens an XtrDateTimePicker, whose DateTimeSet callback passes through
 * updateDateTimeText, which keeps the shown text and the parent's preferredDate and orderDate in
 * step.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.Member;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.datetimepicker.XtrDateTimePicker;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BasicDetailsLabOrderFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, XtrOnDateTimeSetListener {

    /**
     * Every row layout reuses the same child ids (txtLeft, spinner, txtRight), so each child must
     * be looked up inside its own row rather than in the root view.
     */
    private RelativeLayout orderTypeLayout, appointmentTypeLayout, familyMemberLayout, dateTimeLayout;
    private XtrTextView orderTypeLabel, appointmentTypeLabel, familyMemberLabel, dateTimeLabel, dateTimeValue;
    private Spinner orderTypeSpinner, appointmentTypeSpinner, familyMemberSpinner;
    ArrayList<Member> memberList;
    ArrayList<String> orderTypeNames;
    ArrayList<String> appointmentTypeNames;

    private SpinnerAdapter<Member> memberAdapter;
    private SpinnerAdapter<String> orderTypeAdapter;
    private SpinnerAdapter<String> appointmentTypeAdapter;
    private XtrDateTimePicker dateTimePicker;

    /**
     * Also serves as the fragment tag when the date-time picker dialog is shown.
     */
    private final String logTag = BasicDetailsLabOrderFragment.class.getSimpleName();
    private FragmentManager childFragmentManager;
    private Context appContext;
    private Activity activity;
    /**
     * These display names become the parent's codes after spaces are replaced with underscores and
     * the text is upper-cased, so "Health Package" becomes "HEALTH_PACKAGE".
     */
    private String[] orderTypeOptions = new String[]{"Health Package", "Lab Test"};
    private String[] appointmentTypeOptions = new String[]{"Lab Visit", "Home Visit"};

    /**
     * No arguments are put in the Bundle, and none are read back.
     */
    public static BasicDetailsLabOrderFragment newInstance() {
        BasicDetailsLabOrderFragment fragment = new BasicDetailsLabOrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only finds views and creates the empty name lists; labels, adapters and listeners are set in
     * onActivityCreated, which depends on these fields being assigned here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_basic_details_lab_order, container, false);
        orderTypeLayout = (RelativeLayout) root.findViewById(R.id.rltOrderType);
        appointmentTypeLayout = (RelativeLayout) root.findViewById(R.id.rltAppointmentType);
        familyMemberLayout = (RelativeLayout) root.findViewById(R.id.rltFamilyMember);
        dateTimeLayout = (RelativeLayout) root.findViewById(R.id.rltDateAndTime);

        orderTypeLabel = (XtrTextView) orderTypeLayout.findViewById(R.id.txtLeft);
        appointmentTypeLabel = (XtrTextView) appointmentTypeLayout.findViewById(R.id.txtLeft);
        familyMemberLabel = (XtrTextView) familyMemberLayout.findViewById(R.id.txtLeft);
        dateTimeLabel = (XtrTextView) dateTimeLayout.findViewById(R.id.txtLeft);

        orderTypeSpinner = (Spinner) orderTypeLayout.findViewById(R.id.spinner);
        appointmentTypeSpinner = (Spinner) appointmentTypeLayout.findViewById(R.id.spinner);
        familyMemberSpinner = (Spinner) familyMemberLayout.findViewById(R.id.spinner);
        dateTimeValue = (XtrTextView) dateTimeLayout.findViewById(R.id.txtRight);

        orderTypeNames = new ArrayList<>();
        appointmentTypeNames = new ArrayList<>();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same activity is cast to XtrMasterScreen below to get the family list.
        activity = getActivity();
        appContext = activity.getApplicationContext();

        // set label text
        orderTypeLabel.setText(getString(R.string.i_want_to_book));
        appointmentTypeLabel.setText(getString(R.string.appointment_type));
        familyMemberLabel.setText(getString(R.string.FamilyMember));
        dateTimeLabel.setText(getString(R.string.Date_And_Time));

        // show the spinners and the date field
        orderTypeSpinner.setVisibility(View.VISIBLE);
        appointmentTypeSpinner.setVisibility(View.VISIBLE);
        familyMemberSpinner.setVisibility(View.VISIBLE);
        dateTimeValue.setVisibility(View.VISIBLE);
        // This placeholder is overwritten almost at once, because initDateTimePicker(new Date())
        // at the end of this method writes the current time.
        dateTimeValue.setText("Select");

        orderTypeSpinner.setOnItemSelectedListener(this);
        appointmentTypeSpinner.setOnItemSelectedListener(this);
        familyMemberSpinner.setOnItemSelectedListener(this);
        dateTimeValue.setOnClickListener(this);

        // Clearing first keeps the list from holding duplicate entries if this method runs again
        // on the same list.
        orderTypeNames.clear();
        for (int i = 0; i < orderTypeOptions.length; i++) {
            orderTypeNames.add(orderTypeOptions[i]);
        }
        orderTypeAdapter = new SpinnerAdapter<>(activity, R.layout.spinner_selected_item,
                R.layout.spinner_dropdown_item, orderTypeNames);
        orderTypeSpinner.setAdapter(orderTypeAdapter);
        // Pushes each selection straight to the parent, so the parent always holds a code such as
        // "LAB_TEST". If nothing is selected, the first option is used.
        orderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((LabOrderFragmentContainer) getParentFragment()).setOrder_type(orderTypeNames.get(position)
                        .replace(" ", "_").toUpperCase());
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                ((LabOrderFragmentContainer) getParentFragment()).setOrder_type(orderTypeNames.get(0)
                        .replace(" ", "_").toUpperCase());
            }
        });

        appointmentTypeNames.clear();
        for (int i = 0; i < orderTypeOptions.length; i++) {
            appointmentTypeNames.add(appointmentTypeOptions[i]);
        }
        appointmentTypeAdapter = new SpinnerAdapter<>(activity, R.layout.spinner_selected_item,
                R.layout.spinner_dropdown_item, appointmentTypeNames);
        appointmentTypeSpinner.setAdapter(appointmentTypeAdapter);
        // Same conversion as for order type: "Home Visit" becomes "HOME_VISIT", and the first
        // option is the fallback.
        appointmentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((LabOrderFragmentContainer) getParentFragment()).setAppointment_type(appointmentTypeNames.get(position)
                        .replace(" ", "_").toUpperCase());
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                ((LabOrderFragmentContainer) getParentFragment()).setAppointment_type(appointmentTypeNames.get(0)
                        .replace(" ", "_").toUpperCase());
            }
        });

        // The adapter below shares this list, and the listener indexes it by spinner position, so
        // positions match only while the list is unchanged.
        memberList = ((XtrMasterScreen) activity).getFamilyList().getMemberList();

        memberAdapter = new SpinnerAdapter<>(activity, R.layout.spinner_selected_item
                , R.layout.spinner_dropdown_item, memberList);
        familyMemberSpinner.setAdapter(memberAdapter);
        // The fallback reads index 0, so it needs at least one member in the list.
        familyMemberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                ((LabOrderFragmentContainer) getParentFragment()).setSelectedMember(memberList
                        .get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ((LabOrderFragmentContainer) getParentFragment()).setSelectedMember(memberList
                        .get(0));
            }
        });

        // Seeds the parent with the current time, so preferredDate and orderDate are set even if
        // the user never opens the picker.
        initDateTimePicker(new Date());
    }

    /**
     * Builds a new picker each time, starting at the given date, and immediately writes that date
     * to the text field and the parent before the user picks anything.
     */
    private void initDateTimePicker(Date date) {
        childFragmentManager = getChildFragmentManager();
        dateTimePicker = XtrDateTimePicker.newInstance(getString(R.string.Date_And_Time), date);
        dateTimePicker.setOnDateTimeSetListener(BasicDetailsLabOrderFragment.this);
        updateDateTimeText(date);
    }

    private void updateDateTimeText(Date date) {
        // The shown text uses the default locale. 14:05 on 3 March shows as "03 Mar, 02:05 PM". The
        // service string, in English, adds the year and seconds.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM, hh:mm a");
        // Locale.ENGLISH keeps the month and AM/PM names in English on any device locale, unlike
        // the shown text.
        SimpleDateFormat serviceDateTimeFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        // The parent's fields are assigned directly here. onClick later reads orderDate so the
        // picker reopens at the last chosen value.
        dateTimeValue.setText(dateTimeFormat.format(date));
        ((LabOrderFragmentContainer) getParentFragment()).preferredDate = serviceDateTimeFormat.format(date);
        ((LabOrderFragmentContainer) getParentFragment()).orderDate = date;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Only a click on the date value (txtRight) opens the picker. The call to super.onClick runs
     * for every click, including this one.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtRight) {
            // Reopens at the stored date, or at the current time if the parent has none. In both
            // cases initDateTimePicker rewrites the text and the parent fields before the dialog
            // appears.
            if (((LabOrderFragmentContainer) getParentFragment()).orderDate != null) {
                initDateTimePicker(((LabOrderFragmentContainer) getParentFragment()).orderDate);
            } else
                initDateTimePicker(new Date());
            // Shown through the child fragment manager captured in initDateTimePicker, using
            // logTag as the tag.
            dateTimePicker.show(childFragmentManager, logTag);
        }
        super.onClick(view);
    }

    @Override
    public void DateTimeSet(Date date) {
        updateDateTimeText(date);
    }
}
