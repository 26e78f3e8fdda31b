package com.selsadex.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager drawing a background image that scrolls slower than its pages: the image, scaled to the
 * pager's height, moves from its left edge on the first page to its right edge on the last.
 */
public class ViewPagerParallax extends ViewPager {

    private Bitmap background;
    private int maxPages = 1;
    private final Rect source = new Rect();
    private final Rect destination = new Rect();

    public ViewPagerParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set_max_pages(int maxPages) {
        this.maxPages = Math.max(1, maxPages);
        invalidate();
    }

    /**
     * The resource must be a bitmap; anything else leaves the pager without background.
     */
    public void setBackgroundAsset(int resId) {
        background = BitmapFactory.decodeResource(getResources(), resId);
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            float scale = (float) getHeight() / background.getHeight();
            int visibleWidth = Math.min(background.getWidth(), (int) (getWidth() / scale));
            float progress = 0;
            if (maxPages > 1) {
                progress = Math.max(0, Math.min(1, (float) getScrollX() / (getWidth() * (maxPages - 1))));
            }
            int left = (int) ((background.getWidth() - visibleWidth) * progress);
            source.set(left, 0, left + visibleWidth, background.getHeight());
            // The canvas is already moved by the scroll, so the image is drawn where the pager shows it.
            destination.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
            canvas.drawBitmap(background, source, destination, null);
        }
        super.onDraw(canvas);
    }
}
