/*
 * Loads one doctor's patient wait list for a date from the server and keeps it in memory, both by
 * wait-list id and as a list filtered by location. init stores the user, doctor, date, location
 * filter and a listener, then fetchFromServer sends a GET. onResponse tells the listener of
 * success, parses each entry and passes the batch to addAll. addAll deletes entries flagged as
 * deleted from the local table and from memory, replaces entries already held under the same id,
 * fills in location names from DoctorLocation rows, and notifies subscribed observers.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PatientWaitList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject
{
	private String waitListAction = "wait_list";
	private String logTag = "PatientWaitList";
	/**
	 * The most recent entry addAll found flagged as deleted.
	 */
	private PatientWait deletedWait;

	public enum PatientWaitListState
	{
		IDLE, DATA_LOADING
	}

	private ArrayList<XtrListObserver> observers = new ArrayList<XtrListObserver>();
	/**
	 * Every live entry by wait-list id, whatever the location filter.
	 */
	private LinkedHashMap<Long, PatientWait> waitsById = new LinkedHashMap<Long, PatientWait>();

	private Context context;
	private long userId;
	private long doctorId;
	private PatientWaitListState state;
	private String lastTimestamp;
	private String dateFilter;
	private DatabaseHandler dbHandler;
	private long locationFilterId;
	/**
	 * The entries shown: those whose location matches locationFilterId, or all of them when the
	 * filter is 0 or less.
	 */
	private ArrayList<PatientWait> filteredWaitList;

	public PatientWaitList(Context context)
	{
		this.context = context;
		filteredWaitList = new ArrayList<PatientWait>();
		dbHandler = DatabaseHandler.getInstance(this.context);
	}

	/**
	 * The listener must not be null, since handleResponse calls it without a check.
	 */
	public void init(long userId, long doctorId, String date, long locationId, XtrObjectNotifyListener responseListener)
	{
		this.userId = userId;
		this.dateFilter = date;
		this.doctorId = doctorId;

		this.objectNotifyListener

		= responseListener;
		this.locationFilterId = locationId;
		fetchFromServer();
	}

	@Override
	protected String getAPIAction()
	{
		return waitListAction;
	}

	public ArrayList<PatientWait> getPatientWaitList()
	{
		return filteredWaitList;
	}

	public void fetchFromServer()
	{
		String queryString = "";
		// Largest stored timestamp among this user's PatientWait rows.
		lastTimestamp = dbHandler.getMaxTimeStampFromUserId(this.userId, "PatientWait");
		try
		{
			queryString = "date=" + URLEncoder.encode(dateFilter, "UTF-8");
			// With no stored timestamp, the current date moved to the year 1970 is sent, so the
			// server returns all entries.
			if (lastTimestamp == null)
			{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, 1970);
				lastTimestamp = DeviceUtilities.changeDateFormat(cal.getTime(),
						"dd MMM, yyyy hh:mm:ss a");
			}
			queryString = queryString + "&lastTimestamp=" + lastTimestamp;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		GET(context, "doctor", String.valueOf(doctorId), null, queryString, null);
	}

	public PatientWaitListState getState()
	{
		return state;
	}

	public void setState(PatientWaitListState state)
	{
		this.state = state;
	}

	@Override
	public void subscribe(XtrListObserver observer)
	{
		observers.add(observer);
	}

	@Override
	public void unsubscribe(XtrListObserver observer)
	{
		observers.remove(observer);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> objectList, Action action)
	{
		for (XtrListObserver observer : observers)
			observer.updateOnChangeInList(objectList, action, 0);
	}

	@Override
	public void onError(VolleyError error)
	{
	}

	@Override
	public void onResponse(String response, String purpose)
	{
		PrxLogger.i(logTag, " Response =" + response);

		handleResponse(response);
	}

	/*
	 * Private methods
	 */

	private void handleResponse(String response)
	{
		// Success fires before parsing, even for an empty response.
		objectNotifyListener.notifyObjectOnSucess(Action.SUCCESS);
		ArrayList<PatientWait> waitList = new ArrayList<PatientWait>();
		PatientWait dummyPatientWaitObj = new PatientWait();
		PatientWait patientWait = null;
		if (response != null && response.trim().length() > 0)
		{
			for (Iterator<?> iterator = dummyPatientWaitObj.parseJSONResponse(response).iterator(); iterator.hasNext();)
			{
				patientWait = (PatientWait) iterator.next();
				patientWait = PatientWait.class.cast(patientWait);
				// Server dates in "dd MMM, yyyy hh:mm:ss a" are rewritten to "yyyy-MM-dd" before
				// the entry is stored.
				patientWait.setDate(DeviceUtilities.changeDateFormat(patientWait.getDate(),
						"dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd"));
				String json = "" + XtrJsonBuilder.buildJSON(patientWait);
				ArrayList<String> personVitalArray = new ArrayList<String>();
				personVitalArray.add("[" + json + "]");

				final String[] personVitalArr1 = personVitalArray.toArray(new String[personVitalArray.size()]);
				// Each entry is rebuilt as JSON and passed to parseJSONForAdd as a one-element
				// array.
				patientWait.parseJSONForAdd(personVitalArr1);
				waitList.add(patientWait);
			}
			addAll(waitList);
		}
	}

	public void addAll(ArrayList<PatientWait> waitList)
	{
		if (waitList != null && waitList.size() > 0)
		{
			for (PatientWait wait : waitList)
			{
				if (wait == null)
					continue;
				if (!wait.getIsDeleted())
				{
					// Dropping any entry held under the same id keeps the filtered list free of
					// stale copies.
					removeExistingWait(wait);
					String condition = "where locationId=" + wait.getLocationId();
					List<?> doctorLocationObjects = new DoctorLocation().getAll(condition, false);
					if (doctorLocationObjects.size() > 0)
						wait.setLocationName(DoctorLocation.class.cast(doctorLocationObjects.get(0))
								.getLocationName());

					waitsById.put(wait.getWaitListId(), wait);

					PrxLogger.i("locationId=", "locationId= +" + locationFilterId);
					// With filter 3, an entry at location 5 goes into waitsById but not into the
					// filtered list.
					if (locationFilterId > 0)
					{
						if (wait.getLocationId() == locationFilterId)
						{
							filteredWaitList.add(wait);
						}
					}
					else
					{
						filteredWaitList.add(wait);
					}
				}
				else
				{
					// Delete logic
					deletedWait = wait;
					String condition = "waitListId=" + deletedWait.getWaitListId();
					deletedWait.deleteByRow(condition);

					removeExistingWait(deletedWait);
				}
			}
			// Observers get the whole batch, deleted entries included.
			notifyChangeInList(waitList, Action.GET);
		}
	}

	/**
	 * Removes by id from both the map and the filtered list, so an entry missing from the filter
	 * is simply not found there.
	 */
	private void removeExistingWait(PatientWait wait)
	{
		if (waitsById.containsKey(wait.getWaitListId()))
		{
			PatientWait presentPatientWaitList = waitsById.get(wait.getWaitListId());
			filteredWaitList.remove(presentPatientWaitList);
			waitsById.remove(wait.getWaitListId());
		}
	}
}
