/*
 * Shows a sign-up sheet that is already part of the activity's layout: handleSignupDialog fills in
 * its email and QR-code rows, hands both to the caller's listener, makes the overlay and sheet
 * visible, and slides the sheet up. The Cancel button and taps on the overlay hide the overlay;
 * acting on a row choice is left to the caller's listener. The activity's layout must contain
 * these views, since each lookup result is used without a check.
 */
package com.selsadex.xtremum;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrLinearLayout;

public class XtrCustomDialog {

	private Context context;
	private Activity activity;

	public XtrCustomDialog(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void handleSignupDialog(OnClickListener onClickListener) {
		final RelativeLayout signupDialog = (RelativeLayout) activity
				.findViewById(R.id.rltSignupDialog);
		final View signupDialogLayout = activity
				.findViewById(R.id.incSignupDialog);
		final LinearLayout signupLinearLayout = (LinearLayout) signupDialogLayout
				.findViewById(R.id.lnrSignup);
		XtrLinearLayout signupEmailLayout = (XtrLinearLayout) signupLinearLayout
				.findViewById(R.id.lnrSignupEmail);
		XtrLinearLayout signupQRCodeLayout = (XtrLinearLayout) signupLinearLayout
				.findViewById(R.id.lnrSignupQRCode);

		((TextView) signupEmailLayout.findViewById(R.id.txtHeader))
				.setText(activity.getString(R.string.signup_email_header));
		((TextView) signupEmailLayout.findViewById(R.id.txtSubHeader))
				.setText(activity.getString(R.string.signup_email_sub_header));
		((ImageView) signupEmailLayout.findViewById(R.id.imgRight))
				.setImageResource(R.drawable.ic_popup_email);

		((TextView) signupQRCodeLayout.findViewById(R.id.txtHeader))
				.setText(activity.getString(R.string.signup_qr_code_header));
		((TextView) signupQRCodeLayout.findViewById(R.id.txtSubHeader))
				.setText(activity.getString(R.string.signup_qr_code_sub_header));
		((ImageView) signupQRCodeLayout.findViewById(R.id.imgRight))
				.setImageResource(R.drawable.ic_popup_qr_code);

		XtrButton skipButton = (XtrButton) signupDialogLayout
				.findViewById(R.id.btnDone);
		skipButton.setText(activity.getString(R.string.Cancel));
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signupDialog.setVisibility(View.GONE);
			}
		});
		signupDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				signupDialog.setVisibility(View.GONE);
			}
		});
		// Both rows share one listener, which tells them apart by view id, lnrSignupEmail or
		// lnrSignupQRCode.
		signupEmailLayout.setOnClickListener(onClickListener);
		signupQRCodeLayout.setOnClickListener(onClickListener);
		signupDialog.setVisibility(View.VISIBLE);
		signupDialogLayout.setVisibility(View.VISIBLE);
		bottomUpDialogAnimation(signupDialogLayout);
	}

	/**
	 * Slides the view up from one own height below its place to 0 over 500 ms; a view not yet
	 * measured reports a height of 0 and so appears without sliding.
	 */
	public void bottomUpDialogAnimation(View dialog) {

		ObjectAnimator objectAnimatorPopUpAppear = ObjectAnimator.ofFloat(
				dialog, "translationY", dialog.getHeight(), 0);
		objectAnimatorPopUpAppear.setDuration(500); // set duration
		objectAnimatorPopUpAppear.start();
	}
}
