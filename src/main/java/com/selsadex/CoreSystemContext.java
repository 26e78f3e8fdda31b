/*
 * Keeps the state the whole app shares for the life of its process. onCreate prepares the crypto
 * and font helpers, opens the database, hands it to XtrSQLWrapper.db and creates the Volley queue
 * that addToRequestQueue feeds; while the cancel flag is set, that method drops requests holding
 * an older session token. Patient data is cached in maps keyed by patient or person id: each
 * ...FromStorage method builds a list from the database on first use, and the matching getter
 * calls init on the cached list. Action cards sit in a two-level map that the remove methods keep
 * pruned, and notifyActionCardLoaded passes it to registered listeners.
 */
package com.selsadex;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selsadex.controller.FamilyDataController;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.DataListMode;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DoctorSpecialization;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMRN;
import com.selsadex.model.PatientMRNList;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.PatientVisitHistoryList;
import com.selsadex.model.PatientVital;
import com.selsadex.model.PatientVitalList;
import com.selsadex.model.QikwellAppointment;
import com.selsadex.model.SocialDetail;
import com.selsadex.model.SocialDetailList;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrFontManager;
import com.selsadex.view.custom.actioncards.XtrActionCardItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application object of the core library: opens the shipped database, holds the request queue,
 * the per-patient data controllers, the action cards and the lookups the screens share.
 */
public class CoreSystemContext extends Application {

    /**
     * Default tag for requests queued without one, and the tag of this class's log lines.
     */
    private static final String TAG = CoreSystemContext.class.getSimpleName();
    /** Analytics property of the app (set per deployment). */
    private static final String ANALYTICS_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    /**
     * Keys the tracker cache; getTracker builds one tracker per constant on first request.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Null until onCreate has run; getNextAlarmRequestId reads through it.
     */
    private DatabaseHandler dbHandler;
    private RequestQueue requestQueue;
    /**
     * Volatile because setCancelAllRequests and addToRequestQueue may run on different threads;
     * while true, addToRequestQueue screens each request with carriesOldSession.
     */
    private volatile boolean cancelAllRequests;
    /**
     * Filled lazily by getTracker under the instance lock.
     */
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private String googleAPIPlaceKey;

    private String featureListUrl;
    private String updateType;
    /**
     * Cards by card type key, then by data access id. The remove methods delete emptied sets and
     * maps, so after they run a key that is present has at least one card.
     */
    private final HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> actionCardItems =
            new HashMap<String, HashMap<Long, Set<XtrActionCardItem>>>();
    /**
     * Copy-on-write, so notifyActionCardLoaded can loop over it while listeners are added or
     * removed on other threads without a ConcurrentModificationException.
     */
    private final List<PropertyChangeListener> propertyChangeListeners = new CopyOnWriteArrayList<PropertyChangeListener>();

    /**
     * Built on the first getFamilyMemberList call; clearPatientDataMaps leaves it in place.
     */
    private FamilyMemberList familyMemberList;
    /**
     * Hand-off slots for one object each; a set replaces the previous object, and nothing in this
     * class clears them.
     */
    private Member transientMemberObjectForRegistration;
    private SearchItem transientSearchItemSearchDetail;
    private ArrayList<Hospital> hospitalList;
    /**
     * -1 marks that the stored maximum has not yet been read; see getNextAlarmRequestId.
     */
    private int lastAlarmRequestId = -1;

    /**
     * Each lookup map is guarded by locking the map itself, not the application object.
     */
    private final HashMap<String, String> mlovValuesById = new HashMap<String, String>();
    private final HashMap<String, DoctorSpecialization> specializationsById = new HashMap<String, DoctorSpecialization>();
    /**
     * Keyed by patient id; emptied by clearPatientDataMaps along with the patient lists.
     */
    private final HashMap<Long, Bitmap> membersCompressedProfilePics = new HashMap<Long, Bitmap>();

    /**
     * Per-patient list caches guarded by the instance lock. Each is filled by its ...FromStorage
     * method and hands out shared objects, so a change made through one caller is seen by every
     * other caller until clearPatientDataMaps.
     */
    private final HashMap<Long, SocialDetailList> socialDetails = new HashMap<Long, SocialDetailList>();
    private final HashMap<Long, PatientMRNList> patientMrns = new HashMap<Long, PatientMRNList>();
    private final HashMap<Long, PatientVitalList> patientVitals = new HashMap<Long, PatientVitalList>();
    private final HashMap<Long, PatientVisitHistoryList> visitHistories = new HashMap<Long, PatientVisitHistoryList>();
    private final HashMap<Long, PatientMedicationList> medications = new HashMap<Long, PatientMedicationList>();
    private final HashMap<Long, PatientAppointmentList> appointments = new HashMap<Long, PatientAppointmentList>();
    private final HashMap<Long, PatientProblemList> problems = new HashMap<Long, PatientProblemList>();
    private final HashMap<Long, PatientAllergyList> allergies = new HashMap<Long, PatientAllergyList>();
    private final HashMap<Long, PatientLabtestList> labtests = new HashMap<Long, PatientLabtestList>();
    private final HashMap<Long, PatientImagingList> imagings = new HashMap<Long, PatientImagingList>();
    private final HashMap<Long, PatientDocumentList> documents = new HashMap<Long, PatientDocumentList>();
    private final HashMap<Long, CareTeamList> careTeams = new HashMap<Long, CareTeamList>();
    /**
     * Per-person copies stored by addQikwellAppointmentsByPerson and merged on read by
     * getAllQikwellAppointments.
     */
    private final HashMap<Long, ArrayList<QikwellAppointment>> qikwellAppointments =
            new HashMap<Long, ArrayList<QikwellAppointment>>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so these
        // helpers, the static XtrSQLWrapper.db handle and the request queue are in place when the
        // first screen starts.
        XtrCrypto.init(this);
        XtrFontManager.init(this);
        dbHandler = DatabaseHandler.getInstance(this);
        XtrSQLWrapper.db = dbHandler.getDatabase();
        // Builds the queue now; getRequestQueue stays lazy, so a call that comes before this still
        // gets a queue.
        getRequestQueue();
    }

    // ---------------------------------------------------------------- infrastructure

    public DatabaseHandler getDbHandler() {
        return dbHandler;
    }

    /**
     * Synchronized so that two threads asking at once cannot each create a queue.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // While the flag is set, a request carrying an older session token is dropped: it is
        // neither queued nor answered, so its listeners never run. With the flag clear, each
        // request is queued.
        if (cancelAllRequests && carriesOldSession(request)) {
            // Only the part of the URL before ? is logged, so query values such as a token stay
            // out of the log.
            PrxLogger.d(TAG, "dropped " + request.getUrl().split("\\?")[0]);
            return;
        }
        // Untagged requests share TAG, so cancelPendingRequests(TAG) cancels all of them together.
        request.setTag(DeviceUtilities.isNullOrEmpty(tag) ? TAG : tag);
        PrxLogger.d(TAG, "queue " + request.getUrl().split("\\?")[0]);
        getRequestQueue().add(request);
    }

    /** True when the request carries a session token, in its header or URL, other than the stored one. */
    private boolean carriesOldSession(Request<?> request) {
        // stored can be null when no token is saved; the checks below then treat any token they
        // find as old.
        String stored = SharedPreferenceManager.getPreferenceManagerInstance(this).getStringValue("TOKEN");
        String token;
        try {
            token = request.getHeaders().get("Authorization");
        } catch (AuthFailureError e) {
            // When the headers cannot be built, the request counts as current and is queued.
            return false;
        }
        // An Authorization header decides on its own; the URL is checked only when there is no
        // such header.
        if (token != null) {
            return !token.equals(stored);
        }
        String url = request.getUrl();
        // Only a token that opens the query string is seen. With stored abc, a URL ending
        // ?token=xyz counts as old, one ending ?token=abc counts as current, and a URL with no
        // ?token= counts as current.
        return url.contains("?token=") && (stored == null || !url.contains("?token=" + stored));
    }

    /** Cancels the requests still queued or running under this tag; their listeners are not called. */
    public void cancelPendingRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    /** Cancels every request still queued or running; their listeners are not called. */
    public void cancelAllPendingRequests() {
        // A filter that accepts each request cancels all of them, whatever their tag.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /** Set at logout and cleared at login. */
    public void setCancelAllRequests(boolean cancelAllRequests) {
        // Affects only later addToRequestQueue calls; requests already queued stay until
        // cancelAllPendingRequests runs.
        this.cancelAllRequests = cancelAllRequests;
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        // Created once per name and then reused; all names share the one tracking id.
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID));
        }
        return trackers.get(trackerName);
    }

    /** Reads the places key from the synced account configuration. */
    public void initGoogleAPIPlaceKey() {
        googleAPIPlaceKey = new AccountConfiguration().getAccountConfigurationValueByCode("GOOGLE_API_PLACE_KEY");
    }

    public void addPropertyChangeListner(PropertyChangeListener listener) {
        // The contains check stops a listener from being registered twice and so being told twice
        // of each change.
        if (!propertyChangeListeners.contains(listener)) {
            propertyChangeListeners.add(listener);
        }
    }

    public void removePropertyChangeListner(PropertyChangeListener listener) {
        propertyChangeListeners.remove(listener);
    }

    // ---------------------------------------------------------------- update and action cards

    public String getFeatureListUrl() {
        return featureListUrl;
    }

    public void setFeatureListUrl(String featureListUrl) {
        this.featureListUrl = featureListUrl;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    /**
     * Returns the live map, not a copy, and does so without the instance lock that the add and
     * remove methods take.
     */
    public HashMap<String, HashMap<Long, Set<XtrActionCardItem>>> getActionCardItems() {
        return actionCardItems;
    }

    public synchronized void addActionCard(XtrActionCardItem item) {
        // String.valueOf of a non-null value is its toString(), which is the same key the
        // three-argument removeActionCard builds with cardType.toString().
        String type = String.valueOf(item.getCardType());
        HashMap<Long, Set<XtrActionCardItem>> byAccessId = actionCardItems.get(type);
        if (byAccessId == null) {
            byAccessId = new HashMap<Long, Set<XtrActionCardItem>>();
            actionCardItems.put(type, byAccessId);
        }
        Set<XtrActionCardItem> cards = byAccessId.get(item.getDataAccessId());
        if (cards == null) {
            // A LinkedHashSet keeps cards in arrival order and ignores an item equal to one it
            // already holds.
            cards = new LinkedHashSet<XtrActionCardItem>();
            byAccessId.put(item.getDataAccessId(), cards);
        }
        cards.add(item);
    }

    public synchronized void removeActionCard(XtrActionCardItem item) {
        String type = String.valueOf(item.getCardType());
        HashMap<Long, Set<XtrActionCardItem>> byAccessId = actionCardItems.get(type);
        if (byAccessId == null) {
            // Nothing is stored for this type, so there is nothing to remove or prune.
            return;
        }
        Set<XtrActionCardItem> cards = byAccessId.get(item.getDataAccessId());
        if (cards != null) {
            cards.remove(item);
            // Emptied sets and type maps are pruned, so a key stays only while it holds cards.
            if (cards.isEmpty()) {
                byAccessId.remove(item.getDataAccessId());
            }
        }
        if (byAccessId.isEmpty()) {
            actionCardItems.remove(type);
        }
    }

    /** Removes the cards of the given class for dataAccessId; true when one was removed. */
    public synchronized boolean removeActionCard(Class<?> cardClass, long dataAccessId,
                                                 XtrActionCardItem.ACTION_CARD_TYPE cardType) {
        // Unlike the item overload, this matches by class: each card in the set that is an
        // instance of cardClass, or of a subclass, is removed. With two such cards and one other
        // card under id 7, both matching cards go, the other stays, and true is returned.
        HashMap<Long, Set<XtrActionCardItem>> byAccessId = actionCardItems.get(cardType.toString());
        if (byAccessId == null || byAccessId.get(dataAccessId) == null) {
            return false;
        }
        boolean removed = false;
        // Removing through the iterator is what allows deleting from the set while looping over
        // it.
        Iterator<XtrActionCardItem> iterator = byAccessId.get(dataAccessId).iterator();
        while (iterator.hasNext()) {
            if (cardClass.isInstance(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        // Same pruning as the item overload, so empty sets and type maps do not linger.
        if (byAccessId.get(dataAccessId).isEmpty()) {
            byAccessId.remove(dataAccessId);
        }
        if (byAccessId.isEmpty()) {
            actionCardItems.remove(cardType.toString());
        }
        return removed;
    }

    /** Tells the listeners (the things-to-do screens) that the cards changed. */
    public void notifyActionCardLoaded() {
        // The event has no old value and carries the live card map as its new value, so listeners
        // read the current cards straight from it.
        PropertyChangeEvent event = new PropertyChangeEvent(this, "actionCards", null, actionCardItems);
        for (PropertyChangeListener listener : propertyChangeListeners) {
            listener.propertyChange(event);
        }
    }

    // ---------------------------------------------------------------- family

    public synchronized FamilyMemberList getFamilyMemberList(Context context) {
        // The context argument is not used; the list is built with this application, and init runs
        // only when the list is first built.
        if (familyMemberList == null) {
            familyMemberList = new FamilyMemberList(this);
            familyMemberList.init();
        }
        return familyMemberList;
    }

    public FamilyMemberList getFamilyMemberList() {
        return getFamilyMemberList(this);
    }

    /**
     * Setting null makes the next getFamilyMemberList call build and init a fresh list.
     */
    public synchronized void setFamilyMemberList(FamilyMemberList familyMemberList) {
        this.familyMemberList = familyMemberList;
    }

    public Member getTransientMemberObjectForRegistration() {
        return transientMemberObjectForRegistration;
    }

    public void setTransientMemberObjectForRegistration(Member member) {
        this.transientMemberObjectForRegistration = member;
    }

    public SearchItem getTransientSearchItemSearchDetail() {
        return transientSearchItemSearchDetail;
    }

    public void setTransientSearchItemSearchDetail(SearchItem searchItem) {
        this.transientSearchItemSearchDetail = searchItem;
    }

    public Bitmap getMembersCompressedProfilePics(long patientId) {
        // Null when nothing was added for that id or the cache was cleared.
        return membersCompressedProfilePics.get(patientId);
    }

    public void addMembersCompressedProfilePics(long patientId, Bitmap bitmap) {
        membersCompressedProfilePics.put(patientId, bitmap);
    }

    // ---------------------------------------------------------------- per-patient data

    /** Loads a family data list from the database with the default list mode. */
    private <T extends FamilyDataController<?>> T loadStored(T list) {
        // The wrapper is set up before loadDataByCriteria runs the query, with the default Active
        // mode and no extra criterion.
        list.setAndGetXtrSQLWrapper();
        list.loadDataByCriteria(getdefaultListMode(), "");
        return list;
    }

    public synchronized SocialDetailList getPatientSocialDetailsFromStorage(long patientId) {
        // The first call for a patient reads the stored rows where patientId matches and caches
        // the list; later calls return that same object without touching the database.
        SocialDetailList list = socialDetails.get(patientId);
        if (list == null) {
            list = new SocialDetailList(this, patientId);
            list.addAll(new ArrayList<SocialDetail>(new SocialDetail().<SocialDetail>getAll("where patientId = " + patientId, false)));
            socialDetails.put(patientId, list);
        }
        return list;
    }

    public SocialDetailList getSocialDetails(Context context, long patientId) {
        // The context is not used; init runs on each call, on the cached list.
        SocialDetailList list = getPatientSocialDetailsFromStorage(patientId);
        list.init(patientId);
        return list;
    }

    public synchronized PatientMRNList getPatientMrnsFromStorage(long patientId) {
        PatientMRNList list = patientMrns.get(patientId);
        if (list == null) {
            // Unlike the other lists, this one is built without the patient id; getPatientMRN
            // supplies the id through init.
            list = new PatientMRNList(this);
            list.addAll(new ArrayList<Object>(new PatientMRN().getAll("where patientId = " + patientId, false)));
            patientMrns.put(patientId, list);
        }
        return list;
    }

    public PatientMRNList getPatientMRN(Context context, long patientId) {
        PatientMRNList list = getPatientMrnsFromStorage(patientId);
        list.init(patientId);
        return list;
    }

    public ArrayList<PatientMRN> getPatientMrnList(long patientId) {
        // Skips init and returns the MRNs the cached list holds as loaded from storage.
        return getPatientMrnsFromStorage(patientId).getMrnList();
    }

    public synchronized PatientVitalList getPatientVitalsFromStorage(long patientId) {
        PatientVitalList list = patientVitals.get(patientId);
        if (list == null) {
            list = new PatientVitalList(this, patientId);
            list.addAll(new ArrayList<PatientVital>(new PatientVital().<PatientVital>getAll("where patientId = " + patientId, false)));
            patientVitals.put(patientId, list);
        }
        return list;
    }

    public void getPatientVitals(Context context, long patientId) {
        // Returns nothing; init acts on the cached object that getPatientVitalsFromStorage hands
        // out.
        getPatientVitalsFromStorage(patientId).init(patientId);
    }

    public synchronized PatientVisitHistoryList getPatientVisitHistoryFromStorage(long patientId) {
        PatientVisitHistoryList list = visitHistories.get(patientId);
        if (list == null) {
            // loadStored fills the new list from the database before it is cached; the lists below
            // follow the same pattern.
            list = loadStored(new PatientVisitHistoryList(this, patientId));
            visitHistories.put(patientId, list);
        }
        return list;
    }

    public void getPatientVisitHistory(Context context, long patientId) {
        getPatientVisitHistoryFromStorage(patientId).init(patientId);
    }

    public synchronized PatientMedicationList getPatientMedicationFromStorage(long patientId) {
        PatientMedicationList list = medications.get(patientId);
        if (list == null) {
            list = loadStored(new PatientMedicationList(this, patientId));
            medications.put(patientId, list);
        }
        return list;
    }

    public void getPatientMedications(Context context, long patientId) {
        getPatientMedicationFromStorage(patientId).init(patientId);
    }

    public synchronized PatientAppointmentList getPatientAppointmentFromStorage(long personId) {
        // Keyed by person id, the same id the appointment list is built with.
        PatientAppointmentList list = appointments.get(personId);
        if (list == null) {
            list = loadStored(new PatientAppointmentList(this, personId));
            appointments.put(personId, list);
        }
        return list;
    }

    public void getPatientAppointments(Context context, long personId) {
        // Defaults to fetching.
        getPatientAppointments(context, personId, true);
    }

    /** The person's appointments; fetch also asks the server (and the booking vendor) for changes. */
    public PatientAppointmentList getPatientAppointments(Context context, long personId, boolean fetch) {
        PatientAppointmentList list = getPatientAppointmentFromStorage(personId);
        // With fetch false, init is skipped and only the cached list is returned.
        if (fetch) {
            list.init(personId);
        }
        return list;
    }

    public synchronized PatientProblemList getPatientProblemsFromStorage(long patientId) {
        PatientProblemList list = problems.get(patientId);
        if (list == null) {
            list = loadStored(new PatientProblemList(this, patientId));
            problems.put(patientId, list);
        }
        return list;
    }

    public void getPatientProblems(Context context, long patientId) {
        getPatientProblemsFromStorage(patientId).init(patientId);
    }

    public synchronized PatientAllergyList getPatientAllergiesFromStorage(long patientId) {
        PatientAllergyList list = allergies.get(patientId);
        if (list == null) {
            list = loadStored(new PatientAllergyList(this, patientId));
            allergies.put(patientId, list);
        }
        return list;
    }

    public void getPatientAllergies(Context context, long patientId) {
        getPatientAllergiesFromStorage(patientId).init(patientId);
    }

    public synchronized PatientLabtestList getPatientLabtestFromStorage(long patientId) {
        PatientLabtestList list = labtests.get(patientId);
        if (list == null) {
            list = loadStored(new PatientLabtestList(this, patientId));
            labtests.put(patientId, list);
        }
        return list;
    }

    public void getPatientLabtest(Context context, long patientId) {
        getPatientLabtestFromStorage(patientId).init(patientId);
    }

    public synchronized PatientImagingList getPatientImagingFromStorage(long patientId) {
        PatientImagingList list = imagings.get(patientId);
        if (list == null) {
            list = loadStored(new PatientImagingList(this, patientId));
            imagings.put(patientId, list);
        }
        return list;
    }

    public void getPatientImaging(Context context, long patientId) {
        getPatientImagingFromStorage(patientId).init(patientId);
    }

    public synchronized PatientDocumentList getPatientDocumentFromStorage(long patientId) {
        PatientDocumentList list = documents.get(patientId);
        if (list == null) {
            list = loadStored(new PatientDocumentList(this, patientId));
            documents.put(patientId, list);
        }
        return list;
    }

    public void getPatientDocuments(Context context, long patientId) {
        getPatientDocumentFromStorage(patientId).init(patientId);
    }

    /** The user's care team: the stored doctors at once, then the server's changes. */
    public synchronized CareTeamList getCareTeamList(Context context, long personId) {
        // The lock is held through init as well, and init runs on every call, for a cached list
        // and a newly built one alike.
        CareTeamList list = careTeams.get(personId);
        if (list == null) {
            list = new CareTeamList(this, personId);
            list.addAll(false);
            careTeams.put(personId, list);
        }
        list.init(personId);
        return list;
    }

    /** Drops every cached patient list (at login and logout). */
    public synchronized void clearPatientDataMaps() {
        // Only the per-patient caches and the profile pictures go; the family list, action cards,
        // hospital list, lookups and alarm counter are kept.
        socialDetails.clear();
        patientMrns.clear();
        patientVitals.clear();
        visitHistories.clear();
        medications.clear();
        appointments.clear();
        problems.clear();
        allergies.clear();
        labtests.clear();
        imagings.clear();
        documents.clear();
        careTeams.clear();
        qikwellAppointments.clear();
        membersCompressedProfilePics.clear();
    }

    /** Stored upcoming appointments of all members, soonest first. */
    public Collection<PatientAppointment> getAllAppointmentsFromStorage() {
        // Zero-padded yyyy-MM-dd HH:mm:ss text sorts in time order, so appointmentDate >= now
        // picks appointments from this second on when dates are stored in the same format. This
        // reads the database on each call rather than the appointments cache.
        String now = DeviceUtilities.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        return new PatientAppointment().<PatientAppointment>getAll("where isDeleted = 0 and appointmentDate >= '"
                + now + "' order by appointmentDate asc", false);
    }

    public synchronized void addQikwellAppointmentsByPerson(long personId, ArrayList<QikwellAppointment> list) {
        // A copy is stored, so later changes to the caller's list do not reach the cache; a second
        // call for the same person replaces the first list.
        qikwellAppointments.put(personId, new ArrayList<QikwellAppointment>(list));
    }

    public synchronized Collection<QikwellAppointment> getAllQikwellAppointments() {
        // Builds a new list, so changing it does not touch the cache; persons come in HashMap
        // order, which is not defined.
        ArrayList<QikwellAppointment> all = new ArrayList<QikwellAppointment>();
        for (ArrayList<QikwellAppointment> list : qikwellAppointments.values()) {
            all.addAll(list);
        }
        return all;
    }

    // ---------------------------------------------------------------- lookups

    public DataListMode getdefaultListMode() {
        // Fixed at Active; loadStored passes it for every cached list.
        return DataListMode.Active;
    }

    public String getMlovValueByMlovId(String mlovId) {
        // Locked on the map itself, so lookups do not wait for the synchronized patient-list
        // methods.
        synchronized (mlovValuesById) {
            return mlovValuesById.get(mlovId);
        }
    }

    public void addMlovValueByMlovId(String mlovId, String value) {
        synchronized (mlovValuesById) {
            mlovValuesById.put(mlovId, value);
        }
    }

    /** The specialization with that id (an empty one when the id is unknown). */
    public DoctorSpecialization getSpecializationById(String specializationId) {
        synchronized (specializationsById) {
            // A hit returns at once. A miss queries the database and caches what it finds; an
            // unknown id yields a new empty specialization that is not cached, so the next call
            // for that id queries again.
            DoctorSpecialization specialization = specializationsById.get(specializationId);
            if (specialization == null) {
                specialization = new DoctorSpecialization().getSpecializationBySpecializationId(specializationId);
                if (specialization == null) {
                    return new DoctorSpecialization();
                }
                specializationsById.put(specializationId, specialization);
            }
            return specialization;
        }
    }

    /** The hospitals of the enterprise: nearest first when a location is known, else the user's city first. */
    public synchronized void setHospitalList() {
        SharedPreferenceManager preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(this);
        String latitude = preferenceManager.getStringValue("LATITUDE", "0.0");
        // "0.0" is the default and marks that no location is stored. Only latitude is tested, so a
        // stored latitude without a longitude is sorted by distance using longitude 0.0; with no
        // latitude, the CITY value, or empty text, is used instead.
        if (!latitude.equals("0.0")) {
            hospitalList = new Hospital().getHosiptalListByDistance(latitude,
                    preferenceManager.getStringValue("LONGITUDE", "0.0"));
        } else {
            hospitalList = new Hospital().getHosiptalListByCity(preferenceManager.getStringValue("CITY", ""));
        }
    }

    public synchronized ArrayList<Hospital> getHospitalList() {
        // Built once on first use; a later setHospitalList call rebuilds it from the current
        // preferences.
        if (hospitalList == null) {
            setHospitalList();
        }
        return hospitalList;
    }

    /** A request id for a new alarm, above every id stored in ReminderTime. */
    public synchronized int getNextAlarmRequestId() {
        // The stored maximum is read only once, and later ids count up in memory. If the highest
        // stored id is 41, successive calls return 42, 43 and 44, and the instance lock keeps two
        // callers from getting the same id.
        if (lastAlarmRequestId < 0) {
            lastAlarmRequestId = dbHandler.getMaxAlarmRequestId();
        }
        return ++lastAlarmRequestId;
    }
}
