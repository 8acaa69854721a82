/*
 * Supplies the add-task screen's data from the "fn_settings" preferences store and starts saving
 * new tasks. loadObjectList reads a JSON array of IMEIs under the key "imei". It looks up each
 * IMEI's own settings entry for a display name and hands the resulting list to the callback
 * synchronously. saveTask reports the first null or empty field through the callback and maps the
 * status label to a numeric code. It then runs SaveNewTask on the thread-pool executor and passes
 * it the same callback.
 */
package com.zalderex.track.mvp.add_task;

import android.os.AsyncTask;
import android.util.Log;

import com.zalderex.track.Application;
import com.zalderex.track.asyncktask.SaveNewTask;
import com.zalderex.track.callbacks.OnTaskSave;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddTaskInteractor implements AddTaskMvpInteractor {
    private static final String TAG = "AddTaskInteractor";
    /**
     * One store holds both the IMEI list and a separate settings string keyed by each IMEI.
     */
    private MainPrefs fn_settingsMainPrefs;

    AddTaskInteractor() {
        this.fn_settingsMainPrefs = new MainPrefs(Application.getApp(), "fn_settings");

    }

    @Override
    public void loadObjectList(OnObjectListLoaded onObjectListLoaded) {
        String data = fn_settingsMainPrefs.getData("imei");
        try {
            JSONArray objectList = new JSONArray();
            // The stored value must parse as a JSON array of IMEI strings, and each IMEI is also a
            // key in the same store.
            JSONArray imeiArray = new JSONArray(data);
            for (int i = 0; i < imeiArray.length(); i++) {
                String imei = imeiArray.optString(i);
                String dataString = fn_settingsMainPrefs.getData(imei);
                // The per-device string is parsed only for its name; the activity later casts the
                // selected entry back to JSONObject and reads "IMEI" from it.
                String name = new FnSettingsModel(dataString).getName();

                JSONObject object = new JSONObject();
                object.put("IMEI", imei);
                object.put("DEVICE_NAME", name);
                objectList.put(object);
            }
            onObjectListLoaded.showObjectSpinner(objectList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveTask(String name, String imei, String description, String priority, String status, String startDate, String startAddress, String start_latitude, String start_longitude, String endDate, String endAddress, String end_latitude, String end_longitude, OnTaskSave onTaskSave) {
        Log.d(TAG, "saveTask() called with: name = [" + name + "], imei = [" + imei + "], description = [" + description + "], priority = [" + priority + "], status = [" + status + "], startDate = [" + startDate + "], startAddress = [" + startAddress + "], start_latitude = [" + start_latitude + "], start_longitude = [" + start_longitude + "], endDate = [" + endDate + "], endAddress = [" + endAddress + "], end_latitude = [" + end_latitude + "], end_longitude = [" + end_longitude + "], onTaskSave = [" + onTaskSave + "]");
        // The && chain stops at the first null or empty field, so error() fires at most once per
        // save and SaveNewTask is not started; e.g. an empty description skips the remaining
        // checks.
        if (checkString(name, onTaskSave) && checkString(imei, onTaskSave) && checkString(description, onTaskSave) && checkString(priority, onTaskSave) && checkString(status, onTaskSave) && checkString(startDate, onTaskSave) && checkString(startAddress, onTaskSave) && checkString(start_latitude, onTaskSave) && checkString(start_longitude, onTaskSave) && checkString(endDate, onTaskSave) && checkString(endAddress, onTaskSave) && checkString(end_latitude, onTaskSave) && checkString(end_longitude, onTaskSave)) {
            // Labels come from the activity's status spinner, e.g. "In Progress" is sent as "1"; a
            // label outside these four passes on unchanged.
            switch (status) {
                case "New":
                    status = "0";
                    break;
                case "In Progress":
                    status = "1";
                    break;
                case "Completed":
                    status = "2";
                    break;
                case "Failed":
                    status = "3";
                    break;
            }
            // The shared thread pool is used instead of AsyncTask's default serial executor, so
            // this save does not queue behind other AsyncTasks; priority is still the label text.
            new SaveNewTask(name, imei, description, priority, status, startDate, startAddress, start_latitude, start_longitude, endDate, endAddress, end_latitude, end_longitude, onTaskSave).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns true only for a non-empty string; on failure it calls error() itself, so callers
     * only have to stop.
     */
    private boolean checkString(String value, OnTaskSave onTaskSave) {
        if (value == null) {
            onTaskSave.error();
            return false;
        } else if (value.equals("")) {
            onTaskSave.error();
            return false;
        }
        return true;
    }
}
