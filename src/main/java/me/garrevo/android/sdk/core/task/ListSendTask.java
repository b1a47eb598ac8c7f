/*
 * Persisted, network-bound job that sends a list of ids through BatchSender. It wraps the given
 * string in square brackets, so 1,2,3 is sent as [1,2,3]. Any failure is retried with exponential
 * backoff from a 20-second base.
 */
package me.garrevo.android.sdk.core.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.garrevo.android.sdk.core.network.BatchSender;

public class ListSendTask extends BaseTask {

    private String idList;


    public ListSendTask(String idList) {
        super(new Params(1)
                .requireNetwork()
                .persist());
        this.idList = idList;
    }

    @Override public void onAdded() {

    }

    @Override protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override public void onRun() throws Exception {
        BatchSender batchSender =
                new BatchSender(getApplicationContext(), "[" + idList + "]");
        batchSender.send();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 20000);
    }
}
