/*
 * Sends a string request through Volley and hands the decoded response body to a listener. The
 * constructors store the listener and form parameters and turn off retries. Volley then calls
 * parseNetworkResponse on its worker thread, which feeds deliverResponse, while getHeaders,
 * getParams and getPriority shape the outgoing request. Error responses with a body are replaced
 * by an error whose message is that body.
 */
package com.selsadex.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selsadex.model.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that delivers the response body as a string.
 */

public class XtrAPIRequest extends Request<String> {
    /**
     * Called only from deliverResponse, with the string produced by parseNetworkResponse.
     */
    private Response.Listener<String> listener;
    /**
     * Returned as-is by getParams; the four-argument constructor supplies a new empty map.
     */
    private HashMap<String, String> params;
    /**
     * Stays null until setPriority is called, and getPriority treats null as NORMAL.
     */
    private Priority priority;

    public XtrAPIRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(method, url, new HashMap<String, String>(), listener, errorListener);
    }

    public XtrAPIRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.params = params;

        // 30 second timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                1.0f));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        try {

            // The charset comes from the Content-Type header; Volley's parser falls back to
            // ISO-8859-1 when the header names none.
            String response = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

            return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (UnsupportedEncodingException e) {
            // An unknown charset name in the header lands here, and the ParseError goes to the
            // error listener instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
        if (priority == null)
            priority = Priority.NORMAL;

        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        params.size();
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so these two headers are the only ones this request
        // adds.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", Constants.appClientName);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // The replacement error carries only the raw body text, decoded with the platform default
        // charset, as its message. Error listeners therefore read the body from getMessage, not
        // from networkResponse. Errors with no response or no body pass through unchanged.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
            volleyError = error;
        }
        return volleyError;
    }
}
