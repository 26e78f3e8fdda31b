/*
 * Shows a header bar by inflating a fixed layout into this frame, filling titles, button labels
 * and right-side icons from XML attributes, and passing taps on its parts to one registered
 * listener. The constructors that take attributes call loadAttributes before initViews, because
 * initViews applies the fields that loadAttributes fills. Public setters then change text, icons
 * and visibility on the inflated children. Empty text hides text views with GONE but hides buttons
 * with INVISIBLE, so buttons keep their space. All clicks go through onClick, which picks a
 * callback by view id and does nothing while no listener is set.
 */
package com.selsadex.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selsadex.R;

public class XtrHeaderView extends FrameLayout implements View.OnClickListener  {

    /**
     * Receives the callbacks made by onClick; it stays null until setActionListener is called, and
     * until then clicks are ignored.
     */
    private HeaderViewActionListener actionListener;
    private XtrImageButton backButton;
    private XtrImageButton rightImageButton;
    private XtrImageButton rightExtraImageButton;
    private XtrImageButton sideMenuButton;
    private XtrButton leftButton;
    private XtrButton rightButton;
    private XtrTextView headerTextView;
    private XtrTextView subHeaderTextView;
    private XtrTextView addressTextView;
    private XtrRelativeLayout addressLayout;
    private ProgressBar loadingProgressBar;
    /**
     * Public so callers can reach it directly. It is assigned near the end of initViews, so it is
     * null during any earlier step.
     */
    public RelativeLayout leftImageLayout;
    private XtrLinearLayout profileContainer;
    private XtrRoundedImageView profileImage;
    /**
     * Values read from XML by loadAttributes and applied once by initViews. The later text setters
     * change only the views, not these fields.
     */
    private String title;
    private String address;
    private String leftButtonLabel;
    private String rightButtonLabel;
    private String subtitle;
    private Context context;
    /**
     * Zero means no icon: initViews and setRightImageAction hide the button instead of loading a
     * resource.
     */
    private int rightImageActionSrc = 0;
    private int rightImageExtraActionSrc = 0;
    /**
     * Chooses whether the profile container or the back button shows; setHomeHeaderEnable keeps
     * this field in step with the views.
     */
    private boolean homeHeader;

    /**
     * With no attributes, every text field stays null. initViews therefore hides the title,
     * subtitle and address views, makes both text buttons invisible, removes both right icons and
     * shows the back button.
     */
    public XtrHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Attributes must be loaded first, because initViews reads the fields they set.
     */
    public XtrHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        initViews(context);
    }

    @SuppressLint("NewApi")
    public XtrHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initViews(context);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XtrHeaderView);
        title = a.getString(R.styleable.XtrHeaderView_headerTitle);
        subtitle = a.getString(R.styleable.XtrHeaderView_headerSubtitle);
        address = a.getString(R.styleable.XtrHeaderView_headerAddress);
        leftButtonLabel = a.getString(R.styleable.XtrHeaderView_leftButtonActionLabel);
        rightButtonLabel = a.getString(R.styleable.XtrHeaderView_rightButtonActionLabel);
        // getResourceId falls back to the field's current value, which is 0 at construction, so a
        // missing attribute leaves the icon hidden.
        rightImageActionSrc = a.getResourceId(R.styleable.XtrHeaderView_rightImageActionSrc, rightImageActionSrc);
        rightImageExtraActionSrc = a.getResourceId(R.styleable.XtrHeaderView_rightImageExtraActionSrc, rightImageExtraActionSrc);
        homeHeader = a.getBoolean(R.styleable.XtrHeaderView_isHomeHeader, false);
        a.recycle();
    }

    /**
     * Sends the drawable to the inner rltHeaderView container instead of this frame; before the
     * inner layout is inflated, the drawable is set on this frame itself.
     */
    @Override
    public void setBackground(Drawable background) {
        RelativeLayout headerContainer = (RelativeLayout) findViewById(R.id.rltHeaderView);
        // For example, a background set in XML can reach this method from the superclass
        // constructor, before initViews has inflated the layout.
        if (headerContainer == null) {
            super.setBackground(background);
            return;
        }
        headerContainer.setBackground(background);
        headerContainer.invalidate();
    }

    /**
     * GONE rather than INVISIBLE, so the side menu icon gives up its space in the layout.
     */
    public void setSideMenuIconEnable(boolean isVisible){
        if(isVisible)
            sideMenuButton.setVisibility(VISIBLE);
        else
            sideMenuButton.setVisibility(GONE);
        sideMenuButton.invalidate();
    }

    /**
     * INVISIBLE keeps the image's space, and profileContainer, which holds the click listener,
     * keeps its size.
     */
    public void setProfileImageEnable(boolean isVisible){
        if(isVisible)
            profileImage.setVisibility(VISIBLE);
        else
            profileImage.setVisibility(INVISIBLE);
        profileImage.invalidate();
    }

    /**
     * The profile container and the back button are never both visible after this call: home mode
     * shows the profile and removes the back button, and otherwise the reverse. initViews calls
     * this with the XML value, so it also sets the starting state.
     */
    public void setHomeHeaderEnable(boolean isEnable){
        homeHeader=isEnable;
        if(homeHeader) {
            profileContainer.setVisibility(VISIBLE);
            backButton.setVisibility(GONE);
        }else {
            profileContainer.setVisibility(GONE);
            backButton.setVisibility(VISIBLE);
        }
        profileContainer.invalidate();
    }

    /**
     * Can override the back button visibility chosen by setHomeHeaderEnable; whichever is called
     * last wins.
     */
    public void setBackEnable(boolean isVisible){
        if(isVisible)
            backButton.setVisibility(VISIBLE);
        else
            backButton.setVisibility(GONE);
    }

    public void setBackButtonIcon(int iconId){
        backButton.setImageResource(iconId);
        backButton.invalidate();
    }

    /**
     * Inflating with attachToRoot true makes the children part of this frame, so the lookups below
     * search them. Each id must exist in the layout with the cast type, or a ClassCastException or
     * a later NullPointerException follows.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.include_layout_for_header_view, this, true);
        profileContainer = (XtrLinearLayout) v.findViewById(R.id.lnrProfileContainer);
        profileImage = (XtrRoundedImageView) v.findViewById(R.id.imgProfile);
        backButton = (XtrImageButton) v.findViewById(R.id.imgLeft);
        rightImageButton = (XtrImageButton) v.findViewById(R.id.imgRight);
        rightExtraImageButton = (XtrImageButton) v.findViewById(R.id.imgRightExtra);
        sideMenuButton = (XtrImageButton) v.findViewById(R.id.imgSideMenu);
        leftButton = (XtrButton) v.findViewById(R.id.btnLeft);
        rightButton = (XtrButton) v.findViewById(R.id.btnRight);
        headerTextView = (XtrTextView) v.findViewById(R.id.txtHeader);
        subHeaderTextView = (XtrTextView) v.findViewById(R.id.txtSubHeader);
        addressTextView = (XtrTextView) v.findViewById(R.id.txtAddress);
        addressLayout = (XtrRelativeLayout) v.findViewById(R.id.rltAddress);
        loadingProgressBar = (ProgressBar) v.findViewById(R.id.pbLoading);
        // Setting header content
        setTextViewText(headerTextView, title);
        setTextViewText(subHeaderTextView, subtitle);
        setTextViewText(addressTextView, address);
        setButtonText(leftButton, leftButtonLabel);
        setButtonText(rightButton, rightButtonLabel);
        // Setting right button content and src
        if (rightImageActionSrc != 0){
            rightImageButton.setVisibility(VISIBLE);
            rightImageButton.setImageResource(rightImageActionSrc);
        } else {
            rightImageButton.setVisibility(GONE);

        }

        // Setting right extra button content and src
        if (rightImageExtraActionSrc != 0){
            rightExtraImageButton.setVisibility(VISIBLE);
            rightExtraImageButton.setImageResource(rightImageExtraActionSrc);
        } else {
            rightExtraImageButton.setVisibility(GONE);
        }
        // placeholder profile image
        profileImage.setImageResource(R.drawable.ic_placeholder_father);
        // Must run after the lookups above, because it touches profileContainer and backButton.
        setHomeHeaderEnable(homeHeader);
        leftImageLayout = (RelativeLayout) v.findViewById(R.id.rltLeftImg);
        // action listeners
        backButton.setOnClickListener(this);
        profileContainer.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        rightImageButton.setOnClickListener(this);
        rightExtraImageButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void showLeftImageTextView(boolean isShow) {
        if (isShow) {
            leftImageLayout.setVisibility(View.VISIBLE);
        } else {
            leftImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the right button keeps its place in the layout.
     */
    public void showRightButtonAction(boolean isShow) {
        if (isShow) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The progress bar and the right button swap visibility. Showing progress hides the button,
     * and hiding progress makes the button visible again whatever its label.
     */
    public void showProgressBar(boolean isShow) {
        if (isShow) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            loadingProgressBar.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showProgressBar, the right button stays invisible in both branches, so hiding the
     * progress leaves neither one showing.
     */
    public void showProgressBarHideRightButton(boolean isShow) {
        if (isShow) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Visibility is set on both the text view, through setTextViewText, and its clickable
     * container. An empty or null address therefore removes the whole row and its click target.
     */
    public void setAddress(String address) {
        setTextViewText(addressTextView, address);
        if (TextUtils.isEmpty(address)) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Updates only the view; the title field read by initViews is not changed.
     */
    public void setHeaderTitle(String title) {
        setTextViewText(headerTextView, title);
    }

    public void setSubHeaderTitle(String subtitle) {
        setTextViewText(subHeaderTextView, subtitle);
    }

    public void setHeaderTitleColor(int color) {
        headerTextView.setTextColor(color);
    }

    public void setRightButtonAction(String action) {
        setButtonText(rightButton, action);
    }

    /**
     * Stores the id so the field matches the view; passing 0 hides the button instead of loading a
     * resource.
     */
    public void setRightImageAction(int resID) {
        rightImageActionSrc = resID;
        if (rightImageActionSrc != 0) {
            rightImageButton.setVisibility(VISIBLE);
            rightImageButton.setImageResource(rightImageActionSrc);
        } else {
            rightImageButton.setVisibility(GONE);
        }
    }

    public void setRightImageExtraAction(int resID) {
        rightImageExtraActionSrc = resID;
        if (rightImageExtraActionSrc != 0) {
            rightExtraImageButton.setVisibility(VISIBLE);
            rightExtraImageButton.setImageResource(rightImageExtraActionSrc);
        } else {
            rightExtraImageButton.setVisibility(GONE);
        }
    }

    public void setLeftButtonAction(String action) {
        setButtonText(leftButton, action);
    }

    /**
     * Returns the profile image view itself, so callers can change it outside these setters.
     */
    public XtrRoundedImageView getImageView() {
        return profileImage;
    }

    public void setProfileImage(Bitmap profileImage) {
        this.profileImage.setImageBitmap(profileImage);
    }

    public void setProfileDrawable(Drawable profileDrawable) {
        this.profileImage.setImageDrawable(profileDrawable);
    }

    /**
     * An empty or null label makes the button INVISIBLE, keeping its space, and leaves its old
     * text in place. A later non-empty label shows it again.
     */
    private static void setButtonText(XtrButton button, String text) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.INVISIBLE);

        } else {
            button.setVisibility(VISIBLE);
            button.setText(text);
        }
    }

    /**
     * Text views use GONE for empty text, so they take no space. As with the buttons, the old text
     * is not cleared.
     */
    private static void setTextViewText(XtrTextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    // Listeners
    public void setActionListener(HeaderViewActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Each case maps one child id to one callback, and ids with no case are ignored.
     */
    @Override
    public void onClick(View removeView) {
        if (actionListener != null) {
            switch (removeView.getId()) {
                case R.id.imgLeft:
                    actionListener.onBack();
                    break;
                case R.id.imgRight:
                    actionListener.onRightImageActionClick();
                    break;
                case R.id.imgRightExtra:
                    actionListener.onRightImageExtraActionClick();
                    break;
                // The left button's selected state is cleared before its callback, so the listener
                // can set it again. For the right button it is cleared after the callback, which
                // undoes any selection the listener makes there.
                case R.id.btnLeft:
                    leftButton.setSelected(false);
                    actionListener.onLeftButtonActionClick();
                    break;
                case R.id.btnRight:
                    actionListener.onRightButtonActionClick();
                    leftButton.setSelected(false);
                    break;
                case R.id.lnrProfileContainer:
                    actionListener.onProfileImageClick();
                    break;
                case R.id.rltAddress:
                    actionListener.onAddressLabelClick();
                    break;
            }
        }
    }

    /**
     * Callbacks made from onClick, one for each clickable part of the header.
     */
    public interface HeaderViewActionListener {
        void onBack();

        void onAddressLabelClick();

        void onLeftButtonActionClick();

        void onRightButtonActionClick();

        void onRightImageActionClick();

        void onRightImageExtraActionClick();

        void onProfileImageClick();

    }

}
