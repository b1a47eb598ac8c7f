package me.garrevo.android.sdk.core.push.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * What a push's button asks for: "url" opens the address in the data (a page, or the store or file of an update).
 */
public class PushAction {

    private final String action;
    private final Context context;
    private final Bundle data;

    public PushAction(String action, Context context, Bundle data) {
        this.action = action;
        this.context = context;
        this.data = data;
    }

    public void execute() {
        Log.i("ss :", "execute - PushAction " + action);
        // Actions other than "url" do nothing.
        if ("url".equals(action)) {
            // Uri.parse throws NullPointerException when the data has no me.garrevo.data string.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("me.garrevo.data")));
            // Needed because the context need not be an activity, and starting an activity from a
            // non-activity context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
