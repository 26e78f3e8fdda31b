/*
 * Lets the user read one page in a web view under a header whose title comes from the "title"
 * extra. onCreate wires the back button and a SecuredWebViewClient that drives the progress bar,
 * then hands the "action" extra to loadPage. loadPage either renders the comment inline or loads
 * an address; configuredUrl builds that address from the account configuration when no url extra
 * is given. Back presses walk the web view's history before leaving the screen.
 */
package com.selsadex;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.controller.SecuredWebViewClient;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.utils.DeviceUtilities;

/**
 * Shows a web page under a header with a back button. The "action" extra picks the page: the
 * "url" extra (LoadWhatsNew, LoadSendQuery), the "comment" extra as HTML (OpenComment), or the
 * page the account configuration names (LoadEULA, LoadPrivacyPolicy, attribution, LoadPDO).
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    protected WebView webView;
    protected ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        TextView headerText = (TextView) findViewById(R.id.txtHeader);
        View backButton = findViewById(R.id.imgLeft);
        webView = (WebView) findViewById(R.id.myWebView);
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        headerText.setText(getIntent().getStringExtra("title"));

        webView.getSettings().setJavaScriptEnabled(true);
        // The client shows the progress bar when a page starts and hides it when the page
        // finishes; onPageFinished does not call super.
        webView.setWebViewClient(new SecuredWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        loadPage(getIntent().getStringExtra("action"));
    }

    private void loadPage(String action) {
        if ("OpenComment".equals(action)) {
            // String.valueOf shows a missing comment as the text "null" rather than passing null
            // to the web view.
            webView.loadDataWithBaseURL(null, String.valueOf(getIntent().getStringExtra("comment")),
                    "text/html", "UTF-8", null);
            // The bar is hidden here directly and the method returns, so no url or configuration
            // lookup happens for a comment.
            progressBar.setVisibility(View.GONE);
            return;
        }
        String url = getIntent().getStringExtra("url");
        // A url extra wins over the action; configuredUrl is asked only when that extra is
        // missing.
        if (url == null) {
            url = configuredUrl(action);
        }
        PrxLogger.i(TAG, "loadPage: " + action);
        // An unknown action or an unset configuration value leaves the view empty and hides the
        // bar instead of loading a page.
        if (DeviceUtilities.isNullOrEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        webView.loadUrl(url);
    }

    /** The page an action opens, from the synced account configuration. */
    private String configuredUrl(String action) {
        // Any other action maps to no code, and configuredUrl then returns null without a
        // configuration lookup.
        String code = "LoadEULA".equals(action) ? "EULA_URL"
                : "LoadPrivacyPolicy".equals(action) ? "PRIVACY_POLICY_URL"
                : "attribution".equals(action) ? "ATTRIBUTION_URL"
                : "LoadPDO".equals(action) ? "PDO_URL" : null;
        if (code == null) {
            return null;
        }
        String url = new AccountConfiguration().getAccountConfigurationValueByCode(code);
        if (url != null && "LoadPDO".equals(action)) {
            // Appends patient, user and token as query parameters, joined with & when the
            // configured address already has a query and with ? otherwise; Uri.encode escapes each
            // value, so a b becomes a%20b.
            url = url + (url.contains("?") ? "&" : "?") + "patientId=" + Uri.encode(getIntent().getStringExtra("patientId"))
                    + "&userName=" + Uri.encode(getIntent().getStringExtra("userName"))
                    + "&token=" + Uri.encode(getIntent().getStringExtra("token"));
        }
        return url;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages opened inside the web view first; only when no history is left
        // does the activity close and call backPressAnim.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            backPressAnim();
        }
    }
}
