package com.selsadex.xtremum.fragment;

import android.view.View;

import com.selsadex.controller.XtrCustomViewDialog;

final class SearchBaseFragment$7
	implements android.view.View.OnClickListener
{

	SearchBaseFragment$7(SearchBaseFragment fragment, XtrCustomViewDialog dialog)
	{
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		// Closes the dialog without changing the fragment or any search item.
		dialog.dismiss();
	}

	final SearchBaseFragment fragment;
	final XtrCustomViewDialog dialog;
}
