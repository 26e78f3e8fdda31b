/*
 * Shows the records of one share log, read-only, in an expandable list. The shareLogId and
 * patientId extras go to ShareData, and a non-cancelable progress dialog stays up until the import
 * calls back. Success builds a SharedDataPreviewAdapter from ShareData's data lists. Every exit
 * path leaves through returnToMasterScreen: system back, the header's back, and its right button.
 */
package com.selsadex.xtremum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.selsadex.BaseActivity;
import com.selsadex.model.ShareData;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.fragment.SharedDataPreviewAdapter;

import java.util.LinkedHashMap;

public class SharedDataPreviewActivity extends BaseActivity implements XtrHeaderView.HeaderViewActionListener{
    private Context appContext;
    private ExpandableListView expandableList;
    private ProgressDialog progressDialog;
    private XtrHeaderView headerView;
    private long patientId;
    private long shareLogId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_shared_data_preview);
        appContext = this.getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        // Without extras, both ids keep their default of 0.
        if (bundle != null) {
            shareLogId = bundle.getLong("shareLogId");
            patientId = bundle.getLong("patientId");
        }
        headerView = (XtrHeaderView) findViewById(R.id.inHeader);
        expandableList = (ExpandableListView) findViewById(R.id.elvSharedData);
        headerView.setActionListener(this);
        final ShareData shareData = new ShareData(SharedDataPreviewActivity.this,patientId);
        progressDialog = new ProgressDialog(SharedDataPreviewActivity.this);
        progressDialog.setTitle(appContext.getResources().getString(R.string.please_wait));
        progressDialog.setMessage(appContext.getResources().getString(R.string.LoadingDetails));
        progressDialog.setIndeterminate(true);
        // The dialog can't be cancelled, so it blocks the screen until one of the import callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        shareData.importDataToDisplay(shareLogId, new XtrObjectNotifyListener() {
            @Override
            public void notifyObjectOnSucess(Action action) {
                // The adapter is built on the UI thread because setAdapter changes the view.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                        LinkedHashMap dataList = shareData.getDataLists();
                        SharedDataPreviewAdapter dataAdapter = new SharedDataPreviewAdapter(appContext, dataList);
                        expandableList.setAdapter(dataAdapter);
                    }
                });
            }

            @Override
            public void notifyObjectOnError(Action action) {
                // An error only dismisses the dialog, which leaves the list empty.
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        // Listview on child click listener
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });
    }
    /**
     * Brings the existing master screen forward with the clear-top and new-task flags, then
     * finishes this activity.
     */
    private void returnToMasterScreen()
    {
        Intent intent = new Intent(appContext, XtrMasterScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        returnToMasterScreen();
    }

    @Override
    public void onBack() {
        returnToMasterScreen();
    }

    @Override
    public void onProfileImageClick() {

    }

    @Override
    public void onAddressLabelClick() {

    }

    @Override
    public void onRightImageActionClick() {

    }

    @Override
    public void onRightImageExtraActionClick() {

    }

    @Override
    public void onLeftButtonActionClick() {

    }

    @Override
    public void onRightButtonActionClick() {
        returnToMasterScreen();
    }
}
