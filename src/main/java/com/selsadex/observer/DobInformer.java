package com.selsadex.observer;

/** Receives the age or date of birth worked out from the other. */
public interface DobInformer {
    enum AGE_TYPE {
        AGE, DOB
    }

    void update(AGE_TYPE type, Object value);
}
