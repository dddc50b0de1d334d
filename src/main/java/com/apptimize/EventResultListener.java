/*
 * ResultListener extended with callbacks to store or remove keyed values and to add or remove
 * event lists.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventResultListener extends ResultListener
{
  void storeValue(String key, String value);

  void removeKey(String key);

  void removeEvents(List<FeatureSwitches> switchList);

  void addEvents(List<JSONObject> eventList);
}
