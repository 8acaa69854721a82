/*
 * Joins the image-list view to its interactor. A load request goes to the interactor with a
 * callback that passes the returned JSONArray to the view untouched. Both references are fixed at
 * construction.
 */
package com.zalderex.track.mvp.task_images;

import org.json.JSONArray;

class TaskImagesPresenter implements TaskImagesMvpPresenter {

    private final TaskImagesMvpView taskImagesMvpView;
    private final TaskImagesMvpInteractor taskImagesMvpInteractor;


    TaskImagesPresenter(TaskImagesMvpView taskImagesMvpView, TaskImagesMvpInteractor taskImagesMvpInteractor) {
        this.taskImagesMvpView = taskImagesMvpView;
        this.taskImagesMvpInteractor = taskImagesMvpInteractor;
    }


    @Override
    public void loadTaskImages() {
        taskImagesMvpInteractor.loadTaskImages(new OnTaskImageLoaded() {
            @Override
            public void showData(JSONArray jsonArray) {
                taskImagesMvpView.showData(jsonArray);
            }
        });
    }
}
