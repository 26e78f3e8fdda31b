/*
 * First step of adding a family member: two rows ask whether the member has an MRN number. Picking
 * either builds an AddFamilyDetailsFragment with that answer and has the parent
 * MyFamilyContainerFragment swap it in. onCreateView inflates the layout and hides the subtitle
 * and verified icon in both rows; onActivityCreated sets the row titles, hides the master screen's
 * add button and attaches the click listener. Header actions are sent to this fragment, and onBack
 * hands back navigation to XtrMasterScreen.backPressed.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

public class AddFamilyMemberFragment extends FamilyDetailsBaseFragment implements View.OnClickListener {
	
	private Context appContext;
	private Activity hostActivity;
	private RelativeLayout withMrnRow;
	private RelativeLayout withoutMrnRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		appContext = getActivity().getApplicationContext();
		hostActivity=getActivity();
		contentView = inflater.inflate(R.layout.fragment_addfamily_member, container, false);
		headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
		headerView.setActionListener(this);
		withMrnRow = (RelativeLayout) contentView.findViewById(R.id.rltWithMRN);
		withoutMrnRow = (RelativeLayout) contentView.findViewById(R.id.rltWithoutMRN);
		// Both rows reuse one row layout, so the subtitle and verified icon that this screen does
		// not use are hidden in each.
		withMrnRow.findViewById(R.id.txtSubTitle1).setVisibility(View.GONE);
		withMrnRow.findViewById(R.id.imgVerified).setVisibility(View.GONE);
		withoutMrnRow.findViewById(R.id.txtSubTitle1).setVisibility(View.GONE);
		withoutMrnRow.findViewById(R.id.imgVerified).setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((XtrMasterScreen)getActivity()).getAddImageButton().setVisibility(View.GONE);
		XtrTextView withTitle=(XtrTextView)withMrnRow.findViewById(R.id.txtTitleName);
		withTitle.setText(hostActivity.getString(R.string.ihavemrnnumber));
		XtrTextView withoutTitle=(XtrTextView)withoutMrnRow.findViewById(R.id.txtTitleName);
		withoutTitle.setText(hostActivity.getString(R.string.idonthavemrnnumber));
		withMrnRow.setOnClickListener(this);
		withoutMrnRow.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.rltWithoutMRN||view.getId()==R.id.rltWithMRN){
			boolean hasMRN=view.getId()==R.id.rltWithMRN?true:false;
			AddFamilyDetailsFragment addFamilyDetailsFragment=new AddFamilyDetailsFragment(hasMRN);
			// Relies on this fragment being nested in a MyFamilyContainerFragment, which performs
			// the swap.
			MyFamilyContainerFragment myFamilyContainerFragment=(MyFamilyContainerFragment)getParentFragment();
			myFamilyContainerFragment.switchBetweenNestedFragment(addFamilyDetailsFragment);

		}
	}

	/**
	 * Back from the header goes to the master screen's own back handling.
	 */
	@Override
	public void onBack() {
	((XtrMasterScreen)hostActivity).backPressed();
		
	}

}
