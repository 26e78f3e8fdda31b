/*
 * A retained, view-less fragment that, once attached, reads a request code and a list of
 * permissions from its arguments. It asks the system only for those permissions not yet granted
 * and reports the result through PermissionCallback. If every permission is already granted,
 * onPermissionGranted runs at once inside onAttach, so setPermissionCallback must be called before
 * the fragment is attached or that result is lost. Otherwise the answer arrives in
 * onRequestPermissionsResult.
 */
package com.selsadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class AppPermissionHelperFragment extends Fragment {

    private PermissionCallback permissionCallback;
    private String[] permissions;
    public static final String tag = AppPermissionHelperFragment.class.getSimpleName();

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    public static AppPermissionHelperFragment newInstance() {
        AppPermissionHelperFragment fragment = new AppPermissionHelperFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance across configuration changes, so the callback and the request
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        checkPermission((Activity) context);
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @SuppressLint("NewApi")
    public void checkPermission(Activity activity) {
        int requestCode;
        // With no arguments, the request code is 0 and the list is empty, so the callback reports
        // granted right away.
        Bundle arguments = getArguments();
        if (arguments != null) {
            requestCode = arguments.getInt("permissionRequestCode");
        } else
            requestCode = 0;
        permissions = arguments == null ? new String[0] : arguments.getStringArray("permissions");

        ArrayList<String> requestPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(permission);
                requestPermission.add(permission);
            }
        }
        // Only the missing permissions are requested, under the request code read from the
        // arguments.
        if (requestPermission.size() > 0) {
            requestPermissions(
                    requestPermission.toArray(new String[requestPermission.size()]),
                    requestCode);
        } else {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code -1 goes to the framework. For any other code, onPermissionGranted runs only
        // when every grant result is granted.
        switch (requestCode) {
            case -1:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                if (permissionCallback != null) {
                    if (allGranted(grantResults)) {
                        permissionCallback.onPermissionGranted(requestCode);
                    } else
                        permissionCallback.onPermissionDenied(requestCode);
                }
        }
    }

    /**
     * An empty result array counts as not granted, so an interrupted request is reported as
     * denied.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


}
