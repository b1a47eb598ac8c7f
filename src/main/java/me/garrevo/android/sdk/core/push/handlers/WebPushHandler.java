/*
 * Opens a web page for a push message. When the message's customData JSON has a url, it starts
 * WebActivity at once. Otherwise it fetches the campaign content by the message id, stores the
 * response body in the bundle under html, and then starts the same activity. Both paths pass the
 * whole bundle to the activity as one JSON string extra named data.
 */
package me.garrevo.android.sdk.core.push.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import me.garrevo.android.sdk.core.network.CampaignContentClient;
import me.garrevo.android.sdk.core.ui.WebActivity;
import me.garrevo.android.sdk.core.utils.BundleConverter;

import org.json.JSONObject;

public class WebPushHandler extends PushHandler {

    public WebPushHandler(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public void openWebView() {
        // Synchronous errors such as a missing id or a failed start are swallowed, so opening
        // never throws to the caller.
        try {

            String url = null;

            // A missing or non-JSON customData, or one without url, leaves url null and falls
            // through to fetching the content.
            try {
                JSONObject customData = new JSONObject(data.getString("customData"));
                url = customData.optString("url", null);
            } catch (Exception ignored) {
            }

            if (url != null) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("data", BundleConverter.toJson(data).toString());
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
                // replaces whatever task was there.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                String campaignId = data.getString("id");

                CampaignContentClient client = new CampaignContentClient();
                client.fetch(context, campaignId, new Callback() {
                    // A failed fetch opens nothing.
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String html = response.body().string();

                        // The html is added to the shared bundle before serializing, so
                        // WebActivity receives it with the rest of the message.
                        data.putString("html", html);
                        Intent intent =
                                new Intent(context, WebActivity.class);
                        intent.putExtra("data", BundleConverter.toJson(data).
                                toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);

                    }
                });

            }
        } catch (Throwable ignored) {
        }


    }
}
