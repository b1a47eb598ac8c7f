package me.garrevo.android.sdk.core.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleConverter {

    public static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // A key whose value put rejects is left out; the other keys still convert.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
