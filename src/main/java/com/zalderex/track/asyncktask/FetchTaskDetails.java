/*
 * Loads one task's details by posting its id to fn_tasks.php with the saved login cookies, and
 * passes the parsed JSON object to OnDetailsLoaded.showDetails on success.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.mvp.task_details.OnDetailsLoaded;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchTaskDetails extends AsyncTask<Void, Void, Boolean> {
    private final OnDetailsLoaded onDetailsLoaded;
    /**
     * This starts as an empty object and is replaced only when the response parses.
     */
    private JSONObject jsonObject = new JSONObject();
    private final String task_id;

    public FetchTaskDetails(String task_id, OnDetailsLoaded onDetailsLoaded) {
        this.task_id = task_id;
        this.onDetailsLoaded = onDetailsLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The cookies are read fresh from LoginSettings on the background thread for each run.
            Map<String, String> loginCookies = new LoginSettings(Application.getApp()).getCookie_var();

            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_tasks.php")
                    .cookies(loginCookies) // cookies key value
                    .data("cmd", "load_task")
                    .data("task_id", task_id)
                    .ignoreContentType(true)
                    .post();

            jsonObject = new JSONObject(document.text());

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Only success is reported. On any network or JSON failure showDetails is skipped, and
        // this task has no other callback, so the caller gets no signal.
        if (aBoolean) {
            onDetailsLoaded.showDetails(jsonObject);
        }
    }
}
