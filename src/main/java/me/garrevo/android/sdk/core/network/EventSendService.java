/*
 * Runs a periodic send check whenever the service is started. onStartCommand stores the
 * application context and starts an AsyncTask, which compares the current time with the stored
 * last send time off the main thread. onPostExecute then uses the result on the main thread to
 * choose one sender: a pending-event send, a batch send after saving the advertising ID, or
 * nothing. The context field is the only state shared between the service and its task, so it must
 * be set before the task starts.
 */
package me.garrevo.android.sdk.core.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.WeakHashMap;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.data.SessionStore;
import me.garrevo.android.sdk.core.setup.SdkSetup;
import me.garrevo.android.sdk.core.sender.PendingEventSender;
import me.garrevo.android.sdk.core.util.Clock;
import me.garrevo.android.sdk.core.util.DeviceInfo;
import me.garrevo.android.sdk.core.util.ErrorReporter;

public class EventSendService extends Service {

    /**
     * Written by onStartCommand before each task is started; the task reads it in both
     * doInBackground and onPostExecute.
     */
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Must come before execute, because the background task reads this field.
            context = getApplicationContext();
            new CheckSendingEventsTask().execute();
        } catch (Throwable e) {
            try {
                WeakHashMap<String, String> details = new WeakHashMap<>();

                details.put("SECTION", "SERVICE");
                details.put("CLASS", "EventSendService");
                details.put("METHOD", "onStartCommand");

                // The inner catch drops any failure of the reporter itself, so onStartCommand
                // still reaches its return.
                ErrorReporter.reportError(3, details, e);
            } catch (Throwable ignore) {
            }
        }

        // Asks the system to recreate the service if it is killed, which starts another check.
        return Service.START_STICKY;
    }

    private class CheckSendingEventsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                if (!SdkSetup.isInitialized()) {
                    SdkSetup.initialize(context);
                }

                // Example: now 1000, last send 940, interval 60000 ms gives 60 >= 60, so a send is
                // due.
                long now = Clock.now();
                long lastSendTime = SdkPreferences.getInstance(context).getLastSendTime();

                // The interval is stored in milliseconds, the timestamps in seconds.
                return now - lastSendTime >= SdkPreferences.getInstance(getApplicationContext()).getSendIntervalMillis() / 1000L;

            } catch (Throwable e) {
                try {
                    WeakHashMap<String, String> details = new WeakHashMap<>();

                    details.put("SECTION", "SERVICE");
                    details.put("CLASS", "CheckSendingEventsAsyncTask");
                    details.put("METHOD", "doInBackground");

                    ErrorReporter.reportError(3, details, e);
                } catch (Throwable ignore) {
                }
            }

            // Reached only after an exception, so a failed check never triggers a send.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sendDue) {

            try {
                if (sendDue) {

                    if (SdkPreferences.getInstance(context).hasPendingEvents()) {

                        if (!SdkSetup.isInitialized()) {
                            SdkSetup.initialize(context);
                        }

                        // The last send time is taken from the last event time rather than from
                        // now, and is saved before the send task starts.
                        SdkPreferences.getInstance(context).setLastSendTime(SdkPreferences.getInstance(context).getLastEventTime());

                        new EventSendTask(EventSendService.this).execute();
                    } else if (SdkPreferences.getInstance(context).isAdvertisingIdRequired()) {

                        // These branches run only when no events are pending; at most one sender
                        // starts per check.
                        if (DeviceInfo.isAdvertisingIdAvailable(context)) {

                            SdkPreferences.getInstance(context).setAdvertisingId(DeviceInfo.getAdvertisingId(context));
                            new EventBatchSender(context).send();

                        } else if (!SessionStore.getInstance(context).hasSessionId()) {

                            new PendingEventSender(context).send();

                        } else if (Clock.now() - SessionStore.getInstance(context).getSessionStartTime() > 2L) {

                            // Reached only when a session exists and began more than 2 clock units
                            // ago; a newer session sends nothing on this pass.
                            if (SdkPreferences.getInstance(context).getAdvertisingId() == null) {
                                SdkPreferences.getInstance(context).setAdvertisingId(DeviceInfo.getAdvertisingId(context));
                            }
                            new EventBatchSender(context).send();
                        }
                    }
                }
            } catch (Throwable e) {
                try {
                    WeakHashMap<String, String> details = new WeakHashMap<>();

                    details.put("SECTION", "SERVICE");
                    details.put("CLASS", "CheckSendingEventsAsyncTask");
                    details.put("METHOD", "onPostExecute");

                    // Same report shape as the other handlers, with the method name telling the
                    // two task callbacks apart.
                    ErrorReporter.reportError(3, details, e);
                } catch (Throwable ignore) {
                }
            }
        }
    }
}
