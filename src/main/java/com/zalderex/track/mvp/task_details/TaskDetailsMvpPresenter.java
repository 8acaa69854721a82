/*
 * Contract for asking that a task's details be loaded by id.
 */
package com.zalderex.track.mvp.task_details;

interface TaskDetailsMvpPresenter {
    void loadTaskDetails(String taskId);
}
