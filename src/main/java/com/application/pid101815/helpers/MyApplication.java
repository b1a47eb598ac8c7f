/*
 * Configures the imported SDK once per process, turning on automatic activity reports and
 * exception reporting, then starts its tracker with a value read from private preferences.
 * onCreate assigns the context field before calling getStatistics, which reads preferences through
 * that field.
 */
package com.application.pid101815.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.android.sdk.core.GarrevoConfig;

/**
 * Sets up the Garrevo SDK once per process, before any activity starts.
 */
public class MyApplication extends Application {

    Context context;


    @Override
    public void onCreate() {
        Log.i("ss :", "onCreate - MyApplication");
        super.onCreate();
        // Must run before getStatistics below, which dereferences context.
        context = this;

        GarrevoConfig config = new GarrevoConfig();

        config.setIsEnableAutoActivityReports(true);
        config.setIsEnableExceptionReporting(true);

        Garrevo.with(this, config);

        Garrevo.initTracker(getStatistics());
    }

    public String getStatistics() {
        Log.i("ss :", "getStatistics - MyApplication");
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("ShopSettings", Context.MODE_PRIVATE);
        // The "statistics" key falls back to the default given here until something saves it.
        return sharedPreferences1.getString("statistics", "");
    }

}
