/*
 * Shows a list of labelled choices with icons, either as a PopupWindow placed at a screen point
 * with the content behind it dimmed, or as a Dialog with the fullscreen window flag sized to its
 * rows. Both paths use the popup_right_layout resource, bind the same row adapter to its
 * listViewpopup list, and pass the caller's click listener straight to that list. The shown popup
 * and dialog are kept in fields so dismissPopup can close either; each show call overwrites its
 * field, so only the latest ones are reached.
 */
package com.selsadex.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsadex.R;
import com.selsadex.utils.DeviceUtilities;

public class XtrPopupDialog {
    PopupWindow popupWindow;
    private Dialog dialog;
    Activity activity;
    AdapterView.OnItemClickListener itemClickListener;

    private final int offsetDp = -5;

    public XtrPopupDialog()
    {
    }

    /**
     * keyValuePair and iconImage are parallel arrays; the adapter indexes both by position, so
     * iconImage needs at least as many entries as there are labels.
     */
    public void showPopup(Activity activity, Point point, String [] keyValuePair, int[] iconImage, AdapterView.OnItemClickListener listener)
    {
        this.activity = activity;
        this.itemClickListener = listener;

        LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_right_layout, viewGroup);
        popupView.setBackground(activity.getResources().getDrawable(R.drawable.bg_popupover_right));

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);

        int px = DeviceUtilities.convertDpToPx(offsetDp, activity);

        final ListView lv = (ListView) popupView.findViewById(R.id.listViewpopup);
        lv.setOnItemClickListener(itemClickListener);

        DeviceUtilities.getDeviceSize(activity);

        MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(activity, keyValuePair, iconImage);
        lv.setAdapter(adapter);

        // Placed at absolute window coordinates with no gravity, so point gives the top-left
        // corner.
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, point.x, point.y);

        // Dim the content behind the popup
        WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        WindowManager.LayoutParams p = null;

        // From API 23 PopupWindow wraps the content in a container view whose window params carry
        // the dim settings; below that the content view is itself the window root.
        if (Build.VERSION.SDK_INT >= 23) {
            View container = (View) popupWindow.getContentView().getParent();
            p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            wm.updateViewLayout(container, p);
        } else {
            p = (WindowManager.LayoutParams) popupView.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.3f;
            wm.updateViewLayout(popupView, p);
        }
    }

    public void dismissPopup() {
        if(popupWindow != null) popupWindow.dismiss();
        if(dialog != null) dialog.dismiss();
    }

    /**
     * With CENTER gravity, point's x and y act as offsets from the screen centre rather than
     * absolute coordinates.
     */
    public void showDialogPopup(Activity activity, Point point, String [] keyValuePair, int[] iconImage, AdapterView.OnItemClickListener listener)
    {
        this.activity = activity;
        this.itemClickListener = listener;

        this.dialog = new Dialog(activity,R.style.FilterListDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.popup_right_layout);

        final ListView lv = (ListView) dialog.findViewById(R.id.listViewpopup);
        lv.setOnItemClickListener(itemClickListener);

        MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this.activity, keyValuePair, iconImage);
        lv.setAdapter(adapter);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int scrWidth = displaymetrics.widthPixels;
        int scrHeight = displaymetrics.heightPixels;

        // Requires the list's parent in popup_right_layout to be a LinearLayout, since the params
        // are cast to that type.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv.getLayoutParams();
        layoutParams.width = scrWidth;

        int itemHeight = DeviceUtilities.convertDpToPx(60, activity);
        int height = keyValuePair.length * itemHeight;

        // Each row is taken as 60dp: 5 items at density 2 give 600px, used as-is when below the
        // screen height; otherwise the list is capped at the screen height minus one row.
        layoutParams.height = height < scrHeight ? height : scrHeight - itemHeight;
        lv.setLayoutParams(layoutParams);

        int px = DeviceUtilities.convertDpToPx(20, this.activity);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.x = point.x;
        wmlp.y = point.y;

        dialog.getWindow().setAttributes(wmlp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog) {}
        });
        dialog.show();
    }

    /**
     * Builds each row from popup_right_row, setting the label text and the icon as the image's
     * background for that position; a new row is inflated on every call without reusing
     * convertView.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] keyValuePair;
        private final int[] iconImage;

        public MySimpleArrayAdapter(Context context, String[] values, int[] icon) {
            super(context, R.layout.popup_right_row, values);
            this.context = context;
            this.keyValuePair = values;
            this.iconImage = icon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.popup_right_row, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.label);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
            textView.setText(keyValuePair[position]);
            imageView.setBackgroundResource(iconImage[position]);
            return rowView;
        }
    }
}
