package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class VariantOverrides {

  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  private Map<Long, Long> forced;
  private Map<Long, Long> assigned;
  
  VariantOverrides() {
    forced = Collections.emptyMap();
    assigned = new HashMap<Long, Long>();
  }

  private VariantOverrides(Map<Long, Long> forced, Map<Long, Long> assigned) {
    this.forced = Collections.unmodifiableMap(new HashMap<Long, Long>(forced));
    this.assigned = new HashMap<Long, Long>(assigned);
  }

  // Strings are stored masked with a rotating five-value XOR key.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 41;
          break;
        case 1:
          mask = 20;
          break;
        case 2:
          mask = 58;
          break;
        case 3:
          mask = 65;
          break;
        default:
          mask = 17;
          break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

  static VariantOverrides fromJson(JSONObject jsonObject) {
    final Map<Long, Long> forced = parseLongMap(STRINGS[2], jsonObject);
    final Map<Long, Long> assigned = parseLongMap(STRINGS[3], jsonObject);
    return new VariantOverrides(forced, assigned);
  }

  @SneakyThrows
  private static Map<Long, Long> parseLongMap(String name, JSONObject jsonObject) {
    final Map<String, Number> strMap = JsonUtils.getTypedMap(name, jsonObject, Number.class);
    final Map<Long, Long> longMap = new HashMap<Long, Long>();
    for (Map.Entry<String, Number> entry : strMap.entrySet()) {
      String str = entry.getKey();
      try {
        long longKey = Long.parseLong(str);
        longMap.put(longKey, entry.getValue().longValue());
      } catch (NumberFormatException e) {
        throw new JSONException(STRINGS[4] + str);
      }
    }
    return longMap;
  }

  @SneakyThrows
  synchronized JSONObject toJson() {
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put(STRINGS[1], mapToJson(forced));
    jsonObject.put(STRINGS[0], mapToJson(assigned));
    return jsonObject;
  }

  private synchronized JSONObject mapToJson(Map<Long, Long> strMap) {
    final Map<String, Long> map = new HashMap<String, Long>();
    for (Map.Entry<Long, Long> entry : strMap.entrySet()) {
      map.put(String.valueOf(entry.getKey()), entry.getValue());
    }
    return new JSONObject(map);
  }

  /**
   * Update the forced and assigned values to match the specified keys. Entries whose keys are
   * not in the specified set are dropped, and any key without a forced value is given the
   * specified value.
   *
   * @param keys the keys to keep
   * @param variantId the forced value for keys that have none yet
   * @return true if any changes were made
   */
  synchronized boolean updateKeys(Set<Long> keys, long variantId) {
    final Map<Long, Long> updatedForcedMap = new HashMap<Long, Long>();
    final Map<Long, Long> updatedAssignedMap = new HashMap<Long, Long>();
    if (keys != null) {
      for (Long key : keys) {
        if (forced.containsKey(key)) {
          updatedForcedMap.put(key, forced.get(key));
        } else {
          updatedForcedMap.put(key, variantId);
        }
  
        if (assigned.containsKey(key)) {
          updatedAssignedMap.put(key, assigned.get(key));
        }
      }
    }

    boolean modified = false;
    if (!forced.equals(updatedForcedMap)) {
      forced = Collections.unmodifiableMap(updatedForcedMap);
      modified = true;
    }

    if (!assigned.equals(updatedAssignedMap)) {
      assigned = updatedAssignedMap;
      modified = true;
    }

    return modified;
  }

  /**
   * Assign the specified value for the specified key if a value is not already assigned.
   *
   * @param key key to assign value for
   * @param value value to assign
   * @return true if a value was assigned
   */
  synchronized boolean addIfAbsent(long key, long value) {
    if (!assigned.containsKey(key)) {
      assigned.put(key, value);
      return true;
    }

    return false;
  }

  /**
   * Checks if a value is assigned to the specified key.
   *
   * @param key key to check for
   * @return true if a value is assigned to that key
   */
  synchronized boolean contains(long key) {
    return assigned.containsKey(key);
  }

  synchronized Map<Long, Long> getForced() {
    return forced;
  }

  synchronized Map<Long, Long> getAssigned() {
    return Collections.unmodifiableMap(assigned);
  }

}
