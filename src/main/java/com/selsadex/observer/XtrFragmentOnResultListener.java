package com.selsadex.observer;

import android.content.Intent;

/** A fragment that takes the activity result its host received. */
public interface XtrFragmentOnResultListener {
    void onActivityFragmentResult(int requestCode, int resultCode, Intent data);
}
