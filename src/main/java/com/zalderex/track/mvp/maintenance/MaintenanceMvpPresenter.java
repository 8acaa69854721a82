/*
 * Actions the screen and its rows ask for; the results reach the view.
 */
package com.zalderex.track.mvp.maintenance;

interface MaintenanceMvpPresenter {
    void loadServices();

    void deleteService(String service_id);
}
