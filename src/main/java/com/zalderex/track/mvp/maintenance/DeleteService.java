/*
 * Sends one delete request for a single maintenance service on a background thread. Back on the
 * main thread, it calls OnDelete.success only when the server confirms the delete, and reports
 * nothing otherwise.
 */
package com.zalderex.track.mvp.maintenance;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

class DeleteService extends AsyncTask<Void, Void, Boolean> {

    private final String service_id;
    private final OnDelete onDelete;

    public DeleteService(String service_id, OnDelete onDelete) {
        this.service_id = service_id;
        this.onDelete = onDelete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {


        // Posts cmd and service_id as form fields with the stored login cookies. The result is
        // true only when the body is exactly "OK", so "ok" or "OK" followed by a newline counts as
        // failure.
        try {
            return Jsoup.connect(AppConfig.BASE_URL + "/func/fn_maintenance.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "delete_service")
                    .data("service_id", service_id)
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute()
                    .body().equals("OK");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // An IOException also lands here as false, so no callback runs.
        if (aBoolean) {
            onDelete.success();
        }
    }
}
