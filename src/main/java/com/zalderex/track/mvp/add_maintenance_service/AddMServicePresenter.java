/*
 * Passes each view request to the interactor and turns each interactor callback into a matching
 * view call. It keeps only the two references given at construction and holds no data of its own
 * between calls.
 */
package com.zalderex.track.mvp.add_maintenance_service;

import com.zalderex.track.callbacks.OnTaskSave;

import org.json.JSONArray;

/**
 * Relays interactor results to the view.
 */
class AddMServicePresenter implements AddMServiceMvpPresenter {

    /**
     * Neither reference is checked for null, and both are fixed for the presenter's lifetime.
     */
    private final AddMServiceMvpView addMServiceMvpView;
    private final AddMServiceMvpInteractor addMServiceMvpInteractor;

    public AddMServicePresenter(AddMServiceMvpView addMServiceMvpView, AddMServiceMvpInteractor addMServiceMvpInteractor) {
        this.addMServiceMvpView = addMServiceMvpView;
        this.addMServiceMvpInteractor = addMServiceMvpInteractor;
    }

    @Override
    public void saveData(String name, String data_list, String popup, String odo,
                         String odo_interval, String odo_last,
                         String engh, String engh_interval, String engh_last,
                         String days, String days_interval, String days_last,
                         String odo_left, String odo_left_num,
                         String engh_left, String engh_left_num,
                         String days_left, String days_left_num, String update_last, String imei) {
        // All the parameters are Strings, so a swap between two of them would still compile. The
        // order here must match the interactor's parameter list exactly.
        addMServiceMvpInteractor.saveData(name, data_list, popup, odo, odo_interval, odo_last,
                engh, engh_interval, engh_last, days, days_interval, days_last,
                odo_left, odo_left_num, engh_left, engh_left_num, days_left,
                days_left_num, update_last, imei, new OnTaskSave() {
                    // Each outcome maps to exactly one view call, with nothing added: error to
                    // showError, success to showSuccess.
                    @Override
                    public void error() {
                        addMServiceMvpView.showError();
                    }

                    @Override
                    public void success() {
                        addMServiceMvpView.showSuccess();
                    }
                });
    }

    @Override
    public void loadObjectList() {
        // The JSONArray goes to the view unchanged, so the view decides how to fill the spinner.
        addMServiceMvpInteractor.loadObjectList(new OnObjectListLoaded() {
            @Override
            public void showObjectSpinner(JSONArray jsonArray) {
                addMServiceMvpView.showObjectSpinner(jsonArray);
            }
        });
    }
}
