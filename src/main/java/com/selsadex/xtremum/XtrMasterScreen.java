/*
 * Runs the app's main tabbed screen. A pager that cannot be swiped holds up to four container
 * fragments, for home, care team, family and profile, and each container has its own child back
 * stack that a tag stack here mirrors. Menu screens go into a separate main container above the
 * pager through the switch and replace methods. Back presses unwind, in order, the bottom
 * attachment panel, those menu screens, and then the current tab's child screens. While
 * registration is partial only the home page exists; onResume then loads the member's basic
 * details and shows a profile completion dialog, and a successful save loads the family list and
 * rebuilds the pager with four pages. The activity also holds patient record lists for its
 * fragments, fills a slide-up panel whose menu is picked by MENU_DIALOG_ID, and passes activity
 * results such as camera and gallery picks to one registered fragment listener.
 */
package com.selsadex.xtremum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.ThingsToDoFragment;
import com.selsadex.controller.DatePickerFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Doctor;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.HandleDobAgeConversion;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientVisitHistoryList;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.SocialDetailList;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrPopupDialog;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.view.custom.XtrViewPager;
import com.selsadex.view.custom.actioncards.XtrEmailActionCardItem;
import com.selsadex.xtremum.controller.IActivityFragmentController;
import com.selsadex.xtremum.controller.SelectCurrentItemListener;
import com.selsadex.xtremum.fragment.CareTeamContainerFragment;
import com.selsadex.xtremum.fragment.CareTeamTabsFragment;
import com.selsadex.xtremum.fragment.FeedbackFragment;
import com.selsadex.xtremum.fragment.HomeContainerFragment;
import com.selsadex.xtremum.fragment.HomeFragment;
import com.selsadex.xtremum.fragment.MyFamilyContainerFragment;
import com.selsadex.xtremum.fragment.MyFamilyFragment;
import com.selsadex.xtremum.fragment.ProfileContainerFragment;
import com.selsadex.xtremum.fragment.UpcomingEventsFragment1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Serves as the click listener for the tab bar, the bottom add button and the blur overlay, and as
 * a list observer whose change callback rebuilds the pager with all four pages once the family
 * list exists.
 */
public class XtrMasterScreen extends BaseActivity implements View.OnClickListener, XtrListObserver, IActivityFragmentController {

    /**
     * Tags of the child fragments shown in each tab container, used for back navigation.
     */
    public Stack<String> homeBackStack;

    /**
     * backPressed and removeCurrentFragment choose one of these tag stacks by the runtime type of
     * currentFragment and pop it together with that container's child back stack, so any code that
     * pushes a child screen has to push its tag here in the same order.
     */
    public Stack<String> careTeamBackStack;

    public Stack<String> myFamilyBackStack;

    public Stack<String> profileBackStack;

    /**
     * Only backPressed chooses this stack; removeCurrentFragment has no branch for the share
     * container.
     */
    public Stack<String> shareBackStack;

    /**
     * Container fragment of the visible page, set by setCurrentItem, by the adapter for page 0,
     * and by the setmActivityDirectFragment overloads; it stays null if the page's fragment has
     * not been created yet.
     */
    public Fragment currentFragment;

    /**
     * Order matches the pager positions 0 to 3 and the tab layouts, so index i is both the tab's
     * icon and the page that tab selects.
     */
    private static final int[] tabIcons = {
            R.drawable.ic_tab_home,
            R.drawable.ic_tab_care_team,
            R.drawable.ic_tab_my_family,
            R.drawable.ic_tab_profile};

    /**
     * Pressed, focused and selected icons, paired by index with tabIcons in setTabIcons.
     */
    private static final int[] selectedTabIcons = {
            R.drawable.ic_tab_home_selected,
            R.drawable.ic_tab_care_team_selected,
            R.drawable.ic_tab_my_family_selected,
            R.drawable.ic_tab_profile_selected};

    private static final String TAG = XtrMasterScreen.class.getSimpleName();

    /**
     * Indicates the pending action to be performed on activity resume.
     */
    public static String pendingAction = "";

    /**
     * Each constant picks which sub-menu loadAndShowDocumentView shows; HEALTH_TREND_FILTERS is
     * the only one that uses its own layout instead of the shared attachment panel.
     */
    public static enum MENU_DIALOG_ID {
        DOCUMENT_MENU_DIALOG, DOCTOR_SEARCH_MENU_DAILOG, DELETE_CONFIRMATION, PAYMENT_OPTION, HEALTH_TREND_FILTERS, BOOK_OPTIONS;
    }

    /**
     * Loaded once in onCreate for the parsed user id; the add, delete and lookup methods below all
     * go through this same list.
     */
    private CareTeamList careTeamList;

    /**
     * Set by switchMenuFragment and replaceMenuFragment so that backPressed pops the activity's
     * own back stack before it looks at the tabs; cleared only when that stack reads empty.
     */
    private boolean menuFragmentActive;

    /**
     * Reused across resumes: a new spinner is made only when none is showing, so repeated resumes
     * don't stack dialogs.
     */
    ProgressDialog loadingDialog;

    /**
     * Read on a worker thread by fetchMemberDataForPatient, so the member set last before the task
     * runs is the one fetched.
     */
    private Member selectedMember;

    private ImageView homeTabIcon;

    private ImageView careTeamTabIcon;

    private ImageView myFamilyTabIcon;

    private ImageView profileTabIcon;

    /**
     * The bottom image button toggles the slide-up add menu, while addImageButton is the
     * per-screen add button shown on the family and care team root screens.
     */
    private ImageButton bottomAddImageButton;

    /**
     * Patient record lists are only stored here and handed back through the getters and setters;
     * this class fills only appointmentList itself, in onResume.
     */
    private PatientAllergyList allergyList;
    private PatientMedicationList medicationList;

    private PatientImagingList imagingList;
    private PatientDocumentList documentList;
    private PatientVitalList vitalList;
    private PatientVisitHistoryList visitHistoryList;
    private PatientLabtestList labTestList;
    private SocialDetailList socialDetailList;
    private PatientAppointmentList appointmentList;
    private PatientProblemList problemList;

    private XtrFragmentOnResultListener fragmentResultListener;

    /**
     * Tab bar rows; the four page tabs are toggled as a group through toggleTabSelection, and
     * feedback and news open other screens instead of changing the page.
     */
    private LinearLayout  homeTab, careTeamTab, myFamilyTab, profileTab, footerLayout, feedbackTab, newsAndUpdateTab;

    /**
     * Slide-up menu opened by the bottom add button; it becomes GONE only when the close animation
     * ends.
     */
    LinearLayout bottomMenu;

    /**
     * Created on the main thread in onCreate, so runnables posted from worker threads
     * (populatePager, the blur task) run on the UI thread.
     */
    Handler handler;

    /**
     * Tab row currently marked selected, so the next toggle can clear it; set to home whenever
     * populatePager runs.
     */
    private LinearLayout selectedTab;
    public Boolean notificationHandled = false;

    /**
     * Page that populatePager selects; it starts at 0 and is public so other code can choose the
     * start page before a rebuild.
     */
    public int currentPosition = 0;

    /**
     * Size reported by the adapter: 1 (home only) until registration is complete or a profile save
     * succeeds, then 4.
     */
    int pagerCount = 1;
    /**
     * Snapshot of the current page taken when the add menu opens; a worker thread replaces it with
     * its blurred copy before it is shown behind the menu.
     */
    Bitmap blurredBackground;

    /**
     * Only the most recent popup is kept, so dismissPopup closes that one alone.
     */
    private XtrPopupDialog popupDialog;

    /**
     * Together with careTeamSelected, tells backPressed whether to show addImageButton again after
     * leaving a child screen.
     */
    public boolean isMyFamilyTab = false;

    /**
     * Last position reported by onPageSelected.
     */
    public int currentPage = 0;

    public XtrViewPager viewPager;

    public ImageButton addImageButton;

    public int tabCounter = 0;

    /**
     * Null until registration is complete or the completion dialog's save succeeds; onResume and
     * updateOnChangeInList act only once it is set.
     */
    FamilyMemberList familyMemberList;

    /**
     * Built once in onCreate and reused by every populatePager call; notifyDataSetChanged on it
     * re-creates all pages.
     */
    private HomeScreenFragmentAdapter homePagerAdapter;

    /**
     * Member being completed in the profile dialog; onResume primes it, and the dialog reads and
     * writes its name, gender and birth date.
     */
    Member currentMember;

    /**
     * Full-screen overlay behind the add menu; its visibility is what the add button checks to
     * decide between opening and closing.
     */
    ImageView blurImageView;

    /**
     * Family screen found on top of the current tab when the activity paused; once set, every
     * later onResume refetches member data.
     */
    private Fragment myFamilyFragment;

    /**
     * Store the fragments showing current position in hashmap
     */
    private HashMap<Integer, Fragment> fragmentsByPosition;

    /**
     * Indicates whether CareTeamTabsFragment is currently visible or not
     */
    public boolean careTeamSelected;
    /**
     * Parsed from the USERID and PERSONID preferences in onCreate; personId keys the appointment
     * and member lookups in onResume.
     */
    private int userId;
    private int personId;

    /**
     * Links the age field and the birth date row in the profile dialog; its informer is replaced
     * each time the dialog is built.
     */
    HandleDobAgeConversion dobAgeConversion;

    SharedPreferenceManager preferenceManager;
    /**
     * Null until the dialog is first built and again after the user cancels it; onResume rebuilds
     * the dialog only when this is null or not visible.
     */
    XtrCustomViewDialog customViewDialog;
    String pendingTag;

    SpinnerAdapter<Mlov> genderSpinnerAdapter;

    /**
     * The first layout hosts the shared bottom panel with every sub-menu except the health trend
     * filters, which have their own layout.
     */
    RelativeLayout documentAttachmentLayout, healthTrendFiltersLayout;

    /**
     * Inner containers that bottomMenuAnimation slides up when their panel opens.
     */
    private LinearLayout documentAttachmentContainer, documentAttachmentLoaderContainer, healthTrendFiltersContainer;

    private RelativeLayout documentAttachmentLoaderLayout;

    /**
     * The activity itself, captured at construction for calls that need a Context inside
     * listeners.
     */
    Context context = this;

    /**
     * Takes a photo for the attachment panel.
     */
    public interface FragmentOperationProgressListener {
        void captureImageFromCamera(int requestCode);
    }

    /**
     * The camera writes into a new file whose path the result handlers read; its result comes back
     * with the given request code.
     */
    FragmentOperationProgressListener fragmentOperationProgressListener = new FragmentOperationProgressListener() {
        @Override
        public void captureImageFromCamera(int requestCode) {
            // Each capture gets a fresh file, "IMG_" followed by the current milliseconds and
            // ".jpg", in the app's own external pictures folder, so a later photo never overwrites
            // an earlier one.
            File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            // The absolute path is kept in DeviceUtilities.currentImagePath before the camera
            // starts, because the camera intent returns only a result code, and the result
            // handlers need the path to find the photo.
            DeviceUtilities.currentImagePath = DeviceUtilities.b = imageFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is passed as a content URI from the app's FileProvider; the authority built
            // from the package name must match the provider declared for the app, or getUriForFile
            // throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(XtrMasterScreen.this, getPackageName() + ".fileprovider", imageFile));
            // Lets the camera app write through the content URI for this one request.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result comes back through onActivityResult with this request code and goes on to
            // the registered fragment listener.
            startActivityForResult(intent, requestCode);
        }
    };

    public Member getSelectedMember() {
        return selectedMember;
    }

    public void setSelectedMember(Member selectedMember) {
        this.selectedMember = selectedMember;
    }

    public PatientImagingList getImagingList() {
        return imagingList;
    }

    public void setImagingList(PatientImagingList imagingList) {
        this.imagingList = imagingList;
    }

    public PatientDocumentList getDocumentList() {
        return documentList;
    }

    public void setDocumentList(PatientDocumentList documentList) {
        this.documentList = documentList;
    }

    public PatientVisitHistoryList getVisitHistoryList() {
        return visitHistoryList;
    }

    public void setVisitHistoryList(PatientVisitHistoryList visitHistoryList) {
        this.visitHistoryList = visitHistoryList;
    }

    public SocialDetailList getSocialDetailList() {
        return socialDetailList;
    }

    public void setSocialDetailList(SocialDetailList socialDetailList) {
        this.socialDetailList = socialDetailList;
    }

    public PatientLabtestList getLabTestList() {
        return labTestList;
    }

    public void setLabTestList(PatientLabtestList labTestList) {
        this.labTestList = labTestList;
    }

    public PatientAppointmentList getAppointmentList() {
        return appointmentList;
    }

    public void setAppointmentList(PatientAppointmentList appointmentList) {
        this.appointmentList = appointmentList;
    }

    public ImageButton getAddImageButton() {
        return addImageButton;
    }

    public ImageButton getBottomAddImageButton() {
        return bottomAddImageButton;
    }

    public PatientAllergyList getAllergyList() {
        return allergyList;
    }

    public void setAllergyList(PatientAllergyList allergyList) {
        this.allergyList = allergyList;
    }

    /**
     * A single slot: a later registration replaces the earlier one, so only the last fragment to
     * register receives forwarded results.
     */
    public void addFragmentOnResultListener(XtrFragmentOnResultListener resultListener) {
        fragmentResultListener = resultListener;
    }

    public PatientProblemList getProblemList() {
        return problemList;
    }

    public void setProblemList(PatientProblemList problemList) {
        this.problemList = problemList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is set, so the screen is laid out full-screen
        // from its first pass.
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_home);
        // The five tag stacks start empty and live as long as the activity; backPressed pops them
        // alongside the containers' child back stacks.
        homeBackStack = new Stack<String>();
        careTeamBackStack = new Stack<String>();
        myFamilyBackStack = new Stack<String>();
        profileBackStack = new Stack<String>();
        shareBackStack = new Stack<String>();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
        fragmentsByPosition = new HashMap<Integer, Fragment>();
        handler = new Handler();
        currentMember = new Member();
        homePagerAdapter = new HomeScreenFragmentAdapter(getSupportFragmentManager());
        // The USERID and PERSONID preferences are stored as text and must parse as integers,
        // otherwise parseInt throws a NumberFormatException out of onCreate.
        userId = Integer.parseInt(preferenceManager.getStringValue("USERID"));
        personId = Integer.parseInt(preferenceManager.getStringValue("PERSONID"));
        careTeamList = ((CoreSystemContext) appContext).getCareTeamList(appContext, userId);
        homeTabIcon = (ImageView) findViewById(R.id.imgHome);
        careTeamTabIcon = (ImageView) findViewById(R.id.imgMyCare);
        myFamilyTabIcon = (ImageView) findViewById(R.id.imgMyFamily);
        profileTabIcon = (ImageView) findViewById(R.id.imgProfile);
        bottomAddImageButton = (ImageButton) findViewById(R.id.imgAdd);
        homeTab = (LinearLayout) findViewById(R.id.lnrHome);
        careTeamTab = (LinearLayout) findViewById(R.id.lnrMyCare);
        myFamilyTab = (LinearLayout) findViewById(R.id.lnrMyFamily);
        profileTab = (LinearLayout) findViewById(R.id.lnrProfile);
        bottomMenu = (LinearLayout) findViewById(R.id.lnrBottomMenu);
        feedbackTab = (LinearLayout) findViewById(R.id.lnrFeedback);
        newsAndUpdateTab = (LinearLayout) findViewById(R.id.lnrNewsAndUpdate);
        footerLayout = (LinearLayout) findViewById(R.id.lnrFooter);

        viewPager = (XtrViewPager) findViewById(R.id.pager);
        addImageButton = (ImageButton) findViewById(R.id.btnAdd);
        blurImageView = (ImageView) findViewById(R.id.imgBlur);
        documentAttachmentLayout = (RelativeLayout) findViewById(R.id.rltDocumentAttachment);
        documentAttachmentContainer = (LinearLayout) findViewById(R.id.lnrDocumentAttachment);
        documentAttachmentLoaderLayout = (RelativeLayout) findViewById(R.id.rltDocumentAttachmentLoader);
        documentAttachmentLoaderContainer = (LinearLayout) findViewById(R.id.lnrDocumentAttachmentLoader);
        healthTrendFiltersLayout = (RelativeLayout) findViewById(R.id.rltHealthTrendFilters);
        healthTrendFiltersContainer = (LinearLayout) findViewById(R.id.lnrHealthTrendFilters);
        // Swiping is off, so pages change only through the tab bar and setCurrentItem, which keeps
        // the tab highlight, flags and currentFragment in step with the page.
        viewPager.setSwipeEnable(false);
        // Pages within three positions of the current one stay alive, which with at most four
        // pages means all of them, so each container keeps its child back stack while another tab
        // is shown.
        viewPager.setOffscreenPageLimit(3);
        // Each tab icon gets a state list that swaps to its selected drawable while the tab row is
        // selected, pressed or focused.
        setTabIcons(homeTabIcon, tabIcons[0], selectedTabIcons[0]);
        setTabIcons(careTeamTabIcon, tabIcons[1], selectedTabIcons[1]);
        setTabIcons(myFamilyTabIcon, tabIcons[2], selectedTabIcons[2]);
        setTabIcons(profileTabIcon, tabIcons[3], selectedTabIcons[3]);
        homeTab.setOnClickListener(this);
        careTeamTab.setOnClickListener(this);
        myFamilyTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
        feedbackTab.setOnClickListener(this);
        newsAndUpdateTab.setOnClickListener(this);
        bottomAddImageButton.setOnClickListener(this);
        blurImageView.setOnClickListener(this);

        // A missing IS_REGISTERPARTIAL flag counts as partial, so only a stored false loads the
        // family list and raises the pager to four pages; otherwise only the home page is built.
        if (!preferenceManager.getBooleanValue("IS_REGISTERPARTIAL", true)) {
            familyMemberList = ((CoreSystemContext) appContext)
                    .getFamilyMemberList(appContext);
            pagerCount = 4;
        }

        // The adapter is set later on the main thread, after onCreate returns, so the pager and
        // currentFragment are not ready when the lines below run.
        populatePager();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Runs when the pager settles on a new page, also for setCurrentItem calls; it hides
            // addImageButton first and shows it again only when the new tab's top child is the
            // family or care team root screen.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // instantiateItem returns the fragment the state adapter already holds for that
                // position when there is one, so this reaches the live container instead of making
                // a new page.
                Fragment fragment = (Fragment) viewPager
                        .getAdapter().instantiateItem(viewPager,
                                viewPager.getCurrentItem());

                // The container's own manager holds the tab's current screen in its child frame;
                // the flags below depend on which screen that is.
                Fragment child = fragment.getChildFragmentManager()
                        .findFragmentById(R.id.frmChildContainer);
                addImageButton.setVisibility(View.GONE);
                if (fragment instanceof HomeContainerFragment) {
                    isMyFamilyTab = false;
                    careTeamSelected = false;
                    if (child.getClass().getSimpleName()
                            .equalsIgnoreCase(HomeFragment.class.getSimpleName())) {
                        try {
                            // showToolTip is looked up by name at run time and called with no
                            // arguments; a missing or failing method is only printed, so renaming
                            // it in HomeFragment makes the tooltip stop without any error.
                            child.getClass().getMethod("showToolTip")
                                    .invoke(child);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (fragment instanceof MyFamilyContainerFragment) {
                    // The button and careTeamSelected change only when the family root screen is
                    // on top; a deeper family screen still sets isMyFamilyTab but leaves
                    // careTeamSelected as it was.
                    if (child instanceof MyFamilyFragment) {
                        ((MyFamilyFragment) child).showToolTip();
                        ((MyFamilyFragment) child).setClickListenerToCurrentFragment();
                        addImageButton.setVisibility(View.VISIBLE);
                        careTeamSelected = false;
                    }
                    isMyFamilyTab = true;
                } else if (fragment instanceof CareTeamContainerFragment) {
                    // As with the family tab, only the care team root screen shows the add button
                    // and sets careTeamSelected; a deeper screen leaves that flag unchanged.
                    if (child instanceof CareTeamTabsFragment) {
                        ((CareTeamTabsFragment) child).showToolTip();
                        addImageButton.setVisibility(View.VISIBLE);
                        careTeamSelected = true;
                    }
                    isMyFamilyTab = false;
                } else if (fragment instanceof ProfileContainerFragment) {
                    isMyFamilyTab = false;
                    careTeamSelected = false;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("action")) {
            if (extras.getString("action").equalsIgnoreCase(
                    ThingsToDoFragment.class.getSimpleName())) {
                new HomeFragment();
            }
        }

        dobAgeConversion = new HandleDobAgeConversion();
        // Age view showing is set once here; the profile dialog later only attaches its informer
        // to this converter.
        dobAgeConversion.setAgeViewShowing(true);
        setFlurryDetails();
    }

    public void setFlurryDetails() {
        String latitude = preferenceManager.getStringValue("LATITUDE", "0.0");
        String longitude =preferenceManager.getStringValue("LONGITUDE", "0.0");
        // Coordinates are stored as text with "0.0" as the default, so a device with no saved
        // location reports 0,0, and a stored value that isn't a number makes parseFloat throw.
        XtrFlurryAgent.getInstance().setLocation(Float.parseFloat(latitude), Float.parseFloat(longitude));
    }

    @Override
    protected void onPause() {
        super.onPause();

        /*
         * Clear the token while the registration is still partial
         */
        if (preferenceManager.getBooleanValue("IS_REGISTERPARTIAL", true)) {
            // Each pause while registration is partial overwrites the stored token with null and
            // commits it at once, so the change holds even if the process is killed after pausing.
            preferenceManager.addStringValue("TOKEN", null);
            preferenceManager.commitChanges();
        }

        // The top child screen of the current tab is recorded here so onResume knows whether the
        // family screen was showing when the user left.
        if(currentFragment!=null) {
            try {
                // The newest entry of the child back stack is at index count minus 1, and its name
                // is used as a tag; an empty child stack or a missing name throws, and the empty
                // catch leaves myFamilyFragment unchanged.
                String fragmentName = currentFragment
                        .getChildFragmentManager()
                        .getBackStackEntryAt(
                                currentFragment.getChildFragmentManager()
                                        .getBackStackEntryCount() - 1).getName().toString();

                PrxLogger.i("TAG", "CHECK current fragment is instance of update checker = " + fragmentName);

                Fragment fragment = currentFragment.getChildFragmentManager().findFragmentByTag(fragmentName);
                // Only a family screen is remembered; the field is never cleared here, so after
                // one match every later resume triggers a refetch.
                if(fragment!=null && fragment instanceof MyFamilyFragment) {
                    myFamilyFragment = fragment;
                }
            } catch(Exception e) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Notification actions are handled only once the family list is loaded and non-empty;
        // otherwise pendingAction stays set and a later resume retries it.
        if (familyMemberList != null && familyMemberList.size() > 0) {

            if (pendingAction.equalsIgnoreCase(Constants.ACTION_UPCOMING_EVENTS) || pendingAction.equalsIgnoreCase(Constants.ACTION_UPCOMING_APPOINTMENT)
                    || pendingAction.equalsIgnoreCase(Constants.ACTION_UPCOMING_REMINDER)) {
                UpcomingEventsFragment1 upcomingEventsFragment = new UpcomingEventsFragment1();
                // Appointments are loaded into the field that getAppointmentList returns before
                // the events screen is pushed.
                appointmentList = ((CoreSystemContext) appContext)
                        .getPatientAppointments(appContext, personId, false);
                // directSwitch true puts the events screen on the activity back stack, so back
                // returns to the tabs instead of leaving the activity.
                replaceMenuFragment(upcomingEventsFragment, true);
                // Cleared so the same action isn't replayed on the next resume.
                pendingAction = "";
            }
        }

        /**
         * Load the basic details when the registration is partial or the profile was imported,
         * unless the profile completion dialog is already shown
         */
        if ((preferenceManager.getBooleanValue("IS_REGISTERPARTIAL", true) || preferenceManager
                .getBooleanValue("IS_IMPORTED", false)) && (customViewDialog == null || !customViewDialog.isVisible())) {
            // A spinner already showing is kept, so resuming twice during a slow load doesn't open
            // a second, unclosable dialog.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setTitle(this.appContext.getResources().getString(R.string.please_wait));
                loadingDialog.setMessage(this.appContext.getResources().getString(R.string.LoadingDetails));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
            // The member is primed with the stored person id, email and phone before the fetch;
            // the dialog built on success reads name, gender and birth date from this same object.
            currentMember.setPersonId(personId);
            String userEmail = preferenceManager.getStringValue("USER_EMAIL");
            currentMember.setEmail(userEmail);
            String userPhone = preferenceManager.getStringValue("USER_PHONE");
            currentMember.setCellPhoneNo(userPhone);
            // Both callbacks close the spinner, but only success opens the completion dialog, so a
            // failed load leaves the user on the tabs until a later resume tries again.
            currentMember.getBasicDetails(appContext, new XtrObjectNotifyListener() {
                @Override
                public void notifyObjectOnSucess(Action action) {
                    dismissProgressDialog(loadingDialog);
                    showProfileCompletionDialog();
                }

                @Override
                public void notifyObjectOnError(Action action) {
                    dismissProgressDialog(loadingDialog);
                }
            });

        }

        // Checked on every resume until the preference reports a verified email.
        if (!preferenceManager.isEmailVerified()) {

            currentMember.getEmailVerifiedStatus(appContext,
                    new XtrObjectNotifyListener() {

                        @Override
                        public void notifyObjectOnSucess(Action action) {
                            // The preference is read again after the status fetch, so the
                            // verify-email card is added and the action card listeners are told to
                            // reload only if it still says unverified.
                            if (!preferenceManager.isEmailVerified()) {
                                XtrEmailActionCardItem verifyEmailActionCardItem = new XtrEmailActionCardItem(
                                        XtrMasterScreen.this, personId);
                                ((CoreSystemContext) appContext)
                                        .addActionCard(verifyEmailActionCardItem);
                                ((CoreSystemContext) appContext)
                                        .notifyActionCardLoaded();
                            }
                        }

                        @Override
                        public void notifyObjectOnError(Action action) {
                        }
                    });
        }
        PrxLogger.i("TAG", "BASE HOME SCREEN, onResume, active fragment "+myFamilyFragment);
        // A family screen seen on top at the last pause means the selected member's data is
        // refetched in the background on return.
        if (myFamilyFragment != null) {
            fetchMemberDataForPatient();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only records the action for onResume; setIntent isn't called, so getIntent, which
        // onCreate and doNotificationOperation read, still returns the launching intent.
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("action")) {
            pendingAction = extras.getString("action");
        }
    }

    /**
     * Copies the database file to the app's own external files directory under the same name, only
     * when that storage is writable and the database exists. Any failure is logged and ignored.
     */
    public void copyFile() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the canWrite
            // call then throws, and the outer catch logs it.
            File sd = appContext.getExternalFilesDir(null);
            Environment.getDataDirectory();

            if (sd.canWrite()) {
                File currentDB = appContext.getDatabasePath(DatabaseHandler.DATABASE_NAME);
                File backupDB = new File(sd, DatabaseHandler.DATABASE_NAME);

                if (currentDB.exists()) {
                    FileInputStream fis = new FileInputStream(currentDB);
                    try {
                        FileChannel src = fis.getChannel();
                        // The output stream truncates any earlier backup, and transferFrom copies
                        // from position 0 for the source's full size.
                        FileOutputStream fos = new FileOutputStream(backupDB);
                        try {
                            FileChannel dst = fos.getChannel();
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            // The nested finally blocks close the output before the input, and
                            // close both even when the transfer throws.
                            fos.close();
                        }
                    } finally {
                        fis.close();
                    }
                }
            }
        } catch (Exception e) {
            PrxLogger.w("Settings Backup", e);
        }
    }

    public void fetchMemberDataForPatient() {
        // The fetch runs on an AsyncTask worker thread with no result and no UI callback; only the
        // fetched member object is updated.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // A null selected member makes the task do nothing.
                if (selectedMember != null) {
                    PrxLogger
                            .i("TAG",
                                    "BASE HOME SCREEN, started fetching data for "
                                            + selectedMember.getFname());
                    selectedMember.fetchAllData(appContext);
                }
                return null;
            }

        }.execute();
    }

    public boolean isBottomMenuVisible() {
        // Stays true during the close animation, because bottomMenu becomes GONE only when that
        // animation ends.
        return bottomMenu.getVisibility() == View.VISIBLE;
    }

    public CareTeamList getCareTeamList() {
        return careTeamList;
    }

    public FamilyMemberList getFamilyList() {
        return familyMemberList;
    }

    public void addDoctorToCareTeam(Doctor doctorToAdd) {
        // The toast is shown before the upload call and doesn't depend on its outcome.
        DeviceUtilities.showToastWithMessage(this,
                getString(R.string.DoctorAddedToCareTeam));
        careTeamList.addAndUploadCareTeamDoctor(doctorToAdd);
    }

    public void deleteDoctorFromCareTeam(String careTeamDoctorId) {
        DeviceUtilities
                .showToastWithMessage(this, getString(R.string.DoctorRemovedFromCareTeam));
        // Deletion is keyed by the care team entry id together with the user id parsed in
        // onCreate.
        careTeamList.delete(careTeamDoctorId, userId);
    }

    public void setButtonVisibility(int visibility) {
        // Example: on the care team tab's root screen the child back stack holds 1 entry, so a
        // VISIBLE request shows the button; one level deeper the count is 2 and the button is
        // hidden even when VISIBLE is asked. A null currentFragment also hides it.
        if (currentFragment != null && currentFragment.getChildFragmentManager().getBackStackEntryCount() == 1 && visibility == View.VISIBLE) {
            addImageButton.setVisibility(visibility);
        } else {
            addImageButton.setVisibility(View.GONE);
        }
    }

    public boolean isDoctorAddedInCareTeam(String careTeamDoctorId) {
        return careTeamList.isDoctorPresentInCareTeam(careTeamDoctorId);
    }

    public PatientMedicationList getMedicationList() {
        return medicationList;
    }

    public void setMedicationList(PatientMedicationList medicationList) {
        this.medicationList = medicationList;
    }

    public PatientVitalList getVitalList() {
        return vitalList;
    }

    public void setVitalList(PatientVitalList vitallist) {
        this.vitalList = vitallist;
    }


    /**
     * Handles the notification action passed in the launching intent.
     */
    public void doNotificationOperation() {
        Bundle extras = getIntent().getExtras();
        // Reads the launching intent, since onNewIntent doesn't replace it; the action extra is
        // removed after the check whether or not it matched, so a second call does nothing.
        if (extras != null && extras.containsKey("action")) {
            if (extras.getString("action").equalsIgnoreCase(Constants.ACTION_MY_FAMILY_NOTIFICATION)) {
                /**
                 * Open the My Family tab
                 */
                setCurrentItem(2);
                // setCurrentItem changes only the page and currentFragment, so the handled flag,
                // family page index, tab highlight, family flag and add button are all set by hand
                // after it.
                notificationHandled = true;
                MyFamilyFragment.pendingPageIndex = 5;
                toggleTabSelection(myFamilyTab);
                isMyFamilyTab = true;
                setButtonVisibility(View.VISIBLE);
            }

            /**
             * Removing the action name from the Intent, since used for notification handling
             */
            getIntent().removeExtra("action");
        }
    }

    /**
     * Creates one container fragment per tab position and records each in fragmentsByPosition so
     * the activity can find the container for a page.
     */
    public class HomeScreenFragmentAdapter extends FragmentStatePagerAdapter {

        public HomeScreenFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "";
        }

        @Override
        public int getCount() {

            // pagerCount is read live, so a change takes effect only after notifyDataSetChanged or
            // a new setAdapter call, which is what populatePager does.
            return pagerCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-create every page instead of
            // keeping the old ones; this is how the one-page pager becomes four pages after the
            // profile save.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            // Positions other than 0 to 3 leave fragment null, but pagerCount is only ever set to
            // 1 or 4 in this class.
            switch (position) {
                case 0: // for home screen
                    fragment = new HomeContainerFragment(position);
                    // setCurrentItem reads the map before this page may have been created, so when
                    // the pager is already on page 0 the new home container is made current here
                    // directly.
                    if (viewPager.getCurrentItem() == 0) {
                        setmActivityDirectFragment(fragment);
                    }
                    break;
                case 1: // for care team screen
                    fragment = new CareTeamContainerFragment(position);
                    break;
                case 2: // for my family screen
                    fragment = new MyFamilyContainerFragment(position);
                    break;
                case 3: // for profile
                    fragment = new ProfileContainerFragment(position);
                    break;
            }

            // A re-created page overwrites its entry, so the map always holds the latest instance
            // for each position.
            fragmentsByPosition.put(position, fragment);
            return fragment;
        }
    }


    final void populatePager() {
        // The new thread only posts to the handler, which was created on the main thread, so the
        // adapter setup runs on the UI thread, but only after the current message has finished.
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        // Setting the adapter again makes the pager rebuild its pages from the
                        // current pagerCount.
                        viewPager.setAdapter(homePagerAdapter);

                        if (DeviceUtilities.isDesirePackage(appContext)) {
                            homeTab.setSelected(true);
                            selectedTab = homeTab;
                        } else {
                            homeTab.setSelected(true);
                            selectedTab = homeTab;
                        }

                        // Selects currentPosition and refreshes currentFragment from the map,
                        // which can still be empty for that page; for page 0, getItem fills
                        // currentFragment in that case.
                        setCurrentItem(currentPosition);
                        PrxLogger.i("TAG", "TAB SELECTION, tab selected at position = ");
                    }
                });
            }
        }).start();

    }

    // ---------------- code for modal --------------------------------
    public void switchMenuFragment(Fragment fragment) {
        // The one-argument form always records the screen on the activity back stack.
        switchMenuFragment(fragment, true);
    }

    public void removeCurrentModelFragment() {
        // Pops the activity's top back stack entry asynchronously and leaves menuFragmentActive as
        // it was.
        this.getSupportFragmentManager().popBackStack();
    }

    public void switchMenuFragment(Fragment newFragment, boolean directSwitch) {
        try {
            menuFragmentActive = true;
            // The fragment's class name is both the back stack entry name and the key for finding
            // an existing copy, so each screen class appears at most once through this path.
            String fragmentTag = newFragment.getClass().getName();

            FragmentManager fm = getSupportFragmentManager();

            // If an entry with this name exists, flag 0 pops only the entries above it, so the
            // existing screen comes back to the top and the passed instance is never shown; a true
            // return skips the transaction.
            if (!fm.popBackStackImmediate(fragmentTag, 0)) {
                FragmentTransaction ft = fm.beginTransaction();

                // The cast needs a BaseFragment; any other fragment throws ClassCastException,
                // which the catch only logs, after menuFragmentActive has already been set.
                if (((BaseFragment) newFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
                    ft.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right,
                            R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);

                } else {  // Default is the up-down transition
                    ft.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down,
                            R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);

                }
                ft.replace(R.id.frmMainScreenContainer, newFragment);

                // Without directSwitch the screen has no back stack entry, so back can't return
                // past it and a later call can't find it by name.
                if (directSwitch)
                    ft.addToBackStack(fragmentTag);
                ft.commit();
            }
        } catch (Exception e) {
            PrxLogger.i("TAG", "ERROR, error = " + e.getMessage());
        }
    }

    public void replaceMenuFragment(final Fragment newFragment, final boolean directSwitch) {
        try {
            menuFragmentActive = true;
            // Unlike switchMenuFragment, this always installs the given instance, after first
            // clearing an older copy of the same class.
            final String fragmentTag = newFragment.getClass().getName();

            FragmentManager fm = getSupportFragmentManager();

            if (fm.getBackStackEntryCount() > 0) {
                // getBackStackEntryAt(0) is the oldest entry, not the newest, so the clear below
                // happens only when the first screen pushed has this class name.
                String topMostFragmentName = fm.getBackStackEntryAt(0).getName();
                if (!TextUtils.isEmpty(topMostFragmentName) && topMostFragmentName.equalsIgnoreCase(fragmentTag)) {
                    // POP_BACK_STACK_INCLUSIVE removes the named entry as well as every entry
                    // above it, so the new copy replaces the old one instead of stacking on top of
                    // it.
                    fm.popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            FragmentTransaction ft = fm.beginTransaction();

            if (((BaseFragment) newFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
                ft.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right,
                        R.anim.frag_pop_exit_left_right);
            } else {
                ft.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);
            }

            // Uses commit, not commitAllowingStateLoss, so a call after the activity has saved its
            // state throws, and the catch below logs it.
            ft.replace(R.id.frmMainScreenContainer, newFragment);

            if (directSwitch)
                ft.addToBackStack(fragmentTag);
            ft.commit();
        } catch (Exception e) {
            PrxLogger.i("TAG", "ERROR, error = " + e.getMessage());
        }
    }

    /**
     * Adds the screen over the main container's current contents instead of replacing them, and
     * the back stack entry has no name, so only a plain popBackStack removes it.
     */
    public void switchFragment(Fragment newFragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The cast is outside any try, so a fragment that isn't a BaseFragment throws to the
        // caller here.
        if (((BaseFragment) newFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
            ft.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right,
                    R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);

        } else {  // Default is the up-down transition
            ft.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down,
                    R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);

        }
        ft.add(R.id.frmMainScreenContainer, newFragment);

        // menuFragmentActive is left unchanged, so backPressed pops this entry first only if a
        // menu screen was already active.
        ft.addToBackStack(null);
        ft.commit();
    }

    private static void dismissProgressDialog(ProgressDialog dialog) {
        // Accepts null so callbacks can call it before any dialog has been made.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Switches the save button and its progress bar on the UI thread.
     */
    private void setSaveInProgress(final boolean inProgress, final View saveButton, final View progressBar) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the button's space, so the row doesn't shift while the progress
                // bar takes its place; GONE removes the bar from layout once saving ends.
                saveButton.setVisibility(inProgress ? View.INVISIBLE : View.VISIBLE);
                progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the dialog asking the user to complete the profile.
     */
    private void showProfileCompletionDialog() {
        // Builds the profile completion dialog from a fresh layout on every call, prefilled from
        // currentMember, and wires the help panel, the switch between entering an age and a birth
        // date, and the save path that, on success, unlocks the four-page pager.
        LayoutInflater inflater = getLayoutInflater();
        customViewDialog = XtrCustomViewDialog.newInstance(null, false);
        View dialogView = inflater.inflate(R.layout.dialog_profile_completion, null);
        final EditText edtEmail = (EditText) dialogView.findViewById(R.id.edtEmailId);
        LinearLayout frmPhoneNumber = (LinearLayout) dialogView.findViewById(R.id.frmPhoneNumber);
        final XtrClearableEditText edtPhone = (XtrClearableEditText) dialogView.findViewById(R.id.edtClrUserPhone);
        edtPhone.setEnabled(true);
        edtPhone.setVisibility(View.VISIBLE);
        XtrButton btnCountryCode = (XtrButton) dialogView.findViewById(R.id.btnCountryCode);
        // Imported profiles also show the email and phone fields, and only then does save copy
        // those two fields into the member.
        final boolean isImported = preferenceManager.getBooleanValue("IS_IMPORTED", false);
        if (isImported) {
            edtEmail.setVisibility(View.VISIBLE);
            frmPhoneNumber.setVisibility(View.VISIBLE);
            btnCountryCode.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.list_divider_below_email).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.list_divider_two).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.list_divider_three).setVisibility(View.VISIBLE);
        }
        final LinearLayout lnrCompletionContainer = (LinearLayout) dialogView.findViewById(R.id.lnrProfileCompletionContainer);
        final LinearLayout lnrHelpContainer = (LinearLayout) dialogView.findViewById(R.id.lnrProfileCompletionHelpContainer);
        final RelativeLayout rltBirthDate = (RelativeLayout) dialogView.findViewById(R.id.rltBirthDate);
        TextView txtHelpQuestion = (TextView) dialogView.findViewById(R.id.txtHelpQuestion);
        // Birth date, gender and age rows share one row layout, so each is reached through the
        // same inner ids within its own container.
        TextView txtBirthDateLabel = (TextView) rltBirthDate.findViewById(R.id.txtLeft);
        final TextView txtBirthDate = (TextView) rltBirthDate.findViewById(R.id.txtRight);
        txtBirthDate.setVisibility(View.VISIBLE);
        RelativeLayout rltGender = (RelativeLayout) dialogView.findViewById(R.id.rltGender);
        TextView txtGenderLabel = (TextView) rltGender.findViewById(R.id.txtLeft);
        final Spinner spinnerGender = (Spinner) rltGender.findViewById(R.id.spinner);
        final EditText edtFullName = (EditText) dialogView.findViewById(R.id.edtFullName);
        final Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
        Button btnGotIt = (Button) dialogView.findViewById(R.id.btnGotIt);
        final ProgressBar pbLoading = (ProgressBar) dialogView.findViewById(R.id.pbLoading);
        final RelativeLayout rltAge = (RelativeLayout) dialogView.findViewById(R.id.rltAge);
        // The age row hides its label side and shows its edit field, so the user types an age
        // straight into the row.
        rltAge.findViewById(R.id.rltLeft).setVisibility(View.GONE);
        rltAge.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        rltAge.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        final XtrEditText edtAge = (XtrEditText) rltAge.findViewById(R.id.edtData);
        edtAge.setVisibility(View.VISIBLE);
        final TextView tvSelectAge = (TextView) dialogView.findViewById(R.id.tvSelectAge);
        final TextView tvSelectDob = (TextView) dialogView.findViewById(R.id.tvSelectDob);
        // Both switch links are drawn underlined so they read as tappable text.
        underlineText(tvSelectAge);
        underlineText(tvSelectDob);
        edtAge.setHint(context.getString(R.string.hintYourAge));
        txtGenderLabel.setText(getString(R.string.gender));
        spinnerGender.setVisibility(View.VISIBLE);
        txtBirthDateLabel.setText(getString(R.string.birth_date));
        // At most three digits of number-only input, so the watcher's parseInt always gets 0 to
        // 999 and can't overflow.
        edtAge.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        edtAge.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The converter links the two inputs: an age becomes a birth date shown in the date row
        // and stored on the member, and a date becomes an age written into the age field.
        dobAgeConversion.setDobInformer(new HandleDobAgeConversion.DobInformer() {
            @Override
            public void onDobCalculated(String dateOfBirth) {
                txtBirthDate.setText(dateOfBirth);
                currentMember.setDateOfBirth(dateOfBirth);
            }

            @Override
            public void onAgeCalculated(int age) {
                // Writing the age field fires the watcher below, which passes that age back to the
                // converter.
                edtAge.setText(String.valueOf(age));
            }
        });
        edtAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as after clearing the field, is skipped, so parseInt never sees an
                // empty string.
                if (!DeviceUtilities.isNullOrEmpty(s.toString())) {
                    dobAgeConversion.setDobUsingAge(Integer.parseInt(s.toString()));
                }
            }
        });
        String dateOfBirth = currentMember.getDateOfBirth();
        if (DeviceUtilities.isNullOrEmpty(dateOfBirth)) {
            txtBirthDate.setText(getString(R.string.Select));
        } else {
            // The stored birth date is expected in the "dd MMM, yyyy hh:mm:ss a" pattern and is
            // shown without its time; the age is parsed from that same text using only the date
            // part of the pattern.
            txtBirthDate.setText(DeviceUtilities.changeDateFormat(dateOfBirth, "dd MMM, yyyy hh:mm:ss a", "dd MMM, yyyy"));
            dobAgeConversion.setAgeUsingDate(DeviceUtilities.getDateFromString(dateOfBirth, "dd MMM, yyyy"));
        }
        long genderId = currentMember.getGenderId();
        ArrayList<Mlov> genders = new Mlov().getMlovList("Gender");
        genderSpinnerAdapter = new SpinnerAdapter<>(appContext, R.layout.spinner_selected_item, R.layout.spinner_dropdown_item,
                genders);
        // A gender id of 0 means none stored, so the first spinner entry is preselected; otherwise
        // the entry with the stored id is chosen.
        int selection = genderId != 0L ? genderSpinnerAdapter.getPositionByMlovId(genderId) : 0;
        spinnerGender.setAdapter(genderSpinnerAdapter);
        spinnerGender.setSelection(selection, true);
        edtFullName.setText(currentMember.getFullName());
        txtHelpQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnrCompletionContainer.setVisibility(View.GONE);
                lnrHelpContainer.setVisibility(View.VISIBLE);
            }
        });
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog((TextView) v);
            }
        });
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnrHelpContainer.setVisibility(View.GONE);
                lnrCompletionContainer.setVisibility(View.VISIBLE);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and gender are copied into the member on every save; the birth date is
                // already on it, written by the date picker or the converter's informer.
                currentMember.setFullName(edtFullName.getText().toString().trim());
                currentMember.setGenderId(((Mlov) spinnerGender.getSelectedItem()).getMlovId());
                if (isImported) {
                    currentMember.setEmail(edtEmail.getText().toString().trim());
                    currentMember.setCellPhoneNo(edtPhone.getText().toString().trim());
                }
                // The save button is swapped for the progress bar until either callback restores
                // it.
                setSaveInProgress(true, btnSave, pbLoading);
                currentMember.updateBasicDetails(appContext, new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(Action action) {
                        setSaveInProgress(false, btnSave, pbLoading);
                        // Closing the dialog and rebuilding the pager touch views, so they are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customViewDialog.dismiss();
                                // A successful save completes the profile, so the family list is
                                // loaded and the pager is rebuilt with all four tabs.
                                familyMemberList = ((CoreSystemContext) appContext).getFamilyMemberList(appContext);
                                // pagerCount must be raised before notifyDataSetChanged, because
                                // the adapter reads it during the rebuild; populatePager then sets
                                // the adapter again and returns to the home tab.
                                pagerCount = 4;
                                homePagerAdapter.notifyDataSetChanged();
                                populatePager();
                            }
                        });
                    }

                    @Override
                    public void notifyObjectOnError(Action action) {
                        // On failure the dialog stays open with the user's input, so save can be
                        // tried again.
                        setSaveInProgress(false, btnSave, pbLoading);
                    }
                });
            }
        });
        tvSelectAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The age and birth-date inputs are exclusive: each link shows its input, hides
                // the other one, and swaps which link is visible.
                rltAge.setVisibility(View.VISIBLE);
                rltBirthDate.setVisibility(View.GONE);
                tvSelectAge.setVisibility(View.GONE);
                tvSelectDob.setVisibility(View.VISIBLE);
            }
        });
        tvSelectDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rltAge.setVisibility(View.GONE);
                rltBirthDate.setVisibility(View.VISIBLE);
                tvSelectDob.setVisibility(View.GONE);
                tvSelectAge.setVisibility(View.VISIBLE);
            }
        });
        customViewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the reference lets the next onResume build and show the dialog again
                // while registration is still partial or the profile is imported.
                customViewDialog = null;
            }
        });
        customViewDialog.setCustomView(dialogView);
        customViewDialog.show(getSupportFragmentManager(), "ProfileCompletion");
    }

    private static void underlineText(TextView textToUnderLine) {
        SpannableString string = new SpannableString(textToUnderLine.getText().toString());
        // The span covers the whole text, so any later setText on this view drops the underline.
        string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        textToUnderLine.setText(string);
    }

    public void showDatePickerDialog(final TextView dobView) {
        // Starts the picker from the member's birth date, or from a default date in "dd MMM, yyyy"
        // when none is set.
        String dobString = currentMember.getDateOfBirth();

        if (DeviceUtilities.isNullOrEmpty(dobString)) {
            dobString = DeviceUtilities.getDefaultBirthDate("dd MMM, yyyy");
        }
        // ALL_FIELDS is passed as its ordinal, so the picker is built from that index and the
        // start date string.
        DatePickerFragment date = DatePickerFragment.newInstance(
                DatePickerFragment.PICKER_ID.ALL_FIELDS.ordinal(), dobString);

        date.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // The month from the picker is zero-based, so month 2 produces the third month's
                // full name in the device locale; the result reads as day, a space, the month
                // name, a comma and the year, with no zero padding on the day.
                String dobSelected = day
                        + " "
                        + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                        Locale.getDefault()) + ", " + year;
                // Updating the converter first fills the age field through the informer, so both
                // inputs agree with the chosen date.
                dobAgeConversion.setAgeUsingDate(calendar.getTime());
                dobView.setText(dobSelected);
                currentMember.setDateOfBirth(dobSelected);
            }
        });
        date.show(getSupportFragmentManager(), "mDatePicker");
    }

    public void setCurrentItem(int currentItem) {
        // ViewPager clamps the index to the pages that exist: with pagerCount 1, setCurrentItem(2)
        // stays on page 0 and currentFragment becomes the home container.
        viewPager.setCurrentItem(currentItem);
        // Reads the page the pager actually shows after clamping; a page not yet created gives
        // null.
        currentFragment = fragmentsByPosition.get(viewPager.getCurrentItem());
    }

    public void onClick(View v) {

        int id = v.getId();

        // Each page tab sets the family flag, selects its page, sets addImageButton for that tab's
        // root screen and moves the highlight; only the care team and family tabs ask for the
        // button.
        if (id == R.id.lnrHome) {
            isMyFamilyTab = false;
            setCurrentItem(0);
            this.setButtonVisibility(View.GONE);
            toggleTabSelection(v);
        } else if (id == R.id.lnrMyCare) {
            isMyFamilyTab = false;
            setCurrentItem(1);
            this.setButtonVisibility(View.VISIBLE);
            toggleTabSelection(v);
        } else if (id == R.id.lnrMyFamily) {
            isMyFamilyTab = true;
            setCurrentItem(2);
            this.setButtonVisibility(View.VISIBLE);
            toggleTabSelection(v);
        } else if (id == R.id.lnrProfile) {

            isMyFamilyTab = false;
            setCurrentItem(3);
            this.setButtonVisibility(View.GONE);
            toggleTabSelection(v);
        } else if (id == R.id.lnrFeedback) {
            // Feedback opens over the tabs as a menu screen on the activity back stack.
            FeedbackFragment feedbackfragment = new FeedbackFragment();
            this.switchMenuFragment(feedbackfragment);
        } else if (id == R.id.lnrNewsAndUpdate) {
            Intent intent = new Intent(XtrMasterScreen.this, NewsAndUpdateActivity.class);
            startActivity(intent);
        } else if (id == R.id.imgAdd) {
            // The overlay's visibility is the open or closed state of the add menu, and it turns
            // VISIBLE only after the blur finishes, so a quick second tap during blurring opens
            // the menu again instead of closing it.
            if (blurImageView.getVisibility() != View.VISIBLE) {

                // A -45 degree turn about the button's centre, kept after the animation by
                // setFillAfter, marks the menu as open.
                RotateAnimation rotateAnimation = new RotateAnimation(0, -45,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(300);
                rotateAnimation.setFillAfter(true);
                bottomAddImageButton.startAnimation(rotateAnimation);

                // currentFragment must be a non-null BaseFragment here; the snapshot of its view
                // is the background that gets blurred.
                blurredBackground = ((BaseFragment) currentFragment).getBitmapFromView();

                bottomMenu.setVisibility(View.VISIBLE);
                // Slides the menu up from one full menu height below its resting place to 0 over
                // 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(bottomMenu, "translationY",
                        new float[]{bottomMenu.getHeight(), 0}).setDuration(300);
                animator.start();
                // Blurring runs on a worker thread, and the result is posted back through the
                // main-thread handler before any view is touched.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // With no snapshot the overlay is never shown, so the menu is open but
                            // the next tap takes the open path again.
                            if (blurredBackground != null) {
                                blurredBackground = DeviceUtilities.fastblur(blurredBackground);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        blurImageView.setImageBitmap(blurredBackground);
                                        blurImageView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }
                }).start();
            } else {
                // A 0 to 0 rotation kept with setFillAfter replaces the -45 degree transform and
                // returns the icon to rest.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(300);
                rotateAnimation.setFillAfter(true);
                bottomAddImageButton.startAnimation(rotateAnimation);
                ObjectAnimator animator = ObjectAnimator.ofFloat(bottomMenu, "translationY",
                        new float[]{0, bottomMenu.getHeight()}).setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        bottomMenu.setVisibility(View.GONE);
                        blurImageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            }
        }
    }

    public void setmActivityDirectFragment() {
        // Re-reads the current page's container from the map, which may be null if that page
        // hasn't been created.
        currentFragment = fragmentsByPosition.get(viewPager.getCurrentItem());
    }

    public void setmActivityDirectFragment(Fragment direct) {
        // Lets a fragment make itself current directly, without the map lookup.
        this.currentFragment = direct;
    }

    public void toggleTabSelection(View v) {

        // The previously highlighted tab is cleared first, so only one tab row shows its selected
        // icon.
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        // The clicked view must be a LinearLayout tab row; any other view throws
        // ClassCastException here.
        LinearLayout sourceView = (LinearLayout) v;
        sourceView.setSelected(true);
        selectedTab = sourceView;
    }

    public void onBackPressed() {
        // Delegates, so other code can trigger the same back handling by calling backPressed.
        backPressed();
    }

    public void backPressed() {

        // The open attachment panel is closed before anything else, so back never pops a screen
        // from under it.
        if (documentAttachmentLayout.getVisibility() == View.VISIBLE) {
            bottomMenuAnimation(documentAttachmentLayout, true);
            documentAttachmentLayout.setVisibility(View.INVISIBLE);
        } else if (menuFragmentActive && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the count read just after still includes the entry
            // being popped, and the flag is cleared only on a later press that finds the stack
            // empty.
            getSupportFragmentManager().popBackStack();

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                menuFragmentActive = false;
            }
        } else if (currentFragment != null) {

            // The lab order container does its own unwinding; the default back handling runs only
            // when backPressedLabOrder returns true.
            if (currentFragment instanceof LabOrderFragmentContainer) {


                if (((LabOrderFragmentContainer) currentFragment).backPressedLabOrder()) {
                    super.onBackPressed();

                }

            } else if (currentFragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
                // Get current frag and clear last entry from back stack
                Stack<String> backStack = new Stack<String>();
                // The tag stack matches the container type, and a container of no listed type gets
                // an empty local stack, so only its child back stack is popped.
                if (currentFragment instanceof HomeContainerFragment) {
                    backStack = homeBackStack;
                } else if (currentFragment instanceof CareTeamContainerFragment) {
                    backStack = careTeamBackStack;
                } else if (currentFragment instanceof MyFamilyContainerFragment) {
                    backStack = myFamilyBackStack;
                } else if (currentFragment instanceof ProfileContainerFragment) {
                    backStack = profileBackStack;
                } else if (currentFragment instanceof ShareFragmentContainer) {
                    backStack = shareBackStack;
                }

                if (backStack != null && backStack.size() > 0) {

                    // The pop removes the leaving screen's tag, so peek then gives the screen
                    // beneath it; this needs at least two tags, or peek throws
                    // EmptyStackException.
                    backStack.pop();

                                /*
                                 * Get appropriate fragment to show as per
								 * animation type
								 */
                    FragmentTransaction ft = currentFragment
                            .getChildFragmentManager().beginTransaction();
                    Fragment newFragment = currentFragment
                            .getChildFragmentManager().findFragmentByTag(
                                    backStack.peek());

                    // Enter and pop animations are swapped compared with a forward move, so the
                    // revealed screen animates in the back direction.
                    if (((BaseFragment) currentFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
                        ft.setCustomAnimations(R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right,
                                R.anim.frag_enter_left_right, R.anim.frag_exit_left_right);

                    } else {  // Default is the up-down transition
                        ft.setCustomAnimations(R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down,
                                R.anim.frag_enter_up_down, R.anim.frag_exit_up_down);

                    }
                    // The screen beneath is shown before the child back stack pop, because the
                    // child screens here are shown and hidden rather than replaced.
                    ft.show(newFragment);
                    ft.commit();

                    // A revealed screen with inner pages is reset to its first page.
                    if (newFragment instanceof SelectCurrentItemListener
                            && newFragment.isAdded()) {
                        ((SelectCurrentItemListener) newFragment)
                                .setCurrentItem(0);
                    }
                }
                currentFragment.getChildFragmentManager().popBackStack();

                // Back from a child screen on the family or care team tab lands on that tab's root
                // screen, which shows addImageButton.
                if (isMyFamilyTab || careTeamSelected) {
                    addImageButton.setVisibility(View.VISIBLE);
                }

            } else {
                // With one or no child screens there is nothing to unwind in the tab, so the
                // default handling runs.
                super.onBackPressed();
            }
        } else if (customViewDialog != null && customViewDialog.isVisible()) {

        } else {
            // Reached only when no tab container is current and no profile dialog is showing; a
            // visible profile dialog in that case makes back do nothing.
            super.onBackPressed();
        }
    }

    public void removeCurrentFragment() {
        // The share container is not listed here, and neither is a null currentFragment; both
        // leave the empty local stack, so the call does nothing.
        Stack<String> backStack = new Stack<String>();
        if (currentFragment instanceof HomeContainerFragment) {
            backStack = homeBackStack;
        } else if (currentFragment instanceof CareTeamContainerFragment) {
            backStack = careTeamBackStack;
        } else if (currentFragment instanceof MyFamilyContainerFragment) {
            backStack = myFamilyBackStack;
        } else if (currentFragment instanceof ProfileContainerFragment) {
            backStack = profileBackStack;
        }
        // The tag and the child back stack entry are removed together and only when a tag exists,
        // keeping the two stacks the same length.
        if (!backStack.isEmpty()) {
            backStack.pop();
            currentFragment.getChildFragmentManager().popBackStack();
        }
    }

    public void showModeFilterDialog(View sourceView,
                                     AdapterView.OnItemClickListener listenere) {

        int[] location = new int[2];
        // Items come from a string array resource, and the three highlight drawables are passed
        // whatever the item count.
        String[] modeFilters = getResources().getStringArray(R.array.DataTypeArray);
        int[] highlights = new int[]{R.drawable.ic_active_indicator,
                R.drawable.ic_active_indicator, R.drawable.ic_active_indicator};

        // The popup is anchored at the source view's top-left corner in screen coordinates.
        sourceView.getLocationOnScreen(location);
        Point point = new Point();
        point.x = location[0];
        point.y = location[1];

        // Each call builds a new popup and replaces the previous reference.
        popupDialog = new XtrPopupDialog();
        popupDialog.showDialogPopup(this, point, modeFilters, highlights,
                listenere);
    }

    public void dismissPopup() {
        if (popupDialog != null) {
            popupDialog.dismissPopup();
        }
    }

    public void showModeFilterDialog(View sourceView, String[] itemText,
                                     AdapterView.OnItemClickListener listener) {

        int[] location = new int[2];
        getResources();
        // The caller supplies the items; the popup is shown through showPopup instead of
        // showDialogPopup.
        String[] modeFilters = itemText;
        int[] highlights = new int[]{R.drawable.ic_active_indicator,
                R.drawable.ic_active_indicator, R.drawable.ic_active_indicator};

        sourceView.getLocationOnScreen(location);
        Point point = new Point();
        point.x = location[0];
        // Anchored at the source view's bottom edge, so this popup opens below the view instead of
        // over it.
        point.y = location[1] + sourceView.getHeight();

        popupDialog = new XtrPopupDialog();
        popupDialog.showPopup(this, point, modeFilters, highlights, listener);
    }

    /**
     * Sets the tab icons selectors
     */
    private void setTabIcons(final ImageView imageView, int deSelectedId,
                             int selectedId) {

        StateListDrawable drawable1 = new StateListDrawable();
        // Each state drawable is loaded separately, so the drawable objects aren't shared between
        // states.
        drawable1.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(selectedId));
        drawable1.addState(new int[]{android.R.attr.state_focused},
                getResources().getDrawable(selectedId));
        drawable1.addState(new int[]{android.R.attr.state_selected},
                getResources().getDrawable(selectedId));
        // A StateListDrawable uses the first entry whose states match, so the empty state set,
        // which matches anything, must stay last or the selected icons would never show.
        drawable1.addState(new int[]{},
                getResources().getDrawable(deSelectedId));

        imageView.setImageDrawable(drawable1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call comes first, so fragments that started the request through the
        // activity also receive their results by the usual route.
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the results, except request code 1002, to the registered fragment listener.

        if (fragmentResultListener != null && requestCode != 1002) {
            // Any result passed on closes the attachment panel first, so a returning camera or
            // gallery pick doesn't leave the menu open; results with request code 1002 are not
            // passed on and leave the panel as it was.
            hideDocumentView();
            fragmentResultListener.onActivityFragmentResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the bottom menu for the given dialog id.
     *
     * @param dialogId      Dialog ID to be shown on Document attachment View
     * @param currentObject The current object on which the action has to be performed
     */
    public void loadAndShowDocumentView(MENU_DIALOG_ID dialogId, final Object currentObject, final View.OnClickListener clickListener) {

        // Tapping the panel background outside the menu also closes it; this listener is set again
        // on every call.
        documentAttachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomMenuAnimation(documentAttachmentLayout, true);
                documentAttachmentLayout.setVisibility(View.INVISIBLE);
            }
        });
        switch (dialogId) {
            // Every case hides the sub-menus it doesn't use and shows its own, because all of them
            // live in one shared panel that keeps whatever the previous call left visible.
            case BOOK_OPTIONS:
                documentAttachmentLayout.findViewById(R.id.lnrPaymentOptionMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDeleteConfirmation).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDoctorSearchScreenMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDocumentScreenMenu).setVisibility(View.GONE);
                LinearLayout lnrDocumentAttachmentMenu = (LinearLayout) documentAttachmentLayout
                        .findViewById(R.id.lnrBookOptions);
                lnrDocumentAttachmentMenu.setVisibility(View.VISIBLE);

                RelativeLayout rltDoctorAppointment = (RelativeLayout) lnrDocumentAttachmentMenu
                        .findViewById(R.id.rltDoctorAppointment);
                RelativeLayout rltLabRequest = (RelativeLayout) lnrDocumentAttachmentMenu
                        .findViewById(R.id.rltLabRequest);
                ((TextView) rltDoctorAppointment.findViewById(R.id.txtLabel)).setText(getString(R.string.book_doctors_appointment));
                ((ImageView) rltDoctorAppointment.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_book_doctors_appointment);
                ((TextView) rltLabRequest.findViewById(R.id.txtLabel)).setText(getString(R.string.book_a_lab_request));
                ((ImageView) rltLabRequest.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_book_lab_request);

                // The Done button is shared by every sub-menu, so each case rewrites its listener,
                // and most cases also rewrite its text.
                XtrButton btnDone = (XtrButton) documentAttachmentLayout
                        .findViewById(R.id.btnDone);
                btnDone.setText(getString(R.string.Cancel));
                btnDone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideBookOptionsView();
                    }
                });
                // Both options report to the caller's listener, which tells them apart by the
                // clicked view.
                rltDoctorAppointment.setOnClickListener(clickListener);
                rltLabRequest.setOnClickListener(clickListener);
                break;
            case PAYMENT_OPTION: // Pay Now and Pay later
                documentAttachmentLayout.findViewById(R.id.lnrDocumentScreenMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDoctorSearchScreenMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDeleteConfirmation).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrBookOptions).setVisibility(View.GONE);
                LinearLayout lnrPaymentOptionsMenu = (LinearLayout) documentAttachmentLayout
                        .findViewById(R.id.lnrPaymentOptionMenu);
                lnrPaymentOptionsMenu.setVisibility(View.VISIBLE);

                LinearLayout lnrPayNow = (LinearLayout) lnrPaymentOptionsMenu
                        .findViewById(R.id.lnrPayNow);
                LinearLayout lnrPayLater = (LinearLayout) lnrPaymentOptionsMenu
                        .findViewById(R.id.lnrPayLater);
                ((XtrTextView) lnrPayNow.findViewById(R.id.txtHeader)).setText(getString(R.string.PayNow));
                ((XtrTextView) lnrPayNow.findViewById(R.id.txtSubHeader)).setText(getString(R.string.PayNowMsg));
                // The trailing arrow is hidden on both payment rows, so each row shows only its
                // header and sub-header text.
                lnrPayNow.findViewById(R.id.imgRight).setVisibility(View.GONE);

                ((XtrTextView) lnrPayLater.findViewById(R.id.txtHeader)).setText(getString(R.string.PayLater));
                ((XtrTextView) lnrPayLater.findViewById(R.id.txtSubHeader)).setText(getString(R.string.PayLaterMsg));
                lnrPayLater.findViewById(R.id.imgRight).setVisibility(View.GONE);

                XtrButton btnDone1 = (XtrButton) documentAttachmentLayout.findViewById(R.id.btnDone);
                btnDone1.setText(getString(R.string.Done));
                btnDone1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        hideDocumentView();
                    }
                });
                lnrPayNow.setOnClickListener(clickListener);
                lnrPayLater.setOnClickListener(clickListener);


                break;
            case HEALTH_TREND_FILTERS:
                // The filters use their own layout, so the shared panel and its loader are hidden
                // instead of reused.
                documentAttachmentLayout.setVisibility(View.GONE);
                documentAttachmentLoaderLayout.setVisibility(View.GONE);
                LinearLayout lnrHealthTrendFiltersMenu = (LinearLayout) healthTrendFiltersLayout
                        .findViewById(R.id.lnrHealthTrendFilters);


                LinearLayout[] menuItems = {(LinearLayout) lnrHealthTrendFiltersMenu
                        .findViewById(R.id.lnrRecent), (LinearLayout) lnrHealthTrendFiltersMenu
                        .findViewById(R.id.lnrTwoMonths), (LinearLayout) lnrHealthTrendFiltersMenu
                        .findViewById(R.id.lnrFourMonths), (LinearLayout) lnrHealthTrendFiltersMenu
                        .findViewById(R.id.lnrSixMonths)};

                // All four period rows report to the caller's listener, which tells them apart by
                // the clicked view.
                for (int i = 0; i < menuItems.length; i++) {
                    menuItems[i].setOnClickListener(clickListener);
                }
                XtrButton btnDone2 = (XtrButton) lnrHealthTrendFiltersMenu.findViewById(R.id.btnDone);
                btnDone2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideHealthTrendFitersView();
                    }
                });

                break;
            case DELETE_CONFIRMATION:
                // For this dialog currentObject must be the confirmation text as a String;
                // anything else throws ClassCastException.
                String deleteText = (String) currentObject;
                documentAttachmentLayout.findViewById(R.id.lnrDocumentScreenMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDoctorSearchScreenMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrPaymentOptionMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrBookOptions).setVisibility(View.GONE);
                LinearLayout lnrDeleteConfirmationMenu = (LinearLayout) documentAttachmentLayout
                        .findViewById(R.id.lnrDeleteConfirmation);
                lnrDeleteConfirmationMenu.setVisibility(View.VISIBLE);
                XtrTextView txtDelete = (XtrTextView) lnrDeleteConfirmationMenu.findViewById(R.id.txtDelete);
                XtrButton btnDone3 = (XtrButton) documentAttachmentLayout
                        .findViewById(R.id.btnDone);
                DeviceUtilities.isNullOrEmpty(deleteText);
                txtDelete.setText(deleteText);

                btnDone3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideDocumentView();
                    }
                });
                // The whole confirmation row is the clickable target passed to the caller.
                lnrDeleteConfirmationMenu.setOnClickListener(clickListener);
                break;
            case DOCTOR_SEARCH_MENU_DAILOG:
                documentAttachmentLayout.findViewById(R.id.lnrBookOptions).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrPaymentOptionMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDocumentScreenMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDeleteConfirmation).setVisibility(View.GONE);
                LinearLayout lnrDoctorSearchScreenMenu = (LinearLayout) documentAttachmentLayout
                        .findViewById(R.id.lnrDoctorSearchScreenMenu);
                lnrDoctorSearchScreenMenu.setVisibility(View.VISIBLE);

                LinearLayout lnrCallDoctor = (LinearLayout) lnrDoctorSearchScreenMenu
                        .findViewById(R.id.lnrCallDoctor);
                LinearLayout lnrWriteReview = (LinearLayout) lnrDoctorSearchScreenMenu
                        .findViewById(R.id.lnrWriteReview);
                LinearLayout lnrSendEmail = (LinearLayout) lnrDoctorSearchScreenMenu
                        .findViewById(R.id.lnrSendEmail);
                RelativeLayout lnrSendSms = (RelativeLayout) lnrDoctorSearchScreenMenu
                        .findViewById(R.id.rltSendSms);
                ((TextView) lnrCallDoctor.findViewById(R.id.txtLabel)).setText(getCallLabel(currentObject));
                ((ImageView) lnrCallDoctor.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_popup_call);
                ((TextView) lnrWriteReview.findViewById(R.id.txtLabel)).setText(getString(R.string.WriteReview));
                ((ImageView) lnrWriteReview.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_popup_review);
                ((TextView) lnrSendEmail.findViewById(R.id.txtLabel)).setText(getString(R.string.SendEmail));
                ((ImageView) lnrSendEmail.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_popup_email);
                ((TextView) lnrSendSms.findViewById(R.id.txtLabel)).setText(getString(R.string.SendSms));
                ((ImageView) lnrSendSms.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_popup_sms);

                // Phone and email start empty, so an object of an unlisted type hides call, SMS
                // and email and leaves only the review row.
                String phoneNumber = "", emailId = "";

                // Hospital, ambulance, pharmacy and laboratory objects are read through
                // SearchItem, so those types must be SearchItem subtypes at run time.
                if (currentObject instanceof Doctor) {
                    phoneNumber = ((Doctor) currentObject).getCell_phone();
                    emailId = ((Doctor) currentObject).getEmail();
                } else if (currentObject instanceof CareTeam) {
                    phoneNumber = ((CareTeam) currentObject).getCellPhone();
                    emailId = ((CareTeam) currentObject).getEmail();
                } else if (currentObject instanceof Hospital || currentObject instanceof Ambulance || currentObject instanceof Pharmacy || currentObject instanceof Laboratory) {
                    phoneNumber = ((SearchItem) currentObject).getCellPhone();
                    emailId = ((SearchItem) currentObject).getEmail();
                }

                // Example: a care team entry with a phone number but no email shows call, SMS and
                // review, and hides send email.
                if (DeviceUtilities.isNullOrEmpty(phoneNumber)) {
                    lnrCallDoctor.setVisibility(View.GONE);
                    lnrSendSms.setVisibility(View.GONE);
                } else {
                    lnrCallDoctor.setVisibility(View.VISIBLE);
                    lnrSendSms.setVisibility(View.VISIBLE);
                }

                if (DeviceUtilities.isNullOrEmpty(emailId)) {
                    lnrSendEmail.setVisibility(View.GONE);
                } else {
                    lnrSendEmail.setVisibility(View.VISIBLE);
                }

                XtrButton btnDone4 = (XtrButton) documentAttachmentLayout
                        .findViewById(R.id.btnDone);
                btnDone4.setText(getString(R.string.Done));
                btnDone4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideDocumentView();
                    }
                });

                lnrCallDoctor.setOnClickListener(clickListener);
                lnrWriteReview.setOnClickListener(clickListener);
                lnrSendEmail.setOnClickListener(clickListener);
                lnrSendSms.setOnClickListener(clickListener);

                getCallLabel(currentObject);
                break;
            case DOCUMENT_MENU_DIALOG:
                documentAttachmentLayout.findViewById(R.id.lnrPaymentOptionMenu).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDeleteConfirmation).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrBookOptions).setVisibility(View.GONE);
                documentAttachmentLayout.findViewById(R.id.lnrDoctorSearchScreenMenu).setVisibility(View.GONE);
                LinearLayout lnrDocumentAttachmentMenu1 = (LinearLayout) documentAttachmentLayout
                        .findViewById(R.id.lnrDocumentScreenMenu);
                lnrDocumentAttachmentMenu1.setVisibility(View.VISIBLE);
                RelativeLayout rltTakePhoto = (RelativeLayout) lnrDocumentAttachmentMenu1
                        .findViewById(R.id.rltTakePhoto);
                RelativeLayout rltAddFile = (RelativeLayout) lnrDocumentAttachmentMenu1
                        .findViewById(R.id.rltPhoto);
                ((TextView) rltAddFile.findViewById(R.id.txtLabel)).setText(getString(R.string.Gallery));
                ((ImageView) rltAddFile.findViewById(R.id.img_attachmentView)).setImageResource(R.drawable.ic_image);

                XtrButton btnDone5 = (XtrButton) documentAttachmentLayout
                        .findViewById(R.id.btnDone);
                btnDone5.setText(getString(R.string.Done));
                btnDone5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        hideDocumentView();
                    }
                });
                rltTakePhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The camera writes into the file created in captureImageFromCamera, and
                        // the result returns under DOCUMENT_IMAGE.
                        fragmentOperationProgressListener.captureImageFromCamera(XtremumConstants.DOCUMENT_IMAGE);
                    }
                });

                rltAddFile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The gallery pick lists images from external media storage, and the
                        // chosen item returns under PICK_IMAGE_CODE through onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, XtremumConstants.PICK_IMAGE_CODE);
                    }
                });
                break;

        }

        // The panel is made visible before its inner container slides up, so the slide is seen
        // from its start.
        if (dialogId != MENU_DIALOG_ID.HEALTH_TREND_FILTERS) {
            documentAttachmentLayout.setVisibility(View.VISIBLE);
            bottomMenuAnimation(documentAttachmentContainer, true);
        } else {
            healthTrendFiltersLayout.setVisibility(View.VISIBLE);
            bottomMenuAnimation(healthTrendFiltersContainer, true);
        }
    }

    /**
     * The bottom menu container slides from down to up.
     *
     * @param container the container, from which the menu is shown.
     */
    public void bottomMenuAnimation(View container, boolean isForwardDirection) {
        // Slides the container up from one full container height below its resting place to 0 over
        // 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY",
                new float[]{container.getHeight(), 0}).setDuration(300);
        animator.start();
    }

    private String getCallLabel(Object currentObject) {
        // A CareTeam object, or an object of any unlisted type, gets the call-doctor label.
        if (currentObject instanceof Doctor) {
            return getString(R.string.CallDoctor);
        } else if (currentObject instanceof Ambulance) {
            return getString(R.string.CallAmbulance);
        } else if (currentObject instanceof Hospital) {
            return getString(R.string.CallHospital);
        } else if (currentObject instanceof Laboratory) {
            return getString(R.string.CallLab);
        } else if (currentObject instanceof Pharmacy) {
            return getString(R.string.CallPharmacy);
        } else {
            return getString(R.string.CallDoctor);
        }
    }

    /**
     * Hides the document attachment view if it is visible
     */
    public void hideDocumentView() {
        // Acts only on a visible panel, so onActivityResult can call it for every forwarded
        // result.
        if (documentAttachmentLayout.getVisibility() == View.VISIBLE) {
            bottomMenuAnimation(documentAttachmentLayout, true);
            documentAttachmentLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showDocumentAttachmentLoaderView() {
        documentAttachmentLoaderLayout.setVisibility(View.VISIBLE);
    }

    public void hideDocumentAttachmentLoaderView() {
        // The loader is removed from layout with GONE, without an animation.
        if (documentAttachmentLoaderLayout.getVisibility() == View.VISIBLE) {
            documentAttachmentLoaderLayout.setVisibility(View.GONE);
        }
    }

    public void hideHealthTrendFitersView() {
        // Hidden with GONE and no slide animation, unlike the shared panel, which is set
        // INVISIBLE.
        if (healthTrendFiltersLayout.getVisibility() == View.VISIBLE) {
            healthTrendFiltersLayout.setVisibility(View.GONE);
        }
    }

    public void hideBookOptionsView() {
        // Unlike hideDocumentView, this hides the panel whether or not it is visible.
        bottomMenuAnimation(documentAttachmentLayout, true);
        documentAttachmentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateOnChangeInList(ArrayList<?> list, Action action, long result) {

        // The list, action and result are not read; any change notice rebuilds the pager with four
        // pages once the family list exists, and returns to currentPosition with the home tab
        // highlighted.
        if (familyMemberList != null) {
            pagerCount = 4;
            populatePager();
        }
    }

    /**
     * Neither calls the superclass nor writes to outState, so nothing is put in the bundle for a
     * later restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
