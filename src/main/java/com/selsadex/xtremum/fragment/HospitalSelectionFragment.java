/*
 * Shows a list of hospitals, headed by an "all hospitals" label row, and hands the chosen row back
 * to a target fragment. onActivityCreated builds the list from the application context's hospital
 * list and inserts the label at position 0, so each list position is one more than the index into
 * the hospital list. A row click packs the shifted index, the account id and the city id into an
 * Intent. It then calls the target fragment's onActivityResult with RESULT_OK and presses back.
 * The header's right button also presses back, but delivers no result.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Hospital;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class HospitalSelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener, XtrHeaderView.HeaderViewActionListener {

    private Context appContext;
    private ListView listView;
    private HospitalAdapter adapter;
    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;
    private SharedPreferenceManager preferenceManager;
    /**
     * A mixed list: index 0 holds the String label and every later index holds a Hospital. Both
     * the adapter and onItemClick depend on this layout.
     */
    private ArrayList<Object> items;
    private XtrHeaderView headerView;


    public HospitalSelectionFragment(){
        // Chooses the up-down transition animation for this fragment.
        setAnimationType(TransitionAnimation.UP_DOWN);

    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.activity_hopital_selection, container, false);
        listView = (ListView) view.findViewById(R.id.lstHospital);
        headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context must be a CoreSystemContext, because it is cast to one below to
        // read the hospital list.
        appContext = getActivity().getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
        items = new ArrayList<>();
        adapter = new HospitalAdapter();
        ArrayList<Hospital> array = ((CoreSystemContext) appContext).getHospitalList();
        items.addAll(array);
        // The hospitals are added first and the label is then inserted at 0, which shifts them.
        // With three hospitals, items becomes [label, h0, h1, h2].
        items.add(0, getString(R.string.AllHospital));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        headerView.setActionListener(this);
        // The header's back control is turned off, so leaving goes through a row click or the
        // right button.
        headerView.setBackEnable(false);
        headerView.setHeaderTitle(getString(R.string.SelectHospital));

    }


    /**
     * Adds frag on top of the child container and records it on the back stack, so pressing back
     * removes it again.
     */
    public void switchBetweenNestedFragment(Fragment frag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.frmChildContainer, frag);
        transaction.addToBackStack(null);
        transaction.commit();


    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {

        Intent intent = new Intent();
        // Subtracts one to undo the label offset. Position 3 gives hospital index 2, and the label
        // at position 0 gives -1.
        intent.putExtra("indexOfHospital", arg2-1);
        Object object = adapter.getItem(arg2);
        // For the label row, accountId stays null and cityId stays 0; only a Hospital row fills
        // them.
        String accountId = null;
        int cityId=0;
        if(object instanceof Hospital){
            // The account id is turned into a String by concatenating it with an empty string.
            accountId = ((Hospital) object).getAccount_id()+"";
            cityId = ((Hospital) object).getCity_id();
        }

        intent.putExtra("accountId", accountId);
        intent.putExtra("cityId", cityId);

        // Needs a target fragment and request code to have been set by the caller. The result is
        // delivered directly, before going back removes this fragment.
        getTargetFragment().onActivityResult(
                getTargetRequestCode(), Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }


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
    public void onRightImageExtraActionClick() {

    }

    @Override
    public void onLeftButtonActionClick() {

    }

    @Override
    public void onRightButtonActionClick() {
        getActivity().onBackPressed();
    }


    /**
     * Serves the enclosing fragment's items list, and getItemId returns 0 for every row.
     */
    public class HospitalAdapter extends BaseAdapter {

        private final class ViewHolder {
            TextView labelName, subLabelName;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder;
            // Recycles rows. A new row is inflated, and its two TextViews cached in a ViewHolder
            // tag, only when no convertView is passed.
            if(arg1 ==  null){
                holder = new ViewHolder();
                arg1 = inflater.inflate(R.layout.row_filtered_data, null);
                holder.labelName = (TextView) arg1.findViewById(R.id.txtLabelName);
                holder.subLabelName = (TextView) arg1.findViewById(R.id.txtSubLabelName);
                arg1.setTag(holder);

            }
            else
                holder = (ViewHolder) arg1.getTag();

            Object obj = getItem(arg0);
           // The label row hides the sub-label. Because rows are recycled, the Hospital branch
           // must make it visible again.
           if(obj instanceof String){
                String label = (String)obj;
                holder.labelName.setText(label);
                holder.subLabelName.setVisibility(View.GONE);
            }else{
                Hospital hospital = (Hospital) obj;
                holder.subLabelName.setVisibility(View.VISIBLE);
                String name = hospital.getHospitalName();
                hospital.getHospitalLocationName();
                holder.labelName.setText(name);

                String subLabel = null;
                String area = hospital.getArea();
                // The sub-label is "area,city" when the area is non-empty, for example
                // "North,Springfield"; otherwise it is the city alone.
                if(!DeviceUtilities.isNullOrEmpty(area))
                    subLabel = area+","+hospital.getCity();
                else
                    subLabel = hospital.getCity();

                holder.subLabelName.setText(subLabel);
            }

            return arg1;
        }
    }
}
