// Stand-in for the barcode scanner's capture screen (a camera device, not served as a library): there is no camera to scan
// with on this host, so it shows a plain screen and answers "cancelled"; a test gives a scan result the way Android gives
// it, through the caller's onActivityResult.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No camera to scan with");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
