/*
 * Lists appointments that can be switched between upcoming and past, and opens booking or
 * appointment detail screens from the list. onCreateView inflates the layout and sets up the
 * inherited empty-list placeholder with a booking action. onActivityCreated then connects an
 * AppointmentsAdapter to the master screen's appointment list, loads it for the selected mode and
 * refreshes the list. Item taps open an EventsDetailFragment, and the placeholder action opens a
 * BookAppointmentFragment, both through the master screen's menu switch. The static
 * resetFilterOnOpen flag is shared by all instances and, when set, makes the next opened instance
 * start on the upcoming filter.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.model.DataListMode;
import com.selsadex.model.PatientAppointment;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.AppointmentsAdapter;

public class UpcomingEventsFragment1 extends FamilyDetailsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrHeaderView.HeaderViewActionListener {

    public UpcomingEventsFragment1() {
        // Set in the constructor, so the up-down transition is in place before any lifecycle
        // callback runs.
        setAnimationType(TransitionAnimation.UP_DOWN);
    }

    /**
     * Static, so other code can set it before this screen is created; onActivityCreated uses it
     * once, clearing it and selecting DataListMode.Active.
     */
    public static boolean resetFilterOnOpen = false;
    private XtrHeaderView header;
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_upcoming_event_for_ruby, container, false);

        header = (XtrHeaderView) contentView.findViewById(R.id.inHeader);

        setPlaceHolderWithAction(true);
        setActionText("Book Now");
        setActionTextColor(R.color.xtr_color_3);
        setPlaceHolderString(getActivity().getString(R.string.NoUpcomingEventsPlaceholder));

        setListOnCreateView();

        setPlaceHolderImage(R.drawable.ic_no_upcoming_event);

        header.setActionListener(this);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appContext = hostActivity.getApplicationContext();

        // The adapter is given the master screen's family member map so getMember can resolve each
        // appointment's member; onItemClick relies on this to read the first name.
        adapter = new AppointmentsAdapter(hostActivity, items);

        ((AppointmentsAdapter) adapter).setFamilyMemberMap(((XtrMasterScreen) getActivity()).getFamilyList().getFamilyMemberMap());

        showOrHidePlaceHolder(items, listContainer);

        // The data source and the adapter are both assigned before the inherited setController and
        // refreshListByMode calls that follow.
        dataController = ((XtrMasterScreen) getActivity()).getAppointmentList();

        setController();

        // The flag is cleared before loading, so only the first opening after it was set falls
        // back to the upcoming filter; other openings keep the inherited selectedMode.
        if (resetFilterOnOpen) {
            resetFilterOnOpen = false;
            this.selectedMode = DataListMode.Active;
        }
        dataController.loadDataByCriteria(selectedMode, "");

        refreshListByMode();

        header.setVisibility(View.VISIBLE);
        header.setBackEnable(false);

        // When DeviceUtilities.isRubyApp reports true, a value of 1.0 is converted for the divider
        // height, otherwise 10.0.
        if (DeviceUtilities.isRubyApp(appContext)) {
            listView.setDividerHeight(DeviceUtilities.convertPxToDp(appContext, 1.0F));
        } else {
            listView.setDividerHeight(DeviceUtilities.convertPxToDp(appContext, 10.0F));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onProfileImageClick() {
    }

    @Override
    public void onAddressLabelClick() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long rowid) {

        // Only PatientAppointment rows open details; any other item the adapter returns is
        // ignored.
        Object appointment = adapter.getItem(position);
        if (appointment instanceof PatientAppointment) {
            long appointmentId = ((PatientAppointment) appointment).getAppointmentId();

            // The detail screen gets the appointment id, the first name of the member the adapter
            // maps to this appointment, and the patient MRN.
            EventsDetailFragment eventsDetailFragment = new EventsDetailFragment(appointmentId, ((AppointmentsAdapter) adapter).getMember(appointment).getFname(), ((PatientAppointment) appointment).getPatientMRN());
            ((XtrMasterScreen) getActivity()).switchMenuFragment(eventsDetailFragment);
        }

    }

    @Override
    public void onRightImageActionClick() {
    }

    @Override
    public void onLeftButtonActionClick() {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onRightButtonActionClick() {
        // The header's right button acts as back and hands navigation to the activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A click on txtAction opens booking and passes this class's simple name to
        // BookAppointmentFragment; all other clicks go to the inherited handler.
        if (v.getId() == R.id.txtAction) {

            BookAppointmentFragment bookAppointmentFragment = new BookAppointmentFragment(UpcomingEventsFragment1.class.getSimpleName());
            ((XtrMasterScreen) getActivity()).switchMenuFragment(bookAppointmentFragment);

        } else super.onClick(v);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onRightImageExtraActionClick() {

    }

    @Override
    public String[] getFilterLabel() {
        String[] labels = new String[2];

        // Returns a title and short-label pair: Active gives the upcoming strings, Inactive gives
        // the past ones, and any other mode falls back to the inherited labels.
        switch (selectedMode) {
            case Active:
                labels[0] = getString(R.string.UpcomingEvents);
                labels[1] = getString(R.string.Upcoming);
                break;

            case Inactive:
                labels[0] = getString(R.string.PastEvents);
                labels[1] = getString(R.string.Past);
                break;

            default:
                labels = super.getFilterLabel();
                break;
        }
        return labels;
    }

    @Override
    public String[] getListFilterLabel() {
        // Two choices, upcoming first and then past.
        return new String[]{getString(R.string.Upcoming), getString(R.string.Past)};
    }
}
