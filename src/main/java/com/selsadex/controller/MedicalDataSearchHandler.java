package com.selsadex.controller;

import android.content.Context;

import java.util.ArrayList;

/**
 * Used to get all the data required to search and populate the view.
 *
 */
public interface MedicalDataSearchHandler {

    /**
     * Implement the method in your class.
     *
     * @param context the activity context
     * @param searchCriteria the search string entered by user
     * @return an arraylist of all the data objects that should be populated in a ListView
     * after filtering happens.
     */
    public ArrayList<? extends Object> fetchMedicalData(Context context, String searchCriteria);
}
