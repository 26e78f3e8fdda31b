/*
 * Supplies typefaces from the assets fonts folder through a lazily made singleton and caches each
 * one by font name and style. init must run first to set the asset manager; until it does, get
 * asks the system for a family by name instead. fontFile reads the folder listing once and matches
 * a name as given or with ".ttf" added, else falls back to the default font.
 */
package com.selsadex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.selsadex.PrxLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The app's typefaces from assets/fonts by font name and style, made once and reused. An unknown
 * or missing name gives the app font.
 */
public class XtrFontManager {

    private static final String DEFAULT_FONT = "Montserrat-Light.ttf";
    private static XtrFontManager instance;
    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
    private AssetManager assets;
    private List<String> fontFiles;

    public static synchronized XtrFontManager getInstance() {
        if (instance == null) {
            instance = new XtrFontManager();
        }
        return instance;
    }

    /** Called by the application at start-up. */
    public static void init(Context context) {
        getInstance().assets = context.getApplicationContext().getAssets();
    }

    /**
     * Only the first call lists the folder, and the list is kept. If listing fails, the list is
     * empty, so every name then resolves to the default font.
     */
    private String fontFile(String fontName) {
        if (fontFiles == null) {
            try {
                fontFiles = Arrays.asList(assets.list("fonts"));
            } catch (IOException e) {
                PrxLogger.e("XtrFontManager", e.getMessage());
                fontFiles = Arrays.asList(new String[0]);
            }
        }
        if (fontName != null && fontFiles.contains(fontName)) {
            return fontName;
        }
        if (fontName != null && fontFiles.contains(fontName + ".ttf")) {
            return fontName + ".ttf";
        }
        return DEFAULT_FONT;
    }

    /** The typeface of the font in the style (-1 for the font as it is). */
    public synchronized Typeface get(String fontName, int style) {
        // A key such as "Roboto|1"; a null name gives the key "null|1".
        String key = fontName + "|" + style;
        Typeface typeface = typefaces.get(key);
        if (typeface == null) {
            // Before init, the name is taken as a system family, and a negative style counts as
            // normal.
            if (assets == null) {
                typeface = Typeface.create(fontName, style < 0 ? Typeface.NORMAL : style);
            } else {
                typeface = Typeface.createFromAsset(assets, "fonts/" + fontFile(fontName));
                // Style 0 or -1 keeps the asset font unchanged; bold or italic derives a new
                // typeface from it.
                if (style > 0) {
                    typeface = Typeface.create(typeface, style);
                }
            }
            typefaces.put(key, typeface);
        }
        return typeface;
    }
}
