/*
 * Lists text labels with an icon on each row and keeps a selected position that callers read and
 * set. The icon comes from the first source that applies: a single default icon for every row,
 * then per-row ids read from the typed-array resource passed to the constructor, then a drawable
 * found by a name built from the label. Rows reuse a ViewHolder stored as each recycled view's
 * tag.
 */
package com.selsadex.ruby.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsadex.ruby.R;

public class ServicesAdapter extends BaseAdapter {
	private int defaultIconId = -1;
	private int selectedPosition = 0;
	private final int[] iconIds;
	private String[] labels;
	private Context context;
	private Resources resources;
	private final LayoutInflater inflater;
	/**
	 * icons is the id of a typed-array resource, and 0 means none.
	 */
	public ServicesAdapter(Context context, String[] labels, int icons) {
		inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.context = context;
		if (icons != 0) {
			resources = context.getResources();
			TypedArray ar = resources.obtainTypedArray(icons);
			int len = ar.length();
			iconIds = new int[len];
			for (int i = 0; i < len; i++) {
				// An entry that is not a resource gives 0.
				iconIds[i] = ar.getResourceId(i, 0);
			}
			// The TypedArray is recycled once the ids are copied out.
			ar.recycle();
		} else {
			iconIds = new int[]{};
		}
		
	}
	public int getSeletedItemPosition() {
		return selectedPosition;
	}
 
	public void setSeletedItemPosition(int position) {
		selectedPosition = position;
		// Notifying redraws the list so rows can reflect the new selection.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public String getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setDefaultIconId(int defaultIconId){
		this.defaultIconId = defaultIconId;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.view_services_adapter, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.txtLabel);
            holder.icon = (ImageView) rowView.findViewById(R.id.imgMenuLeft);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
		// " Room Service" is trimmed, has its space replaced and is lowercased, giving
		// "ic_room_service"; getIdentifier returns 0 when no drawable has that name.
		String label = "ic_" + labels[position].trim().replace(" ", "_").toLowerCase();
		holder.label.setText(labels[position]);
		// -1 means no default icon has been set.
		if(defaultIconId != -1){
			holder.icon.setImageResource(defaultIconId); 
		}else if(iconIds.length == 0){
			int resId = context.getResources().getIdentifier(label, "drawable", context.getPackageName());
			holder.icon.setImageResource(resId);
		}else{
			// Rows past the end of the array fall back to the drawable looked up by name.
			if(position<iconIds.length){
				holder.icon.setImageResource(iconIds[position]);
			}else{
				holder.icon.setImageResource(context.getResources().getIdentifier(label, "drawable", context.getPackageName()));
			}
		}
		return rowView;
	}
	
 
    /**
     * Holds a row's views so a recycled row skips the findViewById lookups.
     */
    private static final class ViewHolder {
        TextView label;
        ImageView icon;
    }

}
