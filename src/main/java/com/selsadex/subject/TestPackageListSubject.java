/*
 * Publishes a patient's test package list and a count to observers added by subscribe, until
 * unsubscribe removes them.
 */
package com.selsadex.subject;

import com.selsadex.model.PatientTestPackage;
import com.selsadex.observer.TestPackageListObserver;

import java.util.ArrayList;

/** A test package list that notifies its observers. */
public interface TestPackageListSubject {
    void subscribe(TestPackageListObserver observer);

    void unsubscribe(TestPackageListObserver observer);

    void notifyChangeInTestPackageList(ArrayList<PatientTestPackage> list, int count);
}
