package com.selsadex.subject;

import com.selsadex.observer.XtrListObserver;

import java.util.ArrayList;

/** A list that notifies its observers of changes. */
public interface XtrListSubject {
    void subscribe(XtrListObserver observer);

    void unsubscribe(XtrListObserver observer);

    void notifyChangeInList(ArrayList<?> list, Action action);
}
