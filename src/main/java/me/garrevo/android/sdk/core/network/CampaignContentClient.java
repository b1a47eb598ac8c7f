package me.garrevo.android.sdk.core.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

/**
 * Fetches a campaign's HTML from the SDK's server; the callback gets the answer on OkHttp's thread,
 * and a non-2xx answer as a failure.
 */
public class CampaignContentClient {

    public void fetch(Context context, String campaignId, final Callback callback) {
        Request request = new Request.Builder()
                .url(SdkSetup.SERVER_URL + "campaign?id=" + Uri.encode(campaignId) + "&tracker="
                        + Uri.encode(SdkPreferences.getInstance(context).getTrackerKey()))
                .build();
        // enqueue runs the request off the calling thread, so fetch() returns at once.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // On success the callback takes over the response and must close its body.
                if (response.isSuccessful()) {
                    callback.onResponse(response);
                } else {
                    // Closed here because the callback gets no Response to close. The status code
                    // goes into the message, e.g. "HTTP 404".
                    response.body().close();
                    callback.onFailure(response.request(), new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
