package me.garrevo.android.sdk.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

/**
 * Registers this device's push token with the SDK's server.
 */
public class RegistrationClient {

    private final Context context;

    public RegistrationClient(Context context) {
        this.context = context;
    }

    public void sendGcmToken(String token) throws IOException {
        register("gcm", token);
    }

    public void sendPushToken(String token) throws IOException {
        register("push", token);
    }

    /**
     * Both token kinds go to the same register path, told apart only by type. Blocks the calling
     * thread. JSON errors come out as IOException, so callers handle one exception type.
     */
    private void register(String type, String token) throws IOException {
        try {
            JSONObject registration = new JSONObject();
            registration.put("tracker", SdkPreferences.getInstance(context).getTrackerKey());
            registration.put("type", type);
            registration.put("token", token);
            SdkSetup.request("register", "application/json", registration.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
