package me.garrevo.android.sdk.core.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import me.garrevo.android.sdk.core.data.SdkPreferences;

/**
 * What a campaign's page may call as "Garrevo": close() records the campaign as closed and closes the page.
 */
public class JsBridge {

    private final String campaignId;
    private final Activity activity;

    public JsBridge(String campaignId, Activity activity) {
        this.campaignId = campaignId;
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        SdkPreferences.getInstance(activity).addEvent("campaign_closed", campaignId);
        activity.finish();
    }
}
