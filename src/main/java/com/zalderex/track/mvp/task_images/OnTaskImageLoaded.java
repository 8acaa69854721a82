/*
 * Callback through which the fetched array of task image rows is handed back.
 */
package com.zalderex.track.mvp.task_images;

import org.json.JSONArray;

interface OnTaskImageLoaded {
    void showData(JSONArray jsonArray);
}
