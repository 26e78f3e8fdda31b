/*
 * Shows one line chart for each vital that has readings for the selected family member, in the
 * order set by the vital-group query, and opens a detail screen when a chart is tapped.
 * onActivityCreated takes the shared PatientVitalList from the host screen and loads the ordered
 * vital definitions. It then subscribes as a list observer, and refreshCharts builds the list of
 * charts. updateOnChangeInList rebuilds that list when the vital list reports a change for the
 * member selected in the parent MyFamilyFragment. The host's add button, wired in
 * setOnClickListener, opens the same detail fragment at its group list instead.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.selsadex.PrxLogger;
import com.selsadex.model.PHRVital;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrLineChartItem;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.VitalsAction;
import com.selsadex.xtremum.XtrMasterScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class HealthTrendsFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener,XtrListObserver {



    private ListView trendsListView;
    /**
     * Readings grouped by vital code, fetched again from vitalList on every refreshCharts call.
     */
    private LinkedHashMap<String, ArrayList<PatientVital>> patientVitalsMap;
    PatientVitalList vitalList;
    /**
     * Vital definitions in display order; it starts empty so the placeholder shows until the query
     * has run.
     */
    ArrayList<PHRVital> phrVitals;

    /**
     * Used to post work to the UI thread and cast to XtrMasterScreen; the add-button click
     * replaces it with the activity passed to setOnClickListener.
     */
    Activity currentActivity;
    private Context appContext;

    public HealthTrendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(
                R.layout.fragment_health_trends, container, false);
        trendsListView = (ListView) contentView.findViewById(R.id.lstTrends);

        // The placeholder image and text are what showOrHidePlaceHolder shows when the chart list
        // is empty.
        setPlaceHolderImage(R.drawable.ic_placeholder_health_trends_empty);
        setPlaceHolderString(getActivity().getString(R.string.Healthtrends));

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PrxLogger.i("TAG", "FRAGMENT, HealthTrend");
        //Set the Context
        appContext = getActivity().getApplicationContext();
        currentActivity = getActivity();

        phrVitals = new ArrayList<>();
        // An empty list here puts the placeholder up until refreshCharts supplies charts.
        showOrHidePlaceHolder(phrVitals, trendsListView);
        // onActivityCreated runs on the main thread, and runOnUiThread runs the block at once
        // there, so vitalList and phrVitals are set before refreshCharts below reads them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vitalList = ((XtrMasterScreen) getActivity()).getVitalList();
                PrxLogger.i("TAG", "FRAGMENT, HealthTrend , vitalList = " + vitalList);
                // The join orders vitals by group and then by sequence within the group, which
                // fixes the top-to-bottom order of the charts.
                phrVitals = (new PHRVital()).getPHRVitalList("select pv.vital_id," +
                        "  pv.vital_name,pv.vital_code,pv.vital_unit, pv.description from VitalGroup vg join PHRVital pv where " +
                        "vg.vital_id = pv.vital_id order by vg.group_id,vg.sequence_no", true);
                // Subscribing makes the list call updateOnChangeInList when its data changes.
                vitalList.subscribe(HealthTrendsFragment.this);
                if (vitalList.getState() == State.DATA_LOADING) {
                    vitalList.subscribe(HealthTrendsFragment.this);
                }
            }
        });
        refreshCharts();
    }

    @Override
    public void onResume() {
        super.onResume();

        PrxLogger.i("TAG", "TRENDS, onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        PrxLogger.i("TAG", "TRENDS, onPause");
    }


    /**
     * Rebuilds the adapter from scratch each time and does nothing while vitalList is null. One
     * chart is made for each vital definition whose code is a key in the readings map; vitals
     * without a key are skipped. If none match, the list is empty and the placeholder shows.
     */
    private void refreshCharts() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vitalList != null) {
                    patientVitalsMap = vitalList.getPatientVitalsMapByVitalCode();
                    final ArrayList<XtrLineChartItem> patientVitalLineChartList = new ArrayList<>();
                    String paramName1 = null;
                    for (int i = 0; i < phrVitals.size(); i++) {
                        PHRVital phrVital = phrVitals.get(i);

                        final String vitalCode = phrVital.getVitalCode();
                        String description = phrVital.getDescription();
                        // The chart label is the description, or the vital name when the
                        // description is null or empty.
                        paramName1 = TextUtils.isEmpty(description)
                                ? phrVital.getVitalName()
                                : description;

                        // A one-key map per chart, so buildLineData draws a single data set, and
                        // the tap handler captures which vital it belongs to.
                        final HashMap<String, ArrayList<PatientVital>> map = new HashMap<String, ArrayList<PatientVital>>();
                        if (patientVitalsMap.containsKey(vitalCode)) {
                            map.put(vitalCode, patientVitalsMap.get(vitalCode));

                            XtrLineChartItem item = new XtrLineChartItem(buildLineData(map, paramName1), appContext);
                            item.setOnChartGestureListener(new OnChartGestureListener() {
                                @Override
                                public void onChartLongPressed(MotionEvent me) {

                                }

                                @Override
                                public void onChartDoubleTapped(MotionEvent me) {

                                }

                                @Override
                                public void onChartSingleTapped(MotionEvent me) {
                                    // The group id comes from the first reading of the map's only
                                    // key, so that reading list must hold at least one entry.
                                    if (map != null && map.size() > 0) {
                                        ArrayList<String> mapKeySet = new ArrayList<String>(map.keySet());
                                        HealthTrendsDetailFragment healthTrendsDetailFragment = new HealthTrendsDetailFragment();
                                        // The detail fragment's nested parent is this fragment's
                                        // parent, the MyFamilyFragment that performs the switch
                                        // below.
                                        healthTrendsDetailFragment.setNestedParentFragment(getParentFragment());
                                        healthTrendsDetailFragment.setAction(VitalsAction.DISPLAYVITALLIST);
                                        healthTrendsDetailFragment.setGroupId(map.get(mapKeySet.get(0)).get(0).getGroupId());

                                        ((MyFamilyFragment) HealthTrendsFragment.this.getParentFragment()).switchBetweenNestedFragment(healthTrendsDetailFragment);


                                        ((XtrMasterScreen) currentActivity).setButtonVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                                }
                            });

                            patientVitalLineChartList.add(item);
                        }
                    }

                    // A new adapter replaces the old one on every refresh; the placeholder is then
                    // shown or hidden by whether any chart was made.
                    ChartItemAdapter adapter = new ChartItemAdapter(appContext, patientVitalLineChartList);
                    trendsListView.setAdapter(adapter);
                    showOrHidePlaceHolder(patientVitalLineChartList, trendsListView);
                }
            }
        });
    }

    /**
     * Turns each key's readings into one white line data set with the given label. Each entry's x
     * index is the reading's position in its list, and the x labels are the readings' dates cut
     * from "dd MMM, yyyy hh:mm:ss a" to "dd MMM". For example, values 120 and 118 become entries
     * (120, 0) and (118, 1) under two day-month labels.
     */
    private static LineData buildLineData(HashMap<String, ArrayList<PatientVital>> patientVitalListMap, String nameParamForPatientVital) {
        Iterator<String> iterator = patientVitalListMap.keySet().iterator();

        ArrayList<String> xValues = null;

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        while (iterator.hasNext()) {
            String vitalCode = iterator.next();
            ArrayList<PatientVital> patientVitalList = patientVitalListMap.get(vitalCode);

            // xValues is recreated for every key, so LineData receives the labels of the last key
            // iterated; refreshCharts passes one key per call.
            xValues = new ArrayList<String>();
            ArrayList<Entry> yValues = new ArrayList<Entry>();

            for (int i = 0; i < patientVitalList.size(); i++) {
                PatientVital patientVital = patientVitalList.get(i);

                String updatedDate = patientVital.getUpdatedDate();

                // Dates are reformatted only when present; a null or empty date is added
                // unchanged.
                if (!TextUtils.isEmpty(updatedDate)) {
                    updatedDate = DeviceUtilities.changeDateFormat(updatedDate, "dd MMM, yyyy hh:mm:ss a", "dd MMM");
                }

                if (patientVitalList.size() == 1) {
                    updatedDate = "    " + updatedDate;
                }
                xValues.add(updatedDate);
                // getVitalValue must not return null, since floatValue is called on it.
                yValues.add(new Entry(patientVital.getVitalValue().floatValue(), i));
            }

            LineDataSet lineDataSet = new LineDataSet(yValues, nameParamForPatientVital);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setCircleSize(5f);
            // Fill alpha 0 makes any fill fully transparent, even where drawFilled is turned on
            // below.
            lineDataSet.setFillAlpha(0);
            lineDataSet.setColor(Color.WHITE);
            lineDataSet.setCircleColor(Color.WHITE);
            lineDataSet.setHighLightColor(Color.WHITE);


            // Fill is enabled only when the map holds a single vital, which is the case for every
            // call from refreshCharts.
            if (patientVitalListMap.size() > 1) {
                lineDataSet.setDrawFilled(false);
            } else {
                lineDataSet.setDrawFilled(true);
            }
            dataSets.add(lineDataSet);
        }
        LineData data = new LineData(xValues, dataSets);
        return data;
    }

    /**
     * Formats with the device's default locale as day/month/four-digit year separated by slashes.
     */
    @SuppressLint({"SimpleDateFormat"})
    public String getStringFromDate(Date d) {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(d);
    }

    /**
     * Only logs the clicked position and the vital code found at that index of phrVitals.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
        PrxLogger.i("TAG", "POSITION CLICKED, position = " + positon);
        PrxLogger.i("TAG", "POSITION CLICKED, vitalCode = " + phrVitals.get(positon).getVitalCode());
    }

    /**
     * Rebinds the host's add button to open the detail fragment at its group list. At click time
     * currentActivity and appContext are taken from the activity given here before they are used.
     */
    @Override
    public void setOnClickListener(final Activity activity, final Fragment parentFragment) {
        super.setOnClickListener(activity, parentFragment);
        ((XtrMasterScreen) activity).addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentActivity = activity;
                appContext = activity.getApplicationContext();
                HealthTrendsDetailFragment healthTrendsDetailFragment = new HealthTrendsDetailFragment();
                healthTrendsDetailFragment.setNestedParentFragment(parentFragment);
                healthTrendsDetailFragment.setAction(VitalsAction.DISPLAYGROUPLIST);

                ((MyFamilyFragment) HealthTrendsFragment.this.getParentFragment()).switchBetweenNestedFragment(healthTrendsDetailFragment);


                ((XtrMasterScreen) currentActivity).setButtonVisibility(View.GONE);
            }
        });
    }

    /**
     * Each row's view comes from its chart item, so the resource id 0 passed to ArrayAdapter is
     * never inflated.
     */
    private final class ChartItemAdapter extends ArrayAdapter<XtrLineChartItem> {

        public ChartItemAdapter(Context context, List<XtrLineChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(position, convertView, getContext());
        }
    }

    /**
     * Rebuilds the charts only while the fragment is attached to an activity and only when the
     * change concerns the member selected in the parent MyFamilyFragment; lst and action are not
     * read.
     */
    @Override
    public void updateOnChangeInList(ArrayList<?> lst, Action action, long patientId) {
        if (getActivity() != null && ((MyFamilyFragment) getParentFragment()).selectedMember.getPatientId() == patientId)
            refreshCharts();
    }
}
