/*
 * Hosts the city selection fragment inside frmContainer and relays activity results to a
 * registered listener. onCreate reads the optional "action" extra, chooses the fetch type and adds
 * the fragment only on a fresh start. The fragment is created by class name from the app's
 * package. onActivityResult forwards each result to the listener set through
 * setXtrFragmentOnResultListener, when one is set.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selsadex.BaseActivity;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;

public class CitySelectionActivity extends BaseActivity {
    private Context activityContext;
    private Context applicationContext;
    private String action;
    private XtrFragmentOnResultListener fragmentResultListener;

    public void setXtrFragmentOnResultListener(final XtrFragmentOnResultListener fragmentResultListener) {
        this.fragmentResultListener = fragmentResultListener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate, so the transition type is already in place when the base
        // class's onCreate runs.
        setAnimationType(TransitionAnimation.UP_DOWN);
        super.onCreate(savedInstanceState);

        DeviceUtilities.hideStatusBar(this);

        setContentView(R.layout.activity_city_selection);
        activityContext = this;
        applicationContext = getApplicationContext();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
        }
        // The fragment is added only when the layout has the container and there is no saved
        // state; after recreation the fragment manager restores the existing fragment, so adding
        // it again would stack a second copy.
        if (findViewById(R.id.frmContainer) != null) {
            if (savedInstanceState == null) {
                final Fragment locSelFragment;
                // When isDesirePackage is true the fetch type is "GOOGLE_CITY_FETCH"; otherwise an
                // empty string is passed.
                if (DeviceUtilities.isDesirePackage(appContext)) {
                    locSelFragment = getCitySelectionFragmentInstance(applicationContext, action, "GOOGLE_CITY_FETCH");
                } else {
                    locSelFragment = getCitySelectionFragmentInstance(applicationContext, action, "");
                }
                getSupportFragmentManager().beginTransaction().add(R.id.frmContainer, locSelFragment).commit();
            }
        }
    }

    /**
     * Packs action and cityFetchType as arguments and instantiates
     * <package>.fragment.CitySelectionFragment by class name, so that class must exist with a
     * public no-argument constructor.
     */
    public Fragment getCitySelectionFragmentInstance(final Context ctx, final String action, final String cityFetchType) {
        final Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("cityFetchType", cityFetchType);
        return Fragment.instantiate(appContext, appContext.getPackageName()
                + ".fragment.CitySelectionFragment", args);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentResultListener != null) {
            fragmentResultListener.onActivityFragmentResult(requestCode, resultCode, data);
        }
    }
}
