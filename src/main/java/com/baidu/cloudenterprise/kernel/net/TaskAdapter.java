/*
 * Lets an AsyncJob drive an AsyncTask. The background, pre-execute and post-execute callbacks are
 * passed on to the owning job, while the progress and cancel callbacks only call super, so jobs
 * never receive them.
 */
package com.baidu.cloudenterprise.kernel.net;

import android.os.AsyncTask;

class TaskAdapter extends AsyncTask<Object, Object, Object> {
	final AsyncJob<Object, Object, Object> owner;

	@SuppressWarnings("unchecked")
	TaskAdapter(AsyncJob<?, ?, ?> owner) {
		super();
		// The unchecked cast lets the Object-typed callbacks hand their values straight to the
		// owner's generic methods.
		this.owner = (AsyncJob<Object, Object, Object>) owner;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return owner.doInBackground(params);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		owner.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
