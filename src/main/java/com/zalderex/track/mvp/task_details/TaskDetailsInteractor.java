/*
 * Starts a FetchTaskDetails task for the id on AsyncTask's shared thread pool, handing the
 * caller's callback straight through so results reach it.
 */
package com.zalderex.track.mvp.task_details;

import android.os.AsyncTask;

import com.zalderex.track.asyncktask.FetchTaskDetails;

class TaskDetailsInteractor implements TaskDetailsMvpInteractor {



    @Override
    public void loadTaskDetails(String taskId, OnDetailsLoaded onDetailsLoaded) {
        new FetchTaskDetails(taskId, onDetailsLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
