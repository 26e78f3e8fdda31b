/*
 * Row of a stored table mapped through XtrSQLWrapper. getPojoFields names the six stored columns,
 * getPrimaryKey and getPrimaryKeyValue identify the row, and getInstance supplies the blank
 * objects the wrapper fills. Only the row id and the child option id have getters here.
 */
package com.selsadex.model;

/** Links a lifestyle question option to its parent option and answer type (synced master data). */
public class TemplateCategoryOption extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long template_category_option_id;
	private String parent_option_id;
	private long child_option_id;
	private long child_option_type;
	private boolean isDeleted;
	private String lastTimestamp;

	public long getTemplate_category_option_id() {
		return template_category_option_id;
	}

	public long getChild_option_id() {
		return child_option_id;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"template_category_option_id", "parent_option_id", "child_option_id", "child_option_type", "isDeleted",
				"lastTimestamp"};
	}

	@Override
	public String getPrimaryKey() {
		return "template_category_option_id";
	}

	@Override
	public String getPrimaryKeyValue() {
		// Gives the long key as text, so an id of 17 becomes "17".
		return String.valueOf(template_category_option_id);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new TemplateCategoryOption();
	}
}
