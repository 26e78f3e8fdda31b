/*
 * Shows one patient appointment in a detail screen and lets the user cancel or remove it,
 * reschedule or re-book it, or open directions to its location. onCreateView finds the views and
 * sets the row labels, and onActivityCreated then loads the appointment by id and fills the rows.
 * It also chooses which actions appear, based on whether the appointment is cancelled or in the
 * past. The appointment loaded there is kept in a field and shared by all later click handlers, so
 * they rely on onActivityCreated having found it. Cancel and remove requests go through the host
 * activity's appointment list; their callbacks switch back to the UI thread, show a toast and pop
 * the screen.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.model.DataListMode;
import com.selsadex.model.Doctor;
import com.selsadex.model.Location;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMapActivity;
import com.selsadex.xtremum.XtrMasterScreen;

public class EventsDetailFragment extends BaseFragment implements
        View.OnClickListener, XtrHeaderView.HeaderViewActionListener {
    /**
     * Application context, set in onActivityCreated and used for strings and toasts in the click
     * handlers and the call dialog.
     */
    Context context;
    private XtrHeaderView header;
    private ScrollView mainScroll;
    private LinearLayout doctorLayout;
    private LinearLayout patientLayout;
    private LinearLayout locationLayout;
    private LinearLayout dateTimeLayout;
    private LinearLayout reasonForVisitLayout;
    private LinearLayout problemsLayout;
    private LinearLayout mrnLayout;
    private TextView doctorNameText;
    private TextView patientNameText;
    private TextView locationText;
    private TextView dateTimeText;
    private TextView reasonForVisitText;
    private TextView problemsText;
    private TextView mrnText;
    private TextView detailLabelText;
    private TextView actionLabelText;
    /**
     * The txtRight view of the date/time row; it is only made visible for an appointment that is
     * neither cancelled nor past.
     */
    private TextView rescheduleButton;
    /**
     * The txtRight view of the location row; it follows the same visibility rule as the reschedule
     * button.
     */
    private TextView directionsButton;
    LinearLayout deleteLayout;
    /**
     * Loaded in onActivityCreated; every click handler reads it and assumes the load returned a
     * record.
     */
    PatientAppointment appointment;

	private Activity activity;
	private String mrn;
	private long appointmentId;
    private String patientName;
    ProgressBar loadingBar;

	/**
	 * Stores the appointment id used for the lookup in onActivityCreated, the patient name shown
	 * in onCreateView and the MRN shown only when non-empty.
	 */
	public EventsDetailFragment(long id, String patientName, String mrn) {
		this.appointmentId = id;
        this.mrn = mrn;
        this.patientName = patientName;
	}

	/**
	 * Leaves the id at 0 and the name and MRN null.
	 */
	public EventsDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_event_details,
				container, false);
        mainScroll = (ScrollView) contentView.findViewById(R.id.scrMain);
        header = (XtrHeaderView) contentView.findViewById(R.id.inHeader);

        // Each row layout holds children with the same ids (txtMedicalData, txtMedicalDataLabel,
        // txtRight), so every lookup below is scoped to its row to get that row's own instance.
        doctorLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrDoctorName);
        patientLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrPatientName);
        dateTimeLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrDateTime);
        reasonForVisitLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrReasonForVisit);
        locationLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrLocation);
        problemsLayout = (LinearLayout) contentView
                .findViewById(R.id.lnrProblems);
        mrnLayout = (LinearLayout) contentView.findViewById(R.id.lnrMRN);

        detailLabelText = (TextView) contentView.findViewById(R.id.rltDetails)
                .findViewById(R.id.txtDetailLabel);
        actionLabelText = (TextView) contentView.findViewById(R.id.txtLabel);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.lnrDelete);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.pbLoading);

        doctorNameText = (TextView) doctorLayout
                .findViewById(R.id.txtMedicalData);
        patientNameText = (TextView) patientLayout
                .findViewById(R.id.txtMedicalData);

        // Labels are set here once; the row values are filled later in onActivityCreated, after
        // the appointment has been loaded.
        TextView dateTimeLabel = (TextView) dateTimeLayout.findViewById(R.id.txtMedicalDataLabel);
        dateTimeLabel.setText(getString(R.string.DateAndTime));
        TextView doctorLabel = (TextView) doctorLayout.findViewById(R.id.txtMedicalDataLabel);
        doctorLabel.setText(getString(R.string.Doctor));
        TextView patientLabel = (TextView) patientLayout.findViewById(R.id.txtMedicalDataLabel);
        patientLabel.setText(getString(R.string.Patient));
        TextView reasonLabel = (TextView) reasonForVisitLayout.findViewById(R.id.txtMedicalDataLabel);
        reasonLabel.setText(getString(R.string.VisitReason));
        TextView problemLabel = (TextView) problemsLayout.findViewById(R.id.txtMedicalDataLabel);
        problemLabel.setText(getString(R.string.Problems));
        TextView mrnLabel = (TextView) mrnLayout.findViewById(R.id.txtMedicalDataLabel);
        mrnLabel.setText(getString(R.string.MRN));

        TextView locationLabel = (TextView) locationLayout.findViewById(R.id.txtMedicalDataLabel);
        locationLabel.setText(getString(R.string.Location));


        dateTimeText = (TextView) dateTimeLayout
                .findViewById(R.id.txtMedicalData);
        rescheduleButton = (TextView) dateTimeLayout.findViewById(R.id.txtRight);
        reasonForVisitText = (TextView) reasonForVisitLayout
                .findViewById(R.id.txtMedicalData);
        problemsText = (TextView) problemsLayout
                .findViewById(R.id.txtMedicalData);
        mrnText = (TextView) mrnLayout.findViewById(R.id.txtMedicalData);
        locationText = (TextView) locationLayout
                .findViewById(R.id.txtMedicalData);
        directionsButton = (TextView) locationLayout.findViewById(R.id.txtRight);

        detailLabelText.setText(getString(R.string.appointment_details));
        // Clears the header's right button text; onActivityCreated sets it to "Re-Book" only for a
        // past appointment that was not cancelled.
        header.setRightButtonAction("");
        patientNameText.setText(patientName);
        header.setActionListener(this);
        // The rltDetails block is hidden, although its label text was set just above.
        contentView.findViewById(R.id.rltDetails).setVisibility(View.GONE);
        return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		this.context = getActivity().getApplicationContext();
		this.activity = getActivity();
        // Looks the appointment up by the id given to the constructor; if nothing is found, every
        // row keeps its empty or default content.
        appointment = new PatientAppointment().getAppointmentyByAppointmentId(appointmentId);
        if (appointment != null) {
            String doctorName = appointment.getDoctorName();
            // Adds a "Dr." prefix unless the name is empty or already contains "dr" in any case:
            // "Smith" becomes "Dr.Smith", while "dr. Lee" is left as it is.
            doctorNameText.setText(TextUtils.isEmpty(doctorName)|| doctorName.toLowerCase().contains("dr") ? doctorName : "Dr." + doctorName);
            // Converts the stored timestamp from a 24-hour pattern with seconds into a day, short
            // month, year and 12-hour time with AM/PM.
            dateTimeText.setText(DeviceUtilities.changeDateFormat(
                    appointment.getAppointmentDate(),
                    "yyyy-MM-dd HH:mm:ss",
                    "dd MMM, yyyy hh:mm a"));
            reasonForVisitText.setText(appointment.getReasonForVisit());
            String chiefComplaint = appointment.getChiefComplaint();
            // An empty or null chief complaint hides the whole problems row instead of showing a
            // blank value.
            if (TextUtils.isEmpty(chiefComplaint)) {
                problemsLayout.setVisibility(View.GONE);
            } else {
                problemsText.setText(chiefComplaint);
            }
            // The MRN row is only made visible when an MRN was passed in.
            if (!TextUtils.isEmpty(mrn)) {
                mrnLayout.setVisibility(View.VISIBLE);
                mrnText.setText(mrn);
            }
            rescheduleButton.setText(getString(R.string.Reschedule));
            directionsButton.setText(getString(R.string.GetDirections));
            // This same condition (cancelled or past) is checked again in onClick for lnrDelete to
            // choose between remove and cancel, so both checks must stay in step with the label
            // set here.
            if (appointment.getIsCancelled() || appointment.isPastAppointment()) {
                actionLabelText.setText(getString(R.string.RemoveRecord));
            } else {
                rescheduleButton.setVisibility(View.VISIBLE);
                directionsButton.setVisibility(View.VISIBLE);
                actionLabelText.setText(getString(R.string.CancelAppointment));
            }
            long locId = appointment.getLocationId();
            // Queries locations with a where clause built from the numeric id and takes the first
            // row, so it expects at least one match for this location id.
            Location loc = (Location) new Location().getAll(" where location_id = " + locId, false).get(0);
            locationText.setText(loc.getLocation_name());
            deleteLayout.setOnClickListener(this);
            rescheduleButton.setOnClickListener(this);
            directionsButton.setOnClickListener(this);
            // Re-booking is offered only for an appointment that happened and was not cancelled; a
            // cancelled one only gets "remove record".
            if(!appointment.getIsCancelled() && appointment.isPastAppointment()) {
                header.setRightButtonAction("Re-Book");
            }
            int reasonForVisitId = appointment.getReasonForVisitId();
            // An id of 0 means no coded reason, so the free-text reason set above stays; otherwise
            // a found Mlov value replaces that text and forces the row visible.
            if(reasonForVisitId != 0) {
                Mlov mlov = Mlov.getHandler().getMlovByMlovId(reasonForVisitId);
                if (mlov != null) {
                    String title = mlov.getValue();
                    reasonForVisitLayout.setVisibility(View.VISIBLE);
                    reasonForVisitText.setText(title);
                }
            }
        }
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onBack() {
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
        // Reached from the header's right button, which is labelled "Re-Book" only for past
        // appointments that were not cancelled. It looks up the doctor by doctor id and location
        // id (both passed as strings) and opens the booking screen in "ReBook" mode with the old
        // appointment id, which requires the host activity to be an XtrMasterScreen.
        Doctor doctor = new Doctor().getDoctorByDoctorId(context, "" + appointment.getDoctorId(), ""+appointment.getLocationId());
        BookAppointmentFragment fragment = new BookAppointmentFragment("ReBook", doctor.getUserID(), doctor.getDoctorConsultFee(), doctor.getDoctorEvisitFee(), appointment.getAppointmentId());
        ((XtrMasterScreen)getActivity()).switchMenuFragment(fragment);
	}

	/**
	 * Builds the dialog text by appending the location's secondary number to the message; the Call
	 * button dials that same number, while Close passes no listener.
	 */
	final void showCallConfirmation(long locationId, String message) {
        Location loc = new Location().getLocationByLocationId(locationId);
        final String secondaryNumber = loc.getSecondary_number();
        DeviceUtilities.showConfirmationDialog(getActivity(),
                context.getString(R.string.Alert), message + secondaryNumber,
                context.getString(R.string.Close), context.getString(R.string.Call), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtilities.dialCall(getActivity(), secondaryNumber);
                    }
                });
    }

    // Toggles the delete button and progress bar on the UI thread
    private void showProgress(final boolean loading) {
        // Callbacks can arrive after the fragment is detached, so a null activity skips the update
        // entirely.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading) {
                        // Disabling the delete row while a request is running blocks repeat taps
                        // until the callback calls showProgress(false).
                        deleteLayout.setEnabled(false);
                        loadingBar.setVisibility(View.VISIBLE);
                    } else {
                        deleteLayout.setEnabled(true);
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Casts the parent fragment to UpcomingEventsFragment1 and writes its selectedMode field
     * directly, so it only works when nested inside that fragment.
     */
    public void setSelectedMode(DataListMode detailMode){
        ((UpcomingEventsFragment1) getParentFragment()).selectedMode = detailMode;
    }
	@Override
	public void onClick(View v) {
		// Delete has two meanings. A cancelled or past appointment is removed from the list at
		// once, with no dialog, while an active one goes through the time check and a cancel
		// confirmation.
		if (v.getId() == R.id.lnrDelete) {
            if(appointment.getIsCancelled() || appointment.isPastAppointment()) {
                ((XtrMasterScreen) getActivity()).getAppointmentList().removeAppointment(appointment, new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(final Action action) {
                        // The success callback may run off the UI thread and after detach, so it
                        // checks the activity and then posts the UI work.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(false);
                                    DeviceUtilities.showToast(context, getString(R.string.RemoveRequestSuccessMsg));
                                    // Pops back 400 ms after the toast, checking the activity
                                    // again because the fragment may have been detached during the
                                    // delay.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }, 400);
                                }
                            });
                        }
                    }

                    // A failed removal leaves the screen unchanged and shows nothing.
                    @Override
                    public void notifyObjectOnError(Action action) {

                    }
                });
            }  else {

                // Minutes between the appointment time and now, with the appointment date parsed
                // in the same stored pattern used for display.
                long diff = DeviceUtilities.getDifferenceBetweenTwoDatesInMinutes(DeviceUtilities
                                .getDateFromString(appointment
                                                .getAppointmentDate(),
                                        "yyyy-MM-dd HH:mm:ss"), DeviceUtilities
                                .getCurrentDate())
                        .getDiff();
                // A diff of 60 or less, for example 45, does not try to cancel in the app; it
                // offers a call to the location instead, while a diff of 61 reaches the
                // confirmation dialog.
                if (diff <= 60) {
                    showCallConfirmation(appointment.getLocationId(), context.getString(R.string.CancelAppointmentTimeExpireMsg));
                } else {
                    int message = R.string.CancelAppointmentMsg;
                    // The "Cancel" button carries the listener that sends the request; "Don't
                    // cancel" gets null, so it only closes the dialog.
                    DeviceUtilities.showConfirmationDialog(getActivity(), getString(R.string.CancelAppointment), getString(message), getString(R.string.Cancel), getString(R.string.DontCancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Progress is turned on before the request; both the success
                                    // and error callbacks turn it off again on the UI thread.
                                    showProgress(true);
                                    ((XtrMasterScreen) getActivity()).getAppointmentList().cancelAppointment(appointment, new XtrObjectNotifyListener() {

                                        @Override
                                        public void notifyObjectOnSucess(final Action action) {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showProgress(false);
                                                        DeviceUtilities.showToast(context, getString(R.string.CancelRequestSuccessMsg));
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (getActivity() != null) {
                                                                    getActivity().onBackPressed();
                                                                }
                                                            }
                                                        }, 400);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void notifyObjectOnError(final Action action) {
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showProgress(false);
                                                        String statusCode = action.getStatusCode();
                                                        // Only the status code "1773" leads to the call
                                                        // dialog, using the same message as the expired time
                                                        // window; other errors only end the progress.
                                                        if (!TextUtils.isEmpty(statusCode) && statusCode.equalsIgnoreCase("1773")) {
                                                            showCallConfirmation(appointment.getLocationId(), context.getString(R.string.CancelAppointmentTimeExpireMsg));
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });


                                }
                            },
                            null);
                }
            }
		} else if (v == rescheduleButton) {
            // Uses the same 60-minute rule as cancellation: within that window the user is offered
            // a call with the reschedule message, and outside it the booking screen opens in
            // "Reschedule" mode for this appointment.
            long diff = DeviceUtilities.getDifferenceBetweenTwoDatesInMinutes(DeviceUtilities
                            .getDateFromString(appointment
                                            .getAppointmentDate(),
                                    "yyyy-MM-dd HH:mm:ss"), DeviceUtilities
                            .getCurrentDate())
                    .getDiff();
            if (diff <= 60) {
                showCallConfirmation(appointment.getLocationId(), context.getString(R.string.RescheduleAppointmentMsg));
            } else {
                // The doctor lookup uses the appointment's doctor id and location id, both turned
                // into strings by concatenation with "".
                Doctor doctor = new Doctor().getDoctorByDoctorId(context, "" + appointment.getDoctorId(), ""+appointment.getLocationId());
                BookAppointmentFragment fragment = new BookAppointmentFragment("Reschedule", doctor.getUserID(), doctor.getDoctorConsultFee(), doctor.getDoctorEvisitFee(), appointment.getAppointmentId());
                ((XtrMasterScreen)getActivity()).switchMenuFragment(fragment);
            }
        } else if (v == directionsButton) {
            long locId = appointment.getLocationId();
            // Repeats the location query from onActivityCreated to get coordinates and a name, and
            // passes them as the latitude, longitude and address extras that the map activity
            // reads.
            Location loc = (Location) new Location().getAll(" where location_id = " + locId, false).get(0);
            Intent intent = new Intent(getActivity(), XtrMapActivity.class);
            intent.putExtra("latitude", loc.getLatitude());
            intent.putExtra("longitude", loc.getLongitude());
            intent.putExtra("address", loc.getLocation_name());
            startActivity(intent);
        } else {
			// Any other view falls through to BaseFragment's own click handling.
			super.onClick(v);
		}
	}
}
