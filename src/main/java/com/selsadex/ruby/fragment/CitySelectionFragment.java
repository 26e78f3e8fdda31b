/*
 * Decides where to go once a city has been chosen, based on what hosts the fragment. A first-run
 * pick goes on to login, a pick made for another screen reports back and pops, and any other host
 * switches to doctor search.
 */
package com.selsadex.ruby.fragment;

import android.app.Activity;
import android.content.Intent;

import com.selsadex.xtremum.CitySelectionActivity;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IActivityFragmentController;
import com.selsadex.xtremum.fragment.DoctorSearchFragment;
import com.selsadex.xtremum.fragment.HomeContainerFragment;

public class CitySelectionFragment extends
		com.selsadex.xtremum.fragment.CitySelectionFragment
{
	public CitySelectionFragment() {
		super();
	}

	public CitySelectionFragment(String fromWhichScreen) {
		super(fromWhichScreen);
	}

	@Override
	public void redirectToNextScreen() {

		hideKeyboard();
		if (getActivity() instanceof CitySelectionActivity) {

			// LoginActivity is named as a string under the running app's package. CLEAR_TOP with
			// NEW_TASK, followed by finish, leaves login on top with this screen closed.
			Intent intent = new Intent();
			intent.setClassName(context,
					context.getPackageName() + ".LoginActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();

		} else if (getActivity() instanceof XtrMasterScreen) {
			// Both returning branches need a target fragment set by the caller. It receives
			// RESULT_OK with no data and its own request code before this screen is popped.
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, null);
			getActivity().onBackPressed();
		} else if (getParentFragment() != null
				&& getParentFragment() instanceof HomeContainerFragment) {
			getTargetFragment().onActivityResult(getTargetRequestCode(),
					Activity.RESULT_OK, null);
			getActivity().onBackPressed();
		} else {
			DoctorSearchFragment doctorSearchFragment = new DoctorSearchFragment();
			// The host activity must implement IActivityFragmentController or this cast throws.
			IActivityFragmentController menuHandler = (IActivityFragmentController) getActivity();
			menuHandler.switchFragment(doctorSearchFragment);
		}

	}
}
