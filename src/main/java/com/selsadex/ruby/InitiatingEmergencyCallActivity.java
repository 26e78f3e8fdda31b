/*
 * Finds the hospital nearest the caller's position passed in the intent, looks up its Casualty
 * contact number and shows it. It then dials that number after a six second countdown. Each tick
 * updates a progress bar and a seconds label and records the seconds left, and onFinish uses that
 * value to decide whether to call. Cancel, back and pause all finish the screen and cancel the
 * timer, so the countdown only dials if it runs out while the screen stays in front. A permission
 * result for request 123 either places the call or closes the screen.
 */
package com.selsadex.ruby;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.model.AccountServiceContact;
import com.selsadex.model.AccountServices;
import com.selsadex.model.Hospital;
import com.selsadex.model.Location;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class InitiatingEmergencyCallActivity extends Activity {
    private static final String TAG = InitiatingEmergencyCallActivity.class.getSimpleName();
    /**
     * Caller position from the srcLatitude and srcLongitude extras, used as the origin for every
     * distance.
     */
    private Double sourceLatitude, sourceLongitude;
    private LinkedHashMap<Integer, Location> emergencyContacts;
    private String serviceName;
    private Hospital nearestHospital;
    private XtrButton cancelButton;
    private TextView noDataText;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Seconds shown on the last tick; onFinish dials only when this is 1 or less.
     */
    int remainingSeconds;
    /**
     * Casualty number of the nearest hospital; stays null when none is found, and then nothing is
     * dialed.
     */
    String phoneNumber;
    private Context appContext;
    CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DeviceUtilities.hideStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiating_emergency_call);
        progressBar = (ProgressBar) findViewById(R.id.pbWaiting);
        progressText = (XtrTextView) findViewById(R.id.txtProgress);
        cancelButton = (XtrButton) findViewById(R.id.btnCancel);
        noDataText = (XtrTextView) findViewById(R.id.txtNoDataFound);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timer keeps a pending onFinish from dialing after the user backs
                // out.
                InitiatingEmergencyCallActivity.this.finish();
                countDownTimer.cancel();
            }
        });

        appContext = getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            sourceLatitude = bundle.getDouble("srcLatitude");
            sourceLongitude = bundle.getDouble("srcLongitude");
        }

        // Calculate Nearest source based on user Current location
        float minDistance = 0;
        // Until a hospital has been measured nearestHospital is null. After that only a strictly
        // shorter distance wins, so ties keep the earlier hospital.
        for(Hospital h : ((CoreSystemContext)appContext).getHospitalList()){
            Double destinationLatitude = h.getLatitude();
            Double destinationLongitude = h.getLongitude();
            PrxLogger.d(TAG, h.getHospitalName()+"Ruby Hospitals: lat"+destinationLatitude+ "long"+destinationLongitude);

            android.location.Location currentLocation = new android.location.Location(
                    "");
            currentLocation.setLatitude(sourceLatitude);
            currentLocation.setLongitude(sourceLongitude);

            android.location.Location nearestLocation = new android.location.Location(
                    "");
            nearestLocation.setLongitude(destinationLongitude);
            nearestLocation.setLatitude(destinationLatitude);
            // Straight-line distance in metres. For example, hospitals at 1200 m and then 800 m
            // leave the 800 m one as nearest.
            float distanceInMeters = currentLocation
                    .distanceTo(nearestLocation);
            if (nearestHospital == null || minDistance > distanceInMeters) {
                nearestHospital = h;
                minDistance = distanceInMeters;
            }
        }

        // Fetch Emergency Contacts for Nearest Hospital
        if (nearestHospital != null) {
            String hospitalId = String.valueOf(nearestHospital.getAccount_id());
            Location location = new Location();
            // Only the first location, in the returned map's order, is checked for services.
            emergencyContacts = location.getEmergencyContacts(hospitalId);
            LinkedList<Location> locationList = new LinkedList<>(
                    emergencyContacts.values());
            String contact = null;
            if (!locationList.isEmpty()) {
                for (AccountServices service : locationList.get(0)
                        .getServiceList()) {
                    // Service names match Casualty ignoring case. Each contact found overwrites
                    // phoneNumber and the label, so with contacts A then B, the number B is shown
                    // and dialed.
                    if (service.getService_name().equalsIgnoreCase("Casualty")) {
                        for (AccountServiceContact contactInfo : service
                                .getContactForAccountService()) {
                            contact = contactInfo.getContact();
                            serviceName = service.getService_name();
                            phoneNumber = contact;
                            noDataText.setText(getString(R.string.emg_instruction_txt)+ " " + nearestHospital.getHospitalName() + " : " + phoneNumber);
                        }
                    }
                }
            }
        }

        // Six second countdown with a tick every second.
        countDownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                PrxLogger.i("TAG", "PROGRESS, millisUntilFinished =  " + millisUntilFinished);
                PrxLogger.i("TAG", "PROGRESS, Diff =  " + ((6000 - millisUntilFinished)));
                PrxLogger.i("TAG", "PROGRESS, Diff =  " + (6000 - millisUntilFinished));
                // Turns elapsed time into a 1-based step. A tick at 2990 ms left gives (6000 -
                // 2990) / 1000 = 3, plus 1 = 4, so the bar shows 4 and the label 6 - 4 = 2.
                int progress = (int) ((6000 - millisUntilFinished) / 1000) + 1;
                PrxLogger.i("TAG", "PROGRESS, =  " + progress);
                progressBar.setProgress(progress);
                int val = 6 - progress;
                progressText.setText(String.valueOf(val));
                remainingSeconds = val;
            }

            @Override
            public void onFinish() {
                PrxLogger.i("TAG", "PROGRESS onFinish =  ");
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Calls only if the last tick showed 1 second or less remaining (newer platforms
                // also tick with under a second left, showing 0).
                if (remainingSeconds <= 1)
                    redirectToCall();
            }
        };

        countDownTimer.start();
    }

    /**
     * Without a number the countdown ends without a call and the screen stays open.
     */
    public void redirectToCall() {
        if (phoneNumber != null) {
            PrxLogger.d("redirectToCall: ", phoneNumber);
            onCall();
        }
    }
    public void onCall(){
        // Closes this screen right after handing the number off for dialing.
        DeviceUtilities.dialCall(this,phoneNumber);
        finish();
    }
    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted result places the call and breaks out; a denied or empty result falls through
        // to default, so the screen closes either way.
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCall();
                    break;
                } else {
                    PrxLogger.d("TAG", "Call Permission Not Granted");
                }
            }
            default:
                finish();
        }
    }
    /**
     * Shared exit for back and pause: closes the screen and stops the countdown so it cannot dial
     * later.
     */
    public void onBack(){
        finish();
        countDownTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason ends it and its countdown.
        onBack();
    }

}
