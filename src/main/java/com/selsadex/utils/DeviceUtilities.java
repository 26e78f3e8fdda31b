/*
 * Static helpers used across the app. They cover date parsing and formatting with
 * SimpleDateFormat, text and unit conversions, and device facts such as an installation id, the
 * app version, screen size and network or location state. They also handle permission requests,
 * toasts and dialogs run on the UI thread, intents to call, text and email, contact lookup, and
 * bitmap decoding with power-of-two downsampling plus a box blur. The only shared state is the
 * public static fields, and deviceWidth and deviceHeight hold values only after getDeviceSize has
 * run. The date parsers log and return null or the input instead of throwing.
 */
package com.selsadex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SpinnerAdapter;
import com.selsadex.fragment.AppPermissionHelperFragment;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Mlov;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/** Device, date, dialog and intent helpers shared by the whole app. */
public class DeviceUtilities {

    private static final String TAG = "DeviceUtilities";
    /** Path of the last photo taken with the camera (read by the attachment screens on request 101). */
    public static String b;
    public static String currentImagePath;
    /**
     * These stay 0 until getDeviceSize fills them from an activity's display.
     */
    public static int deviceWidth, deviceHeight;

    /** Minutes between two dates. */
    public static class DateDifference {
        /**
         * Positive when the first date passed to getDifferenceBetweenTwoDatesInMinutes is the
         * later one. The constructor is package-private, so only code in this package creates
         * instances.
         */
        private final long diff;

        DateDifference(long diff) {
            this.diff = diff;
        }

        public long getDiff() {
            return diff;
        }
    }

    public static String getIPAdress(Context context) {
        // Read from a string resource, so each build's resources decide the value.
        return context.getString(R.string.ipaddress);
    }

    public static boolean isNullOrEmpty(String value) {
        // A string of only spaces counts as empty here.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isRubyApp(Context context) {
        // Compared without regard to case, and only against this one package name.
        return context.getPackageName().equalsIgnoreCase("com.selsadex.ruby");
    }

    /** The xtremum family of apps; the ruby app takes the other branches. */
    public static boolean isDesirePackage(Context context) {
        // A prefix match, so any package name that starts with this text counts.
        return context.getPackageName().startsWith("com.selsadex.xtremum");
    }

    /** A flag of the synced account configuration ("true", "1" or "yes" is on). */
    public static boolean isConfigFlagEnable(String code) {
        // An unknown code gives a null value and so returns false. Surrounding spaces are ignored,
        // and "TRUE" or "Yes" also count as on.
        String value = new AccountConfiguration().getAccountConfigurationValueByCode(code);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1")
                || value.trim().equalsIgnoreCase("yes"));
    }

    // ---------------------------------------------------------------- dates

    /** The date in the new format; text that does not match fromFormat is returned as it is. */
    public static String changeDateFormat(String date, String fromFormat, String toFormat) {
        // Null or blank input is returned unchanged, so callers can pass empty fields straight
        // through.
        if (date == null || date.trim().length() == 0) {
            return date;
        }
        try {
            // Both patterns use the default locale. Parse failures are caught below, so this
            // method never throws ParseException.
            Date parsed = new SimpleDateFormat(fromFormat).parse(date);
            return new SimpleDateFormat(toFormat).format(parsed);
        } catch (ParseException e) {
            PrxLogger.e(TAG, "changeDateFormat: " + e.getMessage());
            return date;
        }
    }

    public static String changeDateFormat(Date date, String format) {
        // A null date gives an empty string, not null.
        return date == null ? "" : new SimpleDateFormat(format).format(date);
    }

    public static Date getDateFromString(String date, String format) {
        // Null input gives null, and so does text that does not match the format.
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            PrxLogger.e(TAG, "getDateFromString: " + e.getMessage());
            return null;
        }
    }

    public static Date getDateObjectFromString(String date, String format) {
        return getDateFromString(date, format);
    }

    public static Calendar getCalendarFromDateString(String date, String format) {
        Calendar calendar = Calendar.getInstance();
        // If the text is null or does not parse, the calendar is left at the current time instead
        // of failing.
        Date parsed = getDateFromString(date, format);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        return calendar;
    }

    public static boolean isValidDateFormat(String date, String format) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Strict parsing rejects out-of-range fields. A day 31 in a 30-day month fails here, where
        // a lenient parser would roll it into the next month.
        formatter.setLenient(false);
        try {
            formatter.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static String getStringCurrentDate(Calendar calendar, String format) {
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    public static Date getTomorrowsDate() {
        Calendar calendar = Calendar.getInstance();
        // Adds one day to the current time, keeping the time of day.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** The day of the date without its time, for day comparisons. */
    public static String getZeroTimeDate(Date date) {
        // Two dates on the same day give the same string whatever their times, so the strings can
        // be compared with equals.
        return changeDateFormat(date, "dd MMM, yyyy");
    }

    /** Now with the year set to 1970, in the server's timestamp format. */
    public static String getDefaultLastTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // Only the year is replaced. The month, day and time come from the current moment and are
        // formatted on a 12-hour clock with an AM/PM marker.
        calendar.set(Calendar.YEAR, 1970);
        return changeDateFormat(calendar.getTime(), "dd MMM, yyyy hh:mm:ss a");
    }

    /** The date a birth date picker starts on: thirty years ago today. */
    public static String getDefaultBirthDate(String format) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting 30 years from a 29 February lands on 28 February, because Calendar clamps
        // the day to the month's length.
        calendar.add(Calendar.YEAR, -30);
        return changeDateFormat(calendar.getTime(), format);
    }

    public static DateDifference getDifferenceBetweenTwoDatesInMinutes(Date from, Date to) {
        // Integer division truncates toward zero. A gap of 150 seconds gives 2 minutes, and a from
        // date 90 seconds before to gives -1.
        return new DateDifference((from.getTime() - to.getTime()) / (60 * 1000L));
    }

    public static String getDayNumberSuffix(int day) {
        // Checks 11 to 13 first so that they get "th" and not "st", "nd" or "rd". For example, 12
        // gives "th" while 22 gives "nd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /** False (with a toast naming the field) when the date is before the date of birth. */
    public static boolean isValidDateAsPerDOB(Activity activity, Date dob, Date date, String fieldName) {
        // A missing date cannot be checked, so it counts as valid.
        if (dob == null || date == null) {
            return true;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(dob);
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(date);
        // Compares the year and then the day of the year, so the time of day is ignored and a date
        // on the birth day itself is accepted. An earlier year, or the same year with a smaller
        // day number, is rejected.
        boolean before = chosen.get(Calendar.YEAR) < birth.get(Calendar.YEAR)
                || (chosen.get(Calendar.YEAR) == birth.get(Calendar.YEAR)
                && chosen.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR));
        if (before) {
            showToastWithMessage(activity, fieldName + " date cannot be before the "
                    + activity.getString(R.string.date_of_birth).toLowerCase(Locale.getDefault()));
        }
        return !before;
    }

    // ---------------------------------------------------------------- text and numbers

    public static String toCamelCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean wordStart = true;
        // Uppercases the first character and every character after a space, underscore or hyphen,
        // and lowercases the rest. The separators are kept, so "BLOOD_group" becomes "Blood_Group"
        // and null stays null.
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c) || c == '_' || c == '-';
        }
        return builder.toString();
    }

    public static String getCamelCase(String text) {
        return toCamelCase(text);
    }

    /** Turns escaped line breaks of feed texts into real ones. */
    public static String replaceNewlineChars(String text) {
        if (text == null) {
            return "";
        }
        // The escaped CRLF pair is replaced first, so it becomes one line break and not two.
        return text.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\\r", "\n");
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isNumberValid(String number) {
        // After trimming, accepts an optional leading plus followed by 10 to 15 digits and nothing
        // else. Spaces, hyphens or brackets inside the number fail.
        return number != null && number.trim().matches("\\+?[0-9]{10,15}");
    }

    public static NumberFormat returnNumberFormat() {
        // A currency formatter for the English-India locale, whatever the device locale is.
        return NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
    }

    /** BMI from height in cm and weight in kg, one decimal. */
    public static String calculateBMI(float heightCm, float weightKg) {
        // For 170 cm and 65 kg, the height becomes 1.7 m, its square is 2.89, and 65 / 2.89 =
        // 22.49, which gives "22.5". Zero or negative heights return "0" instead of dividing by
        // zero.
        float meters = heightCm / 100f;
        if (meters <= 0) {
            return "0";
        }
        // Locale.US keeps a dot as the decimal mark on every device.
        return String.format(Locale.US, "%.1f", weightKg / (meters * meters));
    }

    public static double convertCmToInch(float cm) {
        return cm / 2.54;
    }

    public static int convertFootToInch(int feet) {
        return feet * 12;
    }

    public static String convertInchToCm(int inches) {
        // Rounded to whole centimetres; 10 inches are 25.4 cm and give "25".
        return String.valueOf(Math.round(inches * 2.54));
    }

    public static int convertDpToPx(int dp, Context context) {
        // Multiplies by the display density, so 16 dp on a density of 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertPxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static String convertStreamToString(InputStream stream) {
        // The \A delimiter makes the whole stream a single token. An empty stream gives "".
        Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    // ---------------------------------------------------------------- device

    /** A stable id of this installation: ANDROID_ID, else a UUID kept in private preferences. */
    public static String generateDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is preferred. A blank value falls through to the stored UUID.
        if (!isNullOrEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_identity", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned, and later
            // calls read the same value.
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package is this app's own, so this only wraps the checked exception in an
            // unchecked one.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Unlike getAppVersion, this returns an empty string instead of throwing.
            return "";
        }
    }

    public static void getDeviceSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the static fields that other code reads, so it has to run before they are used.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetLocEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the network provider or GPS being enabled is enough.
        return manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    /** True when granted; otherwise asks for it with requestCode and returns false. */
    public static boolean checkIsPermissionGranted(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives later in the activity's onRequestPermissionsResult with this
        // request code. The false result only means the permission was not granted yet.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static void launchPermissionHelperFragment(Activity activity, String[] permissions, int requestCode,
                                                      AppPermissionHelperFragment.PermissionCallback callback) {
        AppPermissionHelperFragment fragment = AppPermissionHelperFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putStringArray("permissions", permissions);
        arguments.putInt("permissionRequestCode", requestCode);
        fragment.setArguments(arguments);
        fragment.setPermissionCallback(callback);
        // A helper fragment already attached under the same tag is removed in the same
        // transaction, so only the new one stays.
        android.app.Fragment old = activity.getFragmentManager().findFragmentByTag(AppPermissionHelperFragment.tag);
        android.app.FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost of the change being lost if that state is restored.
        transaction.add(fragment, AppPermissionHelperFragment.tag).commitAllowingStateLoss();
    }

    /** The platform's trust managers (the run's trust store decides which servers are trusted). */
    public static TrustManager[] getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. On failure
            // an empty array is returned.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            PrxLogger.e(TAG, "getTrustManager: " + e.getMessage());
            return new TrustManager[0];
        }
    }

    public static HttpsURLConnection getHttpsUrlConnection(URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // If building the SSL context fails, the error is logged and the connection is
            // returned with its default socket factory.
            sslContext.init(null, getTrustManager(), null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            PrxLogger.e(TAG, "getHttpsUrlConnection: " + e.getMessage());
        }
        return connection;
    }

    // ---------------------------------------------------------------- UI

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void closeSoftKeyBoard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the window token of the given view, so the view must be attached to
        // a window for it to take effect.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closeSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view supplies the window token.
        closeSoftKeyBoard(view != null ? view : activity.getWindow().getDecorView(), activity);
    }

    public static boolean isSoftKeyboardShowing(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager != null && manager.isAcceptingText();
    }

    public static void showToast(final Context context, final String message) {
        // A toast must be shown from a looper thread, so calls from other threads are posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToastWithMessage(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs at once when already on the UI thread and queues the toast otherwise.
        // A null activity is ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static ProgressDialog showProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // The dialog is not cancelable, so the caller must keep the returned dialog and dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Two-button dialog: the first label and listener on the left, the second on the right. */
    public static void showConfirmationDialog(final Activity activity, final String title, final String message, final String leftLabel,
                                              final String rightLabel, final View.OnClickListener leftListener,
                                              final View.OnClickListener rightListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
                if (title != null) {
                    builder.setTitle(title);
                }
                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The left label goes on the negative button and the right label on the
                        // positive one, so this picks the listener by which button was clicked.
                        View.OnClickListener listener = which == DialogInterface.BUTTON_NEGATIVE ? leftListener : rightListener;
                        View button = ((AlertDialog) dialog).getButton(which);
                        // The dialog is dismissed before the listener runs, and the listener gets
                        // the clicked button as its view.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(button);
                        }
                    }
                };
                // A null label leaves that button out, and a null listener only closes the dialog.
                if (leftLabel != null) {
                    builder.setNegativeButton(leftLabel, click);
                }
                if (rightLabel != null) {
                    builder.setPositiveButton(rightLabel, click);
                }
                builder.show();
            }
        });
    }

    public static void showCallConfirmationDialog(final Activity activity, final String number) {
        // The number itself is the message. Cancel has no listener, and Call goes to dialCall.
        showConfirmationDialog(activity, null, number, activity.getString(R.string.Cancel),
                activity.getString(R.string.Call), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialCall(activity, number);
                    }
                });
    }

    public static void strikeThroughText(TextView textView, boolean strike) {
        if (strike) {
            // OR sets the strike flag and AND NOT clears it, so the other paint flags are kept.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public static void setSpinnerSelectionById(Spinner spinner, SpinnerAdapter<Mlov> adapter, long id) {
        int position = adapter.getPositionByMlovId(id);
        // A negative position from the adapter means no match, and the current selection is kept.
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    public static void setSpinnerSelectionByValue(Spinner spinner, SpinnerAdapter<Mlov> adapter, String value) {
        int position = adapter.getPositionByMlovValue(value);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    // ---------------------------------------------------------------- other apps

    /** Calls at once when the call permission is granted, otherwise opens the dialer on the number. */
    public static void dialCall(Activity activity, String number) {
        // ACTION_CALL places the call at once and needs CALL_PHONE, so without the permission
        // ACTION_DIAL only opens the dialer with the number filled in.
        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + number.trim()));
        activity.startActivity(intent);
    }

    public static void sendSms(Activity activity, String number) {
        // A null number throws here, because it is trimmed before use.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim())));
    }

    public static void sendEmail(Activity activity, String subject, String body, String[] recipients) {
        // The mailto URI has no address in it; recipients go in EXTRA_EMAIL, and ACTION_SENDTO
        // with a mailto URI is answered by email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        activity.startActivity(Intent.createChooser(intent, "Send email"));
    }

    public static void sendMail(Activity activity, String email) {
        sendEmail(activity, null, null, new String[]{email});
    }

    /** Name, phoneNumber and email of the contact a contact picker returned. */
    public static Bundle getContactData(Activity activity, Intent data) {
        Uri contactUri = data.getData();
        // With no contact URI the result is null. Any later failure to find data gives a bundle
        // without the missing keys.
        if (contactUri == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);
        if (cursor == null) {
            return bundle;
        }
        String contactId = null;
        if (cursor.moveToFirst()) {
            // The contact id from the first row is needed to look up phone and email rows, which
            // are stored apart from the contact.
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            if (nameIndex >= 0) {
                bundle.putString("name", cursor.getString(nameIndex));
            }
        }
        cursor.close();
        // Without a contact id there is nothing to look up, so only the name, if found, is
        // returned.
        if (contactId == null) {
            return bundle;
        }
        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (phones != null) {
            if (phones.moveToFirst()) {
                // Only the first phone row is used. Everything except digits and plus signs is
                // stripped, so "(12) 345-67" becomes "1234567".
                bundle.putString("phoneNumber", phones.getString(
                        phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[^0-9+]", ""));
            }
            phones.close();
        }
        Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (emails != null) {
            // Only the first email row is used.
            if (emails.moveToFirst()) {
                bundle.putString("email", emails.getString(
                        emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
            }
            emails.close();
        }
        return bundle;
    }

    // ---------------------------------------------------------------- bitmaps

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            // PNG is lossless, so the quality of 100 has no effect. A null bitmap gives an empty
            // array.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return stream.toByteArray();
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles the sample size while both halved sides still reach the requested size. For a
        // 4000 x 3000 image and 1024 x 1024: 2000 and 1500 pass, giving 2, then 1000 fails, so 2
        // is returned and the image decodes at 2000 x 1500.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap getCompressedBitmap(byte[] data, int reqWidth, int reqHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image bounds into options, so the full bitmap is not
        // allocated before the sample size is known.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        // Bounds-only mode is turned off again so the second decode returns pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** A picture file scaled down to at most about 1024 pixels a side. */
    public static Bitmap getBigPic(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, 1024, 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBigPicFromUri(Uri uri, Activity activity) {
        try {
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // The first pass consumes the stream, so it is closed and the URI is opened again for
            // the real decode.
            stream.close();
            options.inSampleSize = sampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            stream = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            // On an I/O error, including a failed open, the error is logged and null is returned.
            PrxLogger.e(TAG, "getBigPicFromUri: " + e.getMessage());
            return null;
        }
    }

    /** A blurred copy of the bitmap (two box-blur passes over a downscaled copy). */
    public static Bitmap fastblur(Bitmap source) {
        // Works on a copy a quarter of the size on each side, at least 1 pixel, so a 400 x 200
        // source is blurred at 100 x 50. The result keeps that smaller size.
        int w = Math.max(1, source.getWidth() / 4), h = Math.max(1, source.getHeight() / 4);
        // The copy is mutable ARGB_8888 so that setPixels can write into it.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int radius = 4;
        // Pass 0 averages along rows and pass 1 along columns. Each pass takes 9 pixels (radius 4
        // on each side), so together they give a 9 x 9 box blur.
        for (int pass = 0; pass < 2; pass++) {
            int[] out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, bl = 0, n = 0;
                    for (int k = -radius; k <= radius; k++) {
                        // Neighbours past an edge are clamped to the edge pixel, so border pixels
                        // are counted more than once.
                        int xx = pass == 0 ? Math.min(w - 1, Math.max(0, x + k)) : x;
                        int yy = pass == 1 ? Math.min(h - 1, Math.max(0, y + k)) : y;
                        int p = pixels[yy * w + xx];
                        // The unsigned shift keeps alpha between 0 and 255 even though the top bit
                        // of an ARGB int is its sign bit.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        bl += p & 0xff;
                        n++;
                    }
                    // Each channel is averaged on its own over the n = 9 samples and packed back
                    // into ARGB.
                    out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (bl / n);
                }
            }
            pixels = out;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
