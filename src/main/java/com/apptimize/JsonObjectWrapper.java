/*
 * JsonBase backed by one JSONObject, set in the private constructor and returned unchanged by
 * getJson.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonObjectWrapper extends JsonBase
{
  private JSONObject json;

  private JsonObjectWrapper(final JSONObject json)
  {
    this.json = json;
  }

  @Override
  public JSONObject getJson() {return json;}
}
