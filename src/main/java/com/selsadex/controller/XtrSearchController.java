/*
 * Searches either the server or locally held care-team doctors, depending on the XtrSearchFilter.
 * For a server search it builds a query string from the filter and sends a GET to the search
 * endpoint. It parses the reply into the SearchItem subclass chosen by the filter's search type
 * and reports the list to the subscribed XtrListObserver. addListView adds endless scrolling: the
 * scroll listener raises the filter's page number, sets loading and calls fetchFromServer again.
 * onResponse then appends that page to itemList, and onError rolls the page number back.
 * setXtrSearchFilter must come before fetchFromServer. The scroll listener reuses the activity
 * stored by the first fetch, and paging appends only after addItemList.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.model.CareTeam;
import com.selsadex.model.CareTeamList;
import com.selsadex.model.Doctor;
import com.selsadex.model.Hospital;
import com.selsadex.model.XtrSearchFilter;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.BloodBank;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains client side logic to call the search API end point to
 * fetch list of items such as Doctor/Hospital/Ambulance/BloodBank/Laboratory/Pharmacy,
 * or to filter the care team doctors held offline.
 * 
 * consumer is expected to call fetchFromServer.
 */
public class XtrSearchController extends XtrAPIRequestHandler implements
    XtrAPIRequestHandler.XtrAPIResponseListener {

  private static final String logTag = XtrSearchController.class
      .getSimpleName();

  private XtrSearchFilter searchFilter;
  private final String searchEndpoint = "search";
  private XtrListObserver listObserver;
  /**
   * The list that later pages are appended to; set through addItemList.
   */
  private ArrayList<SearchItem> itemList;


  /** for endless scrolling */
  private boolean loading = false;
  /**
   * Set only by a touch scroll, so the onScroll calls made during layout cannot start a page load
   * on their own.
   */
  private boolean userScrolled = false;
  private XtrListView listView;
  private Activity activity;
  private BaseAdapter adapter;

  public enum SEARCH_ITEMS_TYPE {
    BLOODBANK,
    DOCTOR,
    HOSPITAL,
    LABORATORY,
    PHARMACY,
    AMBULANCE
  }
  /**
   * Starts with searchType and appends each other parameter only when it has a value. Latitude or
   * longitude "0.0", specializationId "-1" and a visitTypeId or cityId of 0 are treated as unset.
   * Only city and name are URL-encoded, e.g. type DOCTOR, city "New York", pageNo "2" gives
   * "searchType=DOCTOR&city=New+York&pageNo=2". An encoding failure sends the parameter with an
   * empty value.
   */
  private String buildQueryString() {
    String query = "";

    if (searchFilter == null) {
      PrxLogger.e(logTag, "XtrSearchFilter should not be null ");
      return query;
    }

    // add search type
    query = "searchType=" + searchFilter.getSearchType();

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getCity())) {
      String city = "";
      try {
        city = URLEncoder.encode(searchFilter.getCity(), "Utf-8");
      } catch (Exception e) {
        city = "";
      }
      query += "&city=" + city;
    }
    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getDistance())) {
      query += "&distance=" + searchFilter.getDistance();
    }

    if(!DeviceUtilities.isNullOrEmpty(searchFilter.getEnterpriseCode())) {
      query = query +"&enterpriseCode="+searchFilter.getEnterpriseCode();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getLatitiude())
        && !searchFilter.getLatitiude().equalsIgnoreCase("0.0")) {
      query += "&latitude=" + searchFilter.getLatitiude();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getLocationId())) {
      query += "&locationId=" + searchFilter.getLocationId();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getLongitude())
        && !searchFilter.getLongitude().equalsIgnoreCase("0.0")) {
      query += "&longitude=" + searchFilter.getLongitude();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getName())) {
      String name = "";
      try {
        name = URLEncoder.encode(searchFilter.getName(), "Utf-8");
      } catch (Exception e) {
        name = "";
      }
      query += "&name=" + name;
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getSpecializationId()) && !searchFilter.getSpecializationId().equalsIgnoreCase("-1")) {
      query += "&specializationId=" + searchFilter.getSpecializationId();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getPageSize())) {
      query += "&pageSize=" + searchFilter.getPageSize();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getPageNo())) {
      query += "&pageNo=" + searchFilter.getPageNo();
    }

    if (searchFilter.isFltrSetForVerifiedNonVerified()) {
      query += "&isVerified=" + searchFilter.isVerified();
    }

    if (searchFilter.isFromSelsadex()) {
      query += "&isFromSelsadex=" + searchFilter.isFromSelsadex();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getGenderId())) {
      query += "&genderId=" + searchFilter.getGenderId();
    }

    if (!DeviceUtilities.isNullOrEmpty(searchFilter.getSortBy())) {
      query += "&sortBy=" + searchFilter.getSortBy();
    }

    if (searchFilter.getVisitTypeId() != 0) {
      query += "&visitTypeId=" + searchFilter.getVisitTypeId();
    }

    if (searchFilter.getCityId() != 0) {
      query += "&cityId=" + searchFilter.getCityId();
    }

    if(searchFilter.isPraxifiedLab()) {
      query += "&isPraxifiedLab=" + searchFilter.isPraxifiedLab();
    }
    return query;
  }

  @Override
  protected String getAPIAction() {
    return "location";
  }

  /**
   * fetch data from server or offline datastore depending upon
   * {@link XtrSearchFilter#isSearchFromDB()}
   */
  public void fetchFromServer(Activity activity) {
    this.activity = activity;

    // Server path: the reply arrives in onResponse or onError, since this object is passed as the
    // listener.
    if (!searchFilter.isSearchFromDB()) {
      GET(activity.getApplicationContext(), null, null, searchEndpoint,
          buildQueryString(), this);
    } else {
      XtrSearchFilter.DB_SEARCH_TYPE dbSearchType = searchFilter.getDBSearchType();
      ArrayList<SearchItem> searchItems = null;
      // Only CARE_TEAM_DOCTOR is handled; any other DB search type returns without notifying the
      // observer.
      switch (dbSearchType) {
      case CARE_TEAM_DOCTOR:
        // The doctors are copied into a new list, so the name filter never changes the list held
        // by the offline controller.
        searchItems = new ArrayList<SearchItem>(
            ((CareTeamList) searchFilter.getOfflineController())
                .getCareTeamDoctorList());

        if (!DeviceUtilities.isNullOrEmpty(searchFilter.getName())) {
          searchItems = new ArrayList<SearchItem>(filterItemsByName(
              searchFilter.getName(), searchItems));
        }

        notifyObserver(Action.SUCCESS, searchItems);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public void onResponse(String response, String reqMethod) {

    SearchItem maketype = null;
    // valueOf needs the search type to match a constant name exactly, including case; any other
    // string throws IllegalArgumentException.
    switch (SEARCH_ITEMS_TYPE.valueOf(searchFilter.getSearchType())) {
    case DOCTOR:
      maketype = new Doctor();
      break;
    case AMBULANCE:
      maketype = new Ambulance();
      break;
    case HOSPITAL:
      maketype = new Hospital();
      break;
    case BLOODBANK:
      maketype = new BloodBank();
      break;
    case LABORATORY:
      maketype = new Laboratory();
      break;
    case PHARMACY :
      maketype = new Pharmacy();
      break;
   }
    if(maketype == null){
      return;
    }
    List<SearchItem> items = maketype.parseJSONResponse(response);
    ArrayList<SearchItem> searchItem = new ArrayList<SearchItem>(items);

    PrxLogger.d(logTag, "doctor size : " + items.size());
    // Both flags are set only by the scroll listener, so this branch handles a page fetched by
    // scrolling. Other replies are sent as SUCCESS, which replaces the list.
    if (userScrolled && loading) {

      userScrolled = false;
      loading = false;

      // The flags are already cleared here, so the next scroll can request again even though this
      // page is dropped without a notification.
      if(itemList == null){
        PrxLogger.d(logTag, "itemList cant be null");
        return;
      }

      // Only the new page goes to the observer, as UPDATE, while itemList keeps the running total.
      itemList.addAll(itemList.size(), items);
      notifyObserver(Action.UPDATE, searchItem);
    } else {

      notifyObserver(Action.SUCCESS, searchItem);
    }
  }

  /**
   * Call this method to update the UI layers
   * 
   * @param action
   *          , refer the Action Class for the type of actions
   * @param list
   *          , list to be updated
   */
  private void notifyObserver(Action action, ArrayList<SearchItem> list) {
    if (listObserver != null) {
      listObserver.updateOnChangeInList(list, action, 0L);
    }
  }

  @Override
  public void onError(VolleyError error) {
    // A failed paging request lowers pageNo by one, e.g. "3" back to "2", so the next scroll asks
    // for the same page again.
    if (loading) {
      loading = false;
      userScrolled = false;
      searchFilter.setPageNo(String.valueOf(Integer.parseInt(searchFilter.getPageNo()) - 1));
    }
    if (listObserver != null) {
      listObserver.updateOnChangeInList(null, Action.ERROR, 0L);
    }
    if (error != null) {
      PrxLogger.d(logTag, "err : " + error.getMessage());
    } else {
      PrxLogger.d(logTag, "err : not define");
    }
  }

  public void setXtrSearchFilter(XtrSearchFilter filter) {
    searchFilter = filter;
  }

  /**
   * subscribe Activity to get notified in case of any change in the list
   */
  public void subscribed(XtrListObserver observer) {
    this.listObserver = observer;
  }

  /**
   * unsubscribe activity from receiving the notification
   */
  public void unSubscribed() {
    this.listObserver = null;
  }

  public void addListView(XtrListView listView, Context context) {
    if (listView == null) {
      throw new NullPointerException("ListView can't be null");
    }
    this.listView = listView;
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
          if (!userScrolled) {
            userScrolled = true;

          }
        }
      }

      @Override
      public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Paging needs both pageSize and pageNo; local DB searches never page.
        if (null != searchFilter && !TextUtils.isEmpty(searchFilter.getPageSize()) && !TextUtils.isEmpty(searchFilter.getPageNo())) {
          if (searchFilter.isSearchFromDB()) {
            return;
          }
          // Loads the next page once the items below the visible window are fewer than one page,
          // e.g. total 20, first 8, visible 6 leaves 6, which is below a pageSize of 10.
          if ((totalItemCount - (firstVisibleItem + visibleItemCount)) < Integer.parseInt(searchFilter.getPageSize())) {
            // loading blocks a second request while one is in flight, and it is cleared only in
            // onResponse or onError.
            if (userScrolled && !loading) {
              searchFilter.setPageNo(String.valueOf(Integer.parseInt(searchFilter.getPageNo()) + 1));
              loading = true;
              fetchFromServer(activity);
            }
          }
        }
      }

    });
  }

  public void addItemList(ArrayList<SearchItem> newItemList) {
    this.itemList = newItemList;
  }

  public void setAdapter(BaseAdapter adapter) {
    this.adapter = adapter;
  }
  /**
   * filter the list by name; care team items are matched by first and last name.
   * @param searchStr
   * @param items
   * @return
   */
  private static List<SearchItem> filterItemsByName(String searchStr,
      List<SearchItem> items) {
    List<SearchItem> filteredList = new ArrayList<SearchItem>();
    if (searchStr != null) {
      for (int ctr = 0; ctr < items.size(); ctr++) {
        SearchItem searchItem = items.get(ctr);
        String nameStr = "";
        if(searchItem instanceof CareTeam ) {
          nameStr = nameStr + ((CareTeam) searchItem).getFname();
          nameStr = nameStr + " " + ((CareTeam) searchItem).getLname();
        } else {
          nameStr = searchItem.getName();
        }
          if (!DeviceUtilities.isNullOrEmpty(nameStr)
              && nameStr.toLowerCase().contains(searchStr.toLowerCase())) {
              filteredList.add(searchItem);
          }
      }
    }
    return filteredList;
  }
}
