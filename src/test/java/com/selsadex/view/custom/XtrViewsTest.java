/*
 * Inflates the log-in layout inside a bare activity and checks what the custom clearable edit text
 * and its header took from it: hint, input type, IME action, colours, text sizes and font. Sizes
 * are compared in pixels by converting sp through the activity's display metrics. Fonts are read
 * from Robolectric's legacy typeface shadow, which is why the class runs in LEGACY graphics mode.
 */
package com.selsadex.view.custom;

import com.selsadex.testsupport.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selsadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** The app's custom views take their font and style attributes from the layouts that use them. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class XtrViewsTest {

    @Test
    public void clearableEditTextTakesItsAttributesFromTheLoginLayout() {
        // A plain Activity is enough, since the layout is only inflated with its context and never
        // attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View login = LayoutInflater.from(activity).inflate(R.layout.activity_login_new, null);
        XtrClearableEditText password = (XtrClearableEditText) login.findViewById(R.id.edtClrPassword);
        // The attributes are checked on the inner EditText the custom view exposes, not on the
        // wrapper.
        EditText input = password.getEditText();

        assertEquals(activity.getString(R.string.lbl_password), input.getHint().toString());
        // Input-type flags combine by bitwise or, so the field must carry both the text class and
        // the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, input.getImeOptions());
        assertEquals(ContextCompat.getColor(activity, R.color.res_text_hint), input.getCurrentHintTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.res_text_primary), input.getCurrentTextColor());
        // One sp in pixels at the current density. The expected sizes are multiples of it, with
        // half a pixel of slack for rounding.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
        assertEquals(16 * sp, input.getTextSize(), 0.5f);
        XtrTextView header = (XtrTextView) password.findViewById(R.id.txtHeader);
        assertEquals(ContextCompat.getColor(activity, R.color.res_text_secondary), header.getCurrentTextColor());
        assertEquals(12 * sp, header.getTextSize(), 0.5f);
        // no font attribute in the layout: the views take the app's font from assets
        assertEquals("fonts/Montserrat-Light.ttf", font(input));
        assertEquals("fonts/Montserrat-Light.ttf", font(header));
    }

    /**
     * Works only under LEGACY graphics, where typefaces are backed by ShadowLegacyTypeface. Its
     * family name is compared with the asset path the view's font came from.
     */
    private static String font(TextView view) {
        return ((ShadowLegacyTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }
}
