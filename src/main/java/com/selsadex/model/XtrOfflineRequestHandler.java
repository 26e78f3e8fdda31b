/*
 * Row of the offline request table kept through XtrSQLWrapper. Setters fill the request id, method
 * type, class name, URL part and body. getPojoFields names these five stored columns, and
 * requestId is the key.
 */
package com.selsadex.model;

/** A request kept while offline, to be sent again later (DatabaseHandler.getSyncRequest). */
public class XtrOfflineRequestHandler extends XtrSQLWrapper {
	private static final long serialVersionUID = 1L;
	private long requestId;
	private int methodType;
	private String className;
	/**
	 * The URL part and the body are stored as raw byte arrays, not as text.
	 */
	private byte[] urlPart;
	private byte[] bodyParameters;

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setUrlPart(byte[] urlPart) {
		this.urlPart = urlPart;
	}

	public void setBodyParameters(byte[] bodyParameters) {
		this.bodyParameters = bodyParameters;
	}

	@Override
	public String[] getPojoFields() {
		return new String[] {"requestId", "methodType", "className", "urlPart", "bodyParameters"};
	}

	@Override
	public String getPrimaryKey() {
		return "requestId";
	}

	@Override
	public String getPrimaryKeyValue() {
		return String.valueOf(requestId);
	}

	@Override
	public XtrSQLWrapper getInstance() {
		return new XtrOfflineRequestHandler();
	}
}
