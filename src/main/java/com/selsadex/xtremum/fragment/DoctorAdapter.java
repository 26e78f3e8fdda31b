/*
 * Binds a list of doctor entries, each either a Doctor search result or a CareTeam member, to rows
 * that show a name, a photo, detail lines and action buttons. getView copies the fields of
 * whichever type the item is into shared local values. It then builds the display name, shows
 * cached photo bytes or a gender placeholder, adds the detail rows and wires the book, menu and
 * care-team heart buttons. Photos for Selsadex entries are fetched on a background thread and come
 * back through imageLoaded, which applies them only if the row is still tagged with the same id.
 * The list mutators do not refresh the view; only the heart handler calls notifyDataSetChanged
 * itself.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.CareTeam;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Mlov;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView renders only Doctor and CareTeam items; an item of any other type keeps the default
 * values, so its row shows just the bare "Dr." name and an empty location line.
 */
public class DoctorAdapter<T> extends BaseAdapter implements XtrImageHandler.ImageLoaderListener {
	private DatabaseHandler databaseHandler;
	/**
	 * Maps a prefix id to its MLOV display value, so each id found in the lookup is resolved once
	 * for the life of the adapter.
	 */
	private HashMap<String, String> prefixCache;
	/**
	 * Simple class name of the hosting screen; it is compared case-insensitively to choose which
	 * buttons show and what the book and heart buttons do.
	 */
	private String sourceFragmentName;
	/**
	 * Child fragment whose parent fragment handles the nested navigation and, when booking from a
	 * selection screen, leads to the target fragment that receives the result.
	 */
	private Fragment fragment;
	/**
	 * Set only while binding position 0 for an entry in the care team, and never cleared
	 * afterwards.
	 */
	private View firstRowElement;

	private final class ViewHolder {
		TextView nameText;
		LinearLayout detailsLayout;
		LinearLayout weekdaysLayout;
		Button bookButton;
		Button callButton;
		ImageButton addToCareTeamButton;
		ImageButton menuButton;
		XtrRoundedImageView imageView;
	}

	private List<T> doctorList = new ArrayList<T>();
	LayoutInflater inflater;
	/**
	 * Reassigned by every getView call, so any code that runs later has to copy what it needs from
	 * it into final locals.
	 */
	ViewHolder holder;
	private Context context;
	private Activity activity;

	public DoctorAdapter(Activity activity, String sourceFragmentName, Fragment fragment) {
		this.activity = activity;
		// The application context inflates rows and creates the detail text views, while the
		// activity is kept for the XtrMasterScreen casts and for posting work to the UI thread.
		this.context = activity.getApplicationContext();
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
		this.sourceFragmentName = sourceFragmentName;
		prefixCache = new HashMap<String, String>();
		databaseHandler = DatabaseHandler.getInstance(context);
	}

	@Override
	public int getCount() {
		return doctorList.size();
	}

	/**
	 * Setter method to set the doctor list
	 * 
	 * @param doctorList
	 */
	public void setDoctorList(List<T> doctorList) {
		// Keeps the caller's list object itself, so later adds and removes through this adapter
		// change that same list.
		this.doctorList = doctorList;
	}

	/**
	 * This method is used to add items to the existing list.
	 * 
	 * @param items
	 */
	public void addItems(List<T> items) {
		doctorList.addAll(items);
	}
	
	public void addItem(T item) {
		doctorList.add(item);
	}
	
	public void clearList() {
		doctorList.clear();
	}

	/**
	 * Matching relies on the items' equals method.
	 */
	public void removeItems(List<?> items) {
		doctorList.removeAll(items);
	}

	/**
	 * This method returns the item of a given index in list.
	 * 
	 * @param position
	 */
	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return doctorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Appends one text line under the name, styled as sub text, with a top margin of 5 converted
	 * through DeviceUtilities.
	 */
	private void addDetailRow(LinearLayout layout, String rowData) {
		XtrTextView txtRow = new XtrTextView(context);
		txtRow.setTextAppearance(context, R.style.row_sub_text_style);
		txtRow.setCustomFont(context, "");
		txtRow.setText(rowData);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DeviceUtilities.convertPxToDp(context, 5);
		txtRow.setLayoutParams(layoutParams);
		layout.addView(txtRow);
	}

	/**
	 * Returns the heart button of the first row if that entry was in the care team at its last
	 * bind, otherwise null or a view from an earlier bind.
	 */
	public View getFirstRowElement() {
		return firstRowElement;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated and its subviews are looked up once into a holder stored as the
		// view's tag; a recycled row reuses that holder.
		if (view == null) {
			view = this.inflater.inflate(R.layout.row_searched_doctor, null, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) view .findViewById(R.id.txtName);
			holder.detailsLayout = (LinearLayout) view .findViewById(R.id.lnrDetails);
			holder.weekdaysLayout = (LinearLayout) view .findViewById(R.id.lnrWeekdays);
			holder.addToCareTeamButton = (ImageButton) view .findViewById(R.id.imgAddToCareTeam);
			holder.bookButton = (Button) view .findViewById(R.id.btnBook);
			holder.callButton = (Button) view .findViewById(R.id.btnCall);
			holder.imageView = (XtrRoundedImageView) view.findViewById(R.id.imgNext);
			holder.menuButton = (ImageButton) view.findViewById(R.id.imgMenu);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// This Integer tag lets findViewWithTag further down locate this heart button for position
		// 0.
		holder.addToCareTeamButton.setTag(position);
		// A recycled row still holds the detail lines of its previous item, so they are removed
		// before new ones are added.
		holder.detailsLayout .removeAllViews();
		final Object item = getItem(position);
		String area = "";
		float distance = 0;
		String phoneNumber = "";
		String location = "";
		boolean isInCareTeam = false;
		String doctorConsultFee = "";
		String doctorEvisitFee = "";
		String gender = "";
		String userId = "0";
		String doctorId = "";
		String personId = "";
		// id used for the care team lookup and removal and to tag the loaded image
		String docId = "";
		long locationId = 0;
		ArrayList<Long > visitTypeId = null;
		byte[] profileImageBytes = null;
		boolean isFromSelsadex = false;

		String specialization = "";
		String organization = "";

		if (item instanceof Doctor) {
			Doctor doctor = (Doctor) item;
			specialization = doctor.getDoctorSpecialization();
			organization = doctor.getOrgan();
			distance = doctor.getDistance();
			if(doctor.isFromSelsadex()) {
				// Selsadex doctors are keyed by doctor id and others by person id. The same docId
				// drives the care team lookup, the removal on the heart button and the image tag,
				// so all three must stay consistent.
				doctorId = docId = doctor.getDoctorID();
				personId = "";
			} else {
				personId = docId = doctor.getPersonID(); 
				doctorId = "";
			}
			isInCareTeam = ((XtrMasterScreen) activity)
					.isDoctorAddedInCareTeam(docId);
			phoneNumber = doctor.getCell_phone();
			area = doctor.getArea();
			location = doctor.getLocation_name();
			profileImageBytes = doctor.getProfileImageBytes();
			isFromSelsadex = doctor.isFromSelsadex();
			doctor.isHasPhoto();
			userId = doctor.getUserID();

			doctorConsultFee = doctor.getDoctorConsultFee();
			doctorEvisitFee = doctor.getDoctorEvisitFee();
			gender = doctor.getGender();
			locationId = doctor.getLocationId();
			visitTypeId = doctor.getVisitTypeId();
		} else if (item instanceof CareTeam) {
			isInCareTeam = true;
			CareTeam doctor = (CareTeam) item;
			specialization = doctor.getSpecialization();
			organization = doctor.getOrgan();
			distance = doctor.getDistance();
			doctorConsultFee = doctor.getDoctorConsultFee();
			doctorEvisitFee = doctor.getDoctorEvisitFee();

			phoneNumber = doctor.getCellPhone();
			gender = ((CareTeam) item).getGender();
			if (DeviceUtilities.isNullOrEmpty(phoneNumber)) {
				holder.callButton.setVisibility(View.GONE);
			} else {
				holder.callButton.setVisibility(View.VISIBLE);
			}
			if(doctor.isFromSelsadex()) {
				if(doctor.isSearchOnline()) {
					personId = "";
					doctorId = docId = "" + doctor.getId();
				} else {
					doctorId = docId = doctor.getDoctorId();
					personId = "";
				}
			} else { 
				doctorId = "";
				personId = docId = doctor.getPersonId();
			}
			area = doctor.getArea();
			location = doctor.getLocation_name();
			profileImageBytes = doctor.getImageBytes();
			isFromSelsadex = doctor.isFromSelsadex();
			doctor.isHasPhoto();
			userId = doctor.getUserId();
			locationId = doctor.getLocationId();
			visitTypeId = doctor.getVisitTypeId();
		}

		// imageLoaded compares against this tag to drop a photo that arrives after the row has
		// been rebound to another entry.
		holder.imageView.setTag(docId);
		String doctorPrefixName = "Dr.";
		String doctorFirstName = "";
		String doctorlastName = "";
		if(item instanceof Doctor) {
			doctorFirstName = ((Doctor)item).getfNameDoctor();
			doctorlastName = ((Doctor)item).getlNameDoctor();
			String prefixId = ((Doctor)item).getPrefix_id(); 
			if (prefixCache.containsKey(prefixId)) {
				doctorPrefixName = prefixCache.get(prefixId);
			} else {
				if (!TextUtils.isEmpty(prefixId)) {
					// A prefix id that is not numeric makes Long.parseLong throw. When no MLOV is
					// found, the name keeps "Dr." and nothing is cached, so the lookup repeats on
					// the next bind.
					Mlov prefixMlov = Mlov.getHandler().getMlovByMlovId(Long.parseLong(prefixId));
					if (prefixMlov != null) {
						doctorPrefixName = prefixMlov.getValue();
						prefixCache.put(prefixId, doctorPrefixName);
					}
				}
			}
		} else if(item instanceof CareTeam) {
			doctorFirstName = ((CareTeam)item).getFname();
			doctorlastName = ((CareTeam)item).getLname();
		}
		// Only names that contain a dot are reformatted, so plain names keep their case.
		if (doctorFirstName.contains(".")) {
			doctorFirstName = formatInitials(doctorFirstName);
		}

		if (doctorlastName != null) {
			if (doctorlastName.contains(".")) {
				doctorlastName = formatInitials(doctorlastName);
			}
		} else {
			doctorlastName = "";
		}

		// For example, prefix "Dr.", first name "a.b." and an empty last name give "Dr. A.B." once
		// trim drops the trailing space.
		String doctorName = doctorPrefixName + " " + doctorFirstName + " " + doctorlastName;
		doctorName = doctorName.trim();
		final String name = doctorName;
		holder.nameText.setText(doctorName);
		if (isInCareTeam) {
			holder.addToCareTeamButton.setImageResource(R.drawable.ic_heart_selected);
			if (position == 0) {
				// The heart button is the row's only child tagged with this Integer, so that
				// button is what is returned here.
				firstRowElement = view.findViewWithTag(position);
			}
		} else {
			holder.addToCareTeamButton.setImageResource(R.drawable.ic_heart);
		}
		if (profileImageBytes == null) {
			if (DeviceUtilities.isNullOrEmpty(gender) || gender.equals("Male")) {
				holder.imageView.setImageResource(R.drawable.ic_placeholder_male_doctor);
			} else {
				holder.imageView.setImageResource(R.drawable.ic_placeholder_female_doctor);
			}
			
			// Only Selsadex entries without cached bytes fetch a photo. The fetch runs on a new
			// thread, the placeholder stays until imageLoaded replaces it, and a fetch starts on
			// every bind until bytes are cached.
			if(isFromSelsadex) {
				final String userIdForImage = userId;
				// Both values are copied into finals here because the holder field may point to
				// another row by the time the thread runs.
				final XtrRoundedImageView targetImageView = holder.imageView;
				new Thread(new Runnable() {

					@Override
					public void run() {
						JSONObject parentMessageJsonForImage = new JSONObject();
						try {
							parentMessageJsonForImage.put("userId", userIdForImage);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						XtrImageHandler.GET_IMAGE(context ,
								"user", userIdForImage,
								"photo", null, targetImageView, item, DoctorAdapter.this);
					}
				}).start();
			}
		} else {
			Bitmap bmp = BitmapFactory.decodeByteArray(profileImageBytes, 0, profileImageBytes.length);
			if (bmp != null) {
				holder.imageView.setImageBitmap(bmp);
			}
		}

		if (!DeviceUtilities.isNullOrEmpty(area)) {
			// For example, area "North" and location "City" become "North, City".
			location = area+", "+location;
		}
		if (!DeviceUtilities.isNullOrEmpty(specialization)) {
			if (!DeviceUtilities.isNullOrEmpty(organization)) {
				// The organization is appended in parentheses with no space, for example
				// "Surgery(Clinic)".
				specialization += "("+organization+")";
			}
			addDetailRow(holder.detailsLayout, specialization);
		}
		if (!DeviceUtilities.isNullOrEmpty(doctorConsultFee)) {
			addDetailRow(holder.detailsLayout, "INR " + doctorConsultFee);
		}
		// A distance of 0 or less adds no row. For example, 2345 becomes 2.345 and, through the
		// "#.0" pattern, "2.3 Km", while 800 shows as "800.0 Meter" from float's own formatting.
		if (distance > 0) {
			String distanceUnit = "";
			if (distance / 1000 >= 1) {
				distance = distance / 1000;
				DecimalFormat decimalFormat = new DecimalFormat("#.0");
				distanceUnit = decimalFormat.format(distance) + " Km";
			} else {
				distanceUnit = distance + " Meter";
			}
			addDetailRow(holder.detailsLayout, distanceUnit);
		}
		// The location line is added even when it is empty, so every row ends with one.
		addDetailRow(holder.detailsLayout, location);

		final String phone = phoneNumber;

		holder.callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!DeviceUtilities.isNullOrEmpty(phone)){
					DeviceUtilities.dialCall(activity, phone);
				}

			}
		});
		// Selection screens hide the book and heart buttons; on every screen the call button ends
		// up hidden, which overrides the choice made in the CareTeam branch.
		if(sourceFragmentName != null && (sourceFragmentName.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName()) || sourceFragmentName.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName()))) {
			holder.bookButton.setVisibility(View.GONE);
			holder.addToCareTeamButton.setVisibility(View.GONE);
			holder.callButton.setVisibility(View.GONE);
		} else {
			holder.bookButton.setVisibility(View.VISIBLE);
			holder.addToCareTeamButton.setVisibility(View.VISIBLE);
			holder.callButton.setVisibility(View.GONE);
		}
		// The click handlers run after this bind has finished, so they capture these per-row
		// copies instead of the mutable locals.
		final String doctorIdToPass = doctorId;
		final String personIdToPass = personId;
		final long locationIdToPass = locationId;
		final String userIdToPass = userId;
		final String doctorConsultFeeToPass = doctorConsultFee;
		final String doctorEvisitFeeToPass = doctorEvisitFee;
		final ArrayList<Long> visitTypeIdToPass = visitTypeId;
		holder.bookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.clearFocus();
				// When picking a doctor for booking, the choice goes back as a RESULT_OK intent to
				// the target fragment of the parent fragment, and the back press then closes this
				// list.
				if(sourceFragmentName != null && sourceFragmentName.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())) {
					final Intent intent = new Intent();
					intent.putExtra("doctorId", doctorIdToPass);
					intent.putExtra("personId", personIdToPass);
					intent.putExtra("doctorName", name);
					intent.putExtra("locationId", locationIdToPass);
					intent.putExtra("userId", userIdToPass);
					intent.putExtra("doctorConsultFee", doctorConsultFeeToPass);
					intent.putExtra("doctorEvisitFee", doctorEvisitFeeToPass);
					// Both getParentFragment and its target fragment must be set, or this chain
					// fails.
					final Fragment targetFragment = fragment.getParentFragment().getTargetFragment();
					targetFragment.onActivityResult(
							targetFragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
					activity.onBackPressed();
				} else {
					((XtrMasterScreen)activity).setButtonVisibility(View.GONE);
					// The local fragment here shadows the field, which is why the next call
					// reaches the field through DoctorAdapter.this.
					BookAppointmentFragment fragment = new BookAppointmentFragment(sourceFragmentName, doctorIdToPass, personIdToPass, name, locationIdToPass, userIdToPass, doctorConsultFeeToPass, doctorEvisitFeeToPass, visitTypeIdToPass);
					((IParentFragmentController)DoctorAdapter.this.fragment.getParentFragment()).switchBetweenNestedFragment(
							fragment);
				}
			}
		});

		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((XtrMasterScreen) activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCTOR_SEARCH_MENU_DAILOG, item, new View.OnClickListener() {
					
					@Override
					public void onClick (View v) {
						int id = v.getId();
						if (id == R.id.lnrCallDoctor) {
							// getContactPhone picks the phone getter by item type, and nothing is
							// shown when the number is empty.
							String phoneNumber = getContactPhone(item);
							if(!DeviceUtilities.isNullOrEmpty(phoneNumber)){
								DeviceUtilities.showCallConfirmationDialog(activity, phoneNumber);
							}
						} else if(id == R.id.lnrWriteReview) {
							// no action for writing a review
						} else if(id == R.id.lnrSendEmail) {
							// Any item that is not a CareTeam is cast to Doctor.
							final String email = item instanceof CareTeam? ((CareTeam)item).getEmail(): ((Doctor)item).getEmail();
							DeviceUtilities.sendEmail(activity, "", "", new String[]{email});
						} else if(id == R.id.rltSendSms) {
							String phoneNumber = getContactPhone(item);
							if(!DeviceUtilities.isNullOrEmpty(phoneNumber)){
								DeviceUtilities.sendSms(activity, phoneNumber);
							}
						}
					}
				});
			}
		});

		// This state is fixed at bind time; notifyDataSetChanged after a click rebinds the rows,
		// and the bind asks the activity again for the current care-team state.
		final boolean inCareTeam = isInCareTeam;
		final String careTeamDoctorId = docId;
		holder.addToCareTeamButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (item instanceof Doctor) {
					Doctor doctor = (Doctor) item;
					// A Doctor already in the care team is removed by the same docId used for the
					// lookup; otherwise it is added.
					if (inCareTeam) {
						((XtrMasterScreen) activity)
								.deleteDoctorFromCareTeam(careTeamDoctorId);
					} else {
						((XtrMasterScreen) activity).addDoctorToCareTeam(doctor);
						if(sourceFragmentName != null && sourceFragmentName.equalsIgnoreCase(ByDoctorCareTeamSearchFragment.class.getSimpleName())) {
							((XtrMasterScreen) activity).backPressed();
						}
					}
				} else if (item instanceof CareTeam) {
					CareTeam doctor = (CareTeam) item;
					((XtrMasterScreen) activity)
					.deleteDoctorFromCareTeam(careTeamDoctorId);
					// Every CareTeam item counts as a member, so once deleted it is also dropped
					// from this list before the refresh.
					doctorList.remove(doctor);
				}
				
				// Rebinds all rows so the heart icons and the list contents match the new
				// care-team state.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Splits on dots and uppercases each piece that is one character after trimming, restoring its
	 * dot. For example, "a.b. lee" splits into "a", "b" and " lee", giving "A.B. lee"; longer
	 * pieces are joined without their dots.
	 */
	private final static String formatInitials(String name) {
		String initials = "";
		String[] tempName = name.split("\\.");
		for (int i = 0; i < tempName.length; i++) {
			String temp = tempName[i];
			if (temp.trim().length() == 1) {
				temp = tempName[i].trim().toUpperCase() + ".";
			}
			initials += temp;
		}
		return initials;
	}

	/**
	 * Anything that is not a CareTeam is cast to Doctor, so other item types throw
	 * ClassCastException.
	 */
	private static String getContactPhone(Object object) {
		return object instanceof CareTeam ? ((CareTeam)object).getCellPhone(): ((Doctor)object).getCell_phone();
	}

	@Override
	public void imageLoaded(final ImageView imageView, final byte[] imageBytes,
			final Object item) {
		// The id is rebuilt with the same rules getView used for the image tag, so a match means
		// the row still shows this item.
		if (item != null) {
			String personId = "";
			if(item instanceof Doctor) {
				Doctor doctor = (Doctor) item;
				personId = doctor.isFromSelsadex()?doctor.getDoctorID():doctor.getPersonID();
			} else {
				CareTeam doctor = (CareTeam) item;
				personId = doctor.isFromSelsadex()?(doctor.isSearchOnline()? "" + doctor.getId() : doctor.getDoctorId()):doctor.getPersonId();
			}
			// A mismatch means the row was recycled for another entry while the fetch ran, so the
			// bytes are ignored and not cached on the item.
			if (personId.equalsIgnoreCase((String) imageView.getTag())) {
				// The views are touched only on the UI thread, since this callback may arrive from
				// the fetch thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PrxLogger.i("TAG", "BITMAP, imageBytes = "
								+ imageBytes);
						// The bytes are stored on the item, so its next bind decodes them directly
						// and starts no new fetch.
						if (imageBytes != null) {
							Bitmap imageBitmap = BitmapFactory.decodeByteArray(
									imageBytes, 0, imageBytes.length);
							String gender = "";
							if (item instanceof CareTeam) {
								((CareTeam) item).setImageBytes(imageBytes);
								gender = ((CareTeam) item).getGender();
							} else if(item instanceof Doctor) {
								((Doctor) item).setProfileImageBytes(imageBytes);
								gender = ((Doctor) item).getGender();
							}
							
							PrxLogger.i("TAG", "BITMAP, imageBitmap = "
									+ imageBitmap);
							// Bytes that do not decode to a bitmap fall back to the same gender
							// placeholder rule that getView uses.
							if (imageBitmap == null) {
								if (DeviceUtilities.isNullOrEmpty(gender) || gender.equals("Male")) {
									imageView.setImageResource(R.drawable.ic_placeholder_male_doctor);
								} else {
									imageView.setImageResource(R.drawable.ic_placeholder_female_doctor);
								}
								PrxLogger.i("TAG", "BITMAP, in else = "
										+ imageBitmap);
							} else {
								imageView.setImageBitmap(imageBitmap);
							}
						}
					}
				});
			}
		}

	}

}
