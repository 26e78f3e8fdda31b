/*
 * Builds the contact and address step of a lab order. Email and mobile are taken from the selected
 * member of the parent LabOrderFragmentContainer and shown read-only. The address block appears
 * only when the appointment type is HOME_VISIT. The zip, city and state fields are each wired by
 * setupAutoComplete, whose listeners write the chosen ids and names straight into public fields of
 * the parent container, so the container holds the order's address state. Picking a zip code locks
 * city and state and fills them from the master_address lookup, while clearing the zip unlocks and
 * empties them. onCreateView must run before onActivityCreated, because the latter uses the views
 * found there.
 */
package com.selsadex.xtremum.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrTextWatcher;
import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;
import com.selsadex.view.custom.XtrAutoCompleteTextView;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.SearchAddressAutoCompleteAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInformationLabOrderFragment extends BaseFragment {
	private LinearLayout contactDetailsLayout, addressLayout;
	private RelativeLayout contactDetailsRow, emailRow, mobileNumberRow,
			addressRow, zipCodeRow, stateRow, cityRow, areaRow;
	private XtrTextView contactDetailsLabel, addressLabel;
	private XtrEditText emailField, mobileNumberField, areaField;
	private XtrAutoCompleteTextView zipCodeField;
	XtrAutoCompleteTextView stateField;
	XtrAutoCompleteTextView cityField;
	final String logTag = SearchAddressAutoCompleteAdapter.class
			.getSimpleName();
	/**
	 * cityName and stateName carry the names parsed in the network callback into the Runnable that
	 * writes them on the UI thread, and they keep their last values between lookups.
	 */
	String cityName = "";
	String stateName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_contact_information_lab_order, container,
				false);
		contactDetailsLayout = (LinearLayout) rootView
				.findViewById(R.id.lnrContactDetails);
		contactDetailsRow = (RelativeLayout) rootView
				.findViewById(R.id.rltContactDetails);
		// Every row reuses one row layout, so each child is looked up inside its own row; the same
		// id, such as edtData or autoComplete, resolves to a different view in each row.
		contactDetailsLabel = (XtrTextView) contactDetailsRow
				.findViewById(R.id.txtDetailLabel);

		emailRow = (RelativeLayout) rootView.findViewById(R.id.rltEmailId);
		emailField = (XtrEditText) emailRow.findViewById(R.id.edtData);

		mobileNumberRow = (RelativeLayout) rootView
				.findViewById(R.id.rltMobileNumber);
		mobileNumberField = (XtrEditText) mobileNumberRow
				.findViewById(R.id.edtData);

		addressLayout = (LinearLayout) rootView.findViewById(R.id.lnrAddress);

		addressRow = (RelativeLayout) rootView.findViewById(R.id.rltAddress);
		addressLabel = (XtrTextView) addressRow
				.findViewById(R.id.txtDetailLabel);

		zipCodeRow = (RelativeLayout) rootView.findViewById(R.id.rltZipCode);
		stateRow = (RelativeLayout) rootView.findViewById(R.id.rltState);
		cityRow = (RelativeLayout) rootView.findViewById(R.id.rltCity);

		zipCodeField = (XtrAutoCompleteTextView) zipCodeRow
				.findViewById(R.id.autoComplete);
		cityField = (XtrAutoCompleteTextView) cityRow
				.findViewById(R.id.autoComplete);
		stateField = (XtrAutoCompleteTextView) stateRow
				.findViewById(R.id.autoComplete);

		areaRow = (RelativeLayout) rootView.findViewById(R.id.rltArea);
		areaField = (XtrEditText) areaRow.findViewById(R.id.edtData);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity and appContext are inherited fields, set here because the watchers, adapters
		// and request callbacks below all use them.
		activity = getActivity();
		appContext = activity.getApplicationContext();
		contactDetailsLabel.setText(getString(R.string.contact_details));

		emailRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
		emailRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
		emailField
				.addTextChangedListener(new XtrTextWatcher(activity, emailRow
						.findViewById(R.id.lnrLeft), (TextView) emailRow
						.findViewById(R.id.txtLabel), emailField));
		emailField.setHint(activity.getString(R.string.hint_email_id));

		mobileNumberRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
		mobileNumberRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
		mobileNumberField.addTextChangedListener(new XtrTextWatcher(activity,
				mobileNumberRow.findViewById(R.id.lnrLeft), (TextView) mobileNumberRow
						.findViewById(R.id.txtLabel), mobileNumberField));
		mobileNumberField.setHint(activity.getString(R.string.hint_mobile_number));
		// The parent fragment must be a LabOrderFragmentContainer, or this cast throws
		// ClassCastException.
		emailField.setText(((LabOrderFragmentContainer) getParentFragment())
				.getSelectedMember().getEmail());
		mobileNumberField.setText(((LabOrderFragmentContainer) getParentFragment())
				.getSelectedMember().getCellPhoneNo());
		// The fields are filled first and then made non-clickable, non-focusable and disabled, so
		// the member's contact data is shown but can't be changed on this page.
		disableEditing(emailField);
		disableEditing(mobileNumberField);

		// equals is called on the returned type, so a null appointment type throws here; any value
		// other than HOME_VISIT hides the whole address block.
		if (((LabOrderFragmentContainer) getParentFragment())
				.getAppointment_type().equals("HOME_VISIT")) {
			addressLayout.setVisibility(View.VISIBLE);
			addressLabel.setText(getString(R.string.address));
			zipCodeField.setHint(activity.getString(R.string.hint_pin_code));
			cityField.setHint(activity.getString(R.string.hint_city));
			stateField.setHint(activity.getString(R.string.hint_state));

			areaRow.findViewById(R.id.rltLeft).setVisibility(View.GONE);
			areaRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
			areaField.addTextChangedListener(new XtrTextWatcher(activity, areaRow
					.findViewById(R.id.lnrLeft), (TextView) areaRow
					.findViewById(R.id.txtLabel), areaField));
			areaField.setHint(activity.getString(R.string.hint_area));

			// to set the data to the autoComplete
			SearchAddressAutoCompleteAdapter adapter = new SearchAddressAutoCompleteAdapter(
					appContext, android.R.layout.simple_list_item_1);
			zipCodeField.setAdapter(adapter);
			// Each call binds its own adapter and listeners, and the key passed in decides which
			// container fields those listeners update.
			setupAutoComplete(zipCodeField, Constants.zipcodeKey);
			setupAutoComplete(cityField, Constants.cityKey);
			setupAutoComplete(stateField, Constants.stateKey);

			// This second watcher on areaField copies every change into the container's area
			// field, so the container always holds the current text, including an empty string.
			areaField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					((LabOrderFragmentContainer) getParentFragment()).area = s
							.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// A phone input type plus a digits-only key listener limits the zip field to the
			// characters 0 to 9.
			zipCodeField.setInputType(InputType.TYPE_CLASS_PHONE);
			zipCodeField.setKeyListener(DigitsKeyListener
					.getInstance("0123456789"));

		} else {
			addressLayout.setVisibility(View.GONE);

		}
	}

	// Binds a lookup adapter for the given key and keeps the container's address values in sync
	private void setupAutoComplete(final AutoCompleteTextView autoCompleteView,
			final String key) {
		SearchAddressAutoCompleteAdapter adapter = new SearchAddressAutoCompleteAdapter(
				appContext, R.layout.spinner_dropdown_item);

		// The adapter receives the endpoint key, plus an id key name and a value key name chosen
		// per lookup; a key matching none of the three constants leaves idKey and valueKey unset.
		adapter.requestEndpoint = key;

		if (key.equals(Constants.cityKey)) {
			adapter.idKey = "cityId";
			adapter.valueKey = "cityName";
		}

		else if (key.equals(Constants.stateKey)) {
			adapter.idKey = "stateId";
			adapter.valueKey = "stateName";
		} else if (key.equals(Constants.zipcodeKey)) {
			adapter.idKey = "zipcodeId";
			adapter.valueKey = "zipcode";
		}

		autoCompleteView.setAdapter(adapter);

		// A click opens the suggestion list at once, without waiting for typed text.
		autoCompleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoCompleteView.showDropDown();
			}
		});

		autoCompleteView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the touch to the view's normal handling, so focus and the
				// click listener still work.
				return false;
			}
		});

		autoCompleteView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The adapter's items are Mlov objects, and their id and value become the
						// selection.
						Mlov mlov = (Mlov) parent.getItemAtPosition(position);
						int Id = mlov.getMlov_id();
						String value = mlov.getValue();
						// A city pick stores its id and stores its name as district, and a state
						// pick stores its id and its name as landmark; in every branch the cursor
						// moves to the end of the chosen text.
						if (key.equals(Constants.cityKey)) {
							((LabOrderFragmentContainer) getParentFragment()).addressCityId = Id;
							((LabOrderFragmentContainer) getParentFragment()).district = value;
							cityField.setText(value);
							cityField.setSelection(value.length());

						} else if (key.equals(Constants.stateKey)) {
							((LabOrderFragmentContainer) getParentFragment()).stateId = Id;
							((LabOrderFragmentContainer) getParentFragment()).landmark = value;
							stateField.setText(value);
							stateField.setSelection(value.length());

						} else if (key.equals(Constants.zipcodeKey)) {
							((LabOrderFragmentContainer) getParentFragment()).zipcodeId = Id;
							zipCodeField.setText(value);
							zipCodeField.setSelection(value.length());
							// City and state stay disabled while the zip lookup fills them. Only
							// the error callback, clearing the zip, or a key event re-enables
							// them; a successful response leaves them disabled.
							cityField.setEnabled(false);
							stateField.setEnabled(false);

							// Builds the query from the chosen id, for example zipcodeId=42.
							String url = "zipcodeId="
									+ ((LabOrderFragmentContainer) getParentFragment()).zipcodeId;
							XtrAPIRequestHandler xtraAPIRequestHandler = new XtrAPIRequestHandler();
							xtraAPIRequestHandler.GET(appContext, null, null,
									"master_address", url,
									new XtrAPIRequestHandler.XtrAPIResponseListener() {

										@Override
										public void onResponse(String response,
												String responseMap) {
											// The response can arrive after the fragment has been
											// detached. With no parent there is nowhere to store
											// the values, so the callback stops.
											if (getParentFragment() == null) {
												return;
											}
											if (!TextUtils.isEmpty(response)) {
												PrxLogger.i(logTag, response);
												JSONObject jsonObject;
												try {
													jsonObject = new JSONObject(
															response);

													// Each key is read only if present, so a partial
													// response updates only what it carries. If a value
													// can't be read as the requested type, JSONException
													// skips the rest of the parsing.
													if (jsonObject
															.has("cityId"))
														((LabOrderFragmentContainer) getParentFragment()).addressCityId = jsonObject
																.getInt("cityId");
													if (jsonObject
															.has("stateId"))
														((LabOrderFragmentContainer) getParentFragment()).stateId = jsonObject
																.getInt("stateId");
													if (jsonObject
															.has("cityName")) {
														cityName = jsonObject
																.getString("cityName");
														((LabOrderFragmentContainer) getParentFragment()).district = cityName;
													}
													if (jsonObject
															.has("stateName")) {
														stateName = jsonObject
																.getString("stateName");
														((LabOrderFragmentContainer) getParentFragment()).landmark = stateName;
													}

													// Views are written through runOnUiThread, so this
													// works on whatever thread the listener runs. If a
													// name was absent, the previous cityName or
													// stateName is shown. For example, a first response
													// without cityName writes "" to cityField, whose
													// watcher then resets addressCityId to 0 even though
													// cityId was just stored.
													activity.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															cityField
																	.setText(cityName);

															stateField
																	.setText(stateName);

														}
													});

												} catch (JSONException e) {
													e.printStackTrace();
												}

											}

										}

										@Override
										public void onError(VolleyError error) {
											// On failure, city and state become editable again so
											// they can be picked by hand.
											activity.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													cityField.setEnabled(true);
													stateField.setEnabled(true);
												}
											});
										}
									});
						}

					}
				});

		autoCompleteView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty or whitespace-only text clears the id and name this field owns. For the
				// zip field it also re-enables and empties city and state, whose own watchers then
				// clear their ids and names too.
				if (autoCompleteView.getText() == null
						|| autoCompleteView.getText().toString().trim()
								.length() <= 0) {
					if (key.equals(Constants.cityKey)) {
						((LabOrderFragmentContainer) getParentFragment()).addressCityId = 0;
						((LabOrderFragmentContainer) getParentFragment()).district = "";
					}

					else if (key.equals(Constants.stateKey)) {
						((LabOrderFragmentContainer) getParentFragment()).stateId = 0;
						((LabOrderFragmentContainer) getParentFragment()).landmark = "";
					} else if (key.equals(Constants.zipcodeKey)) {
						((LabOrderFragmentContainer) getParentFragment()).zipcodeId = 0;
						cityField.setEnabled(true);
						stateField.setEnabled(true);
						cityField.setText("");
						stateField.setText("");
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

		// Any key event reaching the view, whether down or up and whatever the key, resets the
		// same values as an emptied field. Returning false lets the key still edit the text.
		autoCompleteView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (key.equals(Constants.cityKey)) {
					((LabOrderFragmentContainer) getParentFragment()).addressCityId = 0;
					((LabOrderFragmentContainer) getParentFragment()).district = "";
				}

				else if (key.equals(Constants.stateKey)) {
					((LabOrderFragmentContainer) getParentFragment()).stateId = 0;
					((LabOrderFragmentContainer) getParentFragment()).landmark = "";
				} else if (key.equals(Constants.zipcodeKey)) {
					((LabOrderFragmentContainer) getParentFragment()).zipcodeId = 0;
					cityField.setEnabled(true);
					stateField.setEnabled(true);
					cityField.setText("");
					stateField.setText("");
				}
				return false;
			}
		});
	}

	/**
	 * The field is made non-focusable as well as disabled, so it takes no input from touch or
	 * keyboard.
	 */
	private static void disableEditing(XtrEditText field) {
		field.setClickable(false);
		field.setFocusable(false);
		field.setEnabled(false);
	}
}
