/*
 * Holds one answer to a feedback question, keyed by question id: either a chosen score id or
 * written text, with an answer mode id, persisted through XtrSQLWrapper.
 */
package com.selsadex.model;

/** An answer to a feedback question: the chosen score (an Mlov id) or a written text. */
public class Feedback extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private String question_id;
	private String mlov_id;
	private String scoreText;
	private int answer_mode_id;

	public String getQuestionId() {
		return question_id;
	}

	public void setQuestionId(String questionId) {
		this.question_id = questionId;
	}

	/**
	 * The score accessors read and write mlov_id, which is the name used in getPojoFields.
	 */
	public String getScoreId() {
		return mlov_id;
	}

	public void setScoreId(String scoreId) {
		this.mlov_id = scoreId;
	}

	public String getScoreText() {
		return scoreText;
	}

	public void setScoreText(String scoreText) {
		this.scoreText = scoreText;
	}

	public int getAnswer_mode_id() {
		return answer_mode_id;
	}

	public void setAnswer_mode_id(int answer_mode_id) {
		this.answer_mode_id = answer_mode_id;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"question_id", "mlov_id", "scoreText", "answer_mode_id"};
	}

	@Override
	public String getPrimaryKey() {
		return "question_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// The key is the question id, so two answers to the same question share one key value.
		return question_id;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new Feedback();
	}
}
