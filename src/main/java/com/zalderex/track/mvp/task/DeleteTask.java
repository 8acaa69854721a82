/*
 * Deletes one task on the server on a background thread and reports back on the UI thread.
 * doInBackground posts the delete command with the saved login cookies, and onPostExecute calls
 * the listener only when the server confirms.
 */
package com.zalderex.track.mvp.task;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

class DeleteTask extends AsyncTask<Void, Void, Boolean> {

    private final String task_id;
    private final OnTasKDelete onTasKDelete;

    public DeleteTask(String task_id, OnTasKDelete onTasKDelete) {
        this.task_id = task_id;
        this.onTasKDelete = onTasKDelete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            Connection.Response response = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_tasks.php").cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "delete_task")
                    .data("task_id", task_id)
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute();

            // Only an exact body of "OK" counts; "OK\n" or an error page gives false.
            return response.body().equals("OK");

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A false result, from a refusal or an IOException, calls nothing, so the list stays as it
        // was.
        if (aBoolean) onTasKDelete.success();
    }
}
