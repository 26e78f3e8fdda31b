package com.selsadex.subject;

/** What happened to a subject's data; carries the server's status code of the last reply. */
public enum Action {
    GET, ADD, UPDATE, DELETE, SUCCESS, ERROR, DUPLICATE, CANCEL, IN, OUT, SUBLABTEST, ADD_MEMBER_USING_MRN;

    private String statusCode;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
