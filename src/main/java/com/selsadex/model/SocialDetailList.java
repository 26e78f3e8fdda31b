/*
 * Keeps one patient's social-history question responses in memory, loads them from the server and
 * saves edits back. fetchFromServer issues a GET. onResponse parses the reply on a worker thread
 * and batch-saves it, then on the main thread passes the items to addAll, which indexes each one
 * through addSocailDetail and notifies subscribed observers. updateSocialDetails collects changed
 * items and may first delete server responses for given option ids. It then sends a PUT and, on
 * success, gives the local objects their new response ids and saves them again. The list and its
 * two maps hold the same objects, and addSocailDetail keeps the three in step.
 */
package com.selsadex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.State;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SocialDetailList.
 * 
 * 
 */
public class SocialDetailList extends XtrAPIRequestHandler implements
		XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

	/** The Constant simpleClassName. */
	private static final String simpleClassName = SocialDetailList.class
			.getSimpleName();

	/** The context. */
	private Context context;

	/** The db handler. */
	private DatabaseHandler dbHandler;

	/** The details by parent option id. */
	private HashMap<Long, SocialDetail> detailsByParentOptionId;

	/** The details by response id. */
	private HashMap<Long, SocialDetail> detailsByResponseId;
	
	/** The social detailList. */
	private ArrayList<SocialDetail> socialDetails;

	/**
	 * Gets the patient id.
	 * 
	 * @return the patient id
	 */
	public long getPatientId() {
		return patientId;
	}

	/**
	 * Sets the patient id.
	 * 
	 * @param patientId
	 *            the new patient id
	 */
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	/** The patient id. */
	private long patientId;

	/** The observers. */
	private ArrayList<XtrListObserver> observers;

	/** The state. */
	private State state = State.IDLE;

	/**
	 * Gets the state.
	 * 
	 * @return the state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Sets the state.
	 * 
	 * @param state
	 *            the new state
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Instantiates a new social detail list.
	 * 
	 * @param context
	 *            the context
	 * @param patientId
	 *            the patient id
	 */
	public SocialDetailList(Context context, long patientId) {

		this.context = context;
		// The context must be a CoreSystemContext or this cast throws; the same cast is used later
		// to reach the family member list.
		dbHandler = ((CoreSystemContext) this.context).getDbHandler();
		// Both maps index the same SocialDetail objects held in socialDetails, one by parent
		// option id and one by response id.
		detailsByParentOptionId = new HashMap<Long, SocialDetail>();
		detailsByResponseId = new HashMap<Long, SocialDetail>();
		observers = new ArrayList<XtrListObserver>();

		socialDetails = new ArrayList<SocialDetail>();
		this.patientId = patientId;

	}

	/**
	 * Stores the id and starts the fetch; results arrive later through onResponse, so callers
	 * learn of them from observers, not from this call.
	 */
	public void init(long patientId) {
		this.patientId = patientId;
		fetchFromServer(patientId);
	}

	/**
	 * Fetch social details from server.
	 */
	public void fetchFromServer(long patientId) {

		// Takes the current date and time and moves only its year to 1970; this value is sent as
		// lastTimestamp.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1970);

		// The text looks like "05 Mar, 1970 02:30:15 PM" and is URL-encoded so its spaces and
		// comma survive in the query string.
		String dateTime = DeviceUtilities.changeDateFormat(c.getTime(),
				"dd MMM, yyyy hh:mm:ss a");
		try {
			dateTime = URLEncoder.encode(dateTime, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		objectNotifyListener = null;
		String queryString = "lastTimestamp=" + dateTime;

		this.GET(context, "patient", String.valueOf(patientId),
				"mhx_question_response", queryString, null);

	}

	@Override
	public void onResponse(final String response, String error) {

		// Only replies arriving while the inherited action is GET are handled; any other reply
		// reaching this listener is ignored.
		if (action == Action.GET) {

			// Parsing and the batch save run on this new thread, not the caller's. The list update
			// and the observer callbacks are posted back to the main thread.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					PrxLogger.i("TAG", "RESPONSE = " + response);
					// patientId is read when the thread runs, so a setPatientId call made in
					// between tags these rows with the new id.
					final ArrayList<SocialDetail> sDetList = new ArrayList<SocialDetail>();
					SocialDetail freq = new SocialDetail();
					List<Object> contentList = freq.parseJSONResponse(response);
					String addJSON = "";
					// Each parsed item is tagged with this list's patient and appended to a
					// comma-joined string, so two items give "[a,b]" for the single batch save
					// below.
					for (Object object : contentList) {
						SocialDetail sdd = SocialDetail.class.cast(object);
						sdd.setPatientId(patientId);
						sDetList.add(sdd);
						if (!addJSON.isEmpty())
							addJSON += ",";
						addJSON += XtrJsonBuilder.buildJSON(sdd);
					}
					String[] jsonArrays = { "[" + addJSON + "]" };
					// An empty reply skips the save; addAll still runs and notifies observers with
					// an empty list.
					if (sDetList.size() > 0) {
						sDetList.get(0).parseJSONForAdd(jsonArrays);
					}

					// The list and maps are changed only after the background save has finished,
					// from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							setState(State.IDLE);
							addAll(sDetList);
						}
					});
				}
			};
			new Thread(run).start();

		}

	}

	@Override
	public void onError(VolleyError e) {
		// A failed fetch is only logged: the state is not reset and observers are not told.
		PrxLogger.i("TAG", "On Error, error in social details");

	}

	/**
	 * templateCategoryOptionIDs lists option ids whose server responses are removed before the
	 * upload, and listener hears ADD success or error. With nothing changed it reports success at
	 * once, without any request.
	 */
	public void updateSocialDetails(
			final ArrayList<Long> templateCategoryOptionIDs,
			final XtrObjectNotifyListener listener) {

		// Lets the PUT reply, matched by option id, find the local object to update.
		final HashMap<Long, SocialDetail> detailsByOptionId = new HashMap<Long, SocialDetail>();
		final JSONArray changedArray = new JSONArray();
		for (SocialDetail socialDetail : this.socialDetails) {
			if (socialDetail.isValueChanged()) {
				changedArray.put(socialDetail.getJson());
			}
			// The flags are cleared only once the upload succeeds, so a failed request keeps
			// the edits for the next save.
			// Keyed by option id; if two details share an id, only the later one stays in this
			// map.
			detailsByOptionId.put(socialDetail.getTemplateCategoryOptionId(),
					socialDetail);
		}

		// The DELETE is sent only when there are changes to upload; the PUT is started from its
		// success callback, so the two requests never overlap.
		if (changedArray.length() > 0 && templateCategoryOptionIDs.size() > 0) {
			// remove already existing response
			String query = "";
			// Builds repeated parameters: ids [4, 9] give
			// "templateCategoryOptionId=4&templateCategoryOptionId=9", with no trailing "&".
			for (int i = 0; i < templateCategoryOptionIDs.size(); i++) {
				long optId = templateCategoryOptionIDs.get(i);
				if (i < templateCategoryOptionIDs.size() - 1) {
					query += "templateCategoryOptionId=" + optId + "&";
				} else {
					query += "templateCategoryOptionId=" + optId;
				}
			}

			this.DELETE(this.context, "patient", String.valueOf(patientId),
					"mhx_question_response", query,
					new XtrAPIResponseListener() {

						@Override
						public void onResponse(String response,
								String currenttime) {

							updateSocialDetails(changedArray,
									detailsByOptionId, listener);

						}

						@Override
						public void onError(VolleyError e) {
							// On a failed delete a toast is shown and the caller's listener gets
							// the error.
							if (context != null)
								DeviceUtilities.showToast(context,
										XtrErrorHelper.getMessage(e
												.getMessage()));
							listener.notifyObjectOnError(Action.ADD);
						}
					});
		} else if (changedArray.length() > 0) {
			updateSocialDetails(changedArray, detailsByOptionId, listener);
		} else {
			listener.notifyObjectOnSucess(Action.ADD);
		}

	}

	/**
	 * Sends changedArray in one PUT, wrapped as {"mhxQuestionResponses": [...]}. An empty array
	 * sends nothing and never calls listener, and a JSONException is only printed, also without
	 * calling listener.
	 */
	public void updateSocialDetails(final JSONArray changedArray,
			final HashMap<Long, SocialDetail> detailsByOptionId,
			final XtrObjectNotifyListener listener) {
		try {
			if (changedArray.length() > 0) {
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("mhxQuestionResponses", changedArray);

				// add general notification listener
				this.addXtrAPIResponseListener(new XtrAPIResponseListener() {

					// On success every local change flag is cleared, including those of items
					// missing from the reply.
					@Override
					public void onResponse(String response, String cTime) {

						for (SocialDetail sd : socialDetails) {
							sd.setValueChanged(false);
						}
						String addJSON = "";

						SocialDetail freq = new SocialDetail();
						List<Object> contentList = freq
								.parseJSONResponse(response);
						for (int i = 0; i < contentList.size(); i++) {
							Object object = contentList.get(i);
							SocialDetail sdd = SocialDetail.class.cast(object);
							// Each returned item carries the server's new response id. The local
							// object with the same option id deletes its old row first if its
							// previous id was non-zero, takes the new id and is indexed again.
							SocialDetail existingSObj = detailsByOptionId
									.get(sdd.getTemplateCategoryOptionId());

							if (existingSObj.getMhxQuesResponseId() != 0) {
								existingSObj.deleteByRow(null);
							}

							existingSObj.setMhxQuesResponseId(sdd
									.getMhxQuesResponseId());
							existingSObj.setPatientId(patientId);
							addSocailDetail(existingSObj);
							if (!addJSON.isEmpty())
								addJSON += ",";

							addJSON += XtrJsonBuilder.buildJSON(existingSObj);

							// The patient's family member is notified once, after the last
							// returned item.
							if (i == contentList.size() - 1) {
								CoreSystemContext coreContext = ((CoreSystemContext) context);
								FamilyMemberList mFML = coreContext
										.getFamilyMemberList();
								Member member = mFML
										.getFamilyMemberByPatientId(patientId);
								if (member != null) {
									member.invokeNotifier();
								}
							}
						}
						// The updated objects are saved together as one JSON array before listener
						// gets ADD success.
						if (contentList.size() > 0) {
							freq.parseJSONForAdd(new String[] { "[" + addJSON
									+ "]" });
						}
						listener.notifyObjectOnSucess(Action.ADD);
					}

					@Override
					public void onError(VolleyError e) {
						// A failed PUT leaves the change flags set and shows the error message as
						// a toast when a context exists.
						if (context != null)
							DeviceUtilities.showToast(context,
									XtrErrorHelper.getMessage(e.getMessage()));
						listener.notifyObjectOnError(Action.ADD);

					}
				});
				this.PUT(context, "patient", String.valueOf(patientId),
						"mhx_question_response", null, jsonParam, simpleClassName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the all.
	 * 
	 * @param list
	 *            the list
	 */
	public void addAll(ArrayList<SocialDetail> list) {

		// Null entries are skipped. Items are indexed one by one, so a later item with the same
		// parent option id replaces an earlier one.
		for (SocialDetail iterable_element : list) {
			if (iterable_element != null) {
				addSocailDetail(iterable_element);
			}
		}

		// Only a non-empty batch attaches this list to the patient's family member, and only if
		// that member is found.
		if (list.size() > 0) {
			PrxLogger.i("TAG", "FAMILY patientID= " + patientId);

			CoreSystemContext coreContext = ((CoreSystemContext) context);
			FamilyMemberList mFML = coreContext.getFamilyMemberList();
			Member mmlMember = mFML.getFamilyMemberByPatientId(patientId);

			if (mmlMember != null) {
				mmlMember.setSocialDetails(this);
			}

		}
		// Observers get the batch that was passed in, not the whole list, tagged as GET.
		notifyChangeInList(list, Action.GET);
	}

	public void removeSocialDetail() {

	}

	/**
	 * Items marked deleted are ignored. One entry is kept per parent option id: adding B with
	 * parent 7 while A with parent 7 is stored removes A from the list and from both maps, then
	 * stores B.
	 */
	public void addSocailDetail(SocialDetail socailDetail) {
		if (!socailDetail.isDeleted()) {

			if (detailsByParentOptionId.containsKey(socailDetail
					.getParentTemplateCategoryOptionId())) {
				SocialDetail existingSocailDetail = detailsByParentOptionId
						.get(socailDetail.getParentTemplateCategoryOptionId());

				socialDetails.remove(existingSocailDetail);
				detailsByResponseId.remove(existingSocailDetail
						.getMhxQuesResponseId());

				detailsByParentOptionId
						.remove(existingSocailDetail
								.getParentTemplateCategoryOptionId());
			}

			socialDetails.add(socailDetail);

			// Response ids are not checked for uniqueness, so two details with the same id share
			// one slot in this map.
			detailsByResponseId.put(socailDetail.getMhxQuesResponseId(),
					socailDetail);
			detailsByParentOptionId.put(
					socailDetail.getParentTemplateCategoryOptionId(),
					socailDetail);

		}
	}

	/**
	 * Counts distinct parent option ids, which equals the list length as long as items enter only
	 * through addSocailDetail.
	 */
	public int size() {
		return detailsByParentOptionId.size();
	}

	public boolean isEmpty() {
		return size() > 0 ? false : true;
	}

	/**
	 * Returns the live list, so a caller's changes also affect what updateSocialDetails uploads.
	 */
	public ArrayList<SocialDetail> getSocialDetailList() {
		return socialDetails;
	}

	/**
	 * Replaces only the list; the two maps keep their old entries, so size() can then disagree
	 * with the list length.
	 */
	public void setSocialDetailList(ArrayList<SocialDetail> socialDetailList) {
		this.socialDetails = socialDetailList;
	}

	@Override
	public void subscribe(XtrListObserver observer) {
		// Subscribing twice gives two callbacks per change; unsubscribe removes only the first
		// occurrence.
		observers.add(observer);
	}

	@Override
	public void unsubscribe(XtrListObserver observer) {
		observers.remove(observer);

	}

	@Override
	public void notifyChangeInList(ArrayList<?> list, Action action) {
		// Observers are called in subscription order, on the caller's thread, with this list's
		// patient id.
		for (XtrListObserver observer : observers) {
			observer.updateOnChangeInList(list, action, patientId);
		}

	}

}
