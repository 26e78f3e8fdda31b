/*
 * Runs the app's entry splash: plays an animation, then routes the user once two events have both
 * happened, the delayed step after the animation ends and a call to redirectToNext. Each of the
 * two sets its own flag and routes only if the other has already fired. When the launching intent
 * carries a "from" extra, the animation is skipped and the login and sign-up buttons slide in
 * instead. routeToNextScreen picks the destination from stored session values, and launchActivity
 * starts it and finishes this screen.
 */
package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SplashScreen;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;

public class SplashScreenActivity extends SplashScreen implements
		OnClickListener {

	private FrameLayout animateView;
	private Context appContext;
	private XtrButton loginButton;
	private XtrButton signupButton;
	private LinearLayout buttonsLayout;
	private LinearLayout loadingLayout;
	private Animation splashAnimation;
	private Activity activity;
	private String city;
	private boolean isIntroCardShown;
	private boolean isPhoneVerified;
	/**
	 * Set once the post-animation step runs; redirectToNext routes at once only when this is
	 * already true.
	 */
	private boolean animationEnded = false;
	/**
	 * Set by redirectToNext; the post-animation step routes at once only when this is already
	 * true, otherwise it waits for the redirect.
	 */
	private boolean redirected = false;
	private SharedPreferenceManager preferenceManager;
	/**
	 * Milliseconds the post-animation step waits before showing the loading indicator when no
	 * redirect has come yet.
	 */
	private final int splashDelay = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		activity = this;
		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(appContext);

		Constants.genericLongSetting = 0L;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any non-null value here makes setAnimation skip the animation and show the buttons
			// directly.
			dataUrl = extras.getString("from");
		}
		loginButton = (XtrButton) findViewById(R.id.btnLogin);
		signupButton = (XtrButton) findViewById(R.id.btnSignup);
		buttonsLayout = (LinearLayout) findViewById(R.id.lnrButtons);
		loadingLayout = (LinearLayout) findViewById(R.id.lnrLoading);
		animateView = (FrameLayout) findViewById(R.id.frmAnimateView);
		loginButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		setAnimation();
	}

	@SuppressLint("NewApi")
	public void setAnimation() {
		animateView.setVisibility(View.VISIBLE);

		if (dataUrl == null) {
			splashAnimation = AnimationUtils.loadAnimation(appContext,
					R.anim.splash_screen_anim);
			animateView.startAnimation(splashAnimation);

			splashAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Set in the delayed check, so only one of it and redirectToNext routes.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							animationEnded = true;
							if (redirected) {
								routeToNextScreen();
							} else {
								// No redirect yet: after splashDelay (3000 ms) the loading
								// indicator appears unless redirectToNext has arrived meanwhile;
								// redirectToNext also hides it.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if(!redirected){
											loadingLayout.setVisibility(View.VISIBLE);
										}
									}
								}, splashDelay);
							}
						}
					}, 10);
				}
			});
		} else {
			// On this path animationEnded stays false, so a later redirectToNext only hides the
			// loading indicator and does not route.
			initialize();
		}
	}

	private void initialize() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				buttonsLayout.setVisibility(View.VISIBLE);

				// Starts buttonsLayout one own height below its place and moves it up to 0 over
				// 300 ms; it is posted to the UI thread because routeToNextScreen, which calls
				// this, can be reached from redirectToNext.
				ObjectAnimator objectAnimatorPopUpAppear = ObjectAnimator
						.ofFloat(buttonsLayout, "translationY",
								buttonsLayout.getHeight(), 0);
				objectAnimatorPopUpAppear.setDuration(300); // set duration
				objectAnimatorPopUpAppear.start();
			}
		});
	}

	private void routeToNextScreen() {
		token = preferenceManager.getStringValue("TOKEN");
		loginType = preferenceManager.getStringValue("LOGIN_TYPE");
		userId = preferenceManager.getStringValue("USERID");
		personId = preferenceManager.getStringValue("PERSONID");
		userName = preferenceManager.getStringValue("USER_NAME");
		isIntroCardShown = preferenceManager.getBooleanValue(
				"IS_INTRO_CARD_SHOWN", false);

		isPhoneVerified = preferenceManager.getBooleanValue(
				"IS_PHONE_VERIFIED", false);
		city = preferenceManager.getStringValue("CITY");

		// With no token, a missing city sends the user to city selection first, otherwise the
		// login and sign-up buttons are shown. With a token, e.g. TOKEN set and IS_PHONE_VERIFIED
		// false, the user goes to SetOTPActivity with stagingType ACT_MOB.
		if (DeviceUtilities.isNullOrEmpty(token)) {
			if (DeviceUtilities.isNullOrEmpty(city)) {
				launchActivity(CitySelectionActivity.class, null);
			} else {
				initialize();
			}
		} else {
			Bundle bundle = new Bundle();
			Class targetClassName;
			// Defaults to true here, so an absent flag counts as verified and leads to the master
			// screen.
			if (!preferenceManager.getBooleanValue(
					"IS_PHONE_VERIFIED", true)) {
				targetClassName = SetOTPActivity.class;
				bundle.putString("stagingType",
						"ACT_MOB");
			} else {
				targetClassName = XtrMasterScreen.class;
			}
			launchActivity(targetClassName, bundle);
		}
	}

	private void navigateWithAction(String action, Class targetClassName) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		launchActivity(targetClassName, bundle);
	}

	/**
	 * Copies any given extras, tags the intent with this class's simple name under "from", starts
	 * the target with CLEAR_TOP and NEW_TASK, and finishes the splash so it is not returned to.
	 */
	private void launchActivity(Class targetClassName, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(appContext, targetClassName);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra("from", this.getClass().getSimpleName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.frmAnimateView:
			routeToNextScreen();
			break;

		case R.id.btnLogin:
			navigateWithAction("Login", LoginActivity.class);
			break;

		case R.id.btnSignup:
			XtrCustomDialog customDialog = new XtrCustomDialog(appContext,
					activity);
			// The dialog hands both of its rows to this listener, which tells them apart by view
			// id; each choice passes "Signup" as the action extra.
			customDialog.handleSignupDialog(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.lnrSignupEmail:
						navigateWithAction("Signup", SetDetailsActivity.class);
						break;

					case R.id.lnrSignupQRCode:
						navigateWithAction("Signup",
								QRCodeInvocationActivity.class);
						break;
					}
				}
			});
			break;
		}
	}

	@Override
	public void onActionFinish(String taskTag) {
		checkPlayStoreUpdate(taskTag);
	}

	@Override
	public void redirectToNext() {
		// Hides the loading indicator on the UI thread, marks the redirect, and routes now only if
		// the post-animation step has already run; otherwise that step does the routing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
		redirected = true;
		if (animationEnded) {
			routeToNextScreen();
		}
	}
}
