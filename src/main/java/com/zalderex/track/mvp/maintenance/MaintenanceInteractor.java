/*
 * Starts one AsyncTask per request on the shared thread pool instead of AsyncTask's default serial
 * executor, so a fetch and a delete can run at the same time.
 */
package com.zalderex.track.mvp.maintenance;

import android.os.AsyncTask;

class MaintenanceInteractor implements MaintenanceMvpInteractor {
    @Override
    public void loadServices(OnServiceLoaded onServiceLoaded) {
        new FetchServices(onServiceLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deleteService(String service_id, OnDelete onDelete) {
        new DeleteService(service_id, onDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
