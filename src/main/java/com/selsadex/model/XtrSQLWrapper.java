/*
 * Maps Java objects to rows of a SQLite table named after their class, and back again, using
 * reflection over the fields that a subclass lists. Writes (addInSync, add, parseJSONForAdd,
 * addRecord) first build ContentValues from field values, JSON rows or pipe-separated lines. They
 * then insert through addJSONRecord or db.insert, and fall back to an update keyed on the primary
 * key when insert returns -1. Reads use getAll, which runs SQL on the shared static db and fills
 * fresh instances field by field; getObjectList and buildObjectFromJSON fill instances from JSON,
 * recursing into nested objects and lists. When the class carries XtrClassSecurity with
 * needSecurity true, each field's XtrFieldSecurity decides whether its value passes through
 * XtrCrypto. The static db must be assigned before any of these calls.
 */
package com.selsadex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selsadex.PrxLogger;
import com.selsadex.XtrCrypto;
import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.json.XtrJsonBuilder;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.utils.DeviceUtilities;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for model classes whose simple name is also their table name; a subclass supplies
 * getInstance, the column list from getPojoFields (which doubles as the list of field names) and
 * the primary key name and value.
 */
public abstract class XtrSQLWrapper implements Serializable {

    /**
     * Field types that buildObjectFromJSON and setJsonArray treat as scalar values read from a
     * JSON string, rather than as nested objects or lists; boxed types, String and byte[] are
     * included alongside the primitives.
     */
    private static final Class<?>[] PRIMITIVE_TYPES = {int.class, long.class, short.class, float.class,
            double.class, byte.class, boolean.class, char.class, Integer.class, Long.class,
            Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class, String.class, byte[].class};
    /**
     * Types that set(T, Field, String) builds by calling a constructor taking one String, instead
     * of a primitive setter.
     */
    private static final Class<?>[] WRAPPER_TYPES = {Integer.class, Long.class,
            Short.class, Float.class, Double.class, Byte.class, Boolean.class,
            Character.class, String.class, byte[].class};
    /**
     * Shared by every instance and subclass; nothing in this class opens it, so it must be
     * assigned before any query, insert, update or delete, or those calls throw
     * NullPointerException.
     */
    public static SQLiteDatabase db;
    public static final String TAG = "XtrSQLWrapper";
    /**
     * Holds the ContentValues of the row addRecord is currently inserting; it is replaced for each
     * line of the response.
     */
    ContentValues values;
    /**
     * Package prefix joined to a simple class name for Class.forName, and matched in getAll to
     * recognise fields whose type is another model class of this package.
     */
    private String request_class = "com.selsadex.model.";
    private boolean isLastUpload = false;

    public boolean isLastUpload() {
        return isLastUpload;
    }

    public void setLastUpload(boolean isLastUpload) {
        this.isLastUpload = isLastUpload;
    }

    private XtrObjectNotifyListener objectNotifyListener;
    protected Context mAppContext;
    /**
     * Must return a new, empty object of the subclass: getAll and getObjectList call it once per
     * row and fill the result, so a shared instance would make every list entry the same object.
     */
    public abstract XtrSQLWrapper getInstance();

    public void addObjectNotifyListener(XtrObjectNotifyListener objectNotifyListener) {
        this.objectNotifyListener = objectNotifyListener;
    }

    /**
     * Each name is both a table column and a field declared on the subclass itself; getAll, add,
     * addInSync and getAllContent look names up with getDeclaredField, which does not search
     * superclasses.
     */
    public abstract String[] getPojoFields();

    public abstract String getPrimaryKey();

    /**
     * Used unquoted in deleteByRow's default WHERE clause, so a text key value has to carry its
     * own quotes.
     */
    public abstract String getPrimaryKeyValue();

    public String getAPIAction() {
        return "";
    }

    protected void parseResponse(String response) {
    }

    public JSONObject getJson() {
        return XtrJsonBuilder.buildJSONwithAnnotation(this, true);
    }

    /**
     * Passing null as the arguments runs the query with nothing bound, which rawQuery accepts.
     */
    public <T> LinkedList<T> getAll(String sqlQuery, boolean indicator) {
        return getAll(sqlQuery, indicator, (String[]) null);
    }

    /**
     * Same as getAll(sqlQuery, indicator), with the query's "?" placeholders bound to args.
     */
    public <T> LinkedList<T> getAll(String sqlQuery, boolean indicator, String... args) {

        // The table name is the simple class name, so a subclass named Order reads from the table
        // Order.
        String tableName = this.getClass().getSimpleName();
        String searchQuery;
        // With indicator false, sqlQuery is a suffix such as "WHERE id=?" appended to SELECT *
        // FROM the table; with indicator true it is the whole statement, which may join other
        // tables.
        if (!indicator) {
            searchQuery = "SELECT  * FROM " + tableName + " " + sqlQuery;
            PrxLogger.e(TAG, "searchQuery  =" + searchQuery);
        } else {
            searchQuery = sqlQuery;
        }

        Cursor cursor = null;
        LinkedList<T> objectList = new LinkedList<T>();

        // The values in args replace the "?" placeholders in order; a query with no placeholders
        // needs null or an empty array.
        cursor = db.rawQuery(searchQuery, args);
        // looping through all rows and adding to list
        cursor.moveToFirst();

        // Only columns named here are read; any other column in the result is ignored, and a named
        // field whose column is absent is handled as a nested object below.
        String fields[] = getPojoFields();
        // True only for classes with XtrClassSecurity needSecurity true; each field then consults
        // needDecyption, which returns true for unannotated fields, so those are decrypted too.
        boolean isDecrypted = needClassSecurity(this.getClass());

        while (!cursor.isAfterLast()) {
            try {
                XtrSQLWrapper object = getInstance();
                for (int i = 0; i < fields.length; i++) {
                    String fieldValue = null;
                    // getColumnIndex returns -1 when the result has no column of that name.
                    if (cursor.getColumnIndex(fields[i]) != -1) {
                        String fieldName = fields[i];
                        int type = cursor.getType(cursor.getColumnIndex(fields[i]));
                        // BLOB columns go straight to the byte[] setter without decryption;
                        // fieldValue stays null, so the string branch below is skipped for them.
                        if (type == Cursor.FIELD_TYPE_BLOB) {

                            byte[] bits = cursor.getBlob(cursor.getColumnIndex(fields[i]));
                            if (bits != null) {
                                set(object, fieldName, bits);
                            }

                        } else {

                            fieldValue = cursor.getString(cursor.getColumnIndex(fields[i]));
                        }
                        // SQL NULL and blank strings leave the field at whatever value getInstance
                        // gave it.
                        if (fieldValue != null && fieldValue.trim().length() > 0) {
                            if (isDecrypted && needDecyption(this.getClass(), fieldName)) {
                                fieldValue = XtrCrypto.decrypt(fieldValue);
                            }
                            set(object, fieldName, fieldValue);
                        }
                    } else {

                        String fieldName = fields[i];

                        // A field with no matching column is checked for a nested model type: a
                        // field of type com.selsadex.model.Foo prints as "class
                        // com.selsadex.model.Foo" and matches the prefix.
                        Field field = this.getClass().getDeclaredField(fieldName);// this is field name of Nest Table Object
                        boolean isNestObject = field.getType().toString()
                                .startsWith("class " + request_class);
                        if (isNestObject) {
                            Class<?> cc = Class.forName(field.getType().getName());
                            // The nested type needs a public no-argument constructor.
                            Object o = cc.getConstructor().newInstance();
                            // Every declared field of the nested type, static ones included, is
                            // read as a column of the same row, so the query must expose each of
                            // them under its field name.
                            Field[] nest_field = o.getClass().getDeclaredFields();
                            for (int index = 0; index < nest_field.length; index++) {
                                String n_f = nest_field[index].getName();

                                // A nested field name with no column gives getColumnIndex -1;
                                // getString(-1) then throws, and the catch below drops the whole
                                // row.
                                String n_fieldValue = cursor.getString(cursor
                                        .getColumnIndex(n_f));
                                if (n_fieldValue != null && n_fieldValue.trim().length() > 0) {
                                    // The decryption rule is looked up on the outer class; a
                                    // nested field name not declared there makes needDecyption
                                    // return true.
                                    if (isDecrypted && needDecyption(this.getClass(), n_f)) {
                                        n_fieldValue = XtrCrypto.decrypt(n_fieldValue);
                                    }
                                    set(o, n_f, n_fieldValue);
                                }
                            }
                            // This set runs without setAccessible, so the nested field must be
                            // accessible from this class, or the IllegalAccessException drops the
                            // row.
                            field.set(object, o);
                        }
                    }

                }

                // Unchecked cast: T must be the subclass type, or the caller gets a
                // ClassCastException when it reads the list.
                objectList.add((T) object);

            } catch (Exception e) {
                // A failure while mapping a row drops only that row; the cursor still advances and
                // later rows are still read.
                PrxLogger.e(TAG, "getAll()" + e.getMessage().toString());
            }

            cursor.moveToNext();

        }
        cursor.close();
        return objectList;
    }

    /**
     * response holds one row per line, with the columns of each line separated by "|" in
     * getPojoFields order; each line is converted and inserted, and a line that fails to insert
     * updates the existing row instead.
     */
    public void addRecord(String response) {

        try {
            String tableName = this.getClass().getName();

            String[] getAllValue = response.split("\n");

            for (int iterator_ROW = 0; iterator_ROW < getAllValue.length; iterator_ROW++) {

                try {
                    String _ROW = getAllValue[iterator_ROW];
                    PrxLogger.i("TAG", "TABLE, response = " + _ROW);

                    // getAllContent returns null when the class cannot be instantiated by
                    // reflection.
                    values = getAllContent(_ROW);

                    tableName = tableName.replace("com.selsadex.model.", "");
                    PrxLogger.i("TAG", "TABLE, values = " + tableName);
                    // insert returns -1 when SQLite rejects the row, for example on a duplicate
                    // primary key; the same values then update the row that has that key.
                    long rowID = db.insert(tableName, null, values);

                    if (rowID == -1) {
                        updateRecord(values);
                    }
                } catch (SQLiteException e) {
                    // Do nothing...
                }
            }

        } catch (Exception e) {
            // DO nothing...
        }
    }

    /**
     * Returns the new row id from insert; when insert fails, returns the number of rows updated
     * instead (1 for one matching row), and returns 0 for null values or an exception.
     */
    public long addJSONRecord(ContentValues values) {

        long rowId = 0;
        try {
            String tableName = this.getClass().getName();

            // Removing the package prefix gives the table name; a class outside that package keeps
            // its full name, which then does not match a plain table name.
            tableName = tableName.replace("com.selsadex.model.", "");

            if (values != null) {
                rowId = db.insert(tableName, null, values);
                if (rowId == -1) {
                    rowId = updateJSONRecord(values);
                }
            }
        } catch (Exception e) {
            PrxLogger.e(TAG, e.getMessage().toString());
        }

        return rowId;
    }

    public void updateRecord(ContentValues values) {
        String tableName = this.getClass().getName();
        tableName = tableName.replace("com.selsadex.model.", "");
        String primaryKey = getPrimaryKey();
        // The key value is taken from the new values rather than from this object, so it matches
        // the row being written.
        String key = values.getAsString(primaryKey);
        String where = primaryKey + "=?";
        String[] params = {key};
        // Every column in values is updated, the primary key included, with the value it already
        // matched on.
        long row = db.update(tableName, values, where, params);
        PrxLogger.e("Updated Rows", String.valueOf(row));

    }

    public long updateJSONRecord(ContentValues values)
            throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException,
            InstantiationException, ClassNotFoundException {

        long row = 0;

        String tableName = this.getClass().getName();
        tableName = tableName.replace("com.selsadex.model.", "");

        // A fresh instance is made only to read its primary key name, so the class needs a public
        // no-argument constructor in the model package.
        Class<?> cc = Class.forName(request_class + tableName);
        Object object = cc.getConstructor().newInstance();

        String primeryKey = "";
        primeryKey = (((String) object.getClass()
                .getMethod("getPrimaryKey").invoke(object)));

        Map.Entry<String, Object> keys = getJSONContentValues(values,
                primeryKey);

        String key = keys.getKey().toString();
        // The key value must have been stored as a String, as addInSync, add and the string branch
        // of parseJSONForAdd do, or this cast throws.
        String value = (String) keys.getValue();
        String where = key + "=?";
        String[] params = {value};
        row = db.update(tableName, values, where, params);
        PrxLogger.e("updateJSONRecord Rows", String.valueOf(row));

        return row;
    }

    /**
     * Returns the last entry in the iteration order of valueSet, or null when values is empty.
     */
    public Map.Entry<String, Object> getContentValues(ContentValues values) {
        Map.Entry<String, Object> entry = null;
        String field = "";
        Object value = "";
        for (Iterator<Map.Entry<String, Object>> it = values.valueSet()
                .iterator(); it.hasNext(); ) {

            entry = it.next();
            field = entry.getKey().toString();
            value = entry.getValue();

        }
        return entry;
    }

    /**
     * Scans the entries and stops at the first whose key equals primeryKey exactly, including
     * letter case.
     */
    public Map.Entry<String, Object> getJSONContentValues(ContentValues values,
                                                          String primeryKey) {
        Map.Entry<String, Object> entry = null;
        java.util.Iterator<Map.Entry<String, Object>> iterator = values.valueSet()
                .iterator();
        String field = "";
        Object value = "";
        while (iterator.hasNext()) {
            entry = iterator.next();
            field = entry.getKey().toString();

            if ((field.toString()).equals(primeryKey)) {
                value = entry.getValue();
                break;
            }

        }
        return entry;
    }

    // Total Counting Wrapper
    public Long getTotalCount(String TablName) {
        String query = "SELECT COUNT(*) FROM " + TablName;
        SQLiteStatement statement = db.compileStatement(query);
        try {
            long count = statement.simpleQueryForLong();
            return count;
        } finally {
            statement.close();
        }
    }

    /**
     * conditional_statement is appended after "where" as raw SQL with nothing bound, so quoting
     * its values is up to the caller.
     */
    public Long getTotalCount(String TablName,
                              String conditional_statement) {
        String query = "SELECT COUNT(*) FROM " + TablName
                + " where " + conditional_statement;
        SQLiteStatement statement = db.compileStatement(query);
        try {
            long count = statement.simpleQueryForLong();
            return count;
        } finally {
            statement.close();
        }
    }

    // Delete matching rows
    public void deleteByRow(String wheres) {
        try {

            String tableName;
            String where;
            tableName = this.getClass().getName();
            // A null or blank argument deletes this object's own row: key name "id" with value "7"
            // gives the clause id=7.
            if (wheres == null || wheres.trim().length() <= 0) {
                where = getPrimaryKey() + "=" + getPrimaryKeyValue();
            } else {
                where = wheres;
            }
            tableName = tableName.replace("com.selsadex.model.", "");

            // whereArgs is null, so the clause cannot use "?" placeholders.
            long row = db.delete(tableName, where, null);

            PrxLogger.e("Deleted  Rows", String.valueOf(row));
        }catch (SQLiteException e){
            // DO NOTHING...
        }
    }

    /**
     * A null WHERE clause deletes every row of the table named after the simple class name.
     */
    public void deleteAllRecord() {
        String tableName = this.getClass().getSimpleName();

        PrxLogger.e(TAG, "deleteAllRecord row=" + db.delete(tableName, null, null));
    }

    public ContentValues getAllContent(String ALL_COLUMN_VALUE) {
        ContentValues value_Row = null;
        String[] getAll_Array;
        String pojoField[];

        try {

            // The pipe is escaped because split takes a regular expression; split also drops
            // trailing empty parts, so "5|Ann||" gives two parts and the last two columns count as
            // missing.
            getAll_Array = ALL_COLUMN_VALUE.split("\\|");

            String classname = this.getClass().getSimpleName();

            // Any failure while making the instance or reading its field list returns null instead
            // of partial values.
            Class<?> cc = Class.forName(request_class + classname);
            Object object = cc.getConstructor().newInstance();

            pojoField = (String[]) object.getClass()
                    .getMethod("getPojoFields").invoke(object);

            value_Row = new ContentValues();

        } catch (Exception n) {

            return null;
        }

        try {

            int second_Iterator = 0;

            int iterator = 0;
            // Values are matched to fields by position: fields [id, name, age] and the line
            // "5|Ann" give id=5 and name=Ann, and age becomes "" as described below.
            while (iterator < pojoField.length) {

                String fields_Class = pojoField[iterator];

                // A listed name with no declared field throws; the catch below then returns the
                // values gathered up to that field.
                Field field = this.getClass().getDeclaredField(
                        fields_Class);

                XtrJsonExpose jsonExpose = field
                        .getAnnotation(XtrJsonExpose.class);

                boolean isExpose = false;
                // Fields beyond the line's parts get an empty string, unless they carry
                // XtrJsonExpose with jsonSerialize false, in which case the column is left out of
                // the row.
                if (second_Iterator > getAll_Array.length - 1) {

                    if (jsonExpose != null) {
                        isExpose = jsonExpose.jsonSerialize();
                        if (isExpose) {
                            value_Row.put(fields_Class, "");
                        } else {
                            // do nothing
                        }

                    } else {
                        // then an empty value is added in
                        // ContentValues
                        value_Row.put(fields_Class, "");
                    }

                } else {


                    value_Row.put(fields_Class, getAll_Array[iterator]);

                }
                iterator++;
                second_Iterator++;

            } // end of pojoFields loop

        } catch (Exception n) {
            // keep the values read so far
        }
        return value_Row;
    }

    /**
     * Builds model objects from the rows of a JSON array.
     */
    public List<Object> getObjectListFromDB(JSONArray getAllRows) {
        List<Object> objectList = new ArrayList<Object>();
        String CLASS_NAME = this.getClass().getName();
        // -------------------
        CLASS_NAME = CLASS_NAME.replace("com.selsadex.model.", "");
        // ------------------
        JSONObject row;
        try {

            Class<?> cc = Class.forName(request_class + CLASS_NAME);
            Object object = cc.getConstructor().newInstance();
            String pojoField[] = (String[]) object.getClass()
                    .getMethod("getPojoFields").invoke(object);

            boolean isDecrypted = needClassSecurity(this.getClass());

            for (int k = 0; k < getAllRows.length(); k++) {

                Class<?> cc_second = Class.forName(request_class + CLASS_NAME);
                Object object_second = cc_second.getConstructor().newInstance();

                row = getAllRows.getJSONObject(k);

                for (int i = 0; i < pojoField.length; i++) {

                    if (row.has(pojoField[i])) {
                        String fields = pojoField[i];
                        // getString turns JSON numbers and booleans into text, so every value
                        // reaches the String setter; decryption runs before the blank check.
                        String fieldValue = row.getString(fields);
                        if (isDecrypted && needDecyption(this.getClass(), fields)) {
                            fieldValue = XtrCrypto.decrypt(fieldValue);
                        }
                        if (fieldValue != null && fieldValue.trim().length() > 0) {
                            object_second = set(object_second, fields, fieldValue);
                        }
                    }

                }

                objectList.add(object_second);
            }

        } catch (Exception k) {
            // DO NOTHING...
        }

        return objectList;
    }

    /**
     * Builds model objects from the rows of a JSON array.
     */
    public <T> ArrayList<T> getObjectList(JSONArray json) {
        ArrayList<T> objectList = new ArrayList<T>();

        String CLASS_NAME = this.getClass().getName();
        // -------------------
        CLASS_NAME = CLASS_NAME.replace("com.selsadex.model.", "");
        // ------------------
        try {

            for (int k = 0; k < json.length(); k++) {

                XtrSQLWrapper object_second = getInstance();

                JSONObject row = json.getJSONObject(k);

                buildObjectFromJSON(object_second, row);
                objectList.add((T) object_second);
            }

        } catch (Exception k) {
            PrxLogger.e(TAG, "getObjectList()" + k.getMessage().toString());
        }

        return objectList;
    }

    /**
     * for set value to field
     */
    public Object set(Object object, String fieldName, byte[] bits) {
        Class<?> clazz = object.getClass();
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);

            field.set(object, bits);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return clazz.cast(object);
    }

    /**
     * for set value to field, searching the superclasses as well
     */
    public Object set(Object object, String fieldName, String value) {
        Class<?> clazz = object.getClass();
        Field field;
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);

                String fieldTypes = field.getType().getSimpleName();
                field.setAccessible(true);

                boolean values = fieldTypes.equals("int");
                if (values) {
                    int valu;
                    // A value that does not parse, such as "abc" for an int, throws; the catch
                    // below wraps it in IllegalStateException, which getAll's row catch turns into
                    // a dropped row.
                    valu = Integer.parseInt(value);
                    field.setInt(object, valu);
                } else if (fieldTypes.equalsIgnoreCase("boolean")) {
                    if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true")) {
                        field.setBoolean(object, true);
                    } else
                        field.setBoolean(object, false);

                } else if (fieldTypes.equalsIgnoreCase("float")) {
                    field.setFloat(object, Float.parseFloat(value));
                } else if (fieldTypes.equalsIgnoreCase("long")) {
                    field.setLong(object, Long.parseLong(value));
                } else if (fieldTypes.equalsIgnoreCase("double")) {
                    field.setDouble(object, Double.parseDouble(value));
                } else if (fieldTypes.equalsIgnoreCase("byte[]")) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    field.set(object, value.getBytes());
                } else {
                    // Other types receive the String as it is, so the field must accept a String;
                    // an Integer field here throws IllegalArgumentException, which is rethrown
                    // wrapped.
                    field.set(object, value);
                }
                return clazz.cast(object);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return clazz.cast(object);
    }

    /**
     * Invalid JSON returns null rather than an empty list, so callers must check for null.
     */
    public <T> ArrayList<T> parseJSONResponse(String getAllRows) {
        ArrayList<T> objectList = null;
        String CLASS_NAME = this.getClass().getName();
        // -------------------
        CLASS_NAME = CLASS_NAME.replace("com.selsadex.model.", "");
        // ------------------
        try {
            JSONArray array = new JSONArray(getAllRows);
            objectList = getObjectList(array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectList;
    }

    /**
     * Probes by calling getBoolean; org.json's getBoolean also accepts the strings "true" and
     * "false" in any case, so those count as booleans too.
     */
    boolean isFieldBoolean(JSONObject row, String field) {
        boolean isBoolean = false;

        try {
            row.getBoolean(field);
            isBoolean = true;
        } catch (Exception e) {
            isBoolean = false;
        }

        return isBoolean;
    }

    /**
     * Probes by calling getJSONObject and treats any exception as "not an object".
     */
    boolean isFieldJSONObject(JSONObject row, String field) {
        boolean isJsonObject = false;

        try {
            row.getJSONObject(field);
            isJsonObject = true;
        } catch (Exception e) {
            isJsonObject = false;
        }

        return isJsonObject;
    }

    /**
     * Probes by calling getJSONArray and treats any exception as "not an array".
     */
    boolean isFieldJSONArray(JSONObject row, String field) {
        boolean isJsonArray = false;

        try {
            row.getJSONArray(field);
            isJsonArray = true;
        } catch (Exception e) {
            isJsonArray = false;
        }

        return isJsonArray;
    }

    /**
     * Each string is a JSON array of row objects; each object becomes one row, with fields tested
     * in order as boolean, nested object, array and finally plain string.
     */
    public void parseJSONForAdd(String[] json) {

        ContentValues values;
        JSONArray jsonArray;
        try {
            String tableName = this.getClass().getSimpleName();
            String fields[] = getPojoFields();

            for (int i = 0; i < json.length; i++) {
                jsonArray = new JSONArray(json[i]);

                boolean isEncryped = needClassSecurity(this.getClass());

                for (int j = 0; j < jsonArray.length(); j++) {
                    values = new ContentValues();
                    JSONObject row;
                    for (int k = 0; k < fields.length; k++) {
                        row = jsonArray.getJSONObject(j);
                        if (row.has(fields[k])) {
                            String fieldValue = fields[k];

                            if (isFieldBoolean(row, fieldValue)) {
                                // Booleans are stored as booleans and are never encrypted, even in
                                // a secured class.
                                values.put(fieldValue, row.getBoolean(fieldValue));
                            } else if (isFieldJSONObject(row, fieldValue)) {
                                // The keys of a nested object become columns of the same row, and
                                // whether they are encrypted is decided by the outer field's
                                // annotation.
                                JSONObject nestedJSOn = row.getJSONObject(fieldValue);
                                for (Iterator settingIterator = nestedJSOn.keys(); settingIterator.hasNext(); ) {
                                    String jsonIteratingName = (String) settingIterator.next();
                                    String jsonValue = nestedJSOn.getString(jsonIteratingName);
                                    if (jsonValue != null && jsonValue.trim().length() > 0) {
                                        if (isEncryped && needEncyption(this.getClass(), fieldValue)) {
                                            jsonValue = XtrCrypto.encrypt(jsonValue);
                                        }
                                        values.put(jsonIteratingName, jsonValue);
                                    }
                                }
                            } else if (isFieldJSONArray(row, fieldValue)) {
                                // arrays are skipped
                            } else {
                                String data = row.getString(fieldValue);

                                // These three fields are converted from the "dd MMM, yyyy hh:mm:ss
                                // a" form to "yyyy-MM-dd HH:mm:ss" before any encryption, so
                                // stored dates sort as text.
                                if (fieldValue.equals("lastTimestamp") || fieldValue.equals("last_timestamp") || fieldValue.equals("appointmentDate")) {
                                    data = DeviceUtilities.changeDateFormat(data, "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd HH:mm:ss");
                                }

                                if (isEncryped && needEncyption(this.getClass(), fieldValue)) {
                                    data = XtrCrypto.encrypt(data);

                                }
                                values.put(fieldValue, data);
                            }
                        }
                    }
                    // Each row is written as soon as it is built; an exception stops all remaining
                    // rows and arrays, while the rows already written stay.
                    addJSONRecord(values);
                }
            }

        } catch (Exception e) {
            // DO NOTHING...
        }
    }

    /**
     * Returns true when the field has no XtrFieldSecurity or is not declared on clazz, so in a
     * secured class every field is encrypted unless it opts out with encrypt false.
     */
    public <T> boolean needEncyption(Class<T> clazz, String fieldName) {
        // get the secured field
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);

            // get annotation of that field
            XtrFieldSecurity fS = field
                    .getAnnotation(XtrFieldSecurity.class);
            if (fS != null) {
                return fS.encrypt();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * Same default as needEncyption: without an annotation, or when the field is not declared on
     * clazz, the value is decrypted.
     */
    public <T> boolean needDecyption(Class<T> clazz, String fieldName) {
        // get the secured field
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);

            // get annotation of that field
            XtrFieldSecurity fS = field
                    .getAnnotation(XtrFieldSecurity.class);
            if (fS != null) {
                return fS.decrypt();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * Classes without XtrClassSecurity are never encrypted or decrypted, whatever their fields
     * say.
     */
    public <T> boolean needClassSecurity(Class<T> clazz) {
        XtrClassSecurity cS = clazz
                .getAnnotation(XtrClassSecurity.class);
        if (cS != null) {
            return cS.needSecurity();
        }

        return false;

    }

    /**
     * indicator has the same meaning as in getAll; the first column of the first row is read as
     * text and parsed as an int, so a non-numeric first column throws NumberFormatException, and
     * an empty result returns 0.
     */
    public int getAllCount(String sqlQuery, boolean indicator) {
        String tableName = this.getClass().getName();
        String countQuery;
        tableName = tableName.replace("com.selsadex.model.", "");

        if (!indicator)
            countQuery = "SELECT COUNT(*) FROM " + tableName + " "
                    + sqlQuery;
        else
            countQuery = sqlQuery;

        int count = 0;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            int totalColumn = cursor.getCount();
            count = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();
        return count;
    }

    /**
     * Builds the row the same way as addInSync, but on a new thread and with the primary key
     * always included; the result is discarded, and the fields are read on that thread, so changes
     * made to this object after add returns may end up in the row.
     */
    public void add() {
        // Inside the Runnable, this refers to the Runnable, so the model object is captured as
        // self.
        final XtrSQLWrapper self = this;

        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fields[] = getPojoFields();
                    ContentValues values = new ContentValues();

                    boolean isEncryped = needClassSecurity(self
                            .getClass());

                    String stringValue = "";
                    boolean isBlob = false;
                    byte[] blob = null;

                    for (int i = 0; i < fields.length; i++) {
                        String fieldValue = fields[i];
                        Field field = (self.getClass())
                                .getDeclaredField(fieldValue);

                        if (!Modifier.isPublic(field.getModifiers())) {
                            field.setAccessible(true);
                        }
                        // The simple-name test matches both byte[] and, for the next branch,
                        // Boolean, since it ignores case.
                        if (field.getType().getSimpleName()
                                .equalsIgnoreCase("byte[]")) {
                            blob = (byte[]) field.get(self);
                            isBlob = true;
                        } else if (field.getType().getSimpleName()
                                .equalsIgnoreCase("boolean")) {
                            boolean status;
                            int booleanValue;

                            // Unboxing needs a non-null value; a null Boolean field throws and
                            // abandons the whole insert.
                            status = (boolean) field.get(self);
                            booleanValue = status ? 1 : 0;
                            stringValue = "" + booleanValue;
                            isBlob = false;
                        } else {
                            if (field.get(self) != null)
                                stringValue = "" + field.get(self);
                            else stringValue = "";
                            isBlob = false;
                        }

                        // Unlike parseJSONForAdd, appointmentDate is not reformatted here.
                        if (fieldValue.equals("lastTimestamp") || fieldValue.equals("last_timestamp")) {
                            stringValue = DeviceUtilities.changeDateFormat(stringValue, "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd HH:mm:ss");
                        }

                        if (isEncryped) {

                            if (needEncyption(self
                                    .getClass(), fieldValue)) {
                                stringValue = XtrCrypto
                                        .encrypt(stringValue);
                            }

                        }

                        if (isBlob) {
                            // A null or empty byte array leaves the column out, so the table
                            // default applies.
                            if (blob != null && blob.length > 0) {
                                values.put(fieldValue, blob);
                            }
                        } else {
                            values.put(fieldValue, stringValue);
                        }
                    }
                    addJSONRecord(values);
                } catch (Exception e) {
                    // DO NOTHING...
                }
            }
        });
        myThread.start();
    }

    /**
     * @return the result of addJSONRecord, or 0 if the values could not be built.
     */
    public long addInSync(boolean needPrimaryKey) {

        long objectId = 0;
        try {
            String fields[] = getPojoFields();

            ContentValues values = new ContentValues();
            String stringValue = "";
            int booleanValue;
            boolean status;
            boolean isBlob = false;
            byte[] blob = null;
            boolean isEncryped = needClassSecurity(this.getClass());

            for (int i = 0; i < fields.length; i++) {
                String fieldValue = fields[i];

                if (!needPrimaryKey) {
                    if (fieldValue.equalsIgnoreCase(getPrimaryKey())) {
                        continue;
                    }
                }

                Field field = this.getClass().getDeclaredField(fieldValue);

                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                if (field.getType().getSimpleName()
                        .equalsIgnoreCase("byte[]")) {
                    blob = (byte[]) field.get(this);
                    isBlob = true;
                } else if (field.getType().getSimpleName()
                        .equalsIgnoreCase("boolean")) {
                    status = (boolean) field.get(this);
                    booleanValue = status ? 1 : 0;
                    stringValue = "" + booleanValue;
                    isBlob = false;
                } else {
                    // Null field values are stored as an empty string rather than SQL NULL, and in
                    // a secured class that empty string is encrypted as well.
                    if (field.get(this) != null)
                        stringValue = "" + field.get(this);
                    else stringValue = "";
                    isBlob = false;
                }

                if (fieldValue.equals("lastTimestamp") || fieldValue.equals("last_timestamp")) {
                    stringValue = DeviceUtilities.changeDateFormat(stringValue, "dd MMM, yyyy hh:mm:ss a", "yyyy-MM-dd HH:mm:ss");
                }

                if (isEncryped) {
                    if (needEncyption(this.getClass(), fieldValue)){
                        stringValue = XtrCrypto.encrypt(stringValue);
                    }

                }

                if (isBlob) {
                    if (blob != null && blob.length > 0) {
                        values.put(fieldValue, blob);
                    }
                } else {
                    values.put(fieldValue, stringValue);
                }
            }

            // The result is the new row id, or the count of rows updated when insert fails, or 0
            // when any step above threw.
            objectId = addJSONRecord(values);

        } catch (Exception e) {
            // DO NOTHING...
        }
        return objectId;
    }

    /**
     * Walks classType and its superclasses and sets every declared field whose name is a key in
     * row. The loop stops only when the next superclass is XtrSQLWrapper, so classType must extend
     * that class.
     */
    private <T extends XtrSQLWrapper> void buildObjectFromJSON(Class<?> classType, T objectInstance, JSONObject row) {
        while (true) {

            Field[] fields = classType.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {

                String fieldValue = fields[i].getName();

                if (row.has(fields[i].getName())) {
                    // Scalar types get the key's value as a string, converted by the Field-based
                    // set.
                    if (mListPrimatives.contains(fields[i].getType())) {
                        try {
                            set(objectInstance, fields[i], row.getString(fields[i].getName()));
                        } catch (JSONException | IllegalAccessException e) {
                            PrxLogger.e(TAG, "" + e.getMessage().toString());
                        }
                    } else if (fields[i].getType().getSimpleName().equals(List.class.getSimpleName()) || fields[i].getType().getSimpleName().equals(ArrayList.class.getSimpleName())) {
                        setJsonArray(fields[i], row, objectInstance);
                    } else {
                        // fields[i] is nested object
                        PrxLogger.d(TAG, "non primitive json object");
                        // The nested type's first declared constructor must take no arguments, and
                        // the type must extend XtrSQLWrapper for the cast to succeed.
                        Constructor<?> constructor = fields[i].getType().getDeclaredConstructors()[0];
                        XtrSQLWrapper instance = null;
                        try {
                            constructor.setAccessible(true);
                            instance = (XtrSQLWrapper) constructor.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        if (instance != null) {
                            // The nested object is filled from the same row, not from the value
                            // under its key, so its fields are read as top-level keys of that row.
                            buildObjectFromJSON(fields[i].getType(), instance, row); // recursive call to generate nested XtrSQLWrapper objects
                            try {
                                fields[i].setAccessible(true);
                                fields[i].set(objectInstance, instance);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (XtrSQLWrapper.class.equals(classType.getSuperclass())) {
                break;
            }

            classType = classType.getSuperclass();
        }
    }

    private List<Class<?>> mListPrimatives = Arrays.asList(PRIMITIVE_TYPES);
    private List<Class<?>> mListWrapper = Arrays.asList(WRAPPER_TYPES);

    /**
     * Types outside WRAPPER_TYPES go through primitive setters chosen by simple type name; wrapper
     * types are built from the text, so a Long field given "12" receives Long("12").
     */
    public <T extends XtrSQLWrapper> void set(T instance, Field field, String value) throws IllegalAccessException {
        String fieldTypes = field.getType().getSimpleName();
        field.setAccessible(true);

        if (!mListWrapper.contains(field.getType())) {// not a wrapper type
            boolean values = fieldTypes.equals("int");
            if (values) {
                int valu;
                // NumberFormatException is not caught by buildObjectFromJSON; it reaches
                // getObjectList's catch and ends the list there.
                valu = Integer.parseInt(value);
                field.setInt(instance, valu);
            } else if (fieldTypes.equalsIgnoreCase("boolean")) {
                if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true")) {
                    field.setBoolean(instance, true);
                } else {
                    field.setBoolean(instance, false);
                }

            } else if (fieldTypes.equalsIgnoreCase("float")) {
                field.setFloat(instance, Float.parseFloat(value));
            } else if (fieldTypes.equalsIgnoreCase("long")) {
                field.setLong(instance, Long.parseLong(value));
            } else if (fieldTypes.equalsIgnoreCase("double")) {
                field.setDouble(instance, Double.parseDouble(value));
            } else if (fieldTypes.equalsIgnoreCase("byte[]")) {
                if (!value.equals("[]"))
                    field.setByte(instance, Byte.parseByte(value));
            }
        } else {
            Class<?>[] parameterTypes =
                    {String.class};
            try {
                field.set(instance,
                        field.getType().getDeclaredConstructor(parameterTypes).newInstance(value));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the walk at the object's runtime class, so fields declared by its superclasses are
     * filled as well.
     */
    public <T extends XtrSQLWrapper> void buildObjectFromJSON(T objectInstance, JSONObject row) {
        buildObjectFromJSON(objectInstance.getClass(), objectInstance, row);
    }

    /**
     * The element type comes from the field's generic declaration, so the field must be declared
     * with a type argument such as List<String>; a raw List fails the ParameterizedType cast,
     * which is not caught here.
     */
    @SuppressWarnings("unchecked")
    private void setJsonArray(Field field, JSONObject row, Object obj) {
        @SuppressWarnings("rawtypes")
        Class valueType = (Class) ((ParameterizedType) field.getGenericType())
                .getActualTypeArguments()[0];
        String fieldValue = field.getName();
        List<Object> objectList;

        try {

            // A List-typed field gets an ArrayList; any other declared type is instantiated
            // itself, so it needs a public no-arg constructor, as ArrayList has.
            objectList = field.getType().isInterface() ? new ArrayList<Object>()
                    : (List<Object>) field.getType().newInstance();
            field.setAccessible(true);

            // Elements are added through the List.add method obtained by reflection.
            Method listAddMethod = List.class.getDeclaredMethod("add",
                    new Class[]{Object.class});
            listAddMethod.setAccessible(true);

            JSONArray jsonObjVal = row.getJSONArray(fieldValue);
            for (int i = 0; i < jsonObjVal.length(); i++) {
                Object value = jsonObjVal.get(i);
                Object obj1;
                // Scalar element values are added exactly as org.json parsed them, with no
                // conversion to the declared element type.
                if (mListPrimatives.contains(valueType)) { // primitive value type object
                    listAddMethod.invoke(objectList, value);
                } else {

                    // Elements of any other type must be JSON objects, and the element class must
                    // extend XtrSQLWrapper with a no-argument first declared constructor.
                    JSONObject rowVal = (JSONObject) value;
                    Constructor<?> constructorVal = valueType.getDeclaredConstructors()[0];
                    constructorVal.setAccessible(true);
                    obj1 = constructorVal.newInstance();

                    buildObjectFromJSON((XtrSQLWrapper) obj1, rowVal);
                    // user defined object type

                    listAddMethod.invoke(objectList, obj1);
                }

            }

            // The list is assigned only after every element has been added, so a caught failure
            // leaves the field unchanged.
            field.set(obj, objectList);

        } catch (IllegalAccessException e) {
            PrxLogger.d(TAG, "error : parsing arraylist : " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            PrxLogger.d(TAG, "error : parsing arraylist : " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            PrxLogger.d(TAG, "error : parsing arraylist : " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (InstantiationException e) {
            PrxLogger.d(TAG, "error : parsing arraylist : " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            PrxLogger.d(TAG, "error : parsing arraylist : " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            PrxLogger.d(TAG, "error : parsing arraylist : " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }


}
