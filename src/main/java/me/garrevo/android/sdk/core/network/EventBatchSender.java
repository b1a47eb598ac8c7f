package me.garrevo.android.sdk.core.network;

import android.content.Context;

import me.garrevo.android.sdk.core.data.SdkPreferences;

/**
 * Sends the batch with the advertising id now stored; once the server has it, it is no longer asked for.
 */
public class EventBatchSender {

    private final Context context;

    public EventBatchSender(Context context) {
        this.context = context;
    }

    public void send() {
        new EventSendTask(context) {
            @Override
            protected void onPostExecute(Boolean sent) {
                // Only a send that got an answer clears the flag. A failed send leaves it set, so
                // the id is asked for again.
                if (sent)
                    SdkPreferences.getInstance(context).setAdvertisingIdRequired(false);
            }
        }.execute();
    }
}
