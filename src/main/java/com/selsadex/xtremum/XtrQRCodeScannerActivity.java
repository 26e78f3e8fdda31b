/*
 * Starts the ZXing capture activity as soon as it is created (request code 103) and handles the
 * scanned text when it returns. The text must contain the QR code URL read from
 * AccountConfiguration, and the rest becomes encounterId. The "action" extra then chooses one of
 * two paths: import-health-record fetches patient info and shows name, MRN and hospital location,
 * while register-by-QR-code fetches registration data, stores a Member on the application context
 * and returns encounterId as the result. Once patient info is shown, the header's right button
 * fetches past health records and opens SetOTPActivity. The paused flag closes the screen when the
 * scanner returns without an accepted result.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.Member;
import com.selsadex.model.Patient;
import com.selsadex.model.PersonContact;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Activity that scans a QR code and handles the scanned result depending on
 * the requested action.
 */
public class XtrQRCodeScannerActivity extends BaseActivity implements XtrHeaderView.HeaderViewActionListener
{
	/**
	 * Hidden until the import-health-record response fills the name, MRN and location rows.
	 */
	LinearLayout mrnInfoContainer;
	protected static final String TAG = XtrQRCodeScannerActivity.class.getSimpleName();
	/* Activity context (this) */
	private Context context;
	private SharedPreferenceManager preferenceManager;
	private String qrCodeUrl;
	/**
	 * Passed on to Member and to SetOTPActivity; stays 0 when the extra is absent.
	 */
	private Long patientId = 0L;
	/**
	 * Set in onPause and cleared in onActivityResult, which Android runs before onResume. A
	 * cancelled scan leaves it true, so onResume finishes the activity.
	 */
	private boolean paused = false;
	/**
	 * Assigned only in the import-health-record branch and reused by onRightButtonActionClick for
	 * the past-records request.
	 */
	private Member member;
	private XtrHeaderView header;
	private String action;
	
	LinearLayout loadingLayout;
	ProgressBar loadingBar;
	ErrorHandler errorHandler;
	TextView nameView, mrnView, hospitalLocationView;
	/**
	 * Filled from the import-health-record response and reused by onRightButtonActionClick.
	 */
	String mrn = "", doctorAccountCode = "", accountName = "";
	String encounterId;
	private String placeholder = "";
	protected String fullName = "";
	Context applicationContext;
	private long personId;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.activity_xtr_qr_code_scanner);
		
		this.context = this;
		
		applicationContext = getApplicationContext();
		errorHandler = ErrorHandler.getErrorHandlerInstance(applicationContext);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(applicationContext);
		
		AccountConfiguration accountConfiguration = new AccountConfiguration();
		// Takes the first row of the query, so at least one non-deleted QR_CODE_URL configuration
		// row must exist.
		qrCodeUrl = ((AccountConfiguration) accountConfiguration
				.getAll("select value from AccountConfiguration where code ='QR_CODE_URL' and isDeleted = 0", true)
				.get(0)).getValue();
		
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			action = extras.getString("action");
			patientId = extras.getLong("patientId");
			// Missing extras leave the ids at 0 and action null.
			personId = extras.getLong("pesronId");
		}
		
		header = (XtrHeaderView) findViewById(R.id.inHeader);
		header.setActionListener(this);
		header.setBackEnable(false);
		
		loadingLayout = (LinearLayout) findViewById(R.id.lnrLoading);
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		mrnInfoContainer = (LinearLayout) findViewById(R.id.lnrMrnInfoContainer);
		LinearLayout rltFamilyMember = (LinearLayout) findViewById(R.id.rltFamilyMember);
		
		LinearLayout rltMrn = (LinearLayout) findViewById(R.id.rltMrn);
		LinearLayout rltHospitalLocation = (LinearLayout) findViewById(R.id.rltHospitalLocation);
		
		// Each row reuses the same child ids, so every value and label view is looked up inside
		// its own row container.
		nameView = (TextView) rltFamilyMember.findViewById(R.id.txtMedicalData);
		((XtrTextView) rltFamilyMember.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.name));
		
		mrnView = (TextView) rltMrn.findViewById(R.id.txtMedicalData);
		((XtrTextView) rltMrn.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.mrnNumber));
		
		hospitalLocationView = (TextView) rltHospitalLocation.findViewById(R.id.txtMedicalData);
		((XtrTextView) rltHospitalLocation.findViewById(R.id.txtMedicalDataLabel)).setText(getString(R.string.HospitalLocation));
		
		try
		{
			//start the scanning activity from the com.google.zxing.client.android.SCAN intent
			Class<?> captureClass = Class.forName("com.google.zxing.client.android.CaptureActivity");
			
			Intent intent = new Intent(getApplicationContext(), captureClass);
			intent.setAction("com.google.zxing.client.android.SCAN");
			// set the scan format for the intent so that it looks for qr codes only
			intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
			// 103 is the code onActivityResult checks before reading SCAN_RESULT.
			startActivityForResult(intent, 103);
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (paused)
		{
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
	}
	
	/**
	 * Parses text in the pattern "dd MMM, yyyy HH:mm:ss aa", reformats it as "MMM, dd, yyyy" and
	 * splits on commas into month, day and year. The day and year parts keep a leading space.
	 * Returns null when parsing fails.
	 */
	protected String[] changeDateFormat(String date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss aa", Locale.ENGLISH);
		String[] split = null;
		try
		{
			Date date1 = formatter.parse(date);
			SimpleDateFormat formatter1 = new SimpleDateFormat("MMM, dd, yyyy", Locale.ENGLISH);
			String date2 = formatter1.format(date1);
			System.out.print("Date = " + date2);
			split = date2.split(",");
			PrxLogger.e("TAG", "DATE, Month = " + split[0].toUpperCase());
			PrxLogger.e("TAG", "DATE, Day and year = " + split[1] + "," + split[2]);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return split;
	}
	
	/**
	 * Expects the three-part array from changeDateFormat; the parts are trimmed because they carry
	 * the space left by the split.
	 */
	protected int getAgeFromBirthDate(String[] birthdate)
	{
		
		int year = Integer.parseInt(birthdate[2].trim().toString());
		int month = getMonth(birthdate[0].trim());
		int day = Integer.parseInt(birthdate[1].trim().toString());
		int age = 0;
		
		// Create a Calendar for today's date
		Calendar cal1 = Calendar.getInstance();
		
		// Create a Calendar for the birth date, with separate arguments for
		// day, month and year
		Calendar cal2 = Calendar.getInstance();
		// Calendar months are zero-based, hence month - 1; an unrecognised month (0) becomes -1,
		// which the lenient Calendar rolls back to December of the prior year.
		cal2.set(year, month - 1, day);
		
		// Simply subtract the birth year from the current year. This yields the
		// age in years.
		age = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		
		// If the current day of the year is before the birth day of the year,
		// deduct 1 from age
		if (cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR))
			age--;
		
		return age;
	}
	
	/**
	 * Maps three-letter English month abbreviations, in any case, to 1 through 12; any other text
	 * gives 0.
	 */
	protected int getMonth(String month)
	{
		int monthInt = 0;
		if (month.equalsIgnoreCase("JAN"))
		{
			monthInt = 1;
		} else if (month.equalsIgnoreCase("FEB"))
		{
			monthInt = 2;
		} else if (month.equalsIgnoreCase("MAR"))
		{
			monthInt = 3;
		} else if (month.equalsIgnoreCase("APR"))
		{
			monthInt = 4;
		} else if (month.equalsIgnoreCase("MAY"))
		{
			monthInt = 5;
		} else if (month.equalsIgnoreCase("JUN"))
		{
			monthInt = 6;
		} else if (month.equalsIgnoreCase("JUL"))
		{
			monthInt = 7;
		} else if (month.equalsIgnoreCase("AUG"))
		{
			monthInt = 8;
		} else if (month.equalsIgnoreCase("SEP"))
		{
			monthInt = 9;
		} else if (month.equalsIgnoreCase("OCT"))
		{
			monthInt = 10;
		} else if (month.equalsIgnoreCase("NOV"))
		{
			monthInt = 11;
		} else if (month.equalsIgnoreCase("DEC"))
		{
			monthInt = 12;
		}
		return monthInt;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.finish();
	}
	
	/**
	 * Handles data from external Activities.
	 *
	 * @param requestCode - original request code for the launched Activity
	 * @param resultCode  - result returned by the launched Activity
	 * @param data        - {@link Intent} containing result data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// check result to see if the scan was a success
		if (resultCode == Activity.RESULT_OK)
		{
			
			// Only the scanner launched with code 103 is handled; other results are ignored.
			if (requestCode == 103)
			{ // safety check
				// get the extras that are returned from the intent
				String qrScanData = data.getStringExtra("SCAN_RESULT");
				// Cleared so the onResume that follows keeps the activity open for the loaded
				// data.
				paused = false;
				PrxLogger.i("TAG", "QRCODE, qrScanData = " + qrScanData);
				// Cuts off as many leading characters as the configured URL has and trims the
				// rest. Scanned text that is the URL followed by " 42 " yields encounterId "42".
				if (qrScanData.contains(qrCodeUrl))
				{
					encounterId = qrScanData.substring(qrCodeUrl.length()).trim();
					
					// With a null or unmatched action nothing is requested, and the activity stays
					// open.
					if (action != null)
					{
						if (action.equals(UserDefinedActions.IMPORT_HEALTH_RECORD.toString()))
						{
							loadingLayout.setVisibility(View.VISIBLE);
							member = new Member();
							member.setPatientId(patientId);
							member.getPatientInfoForIHR(applicationContext, encounterId, new XtrAPIResponseListener()
							{
								private String firstName;
								private String lastName;
								private String middleName;
								
								@Override
								public void onResponse(String response, String xtrNumber)
								{
									// The loading overlay is hidden through runOnUiThread before
									// the response is examined.
									if (loadingBar != null)
									{
										runOnUiThread(new Runnable()
										{
											public void run()
											{
												loadingLayout.setVisibility(View.GONE);
											}
										});
									}
									
									if (response != null)
									{
										Patient patient = new Patient();
										// The response is one JSON object, so it is wrapped in
										// brackets to form the array that parseJSONResponse takes.
										List<?> arrPatients = patient.parseJSONResponse("[" + response + "]");
										if (arrPatients.size() > 0)
										{
											patient = (Patient) arrPatients.get(0);
											doctorAccountCode = patient.getAccountCode();
											accountName = patient.getAccountName();
											firstName = patient.getFname();
											lastName = patient.getLname();
											middleName = patient.getMname();
											mrn = patient.getMrn();
											
											// Names join with single spaces and empty parts are
											// skipped, so first "A", no middle and last "B" give
											// "A B". With no first name the result starts with a
											// space.
											if (!DeviceUtilities.isNullOrEmpty(firstName))
											{
												fullName = firstName;
											}
											if (!DeviceUtilities.isNullOrEmpty(middleName))
											{
												fullName = fullName + " " + middleName;
											}
											if (!DeviceUtilities.isNullOrEmpty(lastName))
											{
												fullName = fullName + " " + lastName;
											}
											
											runOnUiThread(new Runnable()
											{
												
												public void run()
												{
													
													if (!DeviceUtilities.isNullOrEmpty(accountName))
													{
														hospitalLocationView.setText(accountName);
													}
													if (!DeviceUtilities.isNullOrEmpty(mrn))
													{
														mrnView.setText(mrn);
													}
													if (!DeviceUtilities.isNullOrEmpty(accountName))
													{
														hospitalLocationView.setText(accountName);
													}
													nameView.setText(fullName);
													loadingLayout.setVisibility(View.GONE);
													mrnInfoContainer.setVisibility(View.VISIBLE);
												}
											});
											
										} else
										{
											// No parsed patient and a null response both close the
											// screen with a retry toast.
											finish();
											showToast("" + getString(R.string.error_please_try_again));
										}
									} else
									{
										finish();
										showToast("" + getString(R.string.error_please_try_again));
									}
								}
								
								@Override
								public void onError(VolleyError error)
								{
									if (loadingBar != null)
									{
										runOnUiThread(new Runnable()
										{
											public void run()
											{
												loadingLayout.setVisibility(View.GONE);
											}
										});
									}
									
									// The Volley error message is used as an error code for
									// XtrErrorHelper; a missing message falls back to the generic
									// retry text.
									String errorCode = error.getMessage();
									if (!TextUtils.isEmpty(errorCode))
									{
										DeviceUtilities.showToastWithMessage(activity, XtrErrorHelper.getMessage(errorCode));
									} else
									{
										DeviceUtilities.showToastWithMessage(activity, getString(R.string.error_please_try_again));
									}
									finish();
								}
							});
							
						} else if (action.equals(UserDefinedActions.REGISTER_BY_QR_CODE.toString()))
						{
							loadingLayout.setVisibility(View.VISIBLE);
							final Member member = new Member();
							member.getPatientInfoForQrCodeRegi(applicationContext, encounterId, new XtrAPIResponseListener()
							{
								
								@Override
								public void onResponse(String response, String xtrNumber)
								{
									if (loadingBar != null)
									{
										runOnUiThread(new Runnable()
										{
											public void run()
											{
												loadingLayout.setVisibility(View.GONE);
											}
										});
									}
									try
									{
										
										// If parsing throws, for example when "contacts" is
										// missing, the Member keeps whatever was set before the
										// exception and is still stored and returned below.
										JSONObject pdobj = new JSONObject(response);
										member.setFname(pdobj.optString("fname"));
										member.setLname(pdobj.optString("lname"));
										ArrayList<PersonContact> contactArrayList = new ArrayList<PersonContact>();
										JSONArray contactsArray = pdobj.getJSONArray("contacts");
										for (int k = 0; k < contactsArray.length(); k++)
										{
											JSONObject contactsObject = contactsArray.getJSONObject(k);
											PersonContact contact = new PersonContact();
											contact.setPrimary(contactsObject.optBoolean("isPrimary"));
											contact.setContact(contactsObject.optString("contact"));
											contact.setTelecomEquipmentTypeMlovCode(contactsObject.optString("telecomEquipmentTypeMlovCode"));
											contact.setTelecomUseCodeMlovCode(contactsObject.optString("telecomUseCodeMlovCode"));
											contactArrayList.add(contact);
										}
										member.setPersonContacts(contactArrayList);
										
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
									
									((CoreSystemContext) applicationContext).setTransientMemberObjectForRegistration(member);
									
									Intent intent = new Intent();
									intent.putExtra("encounterId", encounterId);
									// The result is set before finish so the caller receives
									// RESULT_OK with encounterId.
									setResult(Activity.RESULT_OK, intent);
									finish();
									
								}
								
								@Override
								public void onError(VolleyError error)
								{
									if (loadingBar != null)
									{
										runOnUiThread(new Runnable()
										{
											public void run()
											{
												loadingLayout.setVisibility(View.GONE);
											}
										});
									}
									finish();
									// showToast uses the application context, so the message still
									// appears after finish.
									showToast("" + errorHandler.getMessage(error.getMessage()));
								}
							});
							
						}
					}
					
				} else
				{
					showToast(getString(R.string.toast_unknown_qr_code));
					this.finish();
				}
			}
		}
		
	}
	
	/**
	 * Shows a long toast with the given message on the UI thread.
	 *
	 * @param message text to show
	 */
	final void showToast(final String message)
	{
		// The application context keeps the toast valid even when this activity has already
		// finished.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Parses the given XML string into a {@link Document}.
	 *
	 * @param xml XML data, optionally starting with an XML declaration
	 * @return {@link Document}, or null if parsing failed
	 */
	public Document getDomElement(String xml)
	{
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		dbf.setExpandEntityReferences(false);
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e)
		{
			PrxLogger.e("Error: ", e.getMessage());
		}
		
		PrxLogger.i("TAG", "CODE, LOGGER = xml + " + xml);
		if(xml.contains("<?xml"))
		{			
			xml = xml.substring(xml.indexOf(">")+1);
		}
		PrxLogger.i("TAG", "CODE, LOGGER = xml after + " + xml);
		
		try
		{
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
			
		} catch (ParserConfigurationException e)
		{
			PrxLogger.e("Error: ", e.getMessage());
			
		} catch (SAXException e)
		{
			PrxLogger.e("Error: ", e.getMessage());
			
		} catch (IOException e)
		{
			PrxLogger.e("Error: ", e.getMessage());
		}
		return doc;
		
	}
	
	@Override
	public void onBack()
	{
		finish();
	}
	
	@Override
	public void onProfileImageClick()
	{
	}
	
	@Override
	public void onAddressLabelClick()
	{
	}
	
	@Override
	public void onRightImageActionClick()
	{
	}
	
	@Override
	public void onRightImageExtraActionClick()
	{
	}
	
	@Override
	public void onLeftButtonActionClick()
	{
		finish();
	}
	
	@Override
	public void onRightButtonActionClick()
	{
		// Uses the mrn and doctorAccountCode loaded by the import-health-record response.
		member.getPastHealthRecords(applicationContext, mrn, doctorAccountCode, new XtrAPIResponseListener()
		{
			@Override
			public void onResponse(String result, String regRequired)
			{
				String cellPhoneNo = "";
				try
				{
					// cellPhoneNo is optional; if it is absent or the result is not valid JSON, an
					// empty string is passed on.
					final JSONObject pdobj = new JSONObject(result);
					if(pdobj.has("cellPhoneNo"))
					{
						cellPhoneNo = pdobj.getString("cellPhoneNo");
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				Intent intent = new Intent(XtrQRCodeScannerActivity.this, SetOTPActivity.class);
				intent.putExtra("mrn", mrn);
				intent.putExtra("patientId", patientId);
				intent.putExtra("doctorAccountCode", doctorAccountCode);
				intent.putExtra("stagingType", "ACT_EX_MRN");
				intent.putExtra("cellPhone", cellPhoneNo);
				intent.putExtra("personId", personId);
				startActivity(intent);
				// Finishing after launching the OTP screen means Back from it skips this screen.
				finish();
			}
			
			@Override
			public void onError(VolleyError error)
			{
				// On error only a toast is shown, and the activity stays open so the button can be
				// pressed again.
				DeviceUtilities.showToastWithMessage(activity, XtrErrorHelper.getMessage(error.getMessage()));
			}
		});
	}
}
