/*
 * Acts as a parent fragment for the share tab, holding a child fragment stack. It starts with
 * ShareFragment and adds further fragments on top of it. Every child it adds is tagged with its
 * toString() value and recorded in the host XtrMasterScreen's shareBackStack as well as the child
 * back stack. The host activity must therefore be an XtrMasterScreen.
 */
package com.selsadex.xtremum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.model.Member;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.xtremum.controller.IParentFragmentController;
import com.selsadex.xtremum.fragment.ShareFragment;

public class ShareFragmentContainer extends BaseFragment implements IParentFragmentController {

    private Member selectedMember;
    private int position;
    /**
     * Only this constructor sets the UP_DOWN transition. The position constructor leaves the
     * animation type unset.
     */
    public ShareFragmentContainer() {
        setAnimationType(TransitionAnimation.UP_DOWN);
    }

    public ShareFragmentContainer( int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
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
        // Adds ShareFragment only on first creation, since a restored state already contains it.
        // Its tag goes onto shareBackStack before the commit, so the later peek in
        // switchBetweenNestedFragment can find it.
        if (contentView.findViewById(R.id.frmChildContainer) != null) {
            if (savedInstanceState == null) {
                ShareFragment shareFragment = new ShareFragment();
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                String tag = shareFragment.toString();
                ((XtrMasterScreen)activity).shareBackStack.add(tag);
                ft.add(R.id.frmChildContainer, shareFragment, tag).addToBackStack(tag);
                ft.commit();
            }
        }
    }

    public Member getSelectedMember() {
        return selectedMember;
    }

    public void setSelectedMember(Member selectedMember) {
        this.selectedMember = selectedMember;
    }

    @Override
    public void switchBetweenNestedFragment(Fragment fragment, String tag, boolean flag) {
        switchBetweenNestedFragment(fragment);
    }

    @Override
    public void switchBetweenNestedFragment(Fragment fragmentToBeAttached)
    {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The fragment to add must be a BaseFragment, since the cast reads its animation type.
        // LEFT_RIGHT gets the sideways animation set, and every other type gets the vertical set.
        if(((BaseFragment)fragmentToBeAttached).getAnimationType() == TransitionAnimation.LEFT_RIGHT) {
            ft.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);
        }
        else {
            ft.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down, R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);
        }
        // Hides, instead of removing, the fragment registered under the tag that
        // shareBackStack.peek() returns. A back-stack pop can then show it again with its state
        // intact.
        Fragment currentSelectedFragment = getChildFragmentManager().findFragmentByTag(((XtrMasterScreen)activity).shareBackStack.peek());
        if(currentSelectedFragment != null)
            ft.hide(currentSelectedFragment);
        String tag = fragmentToBeAttached.toString();
        ((XtrMasterScreen)activity).shareBackStack.add(tag);
        ft.add(R.id.frmChildContainer, fragmentToBeAttached, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }
}
