/*
 * Lets the user pick a country from the stored list, filtered by a prefix typed into the search
 * field, and returns it to the caller. onCreate wires the header, search field and list, then
 * loads all countries. Each text change restarts a 200 ms delay before loadCountries queries
 * again, so fast typing runs one query. loadCountries refills the shared countries list that
 * CountryAdapter reads and switches between the list and the empty-text view. Tapping a row sets
 * RESULT_OK with the Country under "country" and finishes; back or the header's right button
 * finishes without setting a result here.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.model.Country;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrHeaderView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CountrySelectionActivity extends BaseActivity implements XtrHeaderView.HeaderViewActionListener {

    private ListView listView;
    private CountryAdapter adapter;
    private Context applicationContext;
    private XtrHeaderView headerView;
    private TextView emptyText;
    private XtrClearableEditText searchEditText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAnimationType(TransitionAnimation.UP_DOWN);
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_country_selection);
        applicationContext = getApplicationContext();

        // countries and handler must exist before the text watcher and loadCountries use them,
        // even though the fields are declared further down.
        countries = new ArrayList<Country>();
        adapter = new CountryAdapter();
        handler = new Handler();
        headerView = (XtrHeaderView) findViewById(R.id.inHeader);
        headerView.setBackEnable(false);
        headerView.setBackground(getResources().getDrawable(R.drawable.transparent_header_view_bg));
        headerView.setHeaderTitleColor(getResources().getColor(R.color.xtr_white));

        emptyText = (TextView) findViewById(R.id.txtNoDataFound);
        searchEditText = (XtrClearableEditText) findViewById(R.id.edtClrSearch);
        searchEditText.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                searchText = s.toString();
                // Removing the pending run before posting it again debounces typing; e.g. three
                // keystrokes 100 ms apart run one search, 200 ms after the last.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 200);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        listView = (ListView) findViewById(R.id.lstSearch);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position indexes countries directly, because the adapter shows that list in
                // order.
                final Country selectedCountry = countries.get(position);
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putParcelable("country", selectedCountry);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setAdapter(adapter);
        headerView.setActionListener(this);
        // The first load, with searchText empty, lists every country that is not deleted and has a
        // non-empty code.
        loadCountries();
    }

    /**
     * Shared by the activity, the search runnable and CountryAdapter; searchText holds the latest
     * content of the search field.
     */
    ArrayList<Country> countries;
    String searchText = "";
    Handler handler;
    Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            loadCountries();
        }
    };

    private void loadCountries() {
        String condition = "";
        // Blank or whitespace-only text falls back to the unfiltered query; otherwise only rows
        // whose country name starts with the text match.
        if (searchText != null && searchText.trim().length() > 0) {
            // quotes are doubled so the search text stays inside the SQL literal
            condition = " where isDeleted = 0 and country_code != '' and country like '" + searchText.replace("'", "''") + "%'";
        } else {
            condition = " where isDeleted = 0 and country_code != ''";
        }
        // getAll returns a raw list, and each element is cast to Country while being copied into
        // countries, which is cleared first so the adapter keeps reading the same list instance.
        final List countrList = new Country().getAll(condition, false);
        countries.clear();
        for (final Iterator i = countrList.iterator(); i.hasNext(); ) {
            final Country country = Country.class.cast(i.next());
            countries.add(country);
        }
        // With results the list is shown and refreshed; with none it is hidden and the empty-text
        // view takes its place.
        if (countries.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads countries directly, so its count and items follow every refill by loadCountries.
     */
    public class CountryAdapter extends BaseAdapter {

        LayoutInflater inflater = getLayoutInflater();
        ViewHolder holder;

        private final class ViewHolder {
            TextView textCountryCode;
            TextView textCountry;

            private ViewHolder() {
            }

        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Country getItem(final int position) {
            return countries.get(position);
        }

        /**
         * Every row reports id 0; the click handler selects by position, not by id.
         */
        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // New rows are inflated once and their text views are cached in a ViewHolder tag,
            // which recycled rows reuse instead of searching the view tree.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_country_selection, null, false);
                holder = new ViewHolder();
                holder.textCountryCode = (TextView) convertView.findViewById(R.id.txtCountryCode);
                holder.textCountry = (TextView) convertView.findViewById(R.id.txtCountry);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Country country = getItem(position);
            final String countryCode = country.getCountry_code();
            // The code is shown with a leading "+", e.g. 91 becomes +91, and only when it is
            // non-empty.
            if (!DeviceUtilities.isNullOrEmpty(countryCode)) {
                holder.textCountryCode.setText("+" + countryCode);
            }
            holder.textCountry.setText(country.getCountry());
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    /**
     * Both the back key and the header's right button come here; finish runs before backPressAnim.
     */
    private void closeScreen() {
        finish();
        backPressAnim();
    }

    /**
     * The other header callbacks do nothing here, and the header's back control is disabled in
     * onCreate.
     */
    @Override
    public void onBack() {
    }

    @Override
    public void onProfileImageClick() {
    }

    @Override
    public void onAddressLabelClick() {
    }

    @Override
    public void onRightImageActionClick() {
    }

    @Override
    public void onLeftButtonActionClick() {
    }

    @Override
    public void onRightButtonActionClick() {
        closeScreen();
    }

    @Override
    public void onRightImageExtraActionClick() {
    }
}
