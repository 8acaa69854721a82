/*
 * Downloads a command list from the server, sorted descending by dt_cmd, and passes its "rows"
 * array to the listener. The listener is not called when the request fails or when the response
 * has no "rows" array.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnFetch;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchCommandHistoy extends AsyncTask<Void, Void, Boolean> {

    private JSONArray jsonArray;
    private final OnFetch onFetch;

    public FetchCommandHistoy(OnFetch onFetch) {
        jsonArray = new JSONArray();
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            LoginSettings loginSettings = new LoginSettings(Application.getApp());
            Map<String, String> cookie = loginSettings.getCookie_var();

            // This is a GET with the query in the URL, where the other tasks post form data
            // instead.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_cmd.php?cmd=load_cmd_gprs_exec_list&sidx=dt_cmd&sord=desc")
                    .cookies(cookie)
                    .ignoreContentType(true)
                    .get();

            JSONObject jsonObject = new JSONObject(document.text());
            // optJSONArray gives null when "rows" is missing or not an array, so the field becomes
            // null instead of throwing.
            jsonArray = jsonObject.optJSONArray("rows");


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // That null case, like any exception, leaves the listener uncalled.
        if(aBoolean && jsonArray != null) {
            onFetch.data(jsonArray);
        }
    }
}
