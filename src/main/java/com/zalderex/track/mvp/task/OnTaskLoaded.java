/*
 * Callback that hands a fetched JSON array of tasks to its receiver.
 */
package com.zalderex.track.mvp.task;

import org.json.JSONArray;

public interface OnTaskLoaded {
    void showTasks(JSONArray taskArray);
}
