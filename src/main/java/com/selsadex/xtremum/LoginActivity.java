/*
 * Sign-in screen that collects a user name and password, checks that both are filled and the
 * network is up, then passes them with the progress bar to SessionManager.logIn. The login button
 * and the keyboard Done action on the password field both lead into attemptLogin. The sign-up
 * button opens a dialog whose choices leave this screen for the email or QR-code sign-up flow, and
 * the show/hide control flips the password field between masked and plain text. Back, from the
 * device or the header, returns to the splash screen. A user name can arrive through the
 * "userName" extra or through an OK activity result.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrHeaderView;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, XtrHeaderView.HeaderViewActionListener {

	// Context variables
	private Context applicationContext;
	
	/**
	 * Shared session instance obtained in onCreate; attemptLogin hands the credentials to it.
	 */
	private SessionManager sessionManager;

	// Views
	private Button loginButton, signupButton;
	private XtrClearableEditText userNameEditText, passwordEditText;
	private LinearLayout showHidePasswordLayout;
	private ImageView showHidePasswordIcon;
	private TextView hidePasswordText, showPasswordText;
	private ProgressBar loadingProgressBar;
	private XtrHeaderView headerView;
	private TextView resetPasswordText;

	// Integer variable
	private int passwordVisible = 0;
	
	// String variable
	private String userName = "";
	String initialText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_login_new);
		
		//Get the context reference
		applicationContext = this.getApplicationContext();

		sessionManager = SessionManager.getSessionManagerInstance(applicationContext);

		// A caller can pass "userName" to prefill the user name field below; without extras the
		// field starts empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			userName = extras.getString("userName");

		// inflating view
		headerView = (XtrHeaderView) findViewById(R.id.inHeader);
		headerView.setBackButtonIcon(R.drawable.ic_back_white);
		headerView.setHeaderTitle(getString(R.string.login_screen_header));
		headerView.setBackground(getResources().getDrawable(R.drawable.transparent_header_view_bg));
		loginButton = (Button) findViewById(R.id.btnLogin);
		signupButton = (Button) findViewById(R.id.btnSignup);
		userNameEditText = (XtrClearableEditText) findViewById(R.id.edtClrUserName);
		passwordEditText = (XtrClearableEditText) findViewById(R.id.edtClrPassword);
		showHidePasswordLayout = (LinearLayout) findViewById(R.id.lnr_show_hide_password);
		showHidePasswordIcon = (ImageView) findViewById(R.id.img_show_hide_password);

		showPasswordText = (TextView) findViewById(R.id.txt_show_password);
		hidePasswordText = (TextView) findViewById(R.id.txt_hide_password);

		loadingProgressBar = (ProgressBar) findViewById(R.id.pbLoading);

		// Event listener
		loginButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		showHidePasswordLayout.setOnClickListener(this);
		headerView.setActionListener(this);
		// The forgot-password button is not kept in a field, so onClick matches it by id rather
		// than by reference.
		findViewById(R.id.btnForgotPassword).setOnClickListener(this);
		userNameEditText.setText(userName);
		headerView.setHeaderTitleColor(this.getResources()
				.getColor(R.color.xtr_white));

		// Only the password field reports editor actions, so pressing Done there submits the form
		// through onEditorAction.
		passwordEditText.getEditText().setOnEditorActionListener(this);
		resetPasswordText = (TextView) findViewById(R.id.txt_reset_password);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Forgot password opens on top of this screen, which stays in the back stack; the other
		// buttons are matched by reference to the stored views.
		if (v.getId() == R.id.btnForgotPassword) {
			Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
			startActivity(intent);
		} else if (v == loginButton) {
			attemptLogin();
		} else if (v == signupButton) {
			// The dialog reports the tapped option back through this listener; ids other than the
			// two sign-up rows are ignored.
			XtrCustomDialog xtrCustomDialog = new XtrCustomDialog(applicationContext, activity);
			xtrCustomDialog.handleSignupDialog(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {

					case R.id.lnrSignupEmail:
												
						redirectToNextScreen(SetDetailsActivity.class);
						break;
					case R.id.lnrSignupQRCode:
						
						redirectToNextScreen(QRCodeInvocationActivity.class);
						break;
					}
				}
			});
		} else if (v == showHidePasswordLayout) {
			
			// This method will hide and show password value in password field
			if (passwordVisible == 1) {
				// A flag value of 1 means the password is shown, so this branch masks it again:
				// the show label becomes visible and the flag drops to 0, while the else branch
				// does the reverse.
				showHidePasswordIcon.setImageResource(R.drawable.ic_show_password);
				hidePasswordText.setVisibility(View.INVISIBLE);
				showPasswordText.setVisibility(View.VISIBLE);
				passwordVisible = 0;
				// hide password
				passwordEditText.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Set cursor position to last of text
				passwordEditText.getEditText().setSelection(passwordEditText.getText().length());
			} else {
				showHidePasswordIcon.setImageResource(R.drawable.ic_hide_password);
				hidePasswordText.setVisibility(View.VISIBLE);
				showPasswordText.setVisibility(View.INVISIBLE);
				passwordVisible = 1;
				// show password
				passwordEditText.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Set cursor position to last of text
				passwordEditText.getEditText().setSelection(passwordEditText.getText().length());
			}
		}
	}
	
	/**
	 * Opens the given screen with CLEAR_TOP and NEW_TASK and sets "from" to this class's simple
	 * name, LoginActivity, so the target can read where it came from; this screen is finished, so
	 * back does not return here.
	 */
	protected void redirectToNextScreen(Class<?> cls) {
		Intent intent = new Intent(LoginActivity.this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", getClass().getSimpleName());
		startActivity(intent);
		finish();
	}

	private void attemptLogin() {
		// Both fields must be non-empty, and length is checked on the raw text, so a field holding
		// only spaces passes. The network check comes next, and only when both checks pass does
		// the login request go out; each failure shows its own toast.
		if (userNameEditText.getText().toString().length() > 0
				&& passwordEditText.getText().toString().length() > 0) {
			if (DeviceUtilities.isNetworkAvailable(applicationContext)) {
                sessionManager.logIn(LoginActivity.this, loadingProgressBar,
						userNameEditText.getText().toString(), passwordEditText.getText().toString());
			} else {
				Toast.makeText(
						applicationContext,
						"Please check your internet connectivity.",
						Toast.LENGTH_LONG).show();
			}

		} else
			Toast.makeText(applicationContext, "Please enter all the values.",
					Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries data replaces the user name field; the "from" extra is
		// only logged.
		if (data != null) {
			PrxLogger.i("TAG", "key from value = "+data.getStringExtra("from"));
			if(resultCode == RESULT_OK) {
				userNameEditText.setText(data.getStringExtra("userName"));
				PrxLogger.i("TAG", "user Nnme value = " +data.getStringExtra("userName"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	public void backPressed() {
		try {
			// The splash screen is looked up by name at run time as the package name plus
			// ".SplashScreenActivity"; if that class is not found, the stack trace is printed and
			// this screen stays open.
			Class<?> cls = Class.forName(this.applicationContext.getPackageName() + ".SplashScreenActivity");
			Intent intent = new Intent(LoginActivity.this, cls);
			intent.putExtra("from", "Login");
			// CLEAR_TOP with NEW_TASK reopens the splash screen and removes the screens above it;
			// this one is then finished and the back animation played.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			backPressAnim();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBack() {
		backPressed();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only Done from the password field is consumed; any other action or field returns false,
		// so the system handles it as usual.
		if (actionId == EditorInfo.IME_ACTION_DONE) {	
			if (v.getId() == passwordEditText.getEditText().getId()) {
				attemptLogin();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Header callbacks this screen leaves empty; of the header actions, only onBack does anything
	 * here.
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
	public void onLeftButtonActionClick() {
	
	}

	@Override
	public void onRightButtonActionClick() {

	}

	@Override
	public void onRightImageExtraActionClick() {

	}
}
