package com.selsadex.xtremum.controller;

import android.support.v4.app.Fragment;

/** A container fragment that shows nested fragments in its own child stack. */
public interface IParentFragmentController {
	void switchBetweenNestedFragment(Fragment fragment);

	void switchBetweenNestedFragment(Fragment fragment, String tag, boolean flag);
}
