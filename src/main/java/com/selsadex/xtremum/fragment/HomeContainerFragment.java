/*
 * Hosts the home tab's stack of nested screens inside R.id.frmChildContainer. On first creation it
 * builds HomeFragment by reflection and adds it as the root screen. Later screens come through
 * switchBetweenNestedFragment, which hides the screen named by the top tag and adds the new one.
 * Every added fragment's tag is pushed onto the activity's homeBackStack, whose top entry these
 * methods treat as the visible screen.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsadex.BaseFragment;
import com.selsadex.PrxLogger;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

public class HomeContainerFragment extends BaseFragment implements IParentFragmentController {
    private int index;
    private Context appContext;

    public HomeContainerFragment() {

    }

    public HomeContainerFragment(int index) {
        this.index = index;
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


        //Set the Context
        appContext = getActivity().getApplicationContext();

        // Requiring no saved state stops the root from being added a second time after recreation,
        // when the child fragment manager restores its own fragments.
        if (contentView.findViewById(R.id.frmChildContainer) != null && savedInstanceState == null) {
            try {
                // HomeFragment is loaded by name from the app's own package
                Fragment firstFragment = (Fragment) Class.forName(appContext.getPackageName() + ".fragment.HomeFragment").getConstructor().newInstance();
                // The fragment's toString serves as both its tag and its back-stack name, and the
                // same string is pushed onto homeBackStack so later switches can find this
                // fragment by tag.
                String backStackTag = firstFragment.toString();
                getChildFragmentManager().beginTransaction().add(R.id.frmChildContainer, firstFragment, backStackTag).addToBackStack(backStackTag).commit();
                ((XtrMasterScreen) activity).homeBackStack.add(backStackTag);
            } catch (Exception e) {
                // On failure the error is logged and the container stays empty.
                PrxLogger.e("HomeContainerFragment", "Could not add the first home fragment", e);
            }


        }
    }

    /**
     * This overload does nothing here; only the one-argument version switches screens.
     */
    @Override
    public void switchBetweenNestedFragment(Fragment fragment, String fragmentName, boolean isHide) {
    }


    @Override
    public void switchBetweenNestedFragment(Fragment fragment) {


        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();


        // LEFT_RIGHT fragments get the horizontal animation set and every other type gets the
        // vertical one; the cast requires the fragment to be a BaseFragment.
        if(((BaseFragment) fragment).getAnimationType() == TransitionAnimation.LEFT_RIGHT)
            fragmentTransaction.setCustomAnimations(R.anim.frag_enter_left_right, R.anim.frag_exit_left_right, R.anim.frag_pop_enter_left_right, R.anim.frag_pop_exit_left_right);
        else
            fragmentTransaction.setCustomAnimations(R.anim.frag_enter_up_down, R.anim.frag_exit_up_down,R.anim.frag_pop_enter_up_down, R.anim.frag_pop_exit_up_down);

        // The screen below is hidden rather than replaced, so its view and state stay alive under
        // the new one.
        if(!((XtrMasterScreen) activity).homeBackStack.isEmpty()) {
            Fragment hideFragment = getChildFragmentManager().findFragmentByTag(((XtrMasterScreen) activity).homeBackStack.peek());
            if(hideFragment != null)
            fragmentTransaction.hide(hideFragment);
        }

        String backStackTag = fragment.toString();

        ((XtrMasterScreen) activity).homeBackStack.add(backStackTag);
        fragmentTransaction.add(R.id.frmChildContainer, fragment, backStackTag);
        // Adding to the back stack lets Back reverse both the hide and the add, using the pop
        // animations set above.
        fragmentTransaction.addToBackStack(backStackTag);

        fragmentTransaction.commit();

    }
}
