/*
 * Contract for the screen that renders the fetched image rows.
 */
package com.zalderex.track.mvp.task_images;

import org.json.JSONArray;

interface TaskImagesMvpView {
    void showData(JSONArray data);
}
