/*
 * Shows one group of patient vitals for a single date, lets the user switch that view into an
 * editor, or lets them record new readings on horizontal meter trackers, and saves the result
 * through the host activity's vital list. The caller sets the action, group id and name, date, the
 * date's entries and the nested parent fragment before the fragment is attached, because
 * onActivityCreated reads them to pick display or add mode. The header's right button either turns
 * the display into an editor or calls saveVitals. saveVitals reads each tracker row back from the
 * add/edit container, turns it into PatientVital entries through collectVital, and hands them to
 * the vital list with this fragment as the listener. The success and error callbacks then close
 * the screen, and a success also refreshes the parent fragment.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Mlov;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalDetails;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrHorizontalMeterView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.datetimepicker.XtrOnDateTimeSetListener;
import com.selsadex.view.custom.datetimepicker.XtrSimpleDateTimePicker;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VitalsAction;
import com.selsadex.xtremum.XtrMasterScreen;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Acts as its own listener for the header buttons, the date value click, the date/time picker
 * result and the notifications after a save.
 */
public class HealthTrendsEditFragment extends BaseFragment implements
		View.OnClickListener, XtrObjectNotifyListener,
		XtrHeaderView.HeaderViewActionListener, XtrOnDateTimeSetListener {

	/**
	 * Implemented by the nested parent fragment, which onActivityCreated casts to this type;
	 * notifyObjectOnSucess calls it with 0 after a save succeeds.
	 */
	public interface OnFragmentRefreshListener {
		public void onFragmentRefreshs(int n);
	}

	private Context context;

	private DatabaseHandler dbHandler;
	private LayoutInflater inflater;
	private XtrHeaderView headerView;
	/**
	 * Entries keyed by vital id in insertion order. In add mode it first holds the latest values
	 * shown on the trackers and is rebuilt at save; in edit mode it holds the selected date's
	 * entries, which collectVital then updates in place.
	 */
	private LinkedHashMap<Integer, PatientVital> vitalsToSave;
	/**
	 * Used only in edit mode: the entries taken from tracker rows and the BMI row, plus the loaded
	 * entries that had no row, all of which are sent to the vital list.
	 */
	private LinkedHashMap<Integer, PatientVital> editedVitals;
	/**
	 * Vital definitions keyed by vital id. onActivityCreated reloads this from the database for
	 * the selected group, replacing anything passed to the setter.
	 */
	protected HashMap<Integer, VitalDetails> selectedVitalsDetails;
	private ScrollView vitalsScrollView;
	private ScrollView addEditScrollView;
	private LinearLayout vitalsContainer;
	private LinearLayout addEditContainer;
	/**
	 * Normal BMI range, copied from the BMI vital's from/to values in showTrackers. Both stay 0
	 * until a BMI vital is met, so only a computed BMI of 0 counts as normal before that.
	 */
	float minNormalBmi = 0;
	float maxNormalBmi = 0;

	private String bmiUnit = "";
	/**
	 * Timestamp in "dd MMM, yyyy hh:mm:ss a" written to every saved entry; the right button
	 * refuses to save while it is empty.
	 */
	private String dateTimeText = "";

	private String lastUpdatedDate = null;

	public VitalsAction getAction() {

		return action;
	}

	public void setAction(VitalsAction action) {
		this.action = action;
	}

	private RelativeLayout bmiLayout;
	private RelativeLayout dateTimeLayout;
	private XtrTextView bmiLabel;
	private XtrTextView bmiValue;
	private XtrTextView dateTimeLabel;
	private XtrTextView dateTimeValue;

	/**
	 * Non-deleted PHR vitals keyed by vital code; getVitalLabel reads the display labels from
	 * here.
	 */
	private LinkedHashMap<String, PHRVital> phrVitalsByCode;

	protected int selectedVitalGroupId;
	protected String selectedVitalGroupName;
	protected Date selectedDate;
	/**
	 * The entries recorded at the selected date. Edit mode copies them into vitalsToSave under the
	 * same keys and then looks them up by vital id, so those keys must be the vitals' ids.
	 */
	protected LinkedHashMap<Integer, PatientVital> selectedVitalsByDate;
	private Activity hostActivity;

	private VitalsAction action;

	public int getSelectedVitalGroupId() {
		return selectedVitalGroupId;
	}

	public void setSelectedVitalGroupId(int selectedVitalGroupId) {
		this.selectedVitalGroupId = selectedVitalGroupId;
	}

	public String getSelectedVitalGroupName() {
		return selectedVitalGroupName;
	}

	public void setSelectedVitalGroupName(String selectedVitalGroupName) {
		this.selectedVitalGroupName = selectedVitalGroupName;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	public HashMap<Integer, VitalDetails> getSelectedVitalsDetails() {
		return selectedVitalsDetails;
	}

	public void setSelectedVitalsDetails(
			HashMap<Integer, VitalDetails> selectedVitalsDetails) {
		this.selectedVitalsDetails = selectedVitalsDetails;
	}

	public LinkedHashMap<Integer, PatientVital> getSelectedvitalsByDate() {
		return selectedVitalsByDate;
	}

	public void setSelectedvitalsByDate(
			LinkedHashMap<Integer, PatientVital> selectedvitalsByDate) {
		this.selectedVitalsByDate = selectedvitalsByDate;
	}

	/**
	 * Cast to OnFragmentRefreshListener in onActivityCreated so that a successful save can refresh
	 * it.
	 */
	private Fragment nestedParentFragment;

	public Fragment getNestedParentFragment() {
		return nestedParentFragment;
	}

	public void setNestedParentFragment(Fragment nestedParentFragment) {
		this.nestedParentFragment = nestedParentFragment;
	}

	OnFragmentRefreshListener refreshListener;

	/**
	 * Keeps the inflater because the row views are inflated later. The BMI and date/time panels
	 * share one row layout, so each panel's left and right text views are found inside that panel.
	 * Tapping the date value opens the picker.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_health_trends_edit,
				container, false);
		/* initialize the header view */
		headerView = (XtrHeaderView) rootView.findViewById(R.id.inHeader);

		headerView.setActionListener(this);
		headerView.setActionListener(this);
		/* get the vitals scroll view */
		vitalsScrollView = (ScrollView) rootView
				.findViewById(R.id.scrollVitalsContainer);

		/* get the vitals container */
		vitalsContainer = (LinearLayout) rootView
				.findViewById(R.id.lnrVitalsContainer);

		/* get the add/edit vitals scroll view */
		addEditScrollView = (ScrollView) rootView
				.findViewById(R.id.scrollVitalsAddEditContainer);

		/* get the add/edit vitals container */
		addEditContainer = (LinearLayout) rootView
				.findViewById(R.id.lnrVitalsAddEditContainer);

		/* get the BMI layout */
		bmiLayout = (RelativeLayout) rootView.findViewById(R.id.rltBMI);

		/* get the Date and time layout */
		dateTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rltDateTime);

		/* get the BMI label */
		bmiLabel = (XtrTextView) bmiLayout.findViewById(R.id.txtLeft);

		/* get the BMI value */
		bmiValue = (XtrTextView) bmiLayout.findViewById(R.id.txtRight);

		/* get the date and time label */
		dateTimeLabel = (XtrTextView) dateTimeLayout.findViewById(R.id.txtLeft);

		/* get the date and time value */
		dateTimeValue = (XtrTextView) dateTimeLayout
				.findViewById(R.id.txtRight);
		/* set the date and time value click */
		dateTimeValue.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The database handler, vital definitions and PHR labels must be loaded before showSingleVital
	 * or loadLatestVitals runs, because both build labelled rows from them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		hostActivity = getActivity();
		// The application context is expected to be a CoreSystemContext, which supplies the
		// database handler.
		dbHandler = ((CoreSystemContext) this.context).getDbHandler();
		vitalsToSave = new LinkedHashMap<>();
		editedVitals = new LinkedHashMap<>();
		selectedVitalsDetails = dbHandler
				.getVitalDetailsMapByGroupId(selectedVitalGroupId);
		phrVitalsByCode = new PHRVital().getPHRVitalMapSortByVitalCode(
				" where is_deleted = 0", false);
		headerView.setHeaderTitle(selectedVitalGroupName);
		// Display mode hides the BMI and date values and lists the stored readings. Add mode shows
		// editable trackers stamped with the current time. Any other action leaves both containers
		// empty here.
		if (action == VitalsAction.DISPLAYSINGLEVITAL) {
			/* set the vitals group in the header */
			headerView.setRightButtonAction(getString(R.string.Edit));
			bmiValue.setVisibility(View.GONE);
			dateTimeValue.setVisibility(View.GONE);
			showSingleVital();
		} else if (action == VitalsAction.ADD) {
			headerView.setRightButtonAction(getString(R.string.Save));
			bmiValue.setVisibility(View.VISIBLE);
			dateTimeValue.setVisibility(View.VISIBLE);
			dateTimeLabel.setText(getString(R.string.Date_And_Time));
			// The stored text keeps seconds for later parsing, while the on-screen value is shown
			// to the minute.
			CharSequence string = DeviceUtilities
					.changeDateFormat(new Date(), "dd MMM, yyyy hh:mm:ss a")
					.toString();
			dateTimeText = string.toString();
			dateTimeValue.setText(DeviceUtilities.changeDateFormat(new Date(),
					"dd MMM, yyyy hh:mm a").toString());
			loadLatestVitals();
		}
		// A parent fragment that does not implement the interface makes the cast fail, and the
		// error is rethrown naming the host activity. A null parent passes the cast and leaves
		// refreshListener null.
		try {
			refreshListener = (OnFragmentRefreshListener) getNestedParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(hostActivity.toString()
					+ " must implement OnFragmentRefreshListener");
		}
	}

	/**
	 * Clears the list and builds one date block: a date/time row when selectedDate is set, then
	 * one read-only row per entry with label, value and unit. The block goes in at index 0 of the
	 * list.
	 */
	private void showSingleVital() {

		vitalsScrollView.setVisibility(View.VISIBLE);
		addEditScrollView.setVisibility(View.GONE);
		vitalsContainer.removeAllViews();
		View dateItemView = inflater.inflate(R.layout.row_vital_container, null);
		XtrTextView seperator = (XtrTextView) dateItemView
				.findViewById(R.id.txtDate);
		seperator.setVisibility(View.GONE);
		LinearLayout dateVitalLayout = (LinearLayout) dateItemView
				.findViewById(R.id.lnrVitalForDate);
		if (selectedDate != null) {
			View vitalView = inflater
					.inflate(R.layout.row_vital_single, null);
			XtrTextView txtVitalTitle = (XtrTextView) vitalView
					.findViewById(R.id.txtVitalTitle);
			XtrTextView txtVitalValue = (XtrTextView) vitalView
					.findViewById(R.id.txtVitalValue);
			ImageView imgNext = (ImageView) vitalView
					.findViewById(R.id.imgNext);
			txtVitalTitle.setTextColor(getResources().getColor(
					R.color.tab_indicator_text_color));
			txtVitalTitle.setText(getString(R.string.Date_And_Time));
			CharSequence date = DeviceUtilities.changeDateFormat(
					selectedDate, "dd MMM, yyyy hh:mm a");
			txtVitalValue.setText(date);
			imgNext.setVisibility(View.GONE);

			dateVitalLayout.addView(vitalView);
		}
		ArrayList<Integer> keysList = new ArrayList<Integer>(
				selectedVitalsByDate.keySet());
		for (int i = 0; i < keysList.size(); i++) {
			int key = keysList.get(i);
			PatientVital patientVital = selectedVitalsByDate.get(key);
			VitalDetails vitalItem = selectedVitalsDetails.get(patientVital
					.getVitalId());
			View vitalView = inflater.inflate(R.layout.row_vital_single, null);
			XtrTextView txtVitalTitle = (XtrTextView) vitalView
					.findViewById(R.id.txtVitalTitle);
			XtrTextView txtVitalValue = (XtrTextView) vitalView
					.findViewById(R.id.txtVitalValue);
			ImageView imgNext = (ImageView) vitalView
					.findViewById(R.id.imgNext);
			XtrTextView unitTextView = (XtrTextView) vitalView
					.findViewById(R.id.txtVitalUnit);
			View vLineView = vitalView.findViewById(R.id.hline_first);

			txtVitalTitle.setTextColor(getResources().getColor(
					R.color.tab_indicator_text_color));
			imgNext.setVisibility(View.GONE);

			unitTextView.setVisibility(View.VISIBLE);

			txtVitalTitle.setText(getVitalLabel(vitalItem.getVitalCode()));

			float value = patientVital != null ? patientVital.getVitalValue()
					: 0.0f;

			if (value >= vitalItem.getFromValue()
					&& value <= vitalItem.getToValue()) {
				// values in the normal range are not highlighted here
			}

			// Whole numbers are shown without a fraction: 72.0 is shown as "72", while 72.5 stays
			// "72.5".
			if (value % 1 == 0)
				txtVitalValue.setText((int) value + "");
			else
				txtVitalValue.setText(String.valueOf(value));

			unitTextView.setText(vitalItem.getVitalUnit());

			// Only the last row drops its separator line, so the block ends without a trailing
			// divider.
			if (i == keysList.size() - 1)
				vLineView.setVisibility(View.GONE);
			else
				vLineView.setVisibility(View.VISIBLE);

			dateVitalLayout.addView(vitalView);

		}
		vitalsContainer.addView(dateItemView, 0);
	}

	/**
	 * Prefers the PHR vital's description and falls back to its name when the description is null
	 * or empty.
	 */
	private String getVitalLabel(String vitalCode) {
		PHRVital vital = phrVitalsByCode.get(vitalCode);
		String vitalLabel = vital.getDescription();
		if (TextUtils.isEmpty(vitalLabel))
			vitalLabel = vital.getVitalName();
		return vitalLabel;
	}

	/**
	 * Plays two roles. From display mode it switches to edit mode, stamps the form with the
	 * selected date and shows trackers filled with that date's entries. In add or edit mode it
	 * saves, unless no date/time has been chosen.
	 */
	@Override
	public void onRightButtonActionClick() {
		if (action == VitalsAction.DISPLAYSINGLEVITAL) {
			action = VitalsAction.EDIT;
			headerView.setRightButtonAction(getString(R.string.Save));
			bmiValue.setVisibility(View.VISIBLE);
			dateTimeValue.setVisibility(View.VISIBLE);
			dateTimeLabel.setText(getString(R.string.Date_And_Time));
			CharSequence date = DeviceUtilities.changeDateFormat(
					selectedDate, "dd MMM, yyyy hh:mm:ss a")
					.toString();
			dateTimeText = date.toString();
			CharSequence date1 = DeviceUtilities.changeDateFormat(
					selectedDate, "dd MMM, yyyy hh:mm a").toString();
			dateTimeValue.setText(date1);

			/** Fill vitals from the list of vitals which added previously **/
			vitalsToSave.clear();
			// The same entry objects are placed in vitalsToSave, so collectVital's later changes
			// apply to the objects the caller passed in.
			ArrayList<Integer> keysList = new ArrayList<Integer>(
					selectedVitalsByDate.keySet());
			for (int i = 0; i < keysList.size(); i++) {
				int key = keysList.get(i);
				PatientVital patientVital = selectedVitalsByDate.get(key);
				vitalsToSave.put(key, patientVital);
			}
			showTrackers(vitalsToSave);
		} else if (action == VitalsAction.ADD || action == VitalsAction.EDIT) {
			// An empty dateTimeText shows a toast and nothing is saved.
			if (dateTimeText != null && dateTimeText.length() > 0)
				saveVitals();
			else
				Toast.makeText(
						context,
						getString(R.string.please_select_Date_And_Time),
						Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Fills the trackers with the latest recorded value of each vital in the
	 * selected group.
	 */

	private void loadLatestVitals() {
		// For each vital in the group, takes the newest recorded entry for that vital's code. A
		// vital with no history gets a blank entry holding only its id, and its tracker then shows
		// the vital's minimum value.
		vitalsToSave.clear();

		XtrMasterScreen activity = (XtrMasterScreen) getActivity();
		LinkedHashMap<String, ArrayList<PatientVital>> vitalsMapByVitalCode = activity
				.getVitalList().getPatientVitalsMapByVitalCode();

		for (VitalDetails vitalDetails : selectedVitalsDetails.values()) {
			PatientVital latestPatientVital = null;
			ArrayList<PatientVital> vitals = vitalsMapByVitalCode
					.get(vitalDetails.getVitalCode());
			if (vitals != null && vitals.size() > 0) {
				// Sorts newest first by comparing the parsed dates in reverse: readings from 1 Mar
				// and 5 Mar come out with 5 Mar at index 0, which is then picked.
				Collections.sort(vitals, new Comparator<PatientVital>() {
					@Override
					public int compare(PatientVital lhs, PatientVital rhs) {
						String date1 = lhs.getUpdatedDate();
						String date2 = rhs.getUpdatedDate();
						Date newdate1 = DeviceUtilities.getDateFromString(date1,
								"dd MMM, yyyy hh:mm:ss a");
						Date newdate2 = DeviceUtilities.getDateFromString(date2,
								"dd MMM, yyyy hh:mm:ss a");
						return newdate2.compareTo(newdate1);
					}
				});
				latestPatientVital = vitals.get(0);
			}
			if (latestPatientVital == null) {
				latestPatientVital = new PatientVital();
				latestPatientVital.setVitalId(vitalDetails.getVitalId());
			}

			vitalsToSave.put(vitalDetails.getVitalId(), latestPatientVital);
		}

		showTrackers(vitalsToSave);
	}

	/**
	 * Builds one tracker row per non-null entry and skips the vital coded "HC". The BMI vital gets
	 * no row; it fills the separate BMI panel instead. Rows are appended to the add/edit container
	 * without clearing it first. saveVitals later reads values back through each row's tag.
	 */
	private void showTrackers(HashMap<Integer, PatientVital> vitalsToShow) {

		vitalsScrollView.setVisibility(View.GONE);
		addEditScrollView.setVisibility(View.VISIBLE);

		/** Fill vitals from the map. */
		for (int vitalId : vitalsToShow.keySet()) {
			VitalDetails vitalDetails = selectedVitalsDetails.get(vitalId);
			PatientVital patientVital = vitalsToShow.get(vitalId);

			if (patientVital != null && !(vitalDetails.getVitalCode().equalsIgnoreCase("HC"))) {
				float weight = patientVital.getVitalValue();
				View rowItemView = inflater
						.inflate(R.layout.horizontal_tracker, null);

				final XtrTextView trackerName = (XtrTextView) rowItemView
						.findViewById(R.id.txtTrackerName);

				/* value */
				final XtrTextView trackerValue = (XtrTextView) rowItemView
						.findViewById(R.id.txtTrackerValue);

				/* units */
				XtrTextView trackerUnit = (XtrTextView) rowItemView
						.findViewById(R.id.txtTrackerUnit);

				trackerName.setText(getVitalLabel(vitalDetails.getVitalCode()));

				// saveVitals and the BMI listener read this tag to learn which vital a row belongs
				// to.
				HashMap<String, String> itemDetails = new HashMap<>();
				itemDetails.put("vitalId", vitalDetails.getVitalId() + "");
				itemDetails.put("vitalCode", vitalDetails.getVitalCode());
				trackerValue.setTag(itemDetails);
				trackerUnit.setText(" " + vitalDetails.getVitalUnit());

				// The BMI vital is matched by name, and continue skips its meter and row. Tagging
				// bmiValue with the vital id marks that the group has BMI. The panel is hidden
				// only while no BMI vital has been seen, so a BMI vital met later in the loop
				// still makes it visible.
				if (vitalDetails.getVitalName().equalsIgnoreCase("BMI")) {
					bmiLayout.setVisibility(View.VISIBLE);
					bmiLabel.setText(vitalDetails.getVitalName());
					minNormalBmi = vitalDetails.getFromValue();
					maxNormalBmi = vitalDetails.getToValue();
					bmiUnit = vitalDetails.getVitalUnit();
					bmiValue.setText("" + vitalDetails.getMinValue());
					bmiValue.setTag(vitalDetails.getVitalId());
					continue;
				} else if (bmiValue.getTag() == null)
					bmiLayout.setVisibility(View.GONE);

				XtrHorizontalMeterView locXHMV_WeightMeter = (XtrHorizontalMeterView) rowItemView
						.findViewById(R.id.hmvTracker);
				locXHMV_WeightMeter.setTag(vitalDetails.getVitalCode());
				locXHMV_WeightMeter.setMinReading(vitalDetails.getMinValue());
				locXHMV_WeightMeter.setMaxReading(vitalDetails.getMaxValue());
				locXHMV_WeightMeter.setSteps(vitalDetails.getSteps());
				locXHMV_WeightMeter.setMinNormalReading(vitalDetails
						.getFromValue());
				locXHMV_WeightMeter.setMaxNormalReading(vitalDetails.getToValue());

				// A stored value above 0 is coloured green inside the normal range and red outside
				// it. A zero or missing value shows the vital's minimum instead, uncoloured.
				if (weight > 0) {
					boolean isValueNormal = locXHMV_WeightMeter
							.isValueNormal(weight);

					if (isValueNormal)
						trackerValue.setTextColor(getResources().getColor(
								R.color.scale_line_green));
					else
						trackerValue.setTextColor(getResources().getColor(
								R.color.scale_line_red));
					trackerValue.setText(String.valueOf(weight));
				} else
					trackerValue.setText("" + vitalDetails.getMinValue());
				// The meter's ranges and steps are set before init, and it is redrawn before the
				// row is shown.
				locXHMV_WeightMeter.init();

				locXHMV_WeightMeter.invalidate();

				addEditContainer.addView(rowItemView);
				/* Setting the listener */
				locXHMV_WeightMeter
						.setHorizontalMeterViewListener(new XtrHorizontalMeterView.HorizontalMeterViewListener() {

							@Override
							public void getScrollPosition(
									XtrHorizontalMeterView paramD_HorizontalMeterView,
									double currentScrollValue,
									boolean isValueNormal) {
								PrxLogger.i("TAG", "VALID, paramDouble = "
										+ currentScrollValue);
								PrxLogger.i("TAG", "VALID, normal = "
										+ isValueNormal);
								if (isValueNormal) {
									trackerValue.setTextColor(getResources()
											.getColor(R.color.scale_line_green));
								} else {
									trackerValue.setTextColor(getResources()
											.getColor(R.color.scale_line_red));
								}
								trackerValue.setText(String
										.valueOf(currentScrollValue));

								// When height or weight moves, scans every row for the height and
								// weight texts and recomputes BMI. For example, height 170 and
								// weight 65 give 170/100 = 1.7, then 65 / 2.89 ≈ 22.49, which is
								// formatted as "22.5".
								if (paramD_HorizontalMeterView.getTag().equals(
										"HGT")
										|| paramD_HorizontalMeterView.getTag()
												.equals("WGT")) {
									float height = (float) 0.0;
									float weight = (float) 0.0;
									int vitalChildCount = addEditContainer
											.getChildCount();
									for (int vi = 0; vi < vitalChildCount; vi++) {
										View addEditChild = addEditContainer
												.getChildAt(vi);
										RelativeLayout vitalItemView = (RelativeLayout) addEditChild
												.findViewById(R.id.lnrHeader);
										// Depends on the row layout placing the value holder as
										// the second child of lnrHeader; saveVitals relies on the
										// same position.
										View relativeLayoutHolder = vitalItemView
												.getChildAt(1);
										TextView trackerValue = (TextView) relativeLayoutHolder
												.findViewById(R.id.txtTrackerValue);
										HashMap<String, String> itemDetails = (HashMap<String, String>) trackerValue
												.getTag();
										String vitalCode = itemDetails
												.get("vitalCode");

										if (vitalCode.equals("HGT")) {
										
											height = Float
													.parseFloat(trackerValue
															.getText()
															.toString());
										}

										else if (vitalCode.equals("WGT"))
										
											weight = Float.parseFloat(trackerValue
													.getText().toString());
									}

									String bmi_str = "0";

									// If either reading is 0, the BMI string stays "0", so the
									// panel shows 0.0 and is coloured against the normal range.
									if (height != 0 && weight != 0) {
										/* BMI value */
										float bmi = (float) 0.0;
										height = height / 100;
										bmi = weight / (height * height);

										// US symbols keep '.' as the decimal separator;
										// Float.parseFloat just below does not accept the comma
										// some locales would produce.
										DecimalFormat df = new DecimalFormat("0.#",
												new DecimalFormatSymbols(Locale.US));
										df.setMaximumFractionDigits(1);
										df.applyPattern("0.#");
										PrxLogger.i("TAG", "BMI, weight = "
												+ weight);
										PrxLogger.i("TAG", "BMI, height = "
												+ height);
										PrxLogger.i("TAG", "BMI, BMI = " + bmi);
										bmi_str = df.format(bmi);
									}
									/* set the bmi value to BMI label */
									float valueToCheck = Float
											.parseFloat(bmi_str);

									if (valueToCheck >= minNormalBmi
											&& valueToCheck <= maxNormalBmi) {
										bmiValue.setTextColor(getResources()
												.getColor(
														R.color.scale_line_green));
									} else {
										bmiValue.setTextColor(getResources()
												.getColor(
														R.color.scale_line_red));
									}
									bmiValue.setText(String.valueOf(valueToCheck));
								}

							}
						});

				/* Set the meter which has given in the map */
				locXHMV_WeightMeter.scrollToWeight(weight);

			}

		}
	}

	/**
	 * 
	 * 
	 * On save, the data from the current view will be added to the map and the
	 * vitals list will be updated
	 */
	private void saveVitals() {

		// Turns every tracker row, then the BMI panel, into an entry through collectVital, and
		// sends the result to the vital list. Add mode first clears vitalsToSave, so the preloaded
		// latest readings are replaced by new entries rather than resent.
		Date lastTimeStamp = null;
		/* add the vitals only */
		if (action == VitalsAction.ADD) {
			vitalsToSave.clear();
		}
		/* edited vitals */
		editedVitals.clear();
		int vitalChildCount = addEditContainer.getChildCount();
		for (int vi = 0; vi < vitalChildCount; vi++) {
			View addEditChild = addEditContainer.getChildAt(vi);
			RelativeLayout vitalItemView = (RelativeLayout) addEditChild
					.findViewById(R.id.lnrHeader);
			View relativeLayoutHolder = vitalItemView.getChildAt(1);
			TextView trackerValue = (TextView) relativeLayoutHolder
					.findViewById(R.id.txtTrackerValue);
			HashMap<String, String> itemDetails = (HashMap<String, String>) trackerValue
					.getTag();
			// The row's vital id comes back from the tag set in showTrackers.
			int vitalId = Integer.parseInt(itemDetails.get("vitalId"));
			VitalDetails vitalDetails = selectedVitalsDetails.get(vitalId);

			/* set vitals to update */
			float value = Float.parseFloat(trackerValue.getText().toString());
			// Edit mode takes the old timestamp from the stored entry of each row; the last row
			// parsed wins, and it selects the entries removed before re-adding.
			if (action == VitalsAction.EDIT) {
				lastTimeStamp = DeviceUtilities.getDateObjectFromString(
						vitalsToSave.get(vitalId).getUpdatedDate(),
						"dd MMM, yyyy hh:mm:ss a");
			}
			collectVital(vitalId, value, vitalDetails.getVitalCode(),
					vitalDetails.getVitalTypeId() + "");
		}

		/*
		 * Add the BMI value when the BMI row has a value and a vital id
		 */
		if (bmiValue.getText().toString().trim().length() > 0
				&& bmiValue.getTag() != null) {
			// The BMI panel is saved whenever it has text and a tag, so if height and weight never
			// moved, the minimum value it was filled with is saved.
			int vitalId = (Integer) bmiValue.getTag();
			VitalDetails vitalDetails = selectedVitalsDetails.get(vitalId);
			collectVital(vitalId,
					Float.parseFloat(bmiValue.getText().toString()),
					vitalDetails.getVitalCode(),
					vitalDetails.getVitalTypeId() + "");
		}
		/** Send datas to add */

		headerView.showProgressBar(true);
		// An edit removes the group's vitals at the old timestamp, then adds the edited entries
		// and the loaded entries without a tracker row. Any other action adds every collected entry.
		if (action == VitalsAction.EDIT) {
			// Entries loaded for the date but without a tracker row, such as "HC", get the new
			// timestamp too, so the whole group moves to the chosen date together.
			for (Integer key : vitalsToSave.keySet()) {
				PatientVital untracked = vitalsToSave.get(key);
				if (untracked != null && !editedVitals.containsKey(key)) {
					untracked.setUpdatedDate(dateTimeText);
					editedVitals.put(key, untracked);
				}
			}
			XtrMasterScreen activity = (XtrMasterScreen) getActivity();
			// The old entries are removed before the edited set is added; the add call reports
			// back to this fragment through the notify methods.
			activity.getVitalList().removeVitalsByDate(selectedVitalGroupId, lastTimeStamp);
			activity.getVitalList().add(
					new ArrayList<PatientVital>(editedVitals.values()), this);
		} else {

			XtrMasterScreen activity = (XtrMasterScreen) getActivity();
			activity.getVitalList().add(
					new ArrayList<PatientVital>(vitalsToSave.values()), this);
		}
	}

	/**
	 * Edit mode updates the existing entry in vitalsToSave, which must already hold this vital id.
	 * Other modes build a fresh, non-deleted, non-abnormal entry for the selected group. Both give
	 * the entry the current dateTimeText.
	 */
	private void collectVital(int vitalId, float value, String vitalCode,
			String vitalTypeId) {
		if (action == VitalsAction.EDIT) {
			PatientVital patientVital = vitalsToSave.get(vitalId);
			lastUpdatedDate = patientVital.getUpdatedDate();
			patientVital.setVitalValue(value);
			// The vital type id is resolved to its code through the Mlov handler.
			patientVital.setVitalType(Mlov.getHandler()
					.getMlovCodeByMlovId(vitalTypeId));

			patientVital.setUpdatedDate(dateTimeText);
			editedVitals.put(vitalId, patientVital);
		} else {
			lastUpdatedDate = null;
			PatientVital patientVital = new PatientVital();
			patientVital.setVitalId(vitalId);
			patientVital.setVitalCode(vitalCode);
			patientVital.setAbnormal(false);
			patientVital.setDeleted(false);
			patientVital.setLastTimestamp(null);
			patientVital.setGroupId(selectedVitalGroupId);
			patientVital.setUpdatedDate(dateTimeText);
			patientVital.setVitalValue(value);
			patientVital.setVitalType(Mlov.getHandler()
					.getMlovCodeByMlovId(vitalTypeId));
			vitalsToSave.put(vitalId, patientVital);
		}
	}

	@Override
	public void onClick(View view) {
		view.getId();
		// The picker starts at the selected date when editing and at the current time otherwise;
		// its result arrives in DateTimeSet.
		if (view == dateTimeValue) {
			if(action == VitalsAction.EDIT)
			XtrSimpleDateTimePicker.make("", selectedDate, HealthTrendsEditFragment.this,
					getActivity().getSupportFragmentManager()).show();
			else
				XtrSimpleDateTimePicker.make("", new Date(), HealthTrendsEditFragment.this,
						getActivity().getSupportFragmentManager()).show();
		}

	}

	/**
	 * The callback may come from another thread, so the UI work runs on the main thread, and is
	 * skipped if the fragment is no longer attached. Add reports "added", any other action
	 * "updated"; the screen then closes and the parent is refreshed with 0.
	 */
	@Override
	public void notifyObjectOnSucess(final Action actionType) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String message = "";
					if (actionType == Action.ADD)
						message = getActivity().getString(
								R.string.vital_added_successfully);
					else
						message = getActivity().getString(
								R.string.vital_updated_successfully);
					DeviceUtilities.showToastWithMessage(
							hostActivity, message);
					headerView.showProgressBar(false);
					getActivity().onBackPressed();
					XtrMasterScreen activity = (XtrMasterScreen) hostActivity;
					activity.setButtonVisibility(View.GONE);
					refreshListener.onFragmentRefreshs(0);

				}
			});
		}

	}

	/**
	 * Shows the network error message, stops the progress bar and closes the screen, but does not
	 * refresh the parent.
	 */
	@Override
	public void notifyObjectOnError(Action action) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String errorMessage = hostActivity
							.getString(R.string.netWorkProblem);
					DeviceUtilities.showToastWithMessage(
							hostActivity, errorMessage);
					headerView.showProgressBar(false);
					getActivity().onBackPressed();
					XtrMasterScreen activity = (XtrMasterScreen) hostActivity;
					activity.setButtonVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * A date later than now is replaced by the current time, with a toast. The shown value here
	 * includes seconds, unlike the initial display.
	 */
	@Override
	public void DateTimeSet(Date date) {
		if (date.compareTo(DeviceUtilities.getCurrentDate()) > 0) {
			Toast.makeText(context,
					getString(R.string.please_enter_valid_date_and_time),
					Toast.LENGTH_SHORT).show();
			CharSequence string = DeviceUtilities.changeDateFormat(
					DeviceUtilities.getCurrentDate(), "dd MMM, yyyy hh:mm:ss a")
					.toString();
			dateTimeText = string.toString();
		} else {
			CharSequence string = DeviceUtilities.changeDateFormat(
					date, "dd MMM, yyyy hh:mm:ss a").toString();
			dateTimeText = string.toString();
		}
		dateTimeValue.setText(dateTimeText);

	}

	@Override
	public void onLeftButtonActionClick() {

	}

	@Override
	public void onProfileImageClick() {
		// Do nothing
	}

	@Override
	public void onAddressLabelClick() {
		// Do nothing
	}

	@Override
	public void onRightImageActionClick() {
		// Do nothing
	}

	@Override
	public void onRightImageExtraActionClick() {

	}

	/**
	 * Leaves the screen. Leaving from add mode hides the activity's button; leaving from any other
	 * mode shows it again.
	 */
	@Override
	public void onBack() {
		getActivity().onBackPressed();
		if (action == VitalsAction.ADD) {
			XtrMasterScreen activity = (XtrMasterScreen) hostActivity;
			activity.setButtonVisibility(View.GONE);
		} else {
			XtrMasterScreen activity = (XtrMasterScreen) hostActivity;
			activity.setButtonVisibility(View.VISIBLE);
		}

	}

}
