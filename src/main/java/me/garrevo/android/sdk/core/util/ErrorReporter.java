package me.garrevo.android.sdk.core.util;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.setup.SdkSetup;

public class ErrorReporter {

    // Posts the report from a thread of its own and waits for it up to three seconds, so that a report
    // made just before the process ends still leaves.
    public static void reportError(int level, Map<String, String> details, Throwable e) {
        // An exception while building, sending or waiting is only logged, never passed to the
        // caller.
        try {
            final JSONObject report = new JSONObject();
            report.put("level", level);
            report.put("details", new JSONObject(details));
            report.put("error", Log.getStackTraceString(e));
            // The tracker key needs the SDK's context, so it is added only once setup is done;
            // before that the report goes without it.
            if (SdkSetup.isInitialized())
                report.put("tracker", SdkPreferences.getInstance(SdkSetup.getContext()).getTrackerKey());

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SdkSetup.request("errors", "application/json", report.toString().getBytes("UTF-8"));
                    } catch (Exception ex) {
                        Log.i("ss :", "reportError - ErrorReporter " + ex);
                    }
                }
            });
            thread.start();
            // After three seconds the caller goes on, and the post may still be running.
            thread.join(3000);
        } catch (Exception ex) {
            Log.i("ss :", "reportError - ErrorReporter " + ex);
        }
    }
}
