/*
 * Contract for the screen that renders a loaded task-detail JSON object.
 */
package com.zalderex.track.mvp.task_details;

import org.json.JSONObject;

interface TaskDetailsMvpView {
    void showDetails(JSONObject jsonObject);
}
