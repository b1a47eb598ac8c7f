package me.garrevo.android.sdk.core.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * What a campaign's page may call as "Garrevo": close() closes the page.
 */
public class JsBridge {

    private final Activity activity;

    public JsBridge(String campaignId, Activity activity) {
        this.activity = activity;
    }

    /**
     * Only methods with this annotation can be called from the page's script; close() ends the
     * hosting activity.
     */
    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
