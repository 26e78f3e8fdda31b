/*
 * Lists the selected family member's documents from the host's document list and keeps that list
 * current. Tapping an item opens DocumentDetailFragment for the item's file id. A successful pick
 * result from the host opens a detail screen with id 0 on the attach path. Each time opening a
 * detail screen hides the host button. updateOnChangeInList reloads and refreshes only for changes
 * that belong to the member chosen in the parent fragment.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selsadex.adapters.DocumentAdapter;
import com.selsadex.model.DataListMode;
import com.selsadex.model.FileManager;
import com.selsadex.model.PatientDocument;
import com.selsadex.observer.XtrFragmentOnResultListener;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.ShareFragmentContainer;
import com.selsadex.xtremum.XtrMasterScreen;
import com.selsadex.xtremum.controller.IParentFragmentController;

import java.util.ArrayList;

public class DocumentFragment extends FamilyDetailsBaseFragment implements AdapterView.OnItemClickListener, XtrFragmentOnResultListener, XtrListObserver{

    private FileManager fileManager;
    /**
     * Set in onCreateView. It is used to reach the parent fragment, cast to
     * IParentFragmentController, when a detail screen is opened.
     */
    private DocumentFragment selfReference ;
    
    public DocumentFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base view is created first and then replaced by this layout. The list and
        // placeholder calls come after contentView is assigned.
        super.onCreateView(inflater,container , savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_documents, container, false);
        setPlaceHolderString(getActivity().getString(R.string.document));
        setListOnCreateView();
        selfReference = this;
        setPlaceHolderImage(R.drawable.ic_placeholder_document_empty);
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showOrHidePlaceHolder(items, listContainer);
        adapter = new DocumentAdapter(hostActivity, items);
        dataController = ((XtrMasterScreen)getActivity()).getDocumentList();
        setPlaceHolderForSearch(getString(R.string.searchDocumentByTag));
        // setController runs after both adapter and dataController are assigned.
        setController();
        fileManager = FileManager.getFileManagerInstance(hostActivity);
        ((XtrMasterScreen)hostActivity).addFragmentOnResultListener(this);
        refreshListByMode();
    }

    @Override
    public void refreshListByMode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    items.clear();
                    items.addAll(dataController.getPatientDataList());
                    adapter.notifyDataSetChanged();
                    showOrHidePlaceHolder(items, listContainer);
                }
            });
        }
    }

    @Override
    public void setOnClickListener(final Activity activity , Fragment fragment){
        ((XtrMasterScreen)activity).addImageButton.setOnClickListener(new View.OnClickListener() {  
            
            @Override
            public void onClick(View v) {
                ((XtrMasterScreen) activity).loadAndShowDocumentView(XtrMasterScreen.MENU_DIALOG_ID.DOCUMENT_MENU_DIALOG,null,null);
                
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
            // In sharing mode taps go to the base class. Otherwise the tapped document's file id
            // becomes the detail's documentId, which DocumentDetailFragment fetches with
            // getDataById.
            if (isSharingEnabled()) {
                super.onItemClick(parent, view, position, id);
            } else {
                PatientDocument document = (PatientDocument) parent.getAdapter().getItem(position);
                DocumentDetailFragment fragment = new DocumentDetailFragment(document.getFileId());
                ((IParentFragmentController)selfReference.getParentFragment()).switchBetweenNestedFragment(fragment);
                ((XtrMasterScreen)getActivity()).setButtonVisibility(View.GONE);
            }
        }
    
    

   @Override
   public void onActivityFragmentResult(int requestCode,
		   int resultCode, Intent data) {
	   // Only RESULT_OK opens a detail screen. documentId 0 puts it on the attach path, and
	   // requestCode, resultCode and data are passed on so it can read the picked file.
	   if (resultCode == Activity.RESULT_OK && getActivity() != null) {

		   DocumentDetailFragment fragment = new DocumentDetailFragment(0, requestCode, resultCode, data);
		   ((IParentFragmentController)selfReference.getParentFragment()).switchBetweenNestedFragment(fragment ,"DOC", true );
		   ((XtrMasterScreen)getActivity()).setButtonVisibility(View.GONE);
	   }
   }
   @Override
   public void updateOnChangeInList(ArrayList<?> list, Action action,
		   long patientId) {
	   // The selected member comes from whichever parent type hosts this list. Under any other
	   // parent it stays 0.
	   long selectedMemberId = 0;
	   if (getParentFragment() instanceof MyFamilyFragment) {
		   selectedMemberId = ((MyFamilyFragment)(getParentFragment())).selectedMember.getPatientId();
	   } else if (getParentFragment() instanceof ShareFragmentContainer) {
		   selectedMemberId  = ((ShareFragmentContainer) getParentFragment()).getSelectedMember().getPatientId();
	   }
	   // Changes for other patients are ignored. Any action except GET reloads the controller with
	   // DataListMode.Both and empty criteria before the list is refreshed.
	   if (getActivity() != null && selectedMemberId == patientId) {
		   if(action != Action.GET){
			   dataController.loadDataByCriteria(DataListMode.Both, "");
		   }
		   refreshListByMode();
	   }
   }
}
