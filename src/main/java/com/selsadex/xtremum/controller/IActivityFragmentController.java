package com.selsadex.xtremum.controller;

import android.support.v4.app.Fragment;

/** An activity that shows fragments over its own content. */
public interface IActivityFragmentController {
	void switchFragment(Fragment fragment);
}
