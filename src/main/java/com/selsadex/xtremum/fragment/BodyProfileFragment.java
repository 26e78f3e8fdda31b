/*
 * Shows and edits a member's body vitals (blood group, height, weight, BMI, glucose and blood
 * pressure) as one page of the profile-completion tabs, and must be hosted in
 * ProfileCompletionTabFragment because the parent fragment is cast to it. onCreateView binds the
 * views. onActivityCreated loads vital definitions, fills fields and "updated on" timestamps from
 * the selected member, and loads the blood group spinner on a worker thread. Height is held in
 * centimetres and edited through a feet/inch picker, and every weight or height change recomputes
 * bmi. On Next the member is subscribed to this observer before its setters run, so property
 * callbacks can collect changed vitals in pendingVitalMap. A background thread then stores them
 * while the tabs move on.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalGroup;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BodyProfileFragment extends BaseFragment implements View.OnClickListener, MemberPropertyObserver
{
    private RelativeLayout bloodGroupLayout, heightLayout, bmiLayout;
    private EditText weightInput, glucoseInput, systolicInput, diastolicInput;
    private Button nextButton, previousButton, weightUnitButton, glucoseUnitButton, systolicUnitButton,
            diastolicUnitButton;

    /**
     * Clickable height cell; it shows feet and inches and opens the picker dialog, while the value
     * kept for saving is the centimetre string in height.
     */
    XtrTextView heightValue;
    private XtrTextView bloodGroupValue, bmiValue;
    private XtrTextView bmiLabel, heightLabel, bloodGroupLabel;
    private XtrTextView heightTimestamp, weightTimestamp, bmiTimestamp, glucoseTimestamp, systolicTimestamp,
            diastolicTimestamp;

    /**
     * Raw weight text, kept current by the weight input's watcher and read by updateBmi.
     */
    String weight;
    /**
     * Height in centimetres as a string, taken from the member or computed from the picker's feet
     * and inches.
     */
    String height;
    /**
     * "0" marks that no BMI could be computed; both the timestamp display and the save step skip
     * BMI in that case.
     */
    private String bmi = "0";

    /**
     * Created on the main thread in onActivityCreated, so work posted to it from the worker thread
     * runs where views may be touched.
     */
    Handler handler;
    /**
     * Index 0 holds a "Select" placeholder with id -1, added before the adapter is built.
     */
    ArrayList<Mlov> bloodGroupList;
    SpinnerAdapter<Mlov> bloodGroupAdapter;
    Spinner bloodGroupSpinner;
    private Member member;
    Context context;
    private DatabaseHandler databaseHandler;

    // Vital group map
    private HashMap<Integer, VitalGroup> vitalGroupMap;
    // Vitals map used to update; holds newly added or updated values
    private HashMap<String, PatientVital> pendingVitalMap;
    // Vitals map keyed by vital code
    private HashMap<String, PHRVital> phrVitalMap;


    /**
     * Empty public constructor, which the platform needs to re-create the fragment.
     */
    public BodyProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_body_profile,container, false);

        bloodGroupLayout = (RelativeLayout) view.findViewById(R.id.rltBloodGroup);
        heightLayout = (RelativeLayout) view.findViewById(R.id.rltHeight);
        bmiLayout = (RelativeLayout) view.findViewById(R.id.rltBMI);


        // The blood group row shows the spinner and the right-hand text together, so both are made
        // visible here.
        bloodGroupSpinner = (Spinner) bloodGroupLayout.findViewById(R.id.spinner);
        bloodGroupSpinner.setVisibility(View.VISIBLE);
        bloodGroupLabel = (XtrTextView) bloodGroupLayout.findViewById(R.id.txtLeft);
        bloodGroupValue = (XtrTextView) bloodGroupLayout.findViewById(R.id.txtRight);
        bloodGroupValue.setVisibility(View.VISIBLE);

        heightLabel = (XtrTextView) heightLayout.findViewById(R.id.txtLeft);
        heightValue = (XtrTextView) heightLayout.findViewById(R.id.txtRight);
        heightTimestamp = (XtrTextView) heightLayout.findViewById(R.id.txtTimestamp);
        heightValue.setVisibility(View.VISIBLE);

        bmiLabel = (XtrTextView) bmiLayout.findViewById(R.id.txtLeft);
        bmiValue = (XtrTextView) bmiLayout.findViewById(R.id.txtRight);
        bmiTimestamp = (XtrTextView) bmiLayout.findViewById(R.id.txtTimestamp);
        bmiValue.setVisibility(View.VISIBLE);

        weightInput = (EditText)view.findViewById(R.id.edtWeight);
        glucoseInput = (EditText)view.findViewById(R.id.edtGlucose);
        systolicInput = (EditText)view.findViewById(R.id.edtSystolic);
        diastolicInput = (EditText)view.findViewById(R.id.edtDiastolic);

        weightTimestamp = (XtrTextView) view.findViewById(R.id.txtWeightTimestamp);
        glucoseTimestamp = (XtrTextView) view.findViewById(R.id.txtGlucoseTimestamp);
        systolicTimestamp = (XtrTextView) view.findViewById(R.id.txtSystolicTimestamp);
        diastolicTimestamp = (XtrTextView) view.findViewById(R.id.txtDiastolicTimestamp);

        nextButton = (Button)view.findViewById(R.id.btnNext);
        previousButton = (Button)view.findViewById(R.id.btnPrevious);
        weightUnitButton = (Button)view.findViewById(R.id.btnWeightUnit);
        glucoseUnitButton = (Button)view.findViewById(R.id.btnGlucoseUnit);
        systolicUnitButton = (Button)view.findViewById(R.id.btnSystolicUnit);
        diastolicUnitButton = (Button)view.findViewById(R.id.btnDiastolicUnit);

        return  view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application context doubles as CoreSystemContext, the source of the database handler
        // and patient vitals storage.
        context = getActivity().getApplicationContext();
        databaseHandler = ((CoreSystemContext) context).getDbHandler();
        handler = new Handler();
        // Saved for onClick; the Next button writes all edited values into this member.
        member = ((ProfileCompletionTabFragment) getParentFragment()).getSelectedMember();

        pendingVitalMap = new HashMap<String, PatientVital>();
        // Vital groups are keyed by vital id and PHR vitals by vital code; the where clauses keep
        // only rows not marked deleted.
        vitalGroupMap = new VitalGroup().getVitalGroupMapByVitalId(" where isDeleted = 0", false);
        phrVitalMap = new PHRVital().getPHRVitalMapSortByVitalCode(" where is_deleted = 0", false);

        bloodGroupLabel.setText(getString(R.string.BloodGroup));
        heightLabel.setText(getString(R.string.Height));
        bmiLabel.setText(getString(R.string.BMI));

        heightValue.setText(getString(R.string.Select));

        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        glucoseInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        diastolicInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        systolicInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Requires WGT, GLC, BPS and BPD entries in phrVitalMap; a missing code makes get return
        // null and the call throw.
        weightUnitButton.setText(phrVitalMap.get("WGT").getVitalunit());
        glucoseUnitButton.setText(phrVitalMap.get("GLC").getVitalunit());
        systolicUnitButton.setText(phrVitalMap.get("BPS").getVitalunit());
        diastolicUnitButton.setText(phrVitalMap.get("BPD").getVitalunit());

        // Each edit copies the text into weight and recomputes bmi, so the BMI label follows
        // typing.
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
                weight = s.toString();
                updateBmi();
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });

        // Populate vitals data
        final Member selectedMember = ((ProfileCompletionTabFragment) getParentFragment()).getSelectedMember();
        if (selectedMember != null) {
            LinkedHashMap<String, ArrayList<PatientVital>> patientVitalMap = ((CoreSystemContext) context)
                    .getPatientVitalsFromStorage(selectedMember.getPatientId()).getPatientVitalsMapByVitalCode();

            // Filling the input also fires the watcher, but height is not loaded yet at that
            // point, so the BMI from that call may be "0".
            weight = selectedMember.getWeight();
            if (!DeviceUtilities.isNullOrEmpty(weight)) {
                weightInput.setText(weight);
                setVitalTimestamp(weightTimestamp, patientVitalMap, "WGT");
            }

            height = selectedMember.getHeight();
            // An empty array means no stored height; otherwise it holds feet then inches.
            final Integer[] feetAndInches = getHeightFeetAndInches();
            if (feetAndInches.length > 0)
            {
                heightValue.setText(feetAndInches[0] + " Ft " + feetAndInches[1] + " In");
                setVitalTimestamp(heightTimestamp, patientVitalMap, "HGT");
            }

            // Recomputes now that both weight and height are loaded; the watcher alone misses this
            // when weight is empty or height came later.
            updateBmi();
            if (bmi != null && !bmi.equals("0")) {
                setVitalTimestamp(bmiTimestamp, patientVitalMap, "BMI");
            }

            // A null, empty or "0.0" value counts as no reading, so the field and its timestamp
            // stay blank.
            if (!DeviceUtilities.isNullOrEmpty(selectedMember.getSystolic()) && !selectedMember.getSystolic().equals("0.0")) {
                systolicInput.setText(selectedMember.getSystolic());
                setVitalTimestamp(systolicTimestamp, patientVitalMap, "BPS");
            }

            if (!DeviceUtilities.isNullOrEmpty(selectedMember.getDiastolic()) && !selectedMember.getDiastolic().equals("0.0")) {
                diastolicInput.setText(selectedMember.getDiastolic());
                setVitalTimestamp(diastolicTimestamp, patientVitalMap, "BPD");
            }

            if (!DeviceUtilities.isNullOrEmpty(selectedMember.getGlucose()) && !selectedMember.getGlucose().equals("0.0"))
            {
                glucoseInput.setText(selectedMember.getGlucose());
                setVitalTimestamp(glucoseTimestamp, patientVitalMap, "GLC");
            }

            // Populate blood group data
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Fetch blood group list
                    bloodGroupList = new Mlov().getMlovList("Bloodgroup");
                    final Mlov mlov = new Mlov();
                    mlov.setMlov_id(-1);
                    mlov.setValue(getString(R.string.Select));
                    bloodGroupList.add(0, mlov);
                    // Initialize adapter
                    bloodGroupAdapter = new SpinnerAdapter<Mlov>(context, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item, bloodGroupList );

                    // Runs the adapter setup on the handler's main thread after a 1000 ms delay,
                    // because the spinner is a view.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set adapter
                            bloodGroupSpinner.setAdapter(bloodGroupAdapter);
                            // Update selected blood group
                            long selectedBloodGroupId = selectedMember.getBloodGroupId();
                            // Ids of 0 or less leave the "Select" placeholder chosen.
                            if (selectedBloodGroupId > 0) {
                                int selectedGroupPosition = bloodGroupAdapter.getPositionByMlovId(selectedBloodGroupId);
                                bloodGroupSpinner.setSelection(selectedGroupPosition);
                            }
                        }
                    }, 1000l);
                }
            }).start();

        }

        heightValue.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
    }
    /**
     * Converts centimetres to inches, then splits into whole feet and leftover whole inches; for
     * example 170 cm is about 66.9 in, giving 5 ft and 6 in because both casts truncate.
     */
    private Integer[] getHeightFeetAndInches() {
        Integer[] feetAndInches = new Integer[0];
        if (!DeviceUtilities.isNullOrEmpty(height)) {
            feetAndInches = new Integer[] {
                    (int)(DeviceUtilities.convertCmToInch(Float.parseFloat(height)) / 12.0), // Feet
                    (int) (DeviceUtilities.convertCmToInch(Float.parseFloat(height)) % 12.0)          // Inches
            };
        }
        return feetAndInches;
    }

    /**
     * Computes BMI only when both weight and height text exist; missing text or a parse failure
     * yields "0". The label is always rewritten with the BMI unit, so phrVitalMap must hold a BMI
     * entry.
     */
    final void updateBmi() {
        if (!DeviceUtilities.isNullOrEmpty(weight) && !DeviceUtilities.isNullOrEmpty(height)) {
            try {
                bmi = DeviceUtilities.calculateBMI(Float.parseFloat(height), Float.parseFloat(weight));
            } catch (NumberFormatException e) {
                bmi = "0";
            }
        }
        else {
            bmi = "0";
        }
        bmiValue.setText(bmi + " " + phrVitalMap.get("BMI").getVitalunit());
    }
    /**
     * Shows the newest reading's update time for one vital code. It sorts that code's list in
     * place, so the list inside patientVitalMap is reordered too. With no list or an empty list
     * the view is left as it was.
     */
    private void setVitalTimestamp(XtrTextView timestampView, LinkedHashMap<String, ArrayList<PatientVital>> patientVitalMap, String vitalCode) {
        ArrayList<PatientVital> vitalList = patientVitalMap.get(vitalCode);
        PatientVital latestVital = null;
        if (vitalList != null && vitalList.size() > 0) {
            Collections.sort(vitalList, new Comparator<PatientVital>() {
                @Override
                public int compare(PatientVital o1, PatientVital o2) {
                    String oldDate = o1.getUpdatedDate();
                    String newDate = o2.getUpdatedDate();

                    // Convert string date to date
                    Date oldDateObj = DeviceUtilities.getDateFromString(oldDate, "dd MMM, yyyy hh:mm:ss a");
                    Date newDateObj = DeviceUtilities.getDateFromString(newDate, "dd MMM, yyyy hh:mm:ss a");

                    // Comparing the second date to the first gives descending order, so index 0 is
                    // the most recent reading.
                    return newDateObj.compareTo(oldDateObj);
                }
            });

            // Select latest vital
            latestVital = vitalList.get(0);
        }
        // If vital non null; set updated timestamp
        if (latestVital != null) {
            // The stored date carries seconds; they are dropped here by reformatting to the
            // shorter pattern.
            timestampView.setVisibility(View.VISIBLE);
            // Format updated date
            String formattedTimestamp;
            formattedTimestamp = DeviceUtilities.changeDateFormat(
                    latestVital.getUpdatedDate(),
                    "dd MMM, yyyy hh:mm:ss a",
                    "dd MMM, yyyy hh:mm a");
            timestampView.setText(getString(R.string.UpdatedOn) + " " + formattedTimestamp);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The height cell opens a feet/inch picker whose Done button writes both the display text
        // and the centimetre value.
        if (v == heightValue)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
            View view = inflater.inflate(R.layout.dialog_height_picker, null);
            final NumberPicker feetPicker = (NumberPicker) view.findViewById(R.id.npFoot);
            final NumberPicker inchPicker = (NumberPicker) view.findViewById(R.id.npInch);
            Button btnDialogDone=(Button) view.findViewById(R.id.btnDone);
            // Feet range from 1 to 7 and inches from 0 to 11.
            feetPicker.setMinValue(1);
            feetPicker.setMaxValue(7);
            inchPicker.setMinValue(0);
            inchPicker.setMaxValue(11);

            Integer[] feetAndInches = getHeightFeetAndInches();
            // Starts the pickers at the current height when one is known; otherwise they keep
            // their defaults.
            if (feetAndInches.length > 0) {
                feetPicker.setValue(feetAndInches[0]);
                inchPicker.setValue(feetAndInches[1]);
            }

            btnDialogDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String height = feetPicker.getValue()+" Ft " +  inchPicker.getValue()+" In ";
                    heightValue.setText(height);
                    // Converts back to centimetres for storage, for example 5 ft 6 in becomes 66
                    // in and then about 167.6 cm.
                    BodyProfileFragment.this.height = DeviceUtilities.convertInchToCm(DeviceUtilities.convertFootToInch(feetPicker.getValue()) + inchPicker.getValue());

                    updateBmi();
                    dialog.dismiss();
                }
            });

            dialog.setCustomView(view);
            dialog.setCancelable(true);
            dialog.show(getChildFragmentManager(), "HeightPicker");
        }
        else if (v == nextButton)
        {
            // Subscribing before the setters run lets each property change reach
            // updateMemberPropertyChange and be queued in pendingVitalMap.
            member.subscribe(this);
            Mlov selectedBloodGroup = (Mlov) bloodGroupSpinner.getSelectedItem();
            // The -1 placeholder means nothing was chosen, so the stored blood group is kept.
            if(selectedBloodGroup != null && selectedBloodGroup.getMlov_id() != -1) {
                member.setBloodGroupId(selectedBloodGroup.getMlov_id());
                member.setBloodGroup(selectedBloodGroup.getValue());
            }
            if (!DeviceUtilities.isNullOrEmpty(height)) {
                member.setHeight(height);
            }
            // This local shadows the field and reads the input directly at click time.
            String weight = weightInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(weight)) {
                member.setWeight(weight);
            }
            // Saves BMI only when a real value was computed, never the "0" marker.
            if (!DeviceUtilities.isNullOrEmpty(bmi) && !bmi.equals("0")) {
                member.setBMI(bmi);
            }

            String glucose = glucoseInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(glucose)) {
                // Float.valueOf normalises the text, so "120" is stored as "120.0", the same form
                // that the "0.0" checks compare against.
                member.setGlucose("" + Float.valueOf(glucose));
            }

            String systolic = systolicInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(systolic)) {
                member.setSystolic("" + Float.valueOf(systolic));
            }

            String diastolic = diastolicInput.getText().toString();
            if (!DeviceUtilities.isNullOrEmpty(diastolic)) {
                member.setDiastolic("" + Float.valueOf(diastolic));
            }

            // Called after every setter, so the member is added with all the edited values.
            member.add();

            // Start vital update
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (pendingVitalMap.size() > 0) {
                        ((CoreSystemContext) context).getPatientVitalsFromStorage(member.getPatientId())
                                .add(new ArrayList<PatientVital>(pendingVitalMap.values()), null);
                    }
                }
            }).start();

            ((ProfileCompletionTabFragment)getParentFragment()).moveToNextPage();
        }
        else if (v == previousButton)
        {
            ((ProfileCompletionTabFragment)getParentFragment()).moveToPreviousPage();
        }
    }

    @Override
    public void updateMemberProfileImage(byte[] imageData) {
    }

    @Override
    public void updateMemberPropertyChange(String vitalCode, String oldValue, String newValue) {
        // Only codes with a PHR vital definition produce a record; other property changes are
        // ignored.
        if (phrVitalMap.containsKey(vitalCode)) {

            // Queues a record when a value is newly filled in, or when the new value is not "0.0"
            // and differs from the old one. For example, old "60.0" and new "62.5" is queued,
            // while a new "0.0" is skipped unless the old value was empty.
            if ((DeviceUtilities.isNullOrEmpty(oldValue) && !DeviceUtilities.isNullOrEmpty(newValue)) || (!newValue.equalsIgnoreCase("0.0") && !oldValue.equals(newValue))) {
                PHRVital phrVital = phrVitalMap.get(vitalCode);
                // Prepare vital object
                PatientVital phrVitalObj = new PatientVital();
                phrVitalObj.setVitalId(phrVital.getVitalId());
                phrVitalObj.setVitalCode(phrVital.getVitalCode());
                phrVitalObj.setAbnormal(false);
                phrVitalObj.setDeleted(false);
                phrVitalObj.setLastTimestamp(null);
                // Requires a group entry for the vital's id in vitalGroupMap.
                phrVitalObj.setGroupId(vitalGroupMap.get(phrVital.getVitalId()).getGroupId());
                // Format updated date before storing
                String updatedDate = DeviceUtilities.changeDateFormat(
                        new Date(),
                        "dd MMM, yyyy hh:mm:ss a").toString();
                phrVitalObj.setUpdatedDate(updatedDate);
                phrVitalObj.setVitalValue(Float.parseFloat(newValue));
                phrVitalObj.setVitalType(Mlov.getHandler().getMlovCodeByMlovId("" + phrVital.getVitalTypeId()));
                // Keyed by vital code, so changing the same vital again replaces the earlier
                // queued record.
                pendingVitalMap.put(phrVitalObj.getVitalCode(), phrVitalObj);
            }
        }
    }
}
