package com.selsadex.observer;

/** Observer of a member's property and profile image changes. */
public interface MemberPropertyObserver {
    void updateMemberPropertyChange(String property, String oldValue, String newValue);

    void updateMemberProfileImage(byte[] image);
}
