package me.garrevo.android.sdk.core.util;

public class Clock {

    // Seconds since the epoch: the SDK's timestamps are all in seconds.
    public static long now() {
        // Integer division drops the milliseconds: 5,999 ms reads as 5 seconds.
        return System.currentTimeMillis() / 1000L;
    }
}
