/*
 * Builds the blood-group card: a grid of groups from a BloodGroupAdapter for one family member.
 * getView reuses or inflates the row, brings up the grid from its ViewStub and attaches a click
 * listener. A tap stores the chosen group's value and id on the member, sends the change from a
 * background thread and dismisses the card from the parent swipe list. Because the grid tap does
 * the saving, the Done handler is empty.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.BloodGroupAdapter;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.view.custom.XtrGridView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

/**
 *  Action card asking for a family member's blood group.
 */
public class XtrBloodGroupActionCardItem extends XtrActionCardItem{

    /**
     * One adapter is created per card and set on whichever grid view the card is bound to.
     */
    private BloodGroupAdapter adapter;
    private Activity activity;

    private ProgressBar progressBar;
    private XtrGridView gridView;
    private static final String logTag = XtrBloodGroupActionCardItem.class.getSimpleName();

    public XtrBloodGroupActionCardItem(Activity activity,long dataAccessId)
    {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
        this.cardType = ACTION_CARD_TYPE.DATA;
        adapter = new BloodGroupAdapter(appContext);
        this.member = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberById(this.dataAccessId);
    }




    @Override
    public View getView(LayoutInflater inflater, Activity activity, View convertView,ViewGroup viewGroup ,	int position , int viewType) {
        // Logs each binding's viewType and convertView.
        PrxLogger.i("TAG", "POSITION , viewType = " + viewType);
        PrxLogger.i("TAG", "POSITION , convertView = " + convertView);
        // A recycled row is kept only for the BLOOD_GROUP view type; otherwise card_data_fill_up
        // is inflated again.
        if (convertView != null && viewType == XtrActionCardItem.VIEW_TYPE.BLOOD_GROUP.ordinal()) {
            this.cardView = convertView;
        } else {
            this.cardView = inflater.inflate(R.layout.card_data_fill_up, null);
        }

        Member mem = (Member)member;
        XtrTextView txtTitle = (XtrTextView)cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView)cardView.findViewById(R.id.imgRight);
        ImageView imgDone = (ImageView)cardView.findViewById(R.id.imgDone);
        // The Done icon stays hidden on this card, since picking a grid item does the saving.
        imgDone.setVisibility(View.GONE);
        progressBar =  (ProgressBar)cardView.findViewById(R.id.pbLoading);

        txtTitle.setText(mem.getFname() + "'s Blood Group");
        imgRight.setImageResource(R.drawable.ic_blood_drop);
        // The stub exists only before its first inflate; on a reused row the grid is found by its
        // own id instead.
        ViewStub stub = (ViewStub)cardView.findViewById(R.id.stubBloodGroupCard);
        if(stub == null)
        {
            gridView = (XtrGridView)cardView.findViewById(R.id.grdBooldGroup);
        }
        else
        {
            gridView = (XtrGridView)stub.inflate();
        }

        // The grid is set expanded, and the listener is replaced on every binding, so only the
        // current card's listener fires.
        gridView.setExpanded(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A position of -1 is ignored, so nothing is stored or dismissed for it.
                if(i != -1)
                {
                    view.setSelected(true);
                    // The tapped item gives both the value and the mlov id, and both are stored on
                    // the member before add().
                    Mlov blood_group = adapter.getItem(i);
                    ((Member)member).setBloodGroup(blood_group.getValue());
                    ((Member)member).setBloodGroupId(blood_group.getMlov_id());

                    ((Member)member).add();

                    // addBloodGroup runs on a new thread with this card's activity, and the card
                    // is dismissed without waiting for it.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            ((Member)member).addBloodGroup(XtrBloodGroupActionCardItem.this.activity, new MemberEventHandler());
                        }
                    }).start();

                    ((XtrSwipeListView)viewGroup).dismiss(position);
                }
            }
        });
        return super.getView(inflater, activity, convertView, viewGroup, position, viewType);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof XtrBloodGroupActionCardItem)
            return this.getDataAccessId() == ((XtrBloodGroupActionCardItem)o).getDataAccessId();
        else
            return false;

    }

    @Override
    public int hashCode() {
        int result = 31;
        // For id 7 the hash is 38; the int cast keeps only the low 32 bits of the id.
        result = result + (int)this.dataAccessId;

        return result;
    }


    /**
     * Left empty because a tap in the grid already saves and dismisses the card.
     */
    @Override
    public void handleDoneClick(View grdView, View view, int position) {
    }

    @Override
    public void onActionCardDismiss(View grdView, View view, int position) {

    }

    @Override
    public String getWhyWeAskMessage() {
        // Returns the localized explanation text for this card.
        return appContext.getString(R.string.WhyWeAskBloodGroupMsg);
    }

    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskBloodGroup);
    }
}
