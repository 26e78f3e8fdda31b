/*
 * Builds the base-location card, in which the user types a place for one family member. getView
 * reuses or inflates the row, brings up the text field from its ViewStub, and attaches a single
 * TextWatcher. The watcher copies the text into typedLocation and shows the Done icon only while
 * there is text. A Done tap stores the text on the member, sends it off on a background thread and
 * dismisses the card.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.model.Member;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.swipelistview.XtrSwipeListView;

/**
 *  Action card asking for a family member's base location.
 */
public class XtrBaseLocationActionCardItem extends XtrActionCardItem{
    private Activity activity;

    private XtrEditText editText;

    /**
     * Holds the text across row recycling; getView writes it back into the field on each binding,
     * and handleDoneClick reads it.
     */
    private String typedLocation = "";

    private static final String logTag = XtrBaseLocationActionCardItem.class.getSimpleName();

    public XtrBaseLocationActionCardItem(Activity activity,long dataAccessId)
    {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        this.dataAccessId = dataAccessId;
        this.cardType = ACTION_CARD_TYPE.DATA;
        this.member = ((CoreSystemContext) appContext).getFamilyMemberList().getFamilyMemberById(this.dataAccessId);
    }

    @Override
    public View getView(LayoutInflater inflater, Activity activity, View convertView, ViewGroup viewGroup , int position , int viewType) {
        // A recycled row is kept only for the BASE_LOCATION view type; any other viewType inflates
        // card_data_fill_up again.
        if (convertView != null && viewType == XtrActionCardItem.VIEW_TYPE.BASE_LOCATION.ordinal()) {
            this.cardView = convertView;
        } else {
            this.cardView = inflater.inflate(R.layout.card_data_fill_up, null);
        }
        Member mem = (Member)member;
        XtrTextView txtTitle = (XtrTextView)cardView.findViewById(R.id.txtTitle);
        ImageView imgRight = (ImageView)cardView.findViewById(R.id.imgRight);
        final ImageView imgDone = (ImageView)cardView.findViewById(R.id.imgDone);

        imgDone.setVisibility(View.GONE);

        txtTitle.setText(mem.getFname() + "'s Base Location");
        imgRight.setImageResource(R.drawable.ic_card_base_location);
        // The stub exists only until its first inflate; after that the inflated lnrBaseLocation
        // layout is looked up directly.
        ViewStub stub = (ViewStub)cardView.findViewById(R.id.stubBaseLocationCard);
        LinearLayout lnrLocation = null;
        if(stub == null)
        {
            lnrLocation = (LinearLayout)cardView.findViewById(R.id.lnrBaseLocation);
        }
        else
        {
            lnrLocation = (LinearLayout)stub.inflate();
        }

        editText = (XtrEditText)lnrLocation.findViewById(R.id.edtBaseLocation);
        // The watcher is kept as a tag on the EditText. A recycled field still carries the watcher
        // from its previous binding, which would write into another card's typedLocation, so that
        // watcher is removed first.
        TextWatcher oldWatcher = (TextWatcher)editText.getTag(R.id.edtBaseLocation);
        if(oldWatcher != null)
        {
            editText.removeTextChangedListener(oldWatcher);
        }
        final TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit is mirrored into typedLocation, and the Done icon follows the length:
                // one or more characters show it, and zero hides it.
                typedLocation = s.toString();
                if(s.length() > 0)
                {
                    imgDone.setVisibility(View.VISIBLE);
                }
                else
                    imgDone.setVisibility(View.GONE);
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(R.id.edtBaseLocation, watcher);
        // Setting the text after the watcher is attached fires onTextChanged, so restored text
        // shows Done again. An empty string keeps it hidden.
        editText.setText(typedLocation);
        return super.getView(inflater, activity, convertView, viewGroup, position, viewType);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof XtrBaseLocationActionCardItem)
            return this.getDataAccessId() == ((XtrBaseLocationActionCardItem)o).getDataAccessId();
        else
            return false;

    }

    @Override
    public int hashCode() {
        int result = 31;
        result = result + (int)this.dataAccessId;

        return result;
    }

    /**
     * Reads the text typed into this card's field. If the text is empty,
     * nothing is saved and the card stays.
     */
    @Override
    public void handleDoneClick(View grdView, View view, int position) {
        String base_location = typedLocation;
        if(base_location.length() > 0) {
            ((Member) member).setArea(base_location,null);
            ((Member) member).add();

            // The base-location update runs on a new thread with a fresh MemberEventHandler, and
            // the card is dismissed right away without waiting for it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ((Member) member).updateBaseLocation(activity, new MemberEventHandler());
                }
            }).start();

            ((XtrSwipeListView) grdView).dismiss(position);
        }
    }

    @Override
    public void onActionCardDismiss(View grdView, View view, int position) {

    }

    /**
     * Returns the localized explanation text for this card.
     */
    @Override
    public String getWhyWeAskMessage() {
        return appContext.getString(R.string.WhyWeAskBaseLocationMsg);
    }

    @Override
    public String getWhyWeAskTitle() {
        return appContext.getString(R.string.WhyWeAskBaseLocation);
    }
}
