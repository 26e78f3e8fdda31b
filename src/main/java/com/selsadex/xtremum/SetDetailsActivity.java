/*
 * Runs the sign-up form. onCreate wires the views into package-visible fields that the screen's
 * listener classes share. submitDetails validates the input in a fixed order and builds a Member
 * with two primary contacts. showConfirmation then asks for a last check, and its Yes button leads
 * to registerUser. A successful reply is written to SharedPreferenceManager before SetOTPActivity
 * opens and this screen finishes. A failed reply shows a toast, or for one server code it offers
 * the login screen. onBackPressed and onBack both go to SplashScreenActivity instead of the
 * previous screen.
 */
package com.selsadex.xtremum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Member;
import com.selsadex.model.PersonContact;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrHeaderView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * E-mail sign-up: e-mail, mobile number, user name and password. After the user confirms the
 * contacts the user is registered, then the mobile number is verified by OTP.
 */
public class SetDetailsActivity extends BaseActivity implements View.OnClickListener, XtrHeaderView.HeaderViewActionListener {

	/**
	 * Used only by registerUser, to log a reply that could not be read.
	 */
	private final String logTag = SetDetailsActivity.class.getSimpleName();

	// The single-letter names are the ones the listener classes of this screen use.
	Context a;
	/**
	 * Application context set in onCreate; toasts, the preference manager and the intents built
	 * from class-name strings use it, while a holds the activity itself.
	 */
	Context p;
	/**
	 * The sign-up button; onClick matches it by identity, not by id.
	 */
	View A;
	/**
	 * The form layout whose global layout listener is registered in onCreate.
	 */
	View B;
	/**
	 * Scroll offset used when the password field gains focus; it is 0 until the layout listener
	 * sets it, so an early focus scrolls to the top.
	 */
	int K;
	/**
	 * Refers to the same view as passwordEditText.
	 */
	View u;
	/**
	 * User name field, which the options dialog can fill.
	 */
	XtrClearableEditText v;
	/**
	 * Holds user name text: the untrimmed field text when the options dialog opens, and the
	 * trimmed text once submitDetails runs.
	 */
	String g = "";
	/**
	 * Options of the last user name dialog, rebuilt each time it opens; holds 0 to 2 entries.
	 */
	String[] n;
	/**
	 * Member built by the last submit that passed validation; null before that.
	 */
	Member m;

	private XtrClearableEditText emailEditText, phoneEditText, passwordEditText;
	private ScrollView scrollView;
	private SharedPreferenceManager preferenceManager;

	/**
	 * setContentView must come before every findViewById below, or they return null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_set_details);
		a = this;
		p = getApplicationContext();
		// The same manager instance later stores the session in registerUser.
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(p);

		XtrHeaderView headerView = (XtrHeaderView) findViewById(R.id.inHeader);
		headerView.setBackButtonIcon(R.drawable.ic_back_white);
		headerView.setHeaderTitle(getString(R.string.Signup));
		// This screen receives the header callbacks; of these, only onBack has a body.
		headerView.setActionListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrSignup);
		B = findViewById(R.id.lnrSignupForm);
		emailEditText = (XtrClearableEditText) findViewById(R.id.edtClrUserEmailId);
		phoneEditText = (XtrClearableEditText) findViewById(R.id.edtClrUserPhone);
		v = (XtrClearableEditText) findViewById(R.id.edtClrUserName);
		passwordEditText = (XtrClearableEditText) findViewById(R.id.edtClrSetPassword);
		// u and passwordEditText refer to the same field, so either name reaches it.
		u = passwordEditText;
		A = findViewById(R.id.btnSignup);
		CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.chkAgree);
		TextView termsTextView = (TextView) findViewById(R.id.txtTermsConditions);

		// Submit stays disabled until the terms are accepted.
		SubmitToggleListener submitToggle = new SubmitToggleListener(this);
		// setOnCheckedChangeListener does not fire for the state already set, so the listener is
		// called once by hand to apply the checkbox's current state.
		submitToggle.onCheckedChanged(agreeCheckBox, agreeCheckBox.isChecked());
		agreeCheckBox.setOnCheckedChangeListener(submitToggle);
		A.setOnClickListener(this);
		// The user name label shares onClick with the sign-up button.
		findViewById(R.id.txtSelectUserName).setOnClickListener(this);

		// K is known once the form is laid out; the password field scrolls the form to its end.
		B.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		// The listener sits on the inner EditText of the clearable field, because that view is the
		// one that takes focus.
		passwordEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					scrollView.smoothScrollTo(0, K);
				}
			}
		});

		// Without LinkMovementMethod the ClickableSpans below would not receive taps.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString terms = new SpannableString(getString(R.string.TermsAndCondition));
		// Each span covers its whole string, so a tap anywhere on the words opens the matching
		// page.
		terms.setSpan(new EulaClickableSpan(this), 0, terms.length(), 0);
		SpannableString privacyPolicy = new SpannableString(getString(R.string.PrivacyPolicy));
		privacyPolicy.setSpan(new PrivacyPolicyClickableSpan(this), 0, privacyPolicy.length(), 0);
		// The pieces are appended after any text the layout already gives the view, giving
		// "<layout text> <terms> and <privacy policy>".
		termsTextView.append(" ");
		termsTextView.append(terms);
		termsTextView.append(" and ");
		termsTextView.append(privacyPolicy);
	}

	/**
	 * Opens the web page named by action (LoadEULA or LoadPrivacyPolicy) under the given title.
	 */
	void a(String action, String title) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("title", title);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// The label is matched by id and the button by identity; other views do nothing.
		if (view.getId() == R.id.txtSelectUserName) {
			showUserNameOptions();
		} else if (view == A) {
			submitDetails();
		}
	}

	/**
	 * The user name may be the e-mail or the mobile number typed above; the picked one is put in
	 * the user name field.
	 */
	private void showUserNameOptions() {
		// Blank fields are skipped, so with only the e-mail filled in the dialog lists one option,
		// and with both blank it lists none.
		ArrayList<String> options = new ArrayList<String>();
		for (String option : new String[]{emailEditText.getText().toString().trim(), phoneEditText.getText().toString().trim()}) {
			if (option.length() > 0) {
				options.add(option);
			}
		}
		// Selection listeners read the choice from n by index, so n must match the list shown.
		n = options.toArray(new String[options.size()]);
		g = v.getText().toString();
		// -1 opens the list with no item selected; the three listeners each receive this activity.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.EnterUserName))
				.setSingleChoiceItems(n, -1, new SelectOptionOnClickListener(this))
				.setPositiveButton(getString(R.string.OK), new ResetTextOnClickListener(this))
				.setNegativeButton(getString(R.string.Cancel), new ClearNameOnClickListener(this))
				.show();
	}

	/**
	 * The checks run in order and stop at the first failure, which shows one toast. For example, a
	 * valid e-mail with a bad number shows only the mobile toast. All values are trimmed, so "
	 * abc  " counts as a 3-character password and is refused for being under 6.
	 */
	private void submitDetails() {
		String email = emailEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		g = v.getText().toString().trim();
		if (!DeviceUtilities.isEmailValid(email)) {
			Toast.makeText(p, getString(R.string.EnterValidEmailAddress), Toast.LENGTH_LONG).show();
		} else if (!DeviceUtilities.isNumberValid(phone)) {
			Toast.makeText(p, getString(R.string.EnterValidMobileNumber), Toast.LENGTH_LONG).show();
		} else if (g.length() == 0) {
			Toast.makeText(p, getString(R.string.EnterUserName), Toast.LENGTH_LONG).show();
		} else if (password.length() == 0) {
			Toast.makeText(p, getString(R.string.toast_please_enter_a_password), Toast.LENGTH_LONG).show();
		} else if (password.length() < 6) {
			Toast.makeText(p, getString(R.string.toast_please_enter_a_password_more_than_), Toast.LENGTH_LONG).show();
		} else {
			// A fresh Member on each valid submit, so a second try does not add to the previous
			// contacts.
			m = new Member();
			m.setEmail(email);
			m.setCellPhoneNo(phone);
			ArrayList<PersonContact> contacts = new ArrayList<PersonContact>();
			// Both contacts are marked primary; the codes are passed through as given.
			contacts.add(primaryContact(email, "X_400", "NET"));
			contacts.add(primaryContact(phone, "CP", "PRN"));
			m.setPersonContacts(contacts);
			// Nothing is sent to the server until the user confirms.
			showConfirmation(email, phone);
		}
	}

	/**
	 * Builds one primary contact from the value and the two codes, with no checks on them.
	 */
	private static PersonContact primaryContact(String value, String equipmentType, String useCode) {
		PersonContact contact = new PersonContact();
		contact.setPrimary(true);
		contact.setContact(value);
		contact.setTelecomEquipmentTypeMlovCode(equipmentType);
		contact.setTelecomUseCodeMlovCode(useCode);
		return contact;
	}

	/**
	 * Shows the e-mail and mobile number for a last check; Yes registers, No goes back to the form.
	 */
	private void showConfirmation(String email, String phone) {
		final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance(null, true);
		// Inflated without a parent, because the dialog becomes the view's container.
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirmation, null);
		((TextView) dialogView.findViewById(R.id.txtTitle)).setText(getString(R.string.lbl_is_this_correct));
		((TextView) dialogView.findViewById(R.id.lnrEmail).findViewById(R.id.txtMedicalData)).setText(email);
		((TextView) dialogView.findViewById(R.id.lnrPhone).findViewById(R.id.txtMedicalData)).setText(phone);
		// Both rows use the same inner id, so each text view above is found inside its own row;
		// Yes is handed this activity and the dialog.
		dialogView.findViewById(R.id.btnYes).setOnClickListener(new RegisterOnClickListener(this, dialog));
		dialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No only closes the dialog: the form keeps its input and m stays set for the next
				// submit.
				dialog.dismiss();
			}
		});
		dialog.setCustomView(dialogView);
		dialog.show(getSupportFragmentManager(), "Confirmation");
	}

	/**
	 * Registers member under userName with the typed password; on success the session is stored
	 * and the mobile number is verified by OTP.
	 */
	void registerUser(final String userName, final Member member) {
		// The password is read again when registration runs, trimmed in the same way as in
		// submitDetails.
		final String password = passwordEditText.getText().toString().trim();
		member.registerUser(p, userName, password, null, member, new XtrAPIRequestHandler.XtrAPIResponseListener() {
			@Override
			public void onResponse(String response, String from) {
				// getString and getBoolean throw when a key is missing. A reply without token,
				// userId, personId or any of the three flags therefore skips the rest of this
				// block. Only a log line follows, and the OTP screen does not open.
				try {
					JSONObject reply = new JSONObject(response);
					preferenceManager.addStringValue("TOKEN", reply.getString("token"));
					preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", reply.getBoolean("isCellPhoneVerified"));
					preferenceManager.setBooleanValue("IS_EMAIL_VERIFIED", reply.getBoolean("isEmailVerified"));
					preferenceManager.setBooleanValue("IS_REGISTERPARTIAL", reply.getBoolean("isRegistrationPartial"));
					preferenceManager.addStringValue("USERID", reply.getString("userId"));
					preferenceManager.addStringValue("PERSONID", reply.getString("personId"));
					preferenceManager.addStringValue("USER_NAME", userName);
					preferenceManager.addStringValue("USER_EMAIL", member.getEmail());
					// When the reply has no personalCellPhone, the number typed on the form is
					// stored.
					preferenceManager.addStringValue("USER_PHONE", reply.optString("personalCellPhone", member.getCellPhoneNo()));
					// Values are committed together after all of them are set; the password is
					// stored by its own call afterwards.
					preferenceManager.commitChanges();
					preferenceManager.storePass(password);

					// The extras tell the OTP screen it comes from registration and which check to
					// run; finish takes sign-up off the back stack.
					Intent otpIntent = new Intent(SetDetailsActivity.this, SetOTPActivity.class);
					otpIntent.putExtra("from", "Registration");
					otpIntent.putExtra("stagingType", "ACT_MOB");
					startActivity(otpIntent);
					finish();
				} catch (Exception e) {
					PrxLogger.e(logTag, e.getMessage());
				}
			}

			@Override
			public void onError(VolleyError error) {
				// The message is worked out once, before the branch, because both paths show it.
				final String message = XtrErrorHelper.getMessage(error, p);
				// A null error or any other message gets only a toast; runOnUiThread runs it at
				// once on the UI thread, or posts it from any other thread.
				if (error == null || !"1718".equals(error.getMessage())) {
					runOnUiThread(new ToastRunnable(SetDetailsActivity.this, message));
					return;
				}
				// The user exists: offer to log in with this user name.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the Login button has a listener; "Ok" gets null.
						DeviceUtilities.showConfirmationDialog(SetDetailsActivity.this, getString(R.string.UserAlreadyExistDialogTitle),
								message, "Ok", "Login", null, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent loginIntent = new Intent();
										// The login screen is named by a string in the app
										// package, with the user name filled in.
										loginIntent.setClassName(p, p.getPackageName() + ".LoginActivity");
										loginIntent.putExtra("userName", userName);
										loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(loginIntent);
										finish();
									}
								});
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onBack() {
		// CLEAR_TOP reuses an existing splash screen if it is below in the stack; "from" carries
		// "SetDetailsActivity".
		Intent intent = new Intent();
		intent.setClassName(p, p.getPackageName() + ".SplashScreenActivity");
		intent.putExtra("from", getClass().getSimpleName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// The back animation is set after finish so it applies to this screen's exit.
		backPressAnim();
	}

	/**
	 * The header callbacks from here down are left empty because this screen uses none of them.
	 */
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

	@Override
	public void onRightButtonActionClick() {
	}
}
