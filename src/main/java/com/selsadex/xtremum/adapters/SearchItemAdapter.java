/*
 * Backs a search-results list whose rows show doctors, care-team members, hospitals, ambulances,
 * laboratories or pharmacies, binding each row's text, weekday strip, image and buttons from the
 * SearchItem at that position. Items enter through setDoctorList or addItems, and both go through
 * filterAndAdd, which can skip doctors already in the care team. getView reuses one ViewHolder per
 * row view, clears and rebuilds its detail rows, and wires click handlers whose behaviour depends
 * on sourceFragmentName and the item type. Photos not held as bytes are fetched on a background
 * thread and come back through imageLoaded, which checks the row's tag before changing the view on
 * the UI thread.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.CareTeam;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;
import com.selsadex.xtremum.fragment.BookAppointmentFragment;
import com.selsadex.xtremum.fragment.CareTeamTabsFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.SearchByCareTeamFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to XtrImageHandler.GET_IMAGE as the listener, so imageLoaded receives the photo bytes
 * requested from getView.
 */
public class SearchItemAdapter extends BaseAdapter implements XtrImageHandler.ImageLoaderListener {
	/**
	 * Taken from the application context in the constructor; getView uses it to look up the gender
	 * value by id for Doctor and CareTeam rows.
	 */
	private DatabaseHandler dbHandler;
	/**
	 * Backing list for every row: replaced by setDoctorList, appended to by addItems, and shrunk
	 * by removeItems or by tapping the heart on a CareTeam row.
	 */
	private List<SearchItem> items;
	private Activity activity;
	private Context context;
	/**
	 * Simple class name of the screen that opened the search, always compared ignoring case. It
	 * decides filtering in filterAndAdd, which buttons Doctor and CareTeam rows show, and where
	 * the book button sends its result; null counts as the care-team case for button visibility.
	 */
	private String sourceFragmentName;
	/**
	 * Keys are Calendar day constants, so labels may repeat (T for Tuesday and Thursday, S for
	 * Saturday and Sunday) while keys keep the days apart; addWeekdayRow draws them in this map's
	 * iteration order.
	 */
	private HashMap<Integer, String> weekdayLabels;
	private Fragment fragment;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so code that runs
	 * later must capture its own view references.
	 */
	ViewHolder holder;
	LayoutInflater inflater;
	/**
	 * Read in getView: when true, Ambulance, Laboratory and Pharmacy rows show the book button and
	 * record the item's account code.
	 */
	private boolean praxifiedLab = false;
	/**
	 * Shared across rows: each getView call captures its current value for the book button, so it
	 * holds the account code of the last row that set it.
	 */
	private String accountCode;
	
	/**
	 * The activity's application context must be a CoreSystemContext, because the database handler
	 * is taken from it by cast; fragment is reached later through its parent fragment by the book
	 * button.
	 */
	public SearchItemAdapter(Activity activity, String sourceFragmentName, Fragment fragment) {
		this.items = new ArrayList<SearchItem>();
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.fragment = fragment;
		this.inflater = (LayoutInflater.from(context));
		this.sourceFragmentName = sourceFragmentName;
		weekdayLabels = new HashMap<Integer, String>();
		weekdayLabels.put(Calendar.SUNDAY, "S");
		weekdayLabels.put(Calendar.MONDAY, "M");
		weekdayLabels.put(Calendar.TUESDAY, "T");
		weekdayLabels.put(Calendar.WEDNESDAY, "W");
		weekdayLabels.put(Calendar.THURSDAY, "T");
		weekdayLabels.put(Calendar.FRIDAY, "F");
		weekdayLabels.put(Calendar.SATURDAY, "S");
		dbHandler = ((CoreSystemContext)context.getApplicationContext()).getDbHandler();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public boolean isPraxifiedLab() {
		return praxifiedLab;
	}

	public void setPraxifiedLab(boolean praxifiedLab) {
		this.praxifiedLab = praxifiedLab;
	}

	/**
	 * Replaces the contents; no change notification is sent from here.
	 */
	public void setDoctorList(ArrayList<SearchItem> doctorList) {
		items.clear();
		filterAndAdd(doctorList);
	}
	
	/**
	 * Appends after the existing rows with the same care-team filtering; items already present are
	 * not checked for again.
	 */
	public void addItems(ArrayList<SearchItem> doctorList) {
		filterAndAdd(doctorList);
	}
	
	/**
	 * Removes every element equal to one in the given list, by SearchItem equality; no change
	 * notification is sent from here.
	 */
	public void removeItems(List<SearchItem> doctorList) {
		items.removeAll(doctorList);
	}
	
	private void filterAndAdd(List<SearchItem> doctorList) {
		// Only the first element's type decides whether the whole list is filtered. Doctors
		// already in the care team are skipped, keyed the same way as elsewhere: numeric id for
		// Selsadex doctors, person ID otherwise. If the activity is not an XtrMasterScreen, this
		// branch adds nothing. An empty list takes the else branch and adds nothing.
		if(!TextUtils.isEmpty(sourceFragmentName) && sourceFragmentName.equalsIgnoreCase(SearchByCareTeamFragment.class.getSimpleName()) && doctorList.size() >0 && doctorList.get(0) instanceof Doctor) {
			for (SearchItem item : doctorList) {
				// For example, a doctor whose isFromSelsadex is true and whose id is 42 is looked
				// up as "42".
				String docId = item.isFromSelsadex() ? (item.getId() + "") : ((Doctor)item).getPersonID();
				if(activity instanceof XtrMasterScreen && !((XtrMasterScreen)activity).isDoctorAddedInCareTeam(docId)) {
					items.add(item);
				}
			}
		}
		else {
			items.addAll(doctorList);
		}
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so nothing can use ids to tell rows apart.
		return 0;
	}

	/**
	 * Caches a row's child views after the first inflate so recycled rows skip findViewById; it is
	 * stored as the row view's tag.
	 */
	private final class ViewHolder {
		TextView nameText;
		LinearLayout detailsLayout;
		LinearLayout weekdaysLayout;
		XtrImageButton addToCareTeamButton;
		ImageView profileImage;
		ImageView selsadexBadge;
		Button bookButton;
		Button callButton;
		XtrImageButton menuButton;
		TextView distanceText;
	}
	
	/**
	 * Appends one line of text in row_sub_text_style with a top margin of 5 passed through
	 * DeviceUtilities.convertPxToDp; getView uses it for specialization, area or city, fee and
	 * ambulance phone.
	 */
	private void addTextRow(LinearLayout container, String text) {
		XtrTextView headerText = new XtrTextView(context);
		headerText.setTextAppearance(context, R.style.row_sub_text_style);
		headerText.setCustomFont(context, "");
		headerText.setText(text);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DeviceUtilities.convertPxToDp(context, 5);
		headerText.setLayoutParams(params);
		container.addView(headerText);
	}
	
	/**
	 * Adds one label per weekday; a day whose Calendar constant is missing from weekdayIds is
	 * struck through and recoloured with section_text_color. For example, weekdayIds [2, 4] leaves
	 * M and W plain and strikes the other five.
	 */
	private void addWeekdayRow(LinearLayout container, ArrayList<Integer> weekdayIds) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DeviceUtilities.convertPxToDp(context, 5);
		// One LayoutParams instance is shared by all seven labels, since they all get the same
		// margins.
		params.setMargins(0, margin, margin, margin);
		for (Map.Entry<Integer, String> weekday : weekdayLabels.entrySet()) {
			Integer key = weekday.getKey();
			String value = weekday.getValue();
			XtrTextView weekdayView = new XtrTextView(context);
			weekdayView.setTextAppearance(context, R.style.row_sub_text_style);
			weekdayView.setCustomFont(context, "");
			weekdayView.setText(value);
			weekdayView.setLayoutParams(params);
			if(!weekdayIds.contains(key)) {
				weekdayView.setPaintFlags(weekdayView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				weekdayView.setTextColor(context.getResources().getColor(
						R.color.section_text_color));
			}
			container.addView(weekdayView);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String contactPhone;
		boolean isDoctorInCareTeam = false;
		String doctorId = "";
		String personId = "";
		String userId = "";
		String doctorName = "";
		long locationId = 0;
		String area;
		String city;
		String doctorSpecialization = "";
		String doctorConsultFee = "";
		String doctorEvisitFee = "";
		boolean hasPhoto = false;
		byte[] profileImageBytes = null;
		String gender = "";
		ArrayList<Integer> weekdays = null;
		boolean isFromSelsadex = false;
		ArrayList<Long> visitTypeId = null;

		// A new row view gets its ViewHolder once; later binds of the same view read it back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_searched_doctor_nch,
					null, false);
			holder = new ViewHolder();
			holder.nameText = ((TextView) convertView.findViewById(R.id.txtName));
			holder.distanceText = ((TextView) convertView.findViewById(R.id.txtDistance));
			holder.detailsLayout = ((LinearLayout) convertView.findViewById(R.id.lnrDetails));
			holder.weekdaysLayout = ((LinearLayout) convertView.findViewById(R.id.lnrWeekdays));
			holder.addToCareTeamButton = ((XtrImageButton) convertView.findViewById(R.id.imgAddToCareTeam));
			holder.bookButton = (Button) convertView.findViewById(R.id.btnBook);
			holder.callButton = (Button) convertView.findViewById(R.id.btnCall);
			holder.profileImage = ((ImageView) convertView.findViewById(R.id.imgNext));
			holder.selsadexBadge = ((ImageView) convertView.findViewById(R.id.imgIsSelsadex));
			holder.menuButton = ((XtrImageButton) convertView.findViewById(R.id.imgMenu));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.addToCareTeamButton.setTag(position);
		// A recycled row still holds the views added for its previous item, so both containers are
		// emptied before new rows are added.
		holder.detailsLayout.removeAllViews();
		holder.weekdaysLayout.removeAllViews();
		final SearchItem item = (SearchItem) getItem(position);
		contactPhone = getContactPhone(item);
		area = item.getArea();
		city = item.getCity();
		locationId = item.getLocationId();

		if (item instanceof Doctor) {
			Doctor doc = (Doctor) item;
			// The name is "Dr." followed directly by the first name, then a space and the last
			// name when present: first "F" and last "L" give "Dr.F L", and no first name gives
			// "Dr. L".
			doctorName = "Dr.";
			if (!DeviceUtilities.isNullOrEmpty(doc.getfNameDoctor())) {
				doctorName = "Dr." + doc.getfNameDoctor();
			}
			if (!DeviceUtilities.isNullOrEmpty(doc.getlNameDoctor())) {
				doctorName += " " + doc.getlNameDoctor();
			}

			doctorSpecialization = doc.getDoctorSpecialization();
			doctorConsultFee = doc.getDoctorConsultFee();
			doctorEvisitFee = doc.getDoctorEvisitFee();
			doc.getDistance();
			personId = doc.getPersonID();
			// This id keys the care-team lookup, the image view's tag, the booking extras and
			// deletion, so it must follow the same rule as filterAndAdd and imageLoaded.
			if(doc.isFromSelsadex()) {
				doctorId = doc.getDoctorID();
			}
			else {
				doctorId = personId;
			}
			hasPhoto = doc.isHasPhoto();
			profileImageBytes = doc.getProfileImageBytes();
			userId = doc.getUserID();
			gender = dbHandler.getMlovValueByMlovId(doc.getGenderId()+"");
			weekdays= doc.getWeekdays();
			isFromSelsadex = doc.isFromSelsadex();
			visitTypeId = doc.getVisitTypeId();
			isDoctorInCareTeam = ((XtrMasterScreen)activity).isDoctorAddedInCareTeam(doctorId);
		} 
		else if(item instanceof Ambulance || item instanceof Laboratory || item instanceof Pharmacy) {
			holder.addToCareTeamButton.setVisibility(View.INVISIBLE);
			doctorName = item.getName();
			holder.nameText.setText(doctorName);
			holder.bookButton.setVisibility(View.GONE);
			if(praxifiedLab) {
				locationId = item.getLocationId();
				accountCode	= item.getAccountCode();
				holder.bookButton.setVisibility(View.VISIBLE);
			}
			if(item instanceof Ambulance) {
				holder.menuButton.setVisibility(View.GONE);
				String cellPhone = ((Ambulance)item).getCellPhone();
				if(!DeviceUtilities.isNullOrEmpty(cellPhone)) {
					addTextRow(holder.detailsLayout, cellPhone);
				}
			}
		}
		else if (item instanceof Hospital) {
			holder.addToCareTeamButton.setVisibility(View.INVISIBLE);
			Hospital hospital = (Hospital) item;
			doctorName = item.getName();
			doctorSpecialization = hospital.getSpecialization();
			holder.bookButton.setVisibility(View.GONE);
		} else if (item instanceof CareTeam) {
			CareTeam careTeamDoc = (CareTeam) item;
			doctorName = "Dr." + careTeamDoc.getFname() + " "+ careTeamDoc.getLname();
			holder.nameText.setText(doctorName);
			doctorSpecialization = careTeamDoc.getSpecialization();
			doctorConsultFee = careTeamDoc.getDoctorConsultFee();
			doctorEvisitFee = careTeamDoc.getDoctorEvisitFee();
			if (careTeamDoc.isFromSelsadex()) {
				doctorId = careTeamDoc.getDoctorId() + "";
			} else {
				personId = careTeamDoc.getPersonId();
				doctorId = careTeamDoc.getPersonId();
			}
			profileImageBytes = careTeamDoc.getImageBytes();
			isFromSelsadex = careTeamDoc.isFromSelsadex();
			hasPhoto = careTeamDoc.isHasPhoto();
			userId = careTeamDoc.getUserId();
			gender = dbHandler.getMlovValueByMlovId(careTeamDoc.getGenderId()+"");
			visitTypeId = careTeamDoc.getVisitTypeId();
			isDoctorInCareTeam = true;
			
		}

		if(isDoctorInCareTeam) {
			holder.addToCareTeamButton.setImageResource(R.drawable.ic_heart_selected);
		}
		else {
			holder.addToCareTeamButton.setImageResource(R.drawable.ic_heart);
		}

		//Adding extra details to the view...
		if (!DeviceUtilities.isNullOrEmpty(doctorSpecialization)) {
			addTextRow(holder.detailsLayout, doctorSpecialization);
		}
		
		// Area takes priority over city, so at most one location line is added.
		if(!DeviceUtilities.isNullOrEmpty(area)) {
			addTextRow(holder.detailsLayout, area);
		} else if (!DeviceUtilities.isNullOrEmpty(city)) {
			addTextRow(holder.detailsLayout, city);
		}
		
		// Only the Doctor branch sets weekdays, so only doctor rows get a weekday strip.
		if(weekdays!=null && weekdays.size()>0) {
			addWeekdayRow(holder.weekdaysLayout, weekdays);
		}
		
		// Only the consult fee is displayed; the e-visit fee is carried only into the booking
		// extras.
		if (!DeviceUtilities.isNullOrEmpty(doctorConsultFee)) {
			addTextRow(holder.detailsLayout, context.getString(R.string.fee) + " " + doctorConsultFee);
		}
		// The distance is printed with no decimals, rounded by String.format, so 12.6 shows as
		// "13" followed by the kms string; zero or less hides the distance view.
		if (item.getDistance() > 0) {
			holder.distanceText.setVisibility(View.VISIBLE);
			holder.distanceText.setText(String.format("%.0f", item.getDistance())+ " " + activity.getString(R.string.kms));
		} else {
			holder.distanceText.setVisibility(View.GONE);
		}
		
		//Initializing click handlers for the buttons in the view...
		final String fnContactPhone = contactPhone;
		// Uses the phone captured at bind time; an empty one shows the option-unavailable toast
		// instead of the call dialog.
		holder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				clickedView.setSelected(false);
				if (!DeviceUtilities.isNullOrEmpty(fnContactPhone)) {
					DeviceUtilities.showCallConfirmationDialog(activity, fnContactPhone);
				} else {
					showNoOptionToast();
				}
			}
		});
		
		holder.nameText.setText(doctorName);
		// Doctor and CareTeam rows show book, heart and menu only when opened from the care-team
		// tabs, their type adapter, or with no source name; from any other source all four buttons
		// are hidden. Call stays hidden in both cases.
		if(item instanceof Doctor || item instanceof CareTeam){
			if(sourceFragmentName==null || sourceFragmentName.equalsIgnoreCase(CareTeamTabsFragment.class.getSimpleName()) || 
					sourceFragmentName.equalsIgnoreCase(CareTeamTabsFragment.CareTeamTypeAdapter.class.getSimpleName())) {
				holder.bookButton.setVisibility(View.VISIBLE);
				holder.addToCareTeamButton.setVisibility(View.VISIBLE);
				holder.callButton.setVisibility(View.GONE);
				holder.menuButton.setVisibility(View.VISIBLE);
			}
			else {
				holder.bookButton.setVisibility(View.GONE);
				holder.addToCareTeamButton.setVisibility(View.GONE);
				holder.callButton.setVisibility(View.GONE);
				holder.menuButton.setVisibility(View.GONE);
			}
		}
		// Final copies, so the anonymous listeners below keep this row's values even after the
		// shared fields and holder move on to other rows.
		final String intentDoctorId = doctorId;
		final String intentPersonId = personId;
		final String intentDoctorName = doctorName;
		final long intentLocationId = locationId;;
		final String intentUserId = userId;
		final String intentConsultFee = doctorConsultFee;
		final String intentEvisitFee = doctorEvisitFee;
		final ArrayList<Long> visitTypeIds = visitTypeId;
		final String intentAccountCode = accountCode;
		// Three outcomes by sourceFragmentName: from BookAppointmentFragment the chosen doctor
		// goes back as extras to the parent's target fragment and the screen backs out; from
		// LabOrderFragmentContainer the location and account code go to the parent
		// DoctorSearchFragment before it switches nested fragment; otherwise a new
		// BookAppointmentFragment opens inside the parent.
		holder.bookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearFocus();
				if(sourceFragmentName!=null && sourceFragmentName.equalsIgnoreCase(BookAppointmentFragment.class.getSimpleName())) {
					Intent data = new Intent();
					data.putExtra("doctorId", intentDoctorId);
					data.putExtra("personId",
							intentPersonId);
					data.putExtra("doctorName",
							intentDoctorName);
					data.putExtra("locationId",
							intentLocationId);
					data.putExtra("userId",
							intentUserId);
					data.putExtra("doctorConsultFee", intentConsultFee);
					data.putExtra("doctorEvisitFee", intentEvisitFee);
					
					if (visitTypeIds != null) {
						long[] visitTypeLong = new long[visitTypeIds.size()];

						// Converts the Long list to a long[] through its text form; for example
						// [3, 7] becomes {3, 7}.
						for (int i = 0; i < visitTypeIds.size(); i++) {
							String longValue = "" + visitTypeIds.get(i);
							visitTypeLong[i] = Long.parseLong(longValue);
						}
						data.putExtra(
								"visitTypeId",
								visitTypeLong);
					}

					// Calls the target fragment's onActivityResult directly with its stored
					// request code and RESULT_OK, then onBackPressed leaves the search screen.
					Fragment targetFrag = fragment.getParentFragment().getTargetFragment();
					targetFrag.onActivityResult(targetFrag.getTargetRequestCode(),Activity.RESULT_OK, data);
					activity.onBackPressed();
				}
				else if(sourceFragmentName!=null && sourceFragmentName.equalsIgnoreCase(LabOrderFragmentContainer.class.getSimpleName())) {
					((DoctorSearchFragment)fragment.getParentFragment()).setLocationId(intentLocationId);
					((DoctorSearchFragment)fragment.getParentFragment()).setAccountCode(intentAccountCode);
					((IParentFragmentController)fragment.getParentFragment()).switchBetweenNestedFragment(new Fragment());
				}
				else {
					// This local shadows the fragment field, so the next statement reaches the
					// field through SearchItemAdapter.this.
					BookAppointmentFragment fragment = new BookAppointmentFragment(
							SearchItemAdapter.class.getSimpleName(),
							intentDoctorId, intentPersonId, intentDoctorName,
							intentLocationId, intentUserId,
							intentConsultFee, intentEvisitFee, visitTypeIds);
					((IParentFragmentController)SearchItemAdapter.this.fragment.getParentFragment()).switchBetweenNestedFragment(fragment);
				}
			}
		});

		holder.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the phone from the item at tap time rather than using the copy captured at
				// bind time.
				String contactPhone = getContactPhone(item);
				// The menu dialog opens only if the item has a phone or an email; its click
				// handler then dispatches by the tapped view's id.
				if(DeviceUtilities.isNullOrEmpty(contactPhone) && DeviceUtilities.isNullOrEmpty(item.getEmail())) {
					showNoOptionToast();
				} else {
					((XtrMasterScreen)activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCTOR_SEARCH_MENU_DAILOG, item, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int clickedId = v.getId();
							// Doctors keep the number in getCell_phone and other items in
							// getCellPhone, the same split as getContactPhone.
							String cellPhone = item instanceof Doctor ? ((Doctor)item).getCell_phone() : item.getCellPhone();
							if(clickedId == R.id.lnrCallDoctor) {
								if(!DeviceUtilities.isNullOrEmpty(cellPhone)) 
									DeviceUtilities.showCallConfirmationDialog(activity, cellPhone);
							}
							else if(clickedId == R.id.lnrWriteReview) {
								// Writing a review has no action here.
							}
							else if(clickedId == R.id.lnrSendEmail) {
								DeviceUtilities.sendEmail(activity, "", "", new String[]{item.getEmail()});
							}
							else if(clickedId == R.id.rltSendSms) {
								if(!DeviceUtilities.isNullOrEmpty(cellPhone)) {
									DeviceUtilities.sendSms(activity, cellPhone);
								}
							}
						}
					});
				} 
			}
		});
		
		// The tag ties this image view to doctorId, so imageLoaded can tell whether the row was
		// rebound to another item before the download finished.
		holder.profileImage.setTag(doctorId);
		// Without stored bytes a placeholder is shown by type first; gender text other than "Male"
		// picks the female placeholder, and empty gender picks the male one.
		if (profileImageBytes == null) {
			if (item instanceof Doctor || item instanceof CareTeam) {
				if (!DeviceUtilities.isNullOrEmpty(gender) && !gender.equals("Male")) {
					holder.profileImage.setImageResource(R.drawable.ic_placeholder_female_doctor);
				} else {
					holder.profileImage.setImageResource(R.drawable.ic_placeholder_male_doctor);
				}
			}
			else {
				if(item instanceof Ambulance) {
					holder.profileImage.setImageResource(R.drawable.ic_placeholder_ambulance);
				}
				else if(item instanceof Hospital) {
					holder.profileImage.setImageResource(R.drawable.ic_placeholder_hospital);
				}
				else if(item instanceof Laboratory) {
					holder.profileImage.setImageResource(R.drawable.ic_placeholder_lab);
				}
				else if(item instanceof Pharmacy) {
					holder.profileImage.setImageResource(R.drawable.ic_placeholder_pharmacy);
				}
			}
			// Only the Doctor and CareTeam branches set hasPhoto, so only those rows fetch a
			// photo.
			if (hasPhoto) {
				// Captured for this row so the background thread targets this row's view rather
				// than whatever the shared holder field points to later.
				final ImageView rowProfileImage = holder.profileImage;
				// Each bind of a row that has a photo but no stored bytes starts a new thread; the
				// fetched bytes come back through imageLoaded.
				new Thread(new Runnable() {

					@Override
					public void run() {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userId", intentUserId);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						XtrImageHandler.GET_IMAGE(context, "user", intentUserId,
								"photo", null, rowProfileImage,
								item, SearchItemAdapter.this);
					}
				}).start();
			}
		}
		else {
			// Stored bytes are decoded on the UI thread; if decoding returns null the image view
			// is left as it was.
			Bitmap bitmap = BitmapFactory.decodeByteArray(profileImageBytes, 0,
					profileImageBytes.length);
			if (bitmap != null) {
				holder.profileImage.setImageBitmap(bitmap);
			}
		}

		// The badge is shown only for Doctor items, not for CareTeam items even when they are from
		// Selsadex.
		if (item instanceof Doctor && isFromSelsadex) {
			holder.selsadexBadge.setVisibility(View.VISIBLE);
		} else {
			holder.selsadexBadge.setVisibility(View.INVISIBLE);
		}
		
		// Captured at bind time, so a tap adds or deletes according to the state when the row was
		// drawn; notifyDataSetChanged then rebinds the rows so the heart shows the new state.
		final boolean isInCareTeamFinal = isDoctorInCareTeam;
		holder.addToCareTeamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (item instanceof Doctor) {
					Doctor doctor = (Doctor) item;
					if(isInCareTeamFinal) {
						((XtrMasterScreen)activity).deleteDoctorFromCareTeam(intentDoctorId);
					}
					else {
						((XtrMasterScreen)activity).addDoctorToCareTeam(doctor);
					}
				} else if (item instanceof CareTeam) {
					CareTeam careTeamDoc = (CareTeam) item;
					((XtrMasterScreen)activity).deleteDoctorFromCareTeam(intentDoctorId);
					// CareTeam rows also leave this adapter's list, while Doctor rows stay and
					// only change their heart.
					items.remove(careTeamDoc);
				}
				notifyDataSetChanged();
			}
			
		});
		return convertView;
	}
	
	/**
	 * Doctors use getCell_phone and every other item getCellPhone; the result may be null or
	 * empty, and callers test it with isNullOrEmpty.
	 */
	private static String getContactPhone(SearchItem searchItem) {
		String contactPhone = "";
		if(searchItem instanceof Doctor) {
			contactPhone = ((Doctor)searchItem).getCell_phone();
		}
		else {
			contactPhone = searchItem.getCellPhone();
		}
		return contactPhone;
	}

	@Override
	public void imageLoaded(final ImageView imageView, final byte[] imageBytes, final Object item) {
		if(item!=null){
			boolean fromSelsadex = false;
			String docPersId = "";
			String imageDocPersId = "";
			
			// Builds the same id as getView does (doctor ID for Selsadex doctors, person ID
			// otherwise), so it can be compared with the image view's tag. Any item that is not a
			// Doctor must be a CareTeam, or the cast throws.
			if(item instanceof Doctor) {
				Doctor doc = (Doctor) item;
				fromSelsadex = doc.isFromSelsadex();
				if(fromSelsadex) {
					docPersId = doc.getDoctorID();
				}
				else {
					imageDocPersId = doc.getPersonID();
					docPersId = imageDocPersId;
				}
			}
			else {
				CareTeam careTeamdoc = (CareTeam) item;
				fromSelsadex = careTeamdoc.isFromSelsadex();
				if(fromSelsadex) {
					docPersId = careTeamdoc.getDoctorId();
				}
				else {
					imageDocPersId = careTeamdoc.getPersonId();
					docPersId = imageDocPersId;
				}
				
			}
			
			// The tag was set to the doctor id in getView, so if the row was rebound to another
			// item the ids differ and nothing changes; for example tag "42" with item id "42"
			// applies the image. A null tag never matches.
			if(docPersId.equalsIgnoreCase((String)imageView.getTag())){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PrxLogger.i("TAG", "BITMAP, imageBytes = "+imageBytes);
						if(imageBytes!=null) {
							Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
							String gender = "";
							if(item instanceof Doctor){
								((Doctor) item).setProfileImageBytes(imageBytes);
								gender = ((Doctor) item).getGender();
							}
							PrxLogger.i("TAG", "BITMAP, imageBitmap = "+imageBitmap);
							if(imageBitmap!=null) {
								imageView.setImageBitmap(imageBitmap);
							}
							else {
								// Only Doctor supplies a gender here, so a CareTeam item whose
								// bytes fail to decode gets the male placeholder.
								if (!DeviceUtilities.isNullOrEmpty(gender) && !gender.equals("Male")) {
									imageView.setImageResource(R.drawable.ic_placeholder_female_doctor);
								} else {
									imageView.setImageResource(R.drawable.ic_placeholder_male_doctor);
								}
								PrxLogger.i("TAG", "BITMAP, in else = "+imageBitmap);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Shows the option_unavailable string as a toast when a row offers no phone or email for the
	 * tapped action.
	 */
	public void showNoOptionToast() {
		DeviceUtilities.showToastWithMessage(activity, context.getString(R.string.option_unavailable));
	}
	
}
