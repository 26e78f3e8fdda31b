/*
 * Binds a mixed list of PatientAppointment and QikwellAppointment objects to appointment rows,
 * finding each row's Member by person id in the map given to setFamilyMemberMap.
 * setAppointmentList supplies the rows and stores them both locally and in the inherited items
 * field. getView keeps per-adapter caches of location names and visit-type Mlov records, so rows
 * drawn again skip those lookups. It also wires two buttons: cancel opens a confirmation dialog
 * that can dial a contact number, and start fetches meeting details before handing the meeting id
 * to XtrZoomIntializer.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.adapters.FamilyDataAdapter;
import com.selsadex.controller.XtrZoomIntializer;
import com.selsadex.model.Account;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Location;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.ArrayList;
import java.util.HashMap;

import us.zoom.sdk.MeetingServiceListener;

public class AppointmentsAdapter extends FamilyDataAdapter {

	/**
	 * Keyed by person id and replaced wholesale by setFamilyMemberMap; rows whose person id has no
	 * entry get a null member.
	 */
	private HashMap<Long, Member> memberMap = new HashMap<Long, Member>();
	ArrayList<Object> appointments = new ArrayList<Object>();
	private Context context;
	private LayoutInflater inflater;
	Activity activity;
	/**
	 * Cache of visit type id to Mlov, filled lazily in getView; ids with no Mlov are never stored.
	 */
	private HashMap<Integer, Mlov> visitTypeMlovs = new HashMap<Integer, Mlov>();
	/**
	 * Cache of location id to location name, filled lazily in getView; ids with no Location row
	 * are never stored and are queried again on each bind.
	 */
	private HashMap<Long, String> locationNames = new HashMap<Long, String>();
	/**
	 * Account handler fetched once and used to map a location id to the account code that selects
	 * a patient MRN.
	 */
	private Account account;

	public AppointmentsAdapter(Activity activity,
			ArrayList<XtrSQLWrapper> memberList) {
		super(activity, memberList);
		this.activity = activity;
		// The application context is kept for resources and is cast to CoreSystemContext when MRNs
		// are read, so the application object must be of that type.
		this.context = activity.getApplicationContext();
		this.inflater = LayoutInflater.from(context
				.getApplicationContext());
		account = Account.getHandler();
	}

	public void setFamilyMemberMap(
			HashMap<Long, Member> familyMemberMap) {
		this.memberMap = familyMemberMap;
	}

	/**
	 * Both fields are set to the same list object rather than a copy.
	 */
	public void setAppointmentList(ArrayList<Object> appointments) {
		this.appointments = appointments;
		this.items = appointments;
	}

	/**
	 * Any item that is not a PatientAppointment is cast to QikwellAppointment, so the list must
	 * hold only these two types or a ClassCastException follows. Returns null when the person id
	 * has no entry in the member map.
	 */
	public Member getMember(Object appointment) {
		if (appointment instanceof PatientAppointment) {
			return memberMap.get(Long.valueOf(((PatientAppointment) appointment)
					.getPersonId()));
		} else {
			return memberMap.get(Long.valueOf(((QikwellAppointment) appointment)
					.getPersonId()));
		}
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Reuses convertView and its AppointmentViewHolder tag when one is given, then fills the row
	 * by item type. When no member is found, only the start button is reset and the other views
	 * keep what an earlier item left in them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppointmentViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_appointment_list,
					parent, false);
			holder = new AppointmentViewHolder();
			holder.patientName = (XtrTextView) convertView
					.findViewById(R.id.txtPatientName);
			holder.doctorName = (XtrTextView) convertView
					.findViewById(R.id.txtDoctorName);
			holder.clinicAddress = (XtrTextView) convertView
					.findViewById(R.id.txtClinicAddress);
			holder.date = (XtrTextView) convertView
					.findViewById(R.id.txtDate);
			holder.statusText = (XtrTextView) convertView
					.findViewById(R.id.txtAppointmentStatus);
			holder.cancelButton = (XtrButton) convertView
					.findViewById(R.id.btnCancel);
			holder.startButton = (XtrButton) convertView
					.findViewById(R.id.btnStart);
			holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.nextImage = (ImageView) convertView
					.findViewById(R.id.imgNext);

			convertView.setTag(holder);
		} else {
			holder = (AppointmentViewHolder) convertView.getTag();
		}

		final Object item = getItem(position);
		final Member member = getMember(item);

		// Hidden up front because a recycled row may still show it; only the EVISIT case below
		// turns it back on.
		holder.startButton.setVisibility(View.GONE);
		if (member != null) {
			if (item instanceof PatientAppointment) {
				PatientAppointment appointment = (PatientAppointment) item;
				String patientName = member.getFname() + "'s Appointment";
				String clinicAddress = "";
				long locationId = appointment.getLocationId();
				// Each location is looked up once per id per adapter; if no row exists,
				// locationNames.get returns null and clinicAddress becomes null.
				if (!locationNames.containsKey(locationId)) {
					if (new Location().getAll(
							" where location_id = " + locationId, false).size() > 0) {
						Location location = (Location) new Location().getAll(
								" where location_id = " + locationId, false)
								.get(0);
						locationNames.put(locationId,
								location.getLocation_name());
					}
				}
				clinicAddress = locationNames.get(locationId);

				String date = DeviceUtilities.changeDateFormat(
						appointment.getAppointmentDate(),
						"yyyy-MM-dd HH:mm:ss",
						"dd MMM, yyyy hh:mm a");

				// In this branch the clinicAddress view holds the MRN line and the date view holds
				// "location, date". In the other branch the clinicAddress view holds the date and
				// the date view holds the location name.
				if (DeviceUtilities.isRubyApp(context)) {
					// The location id is turned into a string to find its account code; an empty
					// code means no MRN is looked up, so the MRN line is hidden.
					String mrn = account.getAccountCodeByLocationId(""
							+ appointment.getLocationId());
					PatientMRN patientMrn = null;
					if (member != null && !TextUtils.isEmpty(mrn)) {
						patientMrn = ((CoreSystemContext) context).getPatientMrnsFromStorage(
								member.getPatientId()).getMRNByAccountCode(mrn);
					}

					if (patientMrn != null) {
						// The MRN value is also written onto the appointment object itself.
						appointment.setPatientMRN(patientMrn
								.getIdentifierValue());
						holder.clinicAddress.setText("MRN : "
								+ patientMrn.getIdentifierValue());
						holder.clinicAddress.setVisibility(View.VISIBLE);
					} else {
						holder.clinicAddress.setVisibility(View.GONE);
					}

					// With location "Central" the date view reads "Central, " followed by the
					// formatted date; with a null or empty location name it reads only the date.
					date = TextUtils.isEmpty(clinicAddress) ? date : clinicAddress + ", " + date;
					clinicAddress = date;

					// Ruby app shows the next arrow and the icon.
					holder.nextImage.setVisibility(View.VISIBLE);
					holder.icon.setVisibility(View.VISIBLE);

				} else {
					holder.clinicAddress.setText(date);
				}

				holder.patientName.setText(patientName);
				String doctorName = appointment.getDoctorName();
				// The check is a case-insensitive substring test, so "Lee" becomes "Dr.Lee" while
				// "Andrew" is left as is because it contains "dr".
				if (!TextUtils.isEmpty(doctorName)
						&& !doctorName.toLowerCase().contains("dr")) {
					doctorName = "Dr." + doctorName;
				}
				holder.doctorName.setText(doctorName);
				holder.date.setText(clinicAddress);
				holder.date.setVisibility(View.VISIBLE);

				// A null cancelled flag counts as not cancelled. Cancelled rows strike through all
				// four text views and show the status text instead of the cancel button; the else
				// branch clears the strike-through because a recycled view may carry it.
				if (appointment.getIsCancelled() != null
						&& appointment.getIsCancelled()) {
					holder.statusText.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					DeviceUtilities.strikeThroughText(holder.patientName, true);
					DeviceUtilities.strikeThroughText(holder.doctorName, true);
					DeviceUtilities.strikeThroughText(holder.clinicAddress,
							true);
					DeviceUtilities.strikeThroughText(holder.date, true);
				} else {
					DeviceUtilities.strikeThroughText(holder.patientName, false);
					DeviceUtilities.strikeThroughText(holder.doctorName, false);
					DeviceUtilities.strikeThroughText(holder.clinicAddress,
							false);
					DeviceUtilities.strikeThroughText(holder.date, false);

					holder.statusText.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.VISIBLE);

					String visitTypeCode = "";
					int visitTypeId = appointment.getVisitTypeId();
					// When no Mlov exists for the id the code stays empty, so the start button
					// stays hidden for that row.
					if (visitTypeMlovs.containsKey(visitTypeId)) {
						visitTypeCode = visitTypeMlovs.get(visitTypeId)
								.getCode();
					} else {
						Mlov mlov = new Mlov()
								.getMlovByMlovId(visitTypeId);
						if (mlov != null) {
							visitTypeMlovs.put(visitTypeId, mlov);
							visitTypeCode = mlov.getCode();
						}
					}

					// The start button appears only for the EVISIT visit type and only while the
					// EVISIT_ENABLED_FLAG config flag is on.
					if ((appointment.getIsCancelled() == null || !appointment.getIsCancelled())
							&& visitTypeCode.equals("EVISIT")
							&& DeviceUtilities.isConfigFlagEnable(Constants.EVISIT_ENABLED_FLAG)) {
						holder.startButton.setVisibility(View.VISIBLE);
						holder.startButton.setEnabled(true);

						holder.startButton
								.setTextColor(ContextCompat.getColor(
										context,
										R.color.row_action_disable_button_text_color));
						holder.startButton
								.setBackgroundResource(R.drawable.row_action_button_bg);
					}
				}

			} else {
				// Qikwell rows join date and time with a space and parse the result as dd/MM/yyyy
				// HH:mm; the separate date view is hidden and the formatted date goes in the
				// clinicAddress view.
				QikwellAppointment appointment = (QikwellAppointment) item;

				holder.patientName.setText(appointment.getPatient_name()
						+ "'s Appointment");
				holder.doctorName.setText("With " + appointment.getDoctor());
				holder.date.setVisibility(View.GONE);

				holder.clinicAddress.setText(DeviceUtilities.changeDateFormat(
						appointment.getDate() + " " + appointment.getTime(),
						"dd/MM/yyyy HH:mm",
						"dd MMM, yyyy hh:mm a"));
				holder.clinicAddress.setVisibility(View.VISIBLE);
				DeviceUtilities.strikeThroughText(holder.patientName, false);
				DeviceUtilities.strikeThroughText(holder.doctorName, false);
				DeviceUtilities.strikeThroughText(holder.clinicAddress, false);
				DeviceUtilities.strikeThroughText(holder.date, false);
				holder.statusText.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
			}

			// Applies to both appointment kinds and overrides the status and cancel visibility set
			// above.
			if (DeviceUtilities.isRubyApp(context)) {
				holder.statusText.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.GONE);
			}
		}

		// The listener is replaced on every bind so it captures this row's item and member; with
		// no member the click does nothing.
		holder.cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (member != null) {
					@SuppressWarnings("unused")
					final long patientId = member.getPersonId();

					if (item instanceof PatientAppointment) {
						PatientAppointment appointment = (PatientAppointment) item;

						// For patient appointments the number dialed is the secondary number of
						// the appointment's location.
						Location location = new Location()
								.getLocationByLocationId(appointment
										.getLocationId());
						final String number = location.getSecondary_number();

						DeviceUtilities.showConfirmationDialog(
								activity,
								context
										.getString(R.string.CancelAppointment),
								context
										.getString(R.string.QikwellCancelAppointmentMsg)
										+ " "
										+ number
										+ ".\n"
										+ context
												.getString(R.string.QikwellCancelAppointmentMsgSubpart),
								(context.getString(R.string.Call)),
								(context.getString(R.string.Dismiss)),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										DeviceUtilities.dialCall(activity,
												number);

									}
								}, null);
					} else {
						// For Qikwell appointments the number comes from the
						// QIKWELL_APPT_CAN_CONTACT configuration with an empty account code; if
						// the configuration or its value is missing, the dialog still opens with
						// an empty number.
						final AccountConfiguration config = new AccountConfiguration()
								.getAccountConfigurationByCodeAndAccountCode(
										"QIKWELL_APPT_CAN_CONTACT", "");

						String contactNumber = "";
						if (config != null && config.getValue() != null) {
							contactNumber = config.getValue();
						}

						final String number = contactNumber;
						DeviceUtilities.showConfirmationDialog(
								activity,
								context
										.getString(R.string.CancelAppointment),
								context
										.getString(R.string.QikwellCancelAppointmentMsg)
										+ " "
										+ number
										+ ".\n"
										+ context
												.getString(R.string.QikwellCancelAppointmentMsgSubpart),
								(context.getString(R.string.Call)),
								(context.getString(R.string.Dismiss)),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										DeviceUtilities.dialCall(activity,
												number);
									}
								}, null);

					}
				}

			}
		});

		// Set on every row, but the button is only made visible on PatientAppointment rows, which
		// is what lets the cast below hold.
		holder.startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The progress dialog is dismissed on both the success and the error callback of
				// getMeetingDetails.
				final ProgressDialog dialog = DeviceUtilities
						.showProgressDialog(activity, "Loading meeting details...");
				((PatientAppointment) item).getMeetingDetails(context,
						new XtrObjectNotifyListener() {

							@Override
							public void notifyObjectOnSucess(Action object) {
								dialog.dismiss();
								// Once the meeting details load, the appointment's meeting id and
								// the member's first name are passed to the Zoom initializer.
								XtrZoomIntializer.checkAndIntializeZoom(activity,
										new MeetingServiceListener() {

											@Override
											public void onMeetingEvent(int meetingEvent,
													int errorCode, int internalErrorCode) {
												PrxLogger.i("TAG", "ZOOM, onMeetingEvent, meetingEvent = " + meetingEvent);
												PrxLogger.i("TAG", "ZOOM, onMeetingEvent, errorCode = " + errorCode);
												PrxLogger.i("TAG", "ZOOM, onMeetingEvent, internalErrorCode = " + internalErrorCode);

												// Every meeting event is logged; only the pair
												// meetingEvent 3 with errorCode 4 shows the toast.
												if (meetingEvent == 3 && errorCode == 4) {
													Toast.makeText(
															activity,
															"Version of ZoomSDK is too low!",
															Toast.LENGTH_LONG).show();
												}
											}
										}, ((PatientAppointment) item).getMeetingId(),
										member.getFname());
							}

							@Override
							public void notifyObjectOnError(Action object) {
								dialog.dismiss();
							}
						});

			}
		});

		return convertView;
	}

	/**
	 * One holder per inflated row, stored as the row's tag so recycled rows skip findViewById.
	 */
	final class AppointmentViewHolder {
		XtrTextView patientName, doctorName, clinicAddress, date, statusText;
		ImageView icon, nextImage;
		XtrButton cancelButton, startButton;
	}

}
