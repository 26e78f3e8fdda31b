/*
 * Supplies autocomplete rows whose filter runs the search through MedicalDataSearchHandler.
 * Filtering runs on the Filter's worker thread and returns the fetched list. publishResults, on
 * the main thread, stores that list in searchResults, tells the listener and refreshes the view.
 * An optional progress bar is shown when filtering starts and hidden after results are published.
 * Rows have text only when searchType is 1, where each result is read as an AccountClinicLocation.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.selsadex.model.AccountClinicLocation;

import java.util.ArrayList;

public class XtrCustomAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Only value 1 triggers a fetch or gives row text. Any other value leaves results empty and
     * every item null.
     */
    public int searchType = 0;
    private MedicalDataSearchHandler searchHandler;
    private OnDataSearchedListener dataSearchedListener;
    /**
     * When an Activity is passed in, its application context is stored instead, and that context
     * is what the search handler receives.
     */
    private Context context;
    private ProgressBar progressBar = null;
    /**
     * publishResults replaces this list wholesale whenever the filter returns a non-null list,
     * including an empty one. A null result keeps the previous list.
     */
    private ArrayList<? extends Object> searchResults = new ArrayList<>();

    public XtrCustomAutoCompleteAdapter(Context context, int resource, int searchType) {
        super(context, resource);
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.searchType = searchType;
    }

    public XtrCustomAutoCompleteAdapter(Context context, String name, int resource, int searchType, ProgressBar progressBar) {
        super(context, resource);
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.searchType = searchType;

        this.progressBar = progressBar;
    }

    public MedicalDataSearchHandler getSearchHandler() {
        return searchHandler;
    }

    public void setSearchHandler(MedicalDataSearchHandler searchHandler) {
        this.searchHandler = searchHandler;
    }

    public OnDataSearchedListener getOnDataSearchedListener() {
        return this.dataSearchedListener;
    }

    public void setOnDataSearchedListener(OnDataSearchedListener dataSearchedListener) {
        this.dataSearchedListener = dataSearchedListener;
    }

    @Override
    public int getCount() {
        // Reports one row even when there are no results, so the list never reports zero items.
        // getItem returns null for that placeholder row.
        return (searchResults.size() == 0) ? 1 : searchResults.size();
    }

    @Override
    public String getItem(final int position) {
        // Stays null when searchType is not 1 or no results are held.
        String data = null;
        if (searchType == 1) {
            if (searchResults.size() > 0) {
                data = ((AccountClinicLocation) searchResults.get(position)).getAccountName();
            }
        }
        return data;
    }

    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    // performFiltering runs off the main thread, so the visibility change is
                    // posted to the main looper.
                    final ProgressBar pb = progressBar;
                    if(pb != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                pb.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // An empty constraint skips the fetch, so count stays 0 and values stay null.
                    if (constraint.length() > 0) {
                        if (searchType == 1) {
                            results.values = searchHandler.fetchMedicalData(context, constraint.toString());
                        }
                        // When the fetch returns null, count falls back to the size of the
                        // previous list. Example: 3 earlier results and a null fetch give count 3.
                        // publishResults then keeps the old list and still calls the listener with
                        // it.
                        results.count = (results.values != null) ? ((ArrayList<?>) results.values).size() : searchResults.size();
                    }
                }
                return results;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // The cast assumes that values is an ArrayList, which is what performFiltering
                    // produces.
                    searchResults = (ArrayList<? extends Object>) results.values;
                }
                // Only a non-empty constraint refreshes the view. The listener is called only when
                // the count is above zero.
                if (constraint != null && constraint.length() > 0) {
                    if (results != null && results.count > 0) {
                        if (dataSearchedListener != null) {
                            dataSearchedListener.onDataSearched(searchType, searchResults);
                        }
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetChanged();
                    }
                }
                final ProgressBar pb = progressBar;
                if(pb != null) {
                    // publishResults is already on the main thread; posting defers hiding the bar
                    // until the current message has finished.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            pb.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        return nameFilter;
    }

    /**
     * Receives the adapter's searchType and its whole current result list, not a copy.
     */
    public interface OnDataSearchedListener {
        void onDataSearched(int searchType, ArrayList<? extends Object> searchResults);
    }
}
