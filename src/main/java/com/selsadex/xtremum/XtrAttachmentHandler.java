/*
 * Shows attached documents as rows in a container view and loads picked files for upload. Each row
 * from buildAttachmentView has a delete control that, after a confirmation dialog, either drops a
 * record with a primary key of zero or below at once or sends a DELETE through the request handler
 * with the configured action and query parameters, removing the row when the server answers.
 * Tapping the name opens a decrypted local copy or downloads it by file id. loadDocumentForUpload
 * reads a camera image or picked file on a worker thread and hands its bytes to the callback. The
 * activity is cast to XtrMasterScreen, so it must be one.
 */
package com.selsadex.xtremum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrAPIRequestHandler.XtrAPIResponseListener;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.model.FileManager;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientImagingReport;
import com.selsadex.model.PatientLabtestReport;
import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.utils.XtrBitmapUtil;
import com.selsadex.view.custom.XtrHeaderView;
import com.selsadex.view.custom.XtrTextView;

public class XtrAttachmentHandler {

	private View attachmentContainer;
	private LayoutInflater layoutInflater;
	private Activity activity;
	private FileManager fileManager;
	private XtrAPIRequestHandler requestHandler;
	private XtrAttachmentHandlerCallBack callBack;
	/**
	 * Passed to the request handler as the API action when a server-side delete is sent.
	 */
	private String action;
	/**
	 * Parameters of the DELETE request; resources defaults to "patient".
	 */
	private String requestServiceValue, subAction, queryString, resources = "patient";
	private XtrFileDownloadObserver downloadObserver;
	/**
	 * Shown as busy when a download starts.
	 */
	XtrHeaderView loadingHeader;

	/**
	 * Receives loaded upload files through setAttachedFile and removed records through
	 * notifyDeleteObject.
	 */
	public interface XtrAttachmentHandlerCallBack {
		void setAttachedFile(byte[] byteArray, String type, String name,
				String documentPath);

		void notifyDeleteObject(XtrSQLWrapper object);
	}

	/**
	 * Rows built by this instance are added to attachmentContainer, and a new request handler is
	 * made for deletes.
	 */
	public XtrAttachmentHandler(Activity activity, View attachmentContainer,
			XtrAttachmentHandlerCallBack callBack) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(this.activity
				.getApplicationContext());
		fileManager = FileManager.getFileManagerInstance(this.activity);
		this.attachmentContainer = attachmentContainer;
		requestHandler = new XtrAPIRequestHandler();
		this.callBack = callBack;
	}

	/**
	 * Without a container, built rows are not attached anywhere and a delete only notifies the
	 * callback; server deletes go through the given handler.
	 */
	public XtrAttachmentHandler(Activity activity,
			XtrAPIRequestHandler requestHandler,
			XtrAttachmentHandlerCallBack callBack) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(this.activity
				.getApplicationContext());
		fileManager = FileManager.getFileManagerInstance(this.activity);
		this.requestHandler = requestHandler;
		this.callBack = callBack;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRequestServiceValue() {
		return requestServiceValue;
	}

	public String getSubAction() {
		return subAction;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setRequestServiceValue(String requestServiceValue) {
		this.requestServiceValue = requestServiceValue;
	}

	public void setSubAction(String subAction) {
		this.subAction = subAction;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	/**
	 * @param downloadObserver
	 *            to attach file download observer
	 */
	public void addXtrFileDownloadObserver(
			XtrFileDownloadObserver downloadObserver) {
		this.downloadObserver = downloadObserver;
	}

	public void setLoadingView(XtrHeaderView loadingHeader) {
		this.loadingHeader = loadingHeader;
	}

	/**
	 * Inflates one document row, shows the name and an icon chosen by extension, and adds it to
	 * the container if there is one. The wrapper decides delete behaviour and download lookup; a
	 * null wrapper keeps the delete control hidden and limits the name tap to opening a local
	 * file.
	 */
	public void buildAttachmentView(final String documentName,
			final String extension, final String documentPath,
			final XtrSQLWrapper wrapper) {
		final View row = layoutInflater.inflate(
				R.layout.include_document_view_row, null, false);
		final ImageView deleteIcon = (ImageView) row
				.findViewById(R.id.imgDelete);
		final ProgressBar progressBar = (ProgressBar) row
				.findViewById(R.id.pbLoading);
		XtrTextView nameText = (XtrTextView) row
				.findViewById(R.id.txtDocumentName);
		LinearLayout deleteLayout = (LinearLayout) row
				.findViewById(R.id.lnrDelete);

		nameText.setText(documentName);
		ImageView documentType = (ImageView) row.findViewById(R.id.img_doc);

		int imageId = XtrBitmapUtil.getDocumentTypeImage(extension);
		documentType.setImageResource(imageId);
		if (attachmentContainer != null) {
			((ViewGroup) attachmentContainer).addView(row);
		}
		// A primary key of zero or below marks a record that exists only here, so its delete
		// control shows at once; e.g. "-1" shows it, while "42" keeps it hidden until
		// showDeleteButton. A key that is not a number makes parseLong throw.
		if (wrapper != null && wrapper.getPrimaryKeyValue() != null
				&& Long.parseLong(wrapper.getPrimaryKeyValue()) <= 0) {
			deleteLayout.setVisibility(View.VISIBLE);
		}
		deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				((XtrMasterScreen) activity)
						.loadAndShowDocumentView( XtrMasterScreen.MENU_DIALOG_ID.DELETE_CONFIRMATION,
								activity
								.getString(R.string.delete_attachment),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (requestHandler != null) {
											// Local-only record: the row is removed and the
											// callback notified without any request.
											if (wrapper != null
													&& wrapper.getPrimaryKeyValue() != null
													&& Long.parseLong(wrapper
															.getPrimaryKeyValue()) <= 0) {
												if (attachmentContainer != null) {
													((ViewGroup) attachmentContainer)
															.removeView(row);
												}
												if (callBack != null) {
													callBack.notifyDeleteObject(wrapper);
												}
												((XtrMasterScreen) activity).hideDocumentView();
											} else {

												// Server-side record: the handler is set up for a
												// DELETE tagged "AttachmentDelete" with this
												// object's action.
												requestHandler
														.setAction(Action.DELETE);
												requestHandler
														.setTag("AttachmentDelete");
												requestHandler
														.setAPIAction(action);

												// The delete icon is swapped for a spinner while the
												// request runs; onError swaps them back, and
												// onResponse removes the whole row.
												deleteIcon
														.setVisibility(View.GONE);
												progressBar
														.setVisibility(View.VISIBLE);
												((XtrMasterScreen) activity).hideDocumentView();
												requestHandler
														.DELETE(activity
																.getApplicationContext(),
																wrapper,
																resources,
																requestServiceValue,
																subAction,
																queryString,
																new XtrAPIResponseListener() {

																	@Override
																	public void onResponse(
																			String result,
																			String tag) {
																		// deleteByRow runs on the callback's thread; only
																		// the view changes are posted to the UI thread.
																		wrapper.deleteByRow(null);
																		if (activity != null) {
																			activity.runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					if (attachmentContainer != null) {
																						((ViewGroup) attachmentContainer)
																								.removeView(row);
																					}
																					if (callBack != null) {
																						callBack.notifyDeleteObject(wrapper);
																					}
																				}
																			});
																		}
																	}

																	@Override
																	public void onError(
																			VolleyError error) {
																		if (activity != null) {
																			activity.runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					deleteIcon
																							.setVisibility(View.VISIBLE);
																					progressBar
																							.setVisibility(View.GONE);
																				}
																			});
																		}
																	}
																});
											}
										}
									}
								});
			}

		});
		nameText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// decryptAndShowFile gets the full file name, e.g. "report" and "pdf" give
				// "report.pdf"; when it returns false the file is downloaded, which needs a
				// non-empty primary key to use as the file id.
				if (!fileManager.decryptAndShowFile(documentName + "."
						+ extension)) {
					String fileName = documentName + "." + extension;
					if (wrapper != null
							&& !TextUtils.isEmpty(wrapper.getPrimaryKeyValue())) {
						if (loadingHeader != null) {
							loadingHeader.showProgressBar(true);
						}
						XtrDownloadFile downloadFile = new XtrDownloadFile();
						String fileType;

						// The file type code sent with the download follows the wrapper's class;
						// any other class sends an empty code.
						if (wrapper instanceof PatientLabtestReport) {
							fileType = "LTR";
						} else if (wrapper instanceof PatientDocument) {
							fileType = "DOC";
						} else if (wrapper instanceof PatientImagingReport) {
							fileType = "P_RAD_R";
						} else if (wrapper instanceof ObjectAttachment) {
							fileType = "OBJ_AT";
						} else {
							fileType = "";
						}

						downloadFile.downLoadFileByFileId(
								activity.getApplicationContext(), fileName,
								wrapper.getPrimaryKeyValue(), fileType,
								downloadObserver);
					}
				}
			}
		});
	}

	/**
	 * Reveals the delete control on every row in the container, including server-side records
	 * whose control buildAttachmentView kept hidden.
	 */
	public void showDeleteButton() {
		if (attachmentContainer != null) {
			for (int i = 0; i < ((ViewGroup) attachmentContainer)
					.getChildCount(); i++) {
				((ViewGroup) attachmentContainer).getChildAt(i)
						.findViewById(R.id.lnrDelete)
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the file on a new thread and posts results through a Handler made on the calling
	 * thread, so this must be called on a thread with a Looper, such as the UI thread. Request
	 * code 101 takes the camera image at DeviceUtilities.currentImagePath; 104 takes the document
	 * in the returned intent's data.
	 */
	public void loadDocumentForUpload(final int requestCode,final Intent intent) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String imagePath = DeviceUtilities.currentImagePath;
				if (requestCode == 101) {
					if (imagePath != null) {
						try {
							Bitmap bitmap = DeviceUtilities
									.getBigPic(imagePath);
							final byte[] bmpBytearray = DeviceUtilities
									.convertBitmapToByteArray(bitmap);
							// Only a non-empty image is handed on; the file name is taken on the
							// handler's thread and the callback is posted once more from there.
							if (bmpBytearray.length > 0 && bmpBytearray != null) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										final String fileName = fileManager
												.getFileNameFromPath(imagePath);
										handler.post(new Runnable() {

											@Override
											public void run() {
												callBack.setAttachedFile(
														bmpBytearray, FileManager
																.getFileExtension(imagePath),
														fileName, imagePath);

											}
										});

									}
								});
							}
						} catch (Exception e) {
							// Hides the progress bar and the attachment loader on failure;
							// setLoadingView must have been called.
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										loadingHeader.showProgressBar(false);
										((XtrMasterScreen) activity).hideDocumentAttachmentLoaderView();
									}
								});
							}
						}
					}

				} else if (requestCode == 104) {
					// With no returned intent or no file in it, only the progress bar and the
					// attachment loader are hidden.
					if (intent == null || intent.getData() == null) {
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadingHeader.showProgressBar(false);
									((XtrMasterScreen) activity).hideDocumentAttachmentLoaderView();
								}
							});
						}
					} else {
						final Uri selectedImageUri = intent.getData();
						final String path;
						// Content URIs are resolved to a file path through the file manager; any
						// other URI supplies its path directly. The bytes are read from the URI
						// itself, not from the path.
						if (selectedImageUri.toString().contains("content"))
							path = fileManager.getPath(
									activity.getApplicationContext(),
									selectedImageUri);
						else
							path = selectedImageUri.getPath();
						final String fileExtension = FileManager
								.getFileExtension(path);
						final byte[] documentBytes = fileManager
								.getFileBytes(selectedImageUri);
						final String fileName = fileManager
								.getFileNameFromPath(path);
						handler.post(new Runnable() {

							@Override
							public void run() {
								callBack.setAttachedFile(documentBytes,
										fileExtension, fileName, path);
							}
						});

					}
				}
			}
		}).start();
	}
}
