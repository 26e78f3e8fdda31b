/*
 * Drives the home menu screen: it binds one row and divider per feature, shows rows named in the
 * account's tab-visibility configuration, and sends each tap to a nested fragment through the
 * parent container, to a menu fragment through the master screen, or to a separate activity. A
 * Google API client is rebuilt in onStart and disconnected in onStop, and its fused location
 * updates write the latitude and longitude fields that the emergency-call intent later reads. The
 * emergency path is gated first by the permissionGranted flag and then by a fine-location check;
 * granting through requestPermission sets the flag and re-enters the path. The patient guide row
 * caches a downloaded file, and this fragment receives the bytes as the download observer in
 * notifyFileData. onCreateView must bind the views before onActivityCreated wires listeners and
 * visibility onto them.
 */
package com.selsadex.ruby.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.ThingsToDoActivity;
import com.selsadex.ThingsToDoFragment;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.UserLocationUtil;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.fragment.AppPermissionHelperFragment;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.Member;
import com.selsadex.model.PushNotification;
import com.selsadex.model.ReminderTime;
import com.selsadex.model.ServiceType;
import com.selsadex.model.ToolTip;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.ruby.AwardsActivity;
import com.selsadex.ruby.InitiatingEmergencyCallActivity;
import com.selsadex.ruby.NewsAndUpdateWithFacebookFeedsActivity;
import com.selsadex.ruby.R;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;
import com.selsadex.xtremum.fragment.BookAppointmentFragment;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.EmergencyServiceFragment;
import com.selsadex.xtremum.fragment.FeedbackFragment;
import com.selsadex.xtremum.fragment.GetPastHealthRecordFragment;
import com.selsadex.xtremum.fragment.HomeContainerFragment;
import com.selsadex.xtremum.fragment.PaymentFragment;
import com.selsadex.xtremum.fragment.UpcomingEventsFragment;
import com.selsadex.xtremum.fragment.UpcomingEventsFragment1;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click, location, connection, download, header-action, nested-navigation and
 * preference listener, so every callback below lands on this one instance.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		XtrFileDownloadObserver, XtrHeaderView.HeaderViewActionListener,
		IParentFragmentController, PropertyChangeListener {

	/**
	 * Simple class name, used as the log tag for the permission messages.
	 */
	private final String logTag = HomeFragment.class.getSimpleName();

	/**
	 * Each feature row pairs with the divider of the same prefix declared below; the
	 * tab-visibility switch turns on both together.
	 */
	private LinearLayout findDoctorLayout, patientGuideLayout, servicesLayout,
			contactUsLayout, bookAppointmentLayout, payBillsLayout,
			newsUpdateLayout, emergencyContactLayout, awardsLayout, shareLayout,
			feedbackLayout, healthRecordsLayout, organLayout;

	private View findDoctorDivider, patientGuideDivider, servicesDivider,
			contactUsDivider, bookAppointmentDivider, payBillsDivider,
			newsUpdateDivider, emergencyContactDivider, awardsDivider,
			shareDivider, feedbackDivider, healthRecordsDivider, organDivider;

	private XtrHeaderView headerView;
	private FileManager fileManager;
	private ProgressDialog progressDialog;
	private SharedPreferenceManager preferenceManager;
	private Activity hostActivity;
	private Context context;

	/**
	 * Reset to 0 each time the tooltip runnable fires.
	 */
	private int toolTipCount = 0;
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructed
	 * the fragment; it carries both the 2 second tooltip delay and the 30 second location wait.
	 */
	private Handler handler = new Handler();
	private UserLocationUtil userLocationUtil = new UserLocationUtil();
	/**
	 * Starts false and is set true only by the grant callback in requestPermission, so the first
	 * emergency tap always goes through the permission helper.
	 */
	private boolean permissionGranted = false;
	private ArrayList<Member> members = new ArrayList<Member>();

	/**
	 * Shows the home tooltips only while the master screen's currentPage is 0; it casts
	 * hostActivity, which is assigned only in onActivityCreated.
	 */
	Runnable toolTipRunnable = new Runnable() {

		@Override
		public void run() {
			if (((XtrMasterScreen) hostActivity).currentPage == 0) {
				toolTipCount = 0;
				ArrayList<ToolTip> toolTips = new ToolTip()
						.getToolTips(HomeFragment.class.getSimpleName());
				showToolTips(toolTips);
			}
		}
	};

	/**
	 * Removing before posting restarts the delay, so calls at 0 ms and 1500 ms produce one run at
	 * 3500 ms rather than two runs.
	 */
	public void showToolTip() {
		handler.removeCallbacks(toolTipRunnable);
		handler.postDelayed(toolTipRunnable, 2000);
	}

	/**
	 * Notification badge text view; onResume hides it.
	 */
	private XtrTextView notificationCountText;

	/**
	 * Only looks up and stores the views; click listeners and visibility are applied later in
	 * onActivityCreated, which relies on these fields being bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		contentView = inflater.inflate(R.layout.fragment_home, container, false);

		notificationCountText = (XtrTextView) contentView
				.findViewById(R.id.txtNotificatioCount);
		headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
		findDoctorLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrFindDoctor);
		patientGuideLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrPatientGuide);
		servicesLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrServices);
		contactUsLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrContactUs);
		bookAppointmentLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrBookAppointment);
		payBillsLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrPayBills);
		emergencyContactLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrEmergencyContact);
		awardsLayout = (LinearLayout) contentView.findViewById(R.id.lnrAwards);
		feedbackLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrFeedback);
		shareLayout = (LinearLayout) contentView.findViewById(R.id.lnrShare);
		healthRecordsLayout = (LinearLayout) contentView
				.findViewById(R.id.lnrGetHealthRecords);
		organLayout = (LinearLayout) contentView.findViewById(R.id.lnrOrgan);
		this.findDoctorDivider = contentView
				.findViewById(R.id.lnrFindDoctorListDivider);
		this.patientGuideDivider = contentView
				.findViewById(R.id.lnrPatientGuideListDivider);
		this.servicesDivider = contentView
				.findViewById(R.id.lnrServicesListDivider);
		this.contactUsDivider = contentView
				.findViewById(R.id.lnrContactUsListDivider);
		this.bookAppointmentDivider = contentView
				.findViewById(R.id.lnrBookAppointmentListDivider);
		this.payBillsDivider = contentView
				.findViewById(R.id.lnrPayBillsListDivider);
		this.emergencyContactDivider = contentView
				.findViewById(R.id.lnrEmergencyContactListDivider);
		this.awardsDivider = contentView
				.findViewById(R.id.lnrAwardsListDivider);
		this.feedbackDivider = contentView
				.findViewById(R.id.lnrFeedbackListDivider);
		this.shareDivider = contentView.findViewById(R.id.lnrShareListDivider);
		this.healthRecordsDivider = contentView
				.findViewById(R.id.lnrGetHealthRecordsListDivider);
		this.organDivider = contentView.findViewById(R.id.lnrOrganListDivider);
		this.newsUpdateLayout=(LinearLayout)contentView.findViewById(R.id.lnrNewsUpdate);
		this.newsUpdateDivider=contentView.findViewById(R.id.lnrNewsUpdateListDivider);

		return contentView;
	}

	/**
	 * Builds a new client on every start, because onStop disconnects the old one; connect()
	 * returns before the connection is made, and onConnected then starts location updates.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The result code is used only in the error toast text.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());

		if (userLocationUtil.servicesConnected(getActivity())) {
			googleApiClient = new GoogleApiClient.Builder(appContext)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			googleApiClient.connect();
		} else {
			// When services are unavailable, no client is built and googleApiClient keeps its
			// earlier value, null on the first start; the emergency path checks for null before
			// fetching a location.
			Toast.makeText(appContext,
					"Google Play Service Error " + resultCode,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Caches the host activity and its application context, registers for preference changes,
	 * fills the header address, and wires every row's click to onClick.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.hostActivity = getActivity();
		this.context = hostActivity.getApplicationContext();

		preferenceManager = SharedPreferenceManager
				.getPreferenceManagerInstance(getActivity());
		// Paired with removeChangeListener in onDestroyView so the preference manager does not
		// keep calling a destroyed view.
		preferenceManager.addChangeListener(this);

		setAddress();

		headerView.showLeftImageTextView(true);
		headerView.setRightImageExtraAction(R.drawable.ic_menu_upcoming_event);
		headerView.setActionListener(this);

		newsUpdateLayout.setOnClickListener(this);
		findDoctorLayout.setOnClickListener(this);
		patientGuideLayout.setOnClickListener(this);
		servicesLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		bookAppointmentLayout.setOnClickListener(this);
		payBillsLayout.setOnClickListener(this);
		emergencyContactLayout.setOnClickListener(this);
		awardsLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		healthRecordsLayout.setOnClickListener(this);
		fileManager = FileManager.getFileManagerInstance(getActivity());
		organLayout.setOnClickListener(this);

		// Must be set before startLocationUpdates runs; fragment lifecycle order calls
		// onActivityCreated before onStart, so onConnected sees it assigned.
		locationRequest = UserLocationUtil.getLocationRequest();

		// Tapping the header's left image enters the emergency-call path rather than onClick.
		headerView.leftImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectForEmergencyCall();
			}
		});

		// Request code 101 for call permission; onRequestPermissionsResult acts only on 100, so a
		// result for this code changes nothing there, and this block only logs when the permission
		// is already held.
		if (DeviceUtilities.checkIsPermissionGranted(getActivity(),
				Manifest.permission.CALL_PHONE,
				101)) {
			PrxLogger.d(logTag, "onActivityCreated: CALL PERMISSION GRANTED");
		}

		// Sets the organ row from the config flag; the tab-visibility loop below can still turn it
		// visible. For example, with the flag off and "Pledge_to_Donate_Organ" in the list, the
		// row ends up VISIBLE.
		if (DeviceUtilities
				.isConfigFlagEnable("ENABLE_ORGAN_DONATION"))
			organLayout.setVisibility(View.VISIBLE);
		else
			organLayout.setVisibility(View.GONE);

		// The loop only ever makes rows visible, so a row whose code is absent keeps the
		// visibility set by the layout; unknown codes are ignored, duplicates just repeat the same
		// call, and a null list leaves every row as inflated.
		List<String> accountConfigurationArrayListByCode = new AccountConfiguration()
				.getAccountConfigurationArrayListByCode("TAB_VISIBILITY",
						Constants.enterpriseCode);
		if (accountConfigurationArrayListByCode != null) {
			for (int i = 0; i < accountConfigurationArrayListByCode.size(); i++) {
				String valueName = accountConfigurationArrayListByCode.get(i)
						.toString();
				PrxLogger.d("", valueName);
				switch (valueName) {
				case "Find_Doctor":
					findDoctorLayout.setVisibility(View.VISIBLE);
					findDoctorDivider.setVisibility(View.VISIBLE);
					break;
				case "Patient_Guide":
					patientGuideLayout.setVisibility(View.VISIBLE);
					patientGuideDivider.setVisibility(View.VISIBLE);
					break;
				case "Hospital_Services":
					servicesLayout.setVisibility(View.VISIBLE);
					servicesDivider.setVisibility(View.VISIBLE);
					break;
				case "Contact_Us":
					contactUsLayout.setVisibility(View.VISIBLE);
					contactUsDivider.setVisibility(View.VISIBLE);
					break;
				case "Book_Appointment":
					bookAppointmentLayout.setVisibility(View.VISIBLE);
					bookAppointmentDivider.setVisibility(View.VISIBLE);
					break;
				case "View_Hospital_Bills":
					payBillsLayout.setVisibility(View.VISIBLE);
					payBillsDivider.setVisibility(View.VISIBLE);
					break;
				case "Emergency_Contact":
					emergencyContactLayout.setVisibility(View.VISIBLE);
					emergencyContactDivider.setVisibility(View.VISIBLE);
					break;
				case "Awards":
					awardsLayout.setVisibility(View.VISIBLE);
					awardsDivider.setVisibility(View.VISIBLE);
					break;
				case "Feedback":
					feedbackLayout.setVisibility(View.VISIBLE);
					feedbackDivider.setVisibility(View.VISIBLE);
					break;
				case "Share":
					shareLayout.setVisibility(View.VISIBLE);
					shareDivider.setVisibility(View.VISIBLE);
					break;
				case "Import_Past_health_Data":
					healthRecordsLayout.setVisibility(View.VISIBLE);
					healthRecordsDivider.setVisibility(View.VISIBLE);
					break;
				case "Pledge_to_Donate_Organ":
					organLayout.setVisibility(View.VISIBLE);
					organDivider.setVisibility(View.VISIBLE);
					break;
				case "News_and_Update":
					newsUpdateLayout.setVisibility(View.VISIBLE);
					newsUpdateDivider.setVisibility(View.VISIBLE);
					break;

				}

			}

		}

	}

	/**
	 * Counts stored push notifications plus reminders whose canShow column is 1; the badge
	 * visibility set below does not depend on that count.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PrxLogger.i("TAG", "Home Fragment, onResume");

		LinkedList<PushNotification> pushNotificationLinkedList = new PushNotification()
				.getAll("", false);
		LinkedList<ReminderTime> reminders = new ReminderTime().getAll(
				" where canShow = 1", false);
		int notificationCount = pushNotificationLinkedList.size()
				+ reminders.size();
		// the notification count badge stays hidden
		notificationCountText.setVisibility(View.GONE);

	}

	/**
	 * Reads the selected area and city from preferences and sets them on the header on the UI
	 * thread, so it can be called from result callbacks; nothing happens while the fragment is
	 * detached.
	 */
	public void setAddress() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String AddressInHeader = UserLocationUtil
							.getSelectedAddressWithAreaAndCity(preferenceManager);

					headerView.setAddress(AddressInHeader);
				}
			});
		}
	}

	public void updateView(int counter) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Refreshes the header address after any result, whatever the request or result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PrxLogger.i("TAG", "ONACTIVITY, in DoctorSearch " + "requestCode = "
				+ requestCode + " resultCode = " + resultCode);
		setAddress();
	}

	/**
	 * Dispatches on the clicked view's id. Rows that swap a nested fragment cast
	 * getParentFragment() to HomeContainerFragment, so this fragment must be hosted inside one;
	 * menu-level targets go through the XtrMasterScreen host instead.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.imgSearch) {
			UpcomingEventsFragment upcomingEventsFragmentObj = new UpcomingEventsFragment();
			((XtrMasterScreen) getActivity())
					.switchMenuFragment(upcomingEventsFragmentObj);
		} else if (v.getId() == R.id.lnrFindDoctor) {
			Fragment fragment = null;

			// With no stored "CITY" value the user is sent to city selection first; otherwise the
			// doctor search opens with a DOCTOR search type and this fragment as target under code
			// 128.
			String city = preferenceManager.getStringValue(
					"CITY", null);
			if (city != null) {
				fragment = new DoctorSearchFragment();
				Bundle bundle = new Bundle();
				bundle.putString(
						"searchType",
						XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR
								.toString());
				fragment.setArguments(bundle);
				fragment.setTargetFragment(this, 128);

			} else {
				fragment = new com.selsadex.xtremum.fragment.CitySelectionFragment("");
			}

			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(fragment);

		} else if (v.getId() == R.id.lnrServices) {
			ServicesFragment servicesFragment = new ServicesFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(servicesFragment);

		} else if (v.getId() == R.id.lnrPatientGuide) {
			// Looks up the file URL for the "My Family" service type and takes everything after
			// the last '/' as the cache name, so ".../docs/guide.pdf" gives "guide.pdf". A null or
			// empty URL does nothing; a cached file is shown at once, otherwise a progress dialog
			// stays up until notifyFileData dismisses it.
			String url = ServiceType.getHandler().getImageUrlByServiceType(
					"My Family");

			if (url != null && !url.equals("")) {
				String fileName = url.substring(url.lastIndexOf('/') + 1,
						url.length());
				if (!fileManager.isFileExist(fileName)) {
					progressDialog = DeviceUtilities.showProgressDialog(
							getActivity(), "Please wait ...");
					new XtrDownloadFile().downLoadFileByS3URL(
							hostActivity.getApplicationContext(), fileName, url,
							this);
				} else {
					fileManager.decryptAndShowFile(fileName);
				}
			}
		} else if (v.getId() == R.id.lnrContactUs) {
			ContactUsLocationFragment contactUsLocationFragment = new ContactUsLocationFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(contactUsLocationFragment);

		} else if (v.getId() == R.id.lnrBookAppointment) {
			BookAppointmentFragment bookAppointmentFragment = new BookAppointmentFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(bookAppointmentFragment);

		} else if (v.getId() == R.id.lnrPayBills) {

			PaymentFragment paymentFragment = new PaymentFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(paymentFragment);

		} else if (v.getId() == R.id.lnrEmergencyContact) {
			EmergencyServiceFragment emergencyServiceFragment = new EmergencyServiceFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(emergencyServiceFragment);
		} else if (v.getId() == R.id.lnrAwards) {
			Intent awardsIntent = new Intent(getActivity(),
					AwardsActivity.class);
			// Clears activities above an existing instance and allows the start from a
			// non-activity task context.
			awardsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			awardsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(awardsIntent);
		} else if (v.getId() == R.id.imgLeft) {
			Intent topicalPageActivity = new Intent(getActivity(),
					ThingsToDoActivity.class);
			topicalPageActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			topicalPageActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tells the started activity which screen opened it.
			topicalPageActivity.putExtra("from", HomeFragment.class
					.getSimpleName());
			startActivity(topicalPageActivity);

		} else if (v.getId() == R.id.rltSubHeader) {
			// City selection opened from the sub-header goes through the master screen menu, with
			// this fragment as target under code 128.
			com.selsadex.xtremum.fragment.CitySelectionFragment citySelectionFragment = new com.selsadex.xtremum.fragment.CitySelectionFragment(
					"");
			citySelectionFragment
					.setTargetFragment(
							this,
							128);
			((XtrMasterScreen) getActivity())
					.switchMenuFragment(citySelectionFragment);
		} else if (v.getId() == R.id.lnrNewsUpdate) {
			Intent awardsIntent = new Intent(getActivity(),
					NewsAndUpdateWithFacebookFeedsActivity.class);
			awardsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			awardsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(awardsIntent);
			
		} else if (v.getId() == R.id.lnrFeedback) {
			FeedbackFragment feedbackFragment = new FeedbackFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(feedbackFragment);

		} else if (v.getId() == R.id.lnrShare) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Northfield Health Patient App");
			// Uses the configured SHARE_APP_LINK value when the entry and its value are both
			// non-null; otherwise the fixed store link is appended to the message.
			AccountConfiguration shareAppLink = new AccountConfiguration()
					.getAccountConfigurationByCodeAndEnterpriseCode(
							"SHARE_APP_LINK", Constants.enterpriseCode);
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Please click this link to install the app: "
									+ ((shareAppLink != null && shareAppLink
											.getValue() != null) ? shareAppLink
											.getValue()
											: "https://play.google.com/store/apps/details?id=com.selsadex.ruby"));

			startActivity(Intent.createChooser(sendIntent,
					"Share Northfield Health App"));


		} else if (v.getId() == R.id.lnrGetHealthRecords) {
			GetPastHealthRecordFragment getPastHealthRecordFragment = new GetPastHealthRecordFragment();
			((HomeContainerFragment) getParentFragment())
					.switchBetweenNestedFragment(getPastHealthRecordFragment);
		} else if (v.getId() == R.id.lnrOrgan) {
			// Token comes from preferences, and patient id and first name from the logged-in
			// member; with no logged-in member those fields keep whatever they held, 0 and null at
			// first, so the extra "patientId" would be "0".
			token = preferenceManager
					.getStringValue("TOKEN");
			Member loggedInMember = ((CoreSystemContext) appContext)
					.getFamilyMemberList(appContext).getLoggedInMember();
			if (loggedInMember != null) {
				patientId = loggedInMember.getPatientId();
				userName = loggedInMember.getFname();
			}

			String title = getString(R.string.pledge_to_donate_organ);

			Intent webViewActivity = new Intent(getActivity(),
					WebViewActivity.class);
			webViewActivity.putExtra("action", "LoadPDO");
			webViewActivity.putExtra("title", title);
			webViewActivity.putExtra("patientId", String.valueOf(patientId));
			webViewActivity.putExtra("userName", userName);
			webViewActivity.putExtra("token", token);
			webViewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(webViewActivity);
		}
	}

	/**
	 * Created in onStart and disconnected in onStop; latitude and longitude default to 0.0 and are
	 * written only by onLocationChanged and the delayed read in fetchLastLocation.
	 */
	private GoogleApiClient googleApiClient;
	private double latitude, longitude;
	private LocationRequest locationRequest;
	private long patientId;
	private String token, userName;

	/**
	 * Forwards to the parent container, so children using this fragment as controller swap screens
	 * the same way the rows do.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment fragment) {
		((HomeContainerFragment) getParentFragment())
				.switchBetweenNestedFragment(fragment);
	}

	/**
	 * The tagged overload takes no action here.
	 */
	@Override
	public void switchBetweenNestedFragment(Fragment fragment, String tag, boolean value) {
		
	}

	@Override
	public void notifyFileData(byte[] bytes, final String fileName) {
		// Null or empty data stores nothing and only dismisses the progress dialog. Showing the
		// file is posted to the UI thread and is skipped when the fragment is detached.
		if (bytes != null && bytes.length > 0) {
			// Stored encrypted under the same file name first, so the later decryptAndShowFile
			// call and any later tap on the row find the cached copy.
			fileManager.encryptAndAddFileInAppFolder(fileName, bytes);
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						fileManager.decryptAndShowFile(fileName);
					}
				});
			}
		} else if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Two gates apply in turn: the in-memory permissionGranted flag, then a fine-location check
	 * with request code 100. A false flag routes to requestPermission, whose grant callback sets
	 * the flag and calls back in here; a failed check starts nothing.
	 */
	public void redirectForEmergencyCall() {
		if (permissionGranted) {
			if (DeviceUtilities.checkIsPermissionGranted(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION,
					100)) {
				// The intent below takes latitude and longitude as they stand now; both are 0.0
				// until some location has been recorded. The fetch started here only updates the
				// fields later; without Play services there is no client to fetch with.
				if (googleApiClient != null)
					fetchLastLocation();
				Intent emergencyCallIntent = new Intent(hostActivity,
						InitiatingEmergencyCallActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("srcLatitude", latitude);
				bundle.putDouble("srcLongitude", longitude);
				emergencyCallIntent.putExtras(bundle);
				hostActivity.startActivity(emergencyCallIntent);
			}
		} else {
			requestPermission();
		}
	}

	/**
	 * A disconnected client is reconnected, and after 30000 ms the last known location is read
	 * once, stored in the fields and handed to the user-location task. A connected client starts
	 * periodic updates instead, which onLocationChanged stops after the first fix. Both branches
	 * dereference googleApiClient, so callers must hold a built client.
	 */
	private void fetchLastLocation() {
		if (!googleApiClient.isConnected()) {
			googleApiClient.connect();

			// give the client time to connect before reading the last known location
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (googleApiClient.isConnected()) {

						stopLocationUpdates();
						Location location = LocationServices.FusedLocationApi
								.getLastLocation(googleApiClient);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							PrxLogger.i("Tag",
									"LOCATION, in onLocationChanged, latitude  = "
											+ latitude);
							PrxLogger
									.i("Tag",
											"LOCATION, in onLocationChanged, longitude = "
													+ longitude);

							UserLocationUtil userLocationUtil = new UserLocationUtil();
							// Passes this fragment, the app context and the fresh fix to a new
							// UserLocationUtil task, started asynchronously.
							userLocationUtil.new AsyncTaskUserLocation(
									HomeFragment.this, appContext, location,
									true).execute();
						}
					}
				}
			}, 30000);
		} else {
			startLocationUpdates();
		}
	}

	/**
	 * Uses request code 100, the same code onRequestPermissionsResult handles. A denial only logs
	 * and leaves the flag false, so the next emergency tap asks again.
	 */
	public void requestPermission() {
		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
		DeviceUtilities.launchPermissionHelperFragment(hostActivity, permissions,
				100,
				new AppPermissionHelperFragment.PermissionCallback() {
					@Override
					public void onPermissionGranted(int requestCode) {
						PrxLogger.d(logTag, "onPermissionGranted: "
								+ requestCode);
						permissionGranted = true;
						redirectForEmergencyCall();
					}

					@Override
					public void onPermissionDenied(int requestCode) {
						PrxLogger
								.d(logTag, "onPermissionDenied: " + requestCode);
					}
				});
	}

	/**
	 * Removes updates only while connected, then disconnects before the superclass stop; the next
	 * onStart builds a new client.
	 */
	@Override
	public void onStop() {
		if (googleApiClient != null) {
			if (googleApiClient.isConnected()) {
				stopLocationUpdates();
			}
			googleApiClient.disconnect();
		}
		super.onStop();
	}

	/**
	 * Requires a connected client and a non-null locationRequest; fixes arrive in
	 * onLocationChanged on this fragment.
	 */
	private void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	/**
	 * Guarded so removal is only attempted on a connected client; the fused API rejects calls on
	 * one that is not connected.
	 */
	private void stopLocationUpdates() {
		if (googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					googleApiClient, this);
		}
	}

	/**
	 * Below Lollipop updates start at once; from Lollipop on they start only if the fine-location
	 * check passes, using request code 100.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				|| DeviceUtilities.checkIsPermissionGranted(getActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION,
						100)) {
			startLocationUpdates();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Single-shot: the first non-null fix is stored in the fields and updates are removed, so
	 * later movement is not tracked until updates start again.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			PrxLogger.i("Tag",
					"LOCATION, in onLocationChanged, latitude  = "
							+ location.getLatitude());
			PrxLogger.i("Tag",
					"LOCATION, in onLocationChanged, longitude = "
							+ location.getLongitude());
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			stopLocationUpdates();
		}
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

	/**
	 * The header's right image opens the things-to-do screen as a master-screen menu fragment.
	 */
	@Override
	public void onRightImageActionClick() {
		ThingsToDoFragment fragment = new ThingsToDoFragment();
		XtrMasterScreen activity = ((XtrMasterScreen) getActivity());
		activity.switchMenuFragment(fragment);
	}

	@Override
	public void onLeftButtonActionClick() {

	}

	@Override
	public void onRightButtonActionClick() {

	}

	/**
	 * Unregisters before the view is torn down, mirroring the registration in onActivityCreated.
	 */
	@Override
	public void onDestroyView() {
		preferenceManager.removeChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

	}

	/**
	 * Only request code 100 is handled: the first permission name is recorded in preferences as
	 * requested, and if the first result is granted a location fetch starts; every other code,
	 * including 101, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 100: {
			preferenceManager.addRequestedPermission(permissions[0]);

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				fetchLastLocation();
			}
		}
		}
	}

	/**
	 * The extra header action, whose icon is set in onActivityCreated, opens the upcoming-events
	 * screen through the master screen menu.
	 */
	@Override
	public void onRightImageExtraActionClick() {
		UpcomingEventsFragment1 fragment = new UpcomingEventsFragment1();
		XtrMasterScreen activity = ((XtrMasterScreen) getActivity());
		activity.switchMenuFragment(fragment);
	}

}
