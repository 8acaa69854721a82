/*
 * Screen operations the presenter calls to show devices and save outcomes.
 */
package com.zalderex.track.mvp.add_task;

import org.json.JSONArray;

interface AddTaskActivityMvpView {
    void showObjectSpinner(JSONArray array);

    void showError();

    void showSuccess();
}
