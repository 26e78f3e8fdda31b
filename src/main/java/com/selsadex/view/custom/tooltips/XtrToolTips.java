/*
 * Shows a popup tooltip that lists clickable items next to an anchor view. The constructor
 * inflates the layout through setRootViewId and adds a first item built from the anchor's id and
 * title. addActionItem inflates one row per item into the tracks container and wires the row's
 * click to the item listener. show measures the content and places it left or right and above or
 * below the anchor on screen. It then points the matching arrow at the anchor's centre and picks
 * an enter animation. The dismissedByAction flag is set by item clicks and cleared by show, and it
 * decides whether onDismiss forwards to the caller's dismiss listener.
 */
package com.selsadex.view.custom.tooltips;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited popupWindow, windowManager and preShow in show, and receives the popup's
 * own dismiss events through onDismiss.
 */
public class XtrToolTips extends XtrToolTipPopupWindow implements PopupWindow.OnDismissListener {
    private View root;
    private OnActionItemClickListener actionItemClickListener;
    private OnDismissListener dismissListener;
    private List<XtrToolTipItem> actionItems = new ArrayList<XtrToolTipItem>();

    /**
     * True when the last dismissal came from clicking a non-sticky item; show resets it to false,
     * and while it is true onDismiss skips the caller's listener.
     */
    private boolean dismissedByAction;

    private ImageView arrowUp;
    private ImageView arrowDown;
    private LayoutInflater inflater;
    private ViewGroup tracks;
    private ScrollView scroller;
    private String title;
    private View anchorView;

    /**
     * Zero means not yet measured, so only the first show measures the popup width and later calls
     * reuse the cached value.
     */
    private int rootWidth = 0;

    private int animStyle;
    /**
     * position is the index that each row's click handler captures, and addIndex is the child slot
     * in tracks where the next row goes; both start at 0 and rise by one per added item.
     */
    private int position;
    private int addIndex;

    public XtrToolTips(final Context context, final View anchorView, final String title) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must come before any item is added, since addActionItem inserts rows into the tracks
        // view looked up here.
        setRootViewId(R.layout.tooltip_layout);

        // 5: pick the animation from the anchor's horizontal position
        animStyle = 5;
        position = 0;
        this.anchorView = anchorView;
        this.title = title;
        // The tooltip starts with one item whose action id is the anchor's view id and whose text
        // is the title.
        final XtrToolTipItem toolTipItem = new XtrToolTipItem(anchorView.getId(), title);
        addActionItem(toolTipItem);
    }

    /**
     * index follows the order of addition, so 0 is the item created by the constructor.
     */
    public XtrToolTipItem getActionItem(final int index) {
        return actionItems.get(index);
    }

    /**
     * Replaces the content with a freshly inflated layout, which must have a ViewGroup root, and
     * caches the row container, both arrows and the scroll view that show resizes.
     */
    public void setRootViewId(final int id) {
        root = (ViewGroup) inflater.inflate(id, null);
        tracks = (ViewGroup) root.findViewById(R.id.tracks);
        arrowDown = (ImageView) root.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) root.findViewById(R.id.arrow_up);
        scroller = (ScrollView) root.findViewById(R.id.scroller);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setAnimStyle(final int animStyle) {
        this.animStyle = animStyle;
    }

    public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
        actionItemClickListener = listener;
    }

    /**
     * Stores the item and appends a row for it; a null title hides the row's text view instead of
     * setting its text.
     */
    public void addActionItem(final XtrToolTipItem toolTipItem) {
        actionItems.add(toolTipItem);
        final String title = toolTipItem.getTitle();
        final View container = inflater.inflate(R.layout.tooltip_item_layout, null);
        final TextView tvTitle = (TextView) container.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        // Copied into finals so each row's handler reports the values it had when added; for
        // example, the third row added always reports index 2.
        final int index = position;
        final int actionId = toolTipItem.getActionId();
        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (actionItemClickListener != null) {
                    actionItemClickListener.onItemClick(XtrToolTips.this, index, actionId);
                }
                // Sticky items leave the popup open; for other items the dismissal is marked as
                // action-driven first, so onDismiss does not also notify the dismiss listener.
                if (!getActionItem(index).isSticky()) {
                    dismissedByAction = true;
                    dismiss();
                }
            }
        });
        container.setFocusable(true);
        container.setClickable(true);
        // addIndex keeps the items in the order they were added
        tracks.addView(container, addIndex);
        position++;
        addIndex++;
    }

    /**
     * The anchor passed here, not the one given to the constructor, decides the position.
     */
    public void show(final View anchorView) {
        preShow();
        dismissedByAction = false;
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        final Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                        + anchorView.getHeight());
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int rootHeight = root.getMeasuredHeight();
        if (rootWidth == 0) {
            rootWidth = root.getMeasuredWidth();
        }
        final int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int xPos;
        // If the popup would run past the right edge, it is right-aligned with the anchor and
        // clamped at 0; e.g. screen 1080, popup 400, anchor left 900 and width 100 gives 900 -
        // (400 - 100) = 600.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchorView.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;
        } else {
            // An anchor wider than the popup gets the popup centred on it, e.g. left 100, width
            // 500 and popup 400 give 350 - 200 = 150; otherwise the popup starts at the anchor's
            // left edge.
            if (anchorView.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }
        // Distance from the popup's left edge to the anchor's centre; in the right-edge example,
        // 950 - 600 = 350.
        final int arrowPos = anchorRect.centerX() - xPos;
        final int yPos;
        final int dyTop = anchorRect.top;
        final int dyBottom = screenHeight - anchorRect.bottom;
        // The popup goes on whichever side of the anchor has more room, and a tie places it below.
        final boolean onTop = (dyTop > dyBottom) ? true : false;
        if (onTop) {
            // If the popup does not fit above, it is pinned 15 px from the top, and the scroll
            // view is shrunk to the space above minus the anchor height so its contents scroll.
            if (rootHeight > dyTop) {
                yPos = 15;
                final android.view.ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchorView.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the popup starts at the anchor's bottom edge, and the scroll view
            // is capped at the remaining screen height when the content is taller.
            yPos = anchorRect.bottom;
            if (rootHeight > dyBottom) {
                final android.view.ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }
        final int arrowId;
        // A popup above the anchor shows the downward arrow and one below shows the upward arrow;
        // the other arrow is made invisible, so it keeps its space.
        if (onTop) {
            arrowId = R.id.arrow_down;
        } else {
            arrowId = R.id.arrow_up;
        }
        final ImageView arrowView;
        if (arrowId == R.id.arrow_up) {
            arrowView = arrowUp;
        } else {
            arrowView = arrowDown;
        }
        final ImageView otherArrowView;
        if (arrowId == R.id.arrow_up) {
            otherArrowView = arrowDown;
        } else {
            otherArrowView = arrowUp;
        }
        final int arrowWidth = arrowUp.getMeasuredWidth();
        arrowView.setVisibility(View.VISIBLE);
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        // Centres the arrow on arrowPos; the width is read from arrowUp for both arrows.
        param.leftMargin = arrowPos - (arrowWidth / 2);
        otherArrowView.setVisibility(View.INVISIBLE);
        final int xAnchorForArrow = anchorRect.centerX() - arrowUp.getMeasuredWidth() / 2;
        // Values other than 1, 2, 3 and 5 leave the animation style untouched here.
        switch (animStyle) {
            case 1: // grow from left
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;

            case 2: // grow from right
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;

            case 3: // grow from center
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;

            case 5: // automatic
                // Automatic mode uses quarters of the screen width, measured at the arrow's left
                // edge: with 1080 px, up to 270 grows from the left, 271 to 809 from the centre,
                // and 810 or more from the right.
                if (xAnchorForArrow <= (screenWidth / 4)) {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                            : R.style.Animations_PopDownMenu_Left);
                } else if (xAnchorForArrow > (screenWidth / 4) && xAnchorForArrow < ((screenWidth / 4) * 3)) {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                } else {
                    popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                            : R.style.Animations_PopDownMenu_Right);
                }
                break;
        }
        // NO_GRAVITY makes xPos and yPos the window's top-left corner in absolute screen
        // coordinates.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Passes this instance, as a PopupWindow.OnDismissListener, to the inherited setter so that
     * popup dismissals reach onDismiss, then keeps the caller's listener for forwarding.
     */
    public void setOnDismissListener(final XtrToolTips.OnDismissListener listener) {
        setOnDismissListener(this);
        dismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // Only dismissals that did not come from a non-sticky item click reach the caller's
        // listener.
        if (!dismissedByAction) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * pos is the item's order of addition and actionId is the id stored in its XtrToolTipItem.
     */
    public interface OnActionItemClickListener {
        public void onItemClick(XtrToolTips source, int pos, int actionId);
    }

    public interface OnDismissListener {
        public void onDismiss();
    }
}
