/*
 * Fetches a user's available times for one date and splits them into morning, afternoon and
 * evening slot lists. fetchTimeSlots clears the lists, sets the day's limits at 12:00, 17:00 and
 * midnight, records the date and sends a GET. Its reply handler passes each start/end window to
 * parseTimeSlots, which steps through the window at slotMinutes intervals and puts each slot into
 * a list. Subscribed observers are then sent the morning list, and the three getters return all
 * three lists. parseTimeSlots reads the date fields and limit calendars, so fetchTimeSlots must
 * set them before it runs.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;
import com.selsadex.utils.DeviceUtilities;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotList extends XtrAPIRequestHandler implements
		XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

	/**
	 * These lists hold TimeSlot objects typed as Object; each fetch clears and refills them.
	 */
	private ArrayList<Object> morningSlots;
	private ArrayList<Object> afternoonSlots;
	private ArrayList<Object> eveningSlots;

	public enum DAY_TIME {
		MORN, AFT, EVE
	}

	private DAY_TIME dayTime;
	private ArrayList<XtrListObserver> observers;

	/**
	 * Limits for the fetched date: a slot at or before noonTime is morning, at or before
	 * afternoonEndTime afternoon, at or before eveningEndTime evening.
	 */
	private Calendar noonTime;
	private Calendar afternoonEndTime;
	private Calendar eveningEndTime;
	/**
	 * Minutes between slots; the five-argument constructor can change the default of 5.
	 */
	private int slotMinutes = 5;
	private int noonHour = 12;
	private int afternoonEndHour = 17;
	/**
	 * Hour 24 rolls over to 00:00 of the next day, because Calendar is lenient by default.
	 */
	private int dayEndHour = 24;
	private Context context;
	private int accountId;
	private long locationId;
	private String userId;
	/**
	 * Day, month (zero-based) and year of the fetched date, copied onto each parsed slot time.
	 */
	private int dayOfMonth;
	private int month;
	private int year;

	public TimeSlotList(Context c, int accountId, long locationId, String userId) {
		initialize(c);

		this.accountId = accountId;
		this.locationId = locationId;
		this.userId = userId;
	}

	public TimeSlotList(Context c, int accountId, long locationId,
			String userId, int slotMinutes) {
		initialize(c);
		this.accountId = accountId;
		this.locationId = locationId;
		this.userId = userId;
		this.slotMinutes = slotMinutes;
	}

	public TimeSlotList(Context c, DAY_TIME type) {
		initialize(c);
		this.dayTime = type;
	}

	/**
	 * This constructor skips initialize, so the slot lists, observers and context stay null on the
	 * instance.
	 */
	public TimeSlotList(DAY_TIME type) {
		this.dayTime = type;
	}

	/**
	 * Model Intialization
	 * 
	 * @param c
	 */
	private void initialize(Context c) {
		morningSlots = new ArrayList<Object>();
		afternoonSlots = new ArrayList<Object>();
		eveningSlots = new ArrayList<Object>();
		observers = new ArrayList<XtrListObserver>();
		noonTime = Calendar.getInstance();
		context = c;
	}

	/**
	 * Minutes and seconds are set to zero, but the milliseconds of date are kept.
	 */
	private static Calendar getCalendarAtHour(Date date, int hour) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);

		c.set(Calendar.SECOND, 0);
		return c;
	}

	/**
	 * Fetch available time slots for the given date
	 * 
	 * @param date
	 */
	public void fetchTimeSlots(Date date) {

		try {
			morningSlots.clear();
			afternoonSlots.clear();
			eveningSlots.clear();
			noonTime = getCalendarAtHour(date, noonHour);
			afternoonEndTime = getCalendarAtHour(date, afternoonEndHour);
			eveningEndTime = getCalendarAtHour(date, dayEndHour);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);

			// An English locale fixes month names and AM/PM text; any periods are removed from the
			// result.
			String dayDateTime = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH)
					.format(calendar.getTime()).replace(".", "");

			String query = "dateTime="
					+ URLEncoder.encode(dayDateTime, "UTF-8") + "&accountId="
					+ accountId + "&locationId=" + locationId
					+ "&enterpriseCode=" + Constants.enterpriseCode;

			this.GET(
					this.context,
					"user",
					String.valueOf(userId),
					"available_time",
					query,
					new XtrAPIResponseListener() {

						@Override
						public void onResponse(String response, String cTime) {
							try {
								// The reply is an array of windows whose startTime and endTime
								// strings use the format parseTimeSlots reads; a malformed array
								// is printed and observers are not told.
								JSONArray arrayObject = new JSONArray(response);
								for (int i = 0; i < arrayObject.length(); i++) {
									JSONObject obj = arrayObject
											.getJSONObject(i);
									String startTime = obj
											.optString("startTime");
									String endTime = obj.optString("endTime");

									ArrayList<TimeSlot> availableSlotList = parseTimeSlots(
											DAY_TIME.MORN.toString(), startTime,
											endTime);
									PrxLogger.i("TAG", "SLOT, availableSlotList "
											+ availableSlotList.size());
								}

								// Observers always get the morning list with the inherited action,
								// even when every slot fell into another list.
								notifyChangeInList(morningSlots,
										action);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(VolleyError e) {
							// On failure observers get the morning list, already cleared, tagged
							// ERROR.
							notifyChangeInList(morningSlots, Action.ERROR);
						}
					});

		} catch (Exception e) {
			// Any exception while building the request is only printed, and no observer is told.
			e.printStackTrace();
		}
	}

	/**
	 * Slots go into the three list fields, not into the returned list. Slots run from the start
	 * time up to, but not including, the end time. With 5-minute steps, 11:50 to 12:10 gives
	 * 11:50, 11:55 and 12:00 as morning and 12:05 as afternoon.
	 */
	private ArrayList<TimeSlot> parseTimeSlots(String dayTime, String fromTime,
			String toTime) {
		ArrayList<TimeSlot> availableSlotList = new ArrayList<TimeSlot>();

		SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("hh:mm a");
		Calendar now = Calendar.getInstance();

		Date fromDT = DeviceUtilities.getDateFromString(fromTime,
				"dd MMM, yyyy hh:mm:ss a");
		Date toDT = DeviceUtilities.getDateFromString(toTime,
				"dd MMM, yyyy hh:mm:ss a");
		now.setTime(fromDT);
		// The parsed clock time is kept but moved onto the fetched date, so it can be compared
		// with the limits.
		now.set(year, month, dayOfMonth);
		long timeInM = now.getTimeInMillis();
		now.setTime(toDT);
		now.set(year, month, dayOfMonth);
		while (timeInM < (now.getTimeInMillis())) {
			Date timeSlot = new Date(timeInM);
			String time = timeSimpleDateFormat.format(timeSlot).replace(".",
					"");

			TimeSlot timeSlotObj = new TimeSlot(false, time);
			if (timeSlot.getTime() <= noonTime.getTimeInMillis()) {

				morningSlots.add(timeSlotObj);
			} else if (timeSlot.getTime() <= afternoonEndTime
					.getTimeInMillis()) {

				afternoonSlots.add(timeSlotObj);
			} else if (timeSlot.getTime() <= eveningEndTime.getTimeInMillis()) {

				eveningSlots.add(timeSlotObj);
			}

			timeInM += (slotMinutes * 60 * 1000);
		}

		return availableSlotList;

	}

	/**
	 * Left empty; fetchTimeSlots handles its reply in the anonymous listener it passes to GET.
	 */
	@Override
	public void onResponse(String response, String cTime) {

	}

	@Override
	public void onError(VolleyError e) {

	}

	/**
	 * get morning slots.
	 * 
	 * @return the morning slots
	 */
	public ArrayList<Object> getMorningTimeSlots() {
		return morningSlots;
	}

	/**
	 * get afternoon slots.
	 * 
	 * @return the afternoon slots
	 */
	public ArrayList<Object> getAfternoonTimeSlots() {
		return afternoonSlots;
	}

	/**
	 * get evening slots.
	 * 
	 * @return the evening slots
	 */
	public ArrayList<Object> getEveningTimeSlots() {
		return eveningSlots;
	}

	@Override
	public void subscribe(XtrListObserver o) {
		// No duplicate check, so an observer subscribed twice is called twice.
		observers.add(o);
	}

	@Override
	public void unsubscribe(XtrListObserver o) {
		observers.remove(o);
	}

	@Override
	public void notifyChangeInList(ArrayList<?> familyMembers, Action action) {
		for (XtrListObserver observer : observers) {
			// userId is parsed once per observer, so it must be a decimal number; a null userId
			// throws NumberFormatException when any observer is subscribed.
			observer.updateOnChangeInList(familyMembers, action, Long.parseLong(userId));
		}

	}

}
