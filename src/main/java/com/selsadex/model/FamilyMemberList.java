/*
 * Keeps an in-memory list of the logged-in user and their family members, filled first from the
 * stored Member rows and then from the server's family reply, and tells subscribed list observers
 * after each change. init loads the stored rows and then calls fetchFromServer, whose GET reply
 * arrives in onResponse or onError on this object. add and addMemberUsingMRN POST through a
 * separate handler whose reply stores and inserts the created member. Every insert goes through
 * addToList, which drops the entry with the same patient id and puts the logged-in member at index
 * 0, and most list access is guarded by synchronizing on the list itself.
 */
package com.selsadex.model;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.actioncards.XtrBaseLocationActionCardItem;
import com.selsadex.view.custom.actioncards.XtrBloodGroupActionCardItem;
import com.selsadex.view.custom.actioncards.XtrDayScheduleActionCardItem;
import com.selsadex.view.custom.actioncards.XtrMaritalStatusActionCardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user and their family members, stored in the Member table and kept in step with
 * GET /person/{personId}/family. The logged-in member (relation id 0) is always first.
 */
public class FamilyMemberList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {
	private static final String TAG = FamilyMemberList.class.getSimpleName();
	/**
	 * Sub-action path parts for the two family endpoints: the plain family call and adding by MRN.
	 */
	private static final String SUB_ACTION_FAMILY = "family";
	private static final String SUB_ACTION_FAMILY_BY_MRN = "family_by_mrn";
	private final Context context;
	/**
	 * Used as its own lock by the methods here; getMemberList hands out this same list, not a
	 * copy.
	 */
	private final ArrayList<Member> memberList = new ArrayList<Member>();
	private final ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
	/**
	 * DATA_LOADING only while the family GET is outstanding; onResponse and onError set it back to
	 * IDLE.
	 */
	private State state = State.IDLE;

	public FamilyMemberList(Context context) {
		this.context = context;
	}

	/** Loads the stored members, then asks the server for the family of the logged-in person. */
	public void init() {
		// Stored rows go through addToList so the logged-in member lands first and entries with
		// the same patient id collapse to one.
		LinkedList<Member> stored = new Member().getAll("", false);
		synchronized (memberList) {
			memberList.clear();
			for (Member member : stored) {
				addToList(member);
			}
		}
		// The request is sent after the stored list is in place, so the list already holds stored
		// members while it runs; the reply then replaces entries with the same patient id.
		fetchFromServer();
	}

	public void fetchFromServer() {
		String personId = SharedPreferenceManager.getPreferenceManagerInstance(context).getStringValue("PERSONID");
		// Without a stored PERSONID no request is made, state is left as it was and no observer is
		// notified.
		if (DeviceUtilities.isNullOrEmpty(personId)) {
			return;
		}
		state = State.DATA_LOADING;
		// This object is the listener, so the reply arrives in onResponse or onError below.
		GET(context, "person", personId, SUB_ACTION_FAMILY, null, this);
	}

	/** Adds a member entered by the user; the reply is the member the server created. */
	public void add(Member member, XtrObjectNotifyListener listener) {
		// Contacts are rebuilt as objects with four fields and put under personContacts, replacing
		// any value getJson put under that key.
		JSONObject body = member.getJson();
		try {
			JSONArray contacts = new JSONArray();
			for (PersonContact contact : member.getPersonContacts()) {
				JSONObject contactJson = new JSONObject();
				contactJson.put("contact", contact.getContact());
				contactJson.put("isPrimary", contact.isPrimary());
				contactJson.put("telecomEquipmentTypeMlovCode", contact.getTelecomEquipmentTypeMlovCode());
				contactJson.put("telecomUseCodeMlovCode", contact.getTelecomUseCodeMlovCode());
				contacts.put(contactJson);
			}
			body.put("personContacts", contacts);
			body.put("isAuthenticationRequired", member.isAuthenticationRequired());
		} catch (JSONException e) {
			PrxLogger.e(TAG, "add " + e.getMessage());
		}
		sendAdd(body, SUB_ACTION_FAMILY, Action.ADD, listener);
	}

	/** Adds the patient a hospital knows under this MRN as a family member. */
	public void addMemberUsingMRN(long relationshipId, String accountCode, String mrn, XtrObjectNotifyListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("relationshipId", relationshipId);
			body.put("accountCode", accountCode);
			body.put("mrn", mrn);
		} catch (JSONException e) {
			PrxLogger.e(TAG, "addMemberUsingMRN " + e.getMessage());
		}
		sendAdd(body, SUB_ACTION_FAMILY_BY_MRN, Action.ADD_MEMBER_USING_MRN, listener);
	}

	/**
	 * A new request handler per call sends the add reply to this inline listener instead of to
	 * onResponse of this object.
	 */
	private void sendAdd(JSONObject body, String subAction, final Action action, final XtrObjectNotifyListener listener) {
		String personId = SharedPreferenceManager.getPreferenceManagerInstance(context).getStringValue("PERSONID");
		setErrorMessage(null);
		XtrAPIRequestHandler handler = new XtrAPIRequestHandler();
		handler.POST(context, body, "person", personId, subAction, null, new XtrAPIResponseListener() {
			@Override
			public void onResponse(String response, String tag) {
				try {
					// Only a reply that starts with { is parsed; any other text skips storing, but
					// the listener is still told of success.
					if (response != null && response.trim().startsWith("{")) {
						Member member = new Member();
						member.buildObjectFromJSON(member, new JSONObject(response));
						// A member without a positive patient id is neither stored nor listed, and
						// observers are not notified.
						if (member.getPatientId() > 0) {
							store(member);
							synchronized (memberList) {
								addToList(member);
							}
							notifyChangeInList(memberList, action);
						}
					}
				} catch (JSONException e) {
					PrxLogger.e(TAG, "add reply " + e.getMessage());
				}
				// Success is reported for every response, even one that could not be parsed.
				if (listener != null) {
					listener.notifyObjectOnSucess(action);
				}
			}

			@Override
			public void onError(VolleyError error) {
				setErrorMessage(XtrErrorHelper.getMessage(error.getMessage()));
				if (listener != null) {
					listener.notifyObjectOnError(action);
				}
			}
		});
	}

	@Override
	public void onResponse(String response, String tag) {
		// When parseJSONResponse gives null the list keeps its current entries, but observers are
		// still notified with Action.GET.
		ArrayList<Member> members = new Member().parseJSONResponse(response);
		if (members != null) {
			synchronized (memberList) {
				for (Member member : members) {
					store(member);
					addToList(member);
				}
			}
		}
		// state is reset before notifying so observers see IDLE when they react.
		state = State.IDLE;
		notifyChangeInList(memberList, Action.GET);
	}

	@Override
	public void onError(VolleyError error) {
		state = State.IDLE;
		// A null error passes a null code to the helper.
		setErrorMessage(XtrErrorHelper.getMessage(error == null ? null : error.getMessage()));
		notifyChangeInList(memberList, Action.ERROR);
	}

	private void store(Member member) {
		// The member is serialized and wrapped in [ ] so parseJSONForAdd gets a one-element JSON
		// array.
		member.parseJSONForAdd(new String[] {"[" + XtrJsonBuilder.buildJSON(member) + "]"});
	}

	/** Replaces the member with the same patient id, keeping the logged-in member first. */
	private void addToList(Member member) {
		// Callers must hold the memberList lock. At most one entry with the same patient id is
		// removed; e.g. [A(1), B(5)] plus a new B(5) gives [A(1), new B(5)], with the new B at the
		// end.
		for (int i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).getPatientId() == member.getPatientId()) {
				memberList.remove(i);
				break;
			}
		}
		if (member.isLoggedInMember()) {
			memberList.add(0, member);
		} else {
			memberList.add(member);
		}
	}

	/** Reloads the records of a member whose hospital data was just imported. */
	public void loadMemberDataByPatientId(long patientId, long personId) {
		Member member = getFamilyMemberByPatientId(patientId);
		if (member != null) {
			member.loadMemberData(context);
		} else {
			// A patient id not in the list makes the whole family be fetched again instead.
			fetchFromServer();
		}
	}

	/** Queues the cards that ask for the profile data the member still lacks. */
	public void checkAndAddDataFillUpCards(FragmentActivity activity, Member member) {
		CoreSystemContext coreContext = (CoreSystemContext) activity.getApplicationContext();
		long personId = member.getPersonId();
		// Each missing item queues its own card: blood group and marital status count as missing
		// at an id of 0 or below, area when null or empty, day schedule when null.
		if (member.getBloodGroupId() <= 0) {
			coreContext.addActionCard(new XtrBloodGroupActionCardItem(activity, personId));
		}
		if (DeviceUtilities.isNullOrEmpty(member.getArea())) {
			coreContext.addActionCard(new XtrBaseLocationActionCardItem(activity, personId));
		}
		if (member.getMaritalStatusId() <= 0) {
			coreContext.addActionCard(new XtrMaritalStatusActionCardItem(activity, personId));
		}
		if (member.getDaySchedule() == null) {
			coreContext.addActionCard(new XtrDayScheduleActionCardItem(activity, personId));
		}
	}

	/**
	 * Returns the first logged-in member found, or null when the list has none.
	 */
	public Member getLoggedInMember() {
		synchronized (memberList) {
			for (Member member : memberList) {
				if (member.isLoggedInMember()) {
					return member;
				}
			}
		}
		return null;
	}

	public Member getFamilyMemberById(long personId) {
		synchronized (memberList) {
			for (Member member : memberList) {
				if (member.getPersonId() == personId) {
					return member;
				}
			}
		}
		return null;
	}

	public Member getFamilyMemberByPatientId(long patientId) {
		synchronized (memberList) {
			for (Member member : memberList) {
				if (member.getPatientId() == patientId) {
					return member;
				}
			}
		}
		return null;
	}

	/** Members keyed by person id. */
	public HashMap<Long, Member> getFamilyMemberMap() {
		// When two members share a person id, the later one in list order keeps the key.
		HashMap<Long, Member> map = new HashMap<Long, Member>();
		synchronized (memberList) {
			for (Member member : memberList) {
				map.put(member.getPersonId(), member);
			}
		}
		return map;
	}

	public ArrayList<Member> getMemberList() {
		// Returns the live list without locking; it can change while a reply is being merged.
		return memberList;
	}

	public int size() {
		return memberList.size();
	}

	public State getState() {
		return state;
	}

	@Override
	public void subscribe(XtrListObserver observer) {
		// A repeated subscribe of the same observer is ignored.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void unsubscribe(XtrListObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> list, Action action) {
		// Iterates a copy so an observer can unsubscribe during its callback without breaking the
		// loop; the live memberList is passed and the last argument is always 0.
		for (XtrListObserver observer : new ArrayList<XtrListObserver>(observers)) {
			observer.updateOnChangeInList(list, action, 0);
		}
	}
}
