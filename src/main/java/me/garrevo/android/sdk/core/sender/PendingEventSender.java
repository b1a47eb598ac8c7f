package me.garrevo.android.sdk.core.sender;

import android.content.Context;

import me.garrevo.android.sdk.core.network.EventSendTask;

/**
 * Sends what is pending; with no session yet, the server's answer opens one.
 */
public class PendingEventSender {

    private final Context context;

    public PendingEventSender(Context context) {
        this.context = context;
    }

    public void send() {
        // execute() must be called on the main thread; the request itself runs in the background.
        new EventSendTask(context).execute();
    }
}
