/*
 * Builds a notification card from a PushNotification. getView picks one of two ways to fill the
 * same row from the notification's action: member, contact and import actions show a status
 * message with a Got it button, while any other action is shown as shared data with the member's
 * photo or placeholder and how long ago it was shared. The go button calls handleDoneClick, which
 * dismisses the card and, for add-member, prescription or summary actions, starts a screen found
 * by class name and finishes the current activity. The activity comes from the latest getView, so
 * handleDoneClick navigates only after getView has run.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.Member;
import com.selsadex.model.PushNotification;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

public class XtrNotificationActionCardItem extends XtrActionCardItem 
{
	private static final String TAG =  XtrNotificationActionCardItem.class.getSimpleName();
	private Activity activity;
	/**
	 * Filled only on the shared-data path of getView.
	 */
	private Member member2;
	private PushNotification pushNotification;
	/**
	 * Read in the constructor and again on every getView; it picks the branch in getView and the
	 * target screen in handleDoneClick.
	 */
	private String action2;

	/**
	 * These view fields are rebound on every getView, so they point at the last row bound.
	 */
	private XtrTextView title;
	private XtrTextView shareByLabel;
	private XtrTextView sharedByName;
	private XtrTextView sharedMsg;
	private XtrTextView notificationTime;
	private XtrButton goButton;
	private XtrRoundedImageView leftImage;
	private ImageView rightImage;

	public XtrNotificationActionCardItem(
										 Context context,
										 PushNotification pushNotification) 
	{
		appContext = context.getApplicationContext();
		this.cardType  = ACTION_CARD_TYPE.NOTIFICATION;
		this.pushNotification = pushNotification;
		action2 = this.pushNotification.getAction();
	}

	/**
	 * Inflates the notification card, showing either a member/contact update message or shared data details.
	 */
	@Override
	public View getView(LayoutInflater layoutInflater, Activity activity, View convertView, final ViewGroup parent,final int position, int viewType) 
	{
		// Stored here because the constructor receives only a context; handleDoneClick needs an
		// activity to start and finish screens.
		this.activity = activity;
		if (convertView != null && viewType == VIEW_TYPE.NOTIFICATION.ordinal())
		{
			cardView = convertView;
		}
		else
		{
			cardView = layoutInflater.inflate(R.layout.card_notification,null);
		}

		// Final copy of the row so the go button's listener can pass it to handleDoneClick.
		final View localView = cardView;
		title  = (XtrTextView)cardView.findViewById(R.id.txtTitle);
		shareByLabel  = (XtrTextView)cardView.findViewById(R.id.txtShareByLabel);
		sharedByName  = (XtrTextView)cardView.findViewById(R.id.txtSharedByName);
		notificationTime  = (XtrTextView)cardView.findViewById(R.id.txtNotificationTime);
		goButton  = (XtrButton)cardView.findViewById(R.id.btnGo);
		leftImage  = (XtrRoundedImageView)cardView.findViewById(R.id.imgLeft);
		action2 = this.pushNotification.getAction();
		
		rightImage  = (ImageView)cardView.findViewById(R.id.imgRight);
		sharedMsg  = (XtrTextView)cardView.findViewById(R.id.txtSharedMsg);
		
		// Five actions, matched ignoring case, take this branch; every other action falls to the
		// shared-data branch.
		if (action2.equalsIgnoreCase(Constants.addMemberAction) ||
			action2.equalsIgnoreCase(Constants.importRequestAction) ||
			action2.equalsIgnoreCase(Constants.emUpdateAction) ||
			action2.equalsIgnoreCase(Constants.importDataAction) ||
			action2.equalsIgnoreCase(Constants.cpUpdateAction) )
		{
			rightImage.setImageResource(R.drawable.ic_card_add_member);
			
			String memberAction = action2;
			sharedByName.setVisibility(View.VISIBLE);
			
			String actionValue = this.pushNotification.getActionValue();
			String patientName = this.pushNotification.getPatientName();
			String titleText = "";
			String notification = "";
			String accountHolderFirstName  = SharedPreferenceManager.getPreferenceManagerInstance(appContext).getStringValue("FIRSTNAME"); 
			if (memberAction.equalsIgnoreCase(Constants.addMemberAction))
			{
				titleText = appContext.getString(R.string.family_member);
				// Any value other than yesValue, including an unknown one, gives the not-added
				// message.
				if (actionValue.equalsIgnoreCase(Constants.yesValue))
				{
					notification = String.format(appContext.getString(R.string.member_added_msg),patientName); 
				}
				else
				{
					notification = String.format(appContext.getString(R.string.member_not_added_msg), patientName);
				}
			}
			else if (memberAction.equalsIgnoreCase(Constants.importRequestAction))
			{
				titleText = appContext.getString(R.string.data_import);
				// If the value matches none of the three import answers, notification stays empty
				// and the card shows blank text under the title.
				if (actionValue.equalsIgnoreCase(Constants.yesValue))
				{
					notification = String.format(appContext.getString(R.string.member_accepted_import_request_msg), patientName);
				}
				else if (actionValue.equalsIgnoreCase(Constants.noValue))
				{
					notification = String.format(appContext.getString(R.string.member_rejected_import_request_msg), patientName);
				}
				else if (actionValue.equalsIgnoreCase(Constants.noDataValue))
				{
					notification = appContext.getString(R.string.ntfc_no_data_found);
				}
			}
			else if (memberAction.equalsIgnoreCase(Constants.emUpdateAction) || memberAction.equalsIgnoreCase(Constants.cpUpdateAction) )
			{
				titleText = appContext.getString(R.string.contact_update);
				if (memberAction.equals(Constants.emUpdateAction))
				{
					notification = String.format(appContext.getString(R.string.ntfc_email_update),patientName); 
				}
				else
				{
					notification = String.format(appContext.getString(R.string.ntfc_cellphone_update),patientName); 
				}
			}
			else if (memberAction.equalsIgnoreCase(Constants.importDataAction))
			{
				titleText = appContext.getString(R.string.data_import);
				notification = appContext.getString(R.string.ntfc_data_imported); 
			}

			sharedByName.setText(notification);
			title.setText(titleText);
			goButton.setText(appContext.getString(R.string.GotIt));
			goButton.setVisibility(View.VISIBLE);
			notificationTime.setVisibility(View.GONE);
			sharedMsg.setVisibility(View.GONE);
		}
		else
		{
			rightImage.setImageResource(R.drawable.ic_card_share);
			
			shareByLabel.setVisibility(View.VISIBLE);
			sharedByName.setVisibility(View.VISIBLE);
			notificationTime.setVisibility(View.VISIBLE);
			sharedMsg.setVisibility(View.VISIBLE);
			
			long patientId = this.pushNotification.getPatientId();
			String sharedBy  = this.pushNotification.getSharedBy();
			long sharedTime = this.pushNotification.getSharedTime();
			// The in-memory family list is tried first and Member.getMemberByPatientId second; if
			// both give null, the title and image keep whatever the row showed before.
			member2  = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberByPatientId(patientId);
			
			if (member2  == null)
			{
				member2 = new Member();
				member2 = member2.getMemberByPatientId(patientId);
			}
			
			if (member2 != null)
			{
				title.setText(member2.getFname() + appContext.getString(R.string._s_health_prescription));
				shareByLabel.setText(appContext.getString(R.string.SharedBy));
				sharedByName.setText(sharedBy);
	
				// Stored photo bytes are decoded when present; otherwise a placeholder drawable is
				// chosen from the member's relation and gender.
				if (member2.getImageBytes() != null)
				{
					Bitmap memberBitmap = XtrBitmapUtil.getBitmapFromBytes(member2.getImageBytes());
					leftImage.setImageBitmap(memberBitmap);
				}
				else
				{
					int placeHolder = XtrBitmapUtil.getFamilyPlaceHolder(member2.getRelation(), member2.getGender());
					leftImage.setImageDrawable(appContext.getResources().getDrawable(placeHolder));
				}
			}
			String timeMessage  = "";
			// Elapsed time is bucketed into seconds, minutes or hours, and integer division drops
			// the remainder; for example 2.5 times millisPerMinute gives 2 with the plural minutes
			// word, while anything from one hour up is counted only in hours.
			long timeMillis  = System.currentTimeMillis() - sharedTime;
			if (timeMillis < Constants.millisPerMinute)
			{
				long seconds  = timeMillis/Constants.millisPerSecond;
				// The seconds case always uses the singular second string, whatever the count.
				timeMessage = seconds + " " + appContext.getString(R.string.second); 
			}
			else if (timeMillis < Constants.millisPerHour)
			{
				long minutes  = timeMillis/Constants.millisPerMinute;
				
				if (minutes > 1)
				{
					timeMessage = minutes + " " + appContext.getString(R.string.minutes); 
				}
				else
				{
					timeMessage = minutes + " " + appContext.getString(R.string.minute); 
				}
			}
			else 
			{
				long hours  = timeMillis/Constants.millisPerHour;
				if (hours > 1)
				{
					timeMessage = hours + " " + appContext.getString(R.string.hours); 
				}
				else
				{
					timeMessage = hours + " " + appContext.getString(R.string.hour); 
				}
			}
			
			// Every bucket ends with the ago string, e.g. a count, a unit and ago separated by
			// spaces.
			timeMessage += " " + appContext.getString(R.string.ago);
			
			notificationTime.setText(timeMessage);
			goButton.setText(appContext.getString(R.string.ViewData));
			
			// After being filled, the button, label and name are hidden, so this branch shows only
			// the title, image, time and shared message.
			goButton.setVisibility(View.GONE);
			shareByLabel.setVisibility(View.GONE);
			sharedByName.setVisibility(View.GONE);
			sharedMsg.setText(String.format(appContext.getString(R.string.SharedNotificationMsg), sharedBy));
		}

		goButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Passes the list as the parent and this row as the row view, so handleDoneClick
				// can dismiss the card at this position.
				handleDoneClick(parent, localView, position);
			}
		});

		return super.getView(layoutInflater, activity, convertView, parent,
				position, viewType);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof XtrNotificationActionCardItem)
		{
			XtrNotificationActionCardItem act = (XtrNotificationActionCardItem)o;

			// Compares dataAccessId, which in this class is set only through setDataAccessId.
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
	public void setDataAccessId(long id) 
	{
		dataAccessId = id;
		
	}

	@Override
	public void handleDoneClick(View listView, View rowView, int position) 
	{
		((XtrSwipeListView)listView).dismiss(position);

		// Dismissal happens either way; navigation needs the activity stored by getView.
		if (activity != null)
		{
			String c = null;
			if (action2.equals(Constants.addMemberAction))
			{
				// Target screens are named by string and resolved with Class.forName at tap time;
				// a ClassNotFoundException is only printed, after the card has already been
				// dismissed.
				c = "com.selsadex.xtremum.XtrMasterScreen";
			}
			else if (action2.equals(Constants.prescriptionType) || action2.equals(Constants.summaryType))
			{
				c = "com.selsadex.xtremum.SharedDataPreviewActivity";
			}
			if (c != null)
			{
				try
				{
					Class cn = Class.forName(c);
					Intent intent = new Intent(appContext, cn);
					// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward
					// and hands it this intent instead of creating another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("shareLogId", pushNotification.getSharedLogId());
					intent.putExtra("patientId",pushNotification.getPatientId());
					activity.startActivity(intent);
					// The current activity is finished after the launch, so back does not return
					// to it.
					activity.finish();
				} 
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onActionCardDismiss(View listView, View rowView, int position) 
	{
		
	}

	@Override
	public String getWhyWeAskMessage() 
	{
		return "";
	}

	@Override
	public String getWhyWeAskTitle() 
	{
		return "";
	}
}
