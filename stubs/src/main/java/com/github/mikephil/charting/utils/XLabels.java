// Stand-in for the (not served) old line-chart library, written from this app's calls: x axis label style.
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Keeps x-axis label settings in plain fields that each setter stores unchanged; labels default to
 * the top, with a spacing of four.
 */
public class XLabels {
    public enum XLabelPosition { TOP, BOTTOM }

    private boolean centerXLabelText;
    private XLabelPosition position = XLabelPosition.TOP;
    private Typeface typeface;
    private int spaceBetweenLabels = 4;
    private boolean avoidFirstLastClipping;
    private int textColor = Color.BLACK;

    public void setCenterXLabelText(boolean center) {
        centerXLabelText = center;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public void setAvoidFirstLastClipping(boolean avoid) {
        avoidFirstLastClipping = avoid;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public boolean isCenterXLabelText() { return centerXLabelText; }
    public XLabelPosition getPosition() { return position; }
    public Typeface getTypeface() { return typeface; }
    public int getSpaceBetweenLabels() { return spaceBetweenLabels; }
    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
    public int getTextColor() { return textColor; }
}
