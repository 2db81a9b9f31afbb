/*
 * Runs one background load per task and passes the outcome to the main thread: execute calls
 * onPreExecute on the caller's thread, starts a fresh thread for doInBackground, and posts either
 * onError or onPostExecute to the main looper. A task's destroyed flag is checked only at
 * delivery, so destroying cancels the callback but not the work.
 */
package com.garlavo.framework.ui.dp;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.common.application.Log;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

/**
 * Loads data off the main thread and hands it to a callback on the main thread.
 */
public abstract class DataProvider {

    public void destroy() {
    }

    /**
     * One load: onPreExecute, then doInBackground on a background thread, then onPostExecute with
     * its result or onError when it threw. After destroy() nothing more is delivered.
     */
    public abstract static class BaseTask<T> {
        private final DataProviderCallback<T> mCallback;
        private final DataProviderStatus mStatus = new DataProviderStatus();
        /**
         * Bound to the main looper at construction, so callbacks run on the main thread whichever
         * thread built the task.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private volatile boolean mDestroyed;

        public BaseTask(DataProviderCallback<T> callback) {
            mCallback = callback;
        }

        public void execute() {
            mCallback.onPreExecute(mStatus);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    T result = null;
                    Exception error = null;
                    try {
                        result = doInBackground();
                    } catch (NotFoundException | ConnectionException | ParserException e) {
                        Log.e("DataProvider", String.valueOf(e));
                        error = e;
                    }
                    deliver(result, error);
                }
            }).start();
        }

        private void deliver(final T result, final Exception error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread just before delivery, so a destroy() made before
                    // this runnable runs drops the outcome.
                    if (mDestroyed) {
                        return;
                    }
                    if (error != null) {
                        mCallback.onError(mStatus);
                    } else {
                        mCallback.onPostExecute(result, mStatus);
                    }
                }
            });
        }

        public void destroy() {
            mDestroyed = true;
        }

        protected abstract T doInBackground() throws NotFoundException, ConnectionException, ParserException;
    }
}
