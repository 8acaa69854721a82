/*
 * Loads chat messages for one device imei from the server and hands the parsed JSON object to the
 * listener. The request asks for at most 40 messages and sets both message id bounds to "false".
 * Failures are only logged. The listener hears nothing when the request or parsing fails, or when
 * the response is an empty object.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.mvp.chat_view.OnMessageLoaded;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchChatMessages extends AsyncTask<Void, Void, Boolean> {

    private JSONObject jsonObject;
    private final String imei;
    private final OnMessageLoaded onMessageLoaded;

    public FetchChatMessages(String imei, OnMessageLoaded onMessageLoaded) {
        // Starts empty so that onPostExecute can test its length without a null check.
        jsonObject = new JSONObject();
        this.imei = imei;
        this.onMessageLoaded = onMessageLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {


        try {
            LoginSettings loginSettings = new LoginSettings(Application.getApp());
            Map<String, String> cookie = loginSettings.getCookie_var();
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_chat.php")
                    .cookies(cookie)
                    .data("cmd", "load_msgs")
                    .data("imei", imei)
                    .data("last_msg_id", "false")
                    .data("first_msg_id", "false")
                    .data("msg_limit", "40")
                    .data("type", "select")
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
        // An empty object counts as nothing to show, even when the request itself succeeded.
        if(aBoolean && jsonObject.length()>0) {
            onMessageLoaded.data(jsonObject);
        }
    }
}
