/*
 * Shows a list of strings in the row_filtered_data layout. Rows appear either as plain titles or,
 * when showPrice is on, split into a name line and a price line. The constructor stores the
 * caller's list itself, and setList appends to that same list.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SearchMedicalAdapter extends BaseAdapter {
    private Context context;
    ArrayList<String> items;
    private boolean showPrice;
    private LayoutInflater inflater;

    public SearchMedicalAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    public void setList(ArrayList<String> items) {
        // Appends to the existing list instead of replacing it. Calling this twice with the same
        // entries shows them twice.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        MedicalViewHolder rowViewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.row_filtered_data, parent, false);
            rowViewHolder = new MedicalViewHolder();
            rowViewHolder.titleView = (TextView) v.findViewById(R.id.txtLabelName);
            rowViewHolder.subtitleView = (TextView) v.findViewById(R.id.txtSubLabelName);
            // The background colour is set only when a row is first inflated, because recycled
            // rows keep it.
            v.setBackgroundColor(context.getResources().getColor(R.color.container_background));
            v.setTag(rowViewHolder);
        } else {
            rowViewHolder = (MedicalViewHolder) v.getTag();
        }
        String label = items.get(position);
        if (isShowPrice()) {
            rowViewHolder.subtitleView.setVisibility(View.VISIBLE);
            // With showPrice on, each item must contain a '$' between name and price.
            // "Paracetamol$25" gives the title "Paracetamol" and a subtitle of the rs string, a
            // space and "25". The $ is escaped because split takes a regex.
            String strarray[] = label.split("\\$");
            rowViewHolder.titleView.setText(strarray[0]);
            rowViewHolder.subtitleView.setText(context.getString(R.string.rs)+" "+ strarray[1]);
        } else {
            rowViewHolder.titleView.setText(label);
        }
        return v;
    }


    private final class MedicalViewHolder {
        TextView titleView, subtitleView;

    }
}
