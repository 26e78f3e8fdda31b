/*
 * Entry screen whose scan button opens the QR scanner in one of two ways, depending on the "from"
 * extra. When "from" names GetPastHealthRecordFragment, it marks the QR info as shown, forwards
 * its own extras and hands over to the scanner. Otherwise it waits for a scan result under request
 * 137, and when the scanned member has both a primary email and a primary phone, it moves on to
 * IsThisCorrectActivity. Back returns to the screen named in "from".
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Member;
import com.selsadex.model.PersonContact;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.xtremum.fragment.GetPastHealthRecordFragment;

public class QRCodeInvocationActivity extends BaseActivity implements View.OnClickListener, XtrHeaderView.HeaderViewActionListener {

	// Context variable
	private Context activityContext;
	private Context applicationContext;
	
	// Header View
	private XtrHeaderView headerView;
	
	// Sharedpreference manager
	private SharedPreferenceManager preferenceManager;

	private XtrButton scanButton;
	/**
	 * Simple class name of the caller, taken from the "from" extra; it decides both the scan mode
	 * and where back goes.
	 */
	private String fromScreen;
	private Bundle intentExtras;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        setContentView(R.layout.activity_qr_code_invocation);
        activityContext = this;
        applicationContext = getApplicationContext();
        
        intentExtras = getIntent().getExtras();
        if(intentExtras!=null){
        	fromScreen = intentExtras.getString("from");
        }
        
        // Object mapping
        headerView = (XtrHeaderView) findViewById(R.id.inHeader);
        scanButton = (XtrButton) findViewById(R.id.btnScanQRCode);
        
        // Event listener
        headerView.setActionListener(this);
        scanButton.setOnClickListener(this);
        
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(applicationContext);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnScanQRCode:
			
			Intent intent = new Intent(activity, XtrQRCodeScannerActivity.class);
		
			// The match is by simple class name, ignoring case. This path finishes before starting
			// the scanner, so the scanner does not return here.
			if(GetPastHealthRecordFragment.class.getSimpleName().equalsIgnoreCase(fromScreen)){
				preferenceManager.setBooleanValue("IS_QRCODEINFO_SHOWN", true);
				preferenceManager.commitChanges();
				intent.putExtras(intentExtras);
				finish();
				startActivity(intent);
			}else{
				// Registration mode: the scanner returns its result to onActivityResult under
				// request code 137.
				intent.putExtra("action", UserDefinedActions.REGISTER_BY_QR_CODE.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 137);
			}
			break;
		}
	}
	
	private void returnToPreviousScreen() {
		// With no "from" value, back does nothing and the screen stays open.
		if(!TextUtils.isEmpty(fromScreen)){
			Class<?> cls = null;
			
			// For any caller other than the fragment, the class is resolved as the package name
			// plus "." plus the name, so "LoginActivity" gives "<package>.LoginActivity", and it
			// is reopened with CLEAR_TOP and NEW_TASK; for the fragment this screen just finishes.
			if(!fromScreen.equalsIgnoreCase(GetPastHealthRecordFragment.class.getSimpleName())){
				try {
					cls = Class.forName(applicationContext.getPackageName() + "." + fromScreen);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(this, cls);
				intent.putExtra("from", this.getClass().getSimpleName());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
			backPressAnim();
		}
	}
	
	@Override
	public void onBackPressed() {
		returnToPreviousScreen();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case 137:
				
				String encounterID = data.getStringExtra("encounterId");
				Member currentMember = new Member();
				
				// The scanned member is read from the application object, not from the result
				// intent; a null member ends handling without a message.
				currentMember = ((CoreSystemContext) applicationContext).getTransientMemberObjectForRegistration();
				if (currentMember != null) {
					String phoneNumber = null, email = null;
					// Only primary contacts count: code "X_400" gives the email and "CP" the
					// phone, both trimmed; a later primary contact of the same type overwrites an
					// earlier one.
					for (PersonContact contact : currentMember.getPersonContacts()) {
						if (contact.isPrimary()) {
							if (contact.getTelecomEquipmentTypeMlovCode().equals("X_400")) 
								email = contact.getContact().trim();
							else if (contact.getTelecomEquipmentTypeMlovCode().equals("CP"))
								phoneNumber = contact.getContact().trim();
						}
					}
					
					// Both values must be present and non-empty to continue with the encounter id;
					// otherwise one toast names what is missing, with the both-missing case
					// checked first.
					if(phoneNumber != null && email != null && phoneNumber.length() > 0 && email.length() > 0){
						finish();
						Intent intent = new Intent(QRCodeInvocationActivity.this, IsThisCorrectActivity.class);
						intent.putExtra("encounterId", encounterID);
						startActivity(intent);
					}else {
						if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNumber))
							Toast.makeText(applicationContext, getString(R.string.toast_contact_number_and_email_id_is_not_available_in_QR_Code), Toast.LENGTH_LONG).show();
						else if (TextUtils.isEmpty(phoneNumber))
							Toast.makeText(applicationContext, getString(R.string.toast_contact_number_is_not_available_in_QR_Code), Toast.LENGTH_LONG).show();
						else if (TextUtils.isEmpty(email))
							Toast.makeText(applicationContext, getString(R.string.toast_email_id_is_not_available_in_QR_code), Toast.LENGTH_LONG).show();
					}
				}				
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBack() {
		returnToPreviousScreen();
	}
	
	/**
	 * Header callbacks this screen leaves empty.
	 */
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
	public void onLeftButtonActionClick() {

	}

	@Override
	public void onRightButtonActionClick() {

	}

	@Override
	public void onRightImageExtraActionClick() {

	}
}
