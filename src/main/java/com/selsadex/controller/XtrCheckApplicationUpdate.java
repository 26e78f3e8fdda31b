/*
 * Runs two kinds of update check. checkAPIUpdate sends the enterprise code and installed version
 * name as a GET to "app_update_details" through XtrAPIRequestHandler, which reports back to the
 * caller's listener. AsyncCheckPlayStoreUpdate downloads a store details page off the main thread
 * and passes the HTML to the context, which must implement ForceUpdateActionFinishCallback.
 * checkPlayStoreUpdate takes page content like that and compares the version it finds there with
 * the installed one.
 */
package com.selsadex.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.selsadex.PrxLogger;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is for the force update check.
 */
public class XtrCheckApplicationUpdate {
    private Context context;
    private final String forceUpdateAction = "getForceUpdate";

    public XtrCheckApplicationUpdate(Context context) {
        this.context = context;
    }

    public void checkAPIUpdate(final XtrAPIRequestHandler.XtrAPIResponseListener callback) {

        String targetUrl = "app_update_details";
        // Example: enterprise code "E1" and version name "2.3.0" give
        // "enterpriseCode=E1&clientVersionId=2.3.0".
        String params = "enterpriseCode" + "=" + Constants.enterpriseCode + "&"
                + "clientVersionId" + "=" + DeviceUtilities.getAppVersionName(context);

        XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
        apiRequestHandler.GET(context, null, null, targetUrl, params, callback);
    }

    /**
     * @description This function checks that if current version is same with version available on play store
     * @param urlToCheck Package id of application
     * @param versionURLContent Response from play store url
     * @return true, if application available on play store has it's new version
     */
    public Boolean checkPlayStoreUpdate(String urlToCheck, String versionURLContent) {
        try {
            PrxLogger.d("URl", "https://play.google.com/store/apps/details?id=" + urlToCheck);

            // The pattern captures from softwareVersion"> up to the first '<' that is followed by
            // "/d". Example: `softwareVersion"> 1.4.2 </d` gives the substring " 1.4.2 ", which
            // trims to "1.4.2". Any difference from the installed versionName, newer or older,
            // returns true.
            Matcher matcher = Pattern.compile("softwareVersion\">[^<]*</d")
                    .matcher(versionURLContent);
            // The result of find is not checked. If nothing matches, group(0) throws
            // IllegalStateException, and the catch returns false. A package lookup failure also
            // returns false.
            matcher.find();
            String version = matcher.group(0);
            version = version.substring(
                    version.indexOf(">") + 1, version.indexOf("<"));
            PrxLogger.d("VersionAvailble", version);
            String packageVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            PrxLogger.d("VersionActual", packageVersionName);

            if (!version.trim().equals(packageVersionName)) {
                return true;
            } else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @description This function downloads content of url provided
     * @param urlToCheck Url to download
     * @return response data as string
     */
    static String downloadPageContent(String urlToCheck) {
        // Lines are joined with no separator. If an exception occurs, whatever was read so far is
        // returned, or an empty string if nothing was read.
        String paginaMobi = "";
        try {
            URL url = new URL(urlToCheck);
            URLConnection conn = url.openConnection();
            // Sends a fixed desktop browser User-Agent instead of the platform default.
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    paginaMobi += line;
                }
            }
        } catch (Exception e) {
            PrxLogger.e("TAG", "Error in checking = " + e.getMessage());
        }
        return paginaMobi;
    }

    /**
     * This is an inner class, so it needs an XtrCheckApplicationUpdate instance. urls[0] is the
     * package id that is appended to the details URL.
     */
    public class AsyncCheckPlayStoreUpdate extends AsyncTask<String, Void, String> {
        private ForceUpdateActionFinishCallback callback;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the download starts. A context that does not
            // implement the callback throws ClassCastException here.
            callback = (ForceUpdateActionFinishCallback) context;
        }

        @Override
        protected String doInBackground(String... urls) {
            return XtrCheckApplicationUpdate.downloadPageContent("https://play.google.com/store/apps/details?id=" + urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // On a failed download, result is an empty string or a partial page.
            callback.onActionFinish(result);
        }
    }
}
