/*
 * Runs one web-service call on its own thread and hands the reply to a listener. run adds client
 * and version fields to the JSON body and, if asked, reads a stored token. buildRequestUrl then
 * puts the URL-encoded JSON into a query string, and makeHttpGetRequest sends it as GET or POST
 * through a fresh Apache HttpClient from getClient and returns the body. The reply's msgToClient
 * decides the outcome. A success-like message passes the reply field to the listener; a
 * session-timeout message asks SessionManager to revalidate, stores the new token and user
 * details, and starts a new thread with the same request.
 */
package com.selsadex.controller;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.Response;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a Thread, start() runs run() on a new thread, so the listener is called on that thread,
 * not the main one.
 */
public class DataFetchingThread extends Thread implements Runnable {
    
	/**
	 * Used for preferences, string resources and the server address, and in the revalidation path
	 * it is cast via getApplicationContext to CoreSystemContext.
	 */
	private Context context;
	
	/**
	 * Sent as a URL parameter, not as an entity body; run adds keys to this same object, and a
	 * retry reuses it.
	 */
	private JSONObject requestBody;
	
	/**
	 * Name of the query parameter that carries the encoded JSON, also handed back to the listener
	 * with the result.
	 */
	private String methodName;
	
	/**
	 * 0 selects GET and 1 selects POST in makeHttpGetRequest.
	 */
	private int httpMethod;
	
	/**
	 * When true, run reads the stored TOKEN preference and buildRequestUrl puts it first in the
	 * query string.
	 */
	private boolean useToken;
	
	/**
	 * Path segment appended after the server address, the module name and a slash.
	 */
	private String endpoint;
	
	/**
	 * May be null, in which case a successful reply is dropped.
	 */
	private OnDataFetchListener listener;
	
	private static final String TAG = DataFetchingThread.class.getSimpleName();
	
	/**
	 * Receives the text of the reply field of a successful call, with the thread that produced it
	 * and its methodName.
	 */
	public interface OnDataFetchListener {
		void onDataFetched(DataFetchingThread dataFetchingThread, String result, String methodName);
	}
	
	/**
	 * Only stores the arguments; no request is made until start() is called.
	 */
	public DataFetchingThread(final Context context,
							  final JSONObject requestBody,
							  final int httpMethod,
							  final String methodName,
							  final String endpoint,
							  final boolean useToken,
							  final OnDataFetchListener listener) {
		this.context = context;
		this.requestBody = requestBody;
		this.httpMethod = httpMethod;
		this.methodName = methodName;
		this.useToken = useToken;
		this.endpoint = endpoint;
		this.listener = listener;
	}
	
	/**
	 * Replaces the callback that run uses when it delivers a successful reply.
	 */
	public void setListener(OnDataFetchListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The token may be null, which selects the token-less query form; the result is empty when the
	 * call fails.
	 */
	private String requestServer(String token) {
		
		context.getResources();
		String requestUrl = buildRequestUrl(endpoint, methodName, requestBody, token);
		String response = makeHttpGetRequest(requestUrl, httpMethod);
		
		return response;
	}
	
	@Override
	public void run() {
		
		// Adds fixed client and version fields before encoding; a JSONException here is only
		// printed and the request still goes out.
		try {
			requestBody.put("client", "apa");
			requestBody.put("version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		SharedPreferenceManager prefManager;
		String response;
		String token = null;
		
		// The same preferences object is written later if the session has to be revalidated.
		prefManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
		
		// Without useToken the token stays null, which sends buildRequestUrl down its token-less
		// branch.
		if (useToken) {
			token = prefManager.getStringValue("TOKEN");
		}
		
		response = requestServer(token);

		// makeHttpGetRequest returns its initial empty literal on failure or a non-200 status, so
		// those cases skip parsing and the listener is never called.
		if (response != "") {
			JSONObject responseObj = null;
			Resources resources = this.context.getResources();
			
			PrxLogger.i("TAG", "LOGGER, reponse = " + response);
			PrxLogger.i("TAG", "LOGGER, method name = " + methodName);
			
			try {
	        	// The body must be a JSON object with a msgToClient string; otherwise the
	        	// JSONException is printed and nothing more happens.
	        	responseObj = new JSONObject(response);
	        	String msgToClient = responseObj.getString("msgToClient");

	        	// msgToClient is compared with string resources, so server messages must match
	        	// those resource texts exactly.
	        	if (msgToClient.equals(resources.getString(R.string.sessionTimedOut))) {
	        		
	        		PrxLogger.i("TAG", "SESSION, timedOut");
	        		// Revalidation completes asynchronously with no error listener; this thread
	        		// ends here without calling the listener.
	        		SessionManager.getSessionManagerInstance(this.context).validateSession(this.context,
	        			new Response.Listener<JSONObject>() {
	        			
						@Override
						public void onResponse(JSONObject response) {
							
							String token = null;
							try {
								// The validation response carries its reply as a JSON string,
								// parsed into replyObj for the token and user fields.
								String reply = response.getString("reply");
								JSONObject replyObj = new JSONObject(reply);
								String msg = response.getString("msgToClient");
								
								String tokenKey = null;
								// Only a success message yields a token, and that branch also
								// clears the patient data maps held by the application object.
								if(msg.equals(resources.getString(R.string.success))){
									
									tokenKey = replyObj.getString("token");
									PrxLogger.i("TOKEN", "token in if loop received");
									CoreSystemContext coreSystemContext
									 = (CoreSystemContext)context.getApplicationContext();
									coreSystemContext.clearPatientDataMaps();
									
								} else {
									PrxLogger.i("TOKEN", "token in else loop = " + token);
								}
								
								token = tokenKey;
							
								// With no token nothing is stored and the original request is not
								// retried.
								if (token != null && !token.equalsIgnoreCase("")) {
									prefManager.addStringValue("TOKEN", token.toString());
									try{
										// A missing user field skips the remaining puts in this
										// block, but the token already added is still committed
										// and the retry still starts.
										prefManager.addStringValue("USERID", replyObj.getString("userId").toString());
										prefManager.addStringValue("FIRSTNAME", replyObj.getString("fname"));
										prefManager.addStringValue("LASTNAME", replyObj.getString("lname"));
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									prefManager.commitChanges();
									// Retries on a new thread with useToken forced to true so the
									// saved token is read; the body already holds client and
									// version.
									new DataFetchingThread(context, requestBody, httpMethod, methodName,
											endpoint, true, listener).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},null);
	        		
	        	} else if (msgToClient.equals(resources.getString(R.string.success))||
						msgToClient.equals(resources.getString(R.string.successwithresponse))||
						msgToClient.equals(resources.getString(R.string.added))) {
	        		
	        		// Falls back to empty text when the reply key is absent.
	        		String reply = "";
	        		
	        		if (responseObj.has("reply")) {
	        			reply = responseObj.getString("reply");
	        		}
	        		
	        		if (listener != null) {
	        			listener.onDataFetched(this, reply, methodName);
	        		}
	        		
	        	} else if (msgToClient.equals(resources.getString(R.string.successwithduplicateentry))) {
	        		
	        	}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Joins server address, module name, '/', endpoint and '?'. With token abc and method m the
	 * query is token=abc&m=<encoded JSON>; with no token it starts with '&m=', or just '=' when
	 * the method name is empty.
	 */
	private String buildRequestUrl(String endPoint, String actionMethodName, JSONObject params, String token){
		
		String wsUrl;
		wsUrl = DeviceUtilities.getIPAdress(context);
		wsUrl = wsUrl + Constants.wsModuleName;
		wsUrl = wsUrl + "/";
		wsUrl = wsUrl + endPoint;
		wsUrl = wsUrl + "?";
		
		// URLEncoder percent-encodes the JSON so braces and quotes survive in the query; if
		// encoding throws, the URL is returned ending at '?'.
		try {
			if (token != null) {
				wsUrl = wsUrl + "token=" + token + "&" + actionMethodName
						+ "=" + URLEncoder.encode(params.toString(), "UTF-8");
			} else {
				if (actionMethodName.length() > 0) {
					wsUrl = wsUrl + "&" + actionMethodName
							+ "=" + URLEncoder.encode(params.toString(), "UTF-8");
				} else {
					wsUrl = wsUrl + "=" + URLEncoder.encode(params.toString(), "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return wsUrl;
	}
	
	/**
	 * Makes a GET (0) or POST (1) request to the url and returns the body on status 200,
	 * else an empty string.
	 */
	public String makeHttpGetRequest(String requestedUrl, int httpRequestMethod) {
		
		String output = "";
		HttpClient httpClient = null;
		
		try {
			 // These 60-second connect and read timeouts are attached to the request itself
			 // through setParams below.
			 BasicHttpParams httpParams = new BasicHttpParams();
		        int timeoutConnection = 60000;
			    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			    int timeoutSocket = 60000;
			    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			    
			// A new client and connection manager per call; the finally block shuts the manager
			// down, so no connection outlives the call.
			httpClient = getClient();

			HttpUriRequest request = null;
	                
            // Only 0 and 1 are handled; for any other value no request is sent and the empty
            // output is returned.
            switch(httpRequestMethod)
            {
	            case 0 : request = new HttpGet(requestedUrl);
	            		 break;
	            case 1 : request = new HttpPost(requestedUrl);
	            		 break;
	            default: break;
            }
            
            request.setHeader("User-Agent", "apa");
            request.setHeader("Content-Type", "application/json");
            
            request.setParams(httpParams);
            
            HttpResponse response;
            
            response = httpClient.execute(request);
            

            // Only status 200 reads the body; other statuses close the entity stream and leave
            // output empty, so run treats them like a network failure.
            if(response.getStatusLine().getStatusCode() == 200)
            {	
                    HttpEntity r_entity = response.getEntity();
                    InputStream s = r_entity.getContent();
                    output  = convertStreamToString(s);
            }
            else
            {
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    instream.close();
            }
			} catch (UnknownHostException uhe) {
				PrxLogger.i(TAG, "Error Message in request :-" + uhe.getMessage());
			} catch (ConnectTimeoutException cte){
				PrxLogger.i(TAG, "Error Message in request :-" + cte.getMessage());
			} catch (ClientProtocolException cpe){
				cpe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				PrxLogger.i(TAG, "Error Message in request :-" + e.getMessage());
			} finally {
				// Shutting down the manager releases the connection whether the call succeeded or
				// threw.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		return output;
	}
	
	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset and no Expect: 100-continue
	 * handshake, registering plain sockets on port 80 and the platform SSL factory on 443 behind a
	 * thread-safe connection manager.
	 */
	public DefaultHttpClient getClient() {

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		params.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http",
                        PlainSocketFactory.getSocketFactory(), 80));   
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory(); 
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sf, 443));
        
		ClientConnectionManager ccm = 
				new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(ccm, params);
	}
	
	/**
	 * To convert stream to string
	 */
	public String convertStreamToString(InputStream s)
	{
	    /*
	     * To convert the InputStream to String we use the BufferedReader.readLine()
	     * method. We iterate until the BufferedReader return null which means
	     * there's no more data to read. Each line will appended to a StringBuilder
	     * and returned as String.
	     */
	    BufferedReader reader = new BufferedReader(new InputStreamReader(s));
	    // The reader decodes with the platform default charset.
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        // readLine drops line endings and each line gets '\n' back, so CRLF text comes out
	        // with LF and a non-empty result always ends in a newline.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	        	// The stream is closed even when reading fails; any text read before the failure
	        	// is still returned.
	        	s.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    return sb.toString();
	}
}
