/*
 * Starts the network work for the task screen, each call on a fresh AsyncTask.
 */
package com.zalderex.track.mvp.task;

import android.os.AsyncTask;

import com.zalderex.track.asyncktask.FetchTasks;

class TaskInteractor implements TaskMvpInteractor {

    @Override
    public void loadTasks(OnTaskLoaded onTaskLoaded) {
        // The thread pool executor lets a fetch and a delete run at once instead of queueing one
        // after the other.
        new FetchTasks(onTaskLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deleteTask(String task_id, OnTasKDelete onTasKDelete) {
        new DeleteTask(task_id,onTasKDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
