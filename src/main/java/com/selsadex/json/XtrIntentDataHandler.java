/*
 * Copies the fields of an XtrSQLWrapper model into Intent string extras named after each field,
 * and back, using reflection. Both directions walk up from the given class through its
 * superclasses. They stop after the class whose direct superclass is XtrSQLWrapper, so fields
 * declared in XtrSQLWrapper itself are never copied. Values are written with String.valueOf and
 * read back through the model's set method.
 */
package com.selsadex.json;

import android.content.Intent;

import com.selsadex.model.XtrSQLWrapper;
import com.selsadex.utils.DeviceUtilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XtrIntentDataHandler {
    /**
     * Null fields are skipped. Non-public fields are made accessible before they are read.
     */
    public static <T extends XtrSQLWrapper> Intent getIntentData(Class<?> tclass, T t, Intent intent) {
        do {
            for (Field f : tclass.getDeclaredFields()) {
                if (!Modifier.isPublic(f.getModifiers())) f.setAccessible(true);
                try {
                    Object value = f.get(t);
                    if (value != null)
                        intent.putExtra(f.getName(), String.valueOf(value));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (XtrSQLWrapper.class.equals(tclass.getSuperclass())) {
                break;
            } else {
                tclass = tclass.getSuperclass();
            }
        } while (true);

        return intent;
    }

    /**
     * Fills a new Intent, starting from the model's runtime class.
     */
    public static <T extends XtrSQLWrapper> Intent getIntentData(T t) {
        Intent intent = new Intent();
        getIntentData(t.getClass(), t, intent);
        return intent;
    }

    public static <T extends XtrSQLWrapper> XtrSQLWrapper getModelObject(T t, Intent intent) {
        getModelObject(t.getClass(), t, intent);
        return t;
    }

    /**
     * Skips fields typed List or byte[], and leaves a field unchanged when its extra is null or
     * empty. Then it recurses into the superclass under the same stop rule.
     */
    public static <T extends XtrSQLWrapper> XtrSQLWrapper getModelObject(Class<?> tclass, T t, Intent intent) {
        for (Field f : tclass.getDeclaredFields()) {
            if (!Modifier.isPublic(f.getModifiers())) f.setAccessible(true);
            if (!DeviceUtilities.isNull(intent)) {
                String v = intent.getStringExtra(f.getName());
                String name = f.getType().getSimpleName();
                try {
                    if (!name.equals("List") && !name.equals("byte[]") && !DeviceUtilities.isNullOrEmpty(v))
                        t.set(t, f, v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!XtrSQLWrapper.class.equals(tclass.getSuperclass())) {
            getModelObject(tclass.getSuperclass(), t, intent);
        }
        return t;
    }
}
