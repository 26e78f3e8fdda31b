package com.selsadex.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.selsadex.PrxLogger;
import com.selsadex.XtrCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps downloaded and attached files in the app folder, encrypted with the stored-data key, and
 * shows them through a decrypted copy in the cache folder.
 */
public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();
	private static FileManager instance;
	private Activity activity;

	public static FileManager getFileManagerInstance(Activity activity) {
		FileManager manager = new FileManager();
		manager.activity = activity;
		return manager;
	}

	public String getAppExternalFolderPath() {
		File folder = activity.getExternalFilesDir(null);
		if (folder == null) {
			folder = activity.getFilesDir();
		}
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public boolean isFileExist(String fileName) {
		return new File(getAppExternalFolderPath(), fileName).exists();
	}

	public void encryptAndAddFileInAppFolder(String fileName, byte[] data) {
		if (data == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(getAppExternalFolderPath(), fileName));
			try {
				out.write(XtrCrypto.encrypt(Base64.encodeToString(data, Base64.NO_WRAP)).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			PrxLogger.e(TAG, "encryptAndAddFileInAppFolder " + e.getMessage());
		}
	}

	/** Opens the stored file in a viewer; false when it is not stored or cannot be read. */
	public boolean decryptAndShowFile(String fileName) {
		return showFile(fileName, null);
	}

	public void openPDFFile(String fileName) {
		showFile(fileName, "application/pdf");
	}

	/** The stored file decrypted into the cache folder; the returned file does not exist when it is not stored or cannot be read. */
	public File getDecryptedFile(String fileName) {
		File folder = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		File shown = new File(folder, fileName);
		shown.delete();
		File stored = new File(getAppExternalFolderPath(), fileName);
		if (stored.exists()) {
			try {
				byte[] data = Base64.decode(XtrCrypto.decrypt(new String(readAll(new FileInputStream(stored)), "UTF-8")), Base64.NO_WRAP);
				FileOutputStream out = new FileOutputStream(shown);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException | IllegalArgumentException e) {
				PrxLogger.e(TAG, "getDecryptedFile " + e.getMessage());
				shown.delete();
			}
		}
		return shown;
	}

	private boolean showFile(String fileName, String mimeType) {
		File shown = getDecryptedFile(fileName);
		if (!shown.exists()) {
			return false;
		}
		try {
			if (mimeType == null) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName).toLowerCase());
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", shown), mimeType != null ? mimeType : "*/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			PrxLogger.e(TAG, "no viewer for " + fileName);
		}
		return true;
	}

	public byte[] getFileBytes(Uri uri) {
		try {
			return readAll(activity.getContentResolver().openInputStream(uri));
		} catch (IOException e) {
			PrxLogger.e(TAG, "getFileBytes " + e.getMessage());
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		try {
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** The text after the last '.', e.g. "pdf" for "a/report.pdf"; "" when there is none. */
	public static String getFileExtension(String path) {
		if (path == null || path.lastIndexOf('.') < 0 || path.lastIndexOf('.') < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/** The last part of a path, e.g. "report.pdf" for "a/report.pdf". */
	public String getFileNameWithExtensionFromPath(String path) {
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** The last part of a path without its extension, e.g. "report" for "a/report.pdf". */
	public String getFileNameFromPath(String path) {
		String name = getFileNameWithExtensionFromPath(path);
		return name == null || name.lastIndexOf('.') <= 0 ? name : name.substring(0, name.lastIndexOf('.'));
	}

	/** The file path of a picked item, or its display name when the provider gives no path. */
	public String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
		if (path == null) {
			path = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
		}
		return path != null ? path : uri.getLastPathSegment();
	}

	private String queryColumn(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
				return cursor.getString(cursor.getColumnIndex(column));
			}
		} catch (Exception e) {
			PrxLogger.e(TAG, "getPath " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean isGoogleDriveDocument(Uri uri) {
		return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
	}
}
