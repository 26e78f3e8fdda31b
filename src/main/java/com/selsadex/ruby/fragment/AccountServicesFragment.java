/*
 * Lists the non-deleted services of one service type and sends a tap to one of three places: a web
 * view for the send-query entry, a PDF opened from local storage or downloaded first, or a nested
 * info fragment. onActivityCreated loads the rows into accountServices, and the adapter's names
 * follow the same order, so a tapped position indexes both. A download started in onItemClick
 * reports back through notifyFileData, which closes the progressDialog that the tap opened.
 */
package com.selsadex.ruby.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.BaseFragment;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.model.AccountServices;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.ServiceImage;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.ruby.R;
import com.selsadex.ruby.adapters.ServicesAdapter;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrListView;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.LinkedList;

public class AccountServicesFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XtrFileDownloadObserver, XtrHeaderView.HeaderViewActionListener {
	private Context context;
	private String serviceType;
	private int serviceTypeId;
	private XtrHeaderView headerView;
	private XtrListView listView;
	private String[] serviceNames;
	/**
	 * One row per service_id; positions match the adapter rows because serviceNames is filled in
	 * the same order.
	 */
	private LinkedList<AccountServices> accountServices;
	private ServicesAdapter servicesAdapter;
	private FileManager fileManager;
	/**
	 * Shown when a PDF download starts, and closed in notifyFileData whether the data arrives or
	 * is empty.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services, null);
		headerView = (XtrHeaderView) view.findViewById(R.id.inHeader);
		listView = (XtrListView) view.findViewById(R.id.lstServices);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		context = getActivity().getApplicationContext();
		fileManager = FileManager.getFileManagerInstance(getActivity());

		Bundle bundle = getArguments();
		// The arguments must hold serviceType and serviceTypeId; with no bundle, or no
		// serviceType, this fails here or at the trim below.
		serviceType = bundle.getString("serviceType");
		serviceTypeId = bundle.getInt("serviceTypeId");

		headerView.setHeaderTitle(serviceType);
		headerView.setActionListener(this);

		// Builds a drawable name from the type, e.g. " Lab Tests" trims to "Lab Tests", becomes
		// "Lab_Tests" and then "ic_lab_tests"; getIdentifier gives 0 when no such drawable exists.
		String icon_name = "ic_"
				+ serviceType.trim().replace(" ", "_").toLowerCase();
		int defaultIconId = context.getResources().getIdentifier(icon_name,
				"drawable", context.getPackageName());

		// Grouping by service_id keeps one row per service, so a service stored several times
		// appears once in the list.
		String query = "select * from AccountServices"
				+ " where is_deleted = 0 and service_type_id = "
				+ serviceTypeId + " group By service_id";
		accountServices = AccountServices
				.getHandler().getAll(query, true);

		serviceNames = new String[accountServices.size()];
		for (int counter = 0; counter < accountServices.size(); counter++) {
			AccountServices date = accountServices.get(counter);
			serviceNames[counter] = date.getService_name();
		}

		servicesAdapter = new ServicesAdapter(context, serviceNames, 0);
		servicesAdapter.setDefaultIconId(defaultIconId);
		listView.setAdapter(servicesAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBack() {
		getActivity().onBackPressed();
	}

	@Override
	public void onProfileImageClick() {
	}

	@Override
	public void onAddressLabelClick() {
	}

	@Override
	public void onRightImageActionClick() {
	}

	@Override
	public void onRightImageExtraActionClick() {
	}

	@Override
	public void onLeftButtonActionClick() {
	}

	@Override
	public void onRightButtonActionClick() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes accountServices directly, since the adapter shows serviceNames in list
		// order.
		AccountServices date = accountServices.get(position);

		final String service_id = date.getService_id();
		String imageUrl = ServiceImage.getHandler()
				.getImageUrlByServiceId(service_id);
		String service_name = date.getService_name();
		String ext = FileManager.getFileExtension(imageUrl);
		// The send-query label is checked first, so that entry opens in the web view with its
		// image URL as the page, even when the URL ends in pdf.
		if (service_name.equalsIgnoreCase(Constants.sendQueryLabel)) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("action", "LoadSendQuery");
			intent.putExtra("title", service_name);
			intent.putExtra("url", imageUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (ext.equalsIgnoreCase("pdf")) {
			if (null != imageUrl && !imageUrl.equals("")) {
				// Takes the text after the last slash, e.g. docs/brochure.pdf gives brochure.pdf;
				// with no slash, lastIndexOf is -1 and the whole URL is kept.
				final String fileName = imageUrl.substring(
						imageUrl.lastIndexOf('/') + 1, imageUrl.length());
				// A file already stored under that name opens at once; otherwise it is fetched,
				// and notifyFileData stores it under the same name, so later taps take the local
				// branch.
				if (!fileManager.isFileExist(fileName)) {
					progressDialog = DeviceUtilities.showProgressDialog(getActivity(), "Please wait ...");
					new XtrDownloadFile().downLoadFileByS3URL(activity.getApplicationContext(),fileName,
									imageUrl,AccountServicesFragment.this);
				} else {
					fileManager.openPDFFile(fileName);
				}
			}

		} else {
			ServiceInfoFragment serviceInfoFragment = new ServiceInfoFragment();
			Bundle bundle = new Bundle();
			bundle.putString("account_service_id",
					date.getAccount_service_id());
			bundle.putString("service_id", service_id);
			bundle.putString("service_name", date.getService_name());
			bundle.putString("service_type_id", date.getService_type_id());
			bundle.putString("location_id", date.getLocation_id());
			serviceInfoFragment.setArguments(bundle);
			// The parent fragment must implement IParentFragmentController or this cast throws
			// ClassCastException; the info fragment then takes this one's place inside the parent.
			IParentFragmentController responseHandler = (IParentFragmentController) getParentFragment();
			responseHandler
					.switchBetweenNestedFragment(serviceInfoFragment);

		}

	}

	@Override
	public void notifyFileData(final byte[] data, final String fileName) {
		// Only a non-empty payload is stored and opened; null or empty data just closes the
		// spinner.
		if(data != null && data.length > 0){
			fileManager.encryptAndAddFileInAppFolder(fileName, data);
			// The fragment may have left its activity while the download ran; then the file is
			// still stored but no UI work is done.
			if(getActivity() != null){
				// runOnUiThread puts the dialog and viewer calls on the main thread, whatever
				// thread delivers the callback.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null)
							progressDialog.dismiss();
						fileManager.openPDFFile(fileName);
					}
				});				
			}
		} else if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(progressDialog != null)
						progressDialog.dismiss();
				}
			});
		}
	}

}
