/*
 * Click handler that closes the given custom dialog and then passes the activity's g and m fields
 * to registerUser.
 */
package com.selsadex.xtremum;

import android.view.View;

import com.selsadex.controller.XtrCustomViewDialog;

final class RegisterOnClickListener implements View.OnClickListener {
    final SetDetailsActivity activity;
    final XtrCustomViewDialog dialog;

    RegisterOnClickListener(SetDetailsActivity activity, XtrCustomViewDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View v) {

        // The dialog is dismissed before registration starts, and g and m are read at click time,
        // not when the listener was built.
        dialog.dismiss();
        activity.registerUser(activity.g, activity.m);
    }
}
