/*
 * Intercepts a WebView's resource loads and fetches them itself over HttpsURLConnection, using an
 * SSLContext built once from the trust managers DeviceUtilities supplies. Both
 * shouldInterceptRequest overloads lead to loadSecureResponse. It forwards the WebView's cookies
 * for the URL and stores any Set-Cookie headers back into CookieManager. It then wraps the body in
 * a WebResourceResponse with the media type and charset taken from Content-Type, and any failure
 * yields an empty response.
 */
package com.selsadex.controller;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsadex.utils.DeviceUtilities;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

/**
 * Loads every request of the web view over HTTPS with the app's own trust managers.
 */
public class SecuredWebViewClient extends WebViewClient {

    /**
     * Stays null if TLS setup fails in the constructor; each request then fails at
     * getSocketFactory and gets the empty response.
     */
    private SSLContext sslContext;

    public SecuredWebViewClient() {
        TrustManager[] trustManagers = DeviceUtilities.getTrustManager();

        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the full request, so its own method is used rather than a fixed GET.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        Uri uri = request.getUrl();

        return loadSecureResponse(uri, request.getMethod());
    }

    /**
     * The string form carries no method, so GET is used.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        Uri uri = Uri.parse(url);

        return loadSecureResponse(uri, "GET");
    }

    private WebResourceResponse loadSecureResponse(Uri uri, String method) {

        WebResourceResponse response = null;

        try {

            // The URL must be https: any other scheme fails the cast to HttpsURLConnection and
            // ends in the empty response.
            URL httpsUrl = new URL(uri.toString());
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpsUrl.openConnection();
            // Each request is sent with its own method, carrying the web view's cookies for that URL.
            httpsURLConnection.setRequestMethod(method);
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            // The outgoing Cookie header is whatever CookieManager holds for this exact URL.
            CookieManager.getInstance().setAcceptCookie(true);

            httpsURLConnection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(httpsUrl.toString()));

            httpsURLConnection.connect();

            // getInputStream throws on status 400 and above, which ends in the empty response;
            // headers are read only after it succeeds.
            InputStream inputStream = httpsURLConnection.getInputStream();

            // Each Set-Cookie value is stored separately, so later requests and the WebView see
            // them.
            List<String> setCookies = httpsURLConnection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    CookieManager.getInstance().setCookie(httpsUrl.toString(), setCookie);
                }
            }

            String mimeType = httpsURLConnection.getContentType();
            String encoding = null;

            if (mimeType != null) {
                // Keeps only the media type: "text/html; charset=utf-8" becomes "text/html",
                // and takes the charset, if any, as the text encoding.
                if (mimeType.contains(";")) {
                    String[] parts = mimeType.split(";");
                    mimeType = parts[0].trim();
                    for (int i = 1; i < parts.length; i++) {
                        String part = parts[i].trim();
                        // The match ignores case, so Charset= also works, and quotes are removed:
                        // charset="UTF-8" gives UTF-8.
                        if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                            encoding = part.substring(8).replace("\"", "").trim();
                        }
                    }
                }

                // The open stream is handed over, and the WebView reads the body from it.
                response = new WebResourceResponse(mimeType, encoding, inputStream);
            } else {
                // Without a Content-Type the body is dropped and the connection closed, leaving
                // the empty response below.
                inputStream.close();
                httpsURLConnection.disconnect();
            }
        } catch (SSLHandshakeException e) {
        } catch (Exception e) {
        }

        if (response == null) { // Intercepting request failed
            response = new WebResourceResponse(null, null, null);
        }

        return response;
    }
}
