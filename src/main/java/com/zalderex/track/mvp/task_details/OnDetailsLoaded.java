/*
 * Callback through which the fetched task-detail JSON object is handed back to whoever asked for
 * it.
 */
package com.zalderex.track.mvp.task_details;

import org.json.JSONObject;

public interface OnDetailsLoaded {

    void showDetails(JSONObject jsonObject);

}
