package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Member;
import com.selsadex.model.Reminder;
import com.selsadex.model.ReminderTime;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Card for one reminder time that has rung: whose reminder it is, its message and its time. Got It
 * marks the time as seen (canShow off) so the card is not built again, and dismisses the card.
 */
public class XtrReminderActionCardItem extends XtrActionCardItem
{
	private Reminder reminder;
	private ReminderTime reminderTime;

	/**
	 * The member is looked up in the family list first, then among the stored members, by the
	 * reminder's patient id.
	 */
	public XtrReminderActionCardItem(Context context, Reminder reminder, ReminderTime reminderTime)
	{
		appContext = context.getApplicationContext();
		this.reminder = reminder;
		this.reminderTime = reminderTime;
		this.cardType = ACTION_CARD_TYPE.REMINDER;
		this.dataAccessId = reminderTime.getReminderTimeId();
		Member mem = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberByPatientId(reminder.getPatientId());
		if (mem == null)
		{
			mem = new Member().getMemberByPatientId(reminder.getPatientId());
		}
		this.member = mem;
	}

	@Override
	public View getView(LayoutInflater layoutInflater, Activity activity, View convertView, final ViewGroup parent, final int position, int viewType)
	{
		if (convertView != null && viewType == VIEW_TYPE.REMINDER.ordinal())
		{
			cardView = convertView;
		}
		else
		{
			cardView = layoutInflater.inflate(R.layout.card_notification, null);
		}

		final View localView = cardView;
		XtrTextView title = (XtrTextView) cardView.findViewById(R.id.txtTitle);
		XtrTextView message = (XtrTextView) cardView.findViewById(R.id.txtSharedMsg);
		XtrTextView time = (XtrTextView) cardView.findViewById(R.id.txtNotificationTime);
		XtrButton goButton = (XtrButton) cardView.findViewById(R.id.btnGo);
		ImageView rightImage = (ImageView) cardView.findViewById(R.id.imgRight);
		cardView.findViewById(R.id.txtShareByLabel).setVisibility(View.GONE);
		cardView.findViewById(R.id.txtSharedByName).setVisibility(View.GONE);

		// Same wording and icons as the reminder's notification.
		String patientName = reminder.getPatientName();
		switch (Reminder.REMINDER_TYPE.valueOf(reminder.getReminderType()))
		{
		case APPOINTMENT_REMINDER:
			title.setText(patientName + appContext.getString(R.string._s_appointment_reminder));
			rightImage.setImageResource(R.drawable.ic_appt_ntfn);
			break;
		case MEDICATION_REMINDER:
			title.setText(patientName + appContext.getString(R.string._s_medication_reminder));
			rightImage.setImageResource(R.drawable.ic_med_ntfn);
			break;
		case LABTEST_REMINDER:
			title.setText(patientName + appContext.getString(R.string._s_labtest_reminder));
			rightImage.setImageResource(R.drawable.ic_lab_ntfn);
			break;
		case IMAGING_REMINDER:
			title.setText(patientName + appContext.getString(R.string._s_radiology_reminder));
			rightImage.setImageResource(R.drawable.ic_lab_ntfn);
			break;
		default:
			title.setText(appContext.getString(R.string.one_task_is_overdue_));
			rightImage.setImageResource(R.drawable.app_icon);
			break;
		}

		message.setVisibility(View.VISIBLE);
		message.setText(reminder.getMessage());
		time.setVisibility(View.VISIBLE);
		time.setText(new SimpleDateFormat("dd MMM, hh:mm a").format(new Date(reminderTime.getReminderTime())));
		goButton.setVisibility(View.VISIBLE);
		goButton.setText(appContext.getString(R.string.GotIt));
		goButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleDoneClick(parent, localView, position);
			}
		});

		// The base fills the member image, so it needs the member; without one the card keeps no image.
		if (member == null)
		{
			return cardView;
		}
		return super.getView(layoutInflater, activity, convertView, parent, position, viewType);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof XtrReminderActionCardItem)
			return this.getDataAccessId() == ((XtrReminderActionCardItem) o).getDataAccessId();
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		return (int) (31 + this.dataAccessId);
	}

	/**
	 * Marks the reminder time as seen, then dismisses the card.
	 */
	@Override
	public void handleDoneClick(View listView, View rowView, int position)
	{
		onActionCardDismiss(listView, rowView, position);
		((XtrSwipeListView) listView).dismiss(position);
	}

	@Override
	public void onActionCardDismiss(View listView, View rowView, int position)
	{
		reminderTime.setCanShow(false);
		reminderTime.addInSync(true);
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
