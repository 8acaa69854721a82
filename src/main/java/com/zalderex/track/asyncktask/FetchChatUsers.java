/*
 * Loads chat data for all devices and passes on the entries of the response's "msg_dt" object that
 * have a non-empty value. Each kept entry becomes a one-key JSON object in an array. For example,
 * when "k2" maps to an empty string, the listener gets [{"k1":"v1"},{"k3":"v3"}].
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

public class FetchChatUsers extends AsyncTask<Void, Void, Boolean> {

    private JSONArray jsonArray;
    private OnFetch onFetch;

    public FetchChatUsers(OnFetch onFetch) {
        this.onFetch = onFetch;
        jsonArray = new JSONArray();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            LoginSettings loginSettings = new LoginSettings(Application.getApp());
            Map<String, String> cookie = loginSettings.getCookie_var();

            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_chat.php")
                    .cookies(cookie)
                    .data("cmd", "load_chat_data")
                    .data("imei", "false")
                    .data("last_msg_id", "false")
                    .ignoreContentType(true)
                    .post();

            JSONObject jsonObject = new JSONObject(document.text());

            // optJSONObject returns null when "msg_dt" is absent; the next line then throws, the
            // catch returns false and the listener is not called.
            JSONObject obj = jsonObject.optJSONObject("msg_dt");
            JSONArray names = obj.names();
            for (int i = 0; i < names.length(); i++) {

                String k = names.optString(i);
                String v = obj.optString(k);
                // Values are read as strings, so only an empty string is dropped and every other
                // value is kept.
                if(!v.equals("")) {
                    jsonArray.put(new JSONObject().put(k,v));
                }

            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // After a success the array is never null, because the constructor creates it.
        if(aBoolean && jsonArray != null) {
            onFetch.data(jsonArray);
        }
    }
}
