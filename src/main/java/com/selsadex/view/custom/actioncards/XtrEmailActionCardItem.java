/*
 * Builds the mandatory email-verification card for the action card list and asks the server to
 * resend the verification link when its button is tapped. getView reuses a recycled row only for
 * the EMAIL view type, then binds a listener that hides the button, shows the progress bar and
 * sends parameters through the inherited POST helper. Both callbacks go back to the UI thread
 * through the activity given to the constructor to restore the button and set the footer text, and
 * a failure also shows a toast. Equality and hash code depend only on dataAccessId.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;

public class XtrEmailActionCardItem extends XtrActionCardItem 
{
	private static final String TAG =  XtrEmailActionCardItem.class.getSimpleName();
	private SharedPreferenceManager preferenceManager;
	/**
	 * Set once in the constructor; the network callbacks use this field, not the getView
	 * parameter, to post their view changes.
	 */
	Activity activity;
	
	private final String actionName = "regenerateOtp";
	
	public XtrEmailActionCardItem(final Activity activity,long dataAccessId) {
		this.activity  = activity;
		appContext = activity.getApplicationContext();
		this.dataAccessId = dataAccessId;
		this.cardType  = ACTION_CARD_TYPE.MANDATORY;
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
	}

	/**
	 * Inflates the email verification card and wires the resend button to request a new verification link.
	 */
	@Override
	public View getView(LayoutInflater layoutInflater, Activity activity, View convertView, ViewGroup parent,int position, int viewType) {
		
		PrxLogger.i(TAG, "POSITION , viewType = " + viewType);
		PrxLogger.i(TAG, "POSITION , convertView = " + convertView);
		PrxLogger.i(TAG, "POSITION , POSITION = " + position);
		
		// A recycled row is reused only when the adapter reports the EMAIL view type, since a row
		// built for another card would not contain the button, progress bar and footer ids looked
		// up below.
		if (convertView != null && viewType == VIEW_TYPE.EMAIL.ordinal())
			cardView = convertView;
		else
			cardView = layoutInflater.inflate(R.layout.card_email_verification,null);

		// Final locals captured by the listener and its callbacks, so each callback updates the
		// views of the row bound when getView ran.
		final Button resendButton = (Button)cardView.findViewById(R.id.btnResend);
		final ProgressBar progressBar = (ProgressBar)cardView.findViewById(R.id.pbSending);
		final XtrTextView footerView = (XtrTextView)cardView.findViewById(R.id.txtFooter);
		
		resendButton.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View v) 
			{
				try
				{
					// The button stays invisible until a callback restores it, so it cannot be
					// tapped again while a request is pending.
					resendButton.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					footerView.setText("Sending verification link...");
					
					
					// Form-encoded body: the staging type ACT_EMAIL followed by the enterprise
					// code from Constants.
					String params = "stagingType=ACT_EMAIL&enterpriseCode=" + Constants.enterpriseCode;
					
					// Exactly one of onResponse or onError updates the card; their view changes go
					// through runOnUiThread so they land on the UI thread whichever thread
					// delivers the callback.
					POST(appContext, null, "patient", null, null, params, new XtrAPIRequestHandler.XtrAPIResponseListener()
					{
				
						@Override
						public void onResponse(String response, String url) 
						{
							// Without an activity no UI update is posted, so the button stays
							// hidden and the progress bar keeps showing.
							if (XtrEmailActionCardItem.this.activity != null)
							{
								XtrEmailActionCardItem.this.activity.runOnUiThread(new Runnable()
								{
									
									@Override
									public void run() {
										resendButton.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.INVISIBLE);
									}
								});
							}

							
							if (XtrEmailActionCardItem.this.activity != null)
							{
								XtrEmailActionCardItem.this.activity.runOnUiThread(new Runnable()
								{
									
									@Override
									public void run() 
									{
										footerView.setText("Verification link sent");
									}
								});
							}
						}
						
						@Override
						public void onError(final VolleyError error) 
						{
							
							if (XtrEmailActionCardItem.this.activity != null)
							{
								XtrEmailActionCardItem.this.activity.runOnUiThread(new Runnable()
								{
									
									@Override
									public void run() {
										resendButton.setVisibility(View.VISIBLE);
										progressBar.setVisibility(View.INVISIBLE);
										footerView.setText("Verification link not sent");
									}
								});
							}
							
							// The toast uses the application context, so it can still appear when
							// no activity is held; its text is the error message mapped through
							// XtrErrorHelper.
							if (appContext!= null)
							{
								DeviceUtilities.showToast(appContext, XtrErrorHelper.getMessage(error.getMessage()));
							}
						}
					}); 
				}
				catch(Exception exception)
				{
					
				}
			}
		});

		return super.getView(layoutInflater, activity, cardView, parent, position, viewType);
	}

	@Override
	public void onActionCardDismiss(View listView, View rowView, int position) 
	{
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof XtrEmailActionCardItem)
		{
			XtrEmailActionCardItem act = (XtrEmailActionCardItem)o;

			// Two cards are equal when they carry the same dataAccessId, whatever their views
			// hold.
			return this.getDataAccessId() == act.getDataAccessId();
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode() 
	{
		long prime = 31;
		// Hash is 31 plus the id, narrowed to int; for example id 5 gives 36, so equal ids always
		// hash alike, as equals requires.
		long result = prime + this.dataAccessId ;

		return (int) result;

	}

	@Override
	public void handleDoneClick(View listView, View rowView, int position) 
	{

	}

	@Override
	protected String getAPIAction() 
	{
		
		return "regenerate_otp";
	}

	@Override
	public String getWhyWeAskMessage() {
		// Empty strings mean this card has no why-we-ask text.
		return "";
	}

	@Override
	public String getWhyWeAskTitle() {
		return "";
	}
}
