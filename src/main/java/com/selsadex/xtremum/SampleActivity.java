/*
 * Minimal activity that only inflates the activity_sample layout, wiring no views and keeping no
 * state.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.os.Bundle;

public class SampleActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample);
		
	}

}
