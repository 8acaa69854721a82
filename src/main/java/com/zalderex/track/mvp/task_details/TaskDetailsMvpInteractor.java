/*
 * Contract for starting a task-detail fetch that reports through OnDetailsLoaded.
 */
package com.zalderex.track.mvp.task_details;

interface TaskDetailsMvpInteractor {
    void loadTaskDetails(String taskId, OnDetailsLoaded onDetailsLoaded);
}
