package com.selsadex.observer;

/**
 * This is an interface for Dialog Close Listeners
 */
public interface DialogCloseListener {

    /**
     * Which button or action dismissed the dialog; passed to closeAlert.
     */
    public enum DialogEvent {
        CANCEL, YES, NO
    }

    /**
     * @param event
     *            The event that closed the dialog
     */
    public void closeAlert(DialogEvent event, int type);

}
