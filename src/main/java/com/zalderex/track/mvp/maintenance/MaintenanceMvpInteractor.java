/*
 * Starts the background fetch and delete and reports results through callbacks.
 */
package com.zalderex.track.mvp.maintenance;

interface MaintenanceMvpInteractor {
    void loadServices(OnServiceLoaded onServiceLoaded);

    void deleteService(String service_id, OnDelete onDelete);
}
