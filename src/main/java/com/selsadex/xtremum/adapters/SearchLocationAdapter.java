/*
 * Backs an autocomplete list of place names. Each filter pass sends the typed text to
 * UserLocationUtil.autocomplete and replaces the adapter's list with the matches. When the adapter
 * was built with the current-location flag, it also puts a "use current location" entry at
 * position 0. The Filter runs performFiltering off the UI thread and then calls publishResults,
 * which swaps the list and notifies the view. getCount, getItem and getView all read that same
 * list, so they show the latest published results.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selsadex.controller.UserLocationUtil;
import com.selsadex.model.LocationName;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SearchLocationAdapter extends ArrayAdapter<LocationName>
        implements Filterable {

    /**
     * Starts empty, or with only the current-location entry. Each published filter result replaces
     * it with the list returned by autocomplete, so earlier results are not kept.
     */
    private ArrayList<LocationName> locations = new ArrayList<LocationName>();
    private Context context;
    private int resourceId;
    LayoutInflater inflater;
    private boolean showCurrentLocation;
    UserLocationUtil userLocationUtil = new UserLocationUtil();

    public SearchLocationAdapter(Context context, int resourceId, boolean currentLocation) {
        super(context, resourceId);
        this.context = context;
        this.resourceId = resourceId;
        inflater = LayoutInflater.from(context);
        this.showCurrentLocation = currentLocation;
        // Called here so the current-location row shows before any text is typed.
        addCurrentLocationOption(currentLocation);
    }

    private void addCurrentLocationOption(boolean currentLocation) {
        if (currentLocation) {
            LocationName locationName = new LocationName();
            locationName.setName(context.getString(R.string.use_current_location));
            // Index 0 keeps this row first in the list. The entry has only a name set.
            locations.add(0, locationName);
        }
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public LocationName getItem(int position) {
        return locations.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder locationViewHolder;
        if (null == convertView) {
            // Casts the context to Activity, so this adapter must be built with an Activity
            // context.
            convertView = ((Activity) context).getLayoutInflater().inflate(resourceId, parent, false);
            locationViewHolder = new LocationViewHolder();
            locationViewHolder.label = (TextView) convertView.findViewById(R.id.txtLocationName);
            convertView.setTag(locationViewHolder);
        } else {
            locationViewHolder = (LocationViewHolder) convertView.getTag();
        }
        locationViewHolder.label.setText(locations.get(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {

            @Override
            protected final FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    ArrayList<LocationName> result = userLocationUtil.autocomplete(constraint.toString());
                    filterResults.values = result;
                    // The count includes the current-location row that publishResults will add.
                    // For example, 3 matches with the flag on give a count of 4.
                    filterResults.count = result.size() + (showCurrentLocation ? 1 : 0);
                }
                return filterResults;
            }

            @Override
            protected final  void publishResults(final CharSequence contraint, final FilterResults results) {
                // A null constraint leaves values unset, so the current list stays as it is. Its
                // count of 0 then makes the branch below invalidate the view.
                if (results != null && results.values != null) {
                    locations = (ArrayList<LocationName>) results.values;
                    // Re-adds the current-location row, because the new list from autocomplete
                    // does not contain it.
                    addCurrentLocationOption(showCurrentLocation);
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }

    static final class LocationViewHolder {
        TextView label;
    }
}
