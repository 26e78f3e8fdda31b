/*
 * Builds swipeable action cards, each tied to one family member through dataAccessId, and fills
 * the parts they share. Each subclass sets cardView by reusing or inflating a row, fills its own
 * views, and then calls getView here. For DATA and REMINDER cards, this getView adds the member's
 * picture and, for DATA cards, the profile-completion text. Subclasses supply the Done and dismiss
 * handlers and the "why we ask" texts. Equality here depends only on dataAccessId.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.CoreSystemContext;
import com.selsadex.R;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Member;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;

public abstract class XtrActionCardItem extends XtrAPIRequestHandler {

    /**
     * Subclasses compare these ordinals with the viewType argument of getView to decide whether a
     * recycled row can be reused as it is.
     */
    public enum VIEW_TYPE {
        EMAIL, BLOOD_GROUP, TODAYS_OVERVIEW, APPT_DETAILS,
        MARITAL_STATUS, BASE_LOCATION, DAY_SCHEDULE,
        ACTIVITY_LEVEL, REMINDER, NOTIFICATION, FORCE_UPDATE
    }

    public enum ACTION_CARD_TYPE {
        MANDATORY, REMINDER, DATA, NOTIFICATION, UPDATES
    }

    /**
     * Identifies the member the card asks about; subclasses look the member up with it, and equals
     * compares it.
     */
    protected long 					dataAccessId;
    protected ACTION_CARD_TYPE 		cardType;
    /**
     * Each subclass must set this before calling super.getView, which reads its child views and
     * returns it.
     */
    protected View cardView;
    protected Context appContext;
    /**
     * Held as Object; getView casts it to Member for DATA and REMINDER cards, so it must be a
     * Member for those types.
     */
    protected Object member;




    public long getDataAccessId() {
        return dataAccessId;
    }

    public void setDataAccessId(long dataAccessId) {
        this.dataAccessId = dataAccessId;
    }

    public ACTION_CARD_TYPE getCardType() {
        return cardType;
    }

    public void setCardType(ACTION_CARD_TYPE cardType) {
        this.cardType = cardType;
    }

    @Override
    public boolean equals(Object o) {
        // Any two items with the same id are equal here whatever their subclass; the shown
        // subclasses override this to match only their own class.
        if(o instanceof XtrActionCardItem)
            return this.getDataAccessId() == ((XtrActionCardItem)o).getDataAccessId();
        else
            return false;

    }

    public abstract void handleDoneClick(View view, View view1, int position);

    public abstract void onActionCardDismiss(View view, View view1, int position);

    public abstract String getWhyWeAskMessage();

    public abstract String getWhyWeAskTitle();

    /**
     * Precondition: cardView is already set by the subclass. For card types other than DATA and
     * REMINDER, cardView is returned with nothing added.
     */
    public View getView(LayoutInflater inflater, Activity activity, View view, ViewGroup viewGroup, int position, int viewType) {


        if(cardType == ACTION_CARD_TYPE.DATA || cardType == ACTION_CARD_TYPE.REMINDER) {
            final Member mem = (Member)member;
            final XtrRoundedImageView imageView = (XtrRoundedImageView)cardView.findViewById(R.id.imgLeft);
            if(cardType == ACTION_CARD_TYPE.DATA)
            {
                XtrTextView txtProfileCompletionText = (XtrTextView)cardView.findViewById(R.id.txtProfileCompletionStatusLabel);
                // With a completion percentage of 60, the label reads the ProfileCompletion
                // string, a space, then "60%".
                txtProfileCompletionText.setText(appContext.getString(R.string.ProfileCompletion)+" "+mem.getProfileCompletionProgressPercentage()+"%");
            }

            if(mem.getImageBytes() != null)
            {
                // The picture is decoded and set on the UI thread when the posted Runnable runs,
                // not during this call.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This local variable hides the appContext field, so the field is reached
                        // through XtrActionCardItem.this.
                        CoreSystemContext appContext = ((CoreSystemContext) XtrActionCardItem.this.appContext.getApplicationContext());
                        // Compressed pictures are cached by patient id. The first card for a
                        // member scales the bytes to 100 by 100 and stores the result, so later
                        // cards for that member reuse the same bitmap.
                        Bitmap profilePic = appContext.getMembersCompressedProfilePics(mem.getPatientId());
                        if(profilePic != null) {

                            imageView.setImageBitmap(profilePic);
                        }
                        else
                        {
                            profilePic = DeviceUtilities.getCompressedBitmap(mem.getImageBytes(),100,100);
                            appContext.addMembersCompressedProfilePics(mem.getPatientId(), profilePic);
                            imageView.setImageBitmap(profilePic);
                        }
                    }
                });
            }
            else
            {
                // Without image bytes, the placeholder drawable is chosen from the member's
                // relation and gender.
                int familyPlaceHolder = XtrBitmapUtil.getFamilyPlaceHolder(mem.getRelation(),mem.getGender());
                imageView.setImageDrawable(appContext.getResources().getDrawable(familyPlaceHolder));
            }
        }
        return cardView;
    }
}
