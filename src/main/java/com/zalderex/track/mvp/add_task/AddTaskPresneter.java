/*
 * Connects the add-task view to its interactor by forwarding each request with an anonymous
 * callback that relays the result back to the view. loadObjectList passes the device list to the
 * view's spinner. saveTask turns the interactor's error and success into the view's showError and
 * showSuccess.
 */
package com.zalderex.track.mvp.add_task;

import com.zalderex.track.callbacks.OnTaskSave;

import org.json.JSONArray;

class AddTaskPresneter implements AddTaskMvpPresenter {

    private final AddTaskActivityMvpView addTaskActivityMvpView;
    private final AddTaskMvpInteractor addTaskMvpInteractor;

    public AddTaskPresneter(AddTaskActivityMvpView addTaskActivityMvpView, AddTaskMvpInteractor addTaskMvpInteractor) {
        this.addTaskActivityMvpView = addTaskActivityMvpView;
        this.addTaskMvpInteractor = addTaskMvpInteractor;
    }

    @Override
    public void loadObjectList() {
        // The interactor calls this directly while loading, so the spinner is filled before
        // loadObjectList returns.
        addTaskMvpInteractor.loadObjectList(new OnObjectListLoaded() {
            @Override
            public void showObjectSpinner(JSONArray objectList) {
                addTaskActivityMvpView.showObjectSpinner(objectList);
            }
        });
    }


    @Override
    public void saveTask(String name, String imei, String description, String priority, String status, String startDate, String startAddress, String start_latitude, String start_longitude, String endDate, String endAddress, String end_latitude, String end_longitude) {
        // The view never sees OnTaskSave; it only receives showError or showSuccess from this
        // adapter.
        addTaskMvpInteractor.saveTask(name, imei, description, priority, status, startDate, startAddress, start_latitude, start_longitude, endDate, endAddress, end_latitude, end_longitude, new OnTaskSave() {
            @Override
            public void error() {
                addTaskActivityMvpView.showError();
            }

            @Override
            public void success() {
                addTaskActivityMvpView.showSuccess();
            }
        });
    }
}
