/*
 * Contract for starting task fetches and deletions with their result callbacks.
 */
package com.zalderex.track.mvp.task;

interface TaskMvpInteractor {
    void loadTasks(OnTaskLoaded onTaskLoaded);

    void deleteTask(String task_id, OnTasKDelete onTasKDelete);
}
