package com.selsadex.observer;

import com.selsadex.model.PatientTestPackage;

import java.util.ArrayList;

/** Observer of a patient's test package list. */
public interface TestPackageListObserver {
    void updateChangeInTestPackageList(ArrayList<PatientTestPackage> list, int count);
}
