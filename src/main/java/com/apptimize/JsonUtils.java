package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static Object unwrapJson(Object ob) throws JSONException {
        if (ob instanceof JSONArray) {
            return toList((JSONArray) ob);
        } else if (ob instanceof JSONObject) {
            return toMap((JSONObject) ob);
        } else if (ob instanceof Integer) {
            return Long.valueOf(((Integer)ob).longValue());
        } else if (JSONObject.NULL.equals(ob)) {
            return null;
        }
        return ob;
    }

    public static List<Object> toList(JSONArray arr) throws JSONException {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            result.add(unwrapJson(arr.get(i)));
        }
        return result;
    }

    public static Map<Object, Object> toMap(JSONObject object) throws JSONException {
        Map<Object, Object> result = new HashMap<>();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key != null && object.get(key) != null) {
                result.put(key, unwrapJson(object.get(key)));
            }
        }
        return result;
    }

    /**
     * Returns a map
     * Uses only String keys.
     */
    public static Map<String, Object> toStringMap(JSONObject object) throws JSONException {
        return toTypedMap(object, Object.class);
    }

  /**
   * Converts a JSONObject to a map of String to the specified type.
   * Ignores mappings that do not conform to the class.
   * @param someClass - the class of the value items
   * @param <T> - the class of the map value to be returned.
   * @return The String to T map.
   */
    public static <T> Map<String, T> toTypedMap(JSONObject object, Class<T> someClass) throws JSONException {
        Map<String, T> result = new HashMap<>();
        Iterator keys = object.keys();
        while(keys.hasNext()) {
            String key = (String)keys.next();
            Object obj = object.get(key);
            if (someClass.isInstance(obj)) {
                result.put(key, someClass.cast(obj));
            }
        }
        return result;
    }

  /**
   * Converts the JSONObject under a key to a Map of String to the specified type.
   * Ignores mappings that do not conform to the class.
   * Returns a new empty map if the specified key cannot be found.
   * @param someKey - the key of the map in the object
   * @param ob - an object containing the map.
   * @param someClass - the class of the Type of items.
   * @param <T> - the type of the Map value to return
   * @return The String to T map.
   */
  public static <T> Map<String, T> getTypedMap(String someKey, JSONObject ob, Class<T> someClass) throws JSONException {
    if (ob.has(someKey)) {
      return toTypedMap(ob.getJSONObject(someKey), someClass);
    } else {
      return new HashMap<>();
    }
  }

    private static final String MESSAGE = decode("");
    public static JSONObject toJsonObject(Map<?,?> map) throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String)entry.getKey();
            if (key == null) {
                throw new NullPointerException(MESSAGE);
            }
            result.put(key, wrapJson(entry.getValue()));
        }
        return result;
    }

    public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
        JSONArray result = new JSONArray();
        for (Object val : collection) {
            result.put(wrapJson(val));
        }
        return result;
    }

    private static Object wrapJson(Object val) throws JSONException {
        if (val instanceof Collection) {

            return JsonUtils.toJsonArray((Collection) val);
        } else if (val instanceof Map) {
            return JsonUtils.toJsonObject((Map) val);
        } else {
            return val;
        }
    }

    /**
     * Deep equality comparison for objects that could be JSON structures
     */
    public static boolean jsonEquals(Object obj1, Object obj2) throws JSONException {
        return ObjectComparator.deepEquals(JsonUtils.unwrapJson(obj1), JsonUtils.unwrapJson(obj2));
    }

    // XOR-decodes an embedded string.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
