/*
 * Fetches a Facebook page's posts from the Graph API on a background thread. For each post it
 * requests the attachments to find an image, stores the post in the local FacebookFeed table, and
 * adds the stored post to the front of the caller's list. When the task ends, it hides the
 * progress bar and hands that same list to the activity, which must implement
 * OnFacebookFeedLoadListener. All network calls are synchronous and run inside doInBackground: one
 * for the posts and one more per post.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FacebookFeed;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadFacebookFeed extends AsyncTask<String, Void, String> {

    private Activity activity;
    private Context context;
    private ProgressBar progressBar;
    private int maxItems;
    private XtrAPIRequestHandler requestHandler;
    private DatabaseHandler databaseHandler;
    private ArrayList<FacebookFeed> feeds;
    private OnFacebookFeedLoadListener loadListener;

    public LoadFacebookFeed(Activity activity, ProgressBar progressBar, int maxItems, ArrayList<FacebookFeed> feeds) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.progressBar = progressBar;
        this.maxItems = maxItems;
        this.requestHandler = new XtrAPIRequestHandler();
        this.databaseHandler = DatabaseHandler.getInstance(context);
        this.feeds = feeds;
        // This cast fails at construction if the activity does not implement
        // OnFacebookFeedLoadListener.
        loadListener = (OnFacebookFeedLoadListener) activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // The Graph host is the graph_api_url setting.
    private String feedUrl = "v2.10/YOUR_PAGE_ID/posts?access_token=YOUR_APP_ID%7CYOUR_APP_SECRET";
    private String addedPhotosType = "added_photos";
    private String clinicLocation = "Sample Health Centre, Main Street, Sample Town";

    @Override
    protected String doInBackground(String... params) {
        // Blocks this worker thread until the posts response returns. A null or empty response
        // skips parsing and is still passed to onPostExecute.
        final String result = XtrAPIRequestHandler.createThirdPartySynchronusApiRequest(context, 0, context.getString(R.string.graph_api_url) + feedUrl, "FACEBOOK", Request.Priority.IMMEDIATE, null);
        FacebookFeed facebookFeed;

        if (!TextUtils.isEmpty(result)) {
            PrxLogger.d("TAG", "DATA, result = " + result);
            try {
                JSONObject reader = new JSONObject(result);
                // A missing data key throws JSONException, which ends the whole parse. Posts
                // already added stay in the list and the table.
                JSONArray jsonArray = new JSONArray(reader.getString("data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String pictureUrl = null;
                    facebookFeed = new FacebookFeed();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    facebookFeed.setFeed_id(jsonObject.optString("id"));
                    facebookFeed.setMessage(jsonObject.optString("message"));

                    String pictureGraphUrl = context.getString(R.string.graph_api_url) + "v2.8/" + jsonObject.optString("id") + "/attachments?access_token=YOUR_APP_ID%7CYOUR_APP_SECRET";
                    // One more blocking request per post, so a page of n posts costs n + 1 calls.
                    final String pictureGraphUrlResponse = XtrAPIRequestHandler.createThirdPartySynchronusApiRequest(context, 0, pictureGraphUrl, "FACEBOOK", Request.Priority.IMMEDIATE, null);
                    if (!TextUtils.isEmpty(pictureGraphUrlResponse)) {
                        PrxLogger.d("HealthBulletin", "pictureGraphUrlResponse = " + pictureGraphUrlResponse);
                        final JSONObject json = new JSONObject(pictureGraphUrlResponse);
                        JSONArray data = new JSONArray(json.getString("data"));
                        // Scans every attachment and keeps the last image found. A post with three
                        // photos stores only the third one's src.
                        for (int j = 0; j < data.length(); j++) {
                            final JSONObject dataJson = data.getJSONObject(j);
                            // Entries without a media or image object are skipped.
                            final JSONObject mediaJson = dataJson.optJSONObject("media");
                            final JSONObject imageJson = mediaJson == null ? null : mediaJson.optJSONObject("image");
                            if (imageJson != null)
                                pictureUrl = imageJson.getString("src");
                        }
                    }

                    if (!DeviceUtilities.isNullOrEmpty(pictureUrl))
                        facebookFeed.setPicture_url(pictureUrl);

                    // Converts the Graph timestamp, which carries a zone offset, into the plain
                    // date-time text stored in the table.
                    facebookFeed.setCreatedTime(DeviceUtilities.changeDateFormat(jsonObject.optString("created_time"), "yyyy-MM-dd'T'HH:mm:ssZZZZ", "yyyy-MM-dd HH:mm:ss"));
                    ContentValues records = new ContentValues();
                    records.put("feed_id", facebookFeed.getFeed_id());
                    records.put("message", facebookFeed.getMessage());
                    records.put("picture_url", facebookFeed.getPicture_url());
                    records.put("createdTime", facebookFeed.getCreatedTime());
                    records.put("imageByte", facebookFeed.getImageByte());
                    // Stores the ordinal of EventStatus.NEW, so reordering that enum changes the
                    // stored value.
                    records.put("status", DatabaseHandler.EventStatus.NEW.ordinal());
                    long id = databaseHandler.insertRecord("FacebookFeed", null, records);
                    // A result of -1 is treated as a failed insert, and that post is not added to
                    // the list.
                    if (id != -1) {
                        facebookFeed.setStatus(DatabaseHandler.EventStatus.NEW.ordinal());
                        // Inserting at index 0 reverses the response order: if posts A, B, C
                        // arrive in that order, the list begins C, B, A.
                        feeds.add(0, facebookFeed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread after doInBackground, so views and the listener can be touched
        // here.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
        // Called even when the request returned nothing. In that case feeds holds only what the
        // caller passed in.
        loadListener.onFacebookFeedLoad(feeds);
    }
}
