/*
 * Actions the task view asks for: fetch the list, delete one task.
 */
package com.zalderex.track.mvp.task;

interface TaskMvpPresenter {
    void loadTasks();

    void deleteTask(String task_id);
}
