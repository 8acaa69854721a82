/*
 * Screen callbacks: fill the object spinner, and report a failed or successful save.
 */
package com.zalderex.track.mvp.add_maintenance_service;

import org.json.JSONArray;

interface AddMServiceMvpView {

    void showObjectSpinner(JSONArray jsonArray);

    void showError();

    void showSuccess();
}
