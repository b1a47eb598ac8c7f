package com.application.pid101815;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import stubs.sdk.SdkServer;
import stubs.shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: the stand-ins, and screens opened and settled as a user would see them. */
final class Screens {

    private Screens() {
    }

    /** Starts the stand-in shop and SDK server; requests then run where they are made. */
    static void standIns() {
        ShopServer.start();
        SdkServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main looper holds, the delayed posts of the next second included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }
}
