/*
 * Plain stand-in for the advertising-id service, which is not rebuilt here:
 * no advertising id is ever available, so none is reported.
 */
package me.garrevo.android.sdk.core.util;

import android.content.Context;

public class DeviceInfo {

    /**
     * Always false, matching getAdvertisingId, which always returns null.
     */
    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static String getAdvertisingId(Context context) {
        return null;
    }
}
