package me.garrevo.android.sdk.core.data;

import android.content.Context;

import me.garrevo.android.sdk.core.util.Clock;

/**
 * The session the server gave this process, and when it started (seconds).
 */
public class SessionStore {

    /**
     * One instance per process, and the context is not used. The session lives in memory only and
     * is gone when the process ends.
     */
    private static final SessionStore instance = new SessionStore();

    private String sessionId;
    private long sessionStartTime;

    public static SessionStore getInstance(Context context) {
        return instance;
    }

    public synchronized boolean hasSessionId() {
        return sessionId != null;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized long getSessionStartTime() {
        return sessionStartTime;
    }

    public synchronized void setSessionId(String id) {
        sessionId = id;
        // The start time is taken when the id is set, so setting another id restarts it.
        sessionStartTime = Clock.now();
    }
}
