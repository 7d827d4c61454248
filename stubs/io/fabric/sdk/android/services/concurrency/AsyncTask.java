/*
 * Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask, which is outside
 * code not served here. It hands the work on to android.os.AsyncTask and has only the members
 * that ImageDownloader and RecordDownloader use.
 */
package io.fabric.sdk.android.services.concurrency;

/**
 * Forwards each hook and call to a private android.os.AsyncTask subclass, so subclasses override
 * these hooks while the platform class runs the work.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private final Task mTask = new Task();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        mTask.execute(params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        mTask.progress(values);
    }

    private class Task extends android.os.AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            AsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }

        void progress(Progress[] values) {
            publishProgress(values);
        }
    }
}
