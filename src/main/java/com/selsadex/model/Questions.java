/*
 * Holds one feedback question row and also builds lists of questions from any query's cursor,
 * using the db handle inherited from XtrSQLWrapper. getPojoFields lists seven fields with
 * questions_id as key. mlov_code is filled only by getQuestionsListForQuery and is not in that
 * list.
 */
package com.selsadex.model;

import android.database.Cursor;

import java.util.ArrayList;

/** A feedback question and how it is answered (synced master data). */
public class Questions extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private String questions_id;
	private String question;
	private int answer_mode_id;
	private int answer_from_id;
	private String hasExplaination;
	private boolean isDeleted;
	private String lastTimestamp;
	private String mlov_code;

	/** Runs a query giving questions_id, question, answer_mode_id, answer_from_id, hasExplaination and the answer mode code. */
	public ArrayList<Questions> getQuestionsListForQuery(String query) {
		ArrayList<Questions> questionList = new ArrayList<Questions>();
		Cursor c = db.rawQuery(query, null);
		// moveToFirst returns false on an empty result, so the loop is skipped and an empty list
		// comes back. The query must return its columns in the order read below.
		if (c.moveToFirst()) {
			do {
				Questions item = new Questions();
				item.setQuestions_id(c.getString(0));
				item.setQuestion(c.getString(1));
				item.setAnswer_mode_id(c.getInt(2));
				// A NULL in column 3 is not read, so answer_from_id keeps its default 0 instead of
				// whatever getInt would give for NULL.
				if (!c.isNull(3))
					item.setAnswer_from_id(c.getInt(3));
				item.setHasExplanation(c.getString(4));
				item.setMlov_code(c.getString(5));
				questionList.add(item);
			} while (c.moveToNext());
		}
		c.close();
		return questionList;
	}

	public String getQuestions_id() {
		return questions_id;
	}

	public void setQuestions_id(String questions_id) {
		this.questions_id = questions_id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getAnswer_mode_id() {
		return answer_mode_id;
	}

	public void setAnswer_mode_id(int answer_mode_id) {
		this.answer_mode_id = answer_mode_id;
	}

	public int getAnswer_from_id() {
		return answer_from_id;
	}

	public void setAnswer_from_id(int answer_from_id) {
		this.answer_from_id = answer_from_id;
	}

	public void setHasExplanation(String hasExplanation) {
		this.hasExplaination = hasExplanation;
	}

	public String getMlov_code() {
		return mlov_code;
	}

	public void setMlov_code(String mlov_code) {
		this.mlov_code = mlov_code;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"questions_id", "question", "answer_mode_id", "answer_from_id", "hasExplaination", "isDeleted", "lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "questions_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Returns the string id as is, so an unset questions_id yields null, unlike the
		// String.valueOf keys built from long ids.
		return questions_id;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Questions();
	}
}
