/*
 * Builds the activity-level card for one family member. getView reuses a recycled row only when
 * its viewType is ACTIVITY_LEVEL and otherwise inflates card_options. It then sets the title and
 * icon and brings up the option block from its ViewStub before the base class adds the picture.
 * Tapping Done dismisses the card from the swipe list without storing anything, and dismissing it
 * does nothing.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Member;
import com.selsadex.model.PatientDaySchedule;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

/**
 *  Action card asking for a family member's activity level.
 */
public class XtrActivityLevelActionCardItem extends XtrActionCardItem{

    private Activity activity;

    private PatientDaySchedule schedule;
    private static final String logTag = XtrActivityLevelActionCardItem.class.getSimpleName();

    /**
     * The application context must be a CoreSystemContext, because the member is looked up in its
     * family list by dataAccessId.
     */
    public XtrActivityLevelActionCardItem(Activity activity,long dataAccessId)
    {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
        this.cardType = ACTION_CARD_TYPE.DATA;
        this.member = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberById(this.dataAccessId);
        schedule = new PatientDaySchedule();
        schedule.setSnacks("5:00 pm");
    }




    @Override
    public View getView(LayoutInflater inflater, Activity activity, View convertView,ViewGroup viewGroup ,	int position , int viewType) {
        // A recycled row is kept only for the ACTIVITY_LEVEL view type, so rows built for other
        // cards are never filled with this card's views.
        if (convertView != null && viewType == XtrActionCardItem.VIEW_TYPE.ACTIVITY_LEVEL.ordinal()) {
            this.cardView = convertView;
        } else {
            this.cardView = inflater.inflate(R.layout.card_options, null);
        }

        Member mem = (Member)member;
        XtrTextView txtTitle = (XtrTextView)cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView)cardView.findViewById(R.id.imgRight);
        txtTitle.setText(mem.getFname() + "'s Activity Level");
        imgRight.setImageResource(R.drawable.ic_card_activity_level);

        // On a fresh layout the stub exists and inflate replaces it. On a reused row the stub
        // lookup returns null, so the block that was already inflated is found by its lnrSchedules
        // id.
        ViewStub stub = (ViewStub)cardView.findViewById(R.id.stubOptionCard);
        View scheduleView = null;
        if(stub == null){
            scheduleView = cardView.findViewById(R.id.lnrSchedules);
        }
        else {
            scheduleView = stub.inflate();
        }

        scheduleView.findViewById(R.id.lnrActivityFast);
        scheduleView.findViewById(R.id.lnrActivityMedium);
        scheduleView.findViewById(R.id.lnrActivitySlow);



        // The base class works on cardView, which is already set above, so passing convertView
        // through does not change which view is returned.
        return super.getView(inflater, activity, convertView, viewGroup, position, viewType);
    }


    @Override
    public boolean equals(Object o) {
        if(o instanceof XtrActivityLevelActionCardItem)
            return this.getDataAccessId() == ((XtrActivityLevelActionCardItem)o).getDataAccessId();
        else
            return false;

    }

    @Override
    public int hashCode() {
        int result = 31;
        // For id 7 the hash is 38. The int cast keeps the low 32 bits, so ids that differ by a
        // multiple of 2^32 share a hash, but equals still tells them apart.
        result = result + (int)this.dataAccessId;

        return result;
    }


    @Override
    public void handleDoneClick(View grdView , View view, int position) {
        ((XtrSwipeListView)grdView).dismiss(position);
    }

    @Override
    public void onActionCardDismiss(View grdView , View view, int position) {

    }

    @Override
    public String getWhyWeAskMessage() {
        return appContext.getString(R.string.WhyWeAskActivityLevelMsg);
    }

    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskActivityLevel);
    }
}
