/*
 * Wraps an Android AsyncTask in an abstract job. The job's doInBackground and its optional pre and
 * post hooks are reached through the TaskAdapter built in the constructor.
 */
package com.baidu.cloudenterprise.kernel.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class AsyncJob<ParamsT, ProgressT, ResultT> {

	private final AsyncTask<ParamsT, ProgressT, ResultT> task;

	public AsyncJob() {
		// Each job holds a single task, so a job can be run only once, as AsyncTask itself allows.
		task = (AsyncTask) new TaskAdapter(this);
	}

	@SuppressLint("NewApi")
	public final AsyncTask<ParamsT, ProgressT, ResultT> execute(
			ParamsT... params) {
		// On API 11 and later, tasks use the shared thread pool, so several jobs can run at the
		// same time.
		return Build.VERSION.SDK_INT >= 11 ? task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, params) : task.execute(params);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return task.isCancelled();
	}

	protected abstract ResultT doInBackground(ParamsT... paramsT);

	protected void onPreExecute() {
	}

	protected void onPostExecute(ResultT result) {
	}
}
