/*
 * Shows the family members of the logged-in account in a list, and a tap either opens a
 * linked-records screen or prepares and opens a vendor web view. The mode comes from the
 * arguments. When "from" is ProfileFragment, help cards appear and a tap only hands the tapped
 * member to ViewLinkedHospitalMRNsFragment inside ProfileContainerFragment. Otherwise a tap starts
 * two independent asynchronous steps, vendor registration of the member and a vendor data request
 * for the doctor, which write the shared fields vendorUserId, accountUserVendorDataId and
 * locationVendorDataId; whichever finishes with what it needs calls openWebViewFragment. The
 * member list comes from XtrMasterScreen, either ready or delivered later through the list
 * observer callback.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.FamilyMemberAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FamilyListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		XtrListObserver {
	/**
	 * Set only by the two-argument constructor or restored from saved state; it stays 0 when the
	 * no-argument constructor is used and nothing was saved.
	 */
	private long doctorId;
	private long locationId;
	private FamilyMemberList familyList;
	private Context appContext;

	/**
	 * Backs both the adapter and onItemClick, so a tapped position indexes this same list.
	 */
	private ArrayList<Member> familyMembers;
	private FamilyMemberAdapter familyMemberAdapter;

	private Member selectedMember;
	private XtrListView memberListView;
	private ImageButton backButton;
	private TextView headerText;

	private Doctor doctor;
	private String accountUserVendorDataId;
	private String locationVendorDataId;

	/**
	 * Null until known; openWebViewFragment is called only after it is set, either from the
	 * selected member or from the registration callback.
	 */
	private String vendorUserId;

	private SharedPreferenceManager preferenceManager;
	private String email;
	private String fullName;
	private ProgressDialog progressDialog;

	private LinearLayout helpContainer;
	private LinearLayout helpView;
	private ScrollView scrollContainer;
	private XtrTextView helpInstructionText;

	String fromScreen = "";

	/**
	 * Needs the doctor and location ids up front; onSaveInstanceState stores them so that a
	 * fragment recreated through the no-argument constructor gets them back in onActivityCreated.
	 */
	public FamilyListFragment(final long doctorId, final long locationId) {
		this.doctorId = doctorId;
		this.locationId = locationId;
	}

	public FamilyListFragment() {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_family_list, container, false);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		memberListView = (XtrListView) view.findViewById(R.id.lstFamilyList);
		backButton = (ImageButton) view.findViewById(R.id.imgLeft);
		backButton.setImageResource(R.drawable.ic_back);
		backButton.setVisibility(View.VISIBLE);

		scrollContainer = (ScrollView) view.findViewById(R.id.svContainer);
		helpContainer = (LinearLayout) view.findViewById(R.id.lnrHelp);
		helpView = (LinearLayout) view.findViewById(R.id.lnrHelpView);
		helpInstructionText = (XtrTextView) helpView.findViewById(R.id.txtInstructionAbovebtnHelp);
		view.findViewById(R.id.lnrHelpViewTop).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The containsKey check keeps the constructor's ids when the bundle lacks them.
		if (savedInstanceState != null && savedInstanceState.containsKey("doctorId")) {
			doctorId = savedInstanceState.getLong("doctorId");
			locationId = savedInstanceState.getLong("locationId");
		}
		appContext = getActivity().getApplicationContext();
		// Looks the doctor up by ids converted to strings; the result may be null, and onItemClick
		// then skips the vendor data request.
		doctor = new Doctor().getDoctorByDoctorId(appContext, doctorId + "", locationId + "");
		familyMembers = new ArrayList<Member>();

		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(appContext.getResources().getString(R.string.please_wait));
		progressDialog.setMessage(appContext.getResources().getString(R.string.LoadingDetails));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		// There are three outcomes. A filled list is shown at once. A list still loading gets this
		// fragment subscribed, and updateOnChangeInList fills it later. A null or otherwise empty
		// list leaves the view empty.
		familyList = ((XtrMasterScreen) getActivity()).getFamilyList();
		if (familyList != null && familyList.size() > 0) {
			familyMembers = familyList.getMemberList();
			loadFamilyMembers();
		} else if (familyList != null && familyList.getState() == State.DATA_LOADING) {
			familyList.subscribe(this);
		}

		if (getArguments() != null) {
			fromScreen = getArguments().getString("from");
		}

		// The comparison ignores case, and a missing argument leaves fromScreen null or empty,
		// which selects the plain list without help cards.
		if (fromScreen != null && fromScreen.equalsIgnoreCase("ProfileFragment")) {
			helpContainer.setVisibility(View.GONE);
			helpView.setVisibility(View.VISIBLE);
			setHelpCards(helpView, Constants.sfmRoleCode, scrollContainer);
			helpInstructionText.setText(getString(R.string.view_linked_mrn_heading));
			helpInstructionText.setVisibility(View.VISIBLE);
		} else {
			helpContainer.setVisibility(View.GONE);
			helpView.setVisibility(View.GONE);
			helpInstructionText.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(this);
		memberListView.setOnItemClickListener(this);
	}

	/**
	 * Rebuilds the adapter from familyMembers each time, so it is called after every change to
	 * that list, then sizes the list to fit inside the scroll view.
	 */
	private void loadFamilyMembers() {
		familyMemberAdapter = new FamilyMemberAdapter(getActivity(), FamilyListFragment.class.getSimpleName(),
				familyMembers);
		memberListView.setAdapter(familyMemberAdapter);
		customListViewHeightForScrollView(memberListView);
		headerText.setText(getString(R.string.SelectFamilyMember));
	}

	/**
	 * Gives the list a fixed pixel height so a ScrollView shows all rows instead of one. Each row
	 * counts as 90 dp converted to pixels, plus one divider between neighbours. With 3 rows, 90 dp
	 * as 180 px and a 2 px divider: 540 + 2 * 2 = 544 px. Lists with zero or one row keep their
	 * layout height.
	 */
	public void customListViewHeightForScrollView(final ListView listView) {
		final ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null && listAdapter.getCount() > 1) {
			View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			int totalHeight = 0;
			final int CUSTOMSIZEOFLIST = 90;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				totalHeight += DeviceUtilities.convertDpToPx(CUSTOMSIZEOFLIST, getActivity());
			}
			// Set list height.
			final ViewGroup.LayoutParams params = listView.getLayoutParams();
			final int lineHeight = listView.getDividerHeight();
			final int CUSTOMSIZEOFLIST1 = listAdapter.getCount() - 1;
			params.height = totalHeight + lineHeight * (CUSTOMSIZEOFLIST1);
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onActivityCreated under the same keys.
		outState.putLong("doctorId", doctorId);
		outState.putLong("locationId", locationId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is dismissed and the web view opened on the UI thread because callers may run on
	 * other threads. The parent fragment must implement IParentFragmentController, and
	 * selectedMember must be set.
	 */
	private void openWebViewFragment() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Dismiss progress dialog
					if (progressDialog != null)
						progressDialog.dismiss();
					// selectedMember here is the one left by onItemClick, possibly replaced by the
					// logged-in member, while fullName and email keep the tapped member's values.
					WebViewFragment webViewFragment = new WebViewFragment(accountUserVendorDataId, locationVendorDataId,
							vendorUserId, selectedMember.getPersonId(), fullName, email);
					((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(webViewFragment);
				}
			});
		}
	}

	/**
	 * Invoked by the family list after subscription; it appends on the UI thread and rebuilds the
	 * adapter. Empty notifications are ignored.
	 */
	@Override
	public void updateOnChangeInList(final ArrayList<?> items, Action action, long id) {
		if (getActivity() != null && items.size() > 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					familyMembers.addAll((ArrayList<? extends Member>) items);
					loadFamilyMembers();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
		// The position maps directly into familyMembers because the adapter was built from that
		// list.
		selectedMember = familyMembers.get(position);
		if (fromScreen != null && fromScreen.equalsIgnoreCase("ProfileFragment")) {
			final ViewLinkedHospitalMRNsFragment viewLinkedHospitalMRNsFragment = new ViewLinkedHospitalMRNsFragment();
			Bundle data = new Bundle();
			data.putSerializable("SelectedMember", selectedMember);
			viewLinkedHospitalMRNsFragment.setArguments(data);
			((ProfileContainerFragment) getParentFragment()).switchBetweenNestedFragment(viewLinkedHospitalMRNsFragment);
			// The profile path stops here, with no progress dialog, registration or vendor
			// request.
			return;
		} else {
			progressDialog.show();
		}
		/* Keep the selected member's name and e-mail, continue with the logged-in member */
		String personId = preferenceManager.getStringValue("PERSONID");
		if (personId != (selectedMember.getPersonId() + "")) {
			email = selectedMember.getEmail();
			fullName = selectedMember.getFullName();
			// PERSONID from preferences must parse as a long, or parseLong throws. The member
			// looked up here is the one registered on the vendor and passed to the web view.
			selectedMember = familyList.getFamilyMemberById(Long.parseLong(personId));
		}
		/*
		 * If user is vendor registered then use the stored vendor user id
		 */
		if (!TextUtils.isEmpty(selectedMember.getVendorUserId())) {
			vendorUserId = selectedMember.getVendorUserId();

		} else {
			// Register user on vendor
			selectedMember.registerUserOnQikwell(appContext, new XtrObjectNotifyListener() {
				@Override
				public void notifyObjectOnSucess(Action action) {
					vendorUserId = selectedMember.getVendorUserId();
					/* Call upload vendor data on background thread */
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							selectedMember.uploadVendorData(appContext, vendorUserId, null);
						}
					});
					thread.start();
					// With a doctor, vendor data may not have arrived yet; returning here leaves
					// onResponse to open the web view, since vendorUserId is now set.
					if (doctor != null) {
						if (accountUserVendorDataId == null || locationVendorDataId == null) {
							return;
						}
					}
					openWebViewFragment();
				}

				@Override
				public void notifyObjectOnError(Action action) {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			});
		}

		/* Get vendor data */
		if (doctor != null) {
			doctor.getVendorData(appContext, new XtrAPIRequestHandler.XtrAPIResponseListener() {
				@Override
				public void onResponse(String response, String api) {
					PrxLogger.i("TAG", "APPT, response = " + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getString throws when accountUserVendorDataId is absent. The catch below
						// then closes the dialog and leaves the web view unopened. locationVendorDataId is optional and
						// keeps its previous value.
						accountUserVendorDataId = jsonObject.getString("accountUserVendorDataId");
						if (jsonObject.has("locationVendorDataId")) {
							locationVendorDataId = jsonObject.getString("locationVendorDataId");
						}
						// When registration is still pending, its success callback opens the web
						// view instead.
						if (vendorUserId != null) {
							openWebViewFragment();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}

				@Override
				public void onError(VolleyError volleyError) {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			});
		} else {
			// No doctor means no vendor data to wait for. If registration is pending, its callback
			// opens the web view and skips the doctor check.
			if (vendorUserId != null) {
				openWebViewFragment();
			}
		}
	}
}
