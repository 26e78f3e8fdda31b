/*
 * Shows one doctor's profile (name, specialty, address, fee, photo and linked clinics) and lets
 * the user call, book or toggle the doctor in the care team. onCreateView inflates the layout and
 * caches its views, and onActivityCreated then reads the fragment arguments, loads the Doctor and
 * fills those views, so it must run after onCreateView. Care-team state lives in the host
 * XtrMasterScreen, which every care-team call reaches by casting getActivity(). The "from"
 * argument, kept in sourceScreen, decides how booking hands off and what back navigation does.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.model.Doctor;
import com.selsadex.model.Location;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailsFragment extends BaseFragment implements View.OnClickListener,
		XtrHeaderView.HeaderViewActionListener {
	private ImageButton addToCareTeamButton;
	/**
	 * Whole clinic section, shown or hidden depending on whether any clinic is found;
	 * clinicListContainer inside it receives the individual rows.
	 */
	private LinearLayout clinicsContainer;
	private Button bookButton;
	private TextView clinicSectionLabel;
	/**
	 * Application context taken in onActivityCreated, used for the doctor lookup and for building
	 * detail rows and dividers.
	 */
	private Context context;
	private XtrHeaderView header;
	/**
	 * Kept from onCreateView so clinic rows can be inflated later in bindDoctorDetails.
	 */
	private LayoutInflater layoutInflater;
	private LinearLayout clinicListContainer;
	private Button callButton;
	private TextView nameText;
	private XtrRoundedImageView profileImage;
	private LinearLayout titleContainer;
	// Doctor object
	private Doctor doctor;
	private String doctorId;
	private String locationName;
	// Encoded profile image
	private byte[] imageBytes;
	private LinearLayout detailsContainer;
	/**
	 * Starts empty so the comparisons in onClick and onBack work when no "from" argument was
	 * given.
	 */
	private String sourceScreen = "";
	private Activity activity;
	/**
	 * Supplied from outside through setVisitTypeId and passed on to BookAppointmentFragment; stays
	 * null if the setter is never called.
	 */
	private ArrayList<Long> visitTypeIds;
	/**
	 * Bundle.getLong gives 0 when the "locationId" argument is absent.
	 */
	private long locationId;

	/**
	 * Returns a fragment without arguments; the caller must set arguments before it is attached,
	 * because onActivityCreated calls getArguments() without a null check.
	 */
	public static DoctorDetailsFragment newInstance() {
		return new DoctorDetailsFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		this.layoutInflater = inflater;	

		/*****  Inflate doctor details layout *****/
		View v  = inflater.inflate(R.layout.fragment_doctor_details , container,false);

		header = (XtrHeaderView) v.findViewById(R.id.inHeader);
		clinicListContainer = (LinearLayout)v.findViewById(R.id.lnrClinicListContainer);
		detailsContainer = (LinearLayout)v.findViewById(R.id.lnrDetails);
		callButton = (Button)v.findViewById(R.id.btnCall);
		bookButton = (Button)v.findViewById(R.id.btnBook);
		profileImage = (XtrRoundedImageView)v.findViewById(R.id.imgProfile1);
		clinicSectionLabel = (TextView)v.findViewById(R.id.txtClinicSectionLabel);
		titleContainer = (LinearLayout)v.findViewById(R.id.lnrTitleContainer);
		clinicsContainer = (LinearLayout)v.findViewById(R.id.lnrClinics);
		nameText = (TextView)v.findViewById(R.id.txtName);
		addToCareTeamButton = (ImageButton) v.findViewById(R.id.imgAddToCareTeam);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Requires the fragment to be attached; getActivity() returning null here would throw.
		context = activity.getApplicationContext();
		doctorId = getArguments().getString("selectedDoctorId");
		// Lookups below pass this id as a string built by concatenation, e.g. 42 becomes "42".
		locationId = getArguments().getLong("locationId");

		if (getArguments().containsKey("selectedDoctorLocation_name")) {
			locationName = getArguments().getString(
					"selectedDoctorLocation_name");

		}
		if (getArguments().containsKey("from")) {
			sourceScreen = getArguments().getString("from");
		}
		if (getArguments().containsKey("imageBytes")) {
			imageBytes = getArguments().getByteArray("imageBytes");
		}

		// Membership is read from the host activity before binding so the heart icon shows the
		// current state.
		boolean flag = false;
		flag = ((XtrMasterScreen) getActivity())
				.isDoctorAddedInCareTeam(doctorId);
		/*****  Get doctor details by selected doctor id and location id   *****/
		doctor = new Doctor().getDoctorByDoctorId(context, doctorId,
				"" + locationId);


		if (flag) {
			addToCareTeamButton.setImageResource(R.drawable.ic_heart_selected);
		} else {
			addToCareTeamButton.setImageResource(R.drawable.ic_heart);
		}
		/*****  Bind doctor details across details container  *****/
		bindDoctorDetails();

		// Header view configuration
		header.setAddress("");
		// Header callbacks come back to this fragment; only onBack does any work.
		header.setActionListener(this);

		/*****  Set listeners on all buttons   *****/
		bookButton.setOnClickListener(this);
		// All four views share the onClick switch, which branches on the view id.
		callButton.setOnClickListener(this);
		titleContainer.setOnClickListener(this);
		addToCareTeamButton.setOnClickListener(this);
		((XtrMasterScreen)getActivity()).addImageButton.setVisibility(View.GONE);
	}

	/** Method to bind doctor details with datas */
	private void bindDoctorDetails() {
		// With no doctor found, no rows, image or clinics are filled and the layout keeps its
		// defaults.
		if(doctor !=null){

			// No space follows "Dr.", so first name "X" and last name "Y" give "Dr.X Y"; an empty
			// last name leaves "Dr.X".
			String doctorName = "Dr." + doctor.getfNameDoctor();
			if (!TextUtils.isEmpty(doctor.getlNameDoctor()))
				doctorName = doctorName + " " + doctor.getlNameDoctor();
			nameText.setText(doctorName);

			String speciality = doctor.getDoctorSpecialization();
			String organ = doctor.getOrgan();

			if (!DeviceUtilities.isNullOrEmpty(speciality)) {

				if (!DeviceUtilities.isNullOrEmpty(organ)) {
					// Specialty "Cardiology" with organ "Heart" gives the row "Cardiology(Heart)";
					// the organ alone never produces a row.
					speciality = speciality + "(" + organ + ")";
				}
				addDetailRow(speciality);

			}

			// address
			String address = doctor.getLocation_name();
			// Falls back to the city when the doctor has no location name.
			if (DeviceUtilities.isNullOrEmpty(address)) {
				address = doctor.getCity();
			}
			addDetailRow(address);
			// A location name passed in the arguments overwrites the doctor's own and adds one
			// more row; addDetailRow skips it when it is null or empty.
			if (!DeviceUtilities.isNullOrEmpty(locationName)) {
				doctor.setLocation_name(locationName);
			}
			addDetailRow(locationName);
			if (!DeviceUtilities.isNullOrEmpty(doctor.getDoctorConsultFee())) {
				addDetailRow("INR " + doctor.getDoctorConsultFee());
			}
			PrxLogger.i("TAG", "BITMAP, imageBytes = " + imageBytes);
			String gender = doctor.getGender();
			// decodeByteArray returns null for bytes it cannot decode, which leads to the same
			// gender placeholder used when no bytes were given.
			if (imageBytes != null) {

				Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes,
						0, imageBytes.length);
				PrxLogger.i("TAG", "BITMAP, imageBitmap = " + imageBitmap);
				if (imageBitmap != null) {
					profileImage.setImageBitmap(imageBitmap);
					profileImage.postInvalidate();
				} else {
					if (DeviceUtilities.isNullOrEmpty(gender)
							|| gender.equals("Male")) {
						profileImage
						.setImageResource(R.drawable.ic_placeholder_male_doctor);						
					} else {
						profileImage
						.setImageResource(R.drawable.ic_placeholder_female_doctor);
					}
					PrxLogger.i("TAG", "BITMAP, in else = " + imageBitmap);
				}

			}
			else{
				if(DeviceUtilities.isNullOrEmpty(gender)|| gender.equals("Male")){
					profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
				}else{
					profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
				}
			}

			// Fetch clinic list related to the selected doctor
			String query = "select * from Location where location_id in  (select location_id from UserLocation where isDeleted = 0 and user_id = "
					+ doctor.getUserID() + ")";
			List list = new Location().getAll(query, true);
			if(list.size() > 0){

				clinicsContainer.setVisibility(View.VISIBLE);
				if (list.size() == 1) {
					// The label uses the singular string only for exactly one clinic, e.g. "1 "
					// plus CLINIC, and "3 " plus CLINICS otherwise.
					clinicSectionLabel.setText(list.size() + " "+getString(R.string.CLINIC));
				}
				else{
					clinicSectionLabel.setText(list.size() + " "+getString(R.string.CLINICS));
				}				
				for (int i = 0; i < list.size(); i++) {

					final Location location = Location.class
							.cast(list.get(i));

					View v = layoutInflater.inflate(
							R.layout.row_clinic_location, null);
					TextView address1 = (TextView) v
							.findViewById(R.id.txtClinicName);
					Button btnDirection = (Button) v
							.findViewById(R.id.btnDirection);

					// Non-empty parts are joined with commas: area "A", city "C", no state and
					// country "N" give "A,C,N"; without a country a trailing comma stays, as in
					// "A,C,".
					String str = "";
					if (!DeviceUtilities.isNullOrEmpty(location.getArea())) {
						str = str + location.getArea() + ",";
					}
					if (!DeviceUtilities.isNullOrEmpty(location.getCity())) {
						str = str + location.getCity() + ",";
					}
					if (!DeviceUtilities.isNullOrEmpty(location.getState())) {
						str = str + location.getState() + ",";
					}
					if (!DeviceUtilities.isNullOrEmpty(location.getCountry())) {
						str = str + location.getCountry();
					}
					address1.setText(str);

					// Final copy so the click listener can use the address as the map label.
					final String name = str;
					btnDirection.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							PrxLogger.i("TAG", "****** on direction clicked **");

							// Builds a maps query from the clinic's latitude and longitude with
							// the address in parentheses, and opens it with ACTION_VIEW.
							String uri = "http://maps.google.com/maps?q=loc:"
									+ location.getLatitude() + ","
									+ location.getLongitude() + " (" + name
									+ ")";
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW, Uri
									.parse(uri));
							startActivity(intent);
						}
					});

					clinicListContainer.addView(v);

					// Dividers go only between rows, so three clinics get two dividers; each is 1
					// dp high, converted to pixels for this device.
					if (i < list.size() - 1) {
						View subView = new View(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								DeviceUtilities.convertDpToPx(1, getActivity()));
						subView.setLayoutParams(params);
						subView.setBackgroundColor(getResources().getColor(
								R.color.list_divider_color));
						clinicListContainer.addView(subView);
					}

				}				
			}else{
				clinicsContainer.setVisibility(View.GONE);
			}
		}
	}


	public ArrayList<Long> getVisitTypeId() {
		return visitTypeIds;
	}

	public void setVisitTypeId(ArrayList<Long> visitTypeId) {
		this.visitTypeIds = visitTypeId;
	}


	/** Method to add row to doctor details */
	private void addDetailRow(String str) {
		// Null or empty text adds nothing, and rows are appended in call order, so the call order
		// in bindDoctorDetails sets the order on screen.
		if (!DeviceUtilities.isNullOrEmpty(str)) {
			XtrTextView textView = new XtrTextView(context);
			textView.setTextAppearance(context, R.style.row_sub_text_style);
			textView.setCustomFont(context, "");
			textView.setText(str);
			detailsContainer.addView(textView);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCall:
			if (doctor == null) {
				break;
			}

			// Prefers the cell phone and falls back to the work phone; a toast is shown when both
			// are empty.
			String phone = doctor.getCell_phone();
			if (DeviceUtilities.isNullOrEmpty(phone)) {
				phone = doctor.getWork_phone();
			}

			if (!DeviceUtilities.isNullOrEmpty(phone)) {
				DeviceUtilities.dialCall(getActivity(), phone);
			} else {
				DeviceUtilities.showToastWithMessage(activity,
						getString(R.string.NoContactAvailable));
			}

			break;

		case R.id.btnBook:
			if (doctor == null) {
				break;
			}

			final String doctorName = doctor.getfNameDoctor() + " "
					+ doctor.getlNameDoctor();

			// When opened from the appointment screen, the choice is delivered straight to the
			// parent fragment's target fragment with RESULT_OK and its own request code, and the
			// back press then returns to that screen.
			if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())) {
				Intent i = new Intent();
				i.putExtra("doctorId", doctorId);
				i.putExtra("personId",doctor.getPersonID());
				i.putExtra("doctorName", doctorName);
				i.putExtra("locationId", locationId);
				i.putExtra("userId",doctor.getUserID());
				i.putExtra("doctorConsultFee",doctor.getDoctorConsultFee());
				i.putExtra("doctorEvisitFee",doctor.getDoctorEvisitFee());

				final Fragment targetFragment = getParentFragment().getTargetFragment();
				targetFragment.onActivityResult(targetFragment.getTargetRequestCode(),
						Activity.RESULT_OK, i);

				activity.onBackPressed();

			} else {

				// Otherwise a new booking screen is pushed inside the parent, which must implement
				// IParentFragmentController or the cast fails.
				BookAppointmentFragment fragment = new BookAppointmentFragment(SearchDetailFragment.class.getSimpleName(),doctorId,doctor.getPersonID(), doctorName,locationId,doctor.getUserID(),doctor.getDoctorConsultFee(),doctor.getDoctorEvisitFee(),visitTypeIds);
				((IParentFragmentController) getParentFragment())
				.switchBetweenNestedFragment(fragment);
			}
			break;
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		// Toggles membership: an existing entry is removed and the empty heart shown, otherwise
		// the doctor is added and the filled heart shown.
		case R.id.imgAddToCareTeam:
			if (doctor != null) {
				boolean isdoctorExist = false;
				isdoctorExist = ((XtrMasterScreen) getActivity())
						.isDoctorAddedInCareTeam(doctorId);
				if (isdoctorExist) {
					((XtrMasterScreen) getActivity())
					.deleteDoctorFromCareTeam(doctorId);
					addToCareTeamButton
					.setImageResource(R.drawable.ic_heart);
				} else {
					((XtrMasterScreen) getActivity()).addDoctorToCareTeam(doctor);
					addToCareTeamButton
					.setImageResource(R.drawable.ic_heart_selected);
					// After an add from the doctor care-team search screen, the host navigates
					// back right away.
					if (null != sourceScreen
							&& sourceScreen
							.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class
									.getSimpleName())) {
						((XtrMasterScreen) getActivity()).backPressed();
					}
				}
			}
		default:
			break;
		}

	}

	/** {@inheritDoc} */
	@Override
	public void onProfileImageClick() {

	}

	/** {@inheritDoc} */
	@Override
	public void onAddressLabelClick() {

	}

	/** {@inheritDoc} */
	@Override
	public void onRightImageActionClick() {

	}

	/**
	 * The header's action buttons need no handling on this screen; their callbacks do nothing.
	 */
	@Override
	public void onRightImageExtraActionClick() {
	}

	@Override
	public void onLeftButtonActionClick() {

	}

	@Override
	public void onRightButtonActionClick() {

	}

	/** {@inheritDoc} */
	@Override
	public void onBack() {
		// Coming back to the care-team tabs restores the host's add button, which
		// onActivityCreated hid, and marks the care team as selected before the back press.
		if (null != sourceScreen
				&& sourceScreen
				.equalsIgnoreCase(CareTeamTabsFragment.class
						.getSimpleName())) {
			((XtrMasterScreen) getActivity()).addImageButton
			.setVisibility(View.VISIBLE);
			((XtrMasterScreen) getActivity()).careTeamSelected = true;
		}
		getActivity().onBackPressed();
	}

}
