/*
 * Shows the app's about screen: a header with a back button, a row with the installed version name
 * and rows for terms, privacy policy and attributions that open WebViewActivity. onCreateView
 * inflates the layout and finds the rows; onActivityCreated then sets their labels and makes this
 * fragment their click listener, so it depends on onCreateView having run first. onClick
 * dispatches on the view id, sending back presses to the host activity and each link row to
 * openWebView with its own action key and title.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.WebViewActivity;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

	RelativeLayout versionRow;
	RelativeLayout termsRow;
	RelativeLayout privacyRow;
	RelativeLayout attributionsRow;
	XtrTextView headerText;
	ImageView backButton;
	Activity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_aboutus,container, false);
		hostActivity=getActivity();
		versionRow = (RelativeLayout) contentView.findViewById(R.id.rltVersion);
		termsRow = (RelativeLayout) contentView.findViewById(R.id.rltTermsCondition);
		privacyRow = (RelativeLayout) contentView.findViewById(R.id.rltPrivacyPolicy);
		// The view is cast to ImageButton here but kept in an ImageView field.
		backButton = (ImageButton) contentView.findViewById(R.id.imgLeft);
		headerText = (XtrTextView) contentView.findViewById(R.id.txtHeader);
		attributionsRow=(RelativeLayout) contentView.findViewById(R.id.rltAttributions);

		return contentView;
	}

	/**
	 * WebViewActivity receives the page to show as the "action" extra and its header as "title";
	 * FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
	 */
	private void openWebView(String action,String title){
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The rows share the same txtLeft id, so each label is looked up inside its own row.
		XtrTextView termsText = (XtrTextView) termsRow.findViewById(R.id.txtLeft);
		XtrTextView privacyText = (XtrTextView) privacyRow.findViewById(R.id.txtLeft);
		XtrTextView attributionsText=(XtrTextView) attributionsRow.findViewById(R.id.txtLeft);

		TextView version = (TextView) versionRow.findViewById(R.id.txtLeft);
		version.setText(getString(R.string.version));
		TextView versionCount = (TextView) versionRow.findViewById(R.id.txtRight);
		// A version name of "2.1" is shown as "V(2.1)".
		versionCount.setText("V("+ DeviceUtilities.getAppVersionName(hostActivity) + ")");
		termsText.setText(getString(R.string.TermsAndConditions));
		privacyText.setText(getString(R.string.PrivacyPolicy));
		attributionsText.setText(getString(R.string.attributions));
		headerText.setText(this.getString(R.string.AboutTheApp));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		privacyRow.setOnClickListener(this);
		termsRow.setOnClickListener(this);
		attributionsRow.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.imgLeft) {
			// Back is handled by the host activity's own back handling rather than by this
			// fragment.
			activity.onBackPressed();
		} else if (view.getId()==R.id.rltPrivacyPolicy) {
			openWebView("LoadPrivacyPolicy",getString(R.string.HeaderPrivacyPolicy));
		} else if (view.getId()==R.id.rltTermsCondition) {
			openWebView("LoadEULA",getString(R.string.TermsAndConditions));
		} else if(view.getId()==R.id.rltAttributions){
			openWebView("attribution",getString(R.string.attributions));
		}
	}

}
