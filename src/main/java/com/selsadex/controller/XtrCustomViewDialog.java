package com.selsadex.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog showing a view built by the caller, with an optional title.
 */
public class XtrCustomViewDialog extends DialogFragment {

    private View customView;
    private String title;
    private boolean cancelOnTouchOutside = true;
    private DialogInterface.OnCancelListener onCancelListener;

    public static XtrCustomViewDialog newInstance() {
        return newInstance(null, true);
    }

    /**
     * A null title shows the dialog without a title area.
     */
    public static XtrCustomViewDialog newInstance(String title, boolean cancelOnTouchOutside) {
        XtrCustomViewDialog dialog = new XtrCustomViewDialog();
        dialog.title = title;
        dialog.cancelOnTouchOutside = cancelOnTouchOutside;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    /**
     * The custom view is the fragment's view, so the dialog shows it and isVisible() reports it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier showing must leave its old parent first.
        if (customView != null && customView.getParent() != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        return customView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
