/*
 * Extends ListView to estimate an absolute vertical scroll offset in pixels, which ListView does
 * not expose, and reports it to a registered callbacks object. An internal scroll listener is
 * installed in place of any caller-supplied one. On each scroll callback it records every visible
 * row's height by adapter position, adds or subtracts row heights as the first visible position
 * changes, and derives currentScrollY and a direction state. Touch handling feeds down and up
 * flags into those callbacks and can hand a drag over to an ancestor ViewGroup when the list is at
 * its top. The scroll bookkeeping is kept across state saves by ListViewSavedState, and item
 * clicks are delivered only after a pulse animation ends.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsadex.R;
import com.selsadex.observer.XtrListScrollable;
import com.selsadex.observer.XtrObservableScrollViewCallbacks;
import com.selsadex.subject.XtrListScrollState;

public class XtrListView extends ListView implements XtrListScrollable {
    private boolean expanded = false;
    /**
     * First visible adapter position seen on the previous scroll callback; comparing it with the
     * new one tells a downward move from an upward one.
     */
    private int lastFirstVisiblePosition;
    /**
     * Height of the row that was on top when the first visible position last changed; -1 means not
     * yet measured, and the scroll handler clamps it to 0.
     */
    private int lastChildHeight = -1;
    /**
     * Summed height of the rows that have scrolled fully above the top edge; currentScrollY is
     * this total minus the top child's offset.
     */
    private int totalScrollY;
    private int lastScrollY;
    private int currentScrollY;
    /**
     * Row heights in pixels keyed by adapter position, filled as rows become visible and used to
     * size rows skipped between two callbacks.
     */
    private SparseIntArray childHeights;
    /**
     * Direction derived from two consecutive currentScrollY values; handed to the callbacks on up
     * or cancel.
     */
    private XtrListScrollState scrollState;
    /**
     * Caller's listener, kept here because setOnScrollListener is overridden to store it rather
     * than install it; the internal listener forwards to it.
     */
    private AbsListView.OnScrollListener scrollListener;
    private XtrObservableScrollViewCallbacks scrollViewCallbacks;
    /**
     * ViewGroup offered a drag hand-off; when null, the direct parent is used.
     */
    private ViewGroup touchInterceptionGroup;
    /**
     * Copy of the previous move event, used to compute the vertical distance between moves.
     */
    private MotionEvent lastTouchEvent;
    private View headerView, externalHeaderView;
    private Context context;
    /**
     * Passed to ListView as the vertical over-scroll limit in place of the value ListView
     * supplies.
     */
    private int maxOverScrollHeight;
    /**
     * Caller's click listener, invoked only when the pulse animation on the clicked row ends.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private boolean overScrollEnabled;
    /**
     * Set once the ancestor accepts a handed-off drag; later moves return false until up or cancel
     * clears it.
     */
    private boolean interceptedByParent;
    /**
     * True from a down event until the next scroll callback has reported it, so only the first
     * scroll after a touch carries it.
     */
    private boolean touchActive;
    /**
     * True between a down event and the following up or cancel.
     */
    private boolean touchDown;

    public XtrListView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public XtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public XtrListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    public void setExternalHeaderView(View externalHeaderView) {
        this.externalHeaderView = externalHeaderView;
    }

    @Override
    public void addHeaderView(View v) {
        // Only the most recently added header is remembered; a header makes the count forwarded to
        // the caller one smaller, and overScrollBy searches it for the search bar.
        this.headerView = v;
        super.addHeaderView(v);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }

    /**
     * Called from every constructor; installs the internal listener through super because this
     * class's setOnScrollListener only stores. At density 2.0 the 50dp limit becomes 100px.
     */
    private void initialize() {
        if(overScrollEnabled) maxOverScrollHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        childHeights = new SparseIntArray();
        super.setOnScrollListener(internalScrollListener );
    }

    private OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (XtrListView.this.scrollListener != null) {
                XtrListView.this.scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The header view is not counted as an item for the external listener
            if (XtrListView.this.scrollListener != null) {
                // ListView counts the header as an item, so 20 rows plus a header report 20 rather
                // than 21.
                if(XtrListView.this.headerView != null) totalItemCount -= 1;
                XtrListView.this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // The labelled block lets the method skip all height bookkeeping when no callbacks are
            // registered.
            scrollListener:
            {
                if (scrollViewCallbacks == null) {
                    break scrollListener;
                }

                if (0 < getChildCount()) {
                    int topFirstVisibleItem = getFirstVisiblePosition();
                    int topFirstItem = getFirstVisiblePosition();
                    // Child index i and adapter position move together, since child 0 holds the
                    // first visible position; the map is written only for new or changed heights.
                    for (int i = 0; topFirstItem <= getLastVisiblePosition(); topFirstItem++, i++)
                    {
                        if((childHeights.indexOfKey(topFirstItem) < 0) || (getChildAt(i).getHeight() != childHeights.get(topFirstItem)))
                        {
                            childHeights.put(topFirstItem, getChildAt(i).getHeight());
                        }
                    }

                    View topChild = getChildAt(0);
                    if (topChild != null) {
                        // Moving from position 3 to 6 adds row 3's remembered height plus the
                        // stored heights of rows 5 and 4. Row 6 is not added because it is still
                        // partly visible and is covered by its top offset. A skipped row never
                        // measured is assumed to be as tall as the current top child.
                        if (lastFirstVisiblePosition < topFirstVisibleItem) //scroll down
                        {
                            int currentHeight = 0;
                            if(topFirstVisibleItem - lastFirstVisiblePosition != 1)
                            {
                                for(int j = topFirstVisibleItem - 1; j > lastFirstVisiblePosition; j--)
                                {
                                    if(childHeights.indexOfKey(j) >= 0)
                                    {
                                        currentHeight += childHeights.get(j);
                                    }
                                    else
                                    {
                                        currentHeight += topChild.getHeight();
                                    }
                                }
                            }

                            totalScrollY += lastChildHeight + currentHeight;
                            lastChildHeight = topChild.getHeight();
                        } else if (topFirstVisibleItem < lastFirstVisiblePosition) //scroll up
                        {
                            int currentHeight = 0;
                            if(lastFirstVisiblePosition - topFirstVisibleItem != 1)
                            {
                                for(int j = lastFirstVisiblePosition - 1; j > topFirstVisibleItem; j--)
                                {
                                    if(childHeights.indexOfKey(j) >= 0)
                                    {
                                        currentHeight += childHeights.get(j);
                                    }
                                    else
                                    {
                                        currentHeight += topChild.getHeight();
                                    }
                                }
                            }

                            totalScrollY -= currentHeight + topChild.getHeight();
                            lastChildHeight = topChild.getHeight();
                        } else if (topFirstVisibleItem == 0) {
                            lastChildHeight = topChild.getHeight();
                        }

                        if (lastChildHeight < 0) {
                            lastChildHeight = 0;
                        }
                        // getTop is zero or negative as the top row slides up, so subtracting it
                        // adds the hidden part: a total of 300 with a top of -40 gives 340.
                        currentScrollY = totalScrollY - topChild.getTop();
                        lastFirstVisiblePosition = topFirstVisibleItem;
                        scrollViewCallbacks.onScrollChanged(currentScrollY, touchActive, touchDown);
                        // Cleared after reporting so that only the first scroll following a touch
                        // passes true.
                        if(touchActive) touchActive = false;

                        // A growing offset is labelled UP and a shrinking one DOWN; an equal value
                        // gives STOP.
                        if (lastScrollY < currentScrollY) {
                            scrollState = XtrListScrollState.UP;
                        } else if (currentScrollY < lastScrollY) {
                            scrollState = XtrListScrollState.DOWN;
                        } else {
                            scrollState = XtrListScrollState.STOP;
                        }
                        lastScrollY = currentScrollY;
                    }
                }
            }

        }
    };

    /**
     * Each over-scroll attempt makes the header's view tagged searchBar and the external header
     * visible, then defers to ListView with maxOverScrollHeight as the vertical limit.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        if(headerView != null)
        {
            XtrClearableEditText searchItem = (XtrClearableEditText) headerView.findViewWithTag("searchBar");
            if (searchItem != null)
            {
                searchItem.setVisibility(VISIBLE);
            }
        }

        if(externalHeaderView != null) externalHeaderView.setVisibility(VISIBLE);

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollHeight, isTouchEvent);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, measure with a very large height so all items are laid out
        if (isExpanded()) {
            // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, whose top two bits hold
            // the mode, yet is large enough that every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writes the full content height back into the layout params so the parent lays the
            // list out at that size; this needs layout params to be already assigned.
            params.height = getMeasuredHeight();
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect at the next measure pass; it does not request a layout itself.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener)
    {
        this.itemClickListener = listener;
        // The caller's listener is stored and a wrapper installed, so each click reaches the
        // caller only after the animation.
        super.setOnItemClickListener(new AnimatedItemClickListener());
    }

    private final class AnimatedItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Loaded fresh on every click. The callback's arguments are captured, so the caller
            // receives the original parent, view, position and id in onAnimationEnd.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.pulse);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (XtrListView.this.itemClickListener != null) {
                        XtrListView.this.itemClickListener.onItemClick(parent, view, position, id);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState. The height map is replaced by the saved
        // one, and ListView's own state is restored from the wrapped super state.
        ListViewSavedState ss = (ListViewSavedState) state;
        lastFirstVisiblePosition = ss.lastFirstVisiblePosition;
        lastChildHeight = ss.lastChildHeight;
        totalScrollY = ss.totalScrollY;
        lastScrollY = ss.lastScrollY;
        currentScrollY = ss.currentScrollY;
        childHeights = ss.childHeights;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ListViewSavedState ss = new ListViewSavedState(superState);
        ss.lastFirstVisiblePosition = lastFirstVisiblePosition;
        ss.lastChildHeight = lastChildHeight;
        ss.totalScrollY = totalScrollY;
        ss.lastScrollY = lastScrollY;
        ss.currentScrollY = currentScrollY;
        // The map is shared by reference with the saved state and is copied out only when the
        // state is written to a Parcel.
        ss.childHeights = childHeights;
        return ss;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // On ACTION_DOWN it marks the touch and resets move tracking; the interception decision is
        // always ListView's own.
        if (scrollViewCallbacks != null)
        {
            switch (ev.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    touchActive = true;
                    lastTouchEvent = null;
                    scrollViewCallbacks.onDownMotionEvent();
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (scrollViewCallbacks != null)
        {
            switch (ev.getActionMasked())
            {
                // Reports the last direction and clears the hand-off so the next gesture starts
                // fresh.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    interceptedByParent = false;
                    touchDown = false;
                    scrollViewCallbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The first move after a down event is measured against itself, giving a
                    // distance of 0.
                    if (lastTouchEvent == null)
                    {
                        lastTouchEvent = ev;
                    }

                    float diffY = ev.getY() - lastTouchEvent.getY();
                    // A copy is kept because the system may reuse the dispatched event object.
                    lastTouchEvent = MotionEvent.obtainNoHistory(ev);

                    // A positive value means the list still has offset to scroll back (offset 100
                    // with a 12px drag downward gives 88), so the move scrolls the list normally.
                    // Only at or past the top is the drag offered to the ancestor.
                    if (0.0F  < (getCurrentScrollY() - diffY))
                    {
                        break;
                    }
                    if (interceptedByParent)
                    {
                        return false;
                    }

                    ViewGroup vg = touchInterceptionGroup;
                    if (vg == null)
                    {
                        vg = (ViewGroup) getParent();
                    }

                    // Translate the event into the coordinates of the intercepting group
                    float offsetX = 0.0f;
                    float offsetY = 0.0f;
                    View child = this;
                    while ((child != null) && (child != vg))
                    {
                        offsetX += child.getLeft() - child.getScrollX();
                        offsetY += child.getTop() - child.getScrollY();
                        child = (View) child.getParent();
                    }


                    final MotionEvent cloneEvent = MotionEvent.obtainNoHistory(ev);
                    cloneEvent.offsetLocation(offsetX, offsetY);

                    // When vg claims the drag, the clone is re-sent as a down event on a later
                    // frame so vg starts its own gesture, and this list stops handling the move.
                    if (vg.onInterceptTouchEvent(cloneEvent))
                    {
                        interceptedByParent = true;
                        cloneEvent.setAction(MotionEvent.ACTION_DOWN);
                        final ViewGroup finalVg = vg;
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finalVg.dispatchTouchEvent(cloneEvent);
                            }
                        });
                        return false;
                    }
                    return super.onTouchEvent(ev);
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Only stores the listener; the internal listener stays installed and forwards every call.
        scrollListener = listener;
    }

    @Override
    public void setScrollViewCallbacks(XtrObservableScrollViewCallbacks listener) {
        scrollViewCallbacks = listener;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionGroup = viewGroup;
    }

    @Override
    public void scrollVerticallyTo(int y) {
        View firstView = getChildAt(0);
        if (firstView != null) {
            // Approximates position by dividing by the first visible row's height: y 250 with rows
            // of 100px selects position 2.
            setSelection(y / firstView.getHeight());
        }
    }

    @Override
    public int getCurrentScrollY() {
        return currentScrollY;
    }

    /**
     * Parcel layout: five ints, then an entry count, then one key and value pair per map entry;
     * the read order in the Parcel constructor must match writeToParcel.
     */
    static final class ListViewSavedState extends View.BaseSavedState {
        int lastFirstVisiblePosition;
        int lastChildHeight = -1;
        int totalScrollY;
        int lastScrollY;
        int currentScrollY;
        SparseIntArray childHeights;

        public static final Parcelable.Creator<ListViewSavedState> CREATOR = new Parcelable.Creator<ListViewSavedState>() {
            @Override
            public ListViewSavedState createFromParcel(Parcel in) {
                return new ListViewSavedState(in);
            }

            @Override
            public ListViewSavedState[] newArray(int size) {
                return new ListViewSavedState[size];
            }
        };

        private ListViewSavedState(Parcel in) {
            super(in);
            lastFirstVisiblePosition = in.readInt();
            lastChildHeight = in.readInt();
            totalScrollY = in.readInt();
            lastScrollY = in.readInt();
            currentScrollY = in.readInt();
            childHeights = new SparseIntArray();
            int count = in.readInt();
            if(count > 0)
            {
                for(int i = 0; i < count; i++)
                {
                    int key = in.readInt();
                    int value = in.readInt();
                    childHeights.put(key, value);
                }
            }
        }

        ListViewSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(lastFirstVisiblePosition);
            dest.writeInt(lastChildHeight);
            dest.writeInt(totalScrollY);
            dest.writeInt(lastScrollY);
            dest.writeInt(currentScrollY);
            // A null map is written as count 0, and reading it back yields an empty map.
            int size = (childHeights == null) ? 0 : childHeights.size();
            dest.writeInt(size);
            if(size > 0)
            {
                for(int i = 0; i < size; i++)
                {
                    dest.writeInt(childHeights.keyAt(i));
                    dest.writeInt(childHeights.valueAt(i));
                }
            }
        }
    }
}
