package com.selsadex.subject;

import com.selsadex.observer.MemberPropertyObserver;

/** A member whose property and image changes are observed. */
public interface MemberPropertySubject {
    void subscribe(MemberPropertyObserver observer);

    void unsubscribe(MemberPropertyObserver observer);

    void notifyMemberPropertyChange(String property, String oldValue, String newValue);

    void notifyImageByteChange(byte[] image);
}
