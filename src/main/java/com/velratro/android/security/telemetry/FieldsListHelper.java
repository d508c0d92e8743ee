package com.velratro.android.security.telemetry;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The telemetry fields are the fields of K7AppInfoOBJ and DeviceInfoObj. The settings screen
 * lists the visible ones, and the user may stop any of those from being sent; the product and
 * report identifiers below are always sent and not listed.
 */
public class FieldsListHelper {
    private static final List<String> ALWAYS_SENT = Arrays.asList("uniqueID", "appVer", "tmVer", "k7ProdName");

    /** Field name to visibility in the settings screen, in report order. */
    public Map<String, Boolean> getTheFieldList(Context context) {
        Map<String, Boolean> fields = new LinkedHashMap<>();
        for (Class<?> report : new Class<?>[]{K7AppInfoOBJ.class, DeviceInfoObj.class}) {
            for (Field field : report.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.put(field.getName(), !ALWAYS_SENT.contains(field.getName()));
                }
            }
        }
        return fields;
    }

    /** Puts the report's fields into json, leaving out those in excluded. */
    public static JSONObject toJSON(Object report, Set<String> excluded, JSONObject json) throws JSONException {
        for (Field field : report.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || excluded.contains(field.getName())) {
                continue;
            }
            try {
                field.setAccessible(true);
                json.put(field.getName(), field.get(report));
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return json;
    }
}
