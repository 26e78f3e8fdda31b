/*
 * Holds one contact value with a primary flag and two code strings, each with a getter and a
 * setter. The XtrSQLWrapper overrides for the field list, key and key value all return null, so
 * this class declares no stored columns or key of its own; only getInstance gives a non-null
 * result.
 */
package com.selsadex.model;

/** A phone number or e-mail of a person, with its equipment (CP, X_400) and use (PRN, NET) codes. */
public class PersonContact extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private String contact;
	private boolean isPrimary;
	private String telecomEquipmentTypeMlovCode;
	private String telecomUseCodeMlovCode;

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * isPrimary() reads the field of the same name; its setter is setPrimary.
	 */
	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getTelecomEquipmentTypeMlovCode() {
		return telecomEquipmentTypeMlovCode;
	}

	public void setTelecomEquipmentTypeMlovCode(String telecomEquipmentTypeMlovCode) {
		this.telecomEquipmentTypeMlovCode = telecomEquipmentTypeMlovCode;
	}

	public String getTelecomUseCodeMlovCode() {
		return telecomUseCodeMlovCode;
	}

	public void setTelecomUseCodeMlovCode(String telecomUseCodeMlovCode) {
		this.telecomUseCodeMlovCode = telecomUseCodeMlovCode;
	}

	@Override
	public String[] getPojoFields() {
		return null;
	}

	@Override
	public String getPrimaryKey() {
		return null;
	}

	@Override
	public String getPrimaryKeyValue() {
		return null;
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new PersonContact();
	}
}
