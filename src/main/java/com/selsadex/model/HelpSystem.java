package com.selsadex.model;

import com.selsadex.json.XtrJsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HelpSystem extends XtrSQLWrapper {

	/**
	 * The value isViewed is compared with in getHelpList, so only entries not yet viewed are
	 * returned.
	 */
	public final static int UNVIEWED = 0;

	private int id;
	private String question;
	private String answer;
	private String screenCode;
	private boolean isViewed;
	private boolean isPlaceBottom;
	String TAG = this.getClass().getSimpleName();

	public HelpSystem() {
		super();
	}

	@Override
	public String getPrimaryKey() {
		return "id";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(this.id);
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	/**
	 * @return the screenCode
	 */
	public String getScreenCode() {
		return screenCode;
	}

	/**
	 * @param question
	 *            the question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * @param answer
	 *            the answer to set
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * @param screenCode
	 *            the screenCode to set
	 */
	public void setScreenCode(String screenCode) {
		this.screenCode = screenCode;
	}
	
	@Override
	public XtrSQLWrapper getInstance() {
		return new HelpSystem();
	}

	@Override
	public String[] getPojoFields() {
		// isPlaceBottom is listed before isViewed, unlike the declaration order.
		return new String[] { "id", "question", "answer", "screenCode",
				"isPlaceBottom", "isViewed" };
	}

	/**
	 * LIKE is used, so % or _ in screenCodeValue act as wildcards. A null argument is concatenated
	 * as the text null and matches only that screen code.
	 */
	public ArrayList<HelpSystem> getHelpList(String screenCodeValue) {
		// escape single quotes so the value cannot break out of the SQL literal
		String escapedScreenCode = screenCodeValue != null
				? screenCodeValue.replace("'", "''") : null;
		String whereClause = " where screenCode like '" + escapedScreenCode
				+ "' and isViewed = " + HelpSystem.UNVIEWED;
		ArrayList<HelpSystem> HelpList = new ArrayList<HelpSystem>();

		List<XtrSQLWrapper> xwList = this
				.getAll(whereClause, false);

		Iterator<XtrSQLWrapper> iterator = xwList.iterator();
		while (iterator.hasNext()) {
			// Each row is cast to HelpSystem; a row of another type would throw
			// ClassCastException.
			HelpSystem helpSystem = (HelpSystem) iterator.next();
			HelpList.add(helpSystem);

		}
		return HelpList;
	}

	/**
	 * @return the isViewed
	 */
	public boolean getViewed() {
		return isViewed;
	}

	/**
	 * Sets the viewed flag and stores this entry again.
	 *
	 * @param viewed
	 *            the viewed to set
	 */
	public void setViewed(boolean viewed) {
		// Setting the flag also stores the entry at once, as a one-element JSON array passed to
		// parseJSONForAdd.
		this.isViewed = viewed;
		String json = XtrJsonBuilder.buildJSON(this).toString();
		// Turns a null result into the text "null" and leaves any other string unchanged.
		json = "" + json;
		String[] data = { "[" + json + "]" };
		parseJSONForAdd(data);
	}
	
	public boolean isPlaceBottom() {
		return isPlaceBottom;
	}

	public void setPlaceBottom(boolean isPlaceBottom) {
		this.isPlaceBottom = isPlaceBottom;
	}

}
