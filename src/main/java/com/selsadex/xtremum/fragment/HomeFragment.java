/*
 * Home screen built on ThingsToDoFragment's layout, adding action tiles, a search bar and a city
 * label to the header. Depending on the tile, a click pushes a screen into the parent
 * HomeContainerFragment, switches the host activity's fragment, or opens the system share chooser.
 * City pickers are started with a target fragment and request code so that onActivityResult can
 * refresh the address and, for search, go on to the search list. From onCreateView until
 * onDestroyView the fragment listens for preference changes and refreshes the address on each one.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.ThingsToDoFragment;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.ShareFragmentContainer;
import com.selsadex.xtremum.XtrMasterScreen;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class HomeFragment extends ThingsToDoFragment implements PropertyChangeListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The right image action leads to onRightImageActionClick, which opens upcoming events
        // through the activity's menu switch.
        headerView.setRightImageAction(R.drawable.ic_menu_upcoming_event);

        {
            contentView.findViewById(R.id.lnrActions).setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);

            headerView.setHeaderTitle(getString(R.string.Home));

            headerView.setRightButtonAction("");
            headerView.setHomeHeaderEnable(true);
            bookAppointmentAction.setOnClickListener(this);
            sendInviteAction.setOnClickListener(this);
            importAction.setOnClickListener(this);

            shareAction.setOnClickListener(this);
            searchLayout.setOnClickListener(this);

            setAddress();
            // Each preference change calls propertyChange, which refreshes the address; the
            // listener is removed in onDestroyView.
            preferenceManager.addChangeListener(this);
        }

        return contentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();


        if (id == R.id.lnrSearch) {
            Fragment searchItemListFragment;
            // With a city stored under CITY, search opens directly; otherwise the user picks a
            // city first. Where isDesirePackage holds, the picker reports back with code 141, and
            // onActivityResult then opens the search list.
            if (preferenceManager.getStringValue("CITY", null) != null) {
                searchItemListFragment = new SearchItemListFragment();
            } else {

                searchItemListFragment = new CitySelectionFragment("");
                if(DeviceUtilities.isDesirePackage(appContext)) {
                    searchItemListFragment.setTargetFragment(HomeFragment.this, 141);
                }

            }
            ((XtrMasterScreen) getActivity()).setmActivityDirectFragment();
            ((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(searchItemListFragment);

        } else if (id == R.id.lnrShare) {
            // Share replaces the activity-level fragment rather than being nested in the home
            // container.
            ShareFragmentContainer shareFragmentContainer = new ShareFragmentContainer();
            ((XtrMasterScreen)getActivity()).setmActivityDirectFragment(shareFragmentContainer);
            ((XtrMasterScreen) getActivity()).switchFragment(shareFragmentContainer);

        } else if (id == R.id.lnrBookAppointment) {
            Fragment bookAppointmentFragment = new BookAppointmentFragment();


            ((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(bookAppointmentFragment);

        } else if (id == R.id.lnrImport) {
            GetPastHealthRecordFragment getPastHealthRecordFragment = new GetPastHealthRecordFragment();
            ((XtrMasterScreen)getActivity()).setmActivityDirectFragment();
            ((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(getPastHealthRecordFragment);

        } else if (id == R.id.rltSubHeader) {
            // The sub-header opens the city picker with request code 128; where isDesirePackage
            // holds, it is also given a fetch type.
            Fragment cityListForLoaction = new CitySelectionFragment("");
            if(DeviceUtilities.isDesirePackage(appContext)) {
                ((CitySelectionFragment)cityListForLoaction).setCityFetchType("GOOGLE_CITY_FETCH");
            }
            cityListForLoaction.setTargetFragment(HomeFragment.this, 128);
            ((XtrMasterScreen)getActivity()).setmActivityDirectFragment();
            ((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(cityListForLoaction);
        }
        else if (id == R.id.lnrSendInvite) {
            // Sends plain text with a subject and the invite string through the system chooser.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Connect Healthy App");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
            startActivity(Intent.createChooser(sharingIntent, "Share Northwind Clinic App"));
        }

        // super.onClick runs for every view id, including those handled above.
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on. Code 141 opens the search list and then refreshes the
        // address, 128 only refreshes it, and any other code is ignored.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == 141) {
                Fragment searchItemListFragment = new SearchItemListFragment();
                ((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(searchItemListFragment);
                setAddress();
            }else if(requestCode == 128){
                    setAddress();
            }
    }

    /**
     * Opens the city picker with code 128, like the sub-header tap but without setting a fetch
     * type.
     */
    @Override
    public void onAddressLabelClick() {
        Fragment cityListForLoaction = new CitySelectionFragment("");
        cityListForLoaction.setTargetFragment(this, 128);
        ((HomeContainerFragment) getParentFragment()).switchBetweenNestedFragment(cityListForLoaction);
    }


    @Override
    public void onRightImageActionClick() {
        Fragment upcomingEventsFragment = new UpcomingEventsFragment();
        ((XtrMasterScreen)getActivity()).switchMenuFragment(upcomingEventsFragment);
    }


    @Override
    public void onDestroyView() {
        // The listener is removed before the base view is torn down, so preference changes no
        // longer reach this fragment.
        preferenceManager.removeChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        setAddress();
    }
}
