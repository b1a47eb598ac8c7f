package me.garrevo.android.sdk.core.config;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

/**
 * The SDK's settings that the server decides; asked for each time they are needed.
 */
public class ConfigManager {

    private final Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static ConfigManager getInstance(Context context) {
        // Returns a new object on each call and caches nothing, so every isUploadEnabled() call is
        // a network request.
        return new ConfigManager(context);
    }

    /**
     * Blocks the calling thread, so call it off the main thread.
     */
    public boolean isUploadEnabled() throws IOException {
        try {
            // A missing uploadEnabled key counts as enabled. A body that is not JSON becomes an
            // IOException, just as a failed answer does.
            return new JSONObject(SdkSetup.request("config?tracker="
                    + Uri.encode(SdkPreferences.getInstance(context).getTrackerKey()), null, null)).optBoolean("uploadEnabled", true);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
