/*
 * RadioButton whose typeface comes from Fonts attributes, read from layout XML or a style resource
 * and resolved through XtrFontManager. When that yields nothing, it falls back to the asset font
 * named by Constants.defaultFontName. setCustomFont instead loads fonts/<name> from assets and
 * caches typefaces in an LRU cache shared by every instance.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.utils.XtrFontManager;

/**
 * Custom RadioButton widget which allows the View's font to be set.
 **/
public class XtrRadioButton extends RadioButton {

    private String defaultFontName = Constants.defaultFontName;
    /**
     * Shared by all instances; holds up to 12 typefaces by name, because LruCache counts each
     * entry as 1 by default, and evicts the least recently used.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    public XtrRadioButton(Context context) {
        // No attributes are available here, so no font is applied and the platform typeface stays.
        super(context);
    }

    public XtrRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public XtrRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        TypedArray appearance = context.obtainStyledAttributes(attrs, R.styleable.Fonts);
        applyFont(context, appearance);
    }

    private void applyFont(Context context, TypedArray appearance) {
        String font = appearance.getString(R.styleable.Fonts_fontFamily);
        // -1 stands for no fontStyle attribute and is passed to the font manager unchanged.
        int fontStyle = appearance.getInt(R.styleable.Fonts_fontStyle, -1);
        // Recycled right after both values are read, since the TypedArray is not used again.
        appearance.recycle();
        Typeface tf = XtrFontManager.getInstance().get(font, fontStyle);
        if (tf == null) tf = getDefaultTypeface(context);
        setTypeface(tf);
    }

    public void setXtrTextAppearance(Context context, int resId) {
        TypedArray appearance = context.obtainStyledAttributes(resId, R.styleable.Fonts);
        applyFont(context, appearance);
    }

    public Typeface getDefaultTypeface(Context context) {
        final String defaultFont = defaultFontName;
        Typeface typeface = null;
        AssetManager assets = context.getAssets();
        // The default typeface is built from assets on every call and does not go through
        // fontCache.
        typeface = Typeface.createFromAsset(assets, String.format("fonts/%s", defaultFont));
        return typeface;
    }

    public boolean setCustomFont(Context ctx,
                                 String font) {
        String customFont = font;
        boolean result = false;

        // An empty font name falls back to the default; the method returns false only when that is
        // empty too, and true otherwise.
        if (TextUtils.isEmpty(customFont)) {
            customFont = defaultFontName;
            if(TextUtils.isEmpty(customFont)) return false;
        }

        // In the layout editor no typeface is applied, yet the method still returns true.
        if(!isInEditMode()) {
            Typeface tf = fontCache.get(customFont);
            if (tf == null) {
                tf = Typeface.createFromAsset(ctx.getAssets(), String.format("fonts/%s", customFont));
                fontCache.put(customFont, tf);
            }

            setTypeface(tf);
            // Enable subpixel text rendering
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        result = true;
        return result;
    }
}
