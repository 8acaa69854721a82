/*
 * Connects the view to the interactor by wrapping view methods in callback objects. A load passes
 * its rows or its error straight to the view. A confirmed delete asks the view to reload, which
 * calls loadServices again. The presenter holds only these two references, so each call starts a
 * separate request.
 */
package com.zalderex.track.mvp.maintenance;

import org.json.JSONArray;

class MaintenancePresenter implements MaintenanceMvpPresenter {
    private final MaintenanceMvpView maintenanceMvpView;
    private final MaintenanceMvpInteractor maintenanceMvpInteractor;

    public MaintenancePresenter(MaintenanceMvpView maintenanceMvpView, MaintenanceMvpInteractor maintenanceMvpInteractor) {
        this.maintenanceMvpView = maintenanceMvpView;
        this.maintenanceMvpInteractor = maintenanceMvpInteractor;
    }

    @Override
    public void loadServices() {
        maintenanceMvpInteractor.loadServices(new OnServiceLoaded() {
            @Override
            public void showServices(JSONArray jsonArray) {
                maintenanceMvpView.showServices(jsonArray);
            }

            @Override
            public void showError() {
                maintenanceMvpView.showError();
            }
        });
    }

    @Override
    public void deleteService(String service_id) {
        maintenanceMvpInteractor.deleteService(service_id, new OnDelete() {
            @Override
            public void success() {
                maintenanceMvpView.reloadServices();
            }
        });
    }
}
