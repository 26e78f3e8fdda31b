/*
 * Lists shareable record categories, each carrying a fixed integer tag from 0 to 6.
 */
package com.selsadex.model;

public enum SharingItems {
    MEDICATION(0),
    HEALTH_TRENDS(1),
    PROBLEM(2),
    ALLERGY(3),
    LABTEST(4),
   RADIOLOGY(5),
    DOCUMENT(6);

    int tag;
    private SharingItems(int itemTag) {
        this.tag = itemTag;
    }

    public final int getTag() {
        return tag;
    }
}
