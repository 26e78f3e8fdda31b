/*
 * Lists the user's upcoming appointments from two application-level sources, with a header giving
 * the count and a placeholder when there are none. All of the work happens in onActivityCreated,
 * which merges the two lists and sets a singular or plural title. It then toggles the list against
 * the placeholder and hands the data and the family member map to AppointmentsAdapter. Only the
 * right header button acts, by going back.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.AppointmentsAdapter;

import java.util.ArrayList;

/**
 * This fragment shows all the upcoming appointments of the user
 */
public class UpcomingEventsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XtrHeaderView.HeaderViewActionListener {

    private XtrHeaderView headerView;
    private Context context;
    private AppointmentsAdapter appointmentsAdapter;

    /**
     * Holds plain Objects because entries from both sources are merged into one list.
     */
    private ArrayList<Object> appointments;

    private ListView appointmentsList;


    public UpcomingEventsFragment() {
        setAnimationType(TransitionAnimation.UP_DOWN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_upcoming_event, container, false);
        // The placeholder text is set here, before addPlaceHolderView runs in onActivityCreated.
        placeHolderWithAction = true;
        setPlaceHolderString(getActivity().getString(R.string.no_data_upcoming_events));
        appointmentsList = (ListView) contentView.findViewById(R.id.lstAppointments);
        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
        headerView.setBackEnable(false);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addPlaceHolderView();
        context = getActivity().getApplicationContext();
        appointments = new ArrayList<>();
        appointmentsAdapter = new AppointmentsAdapter(getActivity(), null);
        headerView.setActionListener(this);
        // The cast requires the application object to be a CoreSystemContext. Stored appointments
        // come first, followed by the second source.
        appointments.addAll(((CoreSystemContext) context).getAllAppointmentsFromStorage());

        appointments.addAll(((CoreSystemContext) context).getAllQikwellAppointments());

        // One appointment gives "1 " plus the singular string, and three give "3 " plus the
        // plural. With none, the title is left unchanged.
        if (appointments.size() > 0) {
            if (appointments.size() == 1) {
                headerView.setHeaderTitle(appointments.size() + " " + getString(R.string.UpcomingEvent));
            } else {
                headerView.setHeaderTitle(appointments.size() + " " + getString(R.string.UpcomingEvents));
            }
            appointmentsList.setVisibility(View.VISIBLE);
        } else {
            appointmentsList.setVisibility(View.GONE);
        }
        // A copy is passed, so the placeholder check cannot alter the adapter's list.
        showOrHidePlaceHolder(new ArrayList<>(appointments), appointmentsList);

        appointmentsAdapter.setAppointmentList(appointments);


        // The cast requires the host activity to be an XtrMasterScreen.
        appointmentsAdapter.setFamilyMemberMap(((XtrMasterScreen) getActivity()).getFamilyList().getFamilyMemberMap());
        appointmentsList.setAdapter(appointmentsAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
    public void onLeftButtonActionClick() {

    }

    @Override
    public void onRightButtonActionClick() {
        // With the header's back arrow disabled in onCreateView, this right button is the way out.
        getActivity().onBackPressed();
    }

    @Override
    public void onRightImageExtraActionClick() {

    }
}
