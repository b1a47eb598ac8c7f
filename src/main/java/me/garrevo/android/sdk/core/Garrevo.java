package me.garrevo.android.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.WeakHashMap;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.network.EventSendService;
import me.garrevo.android.sdk.core.setup.SdkSetup;
import me.garrevo.android.sdk.core.util.ErrorReporter;

/**
 * The app's entry to the SDK: with() once per process, then initTracker().
 */
public class Garrevo {

    /**
     * Stops the default handler from being wrapped twice when with() runs again, which would
     * report each crash more than once.
     */
    private static boolean exceptionHandlerSet;

    public static void with(Context context, GarrevoConfig config) {
        Log.i("ss :", "with - Garrevo");
        SdkSetup.initialize(context);

        // Not guarded like the exception handler: each call of with() registers another set of
        // callbacks. Call with() only once, or every resumed activity is recorded several times.
        if (config.isEnableAutoActivityReports()) {
            // Each activity the app shows is recorded as an event.
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Recorded on resume, so returning to an activity records it again, not only
                    // the first time it is shown.
                    SdkPreferences.getInstance(activity).addEvent("activity", activity.getClass().getName());
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

        if (config.isEnableExceptionReporting() && !exceptionHandlerSet) {
            exceptionHandlerSet = true;
            // The app's own handler, if any, is kept and called after the report, so the app's
            // usual crash behaviour still happens.
            final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    WeakHashMap<String, String> details = new WeakHashMap<>();
                    details.put("SECTION", "APP");
                    details.put("THREAD", thread.getName());
                    // The report comes first, while the process is still alive, because the
                    // previous handler may end it.
                    ErrorReporter.reportError(4, details, e);

                    if (appHandler != null)
                        appHandler.uncaughtException(thread, e);
                }
            });
        }
    }

    public static void initTracker(String trackerKey) {
        Log.i("ss :", "initTracker - Garrevo");
        // SdkSetup.getContext() is null until with() has run, so initTracker() must come after
        // with().
        Context context = SdkSetup.getContext();
        SdkPreferences.getInstance(context).setTrackerKey(trackerKey);
        context.startService(new Intent(context, EventSendService.class));
    }
}
