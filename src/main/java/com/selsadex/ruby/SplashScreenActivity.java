/*
 * Splash screen that loops a fade-in and fade-out on a hand image and, when the ruby image is
 * tapped, picks the next screen from stored preferences and replaces itself with it. setAnimation
 * chains the two animations so the end of each starts the other, and it runs again on every
 * resume. redirectToNext reads the login token and the intro, city and phone-verification values,
 * then navigateTo starts the chosen activity with clear-top and new-task flags and finishes the
 * splash.
 */
package com.selsadex.ruby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SplashScreen;
import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.IntroCardActivity;
import com.selsadex.xtremum.SetOTPActivity;
import com.selsadex.xtremum.XtrMasterScreen;

public class SplashScreenActivity extends SplashScreen implements View.OnClickListener {

	private ImageView animateImage;
	private ImageView rubyImage;
	private ImageView titleImage;
	private ImageView logoImage;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Context appContext;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The application context is read before super.onCreate and is used for preferences and
		// for the navigation intent.
		appContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		PrxLogger.i("TAG", "onCreate");
		setContentView(R.layout.activity_main);
		context = getApplicationContext();

		setupUI();

		prefManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
	}

	public void setupUI() {
		PrxLogger.i("TAG", "onCreate");
		animateImage = (ImageView) findViewById(R.id.imgAnimate);
		rubyImage = (ImageView) findViewById(R.id.imgRuby);
		// titleImage is looked up by the same id as rubyImage, so both fields refer to one view,
		// and the title drawable is set on the view that has the click listener.
		titleImage = (ImageView) findViewById(R.id.imgRuby);
		titleImage.setImageDrawable(getResources().getDrawable(R.drawable.title));

		logoImage = (ImageView) findViewById(R.id.imgLogo);
		logoImage.setImageDrawable(getResources().getDrawable(R.drawable.app_logo));
		rubyImage.setOnClickListener(this);
		setAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setAnimation();
	}

	/**
	 * Each call loads new Animation objects and restarts the loop. Because each listener starts
	 * the other animation, the fade in and fade out repeat until the view stops animating.
	 */
	public void setAnimation() {
		animateImage.setBackgroundResource(R.drawable.hand);
		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		animateImage.startAnimation(fadeInAnimation);

		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				animateImage.startAnimation(fadeOutAnimation);

			}
		});

		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateImage.startAnimation(fadeInAnimation);

			}
		});
	}

	/**
	 * Adds the caller's extras, a from extra holding this class's simple name, and the clear-top
	 * and new-task flags; finish removes the splash so pressing back does not return to it.
	 */
	private void navigateTo(Class<?> targetClass, Bundle pBundle) {
		Intent i = new Intent();

		i.setClass(appContext, targetClass);

		if (pBundle != null) {
			i.putExtras(pBundle);
		}

		i.putExtra("from", getClass().getSimpleName());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {

		if (v == rubyImage) {

			redirectToNext();

		} else if (v == titleImage) {

			redirectToNext();
		}

	}

	@Override
	public void onActionFinish(String actionType) {

	}

	@Override
	public void redirectToNext() {
		prefManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		Class<?> destinationActivity;
		Bundle respImageBundle = null;
		// With no token, no extras are sent: if the intro has not been shown the user goes to
		// IntroCardActivity, otherwise a stored city chooses LoginActivity and no city chooses
		// CitySelectionActivity. With a token, IS_PHONE_VERIFIED, read as true when absent, sends
		// verified users to XtrMasterScreen and others to SetOTPActivity with stagingType ACT_MOB.
		if (prefManager.getStringValue("TOKEN", null) == null) {

			if (prefManager.getBooleanValue("IS_INTRO_CARD_SHOWN", false)) {

				if (prefManager.getStringValue("CITY") != null) {
					destinationActivity = LoginActivity.class;
				} else {
					destinationActivity = CitySelectionActivity.class;

				}

			} else {
				destinationActivity = IntroCardActivity.class;
			}
		} else {
			respImageBundle = new Bundle();
			if (!prefManager.getBooleanValue("IS_PHONE_VERIFIED", true)) {
				destinationActivity = SetOTPActivity.class;
				respImageBundle.putString("stagingType", "ACT_MOB");
			} else {
				destinationActivity = XtrMasterScreen.class;
			}

		}
		navigateTo(destinationActivity, respImageBundle);

	}

}
