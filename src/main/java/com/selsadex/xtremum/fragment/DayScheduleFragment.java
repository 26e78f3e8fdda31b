/*
 * Shows and edits a member's four meal times (breakfast, lunch, snacks and dinner) as one page
 * inside a ProfileCompletionTabFragment parent. The times come from the member's
 * PatientDaySchedule or, if there is none, from fixed defaults. Tapping a time opens a
 * TimePickerFragment that rewrites that label. Done copies the labels into the schedule, saves it
 * and the member's basic info on a background thread, and leaves the page at once, while Previous
 * asks the parent to move back one page. Until Done, the edited times live only in the label
 * texts.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.TimePickerFragment;
import com.selsadex.model.Member;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.Calendar;

public class DayScheduleFragment extends BaseFragment implements View.OnClickListener {
	private Button doneButton, previousButton;
	private RelativeLayout breakfastRow, lunchRow, snacksRow, breakfastLunchRowDinner;
	private TextView breakfastLabel, lunchLabel, snacksLabel, dinnerLabel, breakfastValue, lunchValue, snacksValue,
			dinnerValue;
	private Member member;
	private PatientDaySchedule daySchedule;
	private Context context;
	private Activity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_day_schedule, container, false);
		doneButton = (Button) rootView.findViewById(R.id.btnDone);
		previousButton = (Button) rootView.findViewById(R.id.btnPrevious);
		breakfastRow = (RelativeLayout) rootView.findViewById(R.id.rltBreakfast);
		lunchRow = (RelativeLayout) rootView.findViewById(R.id.rltLunch);
		snacksRow = (RelativeLayout) rootView.findViewById(R.id.rltSnacks);
		breakfastLunchRowDinner = (RelativeLayout) rootView.findViewById(R.id.rltDinner);

		breakfastLabel = (TextView) breakfastRow.findViewById(R.id.txtLeft);
		lunchLabel = (TextView) lunchRow.findViewById(R.id.txtLeft);
		snacksLabel = (TextView) snacksRow.findViewById(R.id.txtLeft);
		dinnerLabel = (TextView) breakfastLunchRowDinner.findViewById(R.id.txtLeft);

		// The right-hand text views are made visible here because they display the times and serve
		// as the click targets for the picker.
		breakfastValue = (TextView) breakfastRow.findViewById(R.id.txtRight);
		breakfastValue.setVisibility(View.VISIBLE);
		lunchValue = (TextView) lunchRow.findViewById(R.id.txtRight);
		lunchValue.setVisibility(View.VISIBLE);
		snacksValue = (TextView) snacksRow.findViewById(R.id.txtRight);
		snacksValue.setVisibility(View.VISIBLE);
		dinnerValue = (TextView) breakfastLunchRowDinner.findViewById(R.id.txtRight);
		dinnerValue.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		context = hostActivity.getApplicationContext();
		// The parent must be a ProfileCompletionTabFragment. A null member leaves daySchedule
		// null, which selects the defaults below.
		member = ((ProfileCompletionTabFragment) getParentFragment()).getSelectedMember();
		if (member != null)
			daySchedule = member.getDaySchedule();
		breakfastLabel.setText(getString(R.string.Breakfast));
		lunchLabel.setText(getString(R.string.Lunch));
		snacksLabel.setText(getString(R.string.Snacks));
		dinnerLabel.setText(getString(R.string.Dinner));
		breakfastValue.setOnClickListener(this);
		lunchValue.setOnClickListener(this);
		snacksValue.setOnClickListener(this);
		dinnerValue.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		if (daySchedule != null) {
			breakfastValue.setText(daySchedule.getBreakfast());
			lunchValue.setText(daySchedule.getLunch());
			snacksValue.setText(daySchedule.getSnacks());
			dinnerValue.setText(daySchedule.getDinner());
		} else {
			// A fresh schedule object gives Done something to fill when the member had none.
			daySchedule = new PatientDaySchedule();
			breakfastValue.setText("8:00 am");
			lunchValue.setText("1:00 pm");
			snacksValue.setText("5:00 pm");
			dinnerValue.setText("8:00 pm");
		}

	}

	@Override
	public void onClick(View v) {
		// onClick tells views apart by reference: the done button, the previous button, and
		// otherwise one of the four time labels, which is cast to TextView.
		if (v == doneButton) {
			// The parent is captured before the thread starts, so the save callback uses this
			// reference.
			final ProfileCompletionTabFragment parent = (ProfileCompletionTabFragment) getParentFragment();
			Thread background_scedule = new Thread(new Runnable() {
				public void run() {
					if (member == null)
						return;
					// If any of the four labels is empty, only a toast is shown and the schedule
					// is left unchanged; updateBasicInfo below runs in either case.
					if (DeviceUtilities.isNullOrEmpty(breakfastValue.getText().toString())
							|| DeviceUtilities.isNullOrEmpty(dinnerValue.getText().toString())
							|| DeviceUtilities.isNullOrEmpty(lunchValue.getText().toString())
							|| DeviceUtilities.isNullOrEmpty(snacksValue.getText().toString()))
						DeviceUtilities.showToastWithMessage(hostActivity, getString(R.string.PleaseEnterSchedule));
					else {
						daySchedule.setPatientId(member.getPatientId());
						daySchedule.setBreakfast(breakfastValue.getText().toString());
						daySchedule.setDinner(dinnerValue.getText().toString());
						daySchedule.setLunch(lunchValue.getText().toString());
						daySchedule.setSnacks(snacksValue.getText().toString());
						daySchedule.add();
						member.setDaySchedule(daySchedule);
					}
					member.updateBasicInfo(context, new XtrObjectNotifyListener() {

						@Override
						public void notifyObjectOnSucess(Action action) {
							// The stored first and last names are refreshed only when the saved
							// member has the logged-in member's patient id.
							if (parent.getLoggedInMember()
									.getPatientId() == member.getPatientId()) {
								SharedPreferenceManager sharedPrefManager = SharedPreferenceManager
										.getPreferenceManagerInstance(context);
								sharedPrefManager.addStringValue("FIRSTNAME", member.getFname());
								sharedPrefManager.addStringValue("LASTNAME", member.getLname());
								sharedPrefManager.commitChanges();
							}
						}

						@Override
						public void notifyObjectOnError(Action action) {

						}
					});

				}
			});
			background_scedule.start();
			// The page closes right after the thread starts, without waiting for the save or its
			// callback.
			getActivity().onBackPressed();
		} else if (v == previousButton)
			((ProfileCompletionTabFragment) getParentFragment()).moveToPreviousPage();
		else {
			final TextView timeView = (TextView) v;
			TimePickerFragment timePicker = new TimePickerFragment();

			timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Calendar.getInstance supplies today's date, and only the hour and minute are
					// replaced before formatting with the 12-hour pattern hh:mm a, so picking
					// 13:05 gives 01:05 followed by the afternoon marker.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);
					c.set(Calendar.MINUTE, minute);
					String timeStr = DeviceUtilities.getStringCurrentDate(c, "hh:mm a");
					timeView.setText(timeStr);

				}
			});
			// The picker is shown through the child fragment manager, which ties it to this
			// fragment.
			timePicker.show(getChildFragmentManager(), "timePicker");
		}

	}

}
