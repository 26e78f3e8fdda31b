// Stand-in for the (not served) old line-chart library, written from this app's calls: y axis label style.
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public class YLabels {
    private Typeface typeface;
    private int labelCount = 6;
    private int textColor = Color.BLACK;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public Typeface getTypeface() { return typeface; }
    public int getLabelCount() { return labelCount; }
    public int getTextColor() { return textColor; }
}
