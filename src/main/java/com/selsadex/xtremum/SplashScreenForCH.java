/*
 * Alternate splash that plays no animation and, 10 ms after creation, routes from stored session
 * values: no TOKEN goes to login, an unverified phone to the OTP screen, otherwise the master
 * screen. Each target starts with CLEAR_TOP and NEW_TASK before this screen finishes. The
 * base-class callbacks are left empty, so they do nothing here.
 */
package com.selsadex.xtremum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selsadex.controller.SplashScreen;

public class SplashScreenForCH extends SplashScreen {

	private String sourceActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			sourceActivity = extras.getString("from");
		}


		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent;

				// A null TOKEN means no session; the phone check below defaults to true, so an
				// absent flag counts as verified.
				if (prefManager.getStringValue("TOKEN", null) == null) {
					intent = new Intent(SplashScreenForCH.this,
							LoginActivity.class);
				} else if (!prefManager.getBooleanValue(
						"IS_PHONE_VERIFIED", true)) {
					intent = new Intent(SplashScreenForCH.this,
							SetOTPActivity.class);
					intent.putExtra("stagingType",
							"ACT_MOB");
				} else {
					intent = new Intent(SplashScreenForCH.this,
							XtrMasterScreen.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();

			}
		}, 10);

	}

	@Override
	public void onActionFinish(String taskTag) {

	}

	@Override
	public void redirectToNext() {

	}
}
