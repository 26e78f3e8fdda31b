/*
 * Hosts thirty daily pages of TimeSlotFragment in a ViewPager, with a sliding tab strip of day,
 * date and month tabs starting from today. It holds the booking parameters: doctor, location,
 * account, doctor user, duration, person and caller origin. Each child page reads these through
 * the getters during its own onActivityCreated. The parameters are saved and restored so that
 * recreated pages still find them. onActivityCreated builds the date list and the adapter, binds
 * the strip to the pager and keeps exactly one tab view marked selected as pages change.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrSlidingTabStrip;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSlotTabFragment extends BaseFragment implements XtrHeaderView.HeaderViewActionListener {

    private String personId;
    private XtrSlidingTabStrip tabStrip;
    private ViewPager pager;
    private DayAdapter dayAdapter;

    private int accountId;
    private String selectedDoctorId;
    private long locationId;
    private String doctorUserId;
    private XtrHeaderView headerView;
    private int apptDuration;
    private String from;
    /**
     * The tab view currently marked selected; onPageSelected unmarks it before marking the new
     * one.
     */
    View selectedTab;
    private LayoutInflater layoutInflater;
    /**
     * Thirty days: the first entry carries the current time, and the rest fall at midnight of each
     * following day.
     */
    private ArrayList<Date> dates;
    private Context context;

    public TimeSlotTabFragment() {
    }

    /**
     * This constructor leaves apptDuration at 0. personId and from stay null in both constructors
     * unless the setters are called.
     */
    public TimeSlotTabFragment(String selectedDoctorId, long locationId, int accountId, String doctorUserId) {
        this.selectedDoctorId = selectedDoctorId;
        this.accountId = accountId;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
    }


    public TimeSlotTabFragment(String selectedDoctorId, long locationId, int accountId, String doctorUserId, int apptDuration) {
        this.selectedDoctorId = selectedDoctorId;
        this.accountId = accountId;
        this.locationId = locationId;
        this.doctorUserId = doctorUserId;
        this.apptDuration = apptDuration;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_time_slot_tabs, container, false);
        tabStrip = (XtrSlidingTabStrip) rootView.findViewById(R.id.tabs);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        headerView = (XtrHeaderView) rootView.findViewById(R.id.inHeader);
        return rootView;
    }

    public long getmLocationId() {
        return locationId;
    }

    public void setmLocationId(long mLocationId) {
        this.locationId = mLocationId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getDoctorUserId() {
        return doctorUserId;
    }

    public void setDoctorUserId(String doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getmSelectedDoctorId() {
        return selectedDoctorId;
    }

    public void setmSelectedDoctorId(String selectedDoctorId) {
        this.selectedDoctorId = selectedDoctorId;
    }

    public int getApptDuration() {
        return apptDuration;
    }

    public void setApptDuration(int apptDuration) {
        this.apptDuration = apptDuration;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // The clock is cleared only after adding a day, so entry 0 keeps the current time while
        // entries 1 to 29 are midnight. Setting HOUR alone would keep the afternoon half;
        // HOUR_OF_DAY 0 fixes it.
        for (int i = 0; i < 30; i++) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        // The child fragment manager makes each page's getParentFragment return this fragment,
        // which TimeSlotFragment casts to read its parameters.
        dayAdapter = new DayAdapter(getChildFragmentManager());
        headerView.setActionListener(this);
        // Bind the tabs to the ViewPager
        tabStrip.setShouldExpand(true);
        tabStrip.setAllCaps(false);
        pager.setAdapter(dayAdapter);
        tabStrip.setViewPager(pager);
        // The cast assumes the strip's first child is a LinearLayout holding one view per tab;
        // index 0, today, starts out selected.
        selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(0);
        selectedTab.setSelected(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels
            ) {
            }

            public void onPageSelected(final int position) {
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                // The page position is used directly as the index of its tab view.
                selectedTab = ((LinearLayout) tabStrip.getChildAt(0)).getChildAt(position);
                selectedTab.setSelected(true);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, because a recreated instance comes through the
        // no-argument constructor with no fields set.
        if (savedInstanceState != null) {
            selectedDoctorId = savedInstanceState.getString("selectedDoctorId");
            locationId = savedInstanceState.getLong("locationId");
            accountId = savedInstanceState.getInt("accountId");
            doctorUserId = savedInstanceState.getString("doctorUserId");
            apptDuration = savedInstanceState.getInt("apptDuration");
            personId = savedInstanceState.getString("personId");
            from = savedInstanceState.getString("from");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("selectedDoctorId", selectedDoctorId);
        outState.putLong("locationId", locationId);
        outState.putInt("accountId", accountId);
        outState.putString("doctorUserId", doctorUserId);
        outState.putInt("apptDuration", apptDuration);
        outState.putString("personId", personId);
        outState.putString("from", from);
    }


    @Override
    public void onBack() {
        ((XtrMasterScreen) getActivity()).careTeamSelected = false;
        getActivity().onBackPressed();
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

    }

    /**
     * Supplies one TimeSlotFragment per entry in dates and a custom tab view for each; the dates
     * list must be built before the adapter is attached.
     */
    public class DayAdapter extends FragmentStatePagerAdapter implements XtrSlidingTabStrip.IconViewTabProvider {

        /**
         * One Calendar is reused for each tab view to pull the fields out of its date.
         */
        private Calendar calendar;

        public DayAdapter(FragmentManager fm) {
            super(fm);
            calendar = Calendar.getInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles are empty because each tab is drawn by getPageTabView.
            return "";
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Fragment getItem(int i) {
            // A fresh page is created for the date at that index; pages discarded by the state
            // adapter are rebuilt through this call.
            return new TimeSlotFragment(dates.get(i));
        }

        @Override
        public View getPageTabView(int index) {
            View v = layoutInflater.inflate(R.layout.tab_day_view, null);
            Date date = dates.get(index);
            TextView txtDay = (TextView) v.findViewById(R.id.txtDay);
            TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
            TextView txtMonth = (TextView) v.findViewById(R.id.txtMonth);
            txtDate.setVisibility(View.VISIBLE);
            txtMonth.setVisibility(View.VISIBLE);
            calendar.setTime(date);
            // The tab shows the short weekday name and short month name in the default locale,
            // with the day of the month as a plain number.
            txtDay.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
            txtDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
            txtMonth.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
            return v;
        }
    }

}
