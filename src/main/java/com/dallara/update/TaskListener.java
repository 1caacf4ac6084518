/*
 * Declares task lifecycle callbacks: a name, plus hooks before execution, on progress, after
 * completion with a TaskResult, and on cancellation.
 */
package com.dallara.update;

public interface TaskListener {
    public String getName();
    public void onPreExecute(GenericTask task);
    public void onPostExecute(GenericTask task, TaskResult result);
    public void onProgressUpdate(GenericTask task, Object param);
    public void onCancelled(GenericTask task);
}
