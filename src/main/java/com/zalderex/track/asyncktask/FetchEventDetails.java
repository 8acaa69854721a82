/*
 * Fetches one event by the id passed as the first execute argument and hands eight of its fields
 * to the listener. doInBackground stores the parsed response in a field. onPostExecute then reads
 * "name", "event_desc", "lat", "lng", "altitude", "angle", "dt_tracker" and "speed" as strings, in
 * that order.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnEventFetchedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchEventDetails extends AsyncTask<String, Void, Void> {

    private JSONObject jsonObject;
    private OnEventFetchedListener eventFetchedListener;

    public FetchEventDetails(OnEventFetchedListener eventFetchedListener) {
        // Starts empty, so a failed request leaves an object with no keys rather than null.
        jsonObject = new JSONObject();
        this.eventFetchedListener = eventFetchedListener;
    }

    @Override
    protected Void doInBackground(String... strings) {

        try {
            LoginSettings mLoginSettings = new LoginSettings(Application.getApp());
            Map<String, String> cookie = mLoginSettings.getCookie_var();

            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_events.php")
                    .cookies(cookie)
                    .data("cmd", "load_event_data")
                    .data("event_id", strings[0])
                    .ignoreContentType(true)
                    .post();
            jsonObject = new JSONObject(document.text());

        } catch (JSONException e) {
            // Errors here are only logged; the empty object then fails when onPostExecute reads
            // it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // A missing key throws before the call, so the listener receives all eight values or
            // is not called at all.
            eventFetchedListener.onEventFetched(jsonObject.getString("name"), jsonObject.getString("event_desc"), jsonObject.getString("lat"), jsonObject.getString("lng"), jsonObject.getString("altitude"), jsonObject.getString("angle"), jsonObject.getString("dt_tracker"), jsonObject.getString("speed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
