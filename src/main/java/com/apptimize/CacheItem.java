/*
 * Immutable record of one cached config. The with methods return altered copies, and toJson and
 * fromJson round-trip it through the keys appKey, track, hash, time, request, enrolled and userId;
 * CacheState stores that JSON text.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A stored config with where it came from (app key, track, assignment hash), when, the enrolled ids and the user id.
public class CacheItem {
    private final String appKey;
    private final String track;
    private final String assignmentHash;
    private final long time;
    private final ImageRequestSet request;
    private final Set<Long> enrolledIds;
    private final String userId;

    public CacheItem(String appKey, String track, String assignmentHash, long time, ImageRequestSet request,
                     Set<Long> enrolledIds) {
        // The public constructor always leaves the user id null; only withUserId sets one.
        this(appKey, track, assignmentHash, time, request, enrolledIds, null);
    }

    private CacheItem(String appKey, String track, String assignmentHash, long time, ImageRequestSet request,
                      Set<Long> enrolledIds, String userId) {
        this.appKey = appKey;
        this.track = track;
        this.assignmentHash = assignmentHash;
        this.time = time;
        this.request = request;
        // The set is copied into an unmodifiable set, so later changes to the caller's set don't
        // reach the item; a null set throws NullPointerException here.
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<>(enrolledIds));
        this.userId = userId;
    }

    public ImageRequestSet getRequest() {
        return request;
    }

    public String getTrack() {
        return track;
    }

    public String getAssignmentHash() {
        return assignmentHash;
    }

    public String getAppKey() {
        return appKey;
    }

    public Set<Long> getEnrolledIds() {
        // Returns a new mutable copy on each call, so callers may change it without touching the
        // item.
        return new HashSet<>(enrolledIds);
    }

    public CacheItem withEnrolledIds(Set<Long> ids) {
        return new CacheItem(appKey, track, assignmentHash, time, request, ids, userId);
    }

    public CacheItem withUserId(String id) {
        return new CacheItem(appKey, track, assignmentHash, time, request, enrolledIds, id);
    }

    public String getUserId() {
        return userId;
    }

    JSONObject toJson() throws JSONException {
        JSONArray ids = new JSONArray();
        for (Long id : enrolledIds) {
            ids.put(id);
        }
        // A null userId makes put drop the key, and fromJson then reads it back as null.
        return new JSONObject().put("appKey", appKey).put("track", track).put("hash", assignmentHash)
                .put("time", time).put("request", request.toJson()).put("enrolled", ids).put("userId", userId);
    }

    static CacheItem fromJson(JSONObject json, AppContext context) throws JSONException {
        Set<Long> ids = new HashSet<>();
        JSONArray array = json.optJSONArray("enrolled");
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        // Only request is required: a missing request makes getJSONObject throw JSONException.
        // Missing strings become null, a missing time becomes 0 and a missing enrolled array an
        // empty set.
        return new CacheItem(json.optString("appKey", null), json.optString("track", null),
                json.optString("hash", null), json.optLong("time"),
                ImageRequestSet.fromJson(json.getJSONObject("request"), context), ids, json.optString("userId", null));
    }
}
