/*
 * Hosts the profile tab's stack of child screens in frmChildContainer, starting with
 * ProfileFragment. Each screen is tagged with its toString value, the tag is recorded in the
 * XtrMasterScreen's profileBackStack, and the transaction joins the child back stack.
 * switchBetweenNestedFragment hides the current top screen and adds the new one over it, so the
 * hidden screen keeps its views and state.
 */
package com.selsadex.xtremum.fragment;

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

public class ProfileContainerFragment extends BaseFragment {

	private int containerId;

	public ProfileContainerFragment() {
		// Empty constructor required for Fragment subclasses
	}

	public ProfileContainerFragment(int containerId) {
		this.containerId = containerId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.fragment_home_container, container, false);
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// A non-null savedInstanceState means the child manager restores ProfileFragment by
		// itself, so adding it here again would stack a duplicate.
		if (contentView.findViewById(R.id.frmChildContainer) != null && savedInstanceState == null) {

			ProfileFragment profile = new ProfileFragment();

			String fragmentTag = profile.toString();
			((XtrMasterScreen) activity).profileBackStack.add(fragmentTag);

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

			transaction.add(R.id.frmChildContainer, profile, fragmentTag);
			transaction.addToBackStack(fragmentTag);
			transaction.commit();
		}
	}

	public void switchBetweenNestedFragment(Fragment fragment) {

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		// The cast requires every pushed fragment to be a BaseFragment. LEFT_RIGHT selects the
		// left-right animation set, and any other animation type selects the up-down set.
		if (((BaseFragment) fragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT)
		{
			transaction.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right,
					R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);
		}
		else
		{
			transaction.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down,
					R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);
		}

		// Hide the fragment currently on top of the back stack
		if (!((XtrMasterScreen) activity).profileBackStack.isEmpty())
		{
			Fragment previousFragment = getChildFragmentManager()
					.findFragmentByTag(((XtrMasterScreen) activity).profileBackStack.peek());

			if (previousFragment != null)
			{
				// Hiding instead of replacing keeps the previous screen alive, so popping the back
				// stack shows it again as it was.
				transaction.hide(previousFragment);
			}
		}
		// One tag names the fragment, its profileBackStack entry and its back-stack entry, so a
		// later push can find it through findFragmentByTag.
		String fragmentTag = fragment.toString();
		((XtrMasterScreen) activity).profileBackStack.add(fragmentTag);
		transaction.add(R.id.frmChildContainer, fragment, fragmentTag);
		transaction.addToBackStack(fragmentTag);
		transaction.commit();
	}
}
