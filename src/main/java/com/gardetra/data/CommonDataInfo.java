/*
 * Wraps one JSON object as a key-to-value map for reading replies and rows. A reply can come in as
 * JSON text or as an existing map, and toList turns a JSON array into one instance per object
 * element. toMap decides how values are stored, and the getters read them back by that rule: text
 * through getString and getInt, arrays through getJSONArray, nested objects through
 * getHashMapByKey. Equality and hashing follow the map, and toString turns the map back into JSON
 * text.
 */
package com.gardetra.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parsed reply or row. Scalars are kept as text, arrays as JSONArray and nested objects as
 * JSONObject, so an instance holding only text can travel in an Intent.
 */
public class CommonDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> map = new HashMap<String, Object>();

    public CommonDataInfo() {
    }

    /**
     * The text is a JSON object; one that does not parse leaves the data empty.
     */
    public CommonDataInfo(String json) {
        try {
            // The field map is replaced only when parsing succeeds; on JSONException the empty map
            // from the field initializer stays.
            map = toMap(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CommonDataInfo(Map<String, Object> map) {
        if (map != null) {
            // putAll copies the entries into this instance's own HashMap, so later puts or
            // removals on the caller's map do not reach it, though the value objects are shared.
            this.map.putAll(map);
        }
    }

    private static HashMap<String, Object> toMap(JSONObject obj) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.opt(key);
            // opt gives JSONObject.NULL for a JSON null; storing Java null instead makes getString
            // return null rather than the text "null".
            if (value == null || value == JSONObject.NULL) {
                map.put(key, null);
            } else if (value instanceof JSONArray || value instanceof JSONObject) {
                map.put(key, value);
            } else {
                // Numbers and booleans become text here, so 12 is kept as "12" and true as "true",
                // which getInt and getString then read back.
                map.put(key, value.toString());
            }
        }
        return map;
    }

    public static List<CommonDataInfo> toList(JSONArray array) {
        List<CommonDataInfo> list = new ArrayList<CommonDataInfo>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects, such as numbers, strings, nested arrays or null, are
            // skipped, so the list can be shorter than the array.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(new CommonDataInfo(toMap(obj)));
            }
        }
        return list;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        try {
            // A missing or null key makes getString return null, and the NullPointerException is
            // caught along with NumberFormatException: " 42 " gives 42, while "4.5", "abc" and a
            // missing key give 0.
            return Integer.parseInt(getString(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public HashMap<String, Object> getHashMapByKey(String key) {
        Object value = map.get(key);
        // Each call builds a new map from the stored JSONObject by the same rules as toMap, so
        // changing the returned map leaves this data unchanged.
        return value instanceof JSONObject ? toMap((JSONObject) value) : null;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public void clean() {
        map.clear();
    }

    /**
     * Compared with a String, the data equals its JSON text; empty data is "{}".
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            return toString().equals(o);
        }
        return o instanceof CommonDataInfo && map.equals(((CommonDataInfo) o).map);
    }

    @Override
    public int hashCode() {
        // The hash follows the map only, matching equality between two instances.
        return map.hashCode();
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
