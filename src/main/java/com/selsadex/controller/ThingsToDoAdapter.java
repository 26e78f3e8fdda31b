/*
 * Shows a list of action cards, each of which builds its own row view, and lets the user flip a
 * card over to read why a question is asked and flip it back. getView asks the item for its view
 * and then wires the done, help and "got it" controls the row's layout happens to contain. A click
 * on help or "got it" starts two chained rotation animators on the row's front layout and records
 * that row's views in adapter fields. When the first half ends, onAnimationEnd swaps which of the
 * card and help panels is visible. Removing a card updates both this list and the application-wide
 * store.
 */
package com.selsadex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;
import com.selsadex.view.custom.actioncards.XtrActivityLevelActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBaseLocationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBloodGroupActionCardItem;
import com.selsadex.view.custom.actioncards.XtrDayScheduleActionCardItem;
import com.selsadex.view.custom.actioncards.XtrEmailActionCardItem;
import com.selsadex.view.custom.actioncards.XtrForceUpdateActionCardItem;
import com.selsadex.view.custom.actioncards.XtrMaritalStatusActionCardItem;
import com.selsadex.view.custom.actioncards.XtrNotificationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrReminderActionCardItem;

import java.util.LinkedList;

/**
 * The adapter is the listener of every flip animator it starts; only the end of the first half of
 * a flip does any work.
 */
public class ThingsToDoAdapter extends BaseAdapter implements Animator.AnimatorListener{

	private Activity activity;
	private LinkedList<XtrActionCardItem> items;
	private LayoutInflater inflater;
	/**
	 * Holds the panel being left by a running flip: false means the card is showing and help is
	 * about to appear, true the reverse; onAnimationEnd inverts it at the swap.
	 */
	private boolean showingHelp;
	/**
	 * Kept so onAnimationEnd can tell the first half of a flip from the second, which is also
	 * reported to this listener.
	 */
	private Animator flipOutAnimator;
	private Animator flipInAnimator;
	private Context appContext;

	/**
	 * These three fields hold the views of the row clicked most recently, shared by all rows, so
	 * the swap in onAnimationEnd acts on whichever row started the latest flip.
	 */
	private FrameLayout frontLayout;
	private LinearLayout helpLayout;
	private LinearLayout cardLayout;
	private boolean header;
	

	public ThingsToDoAdapter(Activity activity,LinkedList<XtrActionCardItem> items){
		super();
		this.activity = activity;
		// Kept for the cast to CoreSystemContext when a card is removed, so the application object
		// must be of that type.
		this.appContext = activity.getApplicationContext();
		this.items = items;
		// Built once from the application context and handed to every item's getView.
		inflater = LayoutInflater.from(this.activity.getApplicationContext());
	}
	
	/**
	 * Replaces the list reference rather than appending, then redraws; the caller's list becomes
	 * the adapter's backing list.
	 */
	public void addItems(LinkedList<XtrActionCardItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, so edits to it change what the adapter shows after the next
	 * notifyDataSetChanged.
	 */
	public LinkedList<XtrActionCardItem> getAllItem(){
		return this.items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Mandatory cards report disabled, so the list ignores clicks and selection on them.
		XtrActionCardItem item = getItem(position);
		if(item.getCardType() == XtrActionCardItem.ACTION_CARD_TYPE.MANDATORY){
			return false;
		}else{
			return true;
		}
	}
	
	public void removeActionCard(XtrActionCardItem mCardClicked){
		// The card's own dismiss hook runs first, with null views and position 0, before it leaves
		// this list and then the application-wide store.
		mCardClicked.onActionCardDismiss(null, null, 0);
		items.remove(mCardClicked);
		notifyDataSetChanged();
		((CoreSystemContext)appContext).removeActionCard(mCardClicked);
	}

	public void removeActionCard(int position){
		// Unlike the item overload, this one does not call onActionCardDismiss; an index outside
		// the list throws from LinkedList.remove.
		XtrActionCardItem action = items.remove(position);
		notifyDataSetChanged();
		((CoreSystemContext)appContext).removeActionCard(action);
	}

	@Override
	public XtrActionCardItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override 
	public int getViewTypeCount() {
	    // One view type per VIEW_TYPE constant, so each ordinal returned by getItemViewType stays
	    // below this count.
	    return XtrActionCardItem.VIEW_TYPE.values().length;
	}
	
	@Override 
	public int getItemViewType(int position) {
		// The first matching instanceof check decides the type; an item matching none gets -1,
		// which equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so its views are not recycled.
		XtrActionCardItem item = getItem(position);
		
		if(item instanceof XtrEmailActionCardItem){
			return XtrActionCardItem.VIEW_TYPE.EMAIL.ordinal();
		}else if(item instanceof XtrBloodGroupActionCardItem){
			return XtrActionCardItem.VIEW_TYPE.BLOOD_GROUP.ordinal();
		}else if(item instanceof XtrMaritalStatusActionCardItem){
			return  XtrActionCardItem.VIEW_TYPE.MARITAL_STATUS.ordinal();
		}else if(item instanceof XtrDayScheduleActionCardItem){
			return   XtrActionCardItem.VIEW_TYPE.DAY_SCHEDULE.ordinal();
		}else if(item instanceof XtrActivityLevelActionCardItem){
			return  XtrActionCardItem.VIEW_TYPE.ACTIVITY_LEVEL.ordinal();
		}else if(item instanceof XtrReminderActionCardItem){
			return  XtrActionCardItem.VIEW_TYPE.REMINDER.ordinal();
		}else if(item instanceof XtrNotificationActionCardItem){
			return  XtrActionCardItem.VIEW_TYPE.NOTIFICATION.ordinal();
		}else if(item instanceof XtrBaseLocationActionCardItem){
			return  XtrActionCardItem.VIEW_TYPE.BASE_LOCATION.ordinal();
		}else if(item instanceof XtrForceUpdateActionCardItem){
			return  XtrActionCardItem.VIEW_TYPE.FORCE_UPDATE.ordinal();
		}
		
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;

		final XtrActionCardItem item = getItem(position);
		
		PrxLogger.i(XtrEmailActionCardItem.class.getSimpleName(), item.getClass().getSimpleName());

		
		// The item inflates or reuses its own layout; the view type is passed so it can trust that
		// convertView came from a row of the same type.
		view = item.getView(inflater,activity,convertView,parent,position,getItemViewType(position));
		

		// Each control is optional; a layout without one skips that block, so a card can lack help
		// or a done button.
		ImageView imgDone = (ImageView)view.findViewById(R.id.imgDone);
		TextView txtHelpQue = (TextView)view.findViewById(R.id.txtHelpQue);
		final FrameLayout lnrFront =  (FrameLayout)view.findViewById(R.id.lnrFront);
		final LinearLayout lnrCard = (LinearLayout)view.findViewById(R.id.lnrCard);
		XtrButton btnGotIt =  (XtrButton)view.findViewById(R.id.btnGotIt);
		final LinearLayout lnrHelpMsg = (LinearLayout)view.findViewById(R.id.lnrHelpMsg);

		if(imgDone != null){
			// Listeners are set again on every call because a recycled row may now show a
			// different item and position.
			imgDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.handleDoneClick(parent,v,position);
				}
			});
		}
		
		if(txtHelpQue != null){
			
			// A layout that has the help question must also have the help panel with both text
			// views, since lnrHelpMsg is used without a null check.
			XtrTextView txtHelpTitle = (XtrTextView)lnrHelpMsg.findViewById(R.id.txtHelpTitle);
			XtrTextView txtHelpMsg = (XtrTextView)lnrHelpMsg.findViewById(R.id.txtHelpMsg);
			
			txtHelpTitle.setText(item.getWhyWeAskTitle());
			txtHelpMsg.setText(item.getWhyWeAskMessage());
			
			txtHelpQue.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// False marks the card as the side being left; onAnimationEnd will set it true
					// when the help panel appears.
					showingHelp = false;
					
					// Stored in shared fields because the animator listener receives only the
					// animator, not the row.
					helpLayout = lnrHelpMsg;
					
					frontLayout = lnrFront;
					
					cardLayout = lnrCard;
					
					// First half of the flip: rotate the front out of view
					ObjectAnimator flipOut = ObjectAnimator.ofFloat(frontLayout, "rotationY", 0f, -90f);
					flipOut.setDuration(300L);
					// Front turns from 0 to -90 degrees over 300 ms, ending edge-on so the panel
					// swap in onAnimationEnd is not seen.
					flipOut.setStartDelay(0);
					flipOut.setInterpolator(new AccelerateDecelerateInterpolator());
					flipOut.addListener(ThingsToDoAdapter.this);
					flipOut.start();
					// Remembered so only this animator's end triggers the swap.
					flipOutAnimator = flipOut;

					// Second half of the flip, started just before the first one ends
					ObjectAnimator flipIn = ObjectAnimator.ofFloat(frontLayout, "rotationY", -90f, -180f);
					flipIn.setDuration(300L);
					// Starting at 295 ms against a 300 ms first half gives a 5 ms overlap in which
					// both animators set rotationY on the same layout, so the turn continues from
					// -90 to -180 without a pause.
					flipIn.setStartDelay(295);
					flipIn.setInterpolator(new AccelerateDecelerateInterpolator());
					flipIn.addListener(ThingsToDoAdapter.this);
					flipIn.start();
					flipInAnimator = flipIn;
				}
			});
		}
		
		if(btnGotIt != null){
			
			btnGotIt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// True marks the help panel as the side being left; onAnimationEnd sets it
					// back to false.
					showingHelp = true;

					helpLayout = lnrHelpMsg;
					
					frontLayout = lnrFront;
					
					cardLayout = lnrCard;
					
					// Same two-stage flip run backwards: -180 to -90, then -90 to 0 after 295 ms.
					ObjectAnimator flipOut = ObjectAnimator.ofFloat(frontLayout, "rotationY", -180f, -90f);
					flipOut.setDuration(300L);
					flipOut.setStartDelay(0);
					flipOut.setInterpolator(new AccelerateDecelerateInterpolator());
					flipOut.addListener(ThingsToDoAdapter.this);
					flipOut.start();
					flipOutAnimator = flipOut;

					// Second half of the flip, started just before the first one ends
					ObjectAnimator flipIn = ObjectAnimator.ofFloat(frontLayout, "rotationY", -90f, 0f);
					flipIn.setDuration(300L);
					flipIn.setStartDelay(295);
					flipIn.setInterpolator(new AccelerateDecelerateInterpolator());
					flipIn.addListener(ThingsToDoAdapter.this);
					flipIn.start();
					flipInAnimator = flipIn;
				}
			});
			
		}

		return view;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onAnimationEnd(Animator animation) {
		// Runs when the front is edge-on at -90 degrees; the end of the second half does not match
		// and does nothing.
		if (animation == flipOutAnimator) {

			// Toggle the showingHelp flag
			if (!showingHelp) {
				
				showingHelp = true;

				// The card gets 180 degrees while hidden, so it carries a half turn of its own
				// while the front is at -180.
				cardLayout.setRotationY(180f);

				// Show the help message instead of the card
				helpLayout.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.INVISIBLE);

			} else {
				
				showingHelp = false;

				// Reset to 0 so the card reads normally once the front returns to 0.
				cardLayout.setRotationY(0f);

				// Show the card instead of the help message
				helpLayout.setVisibility(View.INVISIBLE);
				cardLayout.setVisibility(View.VISIBLE);

			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}
}
