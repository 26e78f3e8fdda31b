package com.selsadex.model;

/**
 * The listener interface for receiving XtrOnFilterSelected events. The class
 * that is interested in processing a XtrOnFilterSelected event implements this
 * interface, and the object created with that class is registered with a
 * component using the component's
 * <code>addXtrOnFilterSelectedListener<code> method. When
 * the XtrOnFilterSelected event occurs, that object's appropriate
 * method is invoked.
 * 
 * 
 */
public interface XtrOnFilterSelectedListener {

    /**
     * Fires when any filter is selected
     * @param query the selected filter
     */
    public void onFilterSelected(String query);
}
