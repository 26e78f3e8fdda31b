/*
 * Shows the settings screen with a back button and two rows: change password, which swaps a
 * SetNewPasswordFragment into the parent container, and sign out, which passes the current
 * activity to SessionManager.logOut. Views are found in onCreateView, and the helpers and click
 * listeners are attached in onActivityCreated, which runs after it.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.BaseFragment;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.SessionManager;
import com.selsadex.xtremum.R;

public class SettingsFragment extends BaseFragment implements View.OnClickListener
{
    /*Screen components*/
    private TextView headerText;
    private ImageButton backButton;
    private LinearLayout changePasswordLayout, signOutLayout;

    /*Helper classes*/
    private Context context;
    private SessionManager sessionManager;
    private SharedPreferenceManager preferenceManager;

    public SettingsFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        changePasswordLayout = (LinearLayout) view.findViewById(R.id.lnrChangePassword);
        signOutLayout = (LinearLayout) view.findViewById(R.id.lnrSignOut);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        backButton = (ImageButton) view.findViewById(R.id.imgLeft);
        backButton.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        sessionManager = SessionManager.getSessionManagerInstance(context);
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(context);
        // Listeners are attached only after sessionManager is set, so a sign-out tap always finds
        // it initialised.
        backButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        signOutLayout.setOnClickListener(this);
        headerText.setText(getString(R.string.settings_screen_header));
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();

        if(id == R.id.lnrChangePassword)
        {
            // The cast requires this fragment to be nested inside a ProfileContainerFragment; with
            // any other parent, or none, this line throws instead of switching screens.
            SetNewPasswordFragment setPasswordFragment = new SetNewPasswordFragment();
            ((ProfileContainerFragment) getParentFragment()).switchBetweenNestedFragment(setPasswordFragment);
        }
        else if(id == R.id.lnrSignOut)
        {
            // Passes the current activity and a null second argument; everything that follows
            // sign-out is left to SessionManager.
            sessionManager.logOut(getActivity(), null);
        }
        else if(id == R.id.imgLeft)
        {
            getActivity().onBackPressed();
        }
    }
}
