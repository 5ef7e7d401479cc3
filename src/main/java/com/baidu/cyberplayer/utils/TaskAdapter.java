/*
 * Bridges AsyncTask to BaseTask. The framework calls these overrides on its worker and main
 * threads, and each forwards to the owning BaseTask's hook of the same name.
 */
package com.baidu.cyberplayer.utils;

import android.os.AsyncTask;

/**
 * @ClassName: TaskAdapter
 * @Description: AsyncTask的代理类
 */
final class TaskAdapter<P1, P2, R> extends AsyncTask<P1, P2, R> {

    private BaseTask<P1, P2, R> owner;

    TaskAdapter(BaseTask<P1, P2, R> owner) {
        this.owner = owner;
    }

    @Override
    protected R doInBackground(P1... params) {
        return owner.doInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.onPreExecute();
    }

    @Override
    protected void onPostExecute(final R result) {
        super.onPostExecute(result);
        owner.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(final P2... values) {
        super.onProgressUpdate(values);
        owner.onProgressUpdate(values);
    }

    /**
     * This override skips super, whose default calls onCancelled(), so the owner's hook runs once
     * rather than twice and the result is dropped.
     */
    @Override
    protected void onCancelled(R result) {
        owner.onCancelled();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        owner.onCancelled();
    }
}
