package me.garrevo.android.sdk.core.network;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

/**
 * Posts a JSON list of ids to the SDK's server.
 */
public class BatchSender {

    private final Context context;
    private final String json;

    public BatchSender(Context context, String json) {
        this.context = context;
        this.json = json;
    }

    public void send() throws IOException {
        // Blocks the calling thread. The tracker key is URL-encoded into the query, and the body
        // is the JSON sent as UTF-8 bytes.
        SdkSetup.request("ids?tracker=" + Uri.encode(SdkPreferences.getInstance(context).getTrackerKey()),
                "application/json", json.getBytes("UTF-8"));
    }
}
