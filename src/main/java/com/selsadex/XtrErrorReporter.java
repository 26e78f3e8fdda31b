package com.selsadex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class XtrErrorReporter {

	Activity activity;

	public XtrErrorReporter(Activity parent) {
		this.activity = parent;
	}

	public void sendLogFile(String appendedString) {
		String logFileName = createLogFile();
		if (logFileName != null) {

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Android:Acme Error PrxLogger file");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.parse("file://" + logFileName));
			emailIntent
					.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"Hi \n I am successful in crashing your app. Now get my 100 Rs. \n Error PrxLogger file attached. \n\n Error: "
									+ appendedString);
			this.activity.startActivity(emailIntent);
			// The process exits as soon as startActivity returns; when createLogFile yields null,
			// nothing is sent and the app keeps running.
			System.exit(0);
		}
	}

	private String createLogFile() {
		PackageInfo pi = null;
		PackageManager pm = this.activity.getPackageManager();
		try {
			// If the lookup fails, pi stays null and the header shows "(null)" as the app version.
			pi = pm.getPackageInfo(this.activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}

		String model = Build.MODEL;
		// The manufacturer is prefixed only when the model string doesn't already start with it,
		// so the maker name isn't written twice.
		if (!model.startsWith(Build.MANUFACTURER)) {
			model = Build.MANUFACTURER + " " + model;
		}

		String dirPath = Environment.getExternalStorageDirectory()
				+ "/Acme_ERROR/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The file name is fixed, so each report overwrites the previous one.
		String fileName = dirPath + "Error";
		File logFile = new File(fileName);
		FileWriter writer = null;
		InputStreamReader reader = null;

		try {
			// On SDK 15 and below, the filter keeps MyApp, dalvikvm and System.err at verbose
			// level and silences all other tags with *:s; later versions dump the whole buffer.
			// The -d flag makes logcat exit after dumping, which lets the read loop end.
			String cmd = (Build.VERSION.SDK_INT <= 15) ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s"
					: "logcat -d -v time";

			Process process = Runtime.getRuntime().exec(cmd);

			reader = new InputStreamReader(process.getInputStream());
			writer = new FileWriter(logFile);

			writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");

			writer.write("Device: " + model + "\n");

			writer.write("App version: "
					+ (pi == null ? "(null)" : pi.versionCode) + "\n");

			char[] buffer = new char[10000000];
			do {

				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1)
					break;

				writer.write(buffer, 0, n);
			} while (true);

			reader.close();
			writer.close();
			return fileName;
		} catch (IOException e) {
			// On an I/O failure, both streams are closed with errors ignored, and the method falls
			// through to return null.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {

				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {

				}
			}

		}
		return null;
	}
}
