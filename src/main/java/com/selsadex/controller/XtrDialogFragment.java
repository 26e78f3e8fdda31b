/*
 * Builds an AlertDialog from the title, message, icon, labels and click listeners set through its
 * setters. onCreateDialog reads these fields when the dialog is created, so they must be set
 * before the fragment is shown. Three flags decide which buttons are added. By default the
 * positive and negative buttons are shown and the neutral one is hidden. A null title asks the
 * window for no title area.
 */
package com.selsadex.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

/**
 * Used for the alert pop-up.
 */
public class XtrDialogFragment extends DialogFragment {

    private static final String TAG = XtrDialogFragment.class.getSimpleName();
    private DialogInterface.OnClickListener positiveClickListener;
    private DialogInterface.OnClickListener negativeClickListener;
    private DialogInterface.OnClickListener neutralClickListener;
    private String positiveLabel;
    private String negativeLabel;
    private String neutralLabel;
    private String message;
    private String title;
    /**
     * Zero means no icon is set.
     */
    private int iconResourceId = 0;
    private boolean showNegativeButton = true;
    private boolean showPositiveButton = true;
    private boolean showNeutralButton = false;

    /**
     * The framework re-creates fragments through this constructor. These fields are not written to
     * arguments, so a re-created instance starts from the default flags and null labels and
     * listeners.
     */
    public XtrDialogFragment() {
    }

    public XtrDialogFragment(boolean showNegativeButton, boolean showPositiveButton, boolean showNeutralButton) {
        this.showNegativeButton = showNegativeButton;
        this.showPositiveButton = showPositiveButton;
        this.showNeutralButton = showNeutralButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (iconResourceId != 0) {
            // The icon is resolved from this fragment's resources, so the fragment must be
            // attached when onCreateDialog runs.
            Drawable icon = getResources().getDrawable(iconResourceId);
            builder.setIcon(icon);
        }

        builder.setTitle(title);
        builder.setMessage(message);

        // Each button is added only when its flag is set. A label or listener given for a hidden
        // button is ignored.
        if (showPositiveButton) {
            builder.setPositiveButton(positiveLabel, positiveClickListener);
        }

        if (showNegativeButton) {
            builder.setNegativeButton(negativeLabel, negativeClickListener);
        }

        if (showNeutralButton) {
            builder.setNeutralButton(neutralLabel, neutralClickListener);
        }

        AlertDialog dialog = builder.create();

        /**
         * This is to remove the title of the alert dialog if not present.
         */
        if (title == null) {
            // The dialog has not been shown yet, so its content is not installed and the window
            // feature can still be requested.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        builder.setCancelable(false);
        return dialog;
    }

    public void setPositiveButtonClickListener(DialogInterface.OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    public void setNegativeButtonClickListener(DialogInterface.OnClickListener negativeCLickListener) {
        this.negativeClickListener = negativeCLickListener;
    }

    public void setPositiveButtonLabel(String positiveBtnLabel) {
        this.positiveLabel = positiveBtnLabel;
    }

    public void setNegativeButtonLabel(String negativeBtnLabel) {
        this.negativeLabel = negativeBtnLabel;
    }

    /**
     * Sets only the neutral label. Whether that button appears still depends on the flag from the
     * three-argument constructor.
     */
    public void setNeutralButton(String neutralBtnLabel) {
        this.neutralLabel = neutralBtnLabel;
    }

    public void setNeutralButtonClickListener(DialogInterface.OnClickListener neutralClickListener) {
        this.neutralClickListener = neutralClickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setIconResourceId(int resourceId) {
        this.iconResourceId = resourceId;
    }
}
