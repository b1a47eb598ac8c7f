/*
 * Runs one GET request off the main thread: doInBackground checks for a connected network and then
 * fetches params[0] with HttpManager.getData, and onPostExecute passes the result to the listener
 * on the main thread.
 */
package com.application.pid101815.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public class cAsyncTask extends AsyncTask<String, String, String> {

    private OnTaskCompleted listener;
    private static String baseUrl;
    /**
     * Each task holds its own context, only for as long as the task itself lives.
     */
    private Context mcontext;

    public cAsyncTask(OnTaskCompleted listener,  Context context) {
        this.listener = listener;
        mcontext = context;
    }

    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Returns "2" when no network is active or connected, a value that differs from
        // HttpManager's "1".
        if (ni == null || !ni.isConnected()) return "2";

        // Only the first parameter is used; calling execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        return HttpManager.getData(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onTaskCompleted(result);
    }
}
