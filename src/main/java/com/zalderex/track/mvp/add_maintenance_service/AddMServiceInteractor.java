/*
 * Handles the storage side of the add-service screen: it reads the list of tracked objects from
 * the fn_settings prefs and starts a background task that saves a new service. loadObjectList runs
 * synchronously on the calling thread and hands its result to the listener it is given; saveData
 * only launches the task, which reports through the OnTaskSave it receives.
 */
package com.zalderex.track.mvp.add_maintenance_service;

import android.os.AsyncTask;
import android.util.Log;

import com.zalderex.track.Application;
import com.zalderex.track.asyncktask.SaveNewService;
import com.zalderex.track.callbacks.OnTaskSave;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddMServiceInteractor implements AddMServiceMvpInteractor {
    private static final String TAG = "AddMServiceInteractor";

    /**
     * Opened once per interactor; it holds the IMEI list under the key imei and one settings
     * record under each IMEI.
     */
    private MainPrefs fn_settingsMainPrefs = new MainPrefs(Application.getApp(), "fn_settings");

    @Override
    public void saveData(String name, String data_list, String popup, String odo,
                         String odo_interval, String odo_last,
                         String engh, String engh_interval, String engh_last,
                         String days, String days_interval, String days_last,
                         String odo_left, String odo_left_num,
                         String engh_left, String engh_left_num,
                         String days_left, String days_left_num, String update_last, String imei, OnTaskSave onTaskSave) {
        Log.d(TAG, "saveData() called with: name = [" + name + "], data_list = [" + data_list + "], popup = [" + popup + "], odo = [" + odo + "], odo_interval = [" + odo_interval + "], odo_last = [" + odo_last + "], engh = [" + engh + "], engh_interval = [" + engh_interval + "], engh_last = [" + engh_last + "], days = [" + days + "], days_interval = [" + days_interval + "], days_last = [" + days_last + "], odo_left = [" + odo_left + "], odo_left_num = [" + odo_left_num + "], engh_left = [" + engh_left + "], engh_left_num = [" + engh_left_num + "], days_left = [" + days_left + "], days_left_num = [" + days_left_num + "], update_last = [" + update_last + "], imei = [" + imei + "], onTaskSave = [" + onTaskSave + "]");
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new SaveNewService(name, data_list, popup, odo, odo_interval, odo_last,
                engh, engh_interval, engh_last, days, days_interval, days_last,
                odo_left, odo_left_num, engh_left, engh_left_num, days_left,
                days_left_num, update_last, imei, onTaskSave).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loadObjectList(OnObjectListLoaded onObjectListLoaded) {
        String jsonArrayString = fn_settingsMainPrefs.getData("imei");
        try {
            JSONArray jsonArray = new JSONArray();
            // The stored list must parse as a JSON array; if it does not, the catch below only
            // logs, the listener is never called, and the spinner stays empty.
            JSONArray jsonArrayImei = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArrayImei.length(); i++) {
                String imei = jsonArrayImei.optString(i);
                String jsonObjectString = fn_settingsMainPrefs.getData(imei);
                // A record that fails to parse does not stop the loop, because FnSettingsModel
                // falls back to an empty array and that object's name becomes empty text.
                FnSettingsModel fnSettingsModel = new FnSettingsModel(jsonObjectString);
                String name = fnSettingsModel.getName();
                JSONObject jsonObject = new JSONObject();
                // Each entry keeps its IMEI next to the name, so a list of two IMEIs yields two
                // objects in the same order.
                jsonObject.put("IMEI", imei);
                jsonObject.put("DEVICE_NAME", name);
                jsonArray.put(jsonObject);
            }
            // Called once, and only after every IMEI has been processed.
            onObjectListLoaded.showObjectSpinner(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
