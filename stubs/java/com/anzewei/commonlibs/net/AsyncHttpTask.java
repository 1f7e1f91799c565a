/*
 * Stand-in for the commonlibs network library (not served by any registry): a task whose work runs
 * on a background thread and whose result, or its cancellation, comes back on the main thread.
 */
package com.anzewei.commonlibs.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AsyncHttpTask {

    public static class Result {
        public int code;
        public Object result;
    }

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Object[] mParams;
    private Future<?> mFuture;
    /** set on the main thread once onPostExecute or onCancelled has been called */
    private boolean mDone;

    public AsyncHttpTask execute(Object... params) {
        mParams = params;
        onPreExecute();
        mFuture = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDone) {
                            mDone = true;
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    public Object[] getParams() {
        return mParams;
    }

    /** Called on the main thread: the result is dropped and onCancelled follows instead. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mDone) {
            return false;
        }
        mDone = true;
        if (mFuture != null) {
            mFuture.cancel(mayInterruptIfRunning);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCancelled();
            }
        });
        return true;
    }

    protected void publishProgress(final Integer... values) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDone) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    protected abstract Result doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    protected void onProgressUpdate(Integer... values) {
    }
}
