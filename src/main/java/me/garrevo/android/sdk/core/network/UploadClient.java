package me.garrevo.android.sdk.core.network;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

/**
 * Uploads a message's data, already encoded by EncryptedUploadTask.
 */
public class UploadClient {

    private final Context context;

    public UploadClient(Context context) {
        this.context = context;
    }

    public void send(int messageId, byte[] data) throws IOException {
        // messageId goes into the query as a decimal int, and data is sent unchanged with the
        // octet-stream type. Blocks the calling thread.
        SdkSetup.request("upload?id=" + messageId + "&tracker="
                + Uri.encode(SdkPreferences.getInstance(context).getTrackerKey()), "application/octet-stream", data);
    }
}
