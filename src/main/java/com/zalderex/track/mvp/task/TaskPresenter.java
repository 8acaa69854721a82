/*
 * Forwards the screen's requests to the interactor and routes results back to the view.
 */
package com.zalderex.track.mvp.task;

import org.json.JSONArray;

class TaskPresenter implements TaskMvpPresenter {

    private final TaskMvpView taskMvpView;
    private final TaskMvpInteractor taskMvpInteractor;

    public TaskPresenter(TaskMvpView taskMvpView, TaskMvpInteractor taskMvpInteractor) {
        this.taskMvpView = taskMvpView;
        this.taskMvpInteractor = taskMvpInteractor;
    }

    @Override
    public void loadTasks() {
        taskMvpInteractor.loadTasks(new OnTaskLoaded() {
            @Override
            public void showTasks(JSONArray taskArray) {
                // The fetched array goes to the view unchanged.
                taskMvpView.showTasks(taskArray);
            }
        });
    }

    @Override
    public void deleteTask(String task_id) {
        taskMvpInteractor.deleteTask(task_id, new OnTasKDelete() {
            @Override
            public void success() {
                // A confirmed delete triggers a full refetch rather than removing one row;
                // failures reach no callback here.
                taskMvpView.reloadTask();
            }
        });
    }
}
