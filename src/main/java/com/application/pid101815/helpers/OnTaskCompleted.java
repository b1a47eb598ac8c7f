/*
 * Callback through which cAsyncTask hands a finished request's result string back to its caller on
 * the main thread.
 */
package com.application.pid101815.helpers;

public interface OnTaskCompleted {
    void onTaskCompleted(String response);
}
