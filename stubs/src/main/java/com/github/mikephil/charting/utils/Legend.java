// Stand-in for the (not served) old line-chart library, written from this app's calls: legend style.
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Keeps the legend's style values in plain fields, set and read back unchanged.
 */
public class Legend {
    public enum LegendForm { SQUARE, CIRCLE }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private int textColor = Color.BLACK;
    private Typeface typeface;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float sizeDp) {
        formSize = sizeDp;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public LegendForm getForm() { return form; }
    public float getFormSize() { return formSize; }
    public int getTextColor() { return textColor; }
    public Typeface getTypeface() { return typeface; }
}
