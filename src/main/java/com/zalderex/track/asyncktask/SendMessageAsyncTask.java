/*
 * Posts a chat message for one device to the server. It calls OnMessageSent.sent() on the main
 * thread only when the server replies with exactly OK. A failed send makes no callback at all.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.mvp.chat_view.OnMessageSent;
import com.zalderex.track.sharedPrefs.LoginSettings;

import org.jsoup.Jsoup;

public class SendMessageAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final CharSequence input;
    private final String imei;
    private OnMessageSent onMessageSent;

    public SendMessageAsyncTask(CharSequence input, String imei, OnMessageSent onMessageSent) {
        // Keeps the CharSequence itself, so its text is read only when the request is built on the
        // background thread.
        this.input = input;
        this.imei = imei;
        this.onMessageSent = onMessageSent;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Any exception, including runtime ones, is caught below and yields false.
            return Jsoup.connect(AppConfig.BASE_URL + "/func/fn_chat.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "send_msg")
                    .data("imei", imei)
                    .data("msg", input.toString())
                    .ignoreContentType(true)
                    .post()
                    .text().equals("OK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success)
            onMessageSent.sent();
    }
}
