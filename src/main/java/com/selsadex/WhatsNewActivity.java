package com.selsadex;

import android.os.Bundle;

/** Shows the feature list of the new app version (the update check's featureListUrl). */
public class WhatsNewActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("action", "LoadWhatsNew");
        getIntent().putExtra("title", getString(R.string.whats_new));
        getIntent().putExtra("url", ((CoreSystemContext) getApplicationContext()).getFeatureListUrl());
        super.onCreate(savedInstanceState);
    }
}
