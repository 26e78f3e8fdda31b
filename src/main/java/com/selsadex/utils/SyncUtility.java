package com.selsadex.utils;

import android.content.Context;

import com.selsadex.model.Member;

/** Sends locally changed data to the server. */
public class SyncUtility {

    /** Sends the member's basic profile (name, gender, marital status, birth date ...) to the server. */
    public static void sendFamilyProfile(Context context, Member member) {
        member.updateBasicInfo(context.getApplicationContext(), null);
    }
}
