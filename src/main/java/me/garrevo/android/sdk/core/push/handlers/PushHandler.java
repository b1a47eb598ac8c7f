package me.garrevo.android.sdk.core.push.handlers;

import android.content.Context;
import android.os.Bundle;

/**
 * A push's handler: the push's data and the context to act in.
 */
public abstract class PushHandler {

    protected final Context context;
    protected final Bundle data;

    /**
     * Subclasses get the push's Bundle as given; this constructor does not copy it.
     */
    public PushHandler(Context context, Bundle data) {
        this.context = context;
        this.data = data;
    }

    public abstract void openWebView();
}
