/*
 * Receives a changed list, the action that changed it, and an id.
 */
package com.selsadex.observer;

import com.selsadex.subject.Action;

import java.util.ArrayList;

/** Observer of an XtrListSubject. */
public interface XtrListObserver {
    void updateOnChangeInList(ArrayList<?> list, Action action, long id);
}
