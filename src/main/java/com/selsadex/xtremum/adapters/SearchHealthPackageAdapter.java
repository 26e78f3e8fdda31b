/*
 * Lists health packages, each row splitting the package name into a title and a description and
 * showing the price, with a book button that advances the enclosing lab order flow. The list
 * starts empty and is replaced through setHealthPackagesList.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsadex.model.HealthPackages;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class SearchHealthPackageAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Expected to sit two fragment levels below a LabOrderFragmentContainer, because the book
	 * button casts its grandparent fragment to that type.
	 */
	private Fragment fragment;
	private Context context;
	private LayoutInflater inflater;
	private HealthPackageViewHolder holder;
	private ArrayList<HealthPackages> packages;

	public ArrayList<HealthPackages> getHealthPackagesList() {
		return packages;
	}

	public void setHealthPackagesList(ArrayList<HealthPackages> packages) {
		this.packages = packages;
	}

	private final class HealthPackageViewHolder {
		XtrTextView nameText, descriptionText, priceText;
		XtrButton bookButton;
	}

	public SearchHealthPackageAdapter(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		packages = new ArrayList<HealthPackages>();
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int pos) {
		return packages.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_health_package, null, false);
			holder = new HealthPackageViewHolder();
			holder.nameText = (XtrTextView) convertView.findViewById(R.id.txtHealthPackageName);
			holder.descriptionText = (XtrTextView) convertView.findViewById(R.id.txtHealthPackageDescription);
			holder.priceText = (XtrTextView) convertView.findViewById(R.id.txtHealthPackagePrice);
			holder.bookButton = (XtrButton) convertView.findViewById(R.id.btnBook);
			convertView.setTag(holder);

		} else {
			holder = (HealthPackageViewHolder) convertView.getTag();
		}
		HealthPackages healthPackages = (HealthPackages) getItem(position);
		// Package name is "name - description"
		String packageName = healthPackages.getPackageName();
		// A limit of 2 keeps later separators in the description: "CBC - Blood - Basic" gives
		// "CBC" and "Blood - Basic".
		String[] names = packageName.split(" - ", 2);
		if (names.length < 2) {
			// Without a spaced dash, a bare dash is tried: "Lipid-Profile" gives "Lipid" and
			// "Profile"; a name with no dash gives one part and an empty description.
			names = packageName.split("-", 2);
		}
		holder.nameText.setText(names[0].trim());
		holder.descriptionText.setText(names.length > 1 ? names[1].trim() : "");
		// The price is prefixed with the currency string resource and a space.
		holder.priceText.setText(activity.getString(R.string.rs) + " "+ healthPackages.getPrice());
		// Each bind sets a fresh listener; every book button performs the same step whichever
		// package was tapped.
		holder.bookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((LabOrderFragmentContainer) fragment.getParentFragment().getParentFragment()).setNextThirdStep();
			}
		});
		return convertView;
	}
}
