/*
 * Supplies a grid with one centred text cell per blood group value, showing each Mlov's value and
 * using its mlov id as item id. The list is read once in the constructor, so values changed later
 * appear only in a new adapter.
 */
package com.selsadex.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.model.Constants;
import com.selsadex.model.Mlov;

import java.util.ArrayList;

/**
 * Grid adapter listing the blood group values (Mlov type Constants.bloodGroupKey), one cell each.
 */
public class BloodGroupAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Mlov> bloodGroups;

    public BloodGroupAdapter(Context context) {
        this.context = context;
        bloodGroups = new Mlov().getMlovList(Constants.bloodGroupKey);
    }

    @Override
    public int getCount() {
        return bloodGroups.size();
    }

    @Override
    public Mlov getItem(int position) {
        return bloodGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return bloodGroups.get(position).getMlov_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            // 12 dp converted to pixels, for example 24 px at density 2.0.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(padding, padding, padding, padding);
        }
        // Set on every call, since a recycled cell still shows the text of its earlier position.
        cell.setText(getItem(position).getValue());
        return cell;
    }
}
