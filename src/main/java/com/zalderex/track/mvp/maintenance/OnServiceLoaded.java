package com.zalderex.track.mvp.maintenance;

import org.json.JSONArray;

/**
 * Receives a non-null, possibly empty array when the fetch succeeded, and showError when it failed.
 */
interface OnServiceLoaded {
    void showServices(JSONArray jsonArray);

    void showError();
}
