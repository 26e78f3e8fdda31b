/*
 * Builds the test list and attachment list of a lab order for a LabOrderFragmentContainer parent.
 * It edits the parent's selectedLabTests, attachments and headerView directly. Tapping the search
 * row opens SearchMedicalEntityActivity with code 2000, and results come back through
 * onActivityFragmentResult, for which the fragment registers with the host XtrMasterScreen. A
 * resultCode of 2000 with data adds a test to the front of both the parent's list and the row
 * layout. RESULT_OK instead passes the data to XtrAttachmentHandler, whose file bytes later arrive
 * in setAttachedFile. Delete buttons and notifyDeleteObject remove entries again.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selsadex.BaseFragment;
import com.selsadex.json.XtrIntentDataHandler;
import com.selsadex.model.Constants;
import com.selsadex.model.FileManager;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientLabtest;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.view.custom.XtrRelativeLayout;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.LabOrderFragmentContainer;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrAttachmentHandler;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.SearchMedicalEntityActivity;

import java.text.NumberFormat;

public class SelectTestsLabOrderFragment extends BaseFragment implements View.OnClickListener, XtrFileDownloadObserver,XtrFragmentOnResultListener,XtrAttachmentHandler.XtrAttachmentHandlerCallBack {
	private final String TAG = SelectTestsLabOrderFragment.class.getSimpleName();
	private RelativeLayout addAttachmentLayout;
	private RelativeLayout prescriptionTitleLayout;
	private XtrRelativeLayout searchLabTestsLayout;
	private XtrTextView attachLabel;
	private XtrTextView prescriptionLabel;
	private LinearLayout prescriptionLayout;
	private LinearLayout labTestListLayout;
	/**
	 * The rows in this layout stay in the same order as the parent's selectedLabTests, index for
	 * index. Both insert at 0, and delete removes the same index from each.
	 */
	LinearLayout selectedTestList;
	private LinearLayout attachmentListLayout;
	private LayoutInflater inflater;
	private PatientLabtest selectedLabTest;
	private NumberFormat priceFormat;
	private Activity hostActivity;
	private Context context;
	private XtrAttachmentHandler attachmentHandler;
	private FileManager fileManager;

	/**
	 * The fragment is given an empty arguments bundle.
	 */
	public static SelectTestsLabOrderFragment newInstance() {
		SelectTestsLabOrderFragment fragment = new SelectTestsLabOrderFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_tests_lab_order, container, false);
		searchLabTestsLayout = ((XtrRelativeLayout) view.findViewById(R.id.rltSearchLabTests));
		addAttachmentLayout = ((RelativeLayout) view.findViewById(R.id.rltAddAttachment));
		attachLabel = (XtrTextView) addAttachmentLayout.findViewById(R.id.txtLeft);
		prescriptionTitleLayout = ((RelativeLayout) view.findViewById(R.id.rltPrescriptionTitle));
		prescriptionLabel = (XtrTextView) prescriptionTitleLayout.findViewById(R.id.txtDetailLabel);
		labTestListLayout = (LinearLayout) view.findViewById(R.id.lnrLabTestList);
		prescriptionLayout = (LinearLayout) view.findViewById(R.id.lnrPrescription);
		selectedTestList = (LinearLayout) view.findViewById(R.id.lnrSelectedTestList);
		attachmentListLayout = (LinearLayout) view.findViewById(R.id.lnrAttachmentList);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		context = hostActivity.getApplicationContext();
		prescriptionLabel.setText(getString(R.string.prescription));
		attachLabel.setText(hostActivity.getString(R.string.attachfiles));
		searchLabTestsLayout.setOnClickListener(this);
		addAttachmentLayout.setOnClickListener(this);
		attachmentHandler = new XtrAttachmentHandler(hostActivity, attachmentListLayout, this);
		attachmentHandler.addXtrFileDownloadObserver(this);
		// From here on, the parent fragment must be a LabOrderFragmentContainer and the host
		// activity an XtrMasterScreen, or these casts throw.
		attachmentHandler.setLoadingView(((LabOrderFragmentContainer) getParentFragment()).headerView);
		((XtrMasterScreen) hostActivity).addFragmentOnResultListener(this);
		inflater = LayoutInflater.from(context);
		priceFormat = DeviceUtilities.returnNumberFormat();
		fileManager = FileManager.getFileManagerInstance(hostActivity);
	}

	/**
	 * The test list is shown only while the parent's selectedLabTests is non-empty, and is hidden
	 * again once the last test is deleted.
	 */
	final void updateListVisibility() {
		if (((LabOrderFragmentContainer) getParentFragment()).selectedLabTests.size() > 0) {
			labTestListLayout.setVisibility(View.VISIBLE);
		}else{
			labTestListLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltSearchLabTests:
			Intent searchIntent = new Intent(hostActivity, SearchMedicalEntityActivity.class);
			searchIntent.putExtra("searchType", Constants.labOrderTestSearchType);
			// Request code 2000 is used for the test search. onActivityFragmentResult picks the
			// test branch by resultCode 2000.
			startActivityForResult(searchIntent, 2000);
			break;
			
		case R.id.txtLeft: //Incase you need something on click of attach label
			
			break;
			
		case R.id.rltAddAttachment:
			((XtrMasterScreen)hostActivity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG,null,null);
			break;
		}
		super.onClick(v);
	}
	
	
	@Override
	public void onActivityFragmentResult(int requestCode, int resultCode, final Intent data) {
		// Two cases are handled. resultCode 2000 with non-null data is a chosen lab test. Any
		// other RESULT_OK is treated as a document to attach, keyed by requestCode.
		if (resultCode == 2000 && data != null) {
			selectedLabTest = new PatientLabtest();
			// A fresh PatientLabtest is filled from the intent's data by XtrIntentDataHandler.
			selectedLabTest = (PatientLabtest) XtrIntentDataHandler.getModelObject(selectedLabTest, data);
			((LabOrderFragmentContainer) getParentFragment()).selectedLabTests.add(0, selectedLabTest);
			updateListVisibility();
			final PatientLabtest labtest = selectedLabTest;
			@SuppressLint("InflateParams")
			final View rowView = inflater.inflate(R.layout.row_lab_test, null, false);
			rowView.findViewById(R.id.divider);
			final XtrTextView titleView = (XtrTextView) rowView.findViewById(R.id.txtTitleName);
			final XtrTextView priceView = (XtrTextView) rowView.findViewById(R.id.txtPrice);
			XtrButton actionView = (XtrButton) rowView.findViewById(R.id.btnAction);
			final XtrImageButton deleteBtn = (XtrImageButton) rowView.findViewById(R.id.imgBtnDelete);
			titleView.setText(labtest.getDescription());
			// The action button appears only when the test has notes.
			if (!TextUtils.isEmpty(labtest.getNotes())) {
				actionView.setVisibility(View.VISIBLE);
			}else {
				actionView.setVisibility(View.GONE);
			}
			// An empty price leaves the price text unset. A non-empty one is parsed as a float and
			// formatted, so a non-numeric price makes parseFloat throw.
			if (!TextUtils.isEmpty(labtest.getPrice())) {
				priceView.setText(priceFormat.format(Float.parseFloat(labtest.getPrice())));
			}			
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is looked up at click time because later inserts at 0 shift this
					// row. For example, after two more tests are added, the first row sits at
					// index 2, and index 2 is removed from both lists.
					int position = selectedTestList.indexOfChild(rowView);
					((LabOrderFragmentContainer) getParentFragment()).selectedLabTests.remove(position);
					selectedTestList.removeViewAt(position);
					updateListVisibility();
				}
			});
			selectedTestList.addView(rowView, 0);
		}else if(resultCode == Activity.RESULT_OK) {
			((XtrMasterScreen)hostActivity).showDocumentAttachmentLoaderView();
			attachmentHandler.loadDocumentForUpload(requestCode, data);
		}
	}
	
	@Override
	public void notifyDeleteObject(XtrSQLWrapper object) {
		((LabOrderFragmentContainer) getParentFragment()).attachments.remove(object);
	}
	
	@Override
	public void notifyFileData(byte[] data,String url) {
	}
	
	/**
	 * Builds the attachment view, adds the file to the order's attachments and records the size as
	 * the byte count. It then writes the bytes
	 * encrypted under fileName plus extension, for example "scan" and "pdf" give "scan.pdf". Last,
	 * it hides both progress indicators.
	 */
	@Override
	public void setAttachedFile(byte[] data, String extension,String fileName, String relativePath) {
		ObjectAttachment fileAttachment=new ObjectAttachment();
		fileAttachment.setFileData(data);
		fileAttachment.setFilename(fileName);
		fileAttachment.setFileExtension(extension);
		fileAttachment.setFileSize(data.length);
		attachmentHandler.buildAttachmentView(fileName, extension, relativePath, fileAttachment);
		((LabOrderFragmentContainer) getParentFragment()).attachments.add(fileAttachment);
		// The attachment list becomes visible once at least one file has been attached.
		attachmentListLayout.setVisibility(View.VISIBLE);
		fileManager.encryptAndAddFileInAppFolder(fileName+"."+extension, data);
		((LabOrderFragmentContainer) getParentFragment()).headerView.showProgressBar(false);
		((XtrMasterScreen) hostActivity).hideDocumentAttachmentLoaderView();
	}
}
