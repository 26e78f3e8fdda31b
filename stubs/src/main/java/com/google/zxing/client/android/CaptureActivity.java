// Stand-in for the ZXing Barcode Scanner's capture screen (a camera app, not served as a library). There is no camera
// here, so the scan ends at once as cancelled; the scanned text reaches the caller as Android delivers a result.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
