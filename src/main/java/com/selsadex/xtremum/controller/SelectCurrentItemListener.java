/*
 * Callback for telling a listener which item index to select.
 */
package com.selsadex.xtremum.controller;

public interface SelectCurrentItemListener {
    void setCurrentItem(int item);
}
