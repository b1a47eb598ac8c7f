/*
 * Persisted, network-bound job that sends a push token through RegistrationClient. The type given
 * at construction picks the call. Any exception is retried with exponential backoff from a
 * 20-second base.
 */
package me.garrevo.android.sdk.core.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.IOException;

import me.garrevo.android.sdk.core.network.RegistrationClient;

public class RegistrationTask extends BaseTask {
    private final String type;
    private final String token;

    public RegistrationTask(String type, String token) {
        super(new Params(1)
                .requireNetwork()
                .persist());
        this.type = type;
        this.token = token;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    public void onRun() throws IOException {
        RegistrationClient registrationClient = new RegistrationClient(getApplicationContext());
        // Only the exact string gcm calls sendGcmToken; any other type, including null, goes to
        // sendPushToken, since equals is called on the literal.
        if ("gcm".equals(type)) registrationClient.sendGcmToken(token);
        else registrationClient.sendPushToken(token);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 20000);
    }
}
