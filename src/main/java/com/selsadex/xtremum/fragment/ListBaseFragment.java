/*
 * Adds a place-holder view to parentContainer and switches between it and a data view depending on
 * whether a list is empty. onActivityCreated adds the place holder when showPlaceHolder is true,
 * so subclasses must set parentContainer before then. showOrHidePlaceHolder needs that place
 * holder to exist, and it shows the place holder or the data view.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class ListBaseFragment extends BaseFragment {

    protected View parentContainer;
    protected View dataView;

    /**
     * Subclasses set this to false before onActivityCreated to skip adding the place holder.
     */
    protected boolean showPlaceHolder = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseFragment = this;
        if (showPlaceHolder) {
            addPlaceHolderView();
        }
    }

    protected View placeHolderView;
    private String placeHolderText = "";
    private String placeHolderString = "";
    private BaseFragment baseFragment;

    @Override
    public void addPlaceHolderView() {
        Context appContext = getActivity().getApplicationContext();
        LayoutInflater inflator = LayoutInflater.from(appContext);
        // Appends on every call. The text starts empty, so the first call gives " " followed by
        // the string, and a second call appends the string again.
        placeHolderText += " " + placeHolderString;
        // Inflated with the application context and no root, then attached to parentContainer
        // below.
        placeHolderView = inflator.inflate(R.layout.include_layout_placeholder, null);
        ((XtrTextView) placeHolderView.findViewById(R.id.txtLabel)).setText(placeHolderText);
        XtrTextView txtStart = (XtrTextView) placeHolderView.findViewById(R.id.txtStart);
        txtStart.setVisibility(View.GONE);

        ViewGroup vg = (ViewGroup) parentContainer;
        vg.addView(placeHolderView);

    }

    @Override
    public String getPlaceHolderString() {
        return placeHolderString;
    }

    @Override
    public void setPlaceHolderString(String placeHolderString) {
        this.placeHolderString = placeHolderString;
    }

    @Override
    public void showOrHidePlaceHolder(ArrayList<?> items, View dataView) {
        this.dataView = dataView;
        // A null or empty list hides the data view and shows the place holder; a list with items
        // hides the place holder instead.
        if (items == null || items.size() <= 0) {
            if (this.dataView != null)
                this.dataView.setVisibility(View.GONE);
            placeHolderView.setVisibility(View.VISIBLE);
        } else {
            hidePlaceHolder();
        }
    }

    @Override
    public void hidePlaceHolder() {
        // The place holder is hidden only when parentContainer is set.
        if (parentContainer != null)
            placeHolderView.setVisibility(View.GONE);
        if (this.dataView != null)
            this.dataView.setVisibility(View.VISIBLE);
    }
}
