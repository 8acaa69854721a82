/*
 * Receives the built list of IMEI and device-name objects once loading succeeds.
 */
package com.zalderex.track.mvp.add_maintenance_service;

import org.json.JSONArray;

interface OnObjectListLoaded {
    void showObjectSpinner(JSONArray jsonArray);
}
