/*
 * Runs a pull-style data sync from the server into the local database, in three request stages
 * chained through callbacks. startDownloadData sends a table-count request; onResponse, on a
 * positive count, asks for the list of updated tables; handleUpdatedTables then queues one
 * download per table with pending updates. Each download response is parsed on its own worker
 * thread by a model class found through reflection. The table's sync record is then added to the
 * shared tableInfos list, and every record collected so far is written to the TableInfo table.
 * startDownloadData must run first, because it sets the activity and dbHandler that the later
 * stages read.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import java.text.ParseException;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.TableInfo;
import com.selsadex.utils.DeviceUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XtrDownLoadData extends XtrAPIRequestHandler implements XtrAPIRequestHandler.XtrAPIResponseListener {
    /**
     * Set in startDownloadData; getUpdatedTableListObject, buildTableDataJson and saveTableInfos
     * read it, so they need a sync to have been started first.
     */
    DatabaseHandler dbHandler;
    Activity activity;
    /**
     * Assigned in handleUpdatedTables before any download is queued; saveTableInfos casts it to
     * CoreSystemContext.
     */
    Context appContext;
    /**
     * Wall-clock millis at sync start; saveTableInfos logs the elapsed time against it after each
     * save pass.
     */
    long startTime;
    /**
     * Sync records of tables whose download finished, appended from several worker threads and
     * guarded by synchronizing on the list itself.
     */
    ArrayList<TableInfo> tableInfos = new ArrayList<>();
    /**
     * Method names sent with each request and matched case-insensitively in onResponse to tell the
     * stages apart; lastTableName holds the name of the last entry in the most recent
     * updated-table list.
     */
    String tableCountMethod = "getTotalTableCount", updatedTableMethod = "getUpdatedTable", downloadDataMethod = "downloadData",lastTableName;

    public XtrDownLoadData() {
    }

    /**
     * To start the data sync process
     */
    public void startDownloadData(Activity activity) {
        this.activity = activity;
        startTime = System.currentTimeMillis();
        PrxLogger.d("TAG", "TIME, startTime = " + startTime);

        // The request body is built before dbHandler is set, so getUpdateTableJSON reads its own
        // database handler from the context.
        JSONObject json = getUpdateTableJSON(activity);
        CoreSystemContext appContext = ((CoreSystemContext) activity.getApplicationContext());
        dbHandler = appContext.getDbHandler();
        PrxLogger.i(tag, "GET TABLE COUNT");
        // Passes this object as listener and tableCountMethod as the method name, which onResponse
        // uses to route the reply.
        createRequest(activity.getApplicationContext(), json, Request.Method.GET, tableCountMethod, Constants.clientAccessRole, tag, false, Request.Priority.LOW, this);

    }

    @Override
    public void onResponse(String xtrResponse, String methodName) {
        JSONObject jsonObj;
        // Stage dispatch: the count reply leads to the updated-table request, and the
        // updated-table reply leads to the per-table downloads; any other method name is ignored.
        if (methodName.equalsIgnoreCase(tableCountMethod)) {
            PrxLogger.i(methodName, xtrResponse);
            int tableCount = 0;
            try {
                jsonObj = new JSONObject(xtrResponse);
                // Only JSONException is caught below; a totalTableCount that is not an integer
                // makes parseInt throw NumberFormatException out of this callback.
                tableCount = Integer.parseInt(jsonObj.get("totalTableCount").toString());

                // A count of zero, or a reply without totalTableCount, ends the sync here with no
                // further request.
                if (tableCount > 0) {
                    jsonObj = getUpdatedTableListObject();

                    createRequest(activity.getApplicationContext(), jsonObj, Request.Method.GET, updatedTableMethod, Constants.clientAccessRole, tag, false, Request.Priority.LOW, this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (methodName.equalsIgnoreCase(updatedTableMethod)) {
            PrxLogger.i(methodName, xtrResponse);
            handleUpdatedTables(xtrResponse);
        }
    }

    @Override
    public void onError(VolleyError xtrError) {
    }

    /**
     * To build the request for the count of updated tables since the last timestamp
     */
    public JSONObject getUpdateTableJSON(Context context) {
        String timeStamp;
        JSONObject json = null;
        // Uses the handler from the given context, not the dbHandler field, because
        // startDownloadData calls this before setting that field.
        DatabaseHandler dbHandlerCntext = ((CoreSystemContext) context.getApplicationContext()).getDbHandler();
        try {
            json = new JSONObject();
            json.put("client", Constants.appClientName);
            json.put("version", "1.0");
            json.put("methodName", "getTotalTableCount");
            // The TableInfo table's stored timestamp is sent as the starting point; with none
            // stored, lastTimestamp is left out of the request.
            timeStamp = dbHandlerCntext.getLastTimeStamp("TableInfo");
            PrxLogger.d("TAG", "Last timestamp = " + timeStamp);
            if (timeStamp != null)
                json.put("lastTimestamp", timeStamp);

        } catch (Exception ex) {
            // A failure after the object is created returns it with only the keys added so far.
            PrxLogger.e(tag, ex.getMessage());
        }

        return json;
    }


    /**
     * To get updated tables, fill the JSONObject and return to sync process
     */
    public JSONObject getUpdatedTableListObject() {
        JSONObject json = null;
        String timeStamp;
        try {
            json = new JSONObject();
            json.put("client", Constants.appClientName);
            json.put("version", "1.0");
            json.put("methodName", "getUpdatedTable");
            // Sent as the string "true", not a JSON boolean, on every updated-table request.
            json.put("isNewDevice", "true");

            // enterpriseCode is left out when empty or null, unlike buildTableDataJson, which
            // always puts it.
            if (!TextUtils.isEmpty(Constants.enterpriseCode)) {
                json.put("enterpriseCode", Constants.enterpriseCode);
            }

            // versionId is sent only when Constants.versionId has text other than blanks.
            if (Constants.versionId != null && Constants.versionId.trim().length() > 0) {
                json.put("versionId", Constants.versionId);
            }

            // Reads the dbHandler field, so startDownloadData must have run first.
            timeStamp = dbHandler.getLastTimeStamp("TableInfo");
            PrxLogger.d("TAG", "Last timestamp getUpdatedTableList = " + timeStamp);
            if (timeStamp != null)
                json.put("lastTimestamp", timeStamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * To handle the update tables , download and store the update tables locally and move to parsing and Storing datas.
     */
    private void handleUpdatedTables(String xtrResponse) {
        ArrayList<TableInfo> updatedTableList = new ArrayList<TableInfo>();
        try {
            // Expects a JSON array of objects with updateTableId, tableName, lastTimestamp,
            // isDeleted and updateCount; a missing key ends parsing at that element, and the
            // tables read before it are still processed.
            JSONArray jsonArray = new JSONArray(xtrResponse);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TableInfo tableInfo = new TableInfo();
                tableInfo.setUpdateTableId(jsonObject.getString("updateTableId"));
                tableInfo.setTableName(jsonObject.getString("tableName"));
                tableInfo.setLastTimestamp(jsonObject.getString("lastTimestamp"));
                tableInfo.setIsDeleted(jsonObject.getString("isDeleted"));
                // updateCount arrives as text; a non-numeric value throws NumberFormatException,
                // which the JSONException catch does not receive.
                tableInfo.setUpdateCount(Integer.parseInt(jsonObject.getString("updateCount")));
                updatedTableList.add(tableInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Index of the last entry, for example 2 for three tables, or -1 for an empty list, in
        // which case lastTableName keeps its previous value.
        int listSize = updatedTableList.size()-1;
        if(listSize>=0){
            lastTableName = updatedTableList.get(listSize).getTableName();
        }

        for (int i = 0; i < updatedTableList.size(); i++) {

            // Only tables with a positive updateCount are downloaded; each gets its own queued
            // request, so their responses can complete in any order.
            if (updatedTableList.get(i).getUpdateCount() > 0) {

                PrxLogger.d("TAG", "Last updatedTableList.get(i).getUpdateCount()  = " + updatedTableList.get(i).getUpdateCount());

                final TableInfo tInfo = updatedTableList.get(i);

                appContext = activity.getApplicationContext();
                // Base address from the device settings plus the downloadData path resource; the
                // encoded request JSON is appended below.
                String clientUrl = DeviceUtilities.getIPAdress(appContext) + activity.getResources().getString(R.string.downloadData);

                JSONObject jsonObj = buildTableDataJson(tInfo);
                // buildTableDataJson returns null only for a null TableInfo; the URL is then sent
                // without the request part.
                if (jsonObj != null) {
                    try {
                        // The JSON is URL-encoded as UTF-8 and appended as-is; if encoding throws,
                        // the URL is sent without it.
                        clientUrl = clientUrl + URLEncoder.encode(jsonObj.toString(), "UTF-8");
                    } catch (Exception e) {
                    }
                }

                XtrAPIRequest request = new XtrAPIRequest(Request.Method.GET, clientUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        // Stores the downloaded table data off the calling thread
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    String tiName = tInfo.getTableName();
                                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());

                                    PrxLogger.e(tag, "table names=" + tInfo.getTableName());

                                    // The Group table maps to a model class name with an added s,
                                    // so the reflective lookup below uses Groups.
                                    if (tiName.equals("Group")) {
                                        tiName = tInfo.getTableName() + "s";
                                    }

                                    // The text form of the body, with each line ended by a
                                    // newline, is what addRecord receives.
                                    String data = convertStreamToString(byteArrayInputStream);

                                    Class[] parameterTypes = new Class[1];
                                    parameterTypes[0] = String.class;

                                    // The model class named like the table stores its own records
                                    if (response != null && response.trim().length() > 0) {
                                        // Needs a class com.selsadex.model.<tiName> with a public
                                        // no-argument constructor and a public addRecord(String);
                                        // if any is missing, the exception goes to the catch below
                                        // and this table's sync record is never saved.
                                        Class modelClass = Class.forName("com.selsadex.model." + tiName);
                                        Object moduleObj = modelClass.getConstructor().newInstance();
                                        Method method = modelClass.getMethod("addRecord", parameterTypes);
                                        method.invoke(moduleObj, data);
                                    }
                                    // Appending and the save pass run under one lock, so two
                                    // finishing downloads cannot change the list while
                                    // saveTableInfos iterates it.
                                    synchronized (tableInfos) {
                                        tableInfos.add(tInfo);

                                        lastTableName.equalsIgnoreCase(tiName);
                                        saveTableInfos();
                                    }

                                } catch (Exception e) {
                                    // Any failure in parsing, reflection or storing is only
                                    // logged, and the table is not added to tableInfos, so its
                                    // TableInfo row is not written.
                                    PrxLogger.i("TAG", "DB ERROR = " + e.getLocalizedMessage());
                                }
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                request.setPriority(Request.Priority.LOW);
                CoreSystemContext context = (CoreSystemContext) activity.getApplicationContext();
                // Queued on the application's shared request queue under the inherited tag, at the
                // low priority set above.
                context.addToRequestQueue(request, tag);

            }
        }
    }

    /**
     * To store the sync state of every downloaded table
     */
    private void saveTableInfos() {
        // Walks every record gathered so far, not only the newest, so each completed download
        // rewrites the rows of all earlier ones; runs while the caller holds the tableInfos lock.
        for (TableInfo tableInfo : tableInfos) {
            try {
                if (tableInfo != null) {

                    ContentValues values = new ContentValues();
                    values.put("updated_table_id", tableInfo.getUpdateTableId());
                    values.put("table_name", tableInfo.getTableName());
                    values.put("is_deleted", tableInfo.getIsDeleted());
                    values.put("update_count", tableInfo.getUpdateCount());
                    // Converts the 12-hour server text to 24-hour storage text; for example
                    // "02:30:00 PM" becomes "14:30:00" in the pattern below.
                    // SimpleDateFormat.parse throws java.text.ParseException, which the inner
                    // catch receives, so a non-matching text is written without a timestamp.
                    SimpleDateFormat oldDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
                    Date oldParsedDateTime = null;
                    try {
                        oldParsedDateTime = oldDateFormat.parse(tableInfo.getLastTimestamp());
                        // The output pattern is year, month and day separated by spaces, then the
                        // 24-hour time, formatted in the default locale.
                        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
                        String newDateTimeStr = newDateFormat.format(oldParsedDateTime);
                        values.put("last_timestamp", newDateTimeStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A result of -1 is taken as a failed insert.
                    long update_id = dbHandler.insertRecord("TableInfo", null, values);

                    // Insert fails for an already known table, so update it instead
                    if (update_id == -1) {
                        String wherClause = "updated_table_id=?";
                        String[] whereArgs = new String[]{tableInfo.getUpdateTableId()};
                        // The update matches the row by updated_table_id and writes the same
                        // values, including last_timestamp when it parsed.
                        update_id = dbHandler.updateRecord("TableInfo", values, wherClause, whereArgs);
                        PrxLogger.e(tag, "Sueecsssfully updated TableInfo :-" + update_id);
                    }
                    PrxLogger.e("Update Time stamp table : ", "" + tableInfo.getTableName());

                }
                PrxLogger.d(tag, "download Table :" + tableInfo.getTableName());

            } catch (Exception e) {
                PrxLogger.e(tag, "Problem in updating " + tableInfo.getTableName());
            }
        }
        // Runs after every save pass, so the elapsed time log and initGoogleAPIPlaceKey repeat
        // once per finished table, on that table's worker thread.
        PrxLogger.d("TAG", "TIME, totalTimeRequired = " + (System.currentTimeMillis() - startTime));
        CoreSystemContext mContext = (CoreSystemContext) appContext;
        mContext.initGoogleAPIPlaceKey();
    }

    /**
     * To build the download request for a single table
     */
    private JSONObject buildTableDataJson(TableInfo tInfo) {

        // Returns null for a null TableInfo, leaving the caller's URL without a request part.
        if (tInfo != null) {
            JSONObject json = null;
            String timeStamp;
            String tName = tInfo.getTableName();
            PrxLogger.d("TAG", "TABLE, tablename = " + tName);

            try {

                json = new JSONObject();
                json.put("client", Constants.appClientName);
                json.put("version", "1.0");
                json.put("methodName", downloadDataMethod);
                // enterpriseCode is put here even when it is empty or null.
                json.put("enterpriseCode", Constants.enterpriseCode);
                json.put("tableName", tName);

                if (Constants.versionId != null && Constants.versionId.trim().length() > 0) {
                    json.put("versionId", Constants.versionId);
                }

                // Each table sends the timestamp stored under its own name, not the TableInfo one
                // used by the list request; null leaves the key out.
                timeStamp = dbHandler.getLastTimeStamp(tName);

                if (timeStamp != null)
                    json.put("lastTimestamp", timeStamp);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // A JSON or argument failure returns the object with the keys put so far.
            return json;
        } else {
            return null;
        }
    }


    /**
     * Copies the database file to the app's own external files directory under the same name. It
     * does so only when that location is writable and the database exists. Failures are only logged.
     */
    public void copyFile() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // NullPointerException on canWrite is caught and logged below.
            File sd = activity.getExternalFilesDir(null);
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                String currentDBPath = DatabaseHandler.databaseName;
                String backupDBPath = DatabaseHandler.databaseName;
                File currentDB = activity.getDatabasePath(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Copies from position 0 for the source's full size at the time of the
                        // call, overwriting any earlier backup file of that name.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        // The nested finally closes the destination even if closing the source
                        // throws.
                        try {
                            if (src != null) src.close();
                        } finally {
                            if (dst != null) dst.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            PrxLogger.w("Settings Backup", e);
        }
    }


    public String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset; readLine splits on \n, \r or \r\n.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Each line gets a \n, including the last, so "a\r\nb" becomes "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read failure returns the text read up to that point.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed whether reading succeeded or not.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
