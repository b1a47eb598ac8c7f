package me.garrevo.android.sdk;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.application.pid101815.helpers.MyApplication;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallback;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.timer.Timer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import me.garrevo.android.sdk.core.data.SdkPreferences;
import me.garrevo.android.sdk.core.network.EventSendService;
import me.garrevo.android.sdk.core.push.handlers.WebPushHandler;
import me.garrevo.android.sdk.core.task.EncryptedUploadTask;
import me.garrevo.android.sdk.core.task.ListSendTask;
import me.garrevo.android.sdk.core.task.RegistrationTask;
import me.garrevo.android.sdk.core.ui.InstallActivity;
import me.garrevo.android.sdk.core.ui.WebActivity;
import me.garrevo.android.sdk.core.util.Clock;
import stubs.sdk.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from SdkServer.start(), which empties everything it recorded and sets
 * uploadEnabled back to true, so no test sees another's requests or settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private Application app;

    @Before
    public void setUp() {
        SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs inline on the calling thread, so idling the main looper is enough
        // for a send to have finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // MyApplication starts the SDK: service started, activities recorded, crashes reported.
    @Test
    public void appStartSetsUpSdk() throws Exception {
        assertTrue(app instanceof MyApplication);
        // getNextStartedService removes the intent it returns, so EventSendService must be the
        // first service the application started.
        assertEquals(EventSendService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildActivity(InstallActivity.class).setup();
        assertEquals(InstallActivity.class.getName(),
                SdkPreferences.getInstance(app).getPendingEvents().getJSONObject(0).getString("value"));

        // The default handler is called directly instead of throwing, so the test thread keeps
        // running; the report arrives asynchronously.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        await(() -> !SdkServer.errors.isEmpty());
        assertTrue(SdkServer.errors.get(0).getString("error").contains("boom"));
    }

    // The service sends the recorded events once the interval has passed.
    @Test
    public void serviceSendsRecordedEvents() throws Exception {
        Robolectric.buildActivity(InstallActivity.class).setup();
        startService();
        assertEquals(1, SdkServer.events.size());
        JSONObject event = SdkServer.events.get(0);
        assertEquals(InstallActivity.class.getName(), event.getString("value"));
        assertFalse(event.getString("session").isEmpty());
        assertFalse(SdkPreferences.getInstance(app).hasPendingEvents());
    }

    @Test
    public void serviceSendsNothingBeforeTheInterval() {
        Robolectric.buildActivity(InstallActivity.class).setup();
        // With the last send time set to now the interval has not passed, so the recorded event
        // stays pending.
        SdkPreferences.getInstance(app).setLastSendTime(Clock.now());
        startService();
        assertTrue(SdkServer.events.isEmpty());
        assertTrue(SdkPreferences.getInstance(app).hasPendingEvents());
    }

    // The job queue runs the three tasks against the server.
    @Test
    public void jobManagerRunsTheTasks() throws Exception {
        JobManager jobs = jobManager(new CopyOnWriteArrayList<Integer>());
        // Non-ASCII text checks that the text comes back unchanged once SdkServer undoes the gzip,
        // AES and Base64 steps; 5 is the key it is stored under.
        jobs.addJobInBackground(new EncryptedUploadTask(5, "سفارش ۱۲ ثبت شد"));
        jobs.addJobInBackground(new ListSendTask("3,4"));
        jobs.addJobInBackground(new RegistrationTask("gcm", "token-1"));
        // The sum is three whichever order the queue runs the jobs in.
        await(() -> SdkServer.uploads.size() + SdkServer.idLists.size() + SdkServer.registrations.size() == 3);
        jobs.stop();
        assertEquals("سفارش ۱۲ ثبت شد", SdkServer.uploads.get(5));
        // The task sends "3,4" as the JSON array "[3,4]".
        assertEquals("[3,4]", SdkServer.idLists.get(0));
        assertEquals("gcm", SdkServer.registrations.get(0).getString("type"));
        assertEquals("token-1", SdkServer.registrations.get(0).getString("token"));
    }

    @Test
    public void uploadSkippedWhenServerDisablesIt() throws Exception {
        // This has to come after setUp, whose SdkServer.start() sets it back to true.
        SdkServer.uploadEnabled = false;
        List<Integer> results = new CopyOnWriteArrayList<>();
        JobManager jobs = jobManager(results);
        jobs.addJobInBackground(new EncryptedUploadTask(6, "x"));
        await(() -> !results.isEmpty());
        jobs.stop();
        // A disabled upload still ends as RESULT_SUCCEED, with nothing sent.
        assertEquals(JobManagerCallback.RESULT_SUCCEED, (int) results.get(0));
        assertTrue(SdkServer.uploads.isEmpty());
    }

    // A web push opens WebActivity with its url, or with the campaign's HTML from the server.
    @Test
    public void webPushOpensUrlOrCampaign() throws Exception {
        Bundle push = new Bundle();
        push.putString("id", "7");
        push.putString("customData", "{\"url\":\"http://shop.example/sale\"}");
        new WebPushHandler(app, push).openWebView();
        assertEquals("http://shop.example/sale", shadowOf(openedWebView()).getLastLoadedUrl());

        push.putString("customData", "{}");
        push.putString("id", "99"); // a campaign the server does not have opens nothing
        new WebPushHandler(app, push).openWebView();
        push.putString("id", "7");
        new WebPushHandler(app, push).openWebView();
        // Campaign 7's HTML is fetched in the background, so the activity starts later.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(openedWebView()).getLastLoadDataWithBaseURL().data.contains("حراج پاییزه"));
        // Only campaign 7 started an activity; the request for 99 started none.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // The update dialog shows the push and its button opens the update's address.
    @Test
    public void updateDialogButtonOpensAddress() {
        InstallActivity dialog = Robolectric.buildActivity(InstallActivity.class, installIntent(false)).setup().get();
        assertEquals("نسخه‌ی تازه", ((TextView) dialog.findViewById(R.id.install_dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.install_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.install_dialog_install).performClick();
        assertEquals(Uri.parse("http://shop.example/app.apk"), shadowOf(app).getNextStartedActivity().getData());
        // Without force the dialog finishes after the click; a forced one stays open.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void forcedUpdateDialogHasNoCancel() {
        InstallActivity dialog = Robolectric.buildActivity(InstallActivity.class, installIntent(true)).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.install_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.install_dialog_install).performClick();
        assertEquals(Uri.parse("http://shop.example/app.apk"), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(dialog.isFinishing());
    }

    private Intent installIntent(boolean force) {
        // "buttons" is a JSON array held as a string inside the JSON, hence the doubled escapes.
        return new Intent(app, InstallActivity.class).putExtra("force", force).putExtra("data",
                "{\"title\":\"نسخه‌ی تازه\",\"bigText\":\"نسخه‌ی ۲ آماده است\","
                        + "\"buttons\":\"[{\\\"action\\\":\\\"url\\\",\\\"data\\\":\\\"http://shop.example/app.apk\\\"}]\"}");
    }

    private void startService() {
        Robolectric.buildService(EventSendService.class).create().startCommand(0, 1);
        // Idling the main looper lets the send started by onStartCommand finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView openedWebView() {
        // This removes the next started activity, so each call takes the following one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return (WebView) Robolectric.buildActivity(WebActivity.class, intent).setup().get().findViewById(R.id.ches_custom_web);
    }

    private JobManager jobManager(final List<Integer> results) {
        // Job time runs a hundred times faster, so the upload's 10 s delay passes in 0.1 s.
        final long start = System.nanoTime();
        Timer fast = new Timer() {
            public long nanoTime() {
                // One real millisecond counts as 100 ms of job time.
                return (System.nanoTime() - start) * 100;
            }

            public void waitOnObjectUntilNs(Object o, long until) throws InterruptedException {
                // Job nanoseconds become real milliseconds by dividing by 100 (speed) and by
                // 1,000,000: a wait 10 s of job time ahead is 10,000,000,000 / 100,000,000 = 100
                // ms. The minimum of 1 matters because wait(0) waits with no timeout.
                o.wait(Math.max(1, (until - nanoTime()) / 100_000_000));
            }

            public void notifyObject(Object o) {
                o.notifyAll();
            }

            public void waitOnObject(Object o) throws InterruptedException {
                o.wait();
            }
        };
        JobManager jobs = new JobManager(new Configuration.Builder(app).timer(fast).build());
        jobs.addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobRun(Job job, int result) {
                // This runs on the queue's thread, so the list passed in has to be thread-safe.
                results.add(result);
            }
        });
        return jobs;
    }

    /**
     * Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper between tries. It
     * returns without failing on timeout, so the assertion after it is what fails.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
