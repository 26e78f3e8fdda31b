/*
 * Sends the app's web-service calls through the request queue held by CoreSystemContext and hands
 * each outcome to an XtrAPIResponseListener. Static helpers build query-string, form-body and
 * blocking calls. The instance verbs (POST, GET, PUT, DELETE) build a path with getUrlPart from
 * their arguments and fields such as apiAction, then pass it to the instance createRequest, which
 * sends the JSON body and can also store the call in the offline table. Server replies carry a
 * msgToClient code: success codes deliver the reply string, a session-timeout code in the queued
 * asynchronous calls cancels pending requests, renews the token through SessionManager and resends
 * the call, and any other code becomes a VolleyError. The token and user details live in shared
 * preferences under TOKEN, USERID, FIRSTNAME and LASTNAME, which renewal rewrites and later calls
 * read.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.SessionManager;
import com.selsadex.model.XtrOfflineRequestHandler;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileUploadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.observer.XtrSearchNotifier;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class XtrAPIRequestHandler {

    /**
     * getClass() runs on the live object, so a subclass gets its own class name here. Until setTag
     * replaces it, this is the queue tag and the responseTag for POST, GET, DELETE and two of the
     * PUT overloads.
     */
    protected String tag = XtrAPIRequestHandler.this.getClass().getName();
    private String errorMessage;
    private XtrAPIResponseListener responseListener = null;
    protected XtrObjectNotifyListener objectNotifyListener;
    protected XtrSearchNotifier searchNotifier;
    protected Action action;
    /**
     * getUrlPart inserts this after the ms part. It is empty by default, so it adds nothing to the
     * path.
     */
    protected String apiAction = "";
    /**
     * Default priority for POST and GET. DELETE always uses HIGH and PUT always uses IMMEDIATE
     * instead.
     */
    protected Request.Priority priority = Request.Priority.NORMAL;
    /**
     * Request id written with an offline row and matched by deleteByRow when a success reply comes
     * back. The wrapper PUT sets it from a positive primary key.
     */
    private long key;
    /**
     * When true, the instance createRequest also stores the call in the offline table. GET and
     * non-UPDATE wrapper PUTs turn it off first.
     */
    private boolean offLineEnabled = false;
    /**
     * Saved with the offline row. The wrapper PUT sets it to the running subclass's name.
     */
    protected String className = "";
    private boolean cacheEnabled = false;
    private String documentType = "document";
    /**
     * Used as the initial timeout of the retry policy: 1000 seconds becomes 1,000,000 ms through
     * TimeUnit.
     */
    private long timeoutSeconds = 1000;
    private XtrFileUploadObserver fileUploadObserver = null;
    private boolean primaryKeyRequiredForGet = false;

    public String getErrorMessage() {
      return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
    }

    /**
     * Subclass should override and pass any extra parameter for a request in json object.
     */
    public JSONObject setAndGetJSONExtraParameter(JSONObject json) {
        // The wrapper PUT ignores what this returns, so an override must change the given object
        // in place for its extra fields to reach the body.
        return json;
    }

    public void addXtrObjectNotifyListener(XtrObjectNotifyListener listener) {
        this.objectNotifyListener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void isPrimaryKeyRequiredForGET(boolean isPrimaryKeyRequiredForGET) {
        this.primaryKeyRequiredForGet = isPrimaryKeyRequiredForGET;
    }

    public void addXtrFileUploadObserver(XtrFileUploadObserver fileUploadObserver) {
        this.fileUploadObserver = fileUploadObserver;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public boolean isOffLineEnabled() {
        return offLineEnabled;
    }

    public void setOffLineEnabled(boolean offLineEnabled) {
        this.offLineEnabled = offLineEnabled;
    }

    /**
     * getUrlPart builds the path, so apiAction and getAPIActionValue() land between mot and ov.
     * The tag field is both queue tag and responseTag, the token is always sent, and the priority
     * field is used.
     */
    public void POST(Context context, JSONObject body, String ud, String mot, String ov, String urlParam, XtrAPIResponseListener listener) {
        createRequest(context, body, Request.Method.POST, getUrlPart(ud, mot, ov, urlParam), tag, true, priority, listener);
    }

    public void setAction(Action action) {
    
        this.action = action;
    }

    public void addSearchNotifyListener(XtrSearchNotifier listener) {
        this.searchNotifier = listener;
    }

    public void addXtrAPIResponseListener(XtrAPIResponseListener listener) {
        this.responseListener = listener;
    }

    /**
     * The reply goes to the listener as raw text, with no msgToClient check and no session
     * renewal, unlike the calls to the app's own service.
     */
    public static void createThirdPartyApiRequest(final Context context, int methodType, String urlPart, final String responseTag, final Request.Priority priority, final XtrAPIResponseListener listener){
        // The entry is looked up by code with an empty account code. If the entry or its value is
        // missing, url stays empty and only urlPart is requested.
        AccountConfiguration qikwellBaseUrl = AccountConfiguration.getAcTableHandler().getAccountConfigurationByCodeAndAccountCode("QIKWELL_API_BASE_URL", "");
        String url = "";
        if(qikwellBaseUrl != null && qikwellBaseUrl.getValue() != null)
            url = qikwellBaseUrl.getValue();
          url +=urlPart;
        XtrAPIRequest request = new XtrAPIRequest(methodType, url, new Response.Listener<String>() {
              @Override
              public void onResponse(final String response) {

                  // The listener runs on a new thread, so it must move any UI work to the main
                  // thread itself.
                  new Thread(new Runnable() {

                      @Override
                      public void run() {
                          if (listener != null) {
                              listener.onResponse(response, responseTag);
                          }
                      }
                  }).start();
              }
          }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  // Volley transport and HTTP errors reach the listener unchanged.
                  if (listener != null)
                      listener.onError(error);
              }
          });

        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, responseTag);
    }

    /**
     * Blocks the calling thread until the request finishes. It returns the raw response text, or
     * an empty string if the wait is interrupted or the request fails.
     */
    public static String createThirdPartySynchronusApiRequest(final Context context, int methodType, String url, final String responseTag, final Request.Priority priority, final XtrAPIResponseListener listener){
        RequestFuture<String> future = RequestFuture.newFuture();
        XtrAPIRequest request = new XtrAPIRequest(methodType, url,future,future);

        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, responseTag);

        try {
            String str = future.get();
            return str;

        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {

        }
        return "";
    }

    /**
     * Sends body as a URL-encoded query parameter named methodName on path ud, with the URL built
     * by buildRequestUrl. It reports msgToClient outcomes to listener with methodName as the
     * responseTag.
     */
    public static void createRequest(final Context context, JSONObject body, int methodType, final String methodName, String ud, final String responseTag, boolean sendToken, final Request.Priority priority, final XtrAPIResponseListener listener) {
        final SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);
        String token = null;
        if (sendToken) {
            // Read afresh on every call, so a resend after session renewal picks up the newly
            // committed token.
            token = prefs.getStringValue("TOKEN");
        }


        String url = buildRequestUrl(context, ud, methodName, body, token);
        XtrAPIRequest request = new XtrAPIRequest(methodType, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // Parsing and the listener calls happen on a new thread, not on the thread Volley
                // delivered the reply on.
                new Thread(new Runnable() {

                  @Override
                  public void run() {

                    if (response != "") {
                      PrxLogger.i("TAG", "LOGGER, method name = " + methodName);

                      try {
                        JSONObject json = new JSONObject(response);
                        // A reply that is not JSON or has no msgToClient throws here. It is logged
                        // and passed to the listener's onError.
                        String replyCode = json.getString("msgToClient");
                        Resources resources = context.getResources();

                        // Session timeout: this call is resent only if renewal returns a new
                        // token. Otherwise the listener gets no callback at all.
                        if (replyCode.equals(resources.getString(R.string.sessionTimedOut))) {
                          CoreSystemContext xtrContext = (CoreSystemContext) context.getApplicationContext();
                          // Cancels every queued request, not only this one, before renewal
                          // starts. Those other requests are not resent here.
                          xtrContext.cancelAllPendingRequests();

                          final SessionManager sm = SessionManager.getSessionManagerInstance(context);
                          // The error listener is null, so a failed renewal ends without any
                          // callback for this request.
                          sm.validateSession(context, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject object) {
                              final String token;
                              try {
                                // The renewal reply nests a JSON string under reply. If it is
                                // missing or not JSON, the catch below prints it and nothing is
                                // resent.
                                String reply = object.getString("reply");
                                JSONObject res = new JSONObject(reply);
                                String msgToClient = object.getString("msgToClient");
                                // Patient data maps are cleared only when renewal succeeds, before
                                // the new token is stored.
                                if (msgToClient.equals(resources.getString(R.string.success))) {
                                  token = res.getString("token");
                                  PrxLogger.i("TOKEN", "token in if loop received");
                                  ((CoreSystemContext) context.getApplicationContext()).clearPatientDataMaps();
                                } else {
                                  if (object.getString("msgToClient").equalsIgnoreCase("1719")) {
                                    // code 1719: clear the stored session
                                    sm.clearSessionData(context instanceof Activity ? (Activity) context : null);
                                  }
                                  token = null;
                                  PrxLogger.i("TOKEN", "token in else loop = " + token);
                                }
                                // Only a non-empty token is stored and leads to a resend. A null
                                // or empty token ends the flow here.
                                if (token != null && !token.equalsIgnoreCase("")) {
                                  prefs.addStringValue("TOKEN", token.toString());
                                  // A missing userId, fname or lname is only printed. The new
                                  // token is still committed and the request still resent.
                                  try {
                                    prefs.addStringValue("USERID", res.getString("userId").toString());
                                    prefs.addStringValue("FIRSTNAME", res.getString("fname"));
                                    prefs.addStringValue("LASTNAME", res.getString("lname"));
                                  } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                  } catch (JSONException e) {
                                    e.printStackTrace();
                                  }
                                  // The resend uses the same arguments, so the body and query are
                                  // rebuilt identically, but with the token now in preferences.
                                  prefs.commitChanges();
                                  // send the request again with the refreshed token
                                  createRequest(context, body, methodType, methodName, ud, responseTag, sendToken, priority, listener);
                                }
                              } catch (JSONException e1) {
                                e1.printStackTrace();
                              }
                            }

                          }, null);
                        } else if (replyCode.equals(resources.getString(R.string.success)) || replyCode.equals(resources.getString(R.string.successwithresponse)) || replyCode.equals(resources.getString(R.string.added))) {
                          // Any of the three success codes delivers the reply field as a string,
                          // or an empty string when the reply has no such field.
                          if (listener != null) {
                            String reply = "";
                            if (json.has("reply"))
                              reply = json.getString("reply");
                            listener.onResponse(reply, methodName);
                          }
                        } else {
                          // Any other code becomes a VolleyError whose message is the code itself,
                          // so listeners can compare it with the app's string resources.
                          VolleyError error = new VolleyError(replyCode);
                          if (listener != null)
                            listener.onError(error);
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the instance createRequest, a parse failure here also reaches the
                        // listener, wrapped in a VolleyError.
                        if (listener != null)
                          listener.onError(new VolleyError(e));
                      }
                    }
                  }
                }).start();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });

        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, responseTag);
    }

    /**
     * Builds <ip><wsModuleName>/<ud>? and then appends the query. Example: ud "login", token "T",
     * methodName "data" and body {"a":1} give .../login?token=T&data=%7B%22a%22%3A1%7D.
     */
    private static String buildRequestUrl(final Context context, String ud, final String methodName, JSONObject body, String token) {
        String url = DeviceUtilities.getIPAdress(context) + Constants.wsModuleName + "/" + ud + "?";
        try {
            if (token != null ) {
                url = url + "token=" + token;
                if (body != null){
                    // An empty body {} adds only the bare name, as in ?token=T&data. A null body
                    // adds nothing after the token.
                    if (!body.toString().equals("{}")) {
                        url = url + "&" + methodName + "=" + URLEncoder.encode(body.toString(), "UTF-8");
                    } else {
                        url = url + "&" + methodName;
                    }
                }

            } else {
                // Without a token the query starts with &, as in ?&data=..., and an empty
                // methodName gives ?=<encoded body>. On this path body must not be null, since its
                // text is always encoded.
                if (methodName.length() > 0)
                    url = url + "&" + methodName + "=" + URLEncoder.encode(body.toString(), "UTF-8");
                else
                    url = url + "=" + URLEncoder.encode(body.toString(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run. If it did, the URL built so far would be returned.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Sends the JSON as a form parameter named after the method.
     */
    public static void createRequestWithBody(final Context context, JSONObject json, int methodType, final String methodName, String wsName, final String responseTag, boolean sendToken, final Request.Priority priority, final XtrAPIResponseListener listener) {
        // Sends json as a form field named methodName rather than in the query. Reply handling
        // follows the static createRequest except where noted below.
        final SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);
        String token = null;

        if (sendToken) {
            token = prefs.getStringValue("TOKEN");
        }

        // body is passed as null, so with a token the query carries only token=... and nothing
        // else.
        String url = buildRequestUrl(context, wsName, methodName, null, token);
        // Form parameters for XtrAPIRequest: a single entry mapping methodName to the JSON text.
        HashMap<String, String> body = new HashMap<String, String>();
        body.put(methodName, json.toString());
        JSONObject request = new JSONObject();
        try {
            request.put(methodName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Kept for the resend after session renewal, because inside the listener the name json
        // refers to the parsed reply.
        final JSONObject requestJson = json;
        XtrAPIRequest requestObj = new XtrAPIRequest(methodType, url, body, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Unlike the other asynchronous helpers, the reply is handled directly in the
                // Volley callback, without starting a new thread.
                if (response != null) {
                    PrxLogger.i("TAG", "LOGGER, method name = " + methodName);

                    try {
                        JSONObject json = new JSONObject(response);
                        String replyCode = json.getString("msgToClient");
                        final Resources resources = context.getResources();

                        if (replyCode.equals(resources.getString(R.string.sessionTimedOut))) {
                            PrxLogger.i("TAG", "SESSION, timedOut");

                            CoreSystemContext xtrContext = (CoreSystemContext) context.getApplicationContext();
                            xtrContext.cancelAllPendingRequests();

                            final SessionManager sm = SessionManager.getSessionManagerInstance(context);

                            sm.validateSession(context, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject object) {
                                    String token;
                                    try {
                                        String reply = object.getString("reply");
                                        JSONObject res = new JSONObject(reply);

                                        String msgToClient = object.getString("msgToClient");
                                        if (msgToClient.equals(resources.getString(R.string.success))) {
                                            token = res.getString("token");
                                            PrxLogger.i("TOKEN", "token in if loop received");
                                            ((CoreSystemContext) context.getApplicationContext()).clearPatientDataMaps();
                                        } else {
                                            if (object.getString("msgToClient").equalsIgnoreCase("1719")) {
                                                // code 1719: clear the stored session
                                                sm.clearSessionData(context instanceof Activity ? (Activity) context : null);
                                            }
                                            token = null;
                                            PrxLogger.i("TOKEN", "token in else loop = " + token);
                                        }
                                        if (token != null && !token.equalsIgnoreCase("")) {

                                            prefs.addStringValue("TOKEN", token.toString());
                                            try {
                                                prefs.addStringValue("USERID", res.getString("userId").toString());
                                                prefs.addStringValue("FIRSTNAME", res.getString("fname"));
                                                prefs.addStringValue("LASTNAME", res.getString("lname"));
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Resends with the same JSON and arguments. The new
                                            // call reads the committed token from preferences
                                            // again.
                                            prefs.commitChanges();
                                            // send the request again with the refreshed token
                                            createRequestWithBody(context, requestJson, methodType, methodName, wsName, responseTag, sendToken, priority, listener);
                                        }

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                }

                            }, null);

                        } else if (replyCode.equals(resources.getString(R.string.success)) || replyCode.equals(resources.getString(R.string.successwithresponse)) || replyCode.equals(resources.getString(R.string.added))) {
                            if (listener != null) {
                                String reply = "";
                                if (json.has("reply"))
                                    reply = json.getString("reply");
                                listener.onResponse(reply, methodName);
                            }

                        } else if (!(replyCode.equals(resources.getString(R.string.successwithduplicateentry)))) {
                            // Reached for any code that is neither a success code nor the
                            // success-with-duplicate-entry code. The duplicate-entry code gets
                            // neither onResponse nor onError.
                            VolleyError error = new VolleyError(replyCode);
                            if (listener != null)
                                listener.onError(error);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks msgToClient is only printed. The
                        // listener is not told.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onError(error);
            }
        }
        );
        requestObj.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(requestObj, responseTag);
    }

    /**
     * The URL is <ipaddress>XtrWS/services/<versionId>[/apiAction][/wsName][?urlPart], with
     * empty parts skipped. The token goes through setToken, not the query. This blocks the same
     * way as the other synchronous calls and must stay off the main thread.
     */
    public static String createSynchronousRequest(final Context context, String urlPart, int methodType, String apiAction, String wsName, final String responseTag, boolean sendToken, final Request.Priority priority) {

        String data = "";
        final SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);

        StringBuilder sb = new StringBuilder(context.getString(R.string.ipaddress)+ "XtrWS/services/" + Constants.versionId);
        if (!TextUtils.isEmpty(apiAction)) {
            sb.append("/" + apiAction);
        }
        if (!TextUtils.isEmpty(wsName)) {
            sb.append("/" + wsName);
        }

        if (!DeviceUtilities.isNullOrEmpty(urlPart)) {
            sb.append("?" + urlPart);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        XtrJsonRequest request = new XtrJsonRequest(methodType, sb.toString(), null, future, future);

        if (sendToken) {
            request.setToken(prefs.getStringValue("TOKEN"));
        }
        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, responseTag);
        try {
            // Blocks with no time limit until Volley completes the future. An interruption or a
            // failed request leaves data empty.
            JSONObject json = future.get();
            String str = json.toString();
            if (str != "") {
                PrxLogger.i("TAG", "LOGGER, method name = " + methodType);

                try {
                    // The reply is parsed again from its own text before the code is read, so the
                    // content is the same as the object the future returned.
                    json = new JSONObject(str);

                    String replyCode = json.getString("msgToClient");
                    final Resources resources = context.getResources();

                    if (replyCode.equals(resources.getString(R.string.success)) || replyCode.equals(resources.getString(R.string.successwithresponse)) || replyCode.equals(resources.getString(R.string.added))) {
                        // Success codes return the reply field. A success reply without that field
                        // throws, is printed, and still returns an empty string.
                        data = json.getString("reply");
                    } else {
                        // A session-timeout code is handled like any other failure here: no
                        // renewal runs and an empty string is returned.
                        data = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {

        }

        return data;
    }

    /**
     * Like the previous overload, but wsName is always appended after a slash. Example: wsName
     * "patient" and urlPart "id=5" give <ipaddress>XtrWS/services/<versionId>/patient?id=5, and a
     * null wsName is appended as the text null.
     */
    public static String createSynchronousRequest(final Context context, String urlPart, int methodType, String wsName, final String responseTag, boolean sendToken, final Request.Priority priority) {

        String data = "";
        final SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);

        StringBuilder sb = new StringBuilder(context.getString(R.string.ipaddress) + "XtrWS/services/" + Constants.versionId + "/");
        sb.append(wsName);

        if (!DeviceUtilities.isNullOrEmpty(urlPart)) {
            sb.append("?" + urlPart);
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        XtrJsonRequest request = new XtrJsonRequest(methodType, sb.toString(), null, future, future);

        if (sendToken) {
            request.setToken(prefs.getStringValue("TOKEN"));
        }
        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, responseTag);
        try {
            JSONObject json = future.get();
            String str = json.toString();
            if (str != "") {
                PrxLogger.i("TAG", "LOGGER, method name = " + methodType);

                try {
                    json = new JSONObject(str);

                    String replyCode = json.getString("msgToClient");
                    final Resources resources = context.getResources();

                    if (replyCode.equals(resources.getString(R.string.success)) || replyCode.equals(resources.getString(R.string.successwithresponse)) || replyCode.equals(resources.getString(R.string.added))) {
                        data = json.getString("reply");
                    } else {
                        data = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {

        }

        return data;
    }

    /**
     * Blocking form of the static createRequest. The URL comes from buildRequestUrl, and the
     * method returns the reply field for success codes and an empty string otherwise, with no
     * session renewal.
     */
    public static String createSynchronousRequest(final Context context, JSONObject body, int methodType, String methodName, String ud, final String responseTag, boolean sendToken, final Request.Priority priority) {

        String data = "";
        final SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);
        String token = null;
        if (sendToken) {
            token = prefs.getStringValue("TOKEN");
        }
        String url = buildRequestUrl(context, ud, methodName, body, token);
        RequestFuture<String> future = RequestFuture.newFuture();
        XtrAPIRequest request = new XtrAPIRequest(methodType, url, future, future);
        request.setPriority(priority);
        ((CoreSystemContext) context).addToRequestQueue(request, responseTag);
        try {
            String str = future.get();
            if (str != "") {
                PrxLogger.i("TAG", "LOGGER, method name = " + methodName);

                try {
                    JSONObject json = new JSONObject(str);

                    String replyCode = json.getString("msgToClient");
                    final Resources resources = context.getResources();

                    if (replyCode.equals(resources.getString(R.string.success)) || replyCode.equals(resources.getString(R.string.successwithresponse)) || replyCode.equals(resources.getString(R.string.added))) {
                        data = json.getString("reply");
                    } else {
                        data = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {

        }

        return data;
    }

    /**
     * Here the apiAction argument is the full path from getUrlPart and is appended straight after
     * versionId. With ud "patient", ov "generate_otp" and urlParam "x=1", that gives
     * .../<versionId>/patient/generate_otp?x=1. wsName is both the queue tag and the
     * responseTag passed to the listener.
     */
    public void createRequest(final Context context, JSONObject json, int methodType, final String apiAction, String wsName, boolean sendToken, final Request.Priority priority, final XtrAPIResponseListener listener) {
        // Preferences are read when the request is built, for setToken, and again inside the
        // renewal callback.
        final SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);

        // The host comes from DeviceUtilities.getIPAdress, while the synchronous calls take it
        // from the ipaddress string resource.
        String url = DeviceUtilities.getIPAdress(context) + "XtrWS/services/" + Constants.versionId + apiAction;
        // Captured so that the resend after renewal carries the same body as the first attempt.
        final JSONObject body = json;

        XtrJsonRequest request = new XtrJsonRequest(methodType, url, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject json) {

                // As in the static createRequest, replies are handled on a new thread, and
                // listener callbacks arrive on it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (json != null) {

                            PrxLogger.i("TAG", "LOGGER, response  = " + apiAction);

                            try {
                                String replyCode = json.getString("msgToClient");
                                Resources resources = context.getResources();

                                // Same renewal flow as the static createRequest. The resend goes
                                // through this handler, so it again uses the offLineEnabled, key
                                // and timeout fields as they stand at that time.
                                if (replyCode.equals(resources.getString(R.string.sessionTimedOut))) {

                                    CoreSystemContext coreContext = (CoreSystemContext) context.getApplicationContext();
                                    coreContext.cancelAllPendingRequests();

                                    final SessionManager sm = SessionManager.getSessionManagerInstance(context);

                                    sm.validateSession(context, new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject object) {
                                            final String token;
                                            try {
                                                String reply = object.getString("reply");
                                                JSONObject res = new JSONObject(reply);
                                                String msgToClient = object.getString("msgToClient");

                                                if (msgToClient.equals(resources.getString(R.string.success))) {
                                                    token = res.getString("token");
                                                    PrxLogger.i("TOKEN", "token in if loop received");
                                                    ((CoreSystemContext) context.getApplicationContext()).clearPatientDataMaps();
                                                } else {
                                                    if (object.getString("msgToClient").equalsIgnoreCase("1719")) {
                                                        // code 1719: clear the stored session
                                                        sm.clearSessionData(context instanceof Activity ? (Activity) context : null);
                                                    }
                                                    token = null;
                                                    PrxLogger.i("TOKEN", "token in else loop = " + token);
                                                }
                                                if (token != null && !token.equalsIgnoreCase("")) {

                                                    prefs.addStringValue("TOKEN", token.toString());
                                                    try {
                                                        prefs.addStringValue("USERID", res.getString("userId").toString());
                                                        prefs.addStringValue("FIRSTNAME", res.getString("fname"));
                                                        prefs.addStringValue("LASTNAME", res.getString("lname"));
                                                    } catch (Resources.NotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    prefs.commitChanges();
                                                    // send the request again with the refreshed token
                                                    createRequest(context, body, methodType, apiAction, wsName, sendToken, priority, listener);
                                                }

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }

                                        }

                                    }, null);

                                } else if (replyCode.equals(resources.getString(R.string.success)) || replyCode.equals(resources.getString(R.string.successwithresponse)) || replyCode.equals(resources.getString(R.string.added))) {
                                    // Removes the stored offline copy of this call. getKey() is
                                    // read when the reply arrives, so the row removed is the one
                                    // for the key the handler holds at that moment.
                                    new XtrOfflineRequestHandler().deleteByRow("requestId='" + getKey() + "'");
                                    if (listener != null) {
                                        String reply = "";
                                        if (json.has("reply"))
                                            reply = json.getString("reply");
                                        // The responseTag given to the listener is wsName, which
                                        // the verbs fill from the tag field or the caller's tag.
                                        listener.onResponse(reply, wsName);
                                    }


                                } else {
                                    VolleyError error = new VolleyError(replyCode);
                                    if (listener != null)
                                        listener.onError(error);
                                }
                            } catch (JSONException e) {
                                // Parse failures are only printed, and the listener gets no
                                // callback.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onError(error);
            }
        }
        );

        // The token is attached through setToken rather than the query string.
        if (sendToken) {
            request.setToken(prefs.getStringValue("TOKEN"));
        }
        request.setPriority(priority);

        // In offline mode the body bytes, path, method, key and class name are stored in the
        // offline table before the request is queued.
        if (offLineEnabled) {
            try {
                XtrOfflineRequestHandler offlineRequestHandler = new XtrOfflineRequestHandler();
                offlineRequestHandler.setBodyParameters(json.toString().getBytes());
                offlineRequestHandler.setUrlPart(apiAction.getBytes());
                offlineRequestHandler.setMethodType(methodType);
                offlineRequestHandler.setRequestId(getKey());
                offlineRequestHandler.setClassName(getClassName());
                // Deleting by requestId first keeps one stored row per key, so a repeated call
                // with the same key replaces its row.
                offlineRequestHandler.deleteByRow("requestId='" + getKey() + "'");
                offlineRequestHandler.add();
                // The listener is told at once, with an empty reply and tag. The request is still
                // queued, so on success the listener is called a second time with the real reply.
                listener.onResponse("", "");
            } catch (Exception e) {
                // Any failure while storing is logged under tag, and the request is still sent.
                PrxLogger.e(tag, e.getMessage());
            }
        }
  // Passes the upload observer field, which stays null unless addXtrFileUploadObserver was called.
  request.addXtrFileUploadObserver(fileUploadObserver);
  // The initial timeout is timeoutSeconds in milliseconds, with Volley's default retry count and
  // backoff multiplier. The request is queued under wsName.
  request.setRetryPolicy(
      new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
          DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
          DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  ((CoreSystemContext) context).addToRequestQueue(request, wsName);
    }


    /**
     * Deletes the record whose primary key the wrapper holds by making the key the last path
     * segment. Example: with empty apiAction, ud "patient", ov "address", key "12" and urlParam
     * "a=b", the path is /patient/address/12?a=b.
     */
    public void DELETE(final Context context, XtrSQLWrapper wrapper, String ud, String mot, String ov, String
        urlParam,
      XtrAPIResponseListener listener) {
        action = Action.DELETE;
        // With no listener the handler itself is used. This works only when the running subclass
        // implements XtrAPIResponseListener; otherwise the cast throws ClassCastException.
        if (listener == null)
            listener = (XtrAPIResponseListener) this;

        String key = wrapper.getPrimaryKeyValue();
        // urlParam is held back from getUrlPart so the key can be added before the query.
        String finalUrl = getUrlPart(ud, mot, ov, null);
        finalUrl = finalUrl + "/" + key;
        if (!DeviceUtilities.isNullOrEmpty(urlParam))
            finalUrl = finalUrl + "?" + urlParam;
        createRequest(context, null, Request.Method.DELETE, finalUrl, tag, true, Request.Priority.HIGH, listener);
    }

    /**
     * Same as the wrapper DELETE but without a key segment. Both overloads use HIGH priority
     * rather than the priority field.
     */
    public void DELETE(final Context context, String ud, String mot, String ov, String urlParam, XtrAPIResponseListener listener) {
        action = Action.DELETE;
        if (listener == null)
            listener = (XtrAPIResponseListener) this;

        String finalUrl = getUrlPart(ud, mot, ov, null);

        if (!DeviceUtilities.isNullOrEmpty(urlParam))
            finalUrl = finalUrl + "?" + urlParam;
        createRequest(context, null, Request.Method.DELETE, finalUrl, tag, true, Request.Priority.HIGH, listener);
    }

    /**
     * Requests the getUrlPart path with no body. Offline storage is switched off first, so GET
     * calls are never stored for replay.
     */
    public void GET(final Context context, String ud, String mot, String ov, String
        urlParam, XtrAPIResponseListener listener) {
        setOffLineEnabled(false);
        action = Action.GET;
        if (listener == null)
            listener = (XtrAPIResponseListener) this;
        createRequest(context, null, Request.Method.GET, getUrlPart(ud, mot, ov, urlParam), tag, true, priority, listener);
    }

    /**
     * Sends params with IMMEDIATE priority. The response listener is always this handler, so the
     * running subclass must implement XtrAPIResponseListener.
     */
    public void PUT(Context context, XtrSQLWrapper wrapper, JSONObject params, String ud, String mot, String
        ov, String urlParam) {
        XtrAPIResponseListener listener = (XtrAPIResponseListener) this;
        context.getApplicationContext();
        createRequest(context, params, Request.Method.PUT, getUrlPart(ud,
            mot, ov, urlParam), tag, true, Request.Priority.IMMEDIATE, listener);
    }

    /**
     * The tag argument hides the tag field and becomes the queue tag and responseTag. Replies go
     * to the listener set with addXtrAPIResponseListener.
     */
    public void PUT(Context context, String ud, String mot, String ov, String urlParam,
                    JSONObject params, String tag) {
        createRequest(context, params, Request.Method.PUT, getUrlPart(ud,
            mot, ov, urlParam), tag, true, Request.Priority.IMMEDIATE, responseListener);
    }

    /**
     * Sends the wrapper's JSON. A positive primary key becomes the offline key and, for UPDATE, a
     * path segment; otherwise the key field is dropped from the body.
     */
    public void PUT(Context context, XtrSQLWrapper wrapper, String ud, String mot, String ov, String
        urlParam) {
        // The fallback is kept in the field, so later calls on this handler reuse it as their
        // listener too.
        if (responseListener == null)
            responseListener = (XtrAPIResponseListener) this;

        JSONObject json = null;
        if (wrapper != null) {
            json = wrapper.getJson();
            setAndGetJSONExtraParameter(json);
            // parseLong throws NumberFormatException for a non-numeric key. A key of 0 or less is
            // treated as no key.
            if ((wrapper.getPrimaryKeyValue() != null &&
                Long.parseLong(wrapper.getPrimaryKeyValue()) > 0)) {
                setKey(Long.parseLong(wrapper.getPrimaryKeyValue()));
            } else {
                // Removes the field named by getPrimaryKey, so a record without a key is sent
                // without that field.
                json.remove(wrapper.getPrimaryKey());
            }
            setClassName(this.getClass().getName());
        }
        context.getApplicationContext();
        String finalUrl = getUrlPart(ud, mot, ov, null);
        // For UPDATE with a positive key, "/" + key is appended to the path, before urlParam's
        // query, if one was given.
        if (action == Action.UPDATE) {
            if ((wrapper.getPrimaryKeyValue() != null &&
                Long.parseLong(wrapper.getPrimaryKeyValue()) > 0)) {
                finalUrl = finalUrl + "/" + wrapper.getPrimaryKeyValue();
            }
        } else {
            // Only UPDATE may be stored offline. Any other action turns offline storage off for
            // this call and every later one until it is enabled again.
            setOffLineEnabled(false);
        }
        // Unlike DELETE, an empty urlParam still adds a trailing ?.
        if (urlParam != null)
            finalUrl = finalUrl + "?" + urlParam;
        createRequest(context, json, Request.Method.PUT,
            finalUrl, tag, true, Request.Priority.IMMEDIATE, responseListener);

    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    /**
     * Joins the non-blank parts in the fixed order ud, ms, apiAction, getAPIActionValue(), ov,
     * each after a slash, then adds ?urlParam. Example: ud "patient", ms null, apiAction "auth",
     * ov "verify" and urlParam "x=1" give /patient/auth/verify?x=1.
     */
    @SuppressWarnings("unused")
    protected String getUrlPart(String ud, String ms, String ov, String urlParam) {
        String partUrl = "";
        if (ud != null && ud.trim().length() > 0)
            partUrl = "/" + ud;
        if (ms != null && ms.trim().length() > 0)
            partUrl = partUrl + "/" + ms;
        if (getAPIAction() != null && getAPIAction().trim().length() > 0)
            partUrl = partUrl + "/" + getAPIAction();
        if (getAPIActionValue() != null && getAPIActionValue().trim().length() > 0)
            partUrl = partUrl + "/" + getAPIActionValue();

        if (ov != null && ov.trim().length() > 0)
            partUrl = partUrl + "/" + ov;

        // Only null skips the query. An empty urlParam leaves a trailing ?.
        if (urlParam != null)
            partUrl = partUrl + "?" + urlParam;

        return partUrl;
    }

    protected String getAPIAction() {
        return apiAction;
    }

    /**
     * Adds nothing by default. A subclass can return a value to be placed after apiAction.
     */
    protected String getAPIActionValue() {
        return "";
    }

    public void setAPIAction(String url) {
        this.apiAction = url;
    }

    /**
     * Requests a static map image centred on lat,lng at zoom 15, with a red marker at the same
     * point. The bitmap is decoded to at most width by height and queued under the tag Image.
     * Coordinates are written as Java prints doubles, e.g. 12.5,77.25.
     */
    public static void createMapImageRequest(final Context context, double lat, double lng, int width, int height, Response.Listener<Bitmap> listener, Response.ErrorListener error) {
        String str = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=15&size=" + width + "x" + height + "&sensor=false&markers=color:red|" + lat + "," + lng;
        ImageRequest request = new ImageRequest(str, listener, width, height, null, error);
        ((CoreSystemContext) context).addToRequestQueue(request, "Image");
    }

    /**
     * String.valueOf turns a null into the text null before encoding. Example: "a b+c" becomes
     * "a+b%2Bc".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The same contact, stagingType, enterpriseCode and personId go both into the JSON body and,
     * URL-encoded, into the query string.
     */
    public static void generateOTPForPhoneUpdate(Context context, String stagingType, String primaryId, String contact, XtrAPIResponseListener listener) {
        JSONObject json = new JSONObject();

        try {
            json.put("contact", contact);
            json.put("stagingType", stagingType);
            json.put("personId", primaryId);
            json.put("enterpriseCode",Constants.enterpriseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // enterpriseCode is added without encoding, unlike the other three values.
        String urlPart = "contact=" + encodeQueryValue(contact) + "&stagingType=" + encodeQueryValue(stagingType) + "&enterpriseCode="+Constants.enterpriseCode+"&personId=" + encodeQueryValue(primaryId);

        // A new handler is used, so apiAction is empty and offline storage is off.
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag("generate_otp");
        // The path is /patient/generate_otp followed by urlPart. generate_otp serves as both the
        // queue tag and the responseTag.
        xtrAPIRequestHandler.POST(context.getApplicationContext(), json, "patient", null, "generate_otp", urlPart, listener);

    }

    /**
     * Posts the device id, the push registration id stored under GCM_REG_ID, the enterprise code
     * and USERID to /push_device. USERID is whatever preferences last held, for example as written
     * by session renewal.
     */
    public static void registerGCMOnServer(Context context, XtrAPIResponseListener listener) {
        JSONObject json = new JSONObject();
        try {
            SharedPreferenceManager spm = SharedPreferenceManager.getPreferenceManagerInstance(context);
            json.put("deviceId", DeviceUtilities.generateDeviceId(context));
            json.put("pushDevice", spm.getStringValue("GCM_REG_ID"));
            json.put("enterpriseCode",Constants.enterpriseCode);
            json.put("userId", spm.getStringValue("USERID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag("push_device");
        xtrAPIRequestHandler.POST(context.getApplicationContext(), json, null, null, "push_device", null, listener);
    }


    /**
     * Same body as generateOTPForPhoneUpdate, but posted to /generate_otp with no query string.
     */
    public static void generateOTP(Context context, String staging, String user, String contact, XtrAPIResponseListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("contact", contact);
            json.put("stagingType", staging);
            json.put("personId", user);
            json.put("enterpriseCode",Constants.enterpriseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
        xtrAPIRequestHandler.setTag("generate_otp");
        xtrAPIRequestHandler.POST(context.getApplicationContext(), json, null, null, "generate_otp", null, listener);
    }

     /**
      * Posts the code together with the staging type, person id and enterprise code. setAPIAction
      * puts Constants.authoriseAction into the path, giving /<authoriseAction>/verify_otp.
      */
     public static void verifyOTP(Context context, String otp, String staging, String user, XtrAPIResponseListener listener) {
     JSONObject json = new JSONObject();

        try {
            json.put("otp", otp);
            json.put("stagingType", staging);
            json.put("personId", user);
            json.put("enterpriseCode",Constants.enterpriseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler xtrAPIRequestHandler = new XtrAPIRequestHandler();
         xtrAPIRequestHandler.setTag("verify_otp");
         xtrAPIRequestHandler.setAPIAction(Constants.authoriseAction);
        xtrAPIRequestHandler.POST(context.getApplicationContext(), json, null, null, "verify_otp", null, listener);
    }

    /**
     * Callback for every asynchronous call here. Several helpers invoke it from a new thread, so
     * implementations must not assume the main thread.
     */
    public interface XtrAPIResponseListener {
        /**
         * obj is the reply field of a success reply, an empty string when there is none, or the
         * raw text for third-party calls. responseTag is methodName, wsName or the caller's tag,
         * depending on the helper.
         */
        void onResponse(String obj, String responseTag);

        /**
         * Receives either Volley's transport error or a VolleyError whose message is the server's
         * msgToClient code.
         */
        void onError(VolleyError error);
    }
}
