/*
 * Base job for the SDK's tasks, setting the job queue's retry limit to 6 for every subclass.
 */
package me.garrevo.android.sdk.core.task;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

public abstract class BaseTask extends Job {

    protected BaseTask(Params params) {
        super(params);
    }

    @Override protected int getRetryLimit() {
        return 6;
    }

}
