/*
 * Hosts the care team screens as nested fragments inside frmChildContainer, keeping the activity's
 * careTeamBackStack in step with its child back stack. On first creation it adds a
 * CareTeamTabsFragment. Later screens arrive through switchBetweenNestedFragment, which picks an
 * animation set from the child's animation type and hides the child under the tag
 * careTeamBackStack.peek() returns. It then records the new child's tag and adds the child under
 * it.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class CareTeamContainerFragment extends BaseFragment implements
	IParentFragmentController {
private int position;

/**
 * Instantiates a new care team container fragment.
 */
public CareTeamContainerFragment() {
}

/**
 * Instantiates a new care team container fragment.
 *
 * @param position
 *            the position
 */
@SuppressLint("ValidFragment")
public CareTeamContainerFragment(int position) {
	super();
	this.position = position;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// contentView is inherited and read again in onActivityCreated.
	contentView = inflater.inflate(R.layout.fragment_home_container,
			container, false);
	return contentView;
}

@Override
public void onStart() {
	super.onStart();
}

@Override
public void onResume() {
	super.onResume();
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	if (contentView.findViewById(R.id.frmChildContainer) != null) {
		// Only with no saved state: after recreation, the child fragment manager restores its own
		// children, so adding here again would stack a second tabs fragment.
		if (savedInstanceState == null) {
			CareTeamTabsFragment childFragment = new CareTeamTabsFragment();
			// The toString() value serves as the tag both in the transaction and in
			// careTeamBackStack, so findFragmentByTag can later locate this fragment.
			String tag = childFragment.toString();
			((XtrMasterScreen) activity).careTeamBackStack.add(tag);
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.frmChildContainer, childFragment,
							tag).addToBackStack(tag).commit();
		}
	}
}

@Override
public void switchBetweenNestedFragment(Fragment childFragment) {
	FragmentTransaction transaction = getChildFragmentManager()
			.beginTransaction();
	// The cast requires every child to be a BaseFragment. LEFT_RIGHT gets the horizontal
	// animations, and every other type gets the up-down set.
	if (((BaseFragment) childFragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
		transaction.setCustomAnimations(R.anim.frag_enter_left_right,
				R.anim.frag_exit_left_right,
				R.anim.frag_pop_enter_left_right,
				R.anim.frag_pop_exit_left_right);
	} else {
		transaction.setCustomAnimations(R.anim.frag_enter_up_down,
				R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down,
				R.anim.frag_pop_exit_up_down);
	}
	// hide the fragment currently on top of the care team stack
	if (!((XtrMasterScreen) activity).careTeamBackStack.isEmpty()) {
		Fragment currentFragment = getChildFragmentManager()
				.findFragmentByTag(
						((XtrMasterScreen) activity).careTeamBackStack
								.peek());
		if (currentFragment != null) {
			// Hiding instead of removing keeps the previous child's views and state for when the
			// back stack pops.
			transaction.hide(currentFragment);
		}
	}
	String tag = childFragment.toString();
	
	((XtrMasterScreen) activity).careTeamBackStack.add(tag);
	transaction.add(R.id.frmChildContainer, childFragment, tag);
	transaction.addToBackStack(tag);
	transaction.commit();
}

@Override
public void switchBetweenNestedFragment(Fragment fragment, String tag,
		boolean remoteCall) {
}
}
