/*
 * Lets the user search one kind of medical record (medication, problem, allergy, imaging or lab
 * test), chosen by the "searchType" intent extra, and returns the picked record to the caller.
 * onCreate builds the request handler for that type, registers this activity as its search
 * listener and runs a first search with an empty query. Typing resets paging, cancels requests
 * tagged with the class name and schedules performSearch 300 ms later. Scrolling near the end asks
 * for the next page while hasMorePages holds. Each page arrives in notify(), which appends records
 * to results and labels to displayItems in step, so a list position maps to the record returned
 * with result code 2000.
 */
package com.selsadex.xtremum.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.selsadex.BaseActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrLoadMoreScrollListener;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.PatientAllergy;
import com.selsadex.model.PatientAllergyList;
import com.selsadex.model.PatientImaging;
import com.selsadex.model.PatientImagingList;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.PatientLabtestList;
import com.selsadex.model.PatientMedication;
import com.selsadex.model.PatientMedicationList;
import com.selsadex.model.PatientProblem;
import com.selsadex.model.PatientProblemList;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrSearchNotifier;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrClearableEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.adapters.SearchMedicalAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchMedicalEntityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XtrSearchNotifier,XtrClearableEditText.XtrTextWatcherCallbackListener{

	private XtrClearableEditText searchEditText;
	private ListView resultList;
	private ProgressBar progressBar;
	private SearchMedicalAdapter adapter;
	private XtrTextView noDataText;
	private XtrAPIRequestHandler requestHandler;
	private Context context;

	/**
	 * searchType defaults to 0 when the extra is absent; labCityId is only read from preferences
	 * for the lab order search type.
	 */
	private int searchType, labCityId;
	/**
	 * True only for allergy searches; its value is sent with every query and also adds
	 * brandNameSearch=true to it.
	 */
	private boolean searchAllergy;
	private SharedPreferenceManager preferenceManager;
	private String searchEndpoint = "search";
	/**
	 * Sent to the server as the page size and used by notify(): a page with fewer than 20 items
	 * ends paging.
	 */
	private int pageSize = 20;
	/**
	 * Starts at 1, is set back to 1 on every text change and otherwise takes the page number
	 * reported by the scroll listener.
	 */
	private int pageNo = 1;
	private String className = getClass().getName();

	/**
	 * Holds the URL-encoded query text; the first search runs with it empty.
	 */
	private String searchQuery = "";
	private String hintText = "";
	private int initialOffset = 0;
	private boolean hasMorePages = true;
	/**
	 * results and displayItems are filled together in notify(), so index i in each refers to the
	 * same record, which onItemClick relies on.
	 */
	private ArrayList<XtrSQLWrapper> results = new ArrayList<>();
	private ArrayList<String> displayItems = new ArrayList<>();

	/**
	 * Created with the activity, so the delayed search runs on the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {

			performSearch();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnimationType(TransitionAnimation.UP_DOWN);
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.search_medical_entity);

		searchEditText = (XtrClearableEditText) findViewById(R.id.edtSearch);



		resultList = (ListView) findViewById(R.id.lstSearch);
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		adapter = new SearchMedicalAdapter(this, displayItems);
		noDataText = (XtrTextView) findViewById(R.id.txtNodata);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);

		context = this.getApplicationContext();

		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
		resultList.setOnScrollListener(loadMoreListener);


		// requestHandler is only assigned when the value matches one of the type constants checked
		// below.
		searchType = getIntent().getIntExtra("searchType", 0);
		if (searchType == Constants.medicationSearchType) {
			requestHandler = new PatientMedicationList(context, initialOffset);
			hintText=getString(R.string.searchMedication);
		}else if (searchType == Constants.problemSearchType) {
			requestHandler = new PatientProblemList(context, initialOffset);
			hintText=getString(R.string.searchProblem);
		}else if(searchType == Constants.allergySearchType){
			requestHandler = new PatientAllergyList(context, initialOffset);
			PatientAllergyList patientAllergyList = (PatientAllergyList) requestHandler;
			patientAllergyList.setSearch(true);
			searchAllergy = true;
			hintText=getString(R.string.searchAllergy);
		}else if(searchType == Constants.radiologySearchType){
			requestHandler = new PatientImagingList(context, initialOffset);
			PatientImagingList patientImagingList = (PatientImagingList) requestHandler;
			patientImagingList.setSearch(true);
			hintText=getString(R.string.searchRadiology);
		}else if (searchType == Constants.labTestSearchType || searchType == Constants.labOrderTestSearchType) {
			requestHandler = new PatientLabtestList(context, initialOffset);
			((PatientLabtestList) requestHandler).setSearch(true);
			hintText = getString(R.string.searchLabTestHint);
			// labOrderTestSearchType shares the lab test handler with labTestSearchType but also shows prices and
			// reads the stored lab city.
			if(searchType== Constants.labOrderTestSearchType){
				adapter.setShowPrice(true);
				labCityId =	preferenceManager.getIntValue("LAB_CITY_ID");
			}
		}
		searchEditText.setHint(hintText);
		DeviceUtilities.closeSoftKeyBoard(searchEditText.getEditText(), this);

		// Registered before the first search so that its results reach notify(). The tag lets a
		// new query cancel the answers still on their way for the old one.
		requestHandler.addSearchNotifyListener(this);
		requestHandler.setTag(className);

		// Show Search Progress
		progressBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
		// First search: empty query, page 1, with the progress bar already showing.
		performSearch();

		searchEditText.addTextChangeListener(this);
	}

	private XtrLoadMoreScrollListener loadMoreListener = new XtrLoadMoreScrollListener() {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			PrxLogger.i("TAG", "LIST, totalItemsCount = " + totalItemsCount);

			// The page number is stored even when no request follows, but a search is only sent
			// while hasMorePages is true.
			pageNo = page;
			if (hasMorePages)
				performSearch();
		}
	};


	private void performSearch() {


		PrxLogger.i("TAG", "onScroll, pageNo = " + pageNo);
		// For example, typing "amox" in a medication search gives
		// "searchQuery=amox&pageNo=1&pageSize=20&searchAllergy=false".
		String criteria = "searchQuery=" + searchQuery + "&pageNo=" + pageNo
				+ "&pageSize=" + pageSize+"&searchAllergy="+searchAllergy;
		if(searchAllergy){
			criteria=criteria+"&brandNameSearch=true";
		}
		if(searchType==Constants.labOrderTestSearchType){
			criteria=criteria+"&forOrderLab=true";
		}
		requestHandler.setAction(Action.GET);
		requestHandler.setPriority(Request.Priority.HIGH);
		// The answer comes back through notify() on the listener registered in onCreate, not as a
		// return value.
		requestHandler.GET(getApplicationContext(), null, null, searchEndpoint, criteria, null);


	}

	@Override
	public void afterTextChanged(Editable s) {
		// get the text in the EditText
		try {
			// Encoding keeps spaces and "&" in the typed text from breaking the criteria string,
			// e.g. "head ache" becomes "head+ache"; if encoding throws, the previous query stays.
			searchQuery = URLEncoder.encode(s.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (searchQuery.length() <= 0) {
			searchEditText.setHint(hintText);
		}

		// A new query starts from a blank list at page 1 with paging enabled again.
		resultList.setSelection(0);
		results.clear();
		displayItems.clear();
		adapter.setList(displayItems);
		pageNo = 1;
		hasMorePages = true;
		((CoreSystemContext) getApplicationContext()).cancelPendingRequests(className);
		// Each keystroke removes the pending search and posts it again, so a request is sent only
		// after 300 ms without typing.
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, 300);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	@Override
	public void notify(final List<?> list) {
		PrxLogger.i("TAG","LIST size = "+list.size());

		// Set on the calling thread before the UI update; 20 items keeps paging on, 7 stops it. A
		// final page of exactly 20 leaves it on until the next, shorter page arrives.
		if(list.size()<pageSize)
			hasMorePages = false;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(Object object: list){
					results.add((XtrSQLWrapper) object);
					XtrSQLWrapper wrapper=(XtrSQLWrapper) object;
					if(searchType==Constants.medicationSearchType){
						PatientMedication medication=(PatientMedication)wrapper;
						String medicationName=medication.getBrandName();
						String strengthValue=medication.getStrengthValue();
						// E.g. brand "Amoxil", strength "500mg", form "Capsule" gives
						// "Amoxil(500mg) - Capsule"; without a strength it gives "Amoxil -
						// Capsule".
						medicationName=""+(strengthValue!=null && strengthValue.length()>0?medicationName+"("+strengthValue+")":medicationName);
						String suffix= " - "+medication.getForm();
						medicationName=suffix!=null&&suffix.length()>0?medicationName+suffix:medicationName;
						displayItems.add(medicationName);
					}else if(searchType==Constants.problemSearchType){
						PatientProblem problem=(PatientProblem)wrapper;
						String problemName=problem.getShortName();
						// Falls back to the description when the short name is null or empty.
						problemName=TextUtils.isEmpty(problemName)?problem.getDescription():problemName;
						displayItems.add(problemName);
					}else if(searchType==Constants.allergySearchType){
						PatientAllergy patientAllergy=(PatientAllergy)wrapper;
						displayItems.add(patientAllergy.getAllergyName());
					}else if(searchType==Constants.radiologySearchType){
						PatientImaging patientImaging=(PatientImaging)wrapper;
						displayItems.add(patientImaging.getDescription());
					}else if(searchType==Constants.labTestSearchType){
						PatientLabtest patientLabtest=(PatientLabtest)wrapper;
						displayItems.add(patientLabtest.getDescription());
					}else if(searchType==Constants.labOrderTestSearchType) {
						PatientLabtest patientLabtest = (PatientLabtest) wrapper;
						// Lab order labels join the description and the price with "$", for use
						// with the price display enabled in onCreate.
						displayItems.add(patientLabtest.getDescription() + "$" + patientLabtest.getPrice());
					}
				}
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// With no items, the no-data text repeats the raw typed text rather than the
				// encoded query.
				if (displayItems != null && displayItems.size() > 0) {
					resultList.setVisibility(View.VISIBLE);
					noDataText.setVisibility(View.GONE);
				} else {
					resultList.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					noDataText.setText(getString(R.string.no_record_found)
							+ " '" + searchEditText.getText().toString()
							+ "' ");
				}
				PrxLogger.e("Size of",results.size()+"");
			}
		});

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Ignores clicks on positions that have no record in results.
		if(position<results.size()){
			PrxLogger.e("Size of",results.size()+"");
			// The result intent is built from the record at the same index as the clicked label.
			setResult(2000, XtrIntentDataHandler.getIntentData(results.get(position)));
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		finish();
		backPressAnim();
	}


}
