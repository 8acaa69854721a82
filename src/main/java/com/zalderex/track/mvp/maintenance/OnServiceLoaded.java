package com.zalderex.track.mvp.maintenance;

import org.json.JSONArray;

/**
 * Receives a non-null, possibly empty array, and only when the fetch succeeded.
 */
interface OnServiceLoaded {
    void showServices(JSONArray jsonArray);
}
