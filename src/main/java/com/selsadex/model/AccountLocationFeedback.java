/*
 * Collects one person's answers for a location, keyed by question id, and posts them as a single
 * JSON body through XtrAPIRequestHandler. sendFeedback shows a progress dialog, builds one JSON
 * object per answer, wraps them with the location and person ids, and sends a POST. The POST's
 * listener closes the dialog and reports the outcome to the user. The answer map must be filled
 * through its setter before sendFeedback runs, or nothing is sent.
 */
package com.selsadex.model;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.selsadex.R;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.utils.DeviceUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLocationFeedback {

    private Long personId;
    private String comment;
    private Long locationId;
    /**
     * Maps a question id to its Feedback; a null or empty map makes sendFeedback do nothing.
     */
    private HashMap<Integer, Feedback> accountLocationFeedbackResponce;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public HashMap<Integer, Feedback> getAccountLocationFeedbackResponces() {
        return accountLocationFeedbackResponce;
    }

    public void setAccountLocationFeedbackResponces(HashMap<Integer, Feedback> accountLocationFeedbackResponce) {
        this.accountLocationFeedbackResponce = accountLocationFeedbackResponce;
    }

    public void sendFeedback(final Activity activity) {
        // Skips the whole send, with no dialog and no message, when there are no answers.
        if (accountLocationFeedbackResponce != null && accountLocationFeedbackResponce.size() > 0) {

            try {

                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("Please wait ...");
                progressDialog.setMessage("Sending feedback request ...");
                progressDialog.setIndeterminate(true);
                // Cancelling only closes the dialog; nothing here ties the dialog to the request.
                progressDialog.setCancelable(true);
                progressDialog.show();


                JSONArray jsonarray = new JSONArray();

                // HashMap iteration order is unspecified, so answers may appear in any order in
                // the array. Example: {3: answerModeId 2, scoreId "5", scoreText ""} yields
                // {"questionId":3,"answerModeId":2,"scoreId":"5"}.
                for (Map.Entry<Integer, Feedback> feedbackResponce : accountLocationFeedbackResponce.entrySet()) {
                    Integer questionId = feedbackResponce.getKey();
                    Feedback feedback = feedbackResponce.getValue();
                    JSONObject feedbackJsonObj = new JSONObject();
                    feedbackJsonObj.put("questionId", questionId);
                    feedbackJsonObj.put("answerModeId", feedback.getAnswer_mode_id());
                    // Blank score fields are left out rather than sent empty; both getters must
                    // return non-null here, since the value is trimmed before its length is
                    // checked.
                    if (feedback.getScoreId().trim().length() > 0) {
                        feedbackJsonObj.put("scoreId", feedback.getScoreId());
                    }
                    if (feedback.getScoreText().trim().length() > 0) {
                        feedbackJsonObj.put("scoreText", feedback.getScoreText());
                    }
                    jsonarray.put(feedbackJsonObj);
                }

                JSONObject feedbacks = new JSONObject();
                feedbacks.put("locationId", locationId);
                feedbacks.put("personId", this.personId);
                feedbacks.put("accountLocationFeedbackResponces", jsonarray);
                XtrAPIRequestHandler connectionHandler = new XtrAPIRequestHandler();
                // The reply body and load factor are not read; reaching onResponse counts as
                // success.
                connectionHandler.POST(activity.getApplicationContext(),
                        feedbacks,
                        "patient", null, "feedback", null, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                            @Override
                            public void onResponse(String response, String loadFactor) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (activity != null) {
                                    // The toast and back navigation run on the UI thread because
                                    // the callback may arrive on another thread; onBackPressed
                                    // closes the current screen as if the user had pressed back.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceUtilities.showToastWithMessage(activity, activity.getString(R.string.FeedbackSuccessMsg));
                                            activity.onBackPressed();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onError(final VolleyError error) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The raw error message is passed through
                                            // XtrErrorHelper before it is shown, and the activity
                                            // stays open.
                                            DeviceUtilities.showToastWithMessage(activity, XtrErrorHelper.getMessage(error.getMessage()));
                                        }
                                    });

                                }
                            }
                        }
                );

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
