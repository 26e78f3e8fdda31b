/*
 * Hosts a payment gateway page inside a WebView and turns its outcome into a result for the
 * fragment that opened it. When the activity is ready, it reads a configured URL and, on a
 * background thread, POSTs the constructor's JSON fields as a URL-encoded form. It then loads the
 * returned HTML into the WebView on the UI thread. PayUWebClient inspects each page that starts
 * loading for a "status" query parameter: "success" fetches transaction details and shows a
 * summary dialog, while any other status leaves the screen after two seconds. The transactionId
 * field is shared between the constructor, the details request and the dialog.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SecuredWebViewClient;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class XtrPayUMoney extends BaseFragment {

    WebView webView;
    ProgressBar progressBar;
    /**
     * Declared and initialised but not read by any method shown here.
     */
    private HashMap<String, String> paramMap = new HashMap<String, String>();
    private long appointmentId;
    /**
     * Looked up in onActivityCreated; while it is null the success path only hides the progress
     * bar and shows no dialog.
     */
    private Member familyMember;
    private String jsonData;
    /**
     * Starts null and is filled by buildQueryString; each call appends to whatever an earlier call
     * left here.
     */
    private String queryString;
    /**
     * Holds the constructor's value, is sent to the transaction-details request, and is replaced
     * by the response's "transactionId" when that key is present.
     */
    private String transactionId;
    private String hospitalId;
    /**
     * Captured from getTargetFragment in onActivityCreated and used later by the dialog's close
     * button to deliver RESULT_OK.
     */
    Fragment targetFragment;
    int targetRequestCode;

    /**
     * The no-argument constructor is what the framework uses to re-create the fragment, so in that
     * case appointmentId is 0 and jsonData and transactionId are null.
     */
    public XtrPayUMoney() {

    }

    /**
     * The suppression silences the lint check against non-default fragment constructors; these
     * arguments are kept only in fields, not in the arguments bundle.
     */
    @SuppressLint("ValidFragment")
    public XtrPayUMoney(long appointmentId, String transactionId, String json, String hospitalId) {
        this.appointmentId = appointmentId;
        this.jsonData = json;
        this.transactionId = transactionId;
        this.hospitalId = hospitalId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_payumoney, container, false);

        webView = (WebView) view.findViewById(R.id.webViewPayU);
        // The gateway HTML is loaded with scripts and DOM storage available; the custom client
        // then handles every navigation it triggers.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PayUWebClient());
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The family member is looked up by appointmentId; if the list is missing, familyMember
        // stays null.
        FamilyMemberList familyMemberList = ((CoreSystemContext) appContext).getFamilyMemberList();
        if (familyMemberList != null)
            familyMember = familyMemberList.getFamilyMemberById(appointmentId);
        // Target fragment and request code are cached here so the close-button callback can use
        // them after the asynchronous details request.
        targetFragment = getTargetFragment();
        targetRequestCode = getTargetRequestCode();

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press of Back calls onBackPressed once
                // rather than again on key-up; returning false lets the event keep propagating.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                            break;

                    }
                }
                return false;
            }
        });

        AccountConfiguration accountConfiguration = new AccountConfiguration();
        // Reads the "PAYU_URL" entry with an empty account code; a missing entry or null value
        // leaves url as "", and postData then returns an empty page because new URL("") throws
        // MalformedURLException.
        accountConfiguration = accountConfiguration.getAccountConfigurationByCodeAndAccountCode("PAYU_URL", "");
        String url = "";
        if (accountConfiguration != null && accountConfiguration.getValue() != null) {
            url = accountConfiguration.getValue();
        }
        final String host = url;
        // Runs the POST off the main thread, because postData does blocking network I/O.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = host;
                final String data = postData(url);
                final Activity hostActivity = getActivity();
                // If the fragment was detached while the request ran, the result is discarded
                // instead of touching a WebView with no activity.
                if (hostActivity == null)
                    return;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing the gateway URL as base lets relative links and form actions in
                        // the returned HTML resolve against that host, and the WebView is touched
                        // only on the UI thread.
                        webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView follow every navigation
     * itself, so each redirect reaches onPageStarted, where the status check runs.
     */
    public class PayUWebClient extends SecuredWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            PrxLogger.i("TAG", "PAYU ,onPageStarted, url = " + url);
            // For example, a page starting at a URL with ?status=success triggers the details
            // lookup, ?status=failure triggers the delayed back navigation, and a URL with no
            // status parameter does nothing here.
            if (url != null && url.length() > 0) {
                Uri Url = Uri.parse(url);
                String status = Url.getQueryParameter("status");
                String transactionId = "";

                if (!TextUtils.isEmpty(Url.getQueryParameter("mihpayid")))
                    transactionId = Url.getQueryParameter("mihpayid");
                // Logs every query parameter of each page that starts loading.
                for (String s : Url.getQueryParameterNames()) {
                    PrxLogger.i("TAG", "PAYU ,onPageStarted, value of = " + s + " = " + Url.getQueryParameter(s));
                }

                if (status != null) {
                    if (status.equalsIgnoreCase("success")) {
                        // Stops the redirect target from loading and shows the spinner while the
                        // transaction details are fetched.
                        webView.stopLoading();
                        progressBar.setVisibility(View.VISIBLE);
                        // The details request is started from a new thread; hideProgressBar posts
                        // to the view, so it works whichever thread the listener callbacks arrive
                        // on.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (familyMember == null) {
                                    hideProgressBar();
                                    return;
                                }
                                familyMember.getTransactionDetails(appContext, XtrPayUMoney.this.transactionId, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                                    @Override
                                    public void onResponse(String response, String key) {
                                        PrxLogger.i("TAG", "TRANSACTION DETAILS = " + response);
                                        if (response != null) {
                                            try {

                                                JSONObject object = new JSONObject(response);
                                                // appointmentId defaults to 0 when the response
                                                // lacks the key, and that 0 is then sent back to the
                                                // target fragment.
                                                long appointmentId = 0;
                                                if (object.has("appointmentId"))
                                                    appointmentId = object.getLong("appointmentId");
                                                if (object.has("transactionId"))
                                                    XtrPayUMoney.this.transactionId = object.getString("transactionId");
                                                // Missing keys become "", and setRowValue then hides
                                                // the matching rows in the dialog.
                                                final String paymentGatewayTransactionId = optStringOrEmpty(object, "paymentGatewayTransactionId");
                                                final String depositNumber = optStringOrEmpty(object, "depositNumber");
                                                final String amountPaid = optStringOrEmpty(object, "amount");

                                                final long finalAppointmentId = appointmentId;
                                                // The dialog is built only while the fragment is
                                                // still attached; otherwise the response is dropped
                                                // and the spinner stays as it was.
                                                if (getActivity() != null) {
                                                    hideProgressBar();
                                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                                    final XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
                                                    View view = inflater.inflate(R.layout.dialog_transaction_status, null);
                                                    // Each row layout reuses the same two child ids, a
                                                    // label and a value, so lookups are scoped to the
                                                    // row to tell them apart.
                                                    LinearLayout lnrTransactionId = (LinearLayout) view.findViewById(R.id.lnrTransactionId);
                                                    LinearLayout lnrPaymentId = (LinearLayout) view.findViewById(R.id.lnrPaymentId);
                                                    LinearLayout lnrPatientName = (LinearLayout) view.findViewById(R.id.lnrPatientName);
                                                    LinearLayout lnrPatientMRN = (LinearLayout) view.findViewById(R.id.lnrPatientMRN);
                                                    LinearLayout lnrDepositNumber = (LinearLayout) view.findViewById(R.id.lnrDepositNumber);
                                                    LinearLayout lnrAmountPaid = (LinearLayout) view.findViewById(R.id.lnrAmountPaid);

                                                    XtrTextView tvPaymentIdLabel = (XtrTextView) lnrPaymentId.findViewById(R.id.txtMedicalDataLabel);
                                                    XtrTextView tvPaymentId = (XtrTextView) lnrPaymentId.findViewById(R.id.txtMedicalData);
                                                    XtrTextView tvTransactionIdLabel = (XtrTextView) lnrTransactionId.findViewById(R.id.txtMedicalDataLabel);
                                                    XtrTextView tvTransactionId = (XtrTextView) lnrTransactionId.findViewById(R.id.txtMedicalData);
                                                    XtrTextView tvPatientNameLabel = (XtrTextView) lnrPatientName.findViewById(R.id.txtMedicalDataLabel);
                                                    XtrTextView tvPatientName = (XtrTextView) lnrPatientName.findViewById(R.id.txtMedicalData);
                                                    XtrTextView tvPatientMRNLabel = (XtrTextView) lnrPatientMRN.findViewById(R.id.txtMedicalDataLabel);
                                                    XtrTextView tvPatientMRN = (XtrTextView) lnrPatientMRN.findViewById(R.id.txtMedicalData);
                                                    XtrTextView tvDepositNumberLabel = (XtrTextView) lnrDepositNumber.findViewById(R.id.txtMedicalDataLabel);
                                                    XtrTextView tvDepositNumber = (XtrTextView) lnrDepositNumber.findViewById(R.id.txtMedicalData);
                                                    XtrTextView tvPaidLabel = (XtrTextView) lnrAmountPaid.findViewById(R.id.txtMedicalDataLabel);
                                                    XtrTextView tvPaid = (XtrTextView) lnrAmountPaid.findViewById(R.id.txtMedicalData);

                                                    tvPaymentIdLabel.setText(getString(R.string.paymentId));
                                                    setRowValue(lnrPaymentId, tvPaymentId, paymentGatewayTransactionId);
                                                    lnrPaymentId.setVisibility(View.GONE);

                                                    tvTransactionIdLabel.setText(getString(R.string.transactionId));
                                                    setRowValue(lnrTransactionId, tvTransactionId, XtrPayUMoney.this.transactionId);
                                                    setRowValue(lnrAmountPaid, tvPaid, amountPaid);
                                                    tvPaidLabel.setText(getString(R.string.amountPaid));

                                                    // The patient-name row has no setRowValue call, so
                                                    // its visibility comes from the layout and only the
                                                    // text is filled here.
                                                    if (familyMember != null) {
                                                        tvPatientName.setText(familyMember.getFullName());
                                                        tvPatientNameLabel.setText(getString(R.string.forPatient));
                                                    }
                                                    setRowValue(lnrPatientMRN, tvPatientMRN, hospitalId);
                                                    tvPatientMRNLabel.setText(getString(R.string.HospitalId));
                                                    setRowValue(lnrDepositNumber, tvDepositNumber, depositNumber);
                                                    tvDepositNumberLabel.setText(getString(R.string.DepositNumber));

                                                    XtrButton btnClose = (XtrButton) view.findViewById(R.id.btnClose);
                                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (getActivity() != null) {
                                                                getActivity().onBackPressed();
                                                                Intent intent = new Intent();
                                                                intent.putExtra("appointmentId", finalAppointmentId);
                                                                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    dialog.setCustomView(view);
                                                    // Shown through the host activity's support fragment
                                                    // manager under the tag "Transaction".
                                                    dialog.show(((XtrMasterScreen) activity).getSupportFragmentManager(), "Transaction");
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        hideProgressBar();

                                    }
                                });

                            }
                        });
                        thread.start();
                    } else {
                        if (getActivity() != null) {
                            // The Handler is created on the thread that runs the WebViewClient
                            // callbacks, and the activity is checked again when it fires because
                            // the fragment may detach within the two-second delay.
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().onBackPressed();
                                }
                            };
                            handler.postDelayed(r, 2 * 1000);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PrxLogger.i("TAG", "PAYU ,onPageFinished, url = " + url);
            // Each finished page hides the spinner, including one shown by the success path, and
            // makes the WebView visible if it was gone.
            progressBar.setVisibility(View.GONE);
            if (webView.getVisibility() == View.GONE)
                webView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Turns the constructor's JSON object into a form body; for example
     * {"amount":"10.00","name":"A B"} becomes "amount=10.00&name=A+B", and keys follow JSONObject
     * iteration order rather than their order in the text.
     */
    private String buildQueryString() {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator iterator = jsonObject.keys();
            String key = null;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                // The first key is written without a leading "&"; every later key is prefixed with
                // one.
                if (TextUtils.isEmpty(queryString)) {
                    queryString = key + "=" + encodeValue(jsonObject.get(key));
                } else {
                    queryString += "&" + key + "=" + encodeValue(jsonObject.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryString;
    }

    /**
     * Values are first converted with String.valueOf, so numbers and booleans are encoded as their
     * text; if UTF-8 is reported as unsupported, the raw text is used without encoding.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Posting to the view's queue moves the visibility change onto the UI thread, so background
     * threads and network callbacks can call this.
     */
    private void hideProgressBar() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null or empty value hides the whole row, label included, so the dialog shows no blank
     * rows.
     */
    private static void setRowValue(LinearLayout linearLayout, XtrTextView textView, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for a missing key or a value getString cannot return, so callers never receive
     * null.
     */
    private static String optStringOrEmpty(JSONObject jsonObject, String key) {
        String temp = "";
        if (jsonObject.has(key)) {
            try {
                temp = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Sends buildQueryString as the POST body and returns the response body only for HTTP 200; any
     * other code and any I/O or URL error yield "".
     */
    public String postData(String urlBase) {
        String outputStr = "";
        try {
            URL url = new URL(urlBase);
            HttpsURLConnection urlConnection = DeviceUtilities.getHttpsUrlConnection(url);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setUseCaches(false);
            // Both connect and read are limited to 60000 ms, so a stalled gateway ends the
            // background thread with an empty page after at most about a minute per phase.
            urlConnection.setConnectTimeout(60000);        //set timeout to 1 minute
            urlConnection.setReadTimeout(60000);
            byte[] outputInBytes = buildQueryString().getBytes("UTF-8");
            urlConnection.setDoOutput(true);
            try {
                // The writer is closed in a finally block before the response code is read, and
                // the connection is disconnected in the outer finally on every path.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                try {
                    wr.write(outputInBytes);
                    wr.flush();
                } finally {
                    wr.close();
                }
                int responseCode = urlConnection.getResponseCode();
                System.out.println("POST Response Code :: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    outputStr = DeviceUtilities.convertStreamToString(urlConnection.getInputStream());
                    System.out.println(outputStr);
                } else {
                    System.out.println("POST request not worked");
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStr;
    }

    /**
     * Hashes str with the named MessageDigest algorithm and returns lowercase hex; an unknown
     * algorithm yields "".
     */
    public String hashCal(String type, String str) {
        // Uses the platform default charset to get the bytes, so non-ASCII input can hash
        // differently across devices with different defaults.
        byte[] hashseq = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();


            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF treats each byte as unsigned, so byte -1 gives "ff" rather
                // than a sign-extended value.
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit bytes so every byte contributes exactly two characters; for
                // example 0x0A gives "a" from toHexString and is appended as "0a".
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException nsae) {
        }
        return hexString.toString();
    }

}
