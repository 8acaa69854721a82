package com.zalderex.track.mvp.maintenance;

import org.json.JSONArray;

/**
 * Implemented by MaintenanceActivity; each method is reached from onPostExecute on the main
 * thread.
 */
interface MaintenanceMvpView {
    void showServices(JSONArray jsonArray);

    void showError();

    void reloadServices();
}
