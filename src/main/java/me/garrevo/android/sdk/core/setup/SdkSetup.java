package me.garrevo.android.sdk.core.setup;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Keeps the application context for the SDK's parts that have none, and the SDK's server.
 */
public class SdkSetup {

    // The SDK's server: every request of the SDK goes to this address.
    public static final String SERVER_URL = "http://sdk.example/";

    /**
     * Only the application context is stored, so keeping it in a static field holds no activity.
     */
    private static Context context;

    public static boolean isInitialized() {
        return context != null;
    }

    public static void initialize(Context ctx) {
        // A later call replaces the stored context.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    // GET when body is null, else POST; returns the answer's text or throws on a failed answer.
    public static String request(String path, String contentType, byte[] body) throws IOException {
        Request.Builder request = new Request.Builder().url(SERVER_URL + path);
        if (body != null)
            request.post(RequestBody.create(MediaType.parse(contentType), body));
        // Synchronous, so it must not run on the main thread.
        Response response = new OkHttpClient().newCall(request.build()).execute();
        if (!response.isSuccessful())
            throw new IOException("ss : " + path + " answered " + response.code());
        // string() reads the whole body and closes it.
        return response.body().string();
    }
}
