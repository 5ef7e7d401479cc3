/*
 * Gives subclasses an AsyncTask-style API without extending AsyncTask. Each instance builds one
 * TaskAdapter that forwards the framework callbacks to these overridable hooks, and execute starts
 * that adapter.
 */
package com.baidu.cyberplayer.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseTask<ParamsT, ProgressT, ResultT> {

    private final TaskAdapter<ParamsT, ProgressT, ResultT> adapter;

    public BaseTask() {
        // 初始化执行task的代理类
        adapter = new TaskAdapter<ParamsT, ProgressT, ResultT>(this);
    }

    @SuppressLint("NewApi")
    public final AsyncTask<ParamsT, ProgressT, ResultT> execute(
            ParamsT... params) {
        // 判断是否支持多任务并发执行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, the thread pool executor lets several tasks run at once; earlier
            // releases use plain execute, with no executor argument.
            return adapter.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return adapter.execute(params);
        }
    }

    protected void onPreExecute() {
    }

    protected abstract ResultT doInBackground(ParamsT... params);

    protected void onPostExecute(final ResultT result) {
    }

    protected void onProgressUpdate(final ProgressT... values) {
    }

    protected void onCancelled() {
    }
}
