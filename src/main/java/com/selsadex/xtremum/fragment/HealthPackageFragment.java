/*
 * Lists health packages matching a city and age range and opens the chosen one's details. The
 * filters arrive as fragment arguments read in onCreate. onActivityCreated wires a
 * PatientLabOrderController and a SearchHealthPackageAdapter to one shared healthPackages list,
 * then asks for the first page of 15 results with an empty search text. Results arrive through
 * updateOnChangeInList and errors through notifyObjectOnError; both unsubscribe once handled.
 * Tapping a row passes that package to the LabOrderFragmentContainer two levels up.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.model.HealthPackages;
import com.selsadex.model.PatientLabOrderController;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.SearchHealthPackageAdapter;

import java.util.ArrayList;

public class HealthPackageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        XtrListObserver, XtrObjectNotifyListener{
    private int cityId;
    private String fromAge;
    private String toAge;
    private XtrListView resultList;
    private ArrayList<HealthPackages> healthPackages;
    private PatientLabOrderController controller;
    private SearchHealthPackageAdapter adapter;
    private Context context;
    private Activity activity;
    private XtrTextView noDataView;
    private ProgressBar progressBar;

    public HealthPackageFragment() {
        // Required empty public constructor
    }



    /**
     * Packs the filters into the arguments Bundle, which Android keeps when it recreates the
     * fragment, so onCreate can read them back.
     */
    public HealthPackageFragment newInstance(int cityId,String fromAge,String toAge) {
        HealthPackageFragment fragment = new HealthPackageFragment();
        Bundle args = new Bundle();
        args.putInt("cityId", cityId);
        args.putString("fromAge", fromAge);
        args.putString("toAge", toAge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments cityId stays 0 and both ages stay null, and these values are still
        // passed to the controller.
        if (getArguments() != null) {
            cityId = getArguments().getInt("cityId");
            fromAge = getArguments().getString("fromAge");
            toAge = getArguments().getString("toAge");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_health_package, container, false);
        progressBar=(ProgressBar)contentView.findViewById(R.id.pbLoading);
        noDataView=(XtrTextView)contentView.findViewById(R.id.txtNoData);
        resultList= (XtrListView) contentView.findViewById(R.id.lstSearchResult);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        healthPackages = new ArrayList<>();
        controller = new PatientLabOrderController(activity);
        controller.subscribed(this);
        // Controller and adapter share this one list object; later updates change it in place with
        // clear and addAll so both keep seeing the current items.
        controller.setHealthPackagesList(healthPackages);
        controller.addListView(resultList, activity);
        adapter = new SearchHealthPackageAdapter(activity, this);
        adapter.setHealthPackagesList(healthPackages);
        resultList.setAdapter(adapter);
        controller.setSearchHealthPackageAdapter(adapter);
        resultList.setOnItemClickListener(this);
        noDataView.setText(getString(R.string.place_holde_data_health_packages_found));
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // A blank query with page 1 and size 15 requests only the first 15 matches for the city
        // and age range.
        controller.setSearchQuery("");
        controller.setFromAge(fromAge);
        controller.setToAge(toAge);
        controller.setCityId(cityId);
        controller.setPageNo(1);
        controller.setPageSize(15);
        controller.setXtrObjectNotifyListener(this);
        controller.searchHealthPackages();
    }

    private void updateNoDataVisibility(ArrayList<HealthPackages> list) {
        // The no-data view shows for a null or empty list and hides otherwise.
        boolean b = list == null || list.size() <= 0;
        noDataView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void hideProgressBar(){
        if(progressBar!=null && progressBar.isShown()){
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public void updateOnChangeInList(final ArrayList<?> list, final  Action action, long count) {
        // Skipped when the fragment is detached or the adapter has not been created yet, since the
        // UI thread and views come from them.
        if (getActivity() != null && adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    switch (action) {
                        case ADD:
                            adapter.notifyDataSetChanged();
                            break;
                        case DELETE:
                            adapter.notifyDataSetChanged();
                            break;
                        case ERROR:
                            // An ERROR update empties the list, so the no-data view shows below.
                            healthPackages.clear();
                            break;
                        case SUCCESS:
                        case GET:
                            healthPackages.clear();
                            // Inserting at index 0 into the just-cleared list amounts to replacing
                            // its contents while keeping the same list object.
                            healthPackages.addAll(0,(ArrayList<HealthPackages>)list);
                            adapter.setHealthPackagesList(healthPackages);
                            break;
                    }
                    hideProgressBar();
                    updateNoDataVisibility(healthPackages);
                    adapter.notifyDataSetChanged();
                    // Unsubscribing after the first handled update stops further callbacks to this
                    // fragment.
                    controller.unSubscribed();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((LabOrderFragmentContainer)getParentFragment().getParentFragment())
                .redirectToHealthPackageDetailsFragment(healthPackages.get(position));
    }

    @Override
    public void notifyObjectOnSucess(Action action) {

    }

    @Override
    public void notifyObjectOnError(Action action) {
        // Unlike the list callback, this one changes views directly, without runOnUiThread, then
        // stops listening.
        noDataView.setText(getString(R.string.netWorkProblem));
        hideProgressBar();
        updateNoDataVisibility(healthPackages);
        controller.unSubscribed();
    }
}
