/*
 * Lists news items of the "NEWS" type and opens the attachment of a tapped item. The Recognition
 * model starts a fetch, supplies the stored list for the adapter, and is subscribed to so that
 * updateOnChangeInList appends later items on the UI thread. A tap marks the item viewed, then
 * either opens a cached attachment at once or downloads it, with notifyFileData encrypting and
 * storing the bytes before opening them. PDF attachments go to an external viewer through a
 * FileProvider URI; other files are decoded as images into a detail dialog built by
 * showNewsDialog, which relies on selectedNews being set by the tap.
 */
package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrDownloadFile;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.Mlov;
import com.selsadex.model.Recognition;
import com.selsadex.observer.XtrFileDownloadObserver;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.subject.Action;
import com.selsadex.subject.TransitionAnimation;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrImageButton;
import com.selsadex.xtremum.adapters.NewsAndUpdateAdapter;

import java.io.File;
import java.util.ArrayList;

public class NewsAndUpdateActivity extends BaseActivity implements View.OnClickListener, XtrImageHandler.ImageLoaderListener,
 XtrFileDownloadObserver,XtrListObserver{

	// Context variables
	private Context applicationContext;
	private Context activityContext;

	// ListView
	private ListView newsListView;

	// Adapter
	private NewsAndUpdateAdapter newsAdapter;

	// Arraylist
	private ArrayList<Recognition> newsList;

	// Recognition Object
	private Recognition newsModel; 

	// progress bar
	protected ProgressBar progressBar;

	private String logTag = "NewsAndUpdate";

	// Image Button
	private XtrImageButton backButton;

	/**
	 * Item last tapped in the list; showNewsDialog reads its description and date, so it must be
	 * set before the dialog is built.
	 */
	private Recognition selectedNews;

	// No data view
	private View noDataView;
	
	// String Variable
	private String newsTypeCode;

	// News Dialog
	private Dialog newsDialog;
	/**
	 * Stores downloaded attachments encrypted and hands back decrypted copies for viewing.
	 */
	private FileManager fileManager;

	// Constructor of News Modal
	public NewsAndUpdateActivity() {
		// Created here so the model exists before onCreate starts the fetch and subscribes to it.
		newsModel = new Recognition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnimationType(TransitionAnimation.UP_DOWN);
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.news_and_update);
		View headerView =  findViewById(R.id.inHeader);
		TextView headerText = (TextView)headerView.findViewById(R.id.txtHeader);
		headerText.setText(getString(R.string.health_bulletin_header));
		activityContext = this;
		applicationContext = activityContext.getApplicationContext();
		
      // Starts fetching news; results that come later reach updateOnChangeInList through the
      // subscription below.
      newsModel.fetchNewsAndUpdate(activityContext.getApplicationContext());
		// set file manager
		fileManager = FileManager.getFileManagerInstance(activity);
		newsModel.subscribe(this);

		noDataView = findViewById(R.id.inNoData);
		
		progressBar = (ProgressBar) findViewById(R.id.pbLoading);
		// The spinner stays up until the stored list below turns out to be non-empty or a list
		// update arrives.
		progressBar.setVisibility(View.VISIBLE);

		newsListView = (ListView) findViewById(R.id.lstNewsAndUpdate);
		backButton = (XtrImageButton) findViewById(R.id.imgLeft);
		backButton.setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.rltSubHeader).setVisibility(View.GONE);

		// Get the healthBulletinMlovId
		newsTypeCode = Mlov.getHandler().getMlovIdByMlovCode("NEWS") + "";
		newsList = new ArrayList<Recognition>();
		// Reads the stored items for the type id of code "NEWS", which was turned into a string
		// above (an id of 12 becomes "12").
		newsList = newsModel.getAllNewsAndUpdate(newsTypeCode, false);
		if (newsList != null && newsList.size() > 0) {
			progressBar.setVisibility(View.GONE);
		}
		newsAdapter = new NewsAndUpdateAdapter(this, newsList);
		newsListView.setAdapter(newsAdapter);
		newsAdapter.notifyDataSetChanged();
		
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap marks the item viewed, saves that status with updateStatus and redraws the
				// list before the attachment is handled.
				selectedNews = newsAdapter.getItem(position);
				newsAdapter.getItem(position).setStatus(DatabaseHandler.EventStatus.VIEWED.ordinal());
				newsAdapter.getItem(position).updateStatus();
				newsAdapter.notifyDataSetChanged();
				// Get the event data details
				String eventUrl = selectedNews.getImage();
				PrxLogger.i("TAG", "DATA/home/user/Downloads/GCMIntentService.javaEVENT, eventUrl = " +
						eventUrl);

				// Condition for checking the eventUrl is null or not
				if (eventUrl != null && !eventUrl.equals("")) {
					// Get the file name from image url
					String fileName = eventUrl
							.substring(eventUrl.lastIndexOf('/') + 1,
									eventUrl.length());
					// The spinner covers the download; for a cached file it is hidden again at
					// once.
					progressBar.setVisibility(View.VISIBLE);

					// If file exists then show the image in the dialog
					// otherwise download the image and after successfully
					// download show in the dialog
					if (!fileManager.isFileExist(fileName)) {
						// Download the image using S3 URL
						
						new XtrDownloadFile().downLoadFileByS3URL(activity
								.getApplicationContext(), fileName, eventUrl,
								NewsAndUpdateActivity.this);

					} else {
						progressBar.setVisibility(View.GONE);
						// The extension decides the viewer and is compared ignoring case, so "PDF"
						// and "pdf" both go to the PDF viewer; any other extension is shown as an
						// image.
						if (FileManager.getFileExtension(fileName)
								.equalsIgnoreCase("pdf")) {
							File eventFile = fileManager.getDecryptedFile(fileName);
							PrxLogger.i("TAG", "Show PDF File name :-"
									+ eventFile);						    
							// The decrypted copy is shared through the app's ".fileprovider"
							// authority with a read grant, so the app handling ACTION_VIEW can
							// open it.
							Uri path = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", eventFile);

							Intent showPDFIntent = new Intent(
									Intent.ACTION_VIEW);
							showPDFIntent.setDataAndType(path,
									"application/pdf");
							showPDFIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(showPDFIntent);
						} else {
							showNewsDialog(fileName);
						}
					}
				}
			}
		});

		backButton.setOnClickListener(this);
		newsAdapter.notifyDataSetChanged();
	}

	/**
	 * Finishes the screen, with the same effect as back.
	 */
	public void BackPress(View v) {
		this.finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void imageLoaded(ImageView imageView, byte[] imageBytes, Object extra) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgLeft:
			onBackPressed();
			break;
		}
	}

	@Override
	public void updateOnChangeInList(final ArrayList<?> list,
			Action actionType, long lastSyncTimeStamp) {
		// Posted to the UI thread because views and the adapter may only be touched there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Items flagged deleted are skipped and the rest are appended to what newsList
				// already holds; then either the list or the no-data placeholder is shown,
				// depending on whether anything is in it.
				for (Object obj : list) {
					Recognition health = (Recognition) obj;
					if (!health.getIsDeleted()) {
						newsList.add(health);
					}
				}
				progressBar.setVisibility(View.GONE);
				newsAdapter.notifyDataSetChanged();
				if (newsList.size() > 0) {
					newsListView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					newsListView.setVisibility(View.GONE);
					showNoDataView(noDataView, R.drawable.placeholder_news,
							R.string.no_health_bulletin_data);
				}
			}
		});
	}
        
	@Override
	public void notifyFileData(final byte[] data,final String fileName) {
		
		// Null or empty downloads only hide the progress bar.
		if (data != null && data.length > 0) {
		
			// Encrypted and stored before the UI work, so getDecryptedFile and showNewsDialog find
			// the file under the same name the tap handler used for its cache check.
			fileManager.encryptAndAddFileInAppFolder(fileName, data);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					// Same PDF-or-image choice as for a cached file in the tap handler.
					if (FileManager.getFileExtension(fileName)
							.equalsIgnoreCase("pdf")) {
						File eventFile = fileManager.getDecryptedFile(fileName);
						PrxLogger.i("TAG", "Show PDF File name :-"
								+ eventFile);
						Uri path = FileProvider.getUriForFile(NewsAndUpdateActivity.this, getPackageName() + ".fileprovider", eventFile);

						Intent showPDFIntent = new Intent(
								Intent.ACTION_VIEW);
						showPDFIntent.setDataAndType(path,
								"application/pdf");
						showPDFIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(showPDFIntent);
					} else {
						showNewsDialog(fileName);
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}

	}
	
	public void showNewsDialog(String fileName) {
	

		// Nothing is shown if the decrypted file is missing; the caller has already hidden the
		// spinner.
		File outputImageFile = fileManager.getDecryptedFile(fileName);
		// Check file exist or not
		if (outputImageFile.exists()) {
			selectedNews.setStatus(DatabaseHandler.EventStatus.VIEWED.ordinal());

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			options.inJustDecodeBounds = false;
			// A sample size of 2 halves both width and height, so a 2000x1200 image decodes as
			// 1000x600, a quarter of the pixels.
			options.inSampleSize = 2; // decode an image with an inSampleSize
										// of 2
			options.inPurgeable = true;

			Bitmap eventBitMap = BitmapFactory.decodeFile(
					outputImageFile.getAbsolutePath(), options);
			ImageView ind = new ImageView(applicationContext);
			ind.setImageBitmap(eventBitMap);

			// The dialog uses its own layout and slide style; its back button only dismisses it.
			newsDialog = new Dialog(NewsAndUpdateActivity.this,
					R.style.DialogSlideAnimNewsAndUpdateDetails);
			newsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			newsDialog.setContentView(R.layout.news_and_update_details);
			newsDialog.findViewById(R.id.relNewsAndUpdateDetails);
			View headerLayout = newsDialog
					.findViewById(R.id.inHeader);
			ImageButton imgLeftBack = (ImageButton) headerLayout
					.findViewById(R.id.imgLeft);
			
			TextView headerText = (TextView) headerLayout
					.findViewById(R.id.txtHeader);
			headerText.setText(getString(R.string.health_bulletin_header));
			imgLeftBack.setVisibility(View.VISIBLE);
			imgLeftBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					newsDialog.dismiss();
				}
			});

			// Text View Object Mapping
			ImageView imgNews = (ImageView) newsDialog
					.findViewById(R.id.imgNews);
			TextView txtNewsInfo = (TextView) newsDialog
					.findViewById(R.id.txtNewsInfo);

			TextView txtNewsDate = (TextView) newsDialog
					.findViewById(R.id.txtNewsDate);
			imgNews.setImageBitmap(eventBitMap);
			// The description passes through replaceNewlineChars before display.
			txtNewsInfo.setText(DeviceUtilities.replaceNewlineChars(selectedNews.getDescription()));
			// If event date is not null then show the date on dialog
			if (selectedNews.getEventDate() != null) {
				txtNewsDate.setVisibility(View.VISIBLE);
				// Dates without '-' are parsed as "dd MMM, yyyy hh:mm:ss a" and the others as
				// "yyyy-MM-dd HH:mm:ss"; both are shown as "EEE, dd MMM, yyyy", and a null date
				// hides the field.
				if (!selectedNews.getEventDate().contains("-")) {
					txtNewsDate.setText(DeviceUtilities.changeDateFormat(selectedNews.getEventDate(),
							"dd MMM, yyyy hh:mm:ss a", "EEE, dd MMM, yyyy"));
				} else {
					txtNewsDate.setText(DeviceUtilities.changeDateFormat(selectedNews.getEventDate(),
							"yyyy-MM-dd HH:mm:ss", "EEE, dd MMM, yyyy"));
				}
			} else {
				txtNewsDate.setVisibility(View.GONE);
			}

			// Showing a dialog on a finishing activity can fail with a bad window token, so the
			// dialog is skipped in that case.
			if (!isFinishing()) {
				newsDialog.show();
			}
		}

	}
}
