package com.selsadex.xtremum.controller;

import com.selsadex.model.FacebookFeed;

import java.util.ArrayList;

/** Receives the feeds LoadFacebookFeed has fetched. */
public interface OnFacebookFeedLoadListener {
	void onFacebookFeedLoad(ArrayList<FacebookFeed> feeds);
}
