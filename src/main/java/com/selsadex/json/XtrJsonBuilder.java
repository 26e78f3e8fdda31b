/*
 * Turns a model object into a JSONObject by reflection, reading the declared fields of its class
 * and each superclass until XtrSQLWrapper or Object, whose own fields are left out. Both public
 * methods call build with a new identity map, and build and toJsonValue call each other for nested
 * XtrSQLWrapper values and collections. The map holds the objects on the current path, so a
 * reference back to an ancestor is dropped instead of looping, while an object reached along two
 * separate branches is written twice.
 */
package com.selsadex.json;

import com.selsadex.PrxLogger;
import com.selsadex.annotations.XtrJsonArrayExpose;
import com.selsadex.annotations.XtrJsonExpose;
import com.selsadex.model.XtrSQLWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;

/**
 * Maps model objects to JSON keyed by their field names (the names buildObjectFromJSON and
 * parseJSONForAdd read), walking up the class chain to XtrSQLWrapper.
 */
public class XtrJsonBuilder {

    private static final String TAG = XtrJsonBuilder.class.getSimpleName();

    /** Every field with a value: scalars, nested models, lists, JSON values; byte[] as a number array. */
    public static JSONObject buildJSON(Object model) {
        return build(model, false, new IdentityHashMap<Object, Boolean>());
    }

    /**
     * forServer true: only fields marked XtrJsonExpose(jsonSerialize = true); on a class marked
     * XtrJsonArrayExpose the isArrayListItem fields go into one object of the named array.
     * forServer false: as buildJSON.
     */
    public static JSONObject buildJSONwithAnnotation(Object model, boolean forServer) {
        return build(model, forServer, new IdentityHashMap<Object, Boolean>());
    }

    private static JSONObject build(Object model, boolean annotated, IdentityHashMap<Object, Boolean> seen) {
        JSONObject json = new JSONObject();
        if (model == null || seen.containsKey(model)) {
            return json;
        }
        seen.put(model, Boolean.TRUE);
        XtrJsonArrayExpose arrayExpose = model.getClass().getAnnotation(XtrJsonArrayExpose.class);
        // Made only when annotated mode is on and the class asks for an array.
        JSONObject arrayItem = annotated && arrayExpose != null && arrayExpose.hasjsonArray() ? new JSONObject() : null;
        Class<?> type = model.getClass();
        while (type != null && type != XtrSQLWrapper.class && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Subclass fields are read first, so a superclass field whose name is already
                // written is skipped and the subclass value wins.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || json.has(field.getName())) {
                    continue;
                }
                XtrJsonExpose expose = field.getAnnotation(XtrJsonExpose.class);
                if (annotated && (expose == null || !expose.jsonSerialize())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = toJsonValue(field.get(model), annotated, seen);
                    if (value == null) {
                        continue;
                    }
                    // expose cannot be null here: arrayItem exists only in annotated mode, where
                    // fields without the annotation were skipped above.
                    if (arrayItem != null && expose.isArrayListItem()) {
                        arrayItem.put(field.getName(), value);
                    } else {
                        json.put(field.getName(), value);
                    }
                } catch (IllegalAccessException | JSONException e) {
                    // A failing field is logged and left out; the other fields are still written.
                    PrxLogger.e(TAG, field.getName() + ": " + e.getMessage());
                }
            }
            type = type.getSuperclass();
        }
        if (arrayItem != null) {
            try {
                // The array always holds exactly one object: a class with array name "items", item
                // field a and plain field b gives {"b":..., "items":[{"a":...}]}.
                json.put(arrayExpose.jsonArrayName(), new JSONArray().put(arrayItem));
            } catch (JSONException e) {
                PrxLogger.e(TAG, e.getMessage());
            }
        }
        // Removed on the way out, so only ancestors of the object being built count as seen.
        seen.remove(model);
        return json;
    }

    /** The JSON form of a field value, or null for values that have none (null, listeners, contexts ...). */
    private static Object toJsonValue(Object value, boolean annotated, IdentityHashMap<Object, Boolean> seen) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof byte[]) {
            JSONArray bytes = new JSONArray();
            for (byte b : (byte[]) value) {
                // Bytes stay signed: 0xFF is written as -1.
                bytes.put((int) b);
            }
            return bytes;
        }
        if (value instanceof XtrSQLWrapper) {
            // A value already on the path gives null, so the field or list element is omitted.
            return seen.containsKey(value) ? null : build(value, annotated, seen);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                Object element = toJsonValue(item, annotated, seen);
                if (element != null) {
                    array.put(element);
                }
            }
            return array;
        }
        // Other types, such as maps, arrays other than byte[] and objects that are not
        // XtrSQLWrapper, have no JSON form and are omitted.
        return null;
    }
}
