package com.selsadex.observer;

import com.selsadex.subject.Action;

/** Told when a request on an object succeeds or fails. */
public interface XtrObjectNotifyListener {
    void notifyObjectOnSucess(Action action);

    void notifyObjectOnError(Action action);
}
