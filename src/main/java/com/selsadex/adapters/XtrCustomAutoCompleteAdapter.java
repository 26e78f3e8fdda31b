/*
 * Backs an autocomplete field whose suggestions come from a search handler rather than from
 * ArrayAdapter's own storage: getCount and getItem read the results field, and the Filter replaces
 * that field. For non-empty text, filtering fetches results through MedicalDataSearchHandler on
 * the filter's worker thread. publishResults then stores the list, tells the
 * OnDataSearchedListener when it is non-empty and refreshes the list. searchType selects how a
 * result becomes text, and the optional progress bar is shown while a search runs and hidden
 * afterwards. A search handler must be set before any non-empty text is filtered.
 */
package com.selsadex.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.selsadex.controller.MedicalDataSearchHandler;
import com.selsadex.model.AccountClinicLocation;
import com.selsadex.model.CategoryResult;

import java.util.ArrayList;

public class XtrCustomAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private Context context;
    private MedicalDataSearchHandler searchHandler;
    private OnDataSearchedListener dataSearchedListener;
    public int searchType;
    private ProgressBar progressBar = null;
    /**
     * Current suggestions; starts empty and is replaced as a whole by publishResults, never edited
     * in place.
     */
    private ArrayList<? extends Object> results = new ArrayList<>();


    public XtrCustomAutoCompleteAdapter(Context context, String data, int resource, int searchType, ProgressBar progressBar) {
        super(context, resource);
        if (context instanceof Activity) {
            // An Activity is swapped for its application context in this field, which is the
            // context later handed to fetchMedicalData.
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.searchType = searchType;
        this.progressBar = progressBar;

    }

    public XtrCustomAutoCompleteAdapter(Context context,int resource,int searchType) {
        super(context,resource);
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.searchType = searchType;
    }

    public MedicalDataSearchHandler getSearchHandler() {
        return searchHandler;
    }

    public void setSearchHandler(MedicalDataSearchHandler searchHandler) {
        this.searchHandler = searchHandler;
    }

    public OnDataSearchedListener getOnDataSearchedListener() {
        return dataSearchedListener;
    }

    public void setOnDataSearchedListener(OnDataSearchedListener onMedicalDataSearchListener) {
        this.dataSearchedListener = onMedicalDataSearchListener;
    }

    @Override
    public int getCount() {
        // The count is the number of results, so it is 0 when there are none.
        return results.size();

    }


    @Override
    public String getItem(int position) {
        if (results.size() > 0) {
            // Type 1 results are read as AccountClinicLocation and shown by account name, and type
            // 2 as CategoryResult shown by category; any other type, or an empty list, gives null.
            // The cast relies on the handler returning objects of the matching class.
            if (searchType == 1) {
                AccountClinicLocation medicalResult = (AccountClinicLocation) results.get(position);
                return medicalResult.getAccountName();

            } else if (searchType == 2) {
                CategoryResult categoryResult = (CategoryResult) results.get(position);
                return categoryResult.getCategory();
            }
        }
        return null;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // performFiltering runs off the main thread, so showing the bar is posted to
                    // the main looper.
                    if (progressBar != null) {
                        final ProgressBar bar = progressBar;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                bar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // Empty text shows the bar but fetches nothing, leaving values null so
                    // publishResults keeps the previous suggestions; a null constraint returns
                    // empty results without touching the bar.
                    if (constraint.length() > 0) {
                        // For a search type other than 1 or 2 the current list is reported again
                        // unchanged.
                        ArrayList<? extends Object> fetched = results;
                        if (searchType == 1) {
                            // The fetch is synchronous on the worker thread; its list replaces the
                            // one that getCount and getItem read when the results are published.
                            fetched = searchHandler.fetchMedicalData(context, constraint.toString());
                        } else if (searchType == 2) {
                            fetched = searchHandler.fetchMedicalData(context, constraint.toString());
                        }
                        filterResults.values = fetched;
                        filterResults.count = fetched.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results without values, from empty or null text, leave the current list in
                // place.
                if (results != null && results.values != null) {
                    XtrCustomAutoCompleteAdapter.this.results = (ArrayList<? extends Object>) results.values;
                }
                if (constraint != null) {
                    if (constraint.length() > 0) {
                        // The listener hears only about non-empty results, while the list is
                        // refreshed for any non-empty text, so a search that returns an empty list
                        // clears the suggestions.
                        if (results != null && results.count > 0) {
                            if (dataSearchedListener != null) {
                                dataSearchedListener.onDataSearched(searchType, XtrCustomAutoCompleteAdapter.this.results);
                            }
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }
                // The bar is hidden on every publish, including for empty or null text.
                if (progressBar != null) {
                    final ProgressBar bar = progressBar;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            bar.setVisibility(View.GONE);
                        }
                    });
                }

            }
        };
    }


    /**
     * Receives the search type and the same list object the adapter now reads, after each search
     * that returned at least one result.
     */
    public interface OnDataSearchedListener {
        void onDataSearched(int searchType, ArrayList<? extends Object> arrayList);
    }
}
