/*
 * Runs work as a Callable in two stages. call executes doInBackground on whatever thread invokes
 * it, then queues onPostExecute with that result on the main looper. Subclasses override one or
 * both hooks; the defaults do nothing and return null. call returns the result at once, before
 * onPostExecute has run, so the caller's result and the main-thread callback are not ordered with
 * each other.
 */
package com.free.vpn.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A background task run with bolts.Task.callInBackground(task): doInBackground runs on the
 * calling (background) thread, then onPostExecute gets its result on the main thread.
 */
public abstract class ReportTask implements Callable<Object> {

    /**
     * Runs off the UI thread. The argument is always null.
     */
    public Object doInBackground(Object o) {
        // Default result, so a subclass that overrides only onPostExecute receives null.
        return null;
    }

    /**
     * Runs on the main thread with the value doInBackground returned.
     */
    public void onPostExecute(Object o) {
    }

    /**
     * Runs doInBackground here and posts onPostExecute to the main looper. An exception from
     * doInBackground fails the task and skips onPostExecute.
     */
    @Override
    public Object call() throws Exception {
        // Kept in a final local so the Runnable below can still read it after call has returned.
        final Object result = doInBackground(null);
        // A Handler bound to the main looper, so the callback runs on the UI thread whatever
        // thread call runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        return result;
    }
}
