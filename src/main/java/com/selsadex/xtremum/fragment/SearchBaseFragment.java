/*
 * Runs one doctor search tab. onCreateView reads the tab's arguments. initController builds a
 * fresh XtrSearchFilter setup, SearchItemAdapter and XtrSearchController, and subscribes this
 * fragment to the controller. refreshSearchItem copies the query, the four filter flags and
 * distanceKm into the filter before fetchFromServer. Results come back through
 * updateOnChangeInList, which moves to the UI thread, refills the shared searchItems list and
 * switches the loader and placeholder. initController must run before the first search, because
 * refreshSearchItem and the apply button use the controller and adapter without a null check.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.controller.XtrSearchController;
import com.selsadex.model.Constants;
import com.selsadex.model.Doctor;
import com.selsadex.model.XtrSearchFilter;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.adapters.SearchItemAdapter;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

/**
 * Base of the doctor search tabs: a result list fed by XtrSearchController (server or care team list), a name box,
 * the filter panel shown in DoctorSearchFragment's filter layout, and the placeholder for empty results.
 */
public class SearchBaseFragment extends BaseFragment implements XtrListObserver, AdapterView.OnItemClickListener {

	/**
	 * Comes from the constructor, or else from the "from" argument.
	 */
	protected String fromScreen;
	protected Context context;
	/**
	 * Bound to the looper of the thread that creates the fragment; it runs only queryRunnable.
	 */
	protected Handler handler = new Handler();
	/**
	 * Set only when the parent is a DoctorSearchFragment; while null, onItemClick never takes the
	 * sharing path.
	 */
	protected DoctorSearchFragment dataListenerHolder;
	protected View defaultSearchLayout, loaderView, progressView;
	protected XtrListView searchListView;
	protected TextView searchTextView;
	/**
	 * Latest text of the name box; the name filter is set to it on each refresh.
	 */
	protected String searchQuery = "";
	protected String searchType;
	protected SearchItemAdapter searchAdapter;
	protected XtrSearchFilter searchFilter = new XtrSearchFilter();
	/**
	 * Replaced by each initController call, which first unsubscribes the old one.
	 */
	protected XtrSearchController searchController;
	/**
	 * One list instance shared with the controller; it is cleared and refilled in place, never
	 * replaced.
	 */
	protected ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
	/**
	 * When false, addPlaceHolderView removes any placeholder and showOrHidePlaceHolder always
	 * hides it.
	 */
	protected boolean placeHolderEnabled = true;
	/**
	 * Placeholder text from the arguments, set when the view is created.
	 */
	private String mNoDataFoundEdtSearch;
	/**
	 * State of the four filter checkboxes, written by the panel's listeners and read on the next
	 * refresh.
	 */
	boolean firstFilterChecked, secondFilterChecked, thirdFilterChecked, fourthFilterChecked;
	/**
	 * 0 sends no distance; 999 stands for the "25+" end of the slider.
	 */
	int distanceKm = 0;

	/**
	 * The framework recreates fragments through this constructor, so fromScreen then comes from
	 * the arguments.
	 */
	public SearchBaseFragment() {
	}

	/**
	 * A value set here wins over the "from" argument in onCreateView.
	 */
	public SearchBaseFragment(String fromScreen) {
		this.fromScreen = fromScreen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView belongs to BaseFragment; addPlaceHolderView later adds to and removes from
		// it.
		contentView = inflater.inflate(R.layout.fragment_search_base, container, false);
		searchListView = (XtrListView) contentView.findViewById(R.id.lstSearchResult);
		loaderView = contentView.findViewById(R.id.rltLoader);
		progressView = contentView.findViewById(R.id.pbLoading);
		defaultSearchLayout = contentView.findViewById(R.id.lnrDefaultSearch);
		searchTextView = (TextView) contentView.findViewById(R.id.edtSearchName);
		Bundle args = getArguments();
		if (args != null) {
			searchType = args.getString("searchType");
			mNoDataFoundEdtSearch = args.getString("placeHolderNoDataString");
			// The argument is used only when no constructor value was given.
			if (fromScreen == null) {
				fromScreen = args.getString("from");
			}
			if (args.containsKey("placeHolderImage")) {
				setPlaceHolderImage(args.getInt("placeHolderImage"));
			}
		}
		// With no searchType argument, the tab searches doctors.
		if (searchType == null) {
			searchType = XtrSearchController.SEARCH_ITEMS_TYPE.DOCTOR.toString();
		}
		if (mNoDataFoundEdtSearch != null) {
			setPlaceHolderString(mNoDataFoundEdtSearch);
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context is used so that onItemClick can cast it to CoreSystemContext.
		context = getActivity().getApplicationContext();
		if (getParentFragment() instanceof DoctorSearchFragment) {
			dataListenerHolder = (DoctorSearchFragment) getParentFragment();
		}
		// The placeholder is added hidden; a result or an error shows it.
		if (placeHolderEnabled) {
			addPlaceHolderView();
		}
		// Typing in the name box reloads the list 500 ms after the last keystroke
		searchTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchQuery = s.toString();
				// Each keystroke cancels the pending run, so typing "a", "b", "c" 200 ms apart
				// gives one search for "abc", 500 ms after the last key.
				handler.removeCallbacks(queryRunnable);
				handler.postDelayed(queryRunnable, 500);
			}
		});
	}

	private final Runnable queryRunnable = new Runnable() {
		@Override
		public void run() {
			// Skipped before initController, after detach, or when the text equals the name last
			// searched, such as after typing a letter and deleting it again.
			if (searchController != null && getActivity() != null && !searchQuery.equals(searchFilter.getName())) {
				showLoader();
				// The list empties at once, so old results do not stay on screen during the
				// reload.
				searchAdapter.removeItems(searchItems);
				searchAdapter.notifyDataSetChanged();
				loadSearchItems();
			}
		}
	};

	/** Builds a new controller, adapter and filter for this tab's search type and the stored place. */
	public void initController() {
		Bundle args = getArguments();
		SharedPreferenceManager prefs = SharedPreferenceManager.getPreferenceManagerInstance(context);
		// The filter object is kept but cleared, so no earlier paging or filter value carries
		// over.
		searchFilter.clear();
		searchFilter.setSearchType(searchType);
		// With nothing stored, the city is "" and both coordinates are "0.0".
		searchFilter.setCity(prefs.getStringValue("CITY", ""));
		searchFilter.setLatitiude(prefs.getStringValue("LATITUDE", "0.0"));
		searchFilter.setLongitude(prefs.getStringValue("LONGITUDE", "0.0"));
		searchFilter.setEnterpriseCode(String.valueOf(Constants.enterpriseCode));
		if (args != null) {
			// getLong and getBoolean return 0 or false for missing keys.
			searchFilter.setVisitTypeId(args.getLong("visitTypeId"));
			searchFilter.setPraxifiedLab(args.getBoolean("isPraxifiedLab"));
			searchFilter.setHasEmailId(args.getBoolean("hasEmailId"));
		}
		// Each call makes a new adapter and sets it on the list view.
		searchAdapter = new SearchItemAdapter(getActivity(), fromScreen, this);
		searchAdapter.setPraxifiedLab(searchFilter.isPraxifiedLab());
		searchListView.setAdapter(searchAdapter);
		if (searchController != null) {
			// Unsubscribing the old controller stops its results from reaching this fragment.
			searchController.unSubscribed();
		}
		// The same list instance is cleared and handed to the new controller.
		searchItems.clear();
		searchController = new XtrSearchController();
		searchController.subscribed(this);
		searchController.setXtrSearchFilter(searchFilter);
		searchController.addListView(searchListView, context);
		searchController.addItemList(searchItems);
		searchController.setAdapter(searchAdapter);
	}

	/** Starts the search again from the first page. */
	public void loadSearchItems() {
		// Resets paging to the filter's defaults before fetching.
		searchFilter.setPageNo(String.valueOf(searchFilter.defaultPageNo));
		searchFilter.setPageSize(String.valueOf(searchFilter.defaultPageSize));
		refreshSearchItem();
	}

	/**
	 * Keeps the current page number, so it can fetch a page other than the first. Only the first
	 * flag gives a verified-or-not filter set with verified true; only the second gives the filter
	 * set with verified false. The fourth flag sorts by "distance", and distance 0 sends "".
	 */
	protected void refreshSearchItem() {
		searchFilter.setName(searchQuery);
		searchFilter.setFltrSetForVerifiedNonVerified(firstFilterChecked || secondFilterChecked);
		searchFilter.setVerified(firstFilterChecked);
		searchFilter.setFromSelsadex(thirdFilterChecked);
		searchFilter.setSortBy(fourthFilterChecked ? "distance" : "");
		searchFilter.setDistance(distanceKm > 0 ? String.valueOf(distanceKm) : "");
		searchController.fetchFromServer(getActivity());
	}

	protected void updateUi() {
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> list, final Action action, long id) {
		// Results that arrive after the fragment has left its activity are dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Results that arrive before initController are ignored.
				if (searchAdapter == null) {
					return;
				}
				switch (action) {
				case SUCCESS:
					// SUCCESS replaces the whole list; the items are copied into the shared list
					// before the adapter gets it.
					searchItems.clear();
					searchItems.addAll((ArrayList<SearchItem>) list);
					searchAdapter.setDoctorList(searchItems);
					hideLoader();
					showOrHidePlaceHolder(searchItems, action);
					break;
				case UPDATE:
					// UPDATE appends a further page through the adapter only.
					searchAdapter.addItems((ArrayList<SearchItem>) list);
					break;
				case ERROR:
					hideLoader();
					// An error shows the placeholder whatever list came with it.
					showOrHidePlaceHolder(null, action);
					break;
				case GET:
				case ADD:
				case DELETE:
					// The care team changed: a search over it runs again
					if (searchFilter.isSearchFromDB()) {
						loadSearchItems();
						// return skips updateUi, since the new load updates the list when its
						// results arrive.
						return;
					}
					break;
				default:
					break;
				}
				// Reached for SUCCESS, UPDATE, ERROR, and for care team changes that do not
				// reload.
				updateUi();
			}
		});
	}

	/** Shows the placeholder, with the current placeholder text, when the list is empty or the search failed. */
	public void showOrHidePlaceHolder(ArrayList<?> list, Action action) {
		// For example, SUCCESS with 0 items shows the placeholder and SUCCESS with 3 hides it.
		// Without a placeholder view, or with the placeholder disabled, it is always hidden.
		if (placeHolderEnabled && placeHolderView != null
				&& (action == Action.ERROR || list == null || list.isEmpty())) {
			((TextView) placeHolderView.findViewById(com.selsadex.R.id.txtLabel)).setText(placeHolderString);
			placeHolderView.setVisibility(View.VISIBLE);
		} else {
			hidePlaceHolder();
		}
	}

	/** Adds the (hidden) placeholder when enabled; otherwise removes the one added before. */
	@Override
	public void addPlaceHolderView() {
		// Removing the earlier view first means repeated calls never stack two placeholders.
		if (placeHolderView != null) {
			((ViewGroup) contentView).removeView(placeHolderView);
			placeHolderView = null;
		}
		if (placeHolderEnabled) {
			// The parent call creates placeHolderView, which is hidden right away.
			super.addPlaceHolderView();
			placeHolderView.setVisibility(View.GONE);
		}
	}

	public String getmNoDataFoundEdtSearch() {
		return mNoDataFoundEdtSearch;
	}

	public void showLoader() {
		// Only the progress bar is switched; loaderView stays as it is.
		progressView.setVisibility(View.VISIBLE);
	}

	public void hideLoader() {
		progressView.setVisibility(View.GONE);
	}

	/** A changed filter starts the next search from the first page. */
	void onFilterChanged() {
		// Only the page number is reset; the flags reach the filter on the next refresh.
		searchFilter.setPageNo(String.valueOf(searchFilter.defaultPageNo));
	}

	/** Fills the given layout with the filter panel and shows it, or hides it. */
	public void showFilterMenu(final RelativeLayout layout, boolean show) {
		if (!show) {
			// Hiding keeps the filled panel until the next show rebuilds it.
			layout.setVisibility(View.GONE);
			return;
		}
		// Clearing first stops panels from stacking when the menu opens again.
		layout.removeAllViews();
		// With attachToRoot true, inflate returns the layout itself, so the lookups below search
		// the whole layout.
		View panel = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_filter, layout, true);
		CheckBox first = (CheckBox) panel.findViewById(R.id.chkVerified);
		CheckBox second = (CheckBox) panel.findViewById(R.id.chkNonVerified);
		CheckBox third = (CheckBox) panel.findViewById(R.id.chkSelsadex);
		CheckBox fourth = (CheckBox) panel.findViewById(R.id.chkSortDistance);
		// Checkbox states are restored before the listeners are attached, so restoring them fires
		// no listener.
		first.setChecked(firstFilterChecked);
		second.setChecked(secondFilterChecked);
		third.setChecked(thirdFilterChecked);
		fourth.setChecked(fourthFilterChecked);
		// Each paired listener gets the other box so that it can uncheck it.
		first.setOnCheckedChangeListener(new VerifiedFilterListener(this, second));
		second.setOnCheckedChangeListener(new NonVerifiedFilterListener(this, first));
		third.setOnCheckedChangeListener(new SelsadexFilterListener(this));
		fourth.setOnCheckedChangeListener(new SortByDistanceListener(this));
		SeekBar seekBar = (SeekBar) panel.findViewById(R.id.seekDistance);
		DistanceSeekBarListener distanceListener = new DistanceSeekBarListener(this,
				(XtrTextView) panel.findViewById(R.id.txtDistanceValue));
		seekBar.setMax(25);
		// The stored 999 stands for the end of the slider and maps back to 25; other values are
		// used as they are.
		seekBar.setProgress(distanceKm == 999 ? 25 : distanceKm);
		// Called by hand before the listener is attached, to show the label for the current value.
		distanceListener.onProgressChanged(seekBar, seekBar.getProgress(), false);
		seekBar.setOnSeekBarChangeListener(distanceListener);
		// Closing applies nothing, but changed flags stay set and are used by the next search.
		panel.findViewById(R.id.imgCloseFilter).setOnClickListener(new CloseFilterClickListener(this, layout));
		panel.findViewById(R.id.btnApplyFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				showLoader();
				// Apply clears the list and starts again from the first page with the flags now
				// set.
				searchAdapter.removeItems(searchItems);
				searchAdapter.notifyDataSetChanged();
				loadSearchItems();
			}
		});
		layout.setVisibility(View.VISIBLE);
	}

	public static boolean isValidEmail(String email) {
		// Null gives false; any other text must match the whole Android e-mail pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Sharing (hasEmailId): the doctor goes back to the sharing screen, after asking for an e-mail when it has none.
	 * Otherwise the item's detail screen opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchItem item = (SearchItem) searchAdapter.getItem(position);
		DeviceUtilities.closeSoftKeyBoard(view, getActivity());
		// The sharing path needs the hasEmailId argument, a Doctor item and a DoctorSearchFragment
		// parent.
		if (searchFilter.isHasEmailId() && item instanceof Doctor && dataListenerHolder != null) {
			if (DeviceUtilities.isNullOrEmpty(item.getEmail())) {
				View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_doctor_email, null);
				XtrCustomViewDialog dialog = XtrCustomViewDialog.newInstance();
				dialogView.findViewById(R.id.btnCancel).setOnClickListener(new CancelEmailClickListener(this, dialog));
				dialogView.findViewById(R.id.btnOk).setOnClickListener(new SaveEmailClickListener(this,
						(EditText) dialogView.findViewById(R.id.edtEmail), dialog, item));
				dialog.setCustomView(dialogView);
				dialog.show(getChildFragmentManager(), "DoctorEmail");
			} else {
				// A doctor who already has an e-mail goes straight back to the sharing listener.
				dataListenerHolder.getXtrShareDataListener().onDoctorSearch((Doctor) item);
				((XtrMasterScreen) activity).backPressed();
			}
			return;
		}
		((CoreSystemContext) context).setTransientSearchItemSearchDetail(item);
		SearchDetailFragment fragment = new SearchDetailFragment();
		Bundle args = new Bundle();
		args.putString("searchType", searchType);
		args.putString("from", fromScreen);
		args.putBoolean("isPraxifiedLab", searchFilter.isPraxifiedLab());
		// The parent must implement IParentFragmentController, or the cast fails.
		fragment.setArguments(args);
		((IParentFragmentController) getParentFragment()).switchBetweenNestedFragment(fragment);
	}

	/**
	 * Listener for the first filter box, paired with the second box that is passed in.
	 */
	private static final class VerifiedFilterListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		final CheckBox checkBox;

		VerifiedFilterListener(final SearchBaseFragment fragment,
							  final CheckBox cb) {
			this.fragment = fragment;
			this.checkBox = cb;
		}

		@Override
		public final void onCheckedChanged(final CompoundButton buttonView,
										   final boolean value) {
			// onFilterChanged runs before firstFilterChecked is updated, so it still sees the previous
			// value.
			fragment.onFilterChanged();
			fragment.firstFilterChecked = value;
			// The paired filter cannot be checked at the same time
			if (value && checkBox.isChecked()) {
				// Unchecking the other box fires its own listener, which clears its flag. For
				// example, checking the first box while the second is checked leaves first true
				// and second false.
				checkBox.setChecked(false);
			}
		}

		final SearchBaseFragment fragment;
	}

	/**
	 * Listener for the second filter box, paired with the first box that is passed in.
	 */
	private static final class NonVerifiedFilterListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		final SearchBaseFragment fragment;
		final CheckBox checkBox;

		NonVerifiedFilterListener(final SearchBaseFragment fragment, final CheckBox cb) {
			this.fragment = fragment;
			this.checkBox = cb;
		}

		@Override
		public final void onCheckedChanged(final CompoundButton buttonView,
										   final boolean value) {
			// onFilterChanged runs before secondFilterChecked is updated, so it still sees the
			// previous value.
			fragment.onFilterChanged();
			fragment.secondFilterChecked = value;
			// The paired filter cannot be checked at the same time
			if (value && checkBox.isChecked()) {
				// As in the first listener, the unchecked box's own listener then clears its flag.
				checkBox.setChecked(false);
			}
		}

	}

	/**
	 * Listener for the third filter box; it has no paired box.
	 */
	private static final class SelsadexFilterListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		SelsadexFilterListener(final SearchBaseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onCheckedChanged(final CompoundButton buttonView,
										   final boolean isChecked) {
			// Records the state only; unlike the paired filters, onFilterChanged is not called here.
			this.fragment.thirdFilterChecked = isChecked;
		}

		final SearchBaseFragment fragment;
	}

	/**
	 * Listener for the sort-by-distance box; its flag makes refreshSearchItem send "distance".
	 */
	private static final class SortByDistanceListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		final SearchBaseFragment fragment;

		SortByDistanceListener(final SearchBaseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onCheckedChanged(final CompoundButton buttonView,
										   final boolean isChecked) {
			// Records the state only; unlike the paired filters, onFilterChanged is not called here.
			fragment.fourthFilterChecked = isChecked;
		}
	}

	/**
	 * Turns slider progress into a distance on a 5 km grid and updates the label. For example, 3
	 * gives 5 and 17 gives 15, because 17 / 5 is 3. Only the maximum, 25, reaches 25 and becomes
	 * 999.
	 */
	private static final class DistanceSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

		final XtrTextView distanceLabel;

		DistanceSeekBarListener(final SearchBaseFragment fragment,
							 final XtrTextView distanceLabel) {
			this.fragment = fragment;
			this.distanceLabel = distanceLabel;
		}

		@Override
		public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			// Snap to steps of 5 km; 25 stands for "no limit" and is stored as 999
			if (progress < 5) {
				// Progress 0 gives 0 km, and 1 to 4 give 5 km.
				if (progress == 0 && progress >= 0) {
					fragment.distanceKm = 0;
				} else {
					fragment.distanceKm = 5;
				}
			} else {
				// Integer division floors before rounding, so progress 12 and 14 both give 10.
				fragment.distanceKm = 5 * Math.round(progress / 5);
			}
			if (fragment.distanceKm == 25) {
				fragment.distanceKm = 999;
				// A SeekBar clamps progress to its maximum, so 999 leaves the thumb at 25.
				seekBar.setProgress(fragment.distanceKm);
				distanceLabel.setText((new StringBuilder("25+ ")).append(
						fragment.getString(R.string.unit_km)).toString());
				return;
			} else {
				// The label is the number followed directly by the unit string.
				distanceLabel.setText((new StringBuilder()).append(
						fragment.distanceKm).append(
						fragment.getString(R.string.unit_km)).toString());
				// Writing the snapped value back moves the thumb onto the step and re-enters this
				// method, where a snapped value maps to itself.
				seekBar.setProgress(fragment.distanceKm);
				return;
			}
		}

		/**
		 * Both tracking callbacks are empty: the distance changes during dragging, not at its end.
		 */
		@Override
		public final void onStartTrackingTouch(final SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(final SeekBar seekBar) {
		}

		final SearchBaseFragment fragment;
	}

	/**
	 * Hides the filter panel without starting a search.
	 */
	private static final class CloseFilterClickListener implements android.view.View.OnClickListener {

		final RelativeLayout layout;

		CloseFilterClickListener(final SearchBaseFragment fragment,
							 final RelativeLayout layout) {
			this.fragment = fragment;
			this.layout = layout;
		}

		@Override
		public final void onClick(final View v) {
			// Hides the layout passed in; the fragment reference is held but not used.
			layout.setVisibility(View.GONE);
		}

		final SearchBaseFragment fragment;
	}

	/**
	 * Cancel button of the doctor e-mail dialog.
	 */
	private static final class CancelEmailClickListener
		implements android.view.View.OnClickListener
	{

		CancelEmailClickListener(SearchBaseFragment fragment, XtrCustomViewDialog dialog)
		{
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public final void onClick(View view)
		{
			// Closes the dialog without changing the fragment or any search item.
			dialog.dismiss();
		}

		final SearchBaseFragment fragment;
		final XtrCustomViewDialog dialog;
	}

	/**
	 * OK button of the doctor e-mail dialog: it checks the address and hands the doctor on.
	 */
	private static final class SaveEmailClickListener
		implements android.view.View.OnClickListener
	{

		SaveEmailClickListener(SearchBaseFragment fragment, EditText editEmail, XtrCustomViewDialog dialog, SearchItem item)
		{
			this.fragment = fragment;
			this.editEmail = editEmail;
			this.dialog = dialog;
			this.item = item;
		}

		@Override
		public final void onClick(View view)
		{
			String email = editEmail.getText().toString().trim();
			// Validation runs on the trimmed text; on failure the dialog stays open and only a toast
			// appears.
			if (!TextUtils.isEmpty(email) && SearchBaseFragment.isValidEmail(email))
			{
				// The e-mail is set on the result item itself before the doctor is sent to the
				// sharing listener.
				dialog.dismiss();
				((Doctor)item).setEmail(email);
				// dataListenerHolder cannot be null here, because onItemClick opens this dialog
				// only when it is set.
				fragment.dataListenerHolder.getXtrShareDataListener().onDoctorSearch((Doctor)item);
				((XtrMasterScreen)fragment.activity).backPressed();
				return;
			} else
			{
				// The toast uses the fragment's application context.
				DeviceUtilities.showToast(fragment.context, fragment.getString(R.string.EnterValidEmailAddress));
				return;
			}
		}

		final SearchBaseFragment fragment;
		final EditText editEmail;
		final XtrCustomViewDialog dialog;
		final SearchItem item;
	}

}
