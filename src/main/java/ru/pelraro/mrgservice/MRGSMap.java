/*
 * Insertion-ordered map for SDK data, so query strings and JSON built from it list keys in the
 * order they were added.
 */
package ru.pelraro.mrgservice;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * A map of Objects that keeps the order in which its keys were added.
 */
public class MRGSMap extends LinkedHashMap<Object, Object> {

    public void addObject(Object key, Object value) {
        put(key, value);
    }

    /**
     * @return the value of the key, or defaultValue when the key has none.
     */
    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        // A key that is present but holds null also yields defaultValue.
        return value != null ? value : defaultValue;
    }

    /**
     * @return this map as a JSON object; nested MRGSMap and MRGSList become objects and arrays.
     */
    public String asJsonString() {
        return new JSONObject(this).toString();
    }
}
