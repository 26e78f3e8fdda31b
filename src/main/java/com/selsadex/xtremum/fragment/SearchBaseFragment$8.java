package com.selsadex.xtremum.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.model.Doctor;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

final class SearchBaseFragment$8
	implements android.view.View.OnClickListener
{

	SearchBaseFragment$8(SearchBaseFragment fragment, EditText editEmail, XtrCustomViewDialog dialog, SearchItem item)
	{
		this.fragment = fragment;
		this.editEmail = editEmail;
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public final void onClick(View view)
	{
		String email = editEmail.getText().toString().trim();
		// Validation runs on the trimmed text; on failure the dialog stays open and only a toast
		// appears.
		if (!TextUtils.isEmpty(email) && SearchBaseFragment.isValidEmail(email))
		{
			dialog.dismiss();
			((Doctor)item).setEmail(email);
			fragment.dataListenerHolder.getXtrShareDataListener().onDoctorSearch((Doctor)item);
			((XtrMasterScreen)fragment.activity).backPressed();
			return;
		} else
		{
			DeviceUtilities.showToast(fragment.context, fragment.getString(R.string.EnterValidEmailAddress));
			return;
		}
	}

	final SearchBaseFragment fragment;
	final EditText editEmail;
	final XtrCustomViewDialog dialog;
	final SearchItem item;
}
