/*
 * Adapts AsyncTask to a listener: subclasses do the work in _doInBackground, and each lifecycle
 * hook forwards to the TaskListener when one is set.
 */
package com.dallara.update;

import android.os.AsyncTask;

/**
 * AsyncTask的封装，执行过程通过TaskListener回调
 */
public abstract class GenericTask extends AsyncTask<String, Object, TaskResult> {

	private TaskListener mListener = null;

	protected abstract TaskResult _doInBackground(String... params);

	/**
	 * Set this before execute() to receive onPreExecute; with no listener, the callbacks are
	 * skipped without error.
	 */
	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only the first published value reaches the listener; progress calls with null or no
		// values are dropped.
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
