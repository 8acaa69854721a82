/*
 * What the presenter can make the task screen do.
 */
package com.zalderex.track.mvp.task;

import org.json.JSONArray;

interface TaskMvpView  {
    void showTasks(JSONArray taskArray);
    void reloadTask();
}
