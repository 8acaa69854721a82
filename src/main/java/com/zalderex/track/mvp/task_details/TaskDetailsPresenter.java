/*
 * Links a view to an interactor for the task-details screen. The presenter passes the task id down
 * to the interactor and relays the returned JSON unchanged to the view, keeping neither any state
 * beyond the two references set at construction.
 */
package com.zalderex.track.mvp.task_details;

import org.json.JSONObject;

class TaskDetailsPresenter implements TaskDetailsMvpPresenter {

    private final TaskDetailsMvpView taskDetailsMvpView;
    private final TaskDetailsMvpInteractor taskDetailsMvpInteractor;

    public TaskDetailsPresenter(TaskDetailsMvpView taskDetailsMvpView, TaskDetailsMvpInteractor taskDetailsMvpInteractor) {
        this.taskDetailsMvpView = taskDetailsMvpView;
        this.taskDetailsMvpInteractor = taskDetailsMvpInteractor;
    }



    @Override
    public void loadTaskDetails(String taskId) {
        // The anonymous callback just forwards, so whatever thread the interactor calls back on is
        // the thread showDetails runs on.
        taskDetailsMvpInteractor.loadTaskDetails(taskId, new OnDetailsLoaded() {
            @Override
            public void showDetails(JSONObject jsonObject) {
                taskDetailsMvpView.showDetails(jsonObject);
            }
        });
    }
}
