/*
 * Posts the chosen interface language to the server's settings endpoint and reports the outcome to
 * an OnLanguageChanged callback. output stays empty unless the request throws an IOException, and
 * that emptiness alone decides which callback runs.
 */
package com.zalderex.track.asyncktask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalderex.track.callbacks.OnLanguageChanged;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LanguageChangedTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "LanguageChangedTask";
    private String language;
    private Context context;
    String output = "";
    private OnLanguageChanged onLanguageChanged;
    private Map<String , String> cookies;

    public LanguageChangedTask(Context context, String language, OnLanguageChanged onLanguageChanged) {
        this.context = context;
        this.language = language;
        this.onLanguageChanged = onLanguageChanged;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cookies are read on the UI thread before the request, so doInBackground uses only this
        // cached map.
        cookies = new LoginSettings(context).getCookie_var();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Document document = null;
        try {
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "save_user_language")
                    .data("language" , language)
                    .ignoreContentType(true)
                    .post();

            // The reply is only logged, and its content does not affect the outcome.
            Log.i(TAG, "doInBackground: " + document.text());
        } catch (IOException e) {
            output = "Internet Error";
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Any reply, whatever its text, counts as success. Only an IOException sets output and
        // leads to settingsChangedFailed("Internet Error").
        if (output.isEmpty()){
            onLanguageChanged.languageChangedSUccessfully();
        }else {
            onLanguageChanged.settingsChangedFailed(output);
        }
    }
}
