/*
 * Lists a patient's selected lab tests, one row_lab_test row each, showing the description, a
 * formatted price and a delete button. The action button is shown only when the test has notes.
 * Tapping delete passes the row's position to the OnSelectedTestDeletedListener set by the caller.
 * The adapter itself removes nothing from the list it was given.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsadex.model.PatientLabtest;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class SelectedTestAdapter extends BaseAdapter {
    ArrayList<PatientLabtest> labTests = new ArrayList<PatientLabtest>();
    Activity activity;
    LayoutInflater inflater;
    /**
     * Shared across getView calls and reassigned on each one, so it only holds the holder of the
     * row currently being bound.
     */
    SelectedTestViewHolder viewHolder;
    OnSelectedTestDeletedListener deleteListener;
    private NumberFormat priceFormat;

    public SelectedTestAdapter(Activity activity, ArrayList<PatientLabtest> appointments) {
        this.activity = activity;
        this.labTests = appointments;
        this.inflater = activity.getLayoutInflater();
        // Formatter from DeviceUtilities, used for every price shown.
        priceFormat = DeviceUtilities.returnNumberFormat();
    }

    public void setOnSelectedTestDeletedListener(OnSelectedTestDeletedListener listener) {
        this.deleteListener = listener;
    }

    public interface OnSelectedTestDeletedListener {
        void OnSelectedTestDeleted(int position);
    }

    @Override
    public int getCount() {
        return labTests.size();
    }

    @Override
    public PatientLabtest getItem(int position) {
        return labTests.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final PatientLabtest patientLabTest = labTests.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.row_lab_test, null, false);
            viewHolder = new SelectedTestViewHolder();
            viewHolder.titleView = (XtrTextView) view.findViewById(R.id.txtTitleName);
            viewHolder.priceView = (XtrTextView) view.findViewById(R.id.txtPrice);
            viewHolder.actionButton = (XtrButton) view.findViewById(R.id.btnAction);
            viewHolder.deleteButton = (XtrImageButton) view.findViewById(R.id.imgBtnDelete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SelectedTestViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(patientLabTest.getDescription());
        if (!TextUtils.isEmpty(patientLabTest.getNotes())) {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionButton.setVisibility(View.GONE);
        }
        // Prices are held as strings. A non-empty one is parsed as a float and formatted, so it
        // must be numeric. An empty one clears any text left over from a recycled row.
        if (!TextUtils.isEmpty(patientLabTest.getPrice()))
            viewHolder.priceView.setText(priceFormat.format(Float.parseFloat(patientLabTest.getPrice())));
        else
            viewHolder.priceView.setText("");
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for. deleteListener must be set before any delete
        // tap.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteListener.OnSelectedTestDeleted(position);
            }
        });
        return view;
    }

    private final class SelectedTestViewHolder {
        XtrTextView titleView,priceView;
        XtrButton actionButton;
        XtrImageButton deleteButton;
    }

}
