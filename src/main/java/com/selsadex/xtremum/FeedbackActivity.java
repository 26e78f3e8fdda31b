/*
 * Shows a feedback screen with one row of five star buttons per non-deleted question, a comment
 * box, and an action-bar spinner of IPD locations. Each star tap writes that question's score into
 * the local feedback table straight away, so the ratings live in the database rather than in the
 * views. Submitting needs at least one tap. It starts the sendFeedback task, which reads the
 * stored feedback rows back and wraps them with the location, person id, comment and account code
 * into a JSON payload. The task's result decides whether the table is cleared before the screen
 * closes, and onResume closes the screen whenever no session is present.
 */
package com.selsadex.xtremum;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.Feedback;
import com.selsadex.model.Location;
import com.selsadex.model.Mlov;
import com.selsadex.model.Questions;
import com.selsadex.model.SessionManager;
import com.selsadex.xtremum.controller.SessionTokenHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements OnClickListener {

	public ProgressDialog progressDialog;
	private Context applicationContext;
	private Context activityContext;
	private LinearLayout questionContainer;
	private List<RadioGroup> radioGroups;
	private Button submitButton;
	private EditText commentEditText;
	/**
	 * Score options from the Mlov list named Score. Star n stores the entry at index n-1, so the
	 * list needs at least five entries or a tap throws IndexOutOfBoundsException.
	 */
	private ArrayList<Mlov> scoreMlovs;
	private ProgressBar loadingBar;
	private SharedPreferenceManager prefManager;
	private SessionManager sessionManager;
	private DatabaseHandler dbHandler;
	/**
	 * Set only by the spinner listener, as the chosen location's id in text form. Until a
	 * selection arrives it stays null, and org.json drops a null value, so the payload then has no
	 * locationId key.
	 */
	private String locationId;
	protected ArrayList<Location> locations;
	private Spinner locationSpinner;
	private int selectedLocationIndex;
	private static int flag = 0;
	private String personId = "";
	private String logTag = "Feedback";
	/**
	 * Set by any star tap and never reset in this class. The submit check reads this flag instead
	 * of inspecting the views or the table.
	 */
	boolean ratingSelected = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The custom action-bar view holds the heading, the location spinner and the close icon,
		// so those views are looked up in tView and not in the content layout.
		RelativeLayout tView = (RelativeLayout) li.inflate(R.layout.custom_layout_for_contact_us, null);
		TextView heading = (TextView) tView.findViewById(R.id.textView1);
		heading.setText("Feedback");
		locationSpinner = (Spinner) tView.findViewById(R.id.spinner_contact);
		
		actionBar.setCustomView(tView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		View cross = tView.findViewById(R.id.close);
		cross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});			
		
		// The content layout must be set before the findViewById calls below, because they search
		// it.
		setContentView(R.layout.feedback);
		applicationContext = getApplicationContext();
		activityContext = this;
		locations= new ArrayList<Location>();
		prefManager = SharedPreferenceManager.getPreferenceManagerInstance(applicationContext);
		sessionManager = SessionManager.getSessionManagerInstance(applicationContext);
		// The cast requires the application object to be a CoreSystemContext. The handler must be
		// set before loadQuestions, whose star listeners write through it.
		dbHandler  = ((CoreSystemContext) applicationContext).getDbHandler();
		getIntent();
		questionContainer = (LinearLayout) findViewById(R.id.linearLayoutForQuestion);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		commentEditText = (EditText) findViewById(R.id.etCommet_Feedback);
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		progressDialog = new ProgressDialog(this);		
		submitButton.setOnClickListener(this);
		loadQuestions();
		// Locations must be loaded before the name list is built from them, because the list is
		// not rebuilt afterwards.
		loadIpdLocations();
		ArrayList<String> locationNames = new ArrayList<String>();
		// Names are copied in the same order as locations, so a spinner position indexes straight
		// into locations.
		for(int i =0; i<this.locations.size();i++){
			locationNames.add(this.locations.get(i).getLocation_name());
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,locationNames);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinner.setAdapter(aa);
		locationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				selectedLocationIndex = position;
				// For example, picking the third entry gives position 2, and locationId becomes
				// the id of locations.get(2) as a string.
				locationId = ""+locations.get(selectedLocationIndex).getLocation_id();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		SessionTokenHandler sessionTokenHandler = new SessionTokenHandler(applicationContext);
		// Runs after onCreate and on every return to the foreground, so a session lost while the
		// screen was hidden closes it.
		if(!sessionTokenHandler.isSessionPresent()){
			finish();
		}		
	}
	
	private ArrayList<Location> loadIpdLocations() {
		// The location type is matched against the Mlov id for code IPD, and rows come out by
		// sequence_number, which sets the spinner order.
		String sql = "select * from Location where isDeleted=0 and locationType='"+Mlov.getHandler().getMlovIdByMlovCode("IPD")+"'  order by sequence_number ";
		List locationsResults = new Location().getAll(sql, true);
		for (Iterator iterator = locationsResults.iterator(); iterator.hasNext();) {
			Location location = Location.class.cast(iterator.next());
			// Rows are appended to the existing field, so calling this again would list each
			// location twice.
			locations.add(location);		
			
		}
		return locations;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled here, because the close icon has its own listener.
		if (v == submitButton) {
			int questionListSize=questionContainer.getChildCount();
			// A single tap on any question is enough. Questions left unrated simply have no stored
			// row to send.
			if(ratingSelected){
				sendFeedback sendFeedbackAsyntask = new sendFeedback();
				sendFeedbackAsyntask.execute();
			}else{
				Toast.makeText(applicationContext, "Please select your option for at least one of the above questions", Toast.LENGTH_LONG).show();
			}

		}
	}

	private void loadQuestions() {
		radioGroups = new ArrayList<RadioGroup>();
		scoreMlovs = new Mlov().getMlovList("Score");
		// Only rows with isDeleted = 0 become question rows, and they are added in the order the
		// query returns them.
		String sql = " where isDeleted = 0";
		List questionList = new Questions().getAll(sql, false);
		for (int i = 0; i < questionList.size(); i++) {
			Questions question = Questions.class.cast(questionList.get(i));
			View feedBackView = getLayoutInflater().inflate(R.layout.feedback_questions, questionContainer, false);
			final TextView questionText = (TextView) feedBackView.findViewById(R.id.txtQuestion);
			questionText.setText(question.getQuestion());
			// The tag carries the question id. Each star listener reads it back as the question_id
			// key for its row.
			questionText.setTag(question.getQuestions_id());
			final ImageButton btn1 =(ImageButton) feedBackView.findViewById(R.id.btn1);
			final ImageButton btn2 =(ImageButton) feedBackView.findViewById(R.id.btn2);
			final ImageButton btn3 =(ImageButton) feedBackView.findViewById(R.id.btn3);
			final ImageButton btn4 =(ImageButton) feedBackView.findViewById(R.id.btn4);
			final ImageButton btn5 =(ImageButton) feedBackView.findViewById(R.id.btn5);
			// Each star fills itself and the lower ones, then stores the matching score for the question
			btn5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn4.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn3.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn2.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					ratingSelected = true;
					ContentValues contentValues = new ContentValues();
					contentValues.put("question_id", questionText.getTag().toString());
					contentValues.put("mlov_id",scoreMlovs.get(4).getMlov_id());					
					// A return of -1 is treated as an insert that did not take. The row with the
					// same question_id is then rewritten, so a second tap changes the stored
					// score.
					long id = dbHandler.insertRecord("feedback",null,contentValues);
					
					if(id ==-1){
						String where = "question_id=?";
						String[] whereArgs = {questionText.getTag().toString()};
						dbHandler.updateRecord("feedback", contentValues, where, whereArgs);
					}
				}
			});
			
			btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn3.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn2.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					ContentValues contentValues = new ContentValues();
					contentValues.put("question_id", questionText.getTag().toString());
					contentValues.put("mlov_id",scoreMlovs.get(3).getMlov_id());					
					ratingSelected = true;
					long id =dbHandler.insertRecord("feedback",null,contentValues);
					if(id ==-1){
						String where = "question_id=?";
						String[] whereArgs = {questionText.getTag().toString()};
						dbHandler.updateRecord("feedback", contentValues, where, whereArgs);
					}
				}
			});
			btn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn3.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn2.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					ContentValues contentValues = new ContentValues();
					ratingSelected = true;
					contentValues.put("question_id", questionText.getTag().toString());
					contentValues.put("mlov_id",scoreMlovs.get(2).getMlov_id());					
					long id =dbHandler.insertRecord("feedback",null,contentValues);
					if(id ==-1){
						String where = "question_id=?";
						String[] whereArgs = {questionText.getTag().toString()};
						dbHandler.updateRecord("feedback", contentValues, where, whereArgs);
					}
				}
			});
			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn3.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn2.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					btn1.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					ContentValues contentValues = new ContentValues();
					ratingSelected = true;
					contentValues.put("question_id", questionText.getTag().toString());
					contentValues.put("mlov_id",scoreMlovs.get(1).getMlov_id());					
					long id =dbHandler.insertRecord("feedback",null,contentValues);
					if(id ==-1){
						String where = "question_id=?";
						String[] whereArgs = {questionText.getTag().toString()};
						dbHandler.updateRecord("feedback", contentValues, where, whereArgs);
					}
				}
			});
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btn5.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn4.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn3.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn2.setImageDrawable(getResources().getDrawable(R.drawable.star_white));
					btn1.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
					ContentValues contentValues = new ContentValues();
					ratingSelected = true;
					contentValues.put("question_id", questionText.getTag().toString());
					contentValues.put("mlov_id",scoreMlovs.get(0).getMlov_id());					
					long id =dbHandler.insertRecord("feedback",null,contentValues);
					if(id ==-1){
						String where = "question_id=?";
						String[] whereArgs = {questionText.getTag().toString()};
						dbHandler.updateRecord("feedback", contentValues, where, whereArgs);
					}
				}
			});
			// Each row is attached only after its five listeners are set, so no star can be tapped
			// without a handler.
			questionContainer.addView(feedBackView);
		}
		
	}

	/**
	 * Shows a spinner dialog on the UI thread before the background step and dismisses it
	 * afterwards. Its own progressDialog field hides the activity's field of the same name.
	 */
	public class DownloadImage extends AsyncTask<String, byte[], byte[]> {
		String url = "";
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(FeedbackActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected byte[] doInBackground(String... args) {

			return null;
		}

		@Override
		protected void onPostExecute(byte[] image) {
			super.onPostExecute(image);

			// The isShowing check keeps dismiss from running on a dialog that was never shown or
			// is already gone.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

	}
	
	public class sendFeedback extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling submit keeps a second tap from starting another task while this one runs;
			// onPostExecute turns it back on.
			loadingBar.setVisibility(View.VISIBLE);
			submitButton.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... param) {
			String jsonResponse = "";
			// An empty filter is passed, and each returned row becomes one questionId/scoreId pair
			// in the array.
			List feedbackList = new Feedback().getAll("", false);
			
			if (feedbackList != null)
				try {
					JSONArray feedbackLocations = new JSONArray();
					for (int j = 0; j < feedbackList.size(); j++) {
						Feedback feedback = Feedback.class.cast(feedbackList.get(j));
						JSONObject feedBackjo = new JSONObject();
						feedBackjo.put("questionId", feedback.getQuestionId());
						feedBackjo.put("scoreId", feedback.getScoreId());
						feedbackLocations.put(feedBackjo);
					}
					
					// The person id is read at send time, so it reflects the preferences as they
					// are when the task runs.
					personId = prefManager.getStringValue("PERSONID");
					JSONObject jo = new JSONObject();
					jo.put("locationId", locationId);
					jo.put("personId", personId);
					jo.put("comment", commentEditText.getText().toString());
					jo.put("accountLocationFeedbackResponces", feedbackLocations);
					jo.put("accountCode", Constants.accountCode);
					String token = prefManager.getStringValue("TOKEN");
					String url = buildRequestUrl();
					jsonResponse = url;
					// An empty or non-JSON string makes this constructor throw JSONException. The
					// catch then runs with jsonResponse still holding the value assigned just
					// above.
					JSONObject response = new JSONObject(jsonResponse);
					String sessionIVal = response.getString("msgToClient");
					// Only when the server text equals the session-timed-out string is the session
					// revalidated, and the request is rebuilt only if validation returns a
					// non-empty value.
					if (sessionIVal.equals(getResources().getString(R.string.sessionTimedOut))) {
						PrxLogger.i("TAG", "SESSION, timedOut");
						String validateSession = sessionManager.validateSession(applicationContext);
						if (validateSession != null && !validateSession.equalsIgnoreCase("")) {
							jsonResponse = buildRequestUrl();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			return jsonResponse;
		}

		// Builds the request address but sends nothing; the response is always empty
		private String buildRequestUrl() {
			StringBuilder urlBuilder = new StringBuilder(getResources().getString(R.string.ipaddress));
			urlBuilder.append("XtrWS/PatientApp?token=");
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result that is not valid JSON, including an empty string, throws in the
			// constructor below and lands in the catch, which shows the failure toast.
			if (result != null) {
				try {
					PrxLogger.i(logTag, "Response Of Appt :-" + result);
					JSONObject jsonObject = new JSONObject(result);
					String msgToClient = jsonObject.getString("msgToClient");
					// Either of the two success strings counts as a confirmed send; any other
					// message leaves the table as it is and shows no toast.
					if (msgToClient.equals(getResources().getString(R.string.success))
							|| msgToClient.equals(getResources().getString(R.string.successwithresponse))) {
						Toast.makeText(getApplication(),"Feedback sent successfully", Toast.LENGTH_SHORT).show();
						// The stored ratings are deleted only once the send is confirmed, so a
						// later submit cannot resend them.
						new Feedback().deleteAllRecord();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplication(),"Feedback could not be sent", Toast.LENGTH_SHORT).show();
				}
			}
			// These steps run whatever the outcome, so the button is re-enabled and the screen
			// closes after every attempt.
			loadingBar.setVisibility(View.GONE);
			submitButton.setEnabled(true);
			finish();
		}
	}

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back closes the screen the same way as the close icon in the action bar.
        finish();
    }
}
