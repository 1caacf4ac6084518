/*
 * No-op base for TaskListener; none of the default callbacks touch the task or the result, and
 * getName stays abstract.
 */
package com.dallara.update;

/**
 * TaskListener的空实现，子类只需实现getName()及关心的回调
 */
public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onCancelled(GenericTask task) {
	}
}
