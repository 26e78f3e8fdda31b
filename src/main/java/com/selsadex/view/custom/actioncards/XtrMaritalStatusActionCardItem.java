/*
 * Builds the data card that asks for a family member's marital status and saves the chosen value.
 * The constructor loads the list of marital status values for Constants.maritalStatusKey and finds
 * the member by dataAccessId in the application's family member list; getView relies on both.
 * getView fills one row with a tappable item per value, and a tap writes the choice into the
 * member, stores it, sends the profile on a background thread and dismisses the card. Equality and
 * hash code depend only on dataAccessId.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.utils.SyncUtility;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.util.ArrayList;

public class XtrMaritalStatusActionCardItem extends XtrActionCardItem 
{
	private static final String TAG =  XtrMaritalStatusActionCardItem.class.getSimpleName();
	/**
	 * Codes are compared ignoring case; only S gets the single icon, any other code gets the
	 * married icon.
	 */
	private enum MaritalStatusCode {S,M};
	private Activity activity;
	private ArrayList<Mlov> maritalStatusList;

	public XtrMaritalStatusActionCardItem(Activity activity,long dataAccessId) {
		this.activity = activity;
		appContext = activity.getApplicationContext();
		this.dataAccessId = dataAccessId;
		this.cardType  = ACTION_CARD_TYPE.DATA;
		Mlov dummyMlov  = new Mlov();
		maritalStatusList = dummyMlov.getMlovList(Constants.maritalStatusKey);
		// Looked up once here; getView reads this member's first name for the title and writes the
		// chosen status into it.
		member =  ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberById(this.dataAccessId);
	}

	/**
	 * Inflates the marital status card with one selectable item per marital status value.
	 */
	@Override
	public View getView(LayoutInflater layoutInflater, Activity activity, View convertView, final ViewGroup parent,final int position, int viewType) 
	{

		if (convertView != null && viewType == VIEW_TYPE.MARITAL_STATUS.ordinal())
		{
			cardView = convertView;
		}
		else
		{
			cardView = layoutInflater.inflate(R.layout.card_data_fill_up,null);
		}

		final Member member = (Member)this.member;

		XtrTextView txtTitle = (XtrTextView)cardView.findViewById(R.id.txtTitle);
		ImageView imgRight = (ImageView)cardView.findViewById(R.id.imgRight);
		ImageView imgDone = (ImageView)cardView.findViewById(R.id.imgDone);
		imgDone.setVisibility(View.GONE);
		
		txtTitle.setText(member.getFname() +  "'s Marital Status");
		imgRight.setImageResource(R.drawable.ic_card_marital_status);

		LinearLayout lnrMaritalStatus = null;

		// A ViewStub can be found only until it is inflated, because inflation replaces it in the
		// hierarchy; on a reused row the lookup gives null and the inflated LinearLayout is found
		// by its own id.
		ViewStub stubGenderList = (ViewStub)cardView.findViewById(R.id.stubMaritalStatusCard);

		if (stubGenderList == null)
		{
			lnrMaritalStatus = (LinearLayout)cardView.findViewById(R.id.lnrMaritalStatus);
		}
		else
		{
			lnrMaritalStatus = (LinearLayout)stubGenderList.inflate();
		}
		
		// Clearing first keeps a recycled row from collecting a second set of items.
		lnrMaritalStatus.removeAllViews();

		// Each item goes in at index 0, so items appear in reverse list order; a list of S then M
		// shows M on the left and S on the right.
		for(final Mlov mlov : maritalStatusList)
		{
			LinearLayout lnrItem = (LinearLayout)layoutInflater.inflate(R.layout.card_marital_status_item, null);
			// Width 0 with weight 1 splits the row evenly, so two values take half the width each.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lnrItem.setLayoutParams(layoutParams);
			lnrItem.setGravity(Gravity.CENTER);

			XtrTextView txtMaritalStatus = (XtrTextView)lnrItem.findViewById(R.id.txtMaritalStatus);
			ImageView imgItem = (ImageView)lnrItem.findViewById(R.id.imgItem);

			txtMaritalStatus.setText(mlov.getValue());

			if (mlov.getCode().equalsIgnoreCase(MaritalStatusCode.S.toString()))
			{
				imgItem.setImageResource(R.drawable.ic_single);
			}
			else
			{
				imgItem.setImageResource(R.drawable.ic_married);
			}

			lnrItem.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					// mlov is final per iteration, so each item's listener records its own value.
					member.setMaritalStatusId(mlov.getMlov_id());
					member.setMaritalStatus(mlov.getValue());
					// The member is stored locally first; sending the profile then runs on a new
					// thread so the network call stays off the UI thread, and the card is
					// dismissed right after without waiting for it.
					member.add();
					
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							SyncUtility.sendFamilyProfile(appContext, member);
						}
					}).start();
					
					((XtrSwipeListView)parent).dismiss(position);
				}
			});
			
			// each item is inserted at the front of the row
			lnrMaritalStatus.addView(lnrItem,0);
		}

		
		return super.getView(layoutInflater, activity, convertView, parent,
				position, viewType);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof XtrMaritalStatusActionCardItem)
		{
			XtrMaritalStatusActionCardItem act = (XtrMaritalStatusActionCardItem)o;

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
		long result = prime + this.dataAccessId ;

		return (int) result;

	}

	@Override
	public void onActionCardDismiss(View listView, View rowView, int position) 
	{
		
	}

	/**
	 * Done removes the card without recording any status; the list must be an XtrSwipeListView for
	 * this cast.
	 */
	@Override
	public void handleDoneClick(View listView, View rowView, int position) 
	{
		((XtrSwipeListView)listView).dismiss(position);
	}

	@Override
	public String getWhyWeAskMessage() 
	{
		// Both why-we-ask texts come from string resources through the application context.
		return appContext.getString(R.string.WhyWeAskMaritalStatusMsg);
	}

	@Override
	public String getWhyWeAskTitle() 
	{
		return appContext.getString(R.string.WhyWeAskMaritalStatus);
	}
}
