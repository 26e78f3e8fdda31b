/*
 * Holds one patient's lab order: contact and location details, requested date and type, test
 * codes, price, package and the attachments to upload. Sixteen fields carry the XtrJsonExpose
 * marker. The attachment list and encounterId do not. The encounter id is zero until set, and it
 * serves as the key. The order controller fills it from the reply to the order POST, then copies
 * it into each attachment before uploading that attachment.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrJsonExpose;

import java.util.ArrayList;

import org.json.JSONArray;

public class PatientLabOrder extends XtrSQLWrapper{

	/**
	 * The order controller uploads only entries whose objectAttachmentId is zero or less, and
	 * counts entries that already hold an id as done.
	 */
	public ArrayList<ObjectAttachment> labOrderAttachmentList;
	
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private long locationId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private String email;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private String cellphone;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private int zipcodeId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private int cityId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private int stateId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private String area;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private boolean publishOrders;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private String accountCode;

	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private String prefferedDate;
	@XtrJsonExpose(isArrayListItem = false, jsonSerialize = true)
	private String requestType;
	/**
	 * Lacks the XtrJsonExpose marker. It is set from the "encounterId" field of the server's reply
	 * to the order POST.
	 */
	private long encounterId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private long patientId;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private JSONArray codeIds;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private double price;
	@XtrJsonExpose(isArrayListItem=false,jsonSerialize=true)
	private int testPackageId;
	
	
	
	
	public ArrayList<ObjectAttachment> getLabOrderAttachmentList() {
		return labOrderAttachmentList;
	}

	/**
	 * Keeps the given list itself. Upload replies are matched to entries by their position in this
	 * list, so do not reorder or shrink it while uploads are pending.
	 */
	public void setLabOrderAttachmentList(
			ArrayList<ObjectAttachment> labOrderAttachmentList) {
		this.labOrderAttachmentList = labOrderAttachmentList;
	}

	public long getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(long encounterId) {
		this.encounterId = encounterId;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	
	
	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	public String getPrefferedDate() {
		return prefferedDate;
	}

	public void setPrefferedDate(String prefferedDate) {
		this.prefferedDate = prefferedDate;
	}
	
	public JSONArray getCodeIds() {
		return codeIds;
	}

	public void setCodeIds(JSONArray codeIds) {
		this.codeIds = codeIds;
	}
	
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	public int getTestPackageId() {
		return testPackageId;
	}

	public void setTestPackageId(int testPackageId) {
		this.testPackageId = testPackageId;
	}
	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
	public int getZipcodeId() {
		return zipcodeId;
	}

	public void setZipcodeId(int zipcodeId) {
		this.zipcodeId = zipcodeId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public boolean isPublishOrders() {
		return publishOrders;
	}

	public void setPublishOrders(boolean publishOrders) {
		this.publishOrders = publishOrders;
	}
	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	@Override
	public String getPrimaryKey() {
		// Pairs with getPrimaryKeyValue, which returns the current id as text; for example, it
		// returns "0" before the server has assigned an encounter.
		return "encounterId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(encounterId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return null;
	}

	@Override
	public String[] getPojoFields() {
		return null;
	}
	
	
}
