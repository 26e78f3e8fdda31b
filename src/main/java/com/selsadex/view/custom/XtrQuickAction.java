/*
 * Compound LinearLayout that inflates include_layout_quick_action into itself and shows an icon
 * and an XtrTextView label taken from XML attributes or from setters. Attributes are read before
 * inflation so initLayout can apply them at once. The label is hidden (GONE) when empty and the
 * icon when its resource id is 0. Each setter updates both the view and its visibility
 * immediately.
 */
package com.selsadex.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.R;

/**
 * Quick action layout showing an optional left icon and an optional label.
 **/
public class XtrQuickAction extends LinearLayout {
    private ImageView iconView;
    private XtrTextView labelView;
    /**
     * Opaque black in ARGB, used when no labelColor attribute is given.
     */
    private int labelColor = 0xff000000;
    /**
     * 0 means no icon, which hides the image view.
     */
    private int leftIconResId = 0;
    private Context context;
    private String label;

    public XtrQuickAction(Context context) {
        super(context);
        initLayout(context);
    }

    public XtrQuickAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initLayout, which applies the stored values to the
        // inflated views.
        applyStyledAttributes(context, attrs);
        initLayout(context);
    }

    public XtrQuickAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyledAttributes(context, attrs);
        initLayout(context);
    }

    private void applyStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray appearance = context.obtainStyledAttributes(attrs,
                R.styleable.XtrQuickActions);
        labelColor = appearance.getColor(R.styleable.XtrQuickActions_labelColor, labelColor);
        label = appearance.getString(R.styleable.XtrQuickActions_label);
        leftIconResId = appearance.getResourceId(R.styleable.XtrQuickActions_leftIcon, leftIconResId);
        appearance.recycle();
    }

    private void initLayout(Context context) {
        this.context = context;

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views are added under this view, and the returned
        // view is this layout itself.
        View view = factory.inflate(R.layout.include_layout_quick_action, this, true);

        iconView = (ImageView) view.findViewById(R.id.imgAction);
        labelView = (XtrTextView) view.findViewById(R.id.btnAction);

        iconView.setBackgroundResource(leftIconResId);
        labelView.setText(label);
        labelView.setTextColor(labelColor);

        if(TextUtils.isEmpty(label)) labelView.setVisibility(GONE);
        else labelView.setVisibility(VISIBLE);

        if(leftIconResId == 0) iconView.setVisibility(GONE);
        else iconView.setVisibility(VISIBLE);
    }

    public void setLabel(String label) {
        this.label = label;
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        labelView.setTextColor(labelColor);
        invalidate();
    }

    public void setLeftIconResourceId(int leftIconResId) {
        this.leftIconResId = leftIconResId;
        iconView.setBackgroundResource(leftIconResId);
        iconView.setVisibility(leftIconResId == 0 ? GONE : VISIBLE);
        invalidate();
    }
}
