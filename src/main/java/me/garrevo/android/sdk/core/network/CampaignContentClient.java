package me.garrevo.android.sdk.core.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

/**
 * Fetches a campaign's HTML from the SDK's server; the callback gets the answer on OkHttp's thread.
 */
public class CampaignContentClient {

    public void fetch(Context context, String campaignId, Callback callback) {
        Request request = new Request.Builder()
                .url(SdkSetup.SERVER_URL + "campaign?id=" + Uri.encode(campaignId) + "&tracker="
                        + Uri.encode(SdkPreferences.getInstance(context).getTrackerKey()))
                .build();
        new OkHttpClient().newCall(request).enqueue(callback);
    }
}
