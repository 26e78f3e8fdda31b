/*
 * Volley request that sends either a JSON body or, once a file-upload observer is attached, a
 * multipart form made of one file part plus the top-level fields of the same JSON, and parses the
 * reply into a JSONObject. The useMultipart flag, set by addXtrFileUploadObserver, switches
 * getBody, getBodyContentType and getHeaders together. Each request carries a clientType header,
 * plus an Authorization header when a non-blank token is set.
 */
package com.selsadex.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.selsadex.model.Constants;
import com.selsadex.observer.XtrFileUploadObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class XtrJsonRequest extends JsonRequest<JSONObject> {

    private Response.Listener<JSONObject> responseListener;
    private Priority priority;
    /**
     * Sent unchanged as the Authorization value, with no scheme prefix added; null or
     * whitespace-only means the header is left out.
     */
    private String token = "";// pass String token to the constructor
    /**
     * Filled only by the tokenless constructor; buildMultipartEntity turns its top-level fields
     * into text parts.
     */
    String jsonBody = "";// data params will store in this var

    // Multipart var
    private String boundary = "xtremum"; // set multipart boundary
    /**
     * Created once per request, so every buildMultipartEntity call appends parts to this same
     * entity. Its boundary field also goes into the Content-Type header, so changing it changes
     * both.
     */
    private MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName("UTF-8"));
    private boolean useMultipart = false;
    private XtrFileUploadObserver fileUploadObserver = null;


    public XtrJsonRequest(int method, String url, String authToken, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        this.responseListener = listener;
        this.token = authToken;
    }

    public XtrJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        this.responseListener = listener;

        if (jsonRequest != null) {
            jsonBody = jsonRequest.toString();
        }

        // 30-second timeout, zero retries and backoff multiplier 1, so a slow or failed call
        // reaches the error listener once and is not resent.
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
    }

    /**
     * A non-null observer builds the entity at once, so jsonBody and the observer's file data must
     * be ready before this call. Passing null switches back to the JSON body, but parts already
     * added stay in the entity.
     */
    public void addXtrFileUploadObserver(XtrFileUploadObserver observer){
        this.fileUploadObserver = observer;

        if(this.fileUploadObserver != null) {
            useMultipart = true;
            buildMultipartEntity();
        } else {
            useMultipart = false;
        }
    }

    @Override
    public String getBodyContentType(){
        if(useMultipart) {
            return multipartEntity.getContentType().getValue();
        } else {
            return super.getBodyContentType();
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // Uses the charset named in the response's Content-Type header. A body that is not a
            // JSON object, such as an array, fails in the JSONObject constructor and is returned
            // as a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject json = new JSONObject(jsonString);
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

    }

    @Override
    protected void deliverResponse(JSONObject response) {
        responseListener.onResponse(response);
    }

    /**
     * Falls back to NORMAL when no priority was set.
     */
    @Override
    public Priority getPriority() {
        if (priority == null) {
            priority = Priority.NORMAL;
        }
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> header = new HashMap<String, String>();

        header.put("clientType", Constants.appClientName);

        if(!useMultipart) {
            header.put("Content-Type", "application/json");
        } else {
            header.put("Content-Type", "multipart/form-data;boundary="+boundary);
        }

        // trim() makes a token of spaces count as absent.
        if( token != null && token.trim().length()> 0 ){
            header.put("Authorization", token);
        }
        return header;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void buildMultipartEntity()
    {
        // Needs fileUploadObserver to be non-null; the file becomes one part under the observer's
        // part name.
        ByteArrayBody imgBody = new ByteArrayBody(fileUploadObserver.getFileData(), fileUploadObserver.getFileNameWithExtension());
        this.multipartEntity.addPart(fileUploadObserver.getFILE_PART_NAME(), imgBody);
        try {
            // Each top-level key becomes a text part holding its getString value, e.g.
            // {"id":5,"note":"x"} adds parts id=5 and note=x. Any failure stops adding fields, but
            // parts already added are kept.
            JSONObject jObj = new JSONObject(jsonBody);
            Iterator<String> it = jObj.keys();
            while( it.hasNext() )
            {
                String key = it.next();
                String value = jObj.getString(key);
                this.multipartEntity.addPart(key, new StringBody(value));
            }

        } catch(UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");
        } catch (Exception e) {

        }

    }

    @Override
    public byte[] getBody() {
        // Writes the whole entity into memory; after an IOException it returns only the bytes
        // written before the failure.
        if(useMultipart) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                multipartEntity.writeTo(bos);
            } catch(IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            return bos.toByteArray();
        } else {
            return super.getBody();
        }
    }
}
