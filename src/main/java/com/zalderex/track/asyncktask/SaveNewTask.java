/*
 * Saves a new task on the tracking server in the background and reports the outcome through an
 * OnTaskSave callback. The constructor only stores the form values. doInBackground posts them with
 * the cookies read from LoginSettings. onPostExecute, which AsyncTask runs on the main thread,
 * then calls exactly one of success() or error(), once per execution.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnTaskSave;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;

public class SaveNewTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SaveNewTask";
    private final String name;
    private final String imei;
    private final String description;
    private final String priority;
    private final String status;
    private final String startDate;
    private final String startAddress;
    private final String start_latitude;
    private final String start_longitude;
    private final String endDate;
    private final String endAddress;
    private final String end_latitude;
    private final String end_longitude;
    /**
     * Receives exactly one of success() or error() after the request finishes.
     */
    private final OnTaskSave onTaskSave;

    public SaveNewTask(String name, String imei, String description, String priority,
                       String status, String startDate, String startAddress,
                       String start_latitude, String start_longitude, String endDate,
                       String endAddress, String end_latitude, String end_longitude,
                       OnTaskSave onTaskSave) {
        // Logs every argument at debug level, including imei and the callback's toString(), before
        // any field is set.
        Log.d(TAG, "SaveNewTask() called with: name = [" + name + "], imei = [" + imei + "], description = [" + description + "], priority = [" + priority + "], status = [" + status + "], startDate = [" + startDate + "], startAddress = [" + startAddress + "], start_latitude = [" + start_latitude + "], start_longitude = [" + start_longitude + "], endDate = [" + endDate + "], endAddress = [" + endAddress + "], end_latitude = [" + end_latitude + "], end_longitude = [" + end_longitude + "], onTaskSave = [" + onTaskSave + "]");
        this.name = name;
        this.imei = imei;
        this.description = description;
        this.priority = priority;
        this.status = status;
        this.startDate = startDate;
        this.startAddress = startAddress;
        this.start_latitude = start_latitude;
        this.start_longitude = start_longitude;
        this.endDate = endDate;
        this.endAddress = endAddress;
        this.end_latitude = end_latitude;
        this.end_longitude = end_longitude;
        this.onTaskSave = onTaskSave;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Posts a save_task command with task_id set to "false" and the cookies LoginSettings
            // holds at call time, and accepts any content type. The single startDate fills both
            // start_from_dt and start_to_dt, and endDate fills both end fields. The result is true
            // only when the reply text equals "OK" exactly, so any other reply, such as an error
            // message, becomes false.
            return Jsoup.connect(AppConfig.BASE_URL + "/func/fn_tasks.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "save_task")
                    .data("task_id", "false")
                    .data("name", name)
                    .data("imei", imei)
                    .data("priority", priority)
                    .data("priority", priority)
                    .data("status", status)
                    .data("status", status)
                    .data("desc", description)
                    .data("start_address", startAddress)
                    .data("start_lat", start_latitude)
                    .data("start_lng", start_longitude)
                    .data("start_from_dt", startDate)
                    .data("start_to_dt", startDate)
                    .data("end_address", endAddress)
                    .data("end_lat", end_latitude)
                    .data("end_lng", end_longitude)
                    .data("end_from_dt", endDate)
                    .data("end_to_dt", endDate)
                    .ignoreContentType(true)
                    .post()
                    .text().equals("OK");
        } catch (IOException e) {
            // A network failure falls through to return false, so the caller gets error() rather
            // than an exception.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Unboxing never meets null here, since doInBackground returns only a boolean expression
        // or false.
        if (success)
            onTaskSave.success();
        else
            onTaskSave.error();
    }
}
