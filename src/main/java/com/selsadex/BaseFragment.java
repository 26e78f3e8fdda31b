/*
 * Base fragment for the app's screens. It reports analytics: a Flurry session from start to stop,
 * an event on each resume, and a Google Analytics screen once the fragment counts as visible. It
 * also builds extra UI inside a subclass layout: an empty-list placeholder attached to
 * contentView, help and instruction cards loaded from HelpSystem by screen name, and a chain of
 * tooltips loaded from ToolTip by tag. For tooltips, showToolTip posts toolTipRunnable on the
 * shared handler, the runnable fetches the list, and showToolTips shows one entry per call,
 * advancing toolTipIndex. Subclasses must set contentView before addPlaceHolderView or
 * showToolTips, and onCreate must have run before the card and tooltip methods that use activity.
 */
package com.selsadex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.HelpSystem;
import com.selsadex.model.ToolTip;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.tooltips.XtrToolTips;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * contentView is the parent for the placeholder and the search root for tooltip anchors;
     * emptyView is the content view that swaps visibility with the placeholder.
     */
    public View contentView, emptyView, placeHolderView;
    public int placeHolderImageRes;
    /**
     * placeHolderLabel is rebuilt from placeHolderString in addPlaceHolderView; actionText, when
     * non-blank, replaces the action link text.
     */
    public String placeHolderLabel = "", placeHolderString = "", actionText;
    public boolean showPlaceHolder = true, placeHolderWithAction = false;
    /**
     * Holds a color resource id; zero keeps the layout's own color.
     */
    public int actionTextColor;
    public Activity activity;
    /**
     * previousToolTipView is the tooltip shown before the current one, which removeOldToolTip
     * dismisses.
     */
    public XtrToolTips toolTipView, previousToolTipView;
    public String toolTipTag;
    public static int counter = 0;
    private final String logTag = BaseFragment.class.getSimpleName();
    public Context appContext;
    private BaseFragment fragment;
    /**
     * Set from menu visibility and the user visible hint; setUserVisibleHint checks it before
     * reporting a screen to Google Analytics.
     */
    private boolean userVisible;
    private TransitionAnimation animationType = TransitionAnimation.LEFT_RIGHT;
    /**
     * Position in the current tooltip list of the next entry to show; removeOldToolTip resets it
     * to zero.
     */
    public int toolTipIndex = 0;
    protected String status;
    protected ArrayList<HelpSystem> helpList = new ArrayList<>();
    private boolean pendingHelpFlag = false;
    /**
     * Scroll targets computed in setHelpCards, each ten dp above the help button or the help
     * layout.
     */
    private int helpButtonTop;
    private int helpLayoutTop;

    /**
     * A new call cancels any pending run and restarts the 500 ms delay, so only the last tag given
     * within that window is shown.
     */
    public void showToolTip(String tag) {

        this.toolTipTag = tag;
        handler.removeCallbacks(toolTipRunnable);
        handler.postDelayed(toolTipRunnable, 500);

    }

    /**
     * Resets the chain and cancels a pending run; the previous tooltip is dismissed only when a
     * tag has been set.
     */
    public void removeOldToolTip() {
        toolTipIndex = 0;
        handler.removeCallbacks(toolTipRunnable);
        if (!TextUtils.isEmpty(toolTipTag)) {
            if (previousToolTipView != null) {
                previousToolTipView.dismiss();

            }
        }
    }

    public void setAnimationType(TransitionAnimation animationType) {
        this.animationType = animationType;
    }

    public TransitionAnimation getAnimationType() {
        return animationType;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    @Override
    public void onResume() {
        super.onResume();
        XtrFlurryAgent.getInstance().sendEvent(getActivity().getApplicationContext(), "In " + this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        XtrFlurryAgent.getInstance().onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        // If the fragment starts already visible but not yet flagged, this sets userVisible and
        // re-applies the hint, so setUserVisibleHint sees the flag and reports the screen.
        if (getUserVisibleHint()) {
            if (!userVisible) {
                userVisible = getUserVisibleHint();
                setUserVisibleHint(getUserVisibleHint());
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        XtrFlurryAgent.getInstance().onEndSession(getActivity());
    }

    @Override
    public void onDestroy() {
        // Cancels a pending tooltip run so that showToolTips does not run against the views of a
        // destroyed fragment.
        handler.removeCallbacks(toolTipRunnable);
        super.onDestroy();
    }

    public void handleClick(ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }

        });


    }

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, and the tooltip
     * runnable runs on that thread.
     */
    Handler handler = new Handler();

    Runnable toolTipRunnable = new Runnable() {
        @Override
        public void run() {

            // Reads toolTipTag when it runs, so the tag from the latest showToolTip call is used.
            ToolTip toolTip = new ToolTip();
            ArrayList<ToolTip> toolTips = toolTip.getToolTips(toolTipTag);
            showToolTips(toolTips);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and appContext become usable only from here on.
        fragment = this;
        activity = getActivity();
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setOnClickListener(Activity activity2, Fragment fragment) {

    }

    public Bitmap getBitmapFromView() {
        return XtrBitmapUtil.getBitmapFromView(contentView);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /***
     * Shows the placeholder when the list is empty, otherwise hides it and shows the given view.
     *
     * @param list      the data to be shown
     * @param emptyView the view to show when the list has data
     */
    public void showOrHidePlaceHolder(ArrayList<?> list, View emptyView) {
        this.emptyView = emptyView;
        // A null list and an empty list both show the placeholder.
        if (list != null && list.size() > 0) {
            hidePlaceHolder();
        } else {
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.GONE);
            }
            if (placeHolderView != null) {
                placeHolderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /***
     * Hides the placeholder and shows the view given to showOrHidePlaceHolder.
     */
    public void hidePlaceHolder() {
        if (placeHolderView != null) {
            placeHolderView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void addPlaceHolderView() {
        // Inflated without a parent; it is attached only at the end, and only when contentView is
        // set.
        placeHolderView = LayoutInflater.from(this.getActivity().getApplicationContext()).inflate(R.layout.include_layout_placeholder, null);

        // The result is written back into placeHolderLabel, so each call appends again. Example:
        // label "No" with string "Reports" gives "No reports".
        if (!placeHolderWithAction) {
            placeHolderLabel = placeHolderLabel + " " + placeHolderString.toLowerCase();
        } else {
            // In action mode the label is just the string. The start text goes INVISIBLE, which
            // keeps its space, and clicks on the action text go to this fragment's onClick.
            placeHolderLabel = placeHolderString;
            XtrTextView txtStart = (XtrTextView) placeHolderView.findViewById(R.id.txtStart);
            txtStart.setVisibility(View.INVISIBLE);
            XtrTextView txtAction = (XtrTextView) placeHolderView.findViewById(R.id.txtAction);
            if (actionText != null && actionText.trim().length() > 0) {
                txtAction.setText(actionText);
            }
            if (actionTextColor != 0) {
                // actionTextColor is resolved here as a color resource id, not a color value.
                txtAction.setTextColor(getResources().getColor(actionTextColor));
            }
            txtAction.setVisibility(View.VISIBLE);
            txtAction.setOnClickListener(this);
        }

        ImageView imagePlaceHolder = (ImageView) placeHolderView.findViewById(R.id.imgPlaceHolder);
        // A zero or negative id keeps the layout's default image.
        if (placeHolderImageRes > 0)
            imagePlaceHolder.setImageResource(placeHolderImageRes);

        XtrTextView txtLbl = (XtrTextView) placeHolderView.findViewById(R.id.txtLabel);
        txtLbl.setText(placeHolderLabel);
        if (contentView != null) {
            // contentView must be a ViewGroup; the placeholder becomes its last child.
            ViewGroup viewRoot = (ViewGroup) contentView;
            viewRoot.addView(placeHolderView);
        }
    }

    @Override
    public void onClick(View view) {
        // subclasses handle clicks on the placeholder action
    }

    public String getPlaceHolderString() {
        return placeHolderString;
    }

    public void setPlaceHolderString(String placeHolderString) {
        this.placeHolderString = placeHolderString;
    }

    public String getEmailBody() {
        return "";
    }


    /**
     * Loads the help entries for the given screen name into helpList
     */
    public void loadHelpCardsData(String screenName) {
        // Replaces the list instead of clearing it, so a list handed out earlier keeps its old
        // entries.
        helpList = new ArrayList<>();
        helpList.addAll(new HelpSystem().getHelpList(screenName));
    }

    public void setHelpCards(final View v, String screenName, final ScrollView scrollView) {

        // load help for screenName
        loadHelpCardsData(screenName);

        final LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        final ViewGroup helpLayout = (ViewGroup) v.findViewById(R.id.lnrHelp);

        final XtrButton helpButton = (XtrButton) v.findViewById(R.id.btnHelp);

        // Positions come from the last layout pass at call time and are reused on every click, so
        // calling this before layout yields offsets from zero.
        helpButtonTop = helpButton.getTop() - DeviceUtilities.convertDpToPx(10, getActivity());
        helpLayoutTop = helpLayout.getTop() - DeviceUtilities.convertDpToPx(10, getActivity());

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hiding scrolls back to the button first and hides the cards 100 ms later.
                // Showing makes the cards visible first, then scrolls 100 ms later, once they have
                // been laid out.
                if (helpLayout.getVisibility() == View.VISIBLE) {
                    helpButton.setSelected(false);
                    helpButton.setText(getString(R.string.i_need_help));
                    scrollView.smoothScrollTo(0, helpButtonTop);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helpLayout.setVisibility(View.GONE);
                        }
                    }, 100);
                } else {
                    helpButton.setSelected(true);
                    helpButton.setText(getString(R.string.hide_this_help));
                    helpLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, helpLayoutTop);
                        }
                    }, 100);
                }

            }
        });

        // Only the leading run of bottom-placed entries is added, because the loop stops at the
        // first entry that is not bottom-placed.
        for (final HelpSystem help : helpList) {

            if (!help.isPlaceBottom())
                break;

            View rowView = inflater.inflate(R.layout.include_layout_row_help_system, null, false);
            final XtrTextView txtQuestion = (XtrTextView) rowView.findViewById(R.id.txtquestion);
            final XtrTextView txtAnswer = (XtrTextView) rowView.findViewById(R.id.txtAnsw);

            txtQuestion.setText(help.getQuestion());

            // The text from the first "Email." to the end is coloured and underlined. Example:
            // "Need more? Send us an Email." marks only "Email.". A tap anywhere on the answer
            // opens an email to the helpline address.
            if (help.getAnswer().contains("Send us an Email.")) {

                Spannable wordtoSpan = new SpannableString(help.getAnswer());

                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.hyper_link_text_color)),
                        help.getAnswer().indexOf("Email."), help.getAnswer().length(), 0);

                SpannableStringBuilder s1 = new SpannableStringBuilder(wordtoSpan);

                s1.setSpan(new UnderlineSpan(), help.getAnswer().indexOf("Email."), help.getAnswer().length(), 0);

                txtAnswer.setMovementMethod(LinkMovementMethod.getInstance());

                txtAnswer.setText(s1);

                txtAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String email = AccountConfiguration.getAcTableHandler().getPatientAppHelplineEmail();
                        // getEmailBody returns an empty string here; subclasses override it to
                        // supply the body.
                        DeviceUtilities.sendEmail(getActivity(), null, getEmailBody(), new String[]{email});
                    }
                });

            } else {
                txtAnswer.setText(help.getAnswer());
            }

            helpLayout.addView(rowView);

        }
    }

    /**
     * Adds one card per entry that is neither bottom-placed nor already viewed. Each "??" in the
     * question becomes number, so "You have ?? tasks" with "3" reads "You have 3 tasks".
     */
    public void setInstructionCards(View v, String screenName, String number) {
        // load help for screenName
        loadHelpCardsData(screenName);
        final LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        final ViewGroup helpLayout = (ViewGroup) v.findViewById(R.id.lnrInstruction);

        for (final HelpSystem help : helpList) {
            if (help.isPlaceBottom())
                continue;

            if (help.getViewed())
                continue;

            View rowView = inflater.inflate(R.layout.include_layout_row_help_system, null, false);

            // fetching id from layout
            final XtrTextView txtQuestion = (XtrTextView) rowView.findViewById(R.id.txtquestion);
            final XtrTextView txtAnswer = (XtrTextView) rowView.findViewById(R.id.txtAnsw);
            final XtrButton btnDown = (XtrButton) rowView.findViewById(R.id.btnGotIt);
            btnDown.setVisibility(View.VISIBLE);
            // The row is kept as the button's tag so that a click removes the whole card and then
            // marks the entry viewed.
            btnDown.setTag(rowView);

            // setting data in layout
            txtQuestion.setText(help.getQuestion().replace("??", number));
            txtAnswer.setText(help.getAnswer());
            helpLayout.addView(rowView);

            btnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpLayout.removeView((View) btnDown.getTag());
                    help.setViewed(true);
                }
            });

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // for Google analytics
        if (userVisible && isVisibleToUser) {
            PrxLogger.d(logTag, this.getClass().getSimpleName());
            XtrGoogleAnalytics.setScreen(appContext, this.getClass().getSimpleName());
        } else if (isVisibleToUser) {
            userVisible = true;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hiding the menu clears the flag, so the next visible hint only sets it again and does
        // not report.
        userVisible = menuVisible;
    }

    public void setPlaceHolderImage(int imgRes) {
        this.placeHolderImageRes = imgRes;
    }

    /**
     * Shows the tool tips one after another, anchored on the views found by their tags
     */
    public void showToolTips(final ArrayList<ToolTip> toolTips) {
        // Keeps the tooltip that was showing before it is replaced.
        previousToolTipView = toolTipView;

        // Once the index passes the end of the list, calls do nothing and the chain ends.
        if (toolTips.size() > toolTipIndex) {

            final ToolTip toolTip = toolTips.get(toolTipIndex);
            String age = toolTip.getChildViewTag();

            final View anchor = contentView.findViewWithTag(age);

            PrxLogger.e(logTag, "showing ToolTips from BaseFrgament");

            // A missing or hidden anchor leaves the index unchanged, so the next run retries this
            // same entry.
            if (anchor != null && anchor.isShown()) {
                toolTipView = new XtrToolTips(activity, anchor, toolTip.getTooltipText());
                toolTipView.setOnActionItemClickListener(new XtrToolTips.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(XtrToolTips source, int pos, int actionId) {
                        // An action whose id matches the anchor marks the entry viewed, stores it
                        // through updateStatus, and shows the next entry.
                        if (actionId == anchor.getId()) {
                            toolTip.setViewed(true);
                            toolTip.updateStatus();
                            showToolTips(toolTips);
                        }

                    }
                });

                toolTipView.setOnDismissListener(new XtrToolTips.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal also advances the chain, but only when the first action item's
                        // id equals the anchor id.
                        if (toolTipView.getActionItem(0).getActionId() == anchor.getId()) {
                            toolTip.setViewed(true);
                            toolTip.updateStatus();
                            showToolTips(toolTips);
                        }

                    }
                });

                toolTipView.show(anchor);
                // Incremented after showing so that the callbacks pick the next entry. Example:
                // with three tips starting at 0, each one shown moves the index to 1, 2 and then
                // 3, after which further calls do nothing.
                toolTipIndex++;
            }
        }
    }
}
