/*
 * Downloads the newest event list for the logged-in account from fn_events.php and caches it in
 * the "notification_pref" preferences before reporting to an OnAsyncTaskFinishedListener.
 * doInBackground does the network and storage work only when ConnectivityReceiver reports a
 * connection. Its boolean and the error field then decide in onPostExecute between onSuccess with
 * the whole parsed response and onError. Each event row is stored under its own id, and the list
 * of ids is stored under the key "event_id".
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.receivers.ConnectivityReceiver;
import com.zalderex.track.sharedPrefs.MainPrefs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Represents an asynchronous event notification fetching task
 */
public class FetchNotification extends AsyncTask<Void, Void, Boolean> {
    private final Map<String, String> loginCookies;
    private final OnAsyncTaskFinishedListener onAsyncTaskFinishedListener;

    Document document;
    JSONObject jsonObject;
    /**
     * This stays "Error" for any exception; only the offline branch replaces it.
     */
    private String error = "Error";

    public FetchNotification(Map<String, String> loginCookies, OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        this.loginCookies = loginCookies;
        this.onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // When offline, onPostExecute reports onError("Not connected").
            if (ConnectivityReceiver.isConnected()) {
                // This GET asks for the first page of at most 100 rows, sorted by dt_tracker
                // descending, with a timeout of 999999 ms, about 16.7 minutes.
                document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_events.php")
                        .cookies(loginCookies)
                        .data("cmd", "load_event_list")
                        .data("_search", "false")
                        .data("rows", "100")
                        .data("page", "1")
                        .data("sidx", "dt_tracker")
                        .data("sord", "desc")
                        .timeout(999999)
                        .ignoreContentType(true)
                        .get();

                jsonObject = new JSONObject(document.text());

                MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "notification_pref");
                JSONArray jsonArray = new JSONArray();
                // If "rows" is missing, no rows are stored and "event_id" is written as an empty
                // JSON array, [].
                if (jsonObject.has("rows")) {
                    for (int i = 0; i < jsonObject.getJSONArray("rows").length(); i++) {
                        String event_id = jsonObject.getJSONArray("rows").getJSONObject(i).getString("id");
                        // The row's "cell" array is saved as JSON text under its event id and
                        // overwrites any earlier copy with the same id.
                        mainPrefs.setData(event_id, jsonObject.getJSONArray("rows").getJSONObject(i).getJSONArray("cell").toString());
                        jsonArray.put(event_id);
                    }
                }

                mainPrefs.setData("event_id", jsonArray.toString());

                return true;
            } else {
                error = "Not connected";
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if (success) {
            onAsyncTaskFinishedListener.onSuccess(jsonObject);
        } else {
            onAsyncTaskFinishedListener.onError(error);
        }
    }
}
