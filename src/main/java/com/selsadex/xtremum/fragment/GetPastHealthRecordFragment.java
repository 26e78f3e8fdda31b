/*
 * Lets the user link past health records from a hospital by choosing a family member, a hospital
 * and a medical record number (MRN), then submitting them through the header's right button. The
 * layout depends on DeviceUtilities.isDesirePackage. In that mode the hospital comes from a
 * server-backed autocomplete search, and a QR scanner button is shown. Otherwise the hospital
 * comes from a local spinner and help cards are shown. The fields selectedMember, selectedHospital
 * and mrn hold the state that the QR launch, the submit and the response handling read. On submit,
 * PastHealthRecordResponseListener opens an OTP screen, shows a toast or shows an error.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomAutoCompleteAdapter;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountClinicLocation;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.HelpSystem;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.PatientMRN;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrAutoCompleteTextView;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.QRCodeInvocationActivity;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SetOTPActivity;
import com.selsadex.xtremum.UserDefinedActions;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.XtrQRCodeScannerActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, focus, list selection, autocomplete searching, family-list
 * updates and header actions, so all wiring in onActivityCreated passes this.
 */
public class GetPastHealthRecordFragment extends BaseFragment implements
		View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, MedicalDataSearchHandler,
		XtrCustomAutoCompleteAdapter.OnDataSearchedListener, XtrListObserver,
		XtrHeaderView.HeaderViewActionListener {

	private static final String TAG = GetPastHealthRecordFragment.class
			.getSimpleName();
	private RelativeLayout familyMemberLayout, hospitalLayout;
	private Spinner familySpinner, hospitalSpinner;
	private TextView familyLabel, hospitalLabel;
	private XtrButton qrButton;
	private LinearLayout qrInfoLayout;
	private Context context;
	private Activity hostActivity;
	/**
	 * Mirrors the text of mrnInput through the TextWatcher. It starts as an empty string, so the
	 * length checks here never see null.
	 */
	protected String mrn = "";
	private EditText mrnInput;
	private SpinnerAdapter<Member> familyMemberAdapter;
	private SpinnerAdapter<Hospital> hospitalAdapter;
	private ArrayList<Member> familyMembers;
	private ArrayList<Hospital> hospitals;

	private Member selectedMember;
	private Hospital selectedHospital;

	private LinearLayout helpContainer;
	private LinearLayout helpLayout;
	private XtrTextView helpText;

	XtrAutoCompleteTextView autoCompleteText;
	/**
	 * Holds the latest clinic search results and is replaced wholesale by fetchMedicalData and
	 * onDataSearched. Its size decides whether the dropdown shows the placeholder row and whether
	 * item clicks are honoured.
	 */
	ArrayList<AccountClinicLocation> clinicLocations = new ArrayList<AccountClinicLocation>();
	XtrCustomAutoCompleteAdapter autoCompleteAdapter;
	LayoutInflater layoutInflater;
	/**
	 * Sent with every search request; nothing in this class changes them, so each search asks for
	 * page 1 with 20 entries.
	 */
	int pageSize = 20;
	int pageNo = 1;
	private SharedPreferenceManager preferenceManager;
	private XtrHeaderView header;
	private ScrollView scrollContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks up views and the preference manager here; listeners and content are set in
		// onActivityCreated, once the host activity is available.
		View rootView = inflater.inflate(
				R.layout.fragment_get_past_health_records, container, false);

		mrnInput = (EditText) rootView.findViewById(R.id.edtMRN);
		header = (XtrHeaderView) rootView.findViewById(R.id.inHeader);
		familyMemberLayout = (RelativeLayout) rootView
				.findViewById(R.id.rltFamilyMember);
		hospitalLayout = (RelativeLayout) rootView
				.findViewById(R.id.rltHospitalLocation);
		autoCompleteText = (XtrAutoCompleteTextView) rootView
				.findViewById(R.id.txtAutoComplete);
		qrInfoLayout = (LinearLayout) rootView
				.findViewById(R.id.lnrQrInformation);

		// The family and hospital rows reuse one row layout with the same child ids, so each
		// spinner and label must be found inside its own row rather than from the root view.
		familySpinner = (Spinner) familyMemberLayout
				.findViewById(R.id.spinner);
		hospitalSpinner = (Spinner) hospitalLayout.findViewById(R.id.spinner);
		familyLabel = (TextView) familyMemberLayout
				.findViewById(R.id.txtLeft);
		hospitalLabel = (TextView) hospitalLayout.findViewById(R.id.txtLeft);
		qrButton = (XtrButton) rootView.findViewById(R.id.btnQRCOde);
		scrollContainer = (ScrollView) rootView.findViewById(R.id.svContainer);

		rootView.findViewById(R.id.lnrHelpViewTop).setVisibility(View.GONE);

		familySpinner.setVisibility(View.VISIBLE);
		hospitalSpinner.setVisibility(View.VISIBLE);

		helpContainer = (LinearLayout) rootView.findViewById(R.id.lnrHelp);
		helpLayout = (LinearLayout) rootView.findViewById(R.id.lnrHelpView);
		helpText = (XtrTextView) helpLayout
				.findViewById(R.id.txtInstructionAbovebtnHelp);

		// onClick reads a flag from this manager to decide which QR screen to open.
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(context);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		// The application context, not the activity, backs the adapters, the API requests and the
		// package checks that follow.
		context = hostActivity.getApplicationContext();
		familyMembers = new ArrayList<Member>();
		hospitals = new ArrayList<Hospital>();
		header.setHeaderTitle("Import Past Health\nData");
		header.setActionListener(this);

		// Desire-package mode swaps the hospital spinner for the clinic autocomplete plus the QR
		// entry point, and hides all help views. The other mode shows help cards and fills the
		// hospital spinner from the local Hospital list.
		if (DeviceUtilities.isDesirePackage(context)) {

			header.setRightButtonAction(getString(R.string.Next));
			hospitalLayout.setVisibility(View.GONE);
			autoCompleteText.setVisibility(View.VISIBLE);
			autoCompleteText.setOnItemClickListener(this);
			qrInfoLayout.setVisibility(View.VISIBLE);
			autoCompleteText.setOnFocusChangeListener(this);
			autoCompleteText.setOnClickListener(this);
			qrButton.setOnClickListener(this);
			helpContainer.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			helpText.setVisibility(View.GONE);
		} else {
			helpText.setVisibility(View.VISIBLE);
			helpText.setText(getString(R.string.import_past_health_data_heading));
			setHelpCards(helpLayout, Constants.IMPORT_HEALTH_DATA_HELP_KEY, scrollContainer);
			autoCompleteText.setVisibility(View.GONE);
			hospitalLayout.setVisibility(View.VISIBLE);
			header.setRightButtonAction(getString(R.string.Next));
			qrInfoLayout.setVisibility(View.GONE);
			hospitals = new Hospital().getHosiptalList();
			hospitalAdapter = new SpinnerAdapter<Hospital>(context,
					R.layout.spinner_selected_item,
					R.layout.spinner_dropdown_item, hospitals);
			hospitalSpinner.setAdapter(hospitalAdapter);
		}

		// Keeps mrn in sync and ties the clinic autocomplete to it. Clearing the MRN empties and
		// disables the autocomplete, so a clinic search is only possible once an MRN has been
		// typed.
		mrnInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged, so the length check below already
				// sees the new text.
				mrn = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mrn.length() > 0) {
					autoCompleteText.setEnabled(true);
				} else {
					autoCompleteText.setText("");
					autoCompleteText.setEnabled(false);
				}
			}
		});
		familyLabel.setText(getString(R.string.FamilyMember));
		hospitalLabel.setText(getString(R.string.HospitalLocation));


		// fetch family members
		FamilyMemberList familyList = ((XtrMasterScreen) getActivity())
				.getFamilyList();
		// If the host already holds members they are used at once. If the list is still loading,
		// this fragment subscribes and receives them in updateOnChangeInList. Any other state
		// leaves the family spinner empty.
		if (familyList.size() > 0) {
			familyMembers = familyList.getMemberList();
			updateFamilySpinner();
		} else if (familyList.getState() == State.DATA_LOADING) {
			familyList.subscribe(this);
		}

		familySpinner.setOnItemSelectedListener(this);
		hospitalSpinner.setOnItemSelectedListener(this);

		// Tapping anywhere on a row opens that row's spinner through onClick.
		familyMemberLayout.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);

		layoutInflater = LayoutInflater.from(context);

		// Search requests from this adapter reach fetchMedicalData through setSearchHandler.
		// Filtered results come back through onDataSearched.
		autoCompleteAdapter = new XtrCustomAutoCompleteAdapter(context,
				R.layout.layout_autocomplete_item, 1) {
			private HolderAutocompleteList holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				String clinicName = "";

				if (convertView == null) {

					holder = new HolderAutocompleteList();
					convertView = layoutInflater.inflate(
							R.layout.layout_autocomplete_item, null);
					holder.nameText = (XtrTextView) convertView
							.findViewById(R.id.txtContentName);
					holder.subnameText = (XtrTextView) convertView
							.findViewById(R.id.txtSubcontentName);
					convertView.setTag(holder);
				} else {
					holder = (HolderAutocompleteList) convertView.getTag();
				}
				// With no clinic locations, the single row shows "No result found" instead of an
				// adapter item.
				clinicName = clinicLocations.size() == 0 ? "No result found"
						: getItem(position);
				holder.nameText.setText(clinicName);
				return convertView;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				return getView(position, convertView, parent);
			}

		};
		autoCompleteAdapter.setSearchHandler(this);
		autoCompleteText.setAdapter(autoCompleteAdapter);
		autoCompleteAdapter.setOnDataSearchedListener(this);
	}

	/**
	 * Builds a fresh adapter over the current familyMembers list on each call, so members appended
	 * later become visible.
	 */
	private void updateFamilySpinner() {

		familyMemberAdapter = new SpinnerAdapter<Member>(context,
				R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
				familyMembers);

		familySpinner.setAdapter(familyMemberAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Yes dismisses the dialog and starts the system location settings screen from the given
	 * activity; No only dismisses.
	 */
	public void showConfirmationDialog(FragmentManager fm,final Activity activity) {
		XtrDialogFragment dialog = new XtrDialogFragment(
				true, true, false);
		dialog.setMessage(getString(R.string.NoLocationService));
		dialog.setPositiveButtonLabel(getString(R.string.Yes));
		dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
			}
		});

		dialog.setNegativeButtonLabel(getString(R.string.No));
		dialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show(fm, "LocationService");
	}

	/**
	 * Reached from PastHealthRecordResponseListener.onError. Its Yes handler reads selectedMember,
	 * selectedHospital and mrn, so both selections must already be set.
	 */
	public void showMobileNumberNotMatchDialog(FragmentManager fm,final Activity activity) {
		XtrDialogFragment dialog = new XtrDialogFragment(
				true, true, false);
		dialog.setTitle(getString(R.string.MobileNumberMismatchTitle));
		dialog.setMessage(String.format(
				getString(R.string.MobileNumberMismatchMsg), Constants.MOBILE_MISMATCH_MSG_ARG));
		dialog.setPositiveButtonLabel(getString(R.string.MobileNumberMismatchPosLabel));
		dialog.setNegativeButtonLabel(getString(R.string.MobileNumberMismatchNegLabel));
		dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Html.fromHtml followed by toString drops the template's markup, so the email
				// body is sent as plain text.
				@SuppressWarnings("deprecation")
				Spanned html = Html.fromHtml(String.format(
						getString(R.string.MobileNumberMismatchMailTemplate),
						selectedMember.getFname(),
						selectedHospital.getHospitalName(), mrn,
						selectedMember.getCellPhoneNo()));
				// The recipient is the helpline address from the account configuration. The
				// message is filled with the member's first name, the hospital name, the typed MRN
				// and the member's cell phone.
				String helpline_email = AccountConfiguration.getAcTableHandler().getPatientAppHelplineEmail();
				DeviceUtilities.sendEmail(activity,
						getString(R.string.MobileNumberMismatchMailSubject),
						html.toString(), new String[]{helpline_email});
			}
		});
		dialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show(fm, "MobileNotMatch");
	}

	@Override
	public void onClick(View v) {
		if (v == familyMemberLayout) {
			familySpinner.performClick();
		} else if (v == hospitalLayout) {
			hospitalSpinner.performClick();
		} else if (v == qrButton) {
			Intent intent;
			// The first time, the user goes through QRCodeInvocationActivity; once the preference
			// flag is set, the user goes straight to the scanner. Both receive the same extras and
			// request code 103.
			if (preferenceManager.getBooleanValue(
					"IS_QRCODEINFO_SHOWN", false)) {
				intent = new Intent(context, XtrQRCodeScannerActivity.class);

			} else {
				intent = new Intent(context, QRCodeInvocationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("action",
					UserDefinedActions.IMPORT_HEALTH_RECORD.toString());
			// Needs selectedMember, which is only assigned when the family spinner reports a
			// selection.
			intent.putExtra("patientId", selectedMember.getPatientId());
			intent.putExtra("cellPhone",
					selectedMember.getCellPhoneNo());
			intent.putExtra("personId", selectedMember.getPersonId());
			intent.putExtra("from", this.getClass().getSimpleName());
			startActivityForResult(intent, 103);
		}
	}

	/**
	 * Handles the result of the getPastHealthRecords call started in onRightButtonActionClick.
	 */
	final class PastHealthRecordResponseListener implements
			XtrAPIRequestHandler.XtrAPIResponseListener {

		@Override
		public void onResponse(String response, String requestTag) {
			PrxLogger.i("TAG", "RESPONSE = " + response);
			// There are three outcomes. Desire-package mode opens OTP with staging type
			// "ACT_EX_MRN" and the response's cellPhoneNo, which stays empty if that key is
			// missing or the JSON fails to parse. A member with a relation other than "Self" gets
			// a toast. Otherwise, including when no relation is set, OTP opens with
			// "IMPORT_REQ_SELF" and the member's stored phone.
			if (DeviceUtilities.isDesirePackage(context)) {
				String cellPhone = "";
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("cellPhoneNo")) {
						cellPhone = jsonObject.getString("cellPhoneNo");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startOtpActivity("ACT_EX_MRN", cellPhone);
			} else if (!DeviceUtilities.isNullOrEmpty(selectedMember
					.getRelation())
					&& !selectedMember.getRelation().equals("Self")) {
				showSuccessToast();
			} else {
				startOtpActivity("IMPORT_REQ_SELF",
						selectedMember.getCellPhoneNo());
			}
			// Every successful outcome ends by leaving this screen through the host's back
			// handling.
			getActivity().onBackPressed();
		}

		/**
		 * Passes the typed mrn, the member's ids and the selected hospital's account code. The
		 * caller chooses the staging type and the phone number.
		 */
		private void startOtpActivity(String stagingType, String cellPhone) {
			Intent intent = new Intent(getActivity(), SetOTPActivity.class);
			intent.putExtra("mrn", mrn);
			intent.putExtra("patientId",
					selectedMember.getPatientId());
			intent.putExtra("doctorAccountCode",
					selectedHospital.getAccountCode());
			intent.putExtra("stagingType", stagingType);
			intent.putExtra("cellPhone",cellPhone);
			intent.putExtra("personId", selectedMember.getPersonId());
			startActivity(intent);
		}

		@Override
		public void onError(final VolleyError error) {

			// Switches to the UI thread because the dialog and the toast both touch views.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The error message is treated as a status code. "1743" opens the
					// mobile-mismatch dialog only outside desire-package mode. Any other value,
					// including null, is turned into text by XtrErrorHelper.
					String statusCode = error.getMessage();
					if (!TextUtils.isEmpty(statusCode) && statusCode.equals("1743")
							&& !DeviceUtilities.isDesirePackage(context)) {
						showMobileNumberNotMatchDialog(
								getChildFragmentManager(), hostActivity);
					} else {
						DeviceUtilities.showToastWithMessage(hostActivity,
								XtrErrorHelper.getMessage(statusCode));
					}
				}
			});
		}
	}

	/**
	 * Shown after a request made for a family member other than the user; the message text depends
	 * on the app's package name.
	 */
	public void showSuccessToast() {
		// Only the package "com.selsadex.ruby" shows the linked-for-member message.
		if (context.getPackageName().equalsIgnoreCase("com.selsadex.ruby")) {
			DeviceUtilities.showToastWithMessage(hostActivity,
					getString(R.string.MRNLinkedMsgForMember));
		} else {
			DeviceUtilities.showToastWithMessage(hostActivity,
					getString(R.string.RequestSent));
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		if (parent == familySpinner) {

			// Positions match familyMembers because the spinner adapter is built over that same
			// list.
			selectedMember = familyMembers.get(pos);

			helpContainer.removeAllViews();
			LayoutInflater layoutInflater = LayoutInflater.from(hostActivity
					.getApplicationContext());
			// Help rows are rebuilt for each newly selected member, with every "??" in an answer
			// replaced by the member's first name. The loop stops at the first entry not placed at
			// the bottom, so only the leading bottom entries appear.
			for (HelpSystem helpSystem : helpList) {
				if (!helpSystem.isPlaceBottom()) {
					break;
				}

				View helpRow = layoutInflater.inflate(
						R.layout.include_layout_row_help_system, null, false);

				XtrTextView textQuestion = (XtrTextView) helpRow
						.findViewById(R.id.txtquestion);
				XtrTextView textAnswer = (XtrTextView) helpRow
						.findViewById(R.id.txtAnsw);
				String helpAnswer = helpSystem.getAnswer().replace("??",
						selectedMember.getFname());
				textQuestion.setText(helpSystem.getQuestion());
				textAnswer.setText(helpAnswer);

				helpContainer.addView(helpRow);
			}

			// Re-evaluates the MRN field because the stored MRN depends on the member as well as
			// the hospital.
			updateMrnState();

		} else if (parent == hospitalSpinner) {
			selectedHospital = hospitals.get(pos);
			updateMrnState();
		}
	}

	// Prefills and locks the MRN field when the member already has one for the selected hospital
	private void updateMrnState() {
		// Does nothing until both a member and a hospital are chosen. If the member already has an
		// MRN stored under the hospital's account code, the field is filled and locked; otherwise
		// it is cleared and unlocked. setText goes through the TextWatcher, so mrn follows either
		// way.
		if (selectedMember != null && selectedHospital != null) {
			PatientMRN reqdMrn = ((CoreSystemContext) context)
					.getPatientMrnsFromStorage(selectedMember.getPatientId())
					.getMRNByAccountCode(selectedHospital.getAccountCode());
			if (reqdMrn != null) {
				mrnInput.setEnabled(false);
				mrnInput.setText(reqdMrn.getIdentifierValue());
			} else {
				mrnInput.setEnabled(true);
				mrnInput.setText("");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> list, Action action,
			long lastSyncTime) {
		// Updates are ignored once the fragment is detached or when the list is empty. Otherwise
		// the items are appended on the UI thread and the spinner is rebuilt.
		if (getActivity() != null && list.size() > 0) {
			getActivity().runOnUiThread(new Runnable() {

				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					familyMembers.addAll((Collection<? extends Member>) list);
					updateFamilySpinner();
				}
			});
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the autocomplete gains focus and an MRN exists, the field is set to a single space
		// and enabled.
		if (hasFocus) {
			if (mrn.length() > 0) {
				autoCompleteText.setText(" ");
				autoCompleteText.setEnabled(true);
			}
		}

		PrxLogger.d(TAG, "focus : " + hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click builds a Hospital from the chosen location, carrying only its name and account
		// code. With no results the clicked row is the placeholder, so the click is ignored.
		if (clinicLocations.size() > 0) {
			AccountClinicLocation location = clinicLocations.get(position);
			selectedHospital = new Hospital();
			selectedHospital.setHospitalName(location.getAccountName());
			selectedHospital.setAccountCode(String.valueOf(location
					.getDoctorAccountCode()));

		}
	}

	/**
	 * The autocomplete adapter calls this with the user's text. It makes a blocking GET to the
	 * "account" endpoint and returns the parsed clinic locations.
	 */
	@Override
	public ArrayList<? extends Object> fetchMedicalData(Context context,
			String searchText) {

		String params = "";

		try {
			if (!DeviceUtilities.isNullOrEmpty(mrn.trim())) {
				// For example, an mrn of "A12" and a search text of "city" produce
				// "mrn=A12&searchString=city&pageNo=1&pageSize=20". Both values are trimmed and
				// URL-encoded first.
				params = "mrn=" + URLEncoder.encode(mrn.trim(), "Utf-8");
			}
			if (!DeviceUtilities.isNullOrEmpty(searchText.trim())) {
				params += "&searchString="
						+ URLEncoder.encode(searchText.trim(), "Utf-8");
			}
		} catch (Exception e) {
		}

		params += "&pageNo=" + pageNo + "&pageSize=" + pageSize;

		String response = XtrAPIRequestHandler.createSynchronousRequest(
				this.context, params,
				Request.Method.GET, "account", TAG,
				true, Request.Priority.IMMEDIATE);

		// A null or empty response leaves the previous results in place and returns them
		// unchanged.
		if (response != null && !response.equals("")) {
			clinicLocations.clear();
			List<AccountClinicLocation> list = new AccountClinicLocation()
					.parseJSONResponse(response);
			clinicLocations = new ArrayList<AccountClinicLocation>(list);
		}
		return clinicLocations;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataSearched(int filteredCount,
			ArrayList<? extends Object> filteredList) {
		// Replaces the results with the adapter's filtered list, so the positions in onItemClick
		// match the rows on screen.
		clinicLocations = (ArrayList<AccountClinicLocation>) filteredList;
	}

	/**
	 * View holder kept in each autocomplete row's tag so that recycled rows skip findViewById.
	 */
	public class HolderAutocompleteList {
		TextView nameText, subnameText;
	}

	@Override
	public void onBack() {
		// Closes the soft keyboard first, so it does not stay open over the previous screen.
		DeviceUtilities.closeSoftKeyBoard(getView(), hostActivity);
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

	/**
	 * Checks run in order: an MRN must be typed, then a hospital must be chosen. Outside
	 * desire-package mode, the request is refused with message "1744" when
	 * DeviceUtilities.isRubyApp holds, the member is the logged-in one and an MRN is already
	 * stored for that hospital. Otherwise the enterprise code is sent along. Desire-package mode
	 * uses the overload without an enterprise code.
	 */
	@Override
	public void onRightButtonActionClick() {
		DeviceUtilities.closeSoftKeyBoard(getView(), hostActivity);
		if (mrn.length() > 0) {
			if (selectedHospital == null) {
				DeviceUtilities.showToastWithMessage(hostActivity,
						getString(R.string.please_select_hospital));
			} else {
				if (!DeviceUtilities.isDesirePackage(context)) {
					if (DeviceUtilities.isRubyApp(context) && selectedMember.isLoggedInMember()
							&& ((CoreSystemContext) context).getPatientMrnsFromStorage(selectedMember.getPatientId()).getMRNByAccountCode(selectedHospital.getAccountCode()) != null) {
						DeviceUtilities.showToastWithMessage(hostActivity, XtrErrorHelper.getMessage("1744"));
					} else {
						selectedMember.getPastHealthRecords(context, mrn,
								selectedHospital.getAccountCode(),
								selectedHospital.getEnterprise_code(),
								new PastHealthRecordResponseListener());
					}
				} else {
					selectedMember.getPastHealthRecords(context, mrn,
							selectedHospital.getAccountCode(),
							new PastHealthRecordResponseListener());
				}
			}
		} else {
			DeviceUtilities.showToastWithMessage(hostActivity,
					getString(R.string.please_enter_mrn_no));
		}
	}

	@Override
	public void onRightImageExtraActionClick() {
	}
}
