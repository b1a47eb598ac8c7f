package me.garrevo.android.sdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.garrevo.android.sdk.core.util.Clock;

/**
 * The SDK's stored state: tracker key, pending events, send times and the advertising id.
 */
public class SdkPreferences {

    /**
     * Fixed at one minute; getSendIntervalMillis() returns this constant, not a stored value.
     */
    private static final long SEND_INTERVAL_MILLIS = 60000L;
    /**
     * Static, so every instance shares it. getInstance() builds a new object on each call, so a
     * per-instance lock would not serialize the read-modify-write of the event list.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences preferences;

    private SdkPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("me.garrevo.sdk", Context.MODE_PRIVATE);
    }

    public static SdkPreferences getInstance(Context context) {
        return new SdkPreferences(context);
    }

    public String getTrackerKey() {
        return preferences.getString("tracker_key", "");
    }

    public void setTrackerKey(String trackerKey) {
        // commit() returns only after the write, so code that runs right after, such as the
        // service initTracker() starts, sees the new key.
        preferences.edit().putString("tracker_key", trackerKey).commit();
    }

    public long getSendIntervalMillis() {
        return SEND_INTERVAL_MILLIS;
    }

    public long getLastSendTime() {
        return preferences.getLong("last_send_time", 0L);
    }

    public void setLastSendTime(long time) {
        preferences.edit().putLong("last_send_time", time).commit();
    }

    public long getLastEventTime() {
        return preferences.getLong("last_event_time", 0L);
    }

    public void addEvent(String name, String value) {
        synchronized (LOCK) {
            try {
                long now = Clock.now();
                JSONArray events = getPendingEvents();
                events.put(new JSONObject().put("name", name).put("value", value).put("time", now));
                // The event list and last_event_time are saved together in one commit, so both
                // carry the same now.
                preferences.edit().putString("events", events.toString()).putLong("last_event_time", now).commit();
            } catch (JSONException ignored) {
            }
        }
    }

    public JSONArray getPendingEvents() {
        synchronized (LOCK) {
            try {
                return new JSONArray(preferences.getString("events", "[]"));
            } catch (JSONException e) {
                // Stored text that is not a JSON array gives an empty list, so the next addEvent()
                // replaces it instead of failing.
                return new JSONArray();
            }
        }
    }

    public boolean hasPendingEvents() {
        return getPendingEvents().length() > 0;
    }

    // Drops the first count events (those sent); events added meanwhile stay.
    public void removePendingEvents(int count) {
        synchronized (LOCK) {
            JSONArray events = getPendingEvents();
            JSONArray rest = new JSONArray();
            // Example: with 5 stored and count 3, events 3 and 4 remain. A count of 0 keeps
            // everything, and a count past the end empties the list.
            for (int i = count; i < events.length(); i++)
                rest.put(events.opt(i));
            preferences.edit().putString("events", rest.toString()).commit();
        }
    }

    // The advertising id is asked for until the server has been sent one.
    public boolean isAdvertisingIdRequired() {
        return preferences.getBoolean("advertising_id_required", true);
    }

    public void setAdvertisingIdRequired(boolean required) {
        preferences.edit().putBoolean("advertising_id_required", required).commit();
    }

    public String getAdvertisingId() {
        // null until an id has been stored.
        return preferences.getString("advertising_id", null);
    }

    public void setAdvertisingId(String advertisingId) {
        preferences.edit().putString("advertising_id", advertisingId).commit();
    }
}
