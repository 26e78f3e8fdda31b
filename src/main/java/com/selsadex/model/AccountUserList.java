/*
 * Requests account data from the server with a location flag, logs the reply, and hands parsed
 * AccountUser objects to the inherited searchNotifier when one is set. It reports "users" as its
 * API action and keeps a list of observers for subscription. notifyChangeInList is empty, so
 * subscribers receive no calls from here.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.XtrListSubject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountUserList extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener, XtrListSubject {

    private long accountId;
    private ArrayList<XtrListObserver> observers;
    private Context context;
    private String apiAction3 = "users";
    private String logTag = "AccountUserList";

    ArrayList<AccountUser> accountUsers = null;

    public AccountUserList(Context context) {
        this.context = context;
        observers = new ArrayList<XtrListObserver>();
        accountUsers = new ArrayList<AccountUser>();
    }


    /**
     * Stores the account id and starts the fetch at once; the reply arrives later through
     * onResponse, because this object is its own listener.
     */
    public void init(long accountId) {
        this.accountId = accountId;
        fetchFromServer(accountId);
    }

    public void fetchFromServer(long accountId) {
        String filterParams = "getLocationInfo=true";
        GET(context, "account", null, null, filterParams, this);
    }

    @Override
    protected String getAPIAction() {
        return this.apiAction3;
    }

    @Override
    public void subscribe(XtrListObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unsubscribe(XtrListObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyChangeInList(ArrayList<?> list, Action action) {

    }

    @Override
    public void onResponse(String response, String loadFactor) {

        PrxLogger.i(logTag, "Account Users Response =" + response);
        try {
            // The reply is parsed here only to log the element count; a reply that is not an array
            // is logged as a stack trace, and handling continues.
            JSONArray replyArray = new JSONArray(response);
            PrxLogger.i("Json Array Count", "replyArray =" + replyArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null or blank replies are skipped; parseJSONResponse on a fresh AccountUser turns the
        // text into users.
        if (response != null && response.trim().length() > 0) {
            if (searchNotifier != null) {
                searchNotifier.notify(new AccountUser().parseJSONResponse(response));
            }
        }
    }

    @Override
    public void onError(VolleyError error) {

    }
}
