/*
 * Downloads a whole file over HTTPS on a new background thread and hands the bytes, with the
 * caller's key, to an XtrFileDownloadObserver. One entry point fetches a given URL with no
 * credentials; the other builds a document URL from the device's base address and sends the token
 * stored in shared preferences. Both share fetchFileBytes, which returns null for any non-200
 * reply or I/O failure, so observers must handle null data.
 */
package com.selsadex.controller;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.selsadex.model.Constants;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class XtrDownloadFile extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener {
    Context context;
    XtrFileDownloadObserver observer;
    String fileTag="file";

    public XtrDownloadFile() {

    }

    /**
     * Only sets the field; the download methods overwrite it with their own argument, and their
     * threads notify that argument.
     */
    public void addXtrFileDownloadObserver(XtrFileDownloadObserver observer){
        this.observer=observer;
    }

    public void downLoadFileByS3URL(final Context context, final String fileKey, final String url, final XtrFileDownloadObserver observer){
        this.context=context;
        this.observer=observer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] fileBytes= fetchFileBytes(url, null);
                // The observer is called on the worker thread, with null bytes when the download
                // failed; a null observer means the bytes are dropped.
                if(observer!=null){
                    observer.notifyFileData(fileBytes,fileKey);
                }
            }
        }).start();

    }

    /**
     * Reads the whole body into memory; a null token is passed for URLs that need no credentials.
     */
    private static byte[] fetchFileBytes(String urlStr, String token){
        byte[] fileBytes=null;
        try {
            URL url = new URL(urlStr);
            // The URL must be https; another scheme yields a connection that this cast rejects
            // with ClassCastException, which the catches below don't handle.
            HttpsURLConnection conn= (HttpsURLConnection) url.openConnection();


            conn.setRequestMethod("GET");
            // Both Authorization and clientType are sent only when a token is present.
            if(!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", token);
                conn.setRequestProperty("clientType","apa");
            }

            conn.setUseCaches(false);

            int responseCode=conn.getResponseCode();
            // Any status but 200 skips the body and returns null.
            if(responseCode == HttpsURLConnection.HTTP_OK){
                InputStream inputStream = conn.getInputStream();
                try {

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                // Reads in 4096-byte chunks until read returns -1 at end of stream.
                byte[] data = new byte[4096];

                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }


                fileBytes=buffer.toByteArray();
                } finally {
                    // Closes the stream and then disconnects, the latter even if closing throws.
                    try {
                        inputStream.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }

        }  catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileBytes;
    }


    /***
     * func to download a document file by its id with the stored token
     * @param fileKey - passed back to the observer with the file data
     * @param documentId - DocID
     */
    public void downLoadFileByFileId(final Context context, final String fileKey, String documentId, String fileName, final XtrFileDownloadObserver observer){
        this.observer=observer;
        // Built from the device's base address, versionId, the document id and the file
        // name, with none of them URL-encoded.
        final String url=DeviceUtilities.getIPAdress(context)+"XtrWS/services/"+ Constants.versionId+"/document/"+documentId+"/"+fileName;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread at download time; an empty or null token sends the
                // request without auth headers.
                String token=SharedPreferenceManager.getPreferenceManagerInstance(context).getStringValue("TOKEN");
                byte[] fileBytes= fetchFileBytes(url, token);
                if(observer!=null){
                    observer.notifyFileData(fileBytes,fileKey);
                }
            }
        }).start();
    }

    //handle response from server
    @Override
    public void onResponse(String xtrResponse, String methodName) {
        // Only sets the inherited action field to Action.GET; the downloads in this class don't
        // pass through this callback.
        action = Action.GET;

    }

    @Override
    public void onError(VolleyError xtrError) {

    }

}
