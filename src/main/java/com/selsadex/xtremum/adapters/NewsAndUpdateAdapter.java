/*
 * Lists news and update items, each row showing a description, a reformatted event date, a
 * thumbnail and a marker for items whose status is NEW. Thumbnails are looked up first in the
 * app's file store under a name taken from the thumbnail URL. On a miss, a background thread asks
 * XtrImageHandler to fetch the URL, and imageLoaded, called back with the bytes, shows them and
 * saves them under that same name so later binds find the file. Recycled rows are reset to the
 * placeholder image before rebinding.
 */
package com.selsadex.xtremum.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsadex.PrxLogger;
import com.selsadex.controller.imageloader.XtrImageHandler;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.Recognition;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class NewsAndUpdateAdapter extends BaseAdapter implements XtrImageHandler.ImageLoaderListener {

	private LayoutInflater inflater = null;
	private ArrayList<Recognition> recognitions;
	/**
	 * Holder of the row most recently bound; reassigned by every getView call.
	 */
	private ViewHolder holder;
	private String className = NewsAndUpdateAdapter.class.getSimpleName();
	private Activity activity;
	private FileManager fileManager;

	public NewsAndUpdateAdapter(Activity activity, ArrayList<Recognition> newsAndUpdateList) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recognitions = newsAndUpdateList;
		this.activity = activity;
		fileManager = FileManager.getFileManagerInstance(this.activity);
	}

	@Override
	public int getItemViewType(int position) {

		// 0 for the first and even positions, 1 otherwise
		int result = 1;

		if (position == 0) {
			result = 0;
		} else if (position > 0) {
			if (position % 2 == 0) {
				result = 0;
			} else {
				result = 1;
			}
		}

		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed every value getItemViewType returns, which here are only 0 and 1.
		return 2;
	}

	@Override
	public int getCount() {
		return recognitions.size();
	}

	@Override
	public Recognition getItem(int position) {
		return recognitions.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		getItemViewType(position);
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.news_and_update_row, null);
			holder.statusText = (XtrTextView) convertView.findViewById(R.id.txtNewsStatus);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgNewsThumb);
			holder.infoText = (XtrTextView) convertView.findViewById(R.id.txtNewsInfo);
			holder.dateText = (XtrTextView) convertView.findViewById(R.id.txtNewsDate);
			holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.lnrNewsStatus);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous item's thumbnail; resetting it keeps that
			// image from lingering while the new one is decoded or downloaded.
			holder.thumbnail.setImageResource(R.drawable.placeholder_cards);
		}

		final Recognition recognition = getItem(position);
		if (recognition.getDescription() != null && !recognition.getDescription().isEmpty()) {
			holder.infoText.setVisibility(View.VISIBLE);
			holder.infoText.setText(DeviceUtilities.replaceNewlineChars(recognition.getDescription()));
		} else {
			holder.infoText.setVisibility(View.GONE);
		}
		
		String textDate = null;
		if(recognition.getEventDate() != null){
			holder.dateText.setVisibility(View.VISIBLE);
			// A date containing a dash is parsed with the numeric pattern, any other with the
			// spelled-month pattern with an AM/PM marker; both print as weekday, day, short month
			// and year.
			if (recognition.getEventDate().contains("-")) {
				textDate = DeviceUtilities.changeDateFormat(recognition.getEventDate(), "yyyy-MM-dd HH:mm:ss", "EEE, dd MMM, yyyy");
			} else {
				textDate = DeviceUtilities.changeDateFormat(recognition.getEventDate(), "dd MMM, yyyy hh:mm:ss a", "EEE, dd MMM, yyyy");
			}
			holder.dateText.setText(textDate);
		}else{
			holder.dateText.setVisibility(View.GONE);
		}

		// Use the cached thumbnail if present, otherwise load it from its URL
		String mediaPath = fileManager.getFileNameWithExtensionFromPath(recognition.getThumbUrl());
		// The URL is reduced to a file name, the same name imageLoaded saves under, so a thumbnail
		// fetched once is found here on later binds.
		final File mediaFile = fileManager.getDecryptedFile(mediaPath);
		if (mediaFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inJustDecodeBounds = false;
			// A sample size of 2 decodes at half width and half height, a quarter of the pixels.
			options.inSampleSize = 2;
			options.inPurgeable = true;
			// The whole file is read into a single array sized to its length.
			byte[] bimage = new byte[(int) mediaFile.length()];
			FileInputStream fo = null;
			try {
				fo = new FileInputStream(mediaFile);
				fo.read(bimage);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fo != null) {
					try {
						fo.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			Bitmap bitmap = BitmapFactory.decodeByteArray(bimage, 0, bimage.length, options);
			holder.thumbnail.setImageBitmap(bitmap);	

		} else {

			final String thumbUrl = recognition.getThumbUrl();
			PrxLogger.i("TAG", "DATAEVENT, newsAndUpdate.getThumbUrl() = " + thumbUrl);

			// No URL means nothing to fetch, so the placeholder is shown.
			if (thumbUrl == null || thumbUrl.equals(""))
				holder.thumbnail.setImageResource(R.drawable.placeholder_cards);

			else {

				// Copied into a final local so the thread captures this row's view, since the
				// holder field is reassigned by later getView calls.
				final ImageView thumbnailView = holder.thumbnail;
				new Thread(new Runnable() {
					@Override
					public void run() {
						XtrImageHandler.getInstance(activity).getImageByURL(activity.getApplicationContext(), thumbUrl, thumbnailView,
								NewsAndUpdateAdapter.this, recognition);
					}
				}).start();
			}
		}

		// The marker shows only when the status equals the ordinal of NEW in
		// DatabaseHandler.EventStatus, so reordering that enum changes which items show it.
		if (recognition.getStatus() == DatabaseHandler.EventStatus.NEW.ordinal())
			holder.statusLayout.setVisibility(View.VISIBLE);
		else
			holder.statusLayout.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public void imageLoaded(ImageView imageView, byte[] imageByteArray, Object object) {

		// A null byte array or view leaves the row unchanged.
		if (imageByteArray != null && imageView != null) {
			Recognition newsAndUpdate = (Recognition) object;
			// The bytes are kept on the item, but saved to the file store only if they decode to a
			// bitmap, so undecodable data is never cached and the placeholder is shown instead.
			newsAndUpdate.setImageByte(imageByteArray);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				String fileName = fileManager.getFileNameWithExtensionFromPath(newsAndUpdate.getThumbUrl());
				fileManager.encryptAndAddFileInAppFolder(fileName, imageByteArray);
			} else {
				imageView.setImageResource(R.drawable.placeholder_cards);
			}
		}
	}

	public class ViewHolder {

		private XtrTextView statusText;
		private ImageView thumbnail;
		private XtrTextView infoText;
		private XtrTextView dateText;
		private LinearLayout statusLayout;
	}
}
