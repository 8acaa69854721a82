package com.zalderex.track.mvp.maintenance;

import org.json.JSONArray;

/**
 * Implemented by MaintenanceActivity; both methods are reached from onPostExecute on the main
 * thread.
 */
interface MaintenanceMvpView {
    void showServices(JSONArray jsonArray);

    void reloadServices();
}
