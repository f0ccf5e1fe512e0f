/*
 * Parses JSON text with org.json and copies it into SDK containers: objects become MRGSMap and
 * arrays MRGSList, recursively, and JSON null becomes Java null. Parse failures are logged and
 * answered with null instead of being thrown, so every caller must check for null. The public
 * methods parse only; toMap, toList and toObject do the recursive copying.
 */
package ru.pelraro.mrgservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads JSON text into MRGSMap and MRGSList.
 */
public class MRGSJson {

    /**
     * @return the JSON object in text, or null when text is no JSON object.
     */
    public static MRGSMap mapWithString(String text) {
        try {
            return toMap(new JSONObject(text));
        } catch (JSONException | NullPointerException e) {
            MRGSLog.error("MRGSJson can not read a map", e);
            return null;
        }
    }

    /**
     * @return the JSON array in text, or null when text is no JSON array.
     */
    public static MRGSList listWithString(String text) {
        try {
            return toList(new JSONArray(text));
        } catch (JSONException | NullPointerException e) {
            MRGSLog.error("MRGSJson can not read a list", e);
            return null;
        }
    }

    private static MRGSMap toMap(JSONObject object) throws JSONException {
        MRGSMap map = new MRGSMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys are added in the order JSONObject.keys() gives them, and MRGSMap keeps that
            // order.
            map.addObject(key, toObject(object.get(key)));
        }
        return map;
    }

    private static MRGSList toList(JSONArray array) throws JSONException {
        MRGSList list = new MRGSList();
        for (int i = 0; i < array.length(); i++) {
            list.add(toObject(array.get(i)));
        }
        return list;
    }

    private static Object toObject(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL is a single sentinel object, so it is compared by identity and replaced
        // by null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
