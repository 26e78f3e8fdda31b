/*
 * Builds the update card that asks the user to install a newer build. getView reuses a recycled
 * row only for the FORCE_UPDATE view type and binds two listeners: tapping the footer opens an
 * in-app web view on the feature list URL held by the application object, and tapping the button
 * opens the store page through an ACTION_VIEW intent. Activities are started through the activity
 * given to the constructor. Dismissal and done clicks do nothing for this card.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.WebViewActivity;
import com.selsadex.WhatsNewActivity;
import com.selsadex.view.custom.XtrTextView;

public class XtrForceUpdateActionCardItem extends XtrActionCardItem 
{
	private static final String TAG =  XtrForceUpdateActionCardItem.class.getSimpleName();
	/**
	 * Set once in the constructor and used for every screen this card starts.
	 */
	private Activity activity;

	public XtrForceUpdateActionCardItem(final Activity activity) {
		this.activity  = activity;
		this.cardType  = ACTION_CARD_TYPE.UPDATES;
	}

	/**
	 * Inflates the force update card; the footer opens the feature list and the button opens the store listing.
	 */
	@Override
	public View getView(LayoutInflater layoutInflater, final Activity activity, View convertView, ViewGroup parent,int position, int viewType) {
		
		PrxLogger.i(TAG, "POSITION , viewType = " + viewType);
		PrxLogger.i(TAG, "POSITION , convertView = " + convertView);
		PrxLogger.i(TAG, "POSITION , POSITION = " + position);
		
		if (convertView != null && viewType == VIEW_TYPE.FORCE_UPDATE.ordinal())
			cardView = convertView;
		else
			cardView = layoutInflater.inflate(R.layout.card_force_update,null);

		// The layout reuses the btnResend id, but here the button leads to the store page instead
		// of sending anything.
		final Button resendButton = (Button)cardView.findViewById(R.id.btnResend);
		cardView.findViewById(R.id.pbSending);
		final XtrTextView footerView = (XtrTextView)cardView.findViewById(R.id.txtFooter);
		
		footerView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The application object must be a CoreSystemContext for this cast; when it holds
				// no feature list URL the tap does nothing.
				if (((CoreSystemContext) activity.getApplicationContext()).getFeatureListUrl() != null)
					{
					Intent intent = new Intent(XtrForceUpdateActionCardItem.this.activity, WebViewActivity.class);
					intent.putExtra("action", "LoadWhatsNew");
					intent.putExtra("title", "What's New?");
					intent.putExtra("url", ((CoreSystemContext) activity.getApplicationContext()).getFeatureListUrl());
					// CLEAR_TOP: if a WebViewActivity is already in the task, the activities above
					// it are closed and it receives this intent instead of a new copy stacking up.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					XtrForceUpdateActionCardItem.this.activity.startActivity(intent);
					}
			}
		});
		
		resendButton.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v) 
			{
				redirectToPlayStore();
			}
		});

		return super.getView(layoutInflater, activity, cardView, parent, position, viewType);
	}

	@Override
	public void onActionCardDismiss(View listView, View rowView, int position) 
	{
	}

	/**
	 * Starts WhatsNewActivity in a new task through the constructor's activity.
	 */
	public void redirectToWhatsNewScreen()
	{
		Intent whatsNewIntent =  new Intent();
		whatsNewIntent.setClass(activity, WhatsNewActivity.class);
		whatsNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(whatsNewIntent);
	}
	
	public void redirectToPlayStore()
	{
		// ACTION_VIEW on an https URI lets the system pick a handler, such as the store app or a
		// browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selsadex.ruby"));
		activity.startActivity(intent);
	}
	
	@Override
	public void handleDoneClick(View listView, View rowView, int position) 
	{

	}

	@Override
	public String getWhyWeAskMessage() {
		// Returns null, unlike the other cards' empty strings, so callers reading these texts must
		// handle null.
		return null;
	}

	@Override
	public String getWhyWeAskTitle() {
		return null;
	}
}
