/*
 * Lists every non-deleted service type by name and handles a tap in one of two ways. A type with a
 * background_image value plays that value as a URL in VideoPlayerActivity. Any other type opens
 * AccountServicesFragment inside the parent fragment, passing the type's name and id. serviceTypes
 * and serviceTypeNames are filled in the same order, so a list position indexes both.
 */
package com.selsadex.ruby.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.BaseFragment;
import com.selsadex.model.ServiceType;
import com.selsadex.ruby.R;
import com.selsadex.ruby.VideoPlayerActivity;
import com.selsadex.ruby.adapters.ServicesAdapter;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.LinkedList;

public class ServicesFragment extends BaseFragment implements AdapterView.OnItemClickListener, XtrHeaderView.HeaderViewActionListener{
    private XtrHeaderView header;
    private XtrListView listView;
    private Context context;
    private ServicesAdapter servicesAdapter;
    /**
     * Parallel to serviceTypes: index i holds the name of serviceTypes entry i, and it is what the
     * adapter shows.
     */
    private String[] serviceTypeNames;
    private LinkedList<ServiceType> serviceTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_services, null);
        header = (XtrHeaderView)inflateView.findViewById(R.id.inHeader);
        listView = (XtrListView)inflateView.findViewById(R.id.lstServices);
        return inflateView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Application context, used to build the adapter.
        this.context = getActivity().getApplicationContext();
        this.header.setActionListener(this);
        this.serviceTypes = ServiceType.getHandler().getAll("where isDeleted = 0", false);
        this.serviceTypeNames = new String[this.serviceTypes.size()];
        for(int index = 0; index < this.serviceTypes.size(); index++){
            ServiceType serviceType = this.serviceTypes.get(index);
            this.serviceTypeNames[index] = serviceType.getService_type_name();
        }
        this.servicesAdapter = new ServicesAdapter(this.context, this.serviceTypeNames, 0);
        listView.setAdapter(this.servicesAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes serviceTypes directly, which matches the row because the names were
        // built in the same order.
        ServiceType serviceType = this.serviceTypes.get(position);
        // An empty or null background_image takes the nested fragment branch instead.
        if(!TextUtils.isEmpty(serviceType.getBackground_image())) {

            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // setFlags replaces any flags with CLEAR_TOP, then addFlags adds NEW_TASK alongside
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", serviceType.getBackground_image());
            startActivity(intent);

        }else{
            AccountServicesFragment mAccountServicesFragment = new AccountServicesFragment();
            Bundle bundle = new Bundle();
            // The name is read from the adapter at this position, and the id from the model.
            bundle.putString("serviceType", this.servicesAdapter.getItem(position));
            bundle.putInt("serviceTypeId", serviceType.getService_type_id());
            mAccountServicesFragment.setArguments(bundle);
            // The parent fragment must implement IParentFragmentController for this cast to
            // succeed.
            IParentFragmentController mFragmentController = (IParentFragmentController) getParentFragment();
            mFragmentController.switchBetweenNestedFragment(mAccountServicesFragment);
        }

    }

    /**
     * The header back button maps to the activity back press, and the other header callbacks do
     * nothing.
     */
    @Override
    public void onBack() {
        getActivity().onBackPressed();
    }
    @Override
    public void onProfileImageClick() {}
    @Override
    public void onRightImageActionClick() {}
    @Override
    public void onRightImageExtraActionClick() {}
    @Override
    public void onLeftButtonActionClick() {}
    @Override
    public void onRightButtonActionClick() {}
    @Override
    public void onAddressLabelClick() {}
}
