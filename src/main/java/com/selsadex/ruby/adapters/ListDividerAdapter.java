/*
 * Joins several child adapters into one list, putting a header row before each child's items; the
 * header text comes from headerAdapter. A flat position is mapped by walking the segments in
 * insertion order, each taking its child count plus one header row, and getItem, getItemViewType
 * and getView repeat this walk. View type 0 is the header, and each child's types are shifted past
 * those of earlier segments so no two segments share a number.
 */
package com.selsadex.ruby.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.selsadex.ruby.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListDividerAdapter extends BaseAdapter {
	/**
	 * Insertion order is display order, and the header at index n in headerAdapter must belong to
	 * the nth segment.
	 */
	private Map<String, Adapter> segments = new LinkedHashMap<String, Adapter>();
	private ArrayAdapter<String> headerAdapter;

	public ListDividerAdapter(Context context) {
		headerAdapter = new ArrayAdapter<String>(context,
				R.layout.list_header);
	}

	@Override
	public int getCount() {
		int totalCount = 0;
		for (Adapter section : this.segments.values()) {
			// Two segments holding 3 and 2 items give 4 + 3 = 7 rows.
			totalCount += section.getCount() + 1;
		}
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		for (Object section : this.segments.keySet()) {
			Adapter adapter = segments.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) return segments;
			if (position < size) return adapter.getItem(position - 1);
			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.segments.keySet()) {
			Adapter adapter = this.segments.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) return 0;
			// With segment A holding 3 items of one type, position 5 skips A's 4 rows to become
			// position 1 of segment B, and type starts at 1 + 1 = 2 there.
			if (position < size) return type + adapter.getItemViewType(position - 1);
			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean isEnabled(int position) {
		// Header rows, type 0, cannot be clicked.
		return (getItemViewType(position) != 0);
	}

	@Override
	public int getViewTypeCount() {
		int total = 1; // this is for header
		for (Adapter adapter : this.segments.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View covtView, ViewGroup parent) {
		int sectnum = 0;
		for (Object section : this.segments.keySet()) {
			Adapter adapter = segments.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				View split = headerAdapter.getView(sectnum, covtView, parent);
				return split;
			}

			if (position < size){
				// Because segments use distinct view types, the recycled view passed to the child
				// always came from a row of the same type.
				View item = adapter.getView(position - 1, covtView, parent);
				HashMap<String, Integer> data = new HashMap<String, Integer>();
 
	            data.put("segment", sectnum);
	            data.put("row", position-1);
	            // The segment and row let click handlers find the source item; this tag replaces
	            // any tag the child adapter set on the row.
	            item.setTag(data);

				return item;
			}

			// otherwise jump into next section
			position -= size;
			sectnum++;
		}
		return null;
	}

	/**
	 * A repeated name replaces that segment's adapter in its original place but adds a second
	 * header string, so header indices then shift.
	 */
	public void addSegmentBar(String name, Adapter segment) {
		headerAdapter.add(name);
		this.segments.put(name, segment);
	}
}
