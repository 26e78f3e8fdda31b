/*
 * Base activity for the app's screens. It opens a Flurry analytics session in onStart, closes it
 * in onStop, and sends an "In <class name>" event on each resume. It also names the Google
 * Analytics screen after the concrete subclass. The transition type picks the enter and exit
 * animations when the screen opens, and again in backPressAnim when it leaves. onCreate stores the
 * application context that the later lifecycle callbacks pass to both analytics wrappers.
 */
package com.selsadex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.selsadex.controller.XtrGoogleAnalytics;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.view.custom.XtrTextView;

public class BaseActivity extends FragmentActivity {
    public Context appContext;
    /**
     * Defaults to LEFT_RIGHT; any other value selects the vertical up/down animation pair in both
     * onCreate and backPressAnim.
     */
    private TransitionAnimation animationType = TransitionAnimation.LEFT_RIGHT;
    public Activity activity;

    public void setAnimationType(TransitionAnimation type) {
        this.animationType = type;
    }

    public TransitionAnimation getAnimationType() {
        return this.animationType;
    }

    @Override
    public void onStart() {
        super.onStart();
        XtrFlurryAgent.getInstance().setReportLocation(true);
        XtrFlurryAgent.getInstance().onStartSession(this.appContext);
        // Uses the runtime subclass name, so each screen is reported separately without overriding
        // onStart.
        XtrGoogleAnalytics.setScreen(this.appContext, this.getClass().getSimpleName());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onStart, onResume and onStop all read appContext, and Android runs
        // onCreate before them.
        this.appContext = this.getApplicationContext();
        this.activity = this;

        // Only the type in effect while onCreate runs decides the entry animation.
        if (animationType == TransitionAnimation.LEFT_RIGHT) {
            overridePendingTransition(R.anim.frag_enter_left_right,
                    R.anim.frag_exit_left_right);
        } else {
            overridePendingTransition(R.anim.frag_enter_up_down, R.anim.empty_anim);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        XtrFlurryAgent.getInstance().onEndSession(this.appContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        XtrFlurryAgent.getInstance().sendEvent(this.appContext, "In " + this.getClass().getSimpleName());

    }


    /**
     * Call right after finishing or going back, since overridePendingTransition applies to the
     * transition just started; the pop animations mirror the ones chosen in onCreate.
     */
    public void backPressAnim() {
        if (animationType == TransitionAnimation.LEFT_RIGHT) {
            this.overridePendingTransition(R.anim.frag_pop_enter_left_right,
                    R.anim.frag_pop_exit_left_right);
        } else {
            this.overridePendingTransition(R.anim.empty_anim, R.anim.frag_pop_exit_up_down);
        }
    }

    /**
     * shows no data view with given image and string
     */
    public void showNoDataView(View noDataView, int drawableId, int stringId) {
        // The view must hold children with ids imgNoData and txtNoData; otherwise findViewById
        // returns null and the setters below throw.
        noDataView.setVisibility(View.VISIBLE);
        ImageView imgNoData = (ImageView) noDataView.findViewById(R.id.imgNoData);
        XtrTextView txtNoData = (XtrTextView) noDataView.findViewById(R.id.txtNoData);
        imgNoData.setImageResource(drawableId);
        txtNoData.setText(getString(stringId));
    }
}
