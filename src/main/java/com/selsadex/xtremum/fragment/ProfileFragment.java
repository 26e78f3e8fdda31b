/*
 * Shows the signed-in user's profile summary: name, phone, email with its verified badge, profile
 * image and completion score, plus rows that open further screens. The member is the family-list
 * entry whose id is stored in the PERSONID preference. The fragment observes the list, reloading
 * the member on any change, and observes the member, redrawing score, name, image and phone when a
 * property changes. Rows push their screens through the parent ProfileContainerFragment, while the
 * header's right image hands off to XtrMasterScreen. Phone, email and the fallback name come
 * straight from preferences.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.observer.MemberPropertyObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrRelativeLayout;
import com.selsadex.view.custom.XtrRoundedImageView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, MemberPropertyObserver,
		XtrListObserver, XtrHeaderView.HeaderViewActionListener {

	// views----->

	private LinearLayout settingsLayout;
	private LinearLayout completionStatusLayout;
	private LinearLayout familyMembersLayout;
	private LinearLayout aboutAppLayout;
	private LinearLayout contactNumberLayout;
	private LinearLayout emailLayout;
	private LinearLayout reportProblemLayout;
	private LinearLayout linkedHospitalLayout;

	private XtrRelativeLayout profileDetailsContainer;

	private ProgressBar completionProgressBar;

	public XtrTextView nameText;
	public XtrTextView contactNumberText;
	public XtrTextView emailText;
	public XtrTextView emailVerifiedText;
	public XtrTextView completionStatusText;

	private XtrRoundedImageView profileImageView;
	private XtrHeaderView headerView;

	// other variables----->

	private FamilyMemberList familyList;
	/**
	 * Set by loadMember. It is null when PERSONID matches no family member; the name then falls
	 * back to preferences, and the score and image are left unset.
	 */
	private Member member;
	private Context context;
	private Activity hostActivity;
	private SharedPreferenceManager preferenceManager;
	private DatabaseHandler dbHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);

		completionProgressBar = (ProgressBar) view.findViewById(R.id.pbProfileCompletionLeft);
		completionProgressBar.setMax(Constants.PROFILE_COMPLETION_MAX);

		nameText = (XtrTextView) view.findViewById(R.id.txtName);
		contactNumberText = (XtrTextView) view.findViewById(R.id.txtContactNumber);
		emailText = (XtrTextView) view.findViewById(R.id.txtEmail);
		completionStatusText = (XtrTextView) view.findViewById(R.id.txtProfileCompletionStatus);
		emailVerifiedText = (XtrTextView) view.findViewById(R.id.txtEmailVerified);
		profileDetailsContainer = (XtrRelativeLayout) view.findViewById(R.id.rltProfileDetailsContainer);

		settingsLayout = (LinearLayout) view.findViewById(R.id.lnrSettings);
		linkedHospitalLayout = (LinearLayout) view.findViewById(R.id.lnrLinkedHospital);
		familyMembersLayout = (LinearLayout) view.findViewById(R.id.lnrFamilyMembers);
		aboutAppLayout = (LinearLayout) view.findViewById(R.id.lnrAboutApp);
		completionStatusLayout = (LinearLayout) view.findViewById(R.id.lnrCompletionStatus);
		contactNumberLayout = (LinearLayout) view.findViewById(R.id.lnrContactNumber);
		emailLayout = (LinearLayout) view.findViewById(R.id.lnrEmail);
		reportProblemLayout = (LinearLayout) view.findViewById(R.id.lnrReportAProblem);

		profileImageView = (XtrRoundedImageView) view.findViewById(R.id.imgProfileImage);

		headerView.setActionListener(this);
		// Back is disabled because this is the first screen ProfileContainerFragment adds to its
		// stack.
		headerView.setBackEnable(false);

		return view;
	}

	// After The Creation of View

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		hostActivity = getActivity();
		context = hostActivity.getApplicationContext();
		dbHandler = ((CoreSystemContext) context).getDbHandler();
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);

		familyList = ((XtrMasterScreen) getActivity()).getFamilyList();
		// Each list change reruns loadMember. loadMember must run before the name is set below,
		// because that branch reads member.
		familyList.subscribe(this);
		loadMember();
		headerView.setProfileImageEnable(false);

		// The linked-hospital row is shown and clickable only when DeviceUtilities.isRubyApp
		// passes for appContext; otherwise it is removed from the layout.
		if (DeviceUtilities.isRubyApp(appContext))
		{
			linkedHospitalLayout.setVisibility(View.VISIBLE);
			linkedHospitalLayout.setOnClickListener(this);
		}
		else
		{
			linkedHospitalLayout.setVisibility(View.GONE);
		}

		settingsLayout.setOnClickListener(this);

		aboutAppLayout.setOnClickListener(this);

		familyMembersLayout.setOnClickListener(this);

		reportProblemLayout.setOnClickListener(this);

		profileDetailsContainer.setOnClickListener(this);

		String name = "";

		// Without a member, the name joins the FIRSTNAME and LASTNAME preferences with a space, so
		// if both are missing the text is a single space.
		if (member == null)
		{
			String firstName = preferenceManager.getStringValue("FIRSTNAME", "");
			String lastName = preferenceManager.getStringValue("LASTNAME", "");
			name = firstName + " " + lastName;
		}
		else
		{
			name = member.getFirstAndLastName();
		}
		nameText.setText(name);

		// The phone and email rows are hidden only when their preference key is absent; a key that
		// is present with an empty value still shows its row.
		if (preferenceManager.contains("USER_PHONE"))
		{
			contactNumberText.setText(preferenceManager.getStringValue("USER_PHONE"));
		}
		else
		{
			contactNumberLayout.setVisibility(View.GONE);
		}

		if (preferenceManager.contains("USER_EMAIL"))
		{
			emailText.setText(preferenceManager.getStringValue("USER_EMAIL"));
		}
		else
		{
			emailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Checked on each resume rather than once at creation, so a change to IS_EMAIL_VERIFIED
		// made while another screen was on top shows up when this one returns.
		if (preferenceManager.getBooleanValue("IS_EMAIL_VERIFIED", false))
		{
			emailVerifiedText.setVisibility(View.VISIBLE);
		}
		else
		{
			emailVerifiedText.setVisibility(View.GONE);
		}
		
		PrxLogger.i("TAG", "MOBILE, onResume");
	}

	private void loadMember() {

		// PERSONID must hold a numeric string, because Long.parseLong throws NumberFormatException
		// on anything else, null included.
		String personId = preferenceManager.getStringValue("PERSONID");
		member = familyList.getFamilyMemberById(Long.parseLong(personId));

		if (member != null)
		{
			// Attaches social details fetched by patient id, then draws the score, the percentage
			// and the image, and subscribes to the member's changes.
			member.setSocialDetails(((CoreSystemContext) context).getSocialDetails(context, member.getPatientId()));
			completionProgressBar.setProgress(member.getProfileCompletionProgress());
			completionStatusText.setText(member.getProfileCompletionProgressPercentage() + "% ");
			member.subscribe(this);
			showProfileImage(member.getImageBytes());
		}
	}

	private void showProfileImage(byte[] logoBytes) {

		// With image bytes, the bitmap comes from DeviceUtilities.getCompressedBitmap called with
		// 200 and 200. Without bytes, a placeholder is picked by the member's relation and gender,
		// so this branch needs a non-null member.
		if (logoBytes != null)
		{
			Bitmap bmp = DeviceUtilities.getCompressedBitmap(logoBytes, 200, 200);
			profileImageView.setImageBitmap(bmp);
		}
		else
		{
			profileImageView.setImageResource(XtrBitmapUtil.getFamilyPlaceHolder(member.getRelation(),
					member.getGender()));
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		// The settings, about, linked-hospital and report-a-problem rows push a new screen into
		// the parent ProfileContainerFragment; the details block opens the completion pager.
		if (id == R.id.lnrSettings)
		{
			SettingsFragment settingsFrag = new SettingsFragment();
			ProfileContainerFragment profileContainer = (ProfileContainerFragment) getParentFragment();
			profileContainer.switchBetweenNestedFragment(settingsFrag);
		}
		else if (id == R.id.rltProfileDetailsContainer)
		{
			redirectToProfileCompletion();
		}
		else if (id == R.id.lnrAboutApp)
		{
			AboutUsFragment aboutAppFrag = new AboutUsFragment();
			ProfileContainerFragment profileContainer = (ProfileContainerFragment) getParentFragment();
			profileContainer.switchBetweenNestedFragment(aboutAppFrag);
		}
		else if (id == R.id.lnrLinkedHospital)
		{

			FamilyListFragment frag = new FamilyListFragment();
			Bundle bundle = new Bundle();
			// Passes "from" set to "ProfileFragment" as an argument for FamilyListFragment to
			// read.
			bundle.putString("from", "ProfileFragment");
			frag.setArguments(bundle);
			ProfileContainerFragment profileContainer = (ProfileContainerFragment) getParentFragment();
			profileContainer.switchBetweenNestedFragment(frag);
		}
		else if (id == R.id.lnrFamilyMembers)
		{
			// The family members are the family tab's page.
			getActivity().findViewById(R.id.lnrMyFamily).performClick();
		}
		else if (id == R.id.lnrReportAProblem)
		{
			ProfileContainerFragment profileContainer = (ProfileContainerFragment) getParentFragment();
			profileContainer.switchBetweenNestedFragment(new FeedbackFragment());
		}
	}

	@Override
	public void updateMemberProfileImage(final byte[] imageBytes) {

		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// When the member holds an image and imageBytes is null, the redraw is skipped
					// so the picture stays. When there is no stored image and the bytes are null,
					// the placeholder is drawn. The score is refreshed either way.
					if (member.getImageBytes() == null || imageBytes != null)
					{
						showProfileImage(imageBytes);
					}
					completionProgressBar.setProgress(member.getProfileCompletionProgress());
					completionStatusText.setText(member.getProfileCompletionProgressPercentage() + "% ");
				}
			});
		}
	}

	public void updateProfileName() {

		String name = member.getFirstAndLastName();

		// A null or empty name leaves the previous text in place rather than blanking the field.
		if (!DeviceUtilities.isNullOrEmpty(name))
		{
			nameText.setText(name);
		}
	}

	@Override
	public void updateMemberPropertyChange(final String key, final String prevString, final String newString) {

		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Every property change refreshes score, name and image, and the image refresh
					// posts one more runnable through updateMemberProfileImage. The phone text
					// changes only when key equals cellPhoneNo, ignoring case, and it takes
					// newString directly without rereading the member.
					completionProgressBar.setProgress(member.getProfileCompletionProgress());
					completionStatusText.setText(member.getProfileCompletionProgressPercentage() + "% ");
					updateProfileName();
					updateMemberProfileImage(member.getImageBytes());
					if (key.equalsIgnoreCase("cellPhoneNo"))
					{
						contactNumberText.setText(newString);
					}
				}
			});
		}
	}

	@Override
	public void updateOnChangeInList(ArrayList<?> list, Action operation, long memberId) {

		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Reruns loadMember on any list change, so score, image and subscription
					// follow the list's current entry for PERSONID.
					loadMember();
				}
			});
		}
	}

	@Override
	public void onBack() {

		// none
	}

	@Override
	public void onProfileImageClick() {

		// none
	}

	@Override
	public void onAddressLabelClick() {

		// none
	}

	@Override
	public void onRightImageActionClick() {

		// Opens upcoming events through XtrMasterScreen.switchMenuFragment, outside this
		// container's child stack.
		UpcomingEventsFragment eventsFrag = new UpcomingEventsFragment();
		XtrMasterScreen masterScreen = (XtrMasterScreen) getActivity();
		masterScreen.switchMenuFragment(eventsFrag);

	}

	@Override
	public void onLeftButtonActionClick() {

		// none
	}

	@Override
	public void onRightButtonActionClick() {

		redirectToProfileCompletion();
	}

	@Override
	public void onRightImageExtraActionClick() {

		// none
	}

	/**
	 * Passes the PERSONID preference to the completion pager's constructor, pushes the pager into
	 * the parent container, then records an analytics event built from string resources. Both the
	 * details block and the header's right button reach this method.
	 */
	public void redirectToProfileCompletion() {

		String personId = preferenceManager.getStringValue("PERSONID");
		ProfileCompletionTabFragment frag = new ProfileCompletionTabFragment(personId);
		ProfileContainerFragment profileContainer = (ProfileContainerFragment) getParentFragment();
		profileContainer.switchBetweenNestedFragment(frag);
		XtrGoogleAnalytics.setEvent(context, getString(R.string.cat_Profile_Completion),
				getString(R.string.event_Profile_Completion), getString(R.string.label_Profile_Completion));
	}
}
