/*
 * Supplies address suggestions to an auto-complete field by querying a server endpoint with the
 * typed text. The filter runs the request synchronously on the filter's worker thread, parses a
 * JSON array into Mlov items using the configurable id and value keys, and publishes the list.
 * getCount, getItem and getView then read that list instead of the ArrayAdapter's own storage.
 */
package com.selsadex.xtremum.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Mlov;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressAutoCompleteAdapter extends ArrayAdapter<Mlov> implements Filterable {

	private final String className = SearchAddressAutoCompleteAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Current suggestions; starts empty and is replaced wholesale by publishResults.
	 */
	private ArrayList<Mlov> items = new ArrayList<Mlov>();
	/**
	 * Must be set before the first filtering: idKey and valueKey name the JSON fields read for
	 * each suggestion, and requestEndpoint is the endpoint queried.
	 */
	public String idKey, valueKey, requestEndpoint;

	final class SearchAddressViewHolder {
		TextView valueText;
		TextView subtextView;
	}

	public SearchAddressAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Mlov getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public Filter getFilter() {

		Filter myFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();

				// A null constraint leaves values null and count zero, so publishResults keeps the
				// current list and invalidates the data set.
				if (constraint != null) {

					String parameter = "";
					// Typed "12 Main St" becomes
					// "searchQuery=12%20Main%20St&pageNo=1&pageSize=50", asking for at most the
					// first 50 matches.
					parameter = "searchQuery=" + Uri.encode(constraint.toString()) + "&pageNo=1&pageSize=50";
					String response = XtrAPIRequestHandler.createSynchronousRequest(context, parameter, Request.Method.GET, null,
							requestEndpoint, className, true, Request.Priority.IMMEDIATE);
					ArrayList<Mlov> newItems = items;

					if (!TextUtils.isEmpty(response)) {

						JSONArray jsonArray = null;
						try {
							// If the response is not a JSON array, jsonArray stays null; the loop
							// below then throws, the catch swallows it and an empty list is
							// published.
							jsonArray = new JSONArray(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {

							// A new list is built only after a non-empty response, so an empty
							// response keeps the previous suggestions. A parse failure partway
							// through keeps the entries added so far.
							newItems = new ArrayList<Mlov>();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								
								Mlov mlov = new Mlov();
								mlov.setMlov_id(jsonObject.getInt(idKey));
								mlov.setValue(jsonObject.getString(valueKey));
								newItems.add(mlov);
							}
						} catch (Exception e) {

						}
					}

					filterResults.values = newItems;
					filterResults.count = newItems.size();
				}

				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.values != null)
					items = (ArrayList<Mlov>) results.values;
				// A non-empty result refreshes the rows; zero results, including a null
				// constraint, invalidate the data set instead.
				if (results != null && results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}

		};

		return myFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		SearchAddressViewHolder holder = null;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
			holder = new SearchAddressViewHolder();
			holder.valueText = (TextView) vi.findViewById(R.id.txtContentName);
			holder.subtextView = (TextView) vi.findViewById(R.id.txtSubcontentName);
			vi.setTag(holder);
		} else {
			holder = (SearchAddressViewHolder) vi.getTag();
		}

		Mlov mlov = getItem(position);
		holder.valueText.setText(mlov.getValue());
		// Only the value is shown; the second line of the dropdown layout is hidden.
		holder.subtextView.setVisibility(View.GONE);
		return vi;
	}
}
