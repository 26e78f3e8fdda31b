/*
 * Hosts an in-app WebView for booking an appointment. The page URL is built from a configured base
 * URL and chain id plus the patient details passed to the constructor. Those constructor values
 * are written to the saved state and read back in onCreate, so an instance recreated through the
 * empty constructor builds the same URL. onActivityCreated builds the URL, installs a
 * SecuredWebViewClient that shows and hides the progress bar and watches for the confirmation
 * marker, and loads the page. Once that marker has been seen, bookingDone makes both the hardware
 * back key and the header back button leave the screen instead of stepping back through web
 * history.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SecuredWebViewClient;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private String path;
    private String userId;
    private long patientId;
    private XtrTextView headerText;
    private WebView webView;
    private ImageButton backButton;
    private Button doneButton;
    private Context appContext;
    private String url = "";
    private String chainId;
    private String baseUrl;
    private ProgressBar progressBar;
    /**
     * Substring checked in each URL as it starts loading; its presence means the booking was
     * confirmed.
     */
    private String confirmationMarker = "widget/book/yes";
    private String clinicGoing;
    private String patientName, patientEmail;

    /**
     * Set by the page client; it is not saved in the instance state, so a recreated instance
     * starts with false.
     */
    private boolean bookingDone;

    /**
     * Used when the system recreates the fragment; the fields then come from savedInstanceState in
     * onCreate.
     */
    public WebViewFragment() {
    }

    public WebViewFragment(String path, String clinicGoing, String userId, long patientId, String name, String email) {
        this.clinicGoing = clinicGoing;
        this.path = path;
        this.userId = userId;
        this.patientId = patientId;
        this.patientName = name;
        this.patientEmail = email;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate using the same six keys that onSaveInstanceState writes;
        // on a first creation the constructor values are kept.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            clinicGoing = savedInstanceState.getString("clinicGoing");
            userId = savedInstanceState.getString("userId");
            patientId = savedInstanceState.getLong("patientId");
            patientName = savedInstanceState.getString("patientName");
            patientEmail = savedInstanceState.getString("patientEmail");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        outState.putString("clinicGoing", clinicGoing);
        outState.putString("userId", userId);
        outState.putLong("patientId", patientId);
        outState.putString("patientName", patientName);
        outState.putString("patientEmail", patientEmail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        doneButton = (Button) rootView.findViewById(R.id.btnRight);
        webView = (WebView) rootView.findViewById(R.id.myWebView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        backButton.setVisibility(View.VISIBLE);
        // Hidden here; when shown, a click on it only leaves the screen.
        doneButton.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appContext = getActivity().getApplicationContext();

        headerText.setText(getString(R.string.book_appointment));
        doneButton.setText(getString(R.string.Done));
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        AccountConfiguration acUrlConfiguration = new AccountConfiguration()
                .getAccountConfigurationByCodeAndAccountCode("QIKWELL_BOOK_APPT_URL", "");
        // A missing configuration or a null value gives an empty base URL rather than null, so the
        // concatenation below never inserts the text null for it.
        baseUrl = acUrlConfiguration != null && acUrlConfiguration.getValue() != null ? acUrlConfiguration.getValue() : "";

        AccountConfiguration configurationQikWell = new AccountConfiguration()
                .getAccountConfigurationByCodeAndAccountCode("QIKWELL_CHAIN_ID", "");
        chainId = configurationQikWell != null && configurationQikWell.getValue() != null ? configurationQikWell.getValue() : "";
        // Without a path the chain page is opened: base B/, chain 7 and user u1 give
        // B/chain/7?userid=u1. With path p and clinic c, the URL is B/p?clinic_going=c&userid=u1.
        if (TextUtils.isEmpty(path)) {

            url = baseUrl + "chain/" + chainId + "?userid=" + userId;
        } else {
            url = baseUrl + path + "?clinic_going=" + clinicGoing + "&userid=" + userId;
        }

        // Both branches already end in a query string, so the optional name and email parameters
        // are joined with ampersands and added only when non-empty.
        if (!TextUtils.isEmpty(patientName)) {
            url = url + "&patient_name=" + patientName;
        }
        if (!TextUtils.isEmpty(patientEmail)) {
            url = url + "&patient_email=" + patientEmail;
        }

        // JavaScript is enabled for the booking pages, and a WebChromeClient is set to handle
        // browser UI callbacks.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SecuredWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                PrxLogger.i("TAG", "RESPONSE, in finished url " + url);
                // The spinner is hidden when any page finishes loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            @SuppressLint("NewApi")
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The inherited client runs first, and then the spinner is shown for every page
                // start.
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);

                // The booking confirmation page was reached: refresh the patient's appointments
                if (url != null && url.length() > 0 && url.contains(confirmationMarker)) {
                    // For the confirmation page the spinner is hidden again at once, and
                    // fetchAppointmentsFromVendor runs for the patientId passed to the
                    // constructor.
                    progressBar.setVisibility(View.GONE);
                    bookingDone = true;

                    ((CoreSystemContext) appContext).getPatientAppointments(appContext, patientId, false)
                            .fetchAppointmentsFromVendor();
                }
            }

        });
        webView.loadUrl(url);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is acted on, so each back press is handled once and not
                // again on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    WebView webView = (WebView) v;

                    switch (keyCode) {

                        case KeyEvent.KEYCODE_BACK:

                            // Back steps through web history while history exists and no booking
                            // has been confirmed, and the key is consumed; otherwise false lets
                            // the activity handle back.
                            if (webView.canGoBack() && !bookingDone) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Mirrors the key listener, so the header back button behaves like the hardware key; the
        // done button always leaves the screen.
        if (v == backButton) {
            if (webView.canGoBack() && !bookingDone)
                webView.goBack();
            else
                getActivity().onBackPressed();
        } else if (v == doneButton) {
            getActivity().onBackPressed();
        }
    }

}
