package me.garrevo.android.sdk.core.network;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.WeakHashMap;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.data.SessionStore;
import me.garrevo.android.sdk.core.setup.SdkSetup;
import me.garrevo.android.sdk.core.util.ErrorReporter;

/**
 * Posts the pending events with the tracker key, the session and the advertising id; keeps the session
 * the server opens when there is none yet and drops the events it accepted. Gives whether it was answered.
 */
public class EventSendTask extends AsyncTask<Void, Void, Boolean> {

    protected final Context context;

    public EventSendTask(Context context) {
        // Keeps the application context, so the task does not hold an activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            SdkPreferences preferences = SdkPreferences.getInstance(context);
            SessionStore session = SessionStore.getInstance(context);

            JSONObject batch = new JSONObject();
            batch.put("tracker", preferences.getTrackerKey());
            // JSONObject.put with a null value leaves the key out. Before any session the batch
            // has no session field, and with no stored id it has no advertisingId field.
            batch.put("session", session.getSessionId());
            batch.put("advertisingId", preferences.getAdvertisingId());
            batch.put("events", preferences.getPendingEvents());

            JSONObject answer = new JSONObject(SdkSetup.request("events", "application/json",
                    batch.toString().getBytes("UTF-8")));
            // A missing session in the answer throws, so the task returns false even though the
            // server answered.
            if (!session.hasSessionId())
                session.setSessionId(answer.getString("session"));
            // Removes only the count the server accepted, from the front. Events added during the
            // request, and any the server did not accept, stay for the next send; a missing
            // accepted count removes none.
            preferences.removePendingEvents(answer.optInt("accepted", 0));
            return true;
        } catch (Throwable e) {
            WeakHashMap<String, String> details = new WeakHashMap<>();
            details.put("SECTION", "SENDER");
            details.put("CLASS", "EventSendTask");
            details.put("METHOD", "doInBackground");
            ErrorReporter.reportError(2, details, e);
        }
        return false;
    }
}
