package com.application.pid101815;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StandIns;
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
        // AsyncTasks now run on the thread that starts them. A request is therefore answered
        // before the click that sent it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main looper holds, the delayed posts of the next second included. */
    static void settle() {
        // Posts delayed more than a second stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Has the shop's hosts answer every request with this body, until the stand-ins start again. */
    static void shopAnswers(String body) {
        HttpHandler answer = exchange -> {
            // The length header is in bytes, not chars. Persian text takes more than one UTF-8
            // byte per letter.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        };
        StandIns.route("shop.example", answer);
        StandIns.route("shop-api.example", answer);
    }

    /** Whether the shop had requests of this type and every one of them came over TLS. */
    static boolean overTls(String type) {
        List<String> asked = new ArrayList<>();
        // The trailing "&" keeps a type from also matching longer type names that begin with it.
        for (String r : ShopServer.requests) if (r.contains("t=" + type + "&")) asked.add(r);
        // The emptiness check is needed because containsAll on an empty list is true, and a type
        // never requested must not pass.
        return !asked.isEmpty() && ShopServer.overTls.containsAll(asked);
    }

    /**
     * Runs create, start and resume, then settles the posts they leave.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }
}
