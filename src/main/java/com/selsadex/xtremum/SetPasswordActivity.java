/*
 * Hosts SetPasswordFragment in the frmContainer view of the activity_city_selection layout. The
 * fragment is added only on a fresh start.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selsadex.BaseActivity;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.fragment.SetPasswordFragment;

public class SetPasswordActivity extends BaseActivity {

    private Context activityContext;
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_city_selection);
        activityContext = this;
        appContext = getApplicationContext();
        if (findViewById(R.id.frmContainer) != null) {
            // After recreation, the fragment manager restores the fragment that was already added.
            // Adding it only when savedInstanceState is null avoids a second copy.
            if (savedInstanceState == null) {
                SetPasswordFragment setPasswordFragment = new SetPasswordFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.frmContainer, setPasswordFragment);
                ft.commit();
            }
        }
    }

}
