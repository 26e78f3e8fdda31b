/*
 * Wraps one SQLite database file: on first open the file is copied from the bundled asset of the
 * same name, and all reads and writes then go through one cached read-write connection handed out
 * by getDatabase. getDatabase also compares the file's stored version with databaseVersion inside
 * a transaction and hands off to onCreate, onUpgrade or onDowngrade; the upgrade steps reuse that
 * same connection through insertRecord. The other methods are table-specific helpers: deletes that
 * build IN lists from model ids, an insert-then-update for visit history, readers that map cursor
 * rows onto model objects, MLOV lookups, and sync queries that turn the newest stored
 * lastTimestamp into a display string, often URL-encoded, with a 1970 fallback. Shared state is
 * the static singleton, the cached connection and the Context, which also serves as the MLOV value
 * cache.
 */
package com.selsadex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.utils.DeviceUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Cached connection returned by getDatabase; it is reopened, and the asset copy and version
     * check are repeated, only when it is null or has been closed.
     */
    private SQLiteDatabase database;
    /**
     * Used to resolve the database path and the assets, and cast to CoreSystemContext by
     * getMlovValueByMlovId, so that method requires the context to be of that type.
     */
    private Context context;

    // Database name
    public static String databaseName = "Connect_Healthy.sqlite";
    /**
     * Copied from databaseName once, when the class is initialised; a later assignment to
     * databaseName does not change this constant.
     */
    public static final String DATABASE_NAME = databaseName;

    // Database Version
    public static int databaseVersion = 1;

    // Lock Objects
    private static final Object writeLock = new Object();
    /**
     * writeLock serialises getWritableDatabase and readLock serialises getReadableDatabase, so
     * each open path runs its asset copy and open one caller at a time.
     */
    private static final Object readLock = new Object();

    /**
     * Tag used when logging sync timestamps in getMaxTimeStampFor.
     */
    private static final String logTag = DatabaseHandler.class.getSimpleName();
    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static DatabaseHandler instance;

    /**
     * Returns the shared handler, creating it with the first Context passed in; later calls return
     * that same object and ignore their argument.
     */
    public static DatabaseHandler getInstance(Context context) {

        if(instance == null) {
            instance = new DatabaseHandler(context);
        }
        return instance;
    }

    /**
     * Column updated together with isReminderEnabled in enableDisableReminder and on its own in
     * changeReminderEnableStateForAllData.
     */
    private String reminderColumnName = "canDisplayReminder";

    /**
     * Only logs; the schema comes from the copied asset file, so nothing is created here,
     * including when getDatabase finds stored version 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        PrxLogger.i("TAG ", "DATABASE, onCreate");
    }

    /**
     * Stores the context that the overridden open methods need; the name and version passed to
     * super are used by the super.getWritableDatabase call that creates the empty file before the
     * asset copy.
     */
    public DatabaseHandler(Context context) {

        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    /**
     * Central entry point for all table access here: it opens the file through the overridden
     * getWritableDatabase, then reproduces the helper's version handling by hand, because that
     * override bypasses the superclass's own upgrade logic.
     */
    public SQLiteDatabase getDatabase() {

        // The field is assigned before the version step, so methods called during an upgrade, such
        // as insertRecord, get back this same open connection instead of reopening.
        if ((database == null) || (!database.isOpen())) {
            database = getWritableDatabase();

            // Version stored in the file itself; after a fresh copy this is the asset's value, and
            // when it already equals databaseVersion nothing further runs.
            int oldVersion = database.getVersion();
            int newVersion = databaseVersion;

            if (oldVersion != newVersion) {
                // A read-only connection cannot record a new version, so the open fails here
                // instead of upgrading partway.
                if (database.isReadOnly()) {
                    throw new SQLiteException("Can't upgrade read-only database from version "
                            + database.getVersion() + " to " + newVersion + ": " + databaseName);
                }

                // Running the create, upgrade or downgrade step and setVersion in one transaction
                // means the new version is stored only if the step completes; an exception from
                // the step skips setTransactionSuccessful, and endTransaction rolls both back.
                database.beginTransaction();
                try {
                    if (oldVersion == 0) {
                        onCreate(database);
                    } else {
                        // onDowngrade is not overridden in this class, so the inherited
                        // SQLiteOpenHelper behaviour applies, which throws for any downgrade.
                        if (oldVersion > newVersion)
                            onDowngrade(database, oldVersion, newVersion);
                        else
                            onUpgrade(database, oldVersion, newVersion);
                    }
                    // Recording the version means the next open with the same databaseVersion
                    // skips this block.
                    database.setVersion(newVersion);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
        return database;
    }

    /**
     * Overrides the helper so the database is opened straight from its file path with
     * OPEN_READWRITE, after the asset copy has put a file there when none existed.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {

        synchronized (writeLock) {
            // Must run before the open below, which opens an existing file at that path rather
            // than making an empty one.
            copyDatabaseFromAssets();

            String databaseFilePath = context.getDatabasePath(databaseName).getPath();
            return SQLiteDatabase.openDatabase(databaseFilePath, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Read-only counterpart of getWritableDatabase: same asset copy first, then an OPEN_READONLY
     * open of the same file path.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {

        synchronized (readLock) {
            copyDatabaseFromAssets();

            String databaseFilePath = context.getDatabasePath(databaseName).getPath();
            return SQLiteDatabase.openDatabase(databaseFilePath, null,
                    SQLiteDatabase.OPEN_READONLY);
        }
    }

    /**
     * Installs the bundled asset as the database file, but only when no file exists yet, so an
     * existing database is never overwritten by this method.
     */
    private void copyDatabaseFromAssets() {

        if (!isDatabaseExist()) {

            // Database does not exist, creating by calling empty super
            super.getWritableDatabase();
            // The inherited open creates the databases directory and a file at the target path;
            // closing it before copying means no helper connection is still on that file while its
            // bytes are replaced.
            super.close();
            // The FileOutputStream opens the file for writing, replacing the empty helper-created
            // contents with the asset's bytes.
            try (InputStream dbInputStream = context.getAssets().open(databaseName);
                 OutputStream dbOutputStream = new FileOutputStream(context.getDatabasePath(
                        databaseName).getPath())) {

                // Copying database from assets folder to system folder, created
                // above.
                byte[] buffer = new byte[1024];
                int length;
                // InputStream.read returns -1 at the end of the stream, which ends the loop; each
                // pass writes exactly the bytes read, so the last, partly filled buffer is not
                // padded.
                while ((length = dbInputStream.read(buffer)) > 0) {
                    dbOutputStream.write(buffer, 0, length);
                }
                dbOutputStream.flush();
            } catch (Exception e) {
                // A failure is printed and the partly written file, closed by then, is removed, so
                // a later call attempts the copy again.
                e.printStackTrace();
                deleteExistingDb();
            }
        }
    }

    /**
     * Looks only for the file at the database path; it does not check whether the file is a
     * complete or valid database.
     */
    public boolean isDatabaseExist() {

        // To check the database exist or not.
        File dbFile = new File(context.getDatabasePath(databaseName).getPath());
        return dbFile.exists();
    }

    /**
     * Returns true only when a file existed and File.delete reported success; a missing file gives
     * false.
     */
    public boolean deleteExistingDb() {

        boolean dbDeleted = false;
        // To check the database exist or not.
        File dbFile = context.getDatabasePath(databaseName);
        if (dbFile.exists()) {
            dbDeleted = dbFile.delete();
        }
        return dbDeleted;
    }

    /**
     * Builds the vitals of one group keyed by vital id, in the order given by sequence_no;
     * LinkedHashMap keeps that order when callers iterate.
     */
    public HashMap<Integer, VitalDetails> getVitalDetailsMapByGroupId(int groupId) {

        // Declared as HashMap but created as a LinkedHashMap, so iteration follows insertion
        // order.
        HashMap<Integer, VitalDetails> vitalDetailsMap = new LinkedHashMap<Integer, VitalDetails>();
        // Obtain vitals.
        String q1 = "select vg.vital_group_id, vg.vital_id, vg.picker, pv.vital_name, pv.vital_code,pv.mlov_id, pv.vital_unit, pv.min_value, pv.max_value, pv.steps, pv.vital_type_id, pvr.from_value, pvr.to_value "
                + "from VitalGroup vg join PHRVital pv on vg.vital_id = pv.vital_id join PHRVitalRange pvr on pv.vital_id = pvr.vital_id where vg.isDeleted = 0 and pv.is_deleted = 0 and vg.group_id = "
                + groupId + " order by vg.sequence_no";

        // The joins keep only vitals that have a PHRVitalRange row and that are undeleted in both
        // VitalGroup and PHRVital; groupId is an int, so it is concatenated directly into the SQL.
        Cursor cursor = getDatabase().rawQuery(q1, null);
        if (cursor.moveToFirst()) {
            do {
                VitalDetails vitalDetails = new VitalDetails();
                vitalDetails.setVitalGroupId(cursor.getInt(0));
                vitalDetails.setVitalId(cursor.getInt(1));
                vitalDetails.setPicker(cursor.getInt(2));
                vitalDetails.setVitalName(cursor.getString(3));
                vitalDetails.setVitalCode(cursor.getString(4));
                vitalDetails.setMlovId(cursor.getInt(5));
                vitalDetails.setVitalUnit(cursor.getString(6));
                vitalDetails.setMinValue(cursor.getInt(7));
                vitalDetails.setMaxValue(cursor.getInt(8));
                PrxLogger.i("TAG", "VALUE, steps = " + cursor.getFloat(9));
                // A stored step of 0 becomes 1, so callers that step from min to max always get a
                // non-zero step; for example a stored 0.5 stays 0.5 and a stored 0 becomes 1.
                vitalDetails.setSteps(cursor.getFloat(9) == 0 ? 1 : cursor.getFloat(9));
                vitalDetails.setVitalTypeId(cursor.getInt(10));
                vitalDetails.setFromValue(cursor.getFloat(11));
                vitalDetails.setToValue(cursor.getFloat(12));

                // When a vital joins several range rows, each row replaces the previous entry for
                // that vital id, so the last row's values win while the entry keeps its first
                // position.
                vitalDetailsMap.put(vitalDetails.getVitalId(), vitalDetails);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vitalDetailsMap;
    }

    /**
     * Called only from getDatabase, inside its transaction; each step is keyed to the stored
     * version, so a file at version 1 runs all three steps and a file at version 3 runs only the
     * last.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The last test requires the package name to equal one specific value, which already makes
        // the three inequality tests true, so these steps run only for that one application
        // package.
        if (!context.getPackageName().equals("com.selsadex.xtremum") && !context.getPackageName().equals("com.selsadex.metropolis")
                && !context.getPackageName().equals("com.selsadex.xtremum.manipal") && context.getPackageName().equals("com.selsadex.ruby")) {
            // Help entries are inserted through insertRecord, which uses this same open connection
            // because getDatabase has already set its field.
            if(oldVersion < 2) {
                insertHelpSystemRecords();

            }

            if(oldVersion < 3) {
                // alter table
                try {
                    // An SQLiteException, for example when the column already exists, is caught
                    // and ignored, so the upgrade and its version change still go ahead.
                    db.execSQL("ALTER TABLE PatientAppointment ADD COLUMN reasonForVisitId INTEGER");
                } catch (SQLiteException e) {
                }

            }

            // The same six help rows are inserted again for stored versions below 4, so a file
            // upgraded from version 1 receives them at both step 2 and step 4 unless table
            // constraints reject the repeats.
            if(oldVersion < 4) {
                insertHelpSystemRecords();
            }
        }
    }

    /**
     * Inserts six fixed HelpSystem rows tagged with screen codes; every row is unviewed and placed
     * at the bottom.
     */
    private void insertHelpSystemRecords() {

        try {
            // One ContentValues is reused; each group sets the same five keys, so every insert
            // carries only the current row's values.
            ContentValues values = new ContentValues();
            values.put("question", "Steps to Import Health Data");
            values.put("answer", "Go to Import Health Data tab. Enter patient MRN (Hospital ID) and " +
                    "send a request to access health records of the selected Greenfield location. After authentication, " +
                    "health data i.e. (Labs, Radiology, OPD & IPD record) will be available in " +
                    "application under My Family section.");
            values.put("screenCode", "SFM");
            values.put("isViewed", "0");
            values.put("isPlaceBottom", "1");
            insertRecord("HelpSystem", null, values);

            // Overwrites all five keys before the next insert, which is why no clear() is needed
            // between rows.
            values.put("question", "Steps to View Hospital Bill");
            values.put("answer", "Select a patient who has imported health data and select MRN number " +
                    "for which IPD bills are yet to be paid. Total Amount, Amount paid & Outstanding Amount " +
                    "of the bill will be displayed.");
            values.put("screenCode", "PR");
            values.put("isViewed", "0");
            values.put("isPlaceBottom", "1");
            insertRecord("HelpSystem", null, values);

            values.put("question", "MRN Not Found");
            values.put("answer", "\n" +
                    "If MRN is linked through Import Health data but MRN is not displayed in the above list, Send us an Email.");
            values.put("screenCode", "PR");
            values.put("isViewed", "0");
            values.put("isPlaceBottom", "1");
            insertRecord("HelpSystem", null, values);

            values.put("question", "Steps to Import Health Data");
            values.put("answer", "\n" +
                    "Enter MRN (Hospital ID) and send a request to access " +
                    "health records of the selected Greenfield location. After authentication, health data i.e. " +
                    "(Labs, Radiology, OPD & IPD record) will be available in application under " +
                    "My Family section.");
            values.put("screenCode", "GPHR");
            values.put("isViewed", "0");
            values.put("isPlaceBottom", "1");
            insertRecord("HelpSystem", null, values);

            values.put("question", "Patient Authentication process");
            values.put("answer", "\n" +
                    "We will send an SMS to patient on registered mobile number to ensure secured access.\n" +
                    "For \"??\" , OTP will be generated. On entering correct OTP, health data will be downloaded " +
                    "in the application.\n" +
                    "For a family member, permission request SMS will be sent. If family member grants the permission" +
                    " with revert to SMS as \"GREENFIELD ALLOW\", health data will be downloaded in the application.");
            values.put("screenCode", "GPHR");
            values.put("isViewed", "0");
            values.put("isPlaceBottom", "1");
            insertRecord("HelpSystem", null, values);

            values.put("question", "Availability of Records");
            values.put("answer", "\n" +
                    "Records will be available in 24hrs or less. Once authentication is complete, " +
                    "we will immediately start uploading your medical records in background. We will notify " +
                    "you once medical records are uploaded.");
            values.put("screenCode", "GPHR");
            values.put("isViewed", "0");
            values.put("isPlaceBottom", "1");
            insertRecord("HelpSystem", null, values);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Inserts one row and returns its rowid, or -1 when the insert fails with any SQLiteException,
     * constraint errors included; insertPatientVisitHistory relies on -1 to switch to an update.
     */
    public long insertRecord(String tableName, String nullColumnHack, ContentValues values) {

        SQLiteDatabase dbReference = getDatabase();
        long n = -1;
        try {
            // insertOrThrow raises errors instead of returning -1 itself; nullColumnHack is not
            // forwarded, null is always passed.
            n = dbReference.insertOrThrow(tableName, null, values);
        } catch (SQLiteConstraintException e) {} catch (SQLiteException e) {}

        return n;
    }

    /**
     * Deletes the person's CareTeam rows whose personCareTeamId is in the list; for person 3 and
     * ids 5 and 9 the clause is personUserId = 3 and personCareTeamId IN (5,9).
     */
    public void deleteCareTeamDoctors(ArrayList<CareTeam> personCareTeamList, long personId) {

        String whereClause = "personUserId = " + personId + " and personCareTeamId IN ";
        String idValues = "(";

        // Expects a non-empty list: the closing parenthesis is appended only after the last
        // element.
        for (int i = 0; i < personCareTeamList.size(); i++) {

            idValues += personCareTeamList.get(i).getPersonCareTeamId();
            // Commas go between elements and the closing parenthesis after the last, so the string
            // reads (a,b,c) once the loop ends.
            if (i < personCareTeamList.size() - 1) {
                idValues += ",";
            } else {
                idValues += ")";
            }
        }
        whereClause += idValues;
        deleteRecord("CareTeam", whereClause);
    }

    /**
     * Same IN-list pattern as deleteCareTeamDoctors, keyed on patientDiagnosisId for one patient.
     */
    public void deleteProblems(ArrayList<PatientProblem> patientProblemsList, long patientId) {

        String whereClause = "patientId = " + patientId + " and patientDiagnosisId IN ";
        String idValues = "(";

        for (int i = 0; i < patientProblemsList.size(); i++) {

            idValues += patientProblemsList.get(i).getPatientDiagnosisId();

            if (i < patientProblemsList.size() - 1) {
                idValues += ",";
            } else {
                idValues += ")";
            }
        }
        whereClause += idValues;
        deleteRecord("PatientProblem", whereClause);
    }

    /**
     * Removes the listed medications and then, with the same id list, the patient's Reminder rows
     * whose data_access_id matches those medication ids.
     */
    public void deleteMedications(ArrayList<PatientMedication> patientMedicationList,
                                  long patientId) {

        String whereClause = "patientId = " + patientId + " and patientMedicationId IN ";
        String idValues = "(";
        PatientMedication patientMedication;

        for (int i = 0; i < patientMedicationList.size(); i++) {

            patientMedication = patientMedicationList.get(i);
            idValues += patientMedication.getPatientMedicationId();

            if (i < patientMedicationList.size() - 1) {
                idValues += ",";
            } else {
                idValues += ")";
            }
        }

        whereClause += idValues;
        deleteRecord("PatientMedication", whereClause);

        // Reuses idValues, which already ends with its closing parenthesis, so both deletes target
        // the same ids.
        String deleteWhereClause = "patientId = " + patientId + " and data_access_id IN ";
        deleteWhereClause += idValues;
        deleteRecord("Reminder", deleteWhereClause);
    }

    /**
     * Removes the listed lab tests and then the patient's reminders whose data_access_id matches
     * the same ids, like deleteMedications.
     */
    public void deleteLabtest(ArrayList<PatientLabtest> patientLabtestList, long patientId) {

        // The tab after the column name is whitespace to SQLite, so the clause reads
        // patientLabtestId IN (...).
        String whereClause = "patientId = " + patientId + " and patientLabtestId\t IN ";
        String idValues = "(";
        PatientLabtest patientLabtest;

        for (int i = 0; i < patientLabtestList.size(); i++) {

            patientLabtest = patientLabtestList.get(i);
            idValues += patientLabtest.getPatientLabtestId();

            if (i < patientLabtestList.size() - 1) {
                idValues += ",";
            } else {
                idValues += ")";
            }
        }

        whereClause += idValues;
        deleteRecord("PatientLabtest", whereClause);

        String deleteWhereClause = "patientId = " + patientId + " and data_access_id IN ";
        deleteWhereClause += idValues;
        deleteRecord("Reminder", deleteWhereClause);
    }

    /**
     * Builds the IN list straight into the where clause; the closing parenthesis again depends on
     * the list having at least one element.
     */
    public void deleteImaging(ArrayList<PatientImaging> patientImagingList, long patientId) {

        String whereClause = "patientId = " + patientId + " and patientRadiologyId IN (";
        for (int i = 0; i < patientImagingList.size(); i++) {
            whereClause += patientImagingList.get(i).getPatientRadiologyId();
            if (i < patientImagingList.size() - 1) {
                whereClause += ",";
            } else {
                whereClause += ")";
            }
        }
        deleteRecord("PatientImaging", whereClause);

    }

    /**
     * Same pattern for imaging reports, keyed on patientRadiologyReportId for one patient.
     */
    public void deleteImagingReport(ArrayList<PatientImagingReport> patientImaingReportList,
                                    long patientId) {

        String whereClause = "patientId = " + patientId + " and patientRadiologyReportId IN (";
        for (int i = 0; i < patientImaingReportList.size(); i++) {
            whereClause += patientImaingReportList.get(i).getPatientRadiologyReportId();
            if (i < patientImaingReportList.size() - 1) {
                whereClause += ",";
            } else {
                whereClause += ")";
            }
        }
        deleteRecord("PatientImagingReport", whereClause);
    }

    /**
     * Deletes a single lab report row matched by both its report id and its lab test id.
     */
    public void deleteLabTestReport(long patientLabtestId, long labReportId) {
        String whereClause = "patient_labtest_report_id = " + labReportId
                + " and patientLabtestId\t=" + patientLabtestId;
        deleteRecord("PatientLabtestReport", whereClause);
    }

    /**
     * Deletes the patient's documents whose fileId is in the list; the list must be non-empty for
     * the clause to close.
     */
    public void deleteDocument(ArrayList<PatientDocument> patientDocumentList, long patientId) {

        String whereClause = "patientId = " + patientId + " and fileId IN (";
        for (int i = 0; i < patientDocumentList.size(); i++) {
            whereClause += patientDocumentList.get(i).getFileId();
            if (i < patientDocumentList.size() - 1) {
                whereClause += ",";
            } else {
                whereClause += ")";
            }
        }
        deleteRecord("PatientDocument", whereClause);
    }

    /**
     * Returns the number of rows deleted; with a null where clause SQLiteDatabase.delete removes
     * every row of the table.
     */
    public int deleteRecord(String tblName, String whereClause) {

        // The clause is used as given with no bound arguments, so callers embed the values
        // directly.
        return getDatabase().delete(tblName, whereClause, null);
    }

    /**
     * Returns the number of rows changed; callers pass either ? placeholders with condition values
     * or a finished clause with null.
     */
    public int updateRecord(String table, ContentValues values, String whereClause, String[] condition) {

        int n = getDatabase().update(table, values, whereClause, condition);
        PrxLogger.i("TAG", "DATA, n = " + n);
        return n;
    }

    /**
     * Same update as updateRecord, without logging the row count.
     */
    public int updateRecordDummy(String table, ContentValues values, String whereClause, String[] condition) {

        return getDatabase().update(table, values, whereClause, condition);
    }

    /**
     * Returns the newest lastTimestamp for a person, else for a patient, else for the whole table,
     * formatted for display, with periods removed and URL-encoded.
     */
    public String getMaxTimeStampFor(long personId, long patientId, String tableName) {

        String lstTimeStamp = null;
        String q1 = "";
        // A non-zero personId takes precedence; patientId is used only when personId is 0, and the
        // whole table only when both are 0.
        if (personId != 0) {
            q1 += "select MAX(lastTimestamp) from " + tableName + " where personId" + " = "
                    + "'" + personId + "'";
        } else if (patientId != 0) {
            q1 += "select MAX(lastTimestamp) from " + tableName + " where patientId" + " = "
                    + "'" + patientId + "'";
        } else {
            // Here the table name is concatenated inside single quotes, directly after from.
            q1 += "select MAX(lastTimestamp) from" + "'" + tableName + "'";
        }

        SQLiteStatement stmt = getDatabase().compileStatement(q1);
        if (stmt != null) {
            // MAX over no matching rows is NULL, which simpleQueryForString returns as null and
            // which leads to the fallback below.
            lstTimeStamp = stmt.simpleQueryForString();
            stmt.close();
            // formatTimeStamp turns a stored yyyy-MM-dd HH:mm:ss or yyyy MM dd HH:mm:ss value into
            // dd MMM, yyyy hh:mm:ss a, or returns it unchanged if it cannot be parsed.
            if (lstTimeStamp != null) {
                lstTimeStamp = formatTimeStamp(lstTimeStamp);
            } else {
                // Calendar.getInstance holds the current moment, and only the year is changed, so
                // the fallback keeps today's month, day and time with the year set to 1970.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1970);
                Date date = calendar.getTime();
                lstTimeStamp = DeviceUtilities.changeDateFormat(date,
                        "dd MMM, yyyy hh:mm:ss a");
            }
        }
        try {
            // Periods are dropped first, then URLEncoder turns each space into + and each comma
            // and colon into %2C and %3A.
            lstTimeStamp = lstTimeStamp.replace(".", "");
            // UTF-8 is always supported, so the catch below is not expected to run.
            lstTimeStamp = URLEncoder.encode(lstTimeStamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PrxLogger.e(logTag, "getMaxTimeStampFor = " + tableName + " " + lstTimeStamp);
        return lstTimeStamp;
    }

    /**
     * Variant keyed on userId that returns the formatted value with periods removed but, unlike
     * getMaxTimeStampFor, not URL-encoded.
     */
    public String getMaxTimeStampForCareTeam(long personId, String tableName) {

        String lstTimeStamp = null;
        String q1 = "";
        q1 += "select MAX(lastTimestamp) from " + tableName + " where userId" + " = " + personId;

        SQLiteStatement stmt = getDatabase().compileStatement(q1);
        if (stmt != null) {
            lstTimeStamp = stmt.simpleQueryForString();
            stmt.close();
            if (lstTimeStamp != null) {
                lstTimeStamp = formatTimeStamp(lstTimeStamp);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1970);
                Date date = calendar.getTime();
                lstTimeStamp = DeviceUtilities.changeDateFormat(date,
                        "dd MMM, yyyy hh:mm:ss a");
            }
        }
        // lstTimeStamp is non-null at this point because both branches above assign a string.
        lstTimeStamp = lstTimeStamp.replace(".", "");
        return lstTimeStamp;
    }

    /**
     * Same as getMaxTimeStampForCareTeam but also URL-encodes the result, for use as a request
     * parameter.
     */
    public String getMaxTimeStampFromUserId(long userId, String tableName) {

        String lstTimeStamp = null;
        String q1 = "";
        q1 += "select MAX(lastTimestamp) from " + tableName + " where userId" + " = " + userId;

        SQLiteStatement stmt = getDatabase().compileStatement(q1);
        if (stmt != null) {
            lstTimeStamp = stmt.simpleQueryForString();
            stmt.close();
            if (lstTimeStamp != null) {
                lstTimeStamp = formatTimeStamp(lstTimeStamp);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1970);
                Date date = calendar.getTime();
                lstTimeStamp = DeviceUtilities.changeDateFormat(date,
                        "dd MMM, yyyy hh:mm:ss a");
            }
        }
        try {
            lstTimeStamp = lstTimeStamp.replace(".", "");
            lstTimeStamp = URLEncoder.encode(lstTimeStamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return lstTimeStamp;
    }

    /**
     * Per-patient variant that reads the lastTimeStamp column; SQLite column names ignore case, so
     * it matches lastTimestamp as well.
     */
    public String getMaxTimeStampForImagingAndDoc(long patientId, String tableName) {

        String lstTimeStamp = null;
        String q1 = "";
        q1 += "select MAX(lastTimeStamp) from " + tableName + " where patientId" + " = " + "'"
                + patientId + "'";

        SQLiteStatement stmt = getDatabase().compileStatement(q1);
        if (stmt != null) {
            lstTimeStamp = stmt.simpleQueryForString();
            stmt.close();
            if (lstTimeStamp != null) {
                lstTimeStamp = formatTimeStamp(lstTimeStamp);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1970);
                Date date = calendar.getTime();
                lstTimeStamp = DeviceUtilities.changeDateFormat(date,
                        "dd MMM, yyyy hh:mm:ss a");
            }
        }
        try {
            lstTimeStamp = lstTimeStamp.replace(".", "");
            lstTimeStamp = URLEncoder.encode(lstTimeStamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return lstTimeStamp;
    }

    /**
     * Reads the sync point recorded in TableInfo: for the name TableInfo itself, the newest
     * last_timestamp over all rows, otherwise that table's own row.
     */
    public String getLastTimeStamp(String tableName) {

        SQLiteDatabase dbReference = getDatabase();
        String q1 = "";
        String lstTimeStamp = "";
        try {
            // A null or blank name skips the query and returns the initial empty string.
            if (tableName != null && tableName.trim().length() != 0) {

                // The comparison ignores case, so tableinfo or TABLEINFO also select the
                // all-tables query.
                boolean allTables = "TableInfo".equalsIgnoreCase(tableName);
                if (allTables) {
                    q1 = "select MAX(last_timestamp) from TableInfo";
                } else {
                    q1 = "select MAX(last_timestamp) from TableInfo where table_name=?";
                }
                SQLiteStatement stmt = dbReference.compileStatement(q1);
                if (stmt != null) {
                    // Only the per-table query has a placeholder, so binding happens only in that
                    // case.
                    if (!allTables) {
                        stmt.bindString(1, tableName);
                    }
                    lstTimeStamp = stmt.simpleQueryForString();
                    stmt.close();
                    if (lstTimeStamp != null) {
                        lstTimeStamp = formatTimeStamp(lstTimeStamp);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, 1970);
                        Date date = calendar.getTime();
                        lstTimeStamp = DeviceUtilities.changeDateFormat(date,
                                "dd MMM, yyyy hh:mm:ss a");
                    }
                }
            }
        } catch (SQLException e) {
            // SQLiteException extends SQLException, so any database error during the query returns
            // null rather than a timestamp.
            lstTimeStamp = null;
        }
        return lstTimeStamp;
    }

    /**
     * Looks the value up in the context's cache first and only queries Mlov on a miss; the queried
     * value, null when no row matches, is then passed to the cache.
     */
    public String getMlovValueByMlovId(String mlovID) {

        SQLiteDatabase dbReference = getDatabase();
        // Throws ClassCastException if the stored context is not a CoreSystemContext.
        String name = ((CoreSystemContext) context).getMlovValueByMlovId(mlovID);
        // A non-null cached value skips the query entirely.
        if (name == null) {
            String mlovValueQuery = "SELECT value from Mlov where mlov_id= ?";
            Cursor cursor = dbReference.rawQuery(mlovValueQuery, new String[] {String.valueOf(mlovID)});
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
            ((CoreSystemContext)context).addMlovValueByMlovId(mlovID, name);
        }
        return name;
    }

    /**
     * Returns the type id as a string, or an empty string when the type is unknown or deleted;
     * getMlovListByCodes treats empty as not found.
     */
    public String getMlovIdByMlovType(String MlovType) {

        String q1 = "select mlov_type_id from MlovType where mlov_type =?"
                + " and isDeleted = 0";
        Cursor cursor = getDatabase().rawQuery(q1, new String[] {String.valueOf(MlovType)});
        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the whole stream as text with the platform default charset, ending every line, the
     * last included, with a newline; the stream is closed in all cases.
     */
    public String convertStreamToString(InputStream inputStream) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder response = new StringBuilder();
        String str;
        try {
            while ((str = reader.readLine()) != null) {
                // readLine strips the line terminator, so the newline is re-added after each line;
                // a stream ending in a blank line therefore adds one empty line.
                response.append(str + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when a read fails; the text read before
            // the failure is still returned.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    /**
     * Returns the mlov_id whose value equals status within the given type, or 0 when none matches;
     * mlovType is an int, so it is concatenated into the SQL.
     */
    public int getStatusIdByStatus(String status, int mlovType, Context context) {

        String q1 = "select mlov_id from Mlov where value=? and mlov_type_id="
                + mlovType;
        int statusId = 0;
        Cursor cursor = getDatabase().rawQuery(q1, new String[] {String.valueOf(status)});
        if (cursor.moveToFirst()) {
            statusId = cursor.getInt(0);
        }
        cursor.close();
        return statusId;
    }

    /**
     * Resolves the type name to its id first; an unknown type gives an empty list rather than a
     * query.
     */
    public ArrayList<Mlov> getMlovListByCodes(String mlovType, String[] mlovCodes, Context context) {

        String mlovTypeId = getMlovIdByMlovType(mlovType);
        ArrayList<Mlov> mlovList = new ArrayList<Mlov>();
        // An empty id string means no undeleted type was found.
        if (mlovTypeId != null && mlovTypeId.length() > 0) {
            mlovList = getMlovListByMlovTypeIdAndCodes(mlovTypeId, mlovCodes);
        }
        return mlovList;
    }

    /**
     * Returns the undeleted Mlov rows of one type whose code is in mlovCodes, sorted by value;
     * each code is bound through its own placeholder.
     */
    public ArrayList<Mlov> getMlovListByMlovTypeIdAndCodes(String mlovTypeId,
                                                           String[] mlovCodes) {

        Mlov mlov;
        ArrayList<Mlov> mlovList = new ArrayList<Mlov>();
        SQLiteDatabase dbReference = getDatabase();
        String query = "SELECT mlov_id,code,value from Mlov where mlov_type_id =" + mlovTypeId
                + "  and code IN (";
        // One bound argument per code, so for codes A and B the list becomes IN (?,?) with
        // arguments A and B; the array needs at least one code for the list to close.
        String[] codeArgs = new String[mlovCodes.length];
        for (int i = 0; i < mlovCodes.length; i++) {
            query += "?";
            codeArgs[i] = String.valueOf(mlovCodes[i]);
            if (i < mlovCodes.length - 1) {
                query += ",";
            } else {
                query += ")";
            }
        }
        // Ordering by value gives callers an alphabetical list regardless of the order of the
        // codes passed in.
        query += " and isDeleted = 0 order by value";

        Cursor c = dbReference.rawQuery(query, codeArgs);
        if (c.moveToFirst()) {
            do {
                mlov = new Mlov();
                // mlov_id is read as text and parsed, so a non-numeric value would throw
                // NumberFormatException.
                mlov.setMlov_id(Integer.parseInt(c.getString(0)));
                mlov.setCode(c.getString(1));
                mlov.setValue(c.getString(2));
                mlovList.add(mlov);
            } while (c.moveToNext());
        }
        c.close();
        return mlovList;
    }

    /**
     * Converts a stored timestamp to the display form dd MMM, yyyy hh:mm:ss a in English; null
     * becomes an empty string and an unparsable value is returned unchanged.
     */
    private static String formatTimeStamp(String timeStamp) {

        if (timeStamp != null) {
            String format;
            // The dash format is tried first; any other value is parsed as space-separated yyyy MM
            // dd HH:mm:ss.
            if (DeviceUtilities.isValidDateFormat(timeStamp, "yyyy-MM-dd HH:mm:ss")) {
                format = "yyyy-MM-dd HH:mm:ss";
            } else {
                format = "yyyy MM dd HH:mm:ss";
            }

            Date date;
            final SimpleDateFormat FORMATTER = new SimpleDateFormat(format);
            try {
                date = FORMATTER.parse(timeStamp);
                timeStamp = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH).format(date);
                timeStamp = timeStamp.replace(".", "");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        } else {
            timeStamp = "";
        }
        return timeStamp;
    }

    /**
     * Deletes the patient's vital rows with negative ids, which getMaxTimeStamp-style sync does
     * not use and which getMaxTempPatientVitalId tracks.
     */
    public void deleteDummyIdVitalEntry(long patientId) {

        String whereClause = "patientVitalId" +" < 0" + " and " + "patientId = " + patientId;
        deleteRecord("PatientVital", whereClause);
    }

    /**
     * This method is used to convert the existing saved location as previous location
     */
    public void makeStoredLocationAsPreviousLocation(long personId) {

        // personId is a long, so it is concatenated directly; execSQL returns no row count.
        String sql = "update SavedLocation set isCurrentLocation = 0 where userId = " + personId;
        getDatabase().execSQL(sql);
    }

    /**
     * Upserts each visit: it tries an insert and, when insertRecord returns -1, updates the row
     * matching the patientId argument and the visit's encounterId with the same values.
     */
    public void insertPatientVisitHistory(ArrayList<PatientVisitHistory> patientHistoryList, Long patientId) {

        ContentValues cVals = new ContentValues();
        for (PatientVisitHistory patientVisitHistory : patientHistoryList) {
            // Clearing per visit ensures optional keys from the previous visit are not carried
            // into this one.
            cVals.clear();
            String timeStamp = patientVisitHistory.getLastTimeStamp();
            // toDatabaseTimeStamp turns the display form back into yyyy-MM-dd HH:mm:ss; a null
            // timestamp stays null and is stored as NULL.
            if (timeStamp != null) {
                timeStamp = toDatabaseTimeStamp(timeStamp);
            }

            cVals.put("encounterId", patientVisitHistory.getEncounterId());
            cVals.put("patientId", patientVisitHistory.getPatientId());
            cVals.put("encounterTypeId", patientVisitHistory.getEncounterTypeId());
            // Optional text and id fields are put only when present or positive, so on the update
            // path existing columns are left as they are instead of being overwritten.
            if (patientVisitHistory.getChiefComplaint() != null && patientVisitHistory.getChiefComplaint().trim().length() > 0) {
                cVals.put("chiefComplaint", patientVisitHistory.getChiefComplaint());
            }
            if (patientVisitHistory.getDoctorId() > 0) {
                cVals.put("doctorId", patientVisitHistory.getDoctorId());
            }
            if (patientVisitHistory.getDoctorName() != null && patientVisitHistory.getDoctorName().trim().length() > 0) {
                cVals.put("doctorName", patientVisitHistory.getDoctorName());
            }
            if (patientVisitHistory.getAccountName() != null && patientVisitHistory.getAccountName().trim().length() > 0) {
                cVals.put("accountName", patientVisitHistory.getAccountName());
            }
            if (patientVisitHistory.getSpecialization() != null && patientVisitHistory.getSpecialization().trim().length() > 0) {
                cVals.put("specialization", patientVisitHistory.getSpecialization());
            }
            if (patientVisitHistory.getPersonId() > 0) {
                cVals.put("personId", patientVisitHistory.getPersonId());
            }
            if (patientVisitHistory.getAccountId() > 0) {
                cVals.put("accountId", patientVisitHistory.getAccountId());
            }
            if (patientVisitHistory.getSpecializationId() > 0) {
                cVals.put("specializationId", patientVisitHistory.getSpecializationId());
            }
            cVals.put("lastTimestamp", timeStamp);
            cVals.put("isDeleted", patientVisitHistory.isDeleted());
            // Any insert failure, a duplicate key or otherwise, leads to the update; the update
            // affects zero rows if no matching row exists.
            if (insertRecord("PatientVisitHistory", null, cVals) == -1) {
                String whereClause = "patientId = " + patientId + " and " + "encounterId" + " = "
                        + patientVisitHistory.getEncounterId();
                updateRecord("PatientVisitHistory", cVals, whereClause, null);
            }
            PrxLogger.i("DATABASE HANDLER", "Insted Data");
        }
    }

    /**
     * Inverse of formatTimeStamp: parses dd MMM, yyyy hh:mm:ss a in English and writes yyyy-MM-dd
     * HH:mm:ss; input that does not parse is returned unchanged.
     */
    private static String toDatabaseTimeStamp(String timeStamp) {

        SimpleDateFormat FORMATTER = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        Date date;
        try {
            date = FORMATTER.parse(timeStamp);
            // HH gives 24-hour time, so an evening hh:mm:ss PM value is written with hours 12 to
            // 23.
            timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Runs the caller's SQL with no bound arguments; the caller must close the returned cursor, as
     * the readers below do.
     */
    public Cursor getCursor(String query) {

        Cursor cursor = getDatabase().rawQuery(query, null);
        return cursor;
    }

    /**
     * MAX over an empty table is NULL, which Cursor.getInt reads as 0, so an empty table returns
     * 0.
     */
    public int getMaxAlarmRequestId() {

        String q1 = "select MAX(alarmRequestId) from ReminderTime";
        Cursor cursor = getDatabase().rawQuery(q1, null);
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Temporary vital ids are negative, so MAX returns the one closest to zero; for ids -1, -2 and
     * -3 it returns -1, and 0 when there are none.
     */
    public int getMaxTempPatientVitalId() {

        String q1 = "select MAX(patientVitalId) from PatientVital where patientVitalId < 0";
        Cursor cursor = getDatabase().rawQuery(q1, null);
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the patient's undeleted rows from VisitHistory and maps columns by name, so column
     * order in that table does not matter.
     */
    public ArrayList<PatientVisitHistory> getPatientVisitHistory(long patientId) {

        ArrayList<PatientVisitHistory> visitHistory = new ArrayList<PatientVisitHistory>();
        Cursor cursor = getDatabase().rawQuery("select * from VisitHistory where patientId = " + patientId + " and isDeleted = 0", null);
        if (cursor.moveToFirst()) {
            PatientVisitHistory patientHistoryObject;
            do {
                patientHistoryObject = new PatientVisitHistory();
                patientHistoryObject.setPatientId(cursor.getLong(cursor.getColumnIndex("patientId")));
                patientHistoryObject.setAccountId(cursor.getLong(cursor.getColumnIndex("accountId")));
                patientHistoryObject.setAccountName(cursor.getString(cursor.getColumnIndex("accountName")));
                patientHistoryObject.setDoctorId(cursor.getLong(cursor.getColumnIndex("doctorId")));
                patientHistoryObject.setDoctorName(cursor.getString(cursor.getColumnIndex("doctorName")));
                patientHistoryObject.setEncounterId(cursor.getLong(cursor.getColumnIndex("encounterId")));
                patientHistoryObject.setEncounterTypeId(cursor.getInt(cursor.getColumnIndex("encounterTypeId")));
                patientHistoryObject.setChiefComplaint(cursor.getString(cursor.getColumnIndex("chiefComplaint")));
                patientHistoryObject.setLastTimeStamp(cursor.getString(cursor.getColumnIndex("lastTimestamp")));
                visitHistory.add(patientHistoryObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return visitHistory;
    }

    /**
     * Sets isReminderEnabled and the reminder display column on the row of tableName whose key
     * column, given in timeStampColumn, equals id.
     */
    public void enableDisableReminder(String tableName, String timeStampColumn, long id, boolean setToAlarm,boolean canDisplayReminder) {

        ContentValues cVals = new ContentValues();
        cVals.put("isReminderEnabled", setToAlarm);
        cVals.put(reminderColumnName, canDisplayReminder);
        // The column name is concatenated into the clause while the id is bound through the
        // placeholder.
        updateRecord(tableName, cVals, timeStampColumn + "= ?", new String[] {
                String.valueOf(id)
        });
    }

    /**
     * Three status constants of an event, from newest to viewed.
     */
    public enum EventStatus {

        NEW, NOT_VIEWED, VIEWED;
    }

    /**
     * Deletes reminders whose data_access_id is 0, the value that does not point at a stored item.
     */
    public void deleteDummyReminders() {

        String whereClause = "data_access_id" + " = 0";
        deleteRecord("Reminder", whereClause);
    }

    /**
     * Turns either the display form or the database form into a short label: dd/MM/yy at exactly
     * midnight, otherwise dd/MM/yy, a newline, then hh:mm a.
     */
    public static String checkForTimeFormat(String timeStamp) {

        SimpleDateFormat sdf;
        // The display form always contains M through AM or PM, while the database form is all
        // digits and separators, so this picks the matching parser.
        if (timeStamp.contains("M")) {
            sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        Date date;
        try {
            date = sdf.parse(timeStamp);
            // Only the database form can contain 00:00:00, because the display form writes
            // midnight as 12:00:00 AM, so only database-form midnights get the date-only label.
            if (timeStamp != null && timeStamp.contains("00:00:00")) {
                PrxLogger.i("TIME FORMAT ", "in if loop");
                timeStamp = new SimpleDateFormat("dd/MM/yy").format(date);
            } else {
                PrxLogger.i("TIME FORMAT ", "in else loop");
                timeStamp = new SimpleDateFormat("dd/MM/yy \nhh:mm a").format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Records one notification linking an object id and its category code to a person; the insert
     * result is only logged.
     */
    public void insertNotification(String catCode, String docId, String personId) {

        ContentValues cVals = new ContentValues();
        cVals.put("objectId", docId);
        cVals.put("objectType", catCode);
        cVals.put("person_id", personId);
        long result = insertRecord("Notification", null, cVals);
        PrxLogger.i("TAG", "PROBLEM, database result = " + result);
    }

    /**
     * count(*) always yields exactly one row, so reading the first row without checking
     * moveToFirst is sound; the result is 0 when nothing matches.
     */
    public int getNotificationObjectCount(String objectType, String personId) {

        String q1 = "Select count(*) from Notification where objectType=?"
                + " AND person_id=?";
        Cursor cursor = getDatabase().rawQuery(q1,
                new String[] {String.valueOf(objectType), String.valueOf(personId)});
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Returns the object ids of all notifications of one type, across all persons.
     */
    public ArrayList<String> getNotification(String objectType) {

        SQLiteDatabase dbReference = getDatabase();
        ArrayList<String> values = new ArrayList<String>();
        String q1 = "Select objectId from Notification where" + " objectType=?";
        Cursor cursor = dbReference.rawQuery(q1, new String[] {String.valueOf(objectType)});
        if (cursor.moveToFirst()) {
            do {
                values.add(cursor.getString(cursor.getColumnIndex("objectId")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return values;
    }

    /**
     * Deletes every notification row with this object id, whatever its type or person.
     */
    public void deleteNotfication(String objectId) {

        String whereClause = "objectId" + "=?";
        getDatabase().delete("Notification", whereClause, new String[] {String.valueOf(objectId)});
    }

    /**
     * Sets the reminder display flag on every medication, lab test and imaging row of the patient
     * and on every appointment of the person.
     */
    public void changeReminderEnableStateForAllData(boolean enable, long patientId, long personId) {

        String whereclause = "patientId = " + patientId;
        ContentValues cVals = new ContentValues();
        cVals.put(reminderColumnName, enable);
        updateRecord("PatientMedication", cVals, whereclause, null);
        updateRecord("PatientLabtest", cVals, whereclause, null);
        updateRecord("PatientImaging", cVals, whereclause, null);
        // Appointments are keyed by person rather than patient, hence the separate clause.
        updateRecord("PatientAppointment", cVals, "personId" + " = " + personId, null);
    }

    public String getValueFromAccountConfigurationByCode(String code,String accountCode) {

        String value = "";
        SQLiteDatabase database = getDatabase();

        // accountCode is matched with LIKE, so "%" and "_" in it act as wildcards. Rows are
        // ordered so that, with limit 1, an account-specific row is chosen ahead of a row whose
        // account_id is NULL or ''.
        String sql = "select value from AccountConfiguration ac " +
                " where ac.code =? and isDeleted = 0 " +
                "and (ac.account_id = (select account_id from Account where code like ?" +
                ") OR ac.account_id IS NULL OR " +
                "ac.account_id = '')" +
                " order by (ac.account_id IS NULL OR ac.account_id = '') limit 1";
        // Returns an empty string when no row matches; if several Account rows match the LIKE, the
        // scalar subquery uses the first one SQLite returns.
        Cursor cursor = database.rawQuery(sql,
                new String[] {String.valueOf(code), String.valueOf(accountCode)});
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Matches codes that end with the given text, since % is prefixed; for example APP_TIMEOUT
     * matches TIMEOUT, and with several matches the first row returned is used.
     */
    public String getValueFromAccountConfigurationByCode(String code) {

        String value = "";
        SQLiteDatabase database = getDatabase();

        String sql = "select value from AccountConfiguration where code like ? and isDeleted = 0 ";
        Cursor cursor = database.rawQuery(sql, new String[] {"%" + code});
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Returns the mlov_id for a type name and code as a string, or an empty string when the pair
     * is not found.
     */
    public String getMlovIdByMlovTypeAndCode(String mlovType, String mlovCode) {

        String query = "select mlov_id from Mlov as m join MlovType as mt on m.mlov_type_id = mt.mlov_type_id where mlov_type = ?"
                + " and m.code = ?";
        Cursor cursor = getDatabase().rawQuery(query,
                new String[] {String.valueOf(mlovType), String.valueOf(mlovCode)});
        String result = "";
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null for an empty table and also whenever formatResult is false; unlike the other
     * overload it has no 1970 fallback and no URL encoding.
     */
    public String getMaxTimeStampFor(String tableName, long patientId, boolean formatResult) {

        String lstTimeStamp = null;
        String q1 = "select MAX(lastTimestamp) from " + tableName + " where patientId = " + patientId;

        SQLiteStatement stmt = getDatabase().compileStatement(q1);
        if (stmt != null) {
            String maxTimeStamp = stmt.simpleQueryForString();
            stmt.close();
            // Only a formatted value is returned; otherwise the result stays null
            if(maxTimeStamp != null && formatResult) {
                lstTimeStamp = formatTimeStamp(maxTimeStamp);
            }
        }
        return lstTimeStamp;
    }

    /**
     * The caller's query must return its columns in this fixed order: id, name, street, area,
     * city, state, country, zipcode, url, logo blob at index 9, phone, email and fax.
     */
    public ArrayList<Location> getLocationListForQueryContact(String query){

        ArrayList<Location> locationList = new ArrayList<Location>();

        // getCursor runs the query unchanged, so the column positions below depend on the caller's
        // SELECT list.
        Cursor c = getCursor(query);

        if (c.moveToFirst()) {
            do {
                Location tbobj = new Location();
                tbobj.setLocation_id(c.getLong(0));
                tbobj.setLocation_name(c.getString(1));
                tbobj.setStreet(c.getString(2));
                tbobj.setArea(c.getString(3));
                tbobj.setCity(c.getString(4));
                tbobj.setState(c.getString(5));
                tbobj.setCountry(c.getString(6));
                tbobj.setZipcode(c.getString(7));
                tbobj.setUrl(c.getString(8));
                tbobj.setPrimary_number(c.getString(10));
                tbobj.setLocation_email(c.getString(11));
                tbobj.setFax_number(c.getString(12));
                PrxLogger.i("email",tbobj.getLocation_email());
                PrxLogger.i("Number",tbobj.getPrimary_number());
                // The logo is set only when the column holds data, so a location without one keeps
                // the default value of that field.
                if (!c.isNull(9)) {
                    byte[] logo = c.getBlob(9);
                    tbobj.setUrlByte(logo);
                }
                locationList.add(tbobj);
            } while (c.moveToNext());
        }

        c.close();

        return locationList;
    }

    /**
     * Returns null when no location has this id.
     */
    public String getLocationAddressByLocationId(long locationId){
        String address = null;
        Cursor c = getCursor("Select location_name, area, street, city from Location where location_id = "+locationId);
        if (c.moveToFirst()) {
            // Cursor.getString gives null for NULL columns and string concatenation writes that as
            // null, so a missing area yields text such as Clinic null Main St Town.
            address = c.getString(c.getColumnIndex("location_name"))
                    +" " + c.getString(c.getColumnIndex("area"))
                    +" " + c.getString(c.getColumnIndex("street"))
                    +" " + c.getString(c.getColumnIndex("city"));
        }
        c.close();
        return address;
    }

    /**
     * Loads all undeleted questions joined with Mlov to attach the code of each question's answer
     * mode.
     */
    public ArrayList<Questions> getQuestionListForMetropolis(){

        ArrayList<Questions> questionList = new ArrayList<Questions>();
        String query = "select q.questions_id,q.question,q.answer_mode_id,q.answer_from_id,"+
"q.hasExplaination,m.code "+
"from questions q join mlov m on q.answer_mode_id=m.mlov_id where q.isDeleted=0";
        Cursor c = getCursor(query);

        if (c.moveToFirst()) {
            do {
                Questions tbobj = new Questions();
                tbobj.setQuestions_id(c.getString(0));
                tbobj.setQuestion(c.getString(1));
                tbobj.setAnswer_mode_id(c.getInt(2));
                // answer_from_id is set only when present, so a NULL leaves that field at its
                // default.
                if(!c.isNull(3))
                tbobj.setAnswer_from_id(c.getInt(3));
                tbobj.setHasExplanation(c.getString(4));
                tbobj.setMlov_code(c.getString(5));
                questionList.add(tbobj);
            } while (c.moveToNext());
        }

        c.close();

        return questionList;
    }

   /**
    * The caller's query must include service_id, service_name, sequence_number and key_feature,
    * which are read by name.
    */
   public ArrayList<AboutUs> getAboutUsListForQuery(String query){
       ArrayList<AboutUs> aboutUsList = new ArrayList<AboutUs>();
       Cursor c = getCursor(query);

       if (c.moveToFirst()) {
           do {
               AboutUs tbobj = new AboutUs();
               tbobj.setService_id(c.getInt(c.getColumnIndex("service_id")));
               tbobj.setService_name(c.getString(c.getColumnIndex("service_name")));
               tbobj.setSequence_number(c.getInt(c.getColumnIndex("sequence_number")));
               tbobj.setKey_feature(c.getString(c.getColumnIndex("key_feature")));
               aboutUsList.add(tbobj);
           } while (c.moveToNext());
       }

       c.close();

       return aboutUsList;
   }

    /**
     * Counts result rows rather than reading a value; grouping by service_feature_id gives one row
     * per distinct top-level, undeleted feature of the service.
     */
    public int getPackageDetailsTestCount(String service_code){

        String query = "select a.service_id from account_services a join service_feature s on a.service_id=s.service_id"+
                " where a.code=? and s.parent_service_feature_id=0 and s.isDeleted=0 group by s.service_feature_id";
        Cursor c = getDatabase().rawQuery(query, new String[] {String.valueOf(service_code)});
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Reads service_feature_id and key_feature by name from the caller's query.
     */
    public ArrayList<PackageTestHeader> getPackageDetailsParentIDs(String query){
        ArrayList<PackageTestHeader> packageTestHeader = new ArrayList<PackageTestHeader>();
        Cursor c = getCursor(query);

        if (c.moveToFirst()) {
            do {
                PackageTestHeader tbobj = new PackageTestHeader();
                tbobj.setService_feature_id(c.getLong(c.getColumnIndex("service_feature_id")));
                tbobj.setKey_feature(c.getString(c.getColumnIndex("key_feature")));
                packageTestHeader.add(tbobj);
            } while (c.moveToNext());
        }

        c.close();

        return packageTestHeader;
    }

    /**
     * Newest lastTimestamp over the whole table, formatted with the 1970 fallback and URL-encoded;
     * periods are not removed here.
     */
    public String getMaxTimeStamp(String tableName){

        String lstTimeStamp = null;
        String q1 = "";
        q1 += "select MAX(lastTimestamp) from "+tableName;

        SQLiteStatement stmt = getDatabase().compileStatement(q1);
        if (stmt != null) {
            lstTimeStamp = stmt.simpleQueryForString();
            stmt.close();
            if (lstTimeStamp != null) {
                lstTimeStamp = formatTimeStamp(lstTimeStamp);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 1970);
                Date date = calendar.getTime();
                lstTimeStamp = DeviceUtilities.changeDateFormat(date,
                        "dd MMM, yyyy hh:mm:ss a");
            }
        }

        try{
            // Space, comma and colon are percent-encoded so the value can be passed as a request
            // parameter.
            lstTimeStamp = URLEncoder.encode(lstTimeStamp, "UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return lstTimeStamp;
    }

    /**
     * Reports whether the patient already has an undeleted care-team entry for this doctor.
     */
    public boolean checkCareTeamDoctorExists(long patientId, long doctorId, long doctorPersonId) {

        String query;
        // A doctorPersonId of 0 means no person id is known, so the doctor id is matched instead.
        if(doctorPersonId == 0) {
            query = "select * from CareTeam where userId = "+patientId + " and doctorId = " + doctorId + " and isDeleted = 0";
        } else {
            query = "select * from CareTeam where userId = "+patientId + " and doctorPersonId = " + doctorPersonId + " and isDeleted = 0";
        }
        Cursor cursor = getDatabase().rawQuery(query, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

        /**
         * Reads every queued row in XtrOfflineRequestHandler with no ordering or filter.
         */
        public ArrayList<XtrOfflineRequestHandler> getSyncRequest(){

            ArrayList<XtrOfflineRequestHandler> syncRequestList = new ArrayList<>();
            String query = "select * from XtrOfflineRequestHandler";
            Cursor c = getCursor(query);
            if (c.moveToFirst()) {
                XtrOfflineRequestHandler syncRequest;
                do {
                    syncRequest = new XtrOfflineRequestHandler();
                    syncRequest.setRequestId(c.getLong(c.getColumnIndex("requestId")));
                    syncRequest.setMethodType(c.getInt(c.getColumnIndex("methodType")));
                    syncRequest.setClassName(c.getString(c.getColumnIndex("className")));
                    // The URL part and the body are stored and returned as raw byte arrays.
                    syncRequest.setUrlPart(c.getBlob(c.getColumnIndex("urlPart")));
                    syncRequest.setBodyParameters(c.getBlob(c.getColumnIndex("bodyParameters")));
                    syncRequestList.add(syncRequest);
                }while(c.moveToNext());
            }
            c.close();

            return syncRequestList;
        }

    /**
     * For each undeleted location, sorted by name, collects its emergency services and their
     * contacts into a flat list of SERVICE# and CONTACT# entries, in the order read.
     */
    public ArrayList<Location> getEmergencyContactList() {
        ArrayList<Location> emergencyLocationList = new ArrayList<Location>();
        SQLiteDatabase db = getDatabase();
        try {
            // Resolves the emergency quality-of-service code once, outside the loops, and
            // concatenates it into each services query.
            String mlovId = "" + Mlov.getHandler().getMlovIdByMlovCode("EMERG");

            String query = "select location_id,location_name,street,area,city,state,country,zipcode from Location"
                    + " where isDeleted = 0 order by location_name asc ";

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {

                do {
                    ArrayList<String> serviceContactList = new ArrayList<String>();

                    Location emergencyLocation = new Location();
                    emergencyLocation.setLocation_id(cursor.getLong(0));
                    emergencyLocation.setLocation_name(cursor.getString(1));
                    emergencyLocation.setStreet(cursor.getString(2));
                    emergencyLocation.setArea(cursor.getString(3));
                    emergencyLocation.setCity(cursor.getString(4));
                    emergencyLocation.setState(cursor.getString(5));
                    emergencyLocation.setCountry(cursor.getString(6));
                    emergencyLocation.setZipcode(cursor.getString(7));

                    // A location id of 0 skips the service lookup, so such a location is added
                    // with an empty contact list.
                    if (emergencyLocation.getLocation_id() != 0L) {

                        String query1 = "SELECT account_service_id,service_id,service_name,service_type_id,description,notes,location_id"
                                + " FROM AccountServices where qos_type_id = "
                                + mlovId
                                + " and location_id= "
                                + emergencyLocation.getLocation_id();

                        Cursor cursor1 = db.rawQuery(query1, null);

                        if (cursor1.moveToFirst()) {
                            // One list of services per location, filled as the rows are read.
                            ArrayList<AccountServices> serviceList = new ArrayList<AccountServices>();
                            // Shared by all services of this location
                            HashMap<String, ArrayList<AccountServiceContact>> contactForAccountService = new HashMap<String, ArrayList<AccountServiceContact>>();
                            AccountServices accountServices;
                            do {
                                accountServices = new AccountServices();
                                accountServices.setAccount_service_id(cursor1.getString(0));
                                accountServices.setService_id(cursor1.getString(1));
                                accountServices.setService_name(cursor1.getString(2));
                                accountServices.setService_type_id(cursor1.getString(3));
                                accountServices.setDescription(cursor1.getString(4));
                                accountServices.setNotes(cursor1.getString(5));
                                accountServices.setLocation_id(cursor1.getString(6));

                                // Each service adds its name entry before its contacts, so the
                                // list reads SERVICE#name followed by that service's CONTACT#
                                // entries.
                                serviceContactList.add("SERVICE#" + cursor1.getString(2));

                                if (accountServices.getAccount_service_id() != null
                                        && !accountServices.getAccount_service_id().isEmpty()) {
                                    // Only contacts of the two listed telecom equipment types are
                                    // included, and only undeleted ones.
                                    String query2 = "SELECT contact FROM AccountServiceContact where account_service_id= "
                                            + accountServices.getAccount_service_id()
                                            + " and (telecom_equipment_type_id=583 or telecom_equipment_type_id=584) and isDeleted = 0";

                                    Cursor cursor2 = db.rawQuery(query2, null);
                                    if (cursor2.moveToFirst()) {

                                        ArrayList<AccountServiceContact> contactList = new ArrayList<AccountServiceContact>();
                                        AccountServiceContact accountServiceContact;
                                        do {
                                            accountServiceContact = new AccountServiceContact();
                                            accountServiceContact.setContact(cursor2.getString(0));
                                            contactList.add(accountServiceContact);
                                            serviceContactList.add("CONTACT#" + cursor2.getString(0));
                                        } while (cursor2.moveToNext());
                                        // Contacts are keyed by service_id in the map shared
                                        // across this location's services.
                                        contactForAccountService.put(accountServices.getService_id(),
                                                contactList);
                                        // Every service that has contacts receives the same shared
                                        // map, so each one sees the contacts of all earlier
                                        // services of the location.
                                        accountServices.setContactForAccountService(contactForAccountService);
                                    }
                                    cursor2.close();
                                }

                                serviceList.add(accountServices);
                            } while (cursor1.moveToNext());
                        }
                        cursor1.close();
                    }
                    // Set even when the location has no services, so every location carries a
                    // list, possibly empty.
                    emergencyLocation.setServiceContactList(serviceContactList);
                    emergencyLocationList.add(emergencyLocation);
                } while (cursor.moveToNext());

            }
            cursor.close();
        }catch(Exception e){
            // Any exception stops the loops and returns the locations collected up to that point;
            // the cursors open at that moment are not closed here.
            e.printStackTrace();
        }

        return emergencyLocationList;
    }
}
