/*
 * Shows one full image card. newInstance stores a drawable resource id in the arguments,
 * onCreateView inflates the layout and finds the image view, and onActivityCreated reads the id
 * back and sets it on that view.
 */
package com.selsadex.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.BaseFragment;
import com.selsadex.R;

public class IntroCardsFragment extends BaseFragment implements View.OnClickListener 
{
	
	
	private ImageView imageView;
	
	private int imageId;

	/**
	 * The id travels in the fragment arguments, so the platform keeps it when the fragment is
	 * re-created.
	 */
	public static IntroCardsFragment newInstance(int imageId) 
	{
		IntroCardsFragment introCardFragment = new IntroCardsFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("imageId", imageId);
		introCardFragment.setArguments(bundle);
		
		return introCardFragment;
	}
	
	@Override		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		View  view = inflater.inflate(R.layout.fragment_intro_cards, container, false);
		imageView = (ImageView) view.findViewById(R.id.imgBg);
		
		return view;
	}

	@Override
	public void onStart() 
    {
    	super.onStart();
    }
	
	@Override
	public void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
		
		activity = getActivity();
		
		bundle = getArguments();
		
		// Read here, after onCreateView, so imageView already exists when the image is set.
		imageId = bundle.getInt("imageId");
		
		imageView.setImageResource(imageId);
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
	 
	/**
	 * On click listener  
	 */
	@Override
	public void onClick(View v) 
	{
	
	}
}
