/*
 * Shows one patient document for viewing or editing, or takes a freshly picked file and lets the
 * user name, tag and save it. A documentId above zero selects an entry from the host
 * XtrMasterScreen's document list, and zero starts the attach path. On that path
 * loadDocumentForUpload reads the pick on a worker thread and hands the bytes to setAttachedFile
 * through a Handler. The right header button moves through isExistingDocument: Edit unlocks the
 * fields, then Save adds the document to the shared list with this fragment as listener.
 * notifyObjectOnSucess or notifyObjectOnError then ends the screen with a back press.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.controller.analytics.XtrFlurryAgent;
import com.selsadex.model.FileManager;
import com.selsadex.model.PatientDocument;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

public class DocumentDetailFragment extends FamilyDetailsBaseFragment implements View.OnClickListener, XtrFileDownloadObserver, XtrObjectNotifyListener {

    private XtrTextView              documentLabel ;
    private XtrTextView              tagLabel;
    private ImageView               documentTypeImage;
    private XtrEditText                documentNameEdit;
    private XtrEditText               tagEdit;
    private RelativeLayout          documentRow;
    /**
     * The document on screen: for an existing id, the list entry fetched in onActivityCreated; for
     * a new pick, the PatientDocument built by setAttachedFile. It is null until one of those
     * runs.
     */
    private PatientDocument         document;
    private FileManager             fileManager;
    /**
     * True while an existing document is shown read-only. onRightButtonActionClick clears it on
     * Edit, after which the same button saves. A new attachment starts false, so its first
     * right-button press saves.
     */
    private boolean                 isExistingDocument;
    /**
     * Set by the first loadDocumentForUpload call and never cleared, so one fragment instance
     * reads its pick at most once.
     */
    private boolean                 pickLoading;
    private ImageView               deleteImage ;
    /**
     * Above zero selects an existing document by id. Zero, as DocumentFragment passes for a new
     * pick, selects the attach path.
     */
    private long                    documentId;
    /**
     * requestCode, resultCode and resultData describe the picker result that started an attach.
     * They are written to the instance state so a recreated fragment still has them.
     */
    private int                     requestCode;
    private int                     resultCode;
    private Intent                  resultData;
    Activity                        hostActivity;

    private Context context;

    /**
     * The framework calls this constructor when it recreates the fragment. The values the other
     * constructors set are then restored from the saved state in onCreate.
     */
    public DocumentDetailFragment() {
    }

    public DocumentDetailFragment(long documentId, int requestCode, int resultCode, Intent data) {
        this.documentId = documentId;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
        PrxLogger.e("Inside PatientDiagnosisId", String.valueOf(documentId));
    }

    public DocumentDetailFragment(long documentId) {
        this.documentId = documentId;
        PrxLogger.e("Inside PatientDiagnosisId", String.valueOf(documentId));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the values written by onSaveInstanceState over the zero defaults left by the
        // no-argument constructor, before the base class runs.
        if (savedInstanceState != null) {
            documentId = savedInstanceState.getLong("documentId");
            requestCode = savedInstanceState.getInt("requestCode");
            resultCode = savedInstanceState.getInt("resultCode");
            resultData = savedInstanceState.getParcelable("resultData");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("documentId", documentId);
        outState.putInt("requestCode", requestCode);
        outState.putInt("resultCode", resultCode);
        outState.putParcelable("resultData", resultData);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_document_details, container, false);
        headerView = (XtrHeaderView) contentView.findViewById(R.id.inHeader);
        // Both labels use the same txtDetailLabel id, so each lookup is scoped to its own row:
        // rltDoc for the document label and rltTag for the tag label.
        documentLabel = (XtrTextView) contentView.findViewById(R.id.rltDoc).findViewById(R.id.txtDetailLabel);
        tagLabel = (XtrTextView) contentView.findViewById(R.id.rltTag).findViewById(R.id.txtDetailLabel);
        documentRow = (RelativeLayout) contentView.findViewById(R.id.rltDoc);
        documentNameEdit = (XtrEditText) contentView.findViewById(R.id.edtDocumentName);
        tagEdit = (XtrEditText)contentView.findViewById(R.id.edtTag);
        deleteImage = (ImageView) contentView.findViewById(R.id.imgDelete);
        documentTypeImage = (ImageView) contentView.findViewById(R.id.img_doc);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        hostActivity = getActivity();
        fileManager = FileManager.getFileManagerInstance(hostActivity);
        // An existing document is fetched by id from the host's shared document list and shown
        // read-only with an Edit action.
        if (documentId > 0) {
            document = ((XtrMasterScreen) getActivity()).getDocumentList().getDataById(documentId);
            headerView.setRightButtonAction(getString(R.string.Edit));
            headerView.setHeaderTitle(hostActivity.getString(R.string.document));
            showExistingDocumentView();
            // A shared document gets no right-button action and shows the added-by line. An own
            // document gets delete support, with this fragment set as notifyListener first.
            if (document.isFromSharing()) {
                headerView.setRightButtonAction("");
                documentRow.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
            } else {
                notifyListener = this;
                setDeleteConfiguration(((XtrMasterScreen) getActivity()).getDocumentList(), document, 0, null);
            }
            isExistingDocument = true;
            documentNameEdit.setText(document.getFileName());
        } else {
            isExistingDocument = false;
            loadDocumentForUpload(requestCode, resultData);
            headerView.setHeaderTitle(hostActivity.getString(R.string.AttachDocument));
        }
        // The base setup and label binding run after the document lookup, so bindLabelsAndIcon can
        // already see an existing document's file type.
        super.onActivityCreated(savedInstanceState);
        bindLabelsAndIcon();
        // The whole setup runs again from here. For an existing document it repeats the lookup.
        // For a new pick it shows the loader and calls loadDocumentForUpload, which returns at
        // once because pickLoading is already set.
        context = getActivity().getApplicationContext();
        hostActivity = getActivity();
        fileManager = FileManager.getFileManagerInstance(hostActivity);
        if (documentId > 0) {
            document = ((XtrMasterScreen) getActivity()).getDocumentList().getDataById(documentId);
            headerView.setHeaderTitle(hostActivity.getString(R.string.document));
            showExistingDocumentView();
            if (document.isFromSharing()) {
                headerView.setRightButtonAction("");
                documentRow.findViewById(R.id.txtAddedBy).setVisibility(View.VISIBLE);
            } else {
                notifyListener = this;
                setDeleteConfiguration(((XtrMasterScreen) getActivity()).getDocumentList(), document, 0, null);
            }
            isExistingDocument = true;
            documentNameEdit.setText(document.getFileName());
        } else {
            isExistingDocument = false;
            // The attachment loader is shown only for a successful pick. setAttachedFile hides it
            // once the file has been read, and a pick that cannot be read hides it on going back.
            if (resultCode == Activity.RESULT_OK) {

                ((XtrMasterScreen) hostActivity).showDocumentAttachmentLoaderView();
            }
            loadDocumentForUpload(requestCode, resultData);
            headerView.setHeaderTitle(hostActivity.getString(R.string.AttachDocument));

        }
        super.onActivityCreated(savedInstanceState);
        bindLabelsAndIcon();

        headerView.setActionListener(this);
    }

    /**
     * In read-only mode the name field cannot take focus but stays clickable, so a tap runs
     * onClick to open the file instead of editing it.
     */
    private void showExistingDocumentView() {
        deleteImage.setVisibility(View.GONE);
        documentNameEdit.setClickable(true);
        documentNameEdit.setFocusable(false);
        documentNameEdit.setOnClickListener(this);

        tagEdit.setText(document.getComment());
        tagEdit.setFocusable(false);
        if (!document.isFromSharing()) {
            headerView.setRightButtonAction(getString(R.string.Edit));
        }
    }

    /**
     * Removing the click handler means a tap on the name now edits it instead of opening the file.
     * The field text is reset to the document's file name.
     */
    private void enableEditing() {
        tagEdit.setFocusable(true);
        tagEdit.setEnabled(true);
        tagEdit.setFocusableInTouchMode(true);
        documentNameEdit.setFocusable(true);
        documentNameEdit.setFocusableInTouchMode(true);
        documentNameEdit.setOnClickListener(null);
        documentNameEdit.setText(document.getFileName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtDocumentName:
                // The file is looked up as name plus type: fileName report and fileType pdf give
                // report.pdf. It is downloaded by file id only if decryptAndShowFile returns false
                // and the file path is non-blank. The bytes then arrive in notifyFileData, which
                // hides this progress bar.
                if (!fileManager.decryptAndShowFile(document.getFileName()+"."+document.getFileType())) {
                    String documentFileName = document.getFileName()+"."+document.getFileType();
                    if (document.getFilePath() != null && document.getFilePath().trim().length() > 0) {
                        headerView.showProgressBar(true);
                        XtrDownloadFile fileDownloder = new XtrDownloadFile();
                        fileDownloder.downLoadFileByFileId(context,documentFileName, String.valueOf(document.getFileId()), "DOC", this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindLabelsAndIcon(){
        tagLabel.setText(hostActivity.getString(R.string.labelTag));
        documentLabel.setText(hostActivity.getString(R.string.document));
        // For a new attachment the document is still null here, so the icon is left to
        // setAttachedFile.
        if (document != null && document.getFileType() != null) {
            documentTypeImage.setImageResource(XtrBitmapUtil.getDocumentTypeImage(document.getFileType()));
        }
    }

    @Override
    public void notifyObjectOnSucess(final Action action) {
        // The work is moved to the UI thread and skipped once the fragment is detached. ADD and
        // DELETE get their own message and analytics event, and any other action counts as an
        // update. Each path hides the progress bar, shows the host button hidden when this screen
        // opened, and leaves the screen.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String messageString = null;
                    if (action == Action.ADD) {
                        messageString = getActivity().getString(R.string.document_added_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(context, "Document Added");
                    } else if (action == Action.DELETE) {
                        messageString = getActivity().getString(R.string.document_deleted_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(context, "Document Deleted");
                    } else {
                        messageString = getActivity().getString(R.string.document_updated_successfully);
                        XtrFlurryAgent.getInstance().sendEvent(context, "Document Updated");
                    }
                    DeviceUtilities.showToastWithMessage(hostActivity, messageString);
                    headerView.showProgressBar(false);
                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void notifyObjectOnError(Action action) {
        if (getActivity() != null) {
            // Every failed action gets the same network-problem message. Then the host button is
            // restored and the screen closed.
            String errorString = hostActivity.getString(R.string.netWorkProblem);
            DeviceUtilities.showToastWithMessage(hostActivity, errorString);
            ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
            getActivity().onBackPressed();
        }
    }

    /**
     * File reading and decoding run on a worker thread. The Handler is bound to the thread that
     * calls this method, so setAttachedFile is posted back to it. From onActivityCreated that is
     * the UI thread. onActivityCreated reaches here twice; the pick is read once, so a pick that
     * cannot be read goes back once.
     */
    public void loadDocumentForUpload(final int requestCode, final Intent data) {
        if (pickLoading) return;
        pickLoading = true;
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String selectedPath = DeviceUtilities.b;
                // Request code 101 decodes an image from selectedPath and passes it on with the
                // extension png, whatever the source. Any other code except 104, or 101 without a
                // path, does nothing.
                if ((requestCode == 101) && selectedPath != null) {
                    try {
                        Bitmap image = DeviceUtilities.getBigPic(selectedPath);
                        final byte[] fileBytes = DeviceUtilities.convertBitmapToByteArray(image);
                        // Only a non-empty byte array is passed on. It reaches setAttachedFile
                        // through two posts to the handler, the first of which derives the file
                        // name from the path on the handler's thread.
                        if (fileBytes.length > 0 && fileBytes != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String fileNameFromPath = fileManager.getFileNameFromPath(selectedPath);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setAttachedFile(fileBytes, "png", fileNameFromPath, selectedPath);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    headerView.showProgressBar(false);
                                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
                                    ((XtrMasterScreen) hostActivity).hideDocumentAttachmentLoaderView();
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    }
                } else if (requestCode == 104) {
                    // Request code 104 takes the picked Uri from the result Intent. A result
                    // without data closes the screen the same way as a failed decode.
                    if (data != null && data.getData() != null) {
                        String fileName = null;
                        final Uri file = data.getData();
                        String filePath = null;
                        // A Uri whose text contains content is resolved to a path through
                        // FileManager.getPath, and any other Uri uses its own path. The name and
                        // extension come from that path, but the bytes are read from the Uri
                        // itself.
                        if (file.toString().contains("content")) {
                            filePath = fileManager.getPath(context, file);
                        } else {
                            filePath = file.getPath();
                        }
                        final String fileExtension = FileManager.getFileExtension(filePath);
                        final byte[] fileBytes = fileManager.getFileBytes(file);
                        fileName = fileManager.getFileNameFromPath(filePath);
                        final String finalFilePath = filePath;
                        final String finalFileName = fileName;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setAttachedFile(fileBytes, fileExtension, finalFileName, finalFilePath);
                            }
                        });
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    headerView.showProgressBar(false);
                                    ((XtrMasterScreen) hostActivity).setButtonVisibility(View.VISIBLE);
                                    ((XtrMasterScreen) hostActivity).hideDocumentAttachmentLoaderView();
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * This runs on the handler's thread, which is the UI thread when the load starts from
     * onActivityCreated. The name fills both name and title, and the extension fills both type and
     * extension. So the save under name.extension and the later lookup under name.fileType find
     * the same file.
     */
    public void setAttachedFile(byte[] bytes, String extension, String fileName, String filePath) {
        PatientDocument document = new PatientDocument();
        document.setFileData(bytes);
        document.setFileName(fileName);
        document.setFileType(extension);
        document.setFileTitle(fileName);
        document.setFileExtension(extension);
        setPatientDocument(document);
        documentTypeImage.setImageResource(XtrBitmapUtil.getDocumentTypeImage(document.getFileType()));
        ((XtrMasterScreen) hostActivity).hideDocumentAttachmentLoaderView();
    }

    /**
     * isExistingDocument stays false for a new pick, so the next right-button press saves instead
     * of entering edit mode.
     */
    public void setPatientDocument(PatientDocument document) {
        this.document = document;
        enableEditing();
    }

    @Override
    public void notifyFileData(byte[] bytes,
            final String fileName) {
        // Null or empty downloads are not stored, but showing the file is still tried on the UI
        // thread once the progress bar is hidden.
        if( bytes!=null && bytes.length>0){
            fileManager.encryptAndAddFileInAppFolder(fileName, bytes);
        }
        if(getActivity() != null ){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    headerView.showProgressBar(false);
                    fileManager.decryptAndShowFile(fileName);
                }
            });
        }
    }

    @Override
    public void onBack() {
        // The keyboard is closed against this fragment's view before leaving.
        DeviceUtilities.closeSoftKeyBoard(getView(), hostActivity);
        getActivity().onBackPressed();
    }

    @Override
    public void onRightButtonActionClick() {
        // First press on an existing document switches to edit mode and relabels the button Save.
        // Later presses, and every press for a new pick, take the save branch.
        if (isExistingDocument) {
            isExistingDocument = false;
            enableEditing();
            showDeleteView();
            headerView.setRightButtonAction(getString(R.string.Save));
            headerView.setHeaderTitle(hostActivity.getString(R.string.editDocument));
        } else {
            // Saving needs a non-blank name, otherwise the press does nothing. The name is stored
            // as typed, without trimming.
            if (documentNameEdit.getText() != null && documentNameEdit.getText().toString().trim().length() > 0 ) {
                document.setFileName(documentNameEdit.getText().toString());
                DeviceUtilities.closeSoftKeyBoard(getView(), hostActivity);
                headerView.showProgressBar(true);
                document.setComment(tagEdit.getText().toString());
                // A creation date is filled in only when it is missing or blank, so editing keeps
                // the original date.
                if (document.getCreationDate() == null || document.getCreationDate().trim().length() == 0) {
                    document.setCreationDate((DeviceUtilities.getCurrentDate("dd MMM, yyyy hh:mm:ss a")));
                }
                // A fileId of zero or less marks a document without a server id. Its bytes are
                // stored locally as name.extension before the add, for example scan plus png gives
                // scan.png.
                if (document.getFileId()<=0 ){
                    fileManager.encryptAndAddFileInAppFolder(document.getFileName()+"."+document.getFileExtension(), document.getFileData());
                }
              ((XtrMasterScreen) getActivity()).getDocumentList().add(document, this);
            }
        }
    }
}
