package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs bound to a ViewPager. Child 0 is the LinearLayout holding one tab view per
 * page, in page order. A tap on a tab shows its page, and a line under the tabs follows the pager.
 * Adapters implementing IconViewTabProvider give their own tab views; other adapters get text tabs
 * from their page titles.
 */
public class XtrSlidingTabStrip extends HorizontalScrollView {

	public interface IconViewTabProvider {
		View getPageTabView(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition;
	private float currentPositionOffset;
	private boolean shouldExpand;
	private boolean allCaps = true;
	private int indicatorHeight;
	private int tabPadding;

	public XtrSlidingTabStrip(Context context) {
		this(context, null);
	}

	public XtrSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XtrSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		tabPadding = (int) (16 * density);
		indicatorPaint.setColor(Color.rgb(0x00, 0x99, 0xcc));
	}

	/**
	 * Builds one tab per page of the pager's adapter and follows the pager from then on. The pager
	 * must already have its adapter.
	 */
	@SuppressWarnings("deprecation")
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Replaces a listener set on the pager directly; the caller's listener is reached through
		// setOnPageChangeListener on this strip.
		pager.setOnPageChangeListener(pageListener);
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * With expand on, the tabs share the strip's width equally instead of keeping their own width.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		if (pager != null) {
			buildTabs();
		}
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
		if (pager != null) {
			buildTabs();
		}
	}

	private void buildTabs() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof IconViewTabProvider) {
				tab = ((IconViewTabProvider) adapter).getPageTabView(i);
			} else {
				TextView textTab = new TextView(getContext());
				CharSequence title = adapter.getPageTitle(i);
				textTab.setText(title == null ? "" : (allCaps ? title.toString().toUpperCase() : title));
				textTab.setGravity(Gravity.CENTER);
				textTab.setSingleLine();
				textTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textTab.setPadding(tabPadding, 0, tabPadding, 0);
				tab = textTab;
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					XtrSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, i, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		invalidate();
	}

	/** Scrolls so that the tab at position, moved on by offset pixels, is at the strip's left. */
	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			scrollTo(tab.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (isInEditMode() || currentTab == null) {
			return;
		}
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Between two pages the line slides from the current tab towards the next one.
		View nextTab = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && nextTab != null) {
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};
}
