/*
 * Builds a feedback form where the user picks a reviewing family member and a hospital location,
 * then answers questions loaded from a local database. Each question row writes into
 * feedbackAnswers, keyed by question id, from its radio or text listener, and spinner selections
 * write person and location ids into accountLocationFeedback. Submit in the header copies the
 * answer map into that object and sends it, provided at least one answer exists and both spinners
 * have a selection. The member list comes from XtrMasterScreen, either ready or delivered later
 * through the list observer callback.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.model.AccountLocationFeedback;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Feedback;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.Questions;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		XtrListObserver, XtrHeaderView.HeaderViewActionListener {
	private Activity activity;
	private Context appContext;
	private LayoutInflater layoutInflater;
	private RelativeLayout memberLayout;
	private RelativeLayout hospitalLayout;
	private TextView reviewerText;
	private TextView hospitalNameText;
	private LinearLayout questionsContainer;
	private XtrHeaderView headerView;
	private SharedPreferenceManager preferenceManager;

	private Spinner memberSpinner;
	private Spinner hospitalSpinner;

	private SpinnerAdapter<Member> memberSpinnerAdapter;
	private SpinnerAdapter<Hospital> hospitalSpinnerAdapter;

	private ArrayList<Questions> questions;
	/**
	 * Holds one entry per answered question, keyed by the question id stored in each row's tag; a
	 * newer answer replaces the older one.
	 */
	private HashMap<Integer, Feedback> feedbackAnswers;
	/**
	 * Collects the person id, location id and answers across callbacks until submit sends it.
	 */
	private AccountLocationFeedback accountLocationFeedback;

	private ArrayList<Member> members;
	private ArrayList<Hospital> hospitals;

	private Member selectedMember;
	private Hospital selectedHospital;

	/**
	 * Sets the UP_DOWN transition before the fragment is shown.
	 */
	public FeedbackFragment() {
		setAnimationType(TransitionAnimation.UP_DOWN);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		final View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		memberLayout = (RelativeLayout) view.findViewById(R.id.rltFamilyMember);
		hospitalLayout = (RelativeLayout) view.findViewById(R.id.rltHospitalLocation);
		questionsContainer = (LinearLayout) view.findViewById(R.id.lnrQuestionsContainer);
		headerView = (XtrHeaderView) view.findViewById(R.id.header);

		// Both layouts include the same spinner and label ids, so each lookup is scoped to its own
		// container.
		memberSpinner = (Spinner) memberLayout.findViewById(R.id.spinner);
		hospitalSpinner = (Spinner) hospitalLayout.findViewById(R.id.spinner);

		reviewerText = (TextView) memberLayout.findViewById(R.id.txtLeft);
		hospitalNameText = (TextView) hospitalLayout.findViewById(R.id.txtLeft);

		memberSpinner.setVisibility(View.VISIBLE);
		hospitalSpinner.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		appContext = activity.getApplicationContext();

		questions = new ArrayList<Questions>();
		members = new ArrayList<Member>();
		hospitals = new ArrayList<Hospital>();

		feedbackAnswers = new HashMap<Integer, Feedback>();
		accountLocationFeedback = new AccountLocationFeedback();

		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(getActivity());

		headerView.setActionListener(this);
		headerView.setHeaderTitle(getString(R.string.Feedback));
		headerView.setRightButtonAction(getString(R.string.submit));
		headerView.setLeftButtonAction(getString(R.string.cancel));
		headerView.setBackEnable(false);

		reviewerText.setText(getString(R.string.Reviewer));
		hospitalNameText.setText(getString(R.string.HospitalName));

		// Hospital spinner positions index this list in onItemSelected, so the adapter must be
		// built from this same instance.
		hospitals = new Hospital().getHosiptalList();
		hospitalSpinnerAdapter = new SpinnerAdapter<Hospital>(appContext, R.layout.spinner_selected_item,
				R.layout.spinner_dropdown_item, hospitals);
		hospitalSpinner.setAdapter(hospitalSpinnerAdapter);

		// A filled list is shown at once. A list still loading gets this fragment subscribed, and
		// updateOnChangeInList fills it later. Otherwise the member spinner stays empty.
		FamilyMemberList familyMemberList = ((XtrMasterScreen) getActivity()).getFamilyList();
		if (familyMemberList.size() > 0) {
			members = familyMemberList.getMemberList();
			populateMemberSpinner();
		} else if (familyMemberList.getState() == State.DATA_LOADING) {
			familyMemberList.subscribe(this);
		}

		memberSpinner.setOnItemSelectedListener(this);
		hospitalSpinner.setOnItemSelectedListener(this);

		// Needs feedbackAnswers, created above, and layoutInflater, set in onCreateView.
		loadQuestions();
	}

	private void loadQuestions() {
		// Joins each non-deleted question to its answer mode in mlov to get a code, SEEK_BAR or
		// TEXT, that chooses the row type.
		questions = new Questions()
				.getQuestionsListForQuery("select q.questions_id,q.question,q.answer_mode_id,q.answer_from_id,q.hasExplaination,m.code from questions q join mlov m on q.answer_mode_id=m.mlov_id where q.isDeleted=0");
		if (questions != null) {
			// Clears old answers so a reload does not keep entries for questions no longer shown.
			feedbackAnswers.clear();
			for (int i = 0; i < questions.size(); i++) {
				View view = null;
				if (questions.get(i).getMlov_code().equals("SEEK_BAR")) {
					view = layoutInflater.inflate(R.layout.row_feedback_radio_group, null, false);
					final TextView questionText = (TextView) view.findViewById(R.id.txtQuestion);
					questionText.setText(questions.get(i).getQuestion());
					// The tag carries the question id that the listeners parse back into the map
					// key.
					questionText.setTag(questions.get(i).getQuestions_id());
					final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rgQuestion);
					// Copied into a final local so the anonymous listeners can read the index.
					final int questionNumber = i;
					// The options come from mlov rows whose type equals the question's
					// answer_from_id.
					String query = "SELECT mlov_id,code,value from mlov where mlov_type_id ="
							+ String.valueOf(questions.get(i).getAnswer_from_id()) + "  AND isDeleted = 0";
					for (Object item : new Mlov().getAll(query, true)) {
						final Mlov mlov = (Mlov) item;
						final RadioButton radioButton = (RadioButton) layoutInflater.inflate(
								R.layout.include_feedback_radio_button, null, false);
						radioButton.setText(mlov.getValue());
						// Equal weights split the group's width evenly between the options.
						radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
								RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
						radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Checking one button unchecks the previous one, whose call
								// arrives with isChecked false and is ignored, so only the newly
								// chosen score is stored.
								if (isChecked) {
									Feedback feedback = new Feedback();
									feedback.setScoreId(String.valueOf(mlov.getMlov_id()));
									feedback.setScoreText("");
									feedback.setAnswer_mode_id(questions.get(questionNumber).getAnswer_mode_id());
									String questionId = questionText.getTag().toString();
									feedback.setQuestionId(questionId);
									feedbackAnswers.put(Integer.parseInt(questionId), feedback);
								}
							}
						});
						// After each add the first button is checked. Every SEEK_BAR question with
						// options therefore starts with its first option recorded as an answer,
						// and feedbackAnswers is non-empty before the user touches anything.
						radioGroup.addView(radioButton);
						((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
					}
				} else if (questions.get(i).getMlov_code().equals("TEXT")) {
					view = layoutInflater.inflate(R.layout.row_feedback_input_box, null, false);
					final TextView questionText = (TextView) view.findViewById(R.id.txtQuestion);
					questionText.setText(questions.get(i).getQuestion());
					questionText.setTag(questions.get(i).getQuestions_id());
					final EditText editText = (EditText) view.findViewById(R.id.edtInput);
					final int questionNumber = i;
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							String inputText = s.toString();
							// Blank or whitespace-only input removes the answer. Otherwise the
							// untrimmed text is stored, so " good " is sent with its spaces.
							if (inputText.toString().trim().length() > 0) {
								Feedback feedback = new Feedback();
								feedback.setScoreId("");
								feedback.setScoreText(editText.getText().toString());
								feedback.setAnswer_mode_id(questions.get(questionNumber).getAnswer_mode_id());
								String questionId = questionText.getTag().toString();
								feedback.setQuestionId(questionId);
								feedbackAnswers.put(Integer.parseInt(questionId), feedback);
							} else {
								feedbackAnswers.remove(Integer.parseInt(questionText.getTag().toString()));
							}
						}
					});
					editText.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (v.getId() == R.id.edtInput) {
								// Keeps the scrolling parent from taking the gesture while the
								// finger is on the box, so the box can scroll its own text;
								// ACTION_UP hands control back.
								v.getParent().requestDisallowInterceptTouchEvent(true);

								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_UP:
									v.getParent().requestDisallowInterceptTouchEvent(false);
									break;
								}
								// Returning false lets the EditText still handle the touch
								// normally.
								return false;
							}
							return false;
						}
					});
				}
				// Questions with any other code get no row.
				if (view != null)
					questionsContainer.addView(view);
			}
		}
	}

	private void populateMemberSpinner() {
		memberSpinnerAdapter = new SpinnerAdapter<Member>(appContext, R.layout.spinner_selected_item,
				R.layout.spinner_dropdown_item, members);
		memberSpinner.setAdapter(memberSpinnerAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both spinners, and they are told apart by identity.
		if (parent == memberSpinner) {
			selectedMember = members.get(position);
			accountLocationFeedback.setPersonId(selectedMember.getPersonId());
		} else if (parent == hospitalSpinner) {
			selectedHospital = hospitals.get(position);
			// The location id is stored as a string and must parse as a long, or parseLong throws.
			accountLocationFeedback.setLocationId(Long.parseLong(selectedHospital.getLocation_id()));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> items, Action action, long id) {
		if (getActivity() != null && items.size() > 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					members.addAll((ArrayList<? extends Member>) items);
					populateMemberSpinner();
				}
			});
		}
	}

	/* Header interface */
	@Override
	public void onBack() {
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
	public void onRightImageExtraActionClick() {

	}

	@Override
	public void onLeftButtonActionClick() {
		// Cancel in the header leaves the form the same way as back.
		getActivity().onBackPressed();
	}

	@Override
	public void onRightButtonActionClick() {
		// With no answers, submit does nothing. Otherwise a member and a hospital must both be
		// chosen; each missing one shows a toast and stops the submit.
		if (feedbackAnswers.size() > 0) {
			if (selectedMember == null) {
				DeviceUtilities.showToastWithMessage(activity, "Select family member");
				return;
			}
			if (selectedHospital == null) {
				DeviceUtilities.showToastWithMessage(activity, "Select hospital location");
				return;
			}
			accountLocationFeedback.setAccountLocationFeedbackResponces(feedbackAnswers);
			accountLocationFeedback.sendFeedback(getActivity());
		}
	}

}
