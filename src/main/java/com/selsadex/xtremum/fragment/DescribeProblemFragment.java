/*
 * Lets the user type a problem description and pick a day count from 1 to 10, then hands both back
 * to the fragment that opened it. onCreateView inflates the layout and looks up the views.
 * onActivityCreated then builds the day buttons and prefills the text from the "oldProblems"
 * argument, so setPrevSelectedDays must be called before that point for its preselection to show.
 * The header's right button reads the text and the chosen day, checks them, and delivers them
 * through the target fragment's onActivityResult before going back. Search results are stored as
 * they arrive from the adapter callback and handed back unchanged to the search handler.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selsadex.BaseFragment;
import com.selsadex.adapters.XtrCustomAutoCompleteAdapter;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.model.CategoryResult;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.io.Serializable;
import java.util.ArrayList;

public class DescribeProblemFragment extends BaseFragment implements XtrCustomAutoCompleteAdapter.OnDataSearchedListener, MedicalDataSearchHandler, XtrHeaderView.HeaderViewActionListener {
	private static final String TAG = DescribeProblemFragment.class.getSimpleName();

	private int minDays = 1;
	private int maxDays = 20;
	private Activity activity;
	private Context appContext;
	private ArrayList<CategoryResult> searchResults;
	private ArrayList<String> problemOptions;
	private ArrayList<String> oldProblemList;
	private String initialProblems;//filled by constructor
	private String problemDescription;
	private int prevSelectedDays;//filled by setter
	private String searchMode = "search";
	/**
	 * Day chosen by tapping a button in this session; 0 means no button has been tapped yet.
	 */
	private int selectedDays;

	private LayoutInflater screenInflater;
	private XtrHeaderView headerView;
	private XtrTextView questionText;
	private XtrEditText searchEdit;
	private LinearLayout answersRow1;
	private LinearLayout answersRow2;
	private LinearLayout problemsContainer;
	/**
	 * The highlighted day button, kept so the next tap can undo its selected state and text
	 * colour.
	 */
	private XtrButton selectedButton = null;

	private LayoutInflater dayInflater;

	boolean dayCleared = false;

	private int contentWidth;

	/***
	 * Default constructor required for FragmentManager
	 */
	public DescribeProblemFragment() {

	}

	/***
	 * Use this constructor when create new instance
	 */
	public DescribeProblemFragment(String problems) {
		initialProblems = problems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.screenInflater = inflater;
		contentView = inflater.inflate(R.layout.fragment_describe_problem, container, false);
		headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
		questionText = (XtrTextView) contentView.findViewById(R.id.txtQuestion);
		answersRow1 = (LinearLayout) contentView.findViewById(R.id.lnrAnswersRow1);
		answersRow2 = (LinearLayout) contentView.findViewById(R.id.lnrAnswersRow2);
		problemsContainer = (LinearLayout) contentView.findViewById(R.id.lnrAddProblemsContainer);
		searchEdit = (XtrEditText) contentView.findViewById(R.id.edtSearch);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		appContext = activity.getApplicationContext();
		contentWidth = DeviceUtilities.getScreenSize(appContext).getWidth();
		contentWidth -= DeviceUtilities.convertDpToPx(15, activity);
		problemOptions = new ArrayList<>();
		searchResults = new ArrayList<>();
		dayInflater = LayoutInflater.from(appContext);
		headerView.setActionListener(this);
		// addDayButtons reads prevSelectedDays here, so the setter only has an effect if it ran
		// before this point.
		addDayButtons();

		// A previous description passed under "oldProblems" is put back into the text field for
		// editing.
		if (getArguments() != null) {
			problemDescription = getArguments().getString("oldProblems");
			searchEdit.setText(problemDescription);
		}
	}

	/**
	 * Sets the day to preselect when the day buttons are built
	 *
	 * @param selectedDays
	 */
	public void setPrevSelectedDays(int selectedDays) {
		prevSelectedDays = selectedDays;
	}

	/***
	 * Add the days(numbers) buttons to container
	 */
	private void addDayButtons() {
		// Builds ten buttons for days 1 to 10; days 1 to 5 go in the first row and 6 to 10 in the
		// second.
		for (int day = 1; day <= 10; day++) {
			// The listener needs a final copy of the loop counter to remember which day it belongs
			// to.
			final int currentDay = day;
			LinearLayout frmLayout = (LinearLayout) dayInflater.inflate(R.layout.include_selected_day, null, false);
			final XtrButton btnDay = (XtrButton) frmLayout.findViewById(R.id.btnDay);
			btnDay.setText(String.valueOf(day));
			btnDay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap records the day, returns the previously highlighted button to the
					// normal colour, and highlights this one, so only one day shows as selected.
					dayCleared = false;
					selectedDays = currentDay;
					if (selectedButton != null) {
						selectedButton.setSelected(false);
						selectedButton.setTextColor(getResources().getColor(R.color.xtr_color_2));
					}
					btnDay.setSelected(true);
					btnDay.setTextColor(getResources().getColor(R.color.White_FFFFF));
					selectedButton = btnDay;
				}
			});
			// With prevSelectedDays left at 0, no button matches, so none starts selected.
			if (day == prevSelectedDays) {
				btnDay.setSelected(true);
				btnDay.setTextColor(getResources().getColor(R.color.White_FFFFF));
				selectedButton = btnDay;
			}
			// Each button is 50dp square with 2dp margins on every side, and weight 1 spreads the
			// five buttons evenly across their row.
			int size = DeviceUtilities.convertDpToPx(50, appContext);
			int padding = DeviceUtilities.convertDpToPx(2, appContext);
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(size, size);
			btnParams.weight = 1;
			btnParams.setMargins(padding, padding, padding, padding);
			frmLayout.setGravity(Gravity.CENTER);
			frmLayout.setLayoutParams(btnParams);
			if (day < 6) {
				answersRow1.addView(frmLayout);
			} else {
				answersRow2.addView(frmLayout);
			}
		}

	}

	@Override
	public ArrayList<? extends Object> fetchMedicalData(Context context, String searchKey) {
		// Ignores searchKey and returns whatever list onDataSearched stored last.
		return searchResults;
	}

	@Override
	public void onDataSearched(int resultCode, ArrayList<? extends Object> searchResultList) {
		// The adapter's list is kept as the same object and later returned by fetchMedicalData.
		searchResults = (ArrayList<CategoryResult>) searchResultList;
	}

	/**
	 * Requires the host activity to be an XtrMasterScreen; its careTeamSelected flag is cleared
	 * before navigating back.
	 */
	@Override
	public void onBack() {
		((XtrMasterScreen) getActivity()).careTeamSelected = false;
		((XtrMasterScreen) activity).backPressed();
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
	public void onRightImageExtraActionClick() {

	}

	@Override
	public void onLeftButtonActionClick() {

	}

	public void setOldProblems(ArrayList list) {
		oldProblemList = list;
	}

	@Override
	public void onRightButtonActionClick() {
		problemDescription = searchEdit.getText().toString();
		StringBuffer problemsBuffer = new StringBuffer();
		Intent returnIntent = new Intent();
		if (!TextUtils.isEmpty(problemDescription) && selectedDays == 0 && prevSelectedDays > 0) {//No days selected while text is not empty, pass the same initial days
			selectedDays = prevSelectedDays;
		}
		// Worked cases: text empty with day 3 tapped shows the toast and returns nothing; text
		// "cough", no tap and prevSelectedDays 4 sends 4 days; text and day both empty pass
		// through with problemDays 0 and an empty description.
		if (selectedDays > 0 && TextUtils.isEmpty(problemDescription)) {
			DeviceUtilities.showToast(appContext, "Please describe your problems.");
		}else{
			returnIntent.putExtra("problemDays", selectedDays);
			// The description is sent wrapped in a StringBuffer, so the receiver gets a
			// Serializable extra rather than a String.
			returnIntent.putExtra("problems", (Serializable) problemsBuffer.append(problemDescription));
			Fragment targetFragment = getTargetFragment();
			// The result goes straight to the target fragment's onActivityResult with RESULT_OK,
			// so a target fragment must have been set before this button is pressed.
			targetFragment.onActivityResult(targetFragment.getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
			// Goes back first and then closes the soft keyboard using the activity saved in
			// onActivityCreated.
			getActivity().onBackPressed();
			DeviceUtilities.closeSoftKeyBoard(activity);
		}
	}
}
