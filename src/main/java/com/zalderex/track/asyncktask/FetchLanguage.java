/*
 * Fetches the language data from fn_lng.php with the saved login cookies and hands the response
 * text to an OnLanguageFetched listener, or calls failed() on a network error.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnLanguageFetched;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchLanguage extends AsyncTask<Void, Void, Boolean> {
    private OnLanguageFetched onLanguageFetched;
    private Map<String, String> cookies;
    private String output = "";

    public FetchLanguage(OnLanguageFetched onLanguageFetched) {
        this.onLanguageFetched = onLanguageFetched;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The cookies are read in onPreExecute, on the calling thread, before doInBackground uses
        // them for the request.
        cookies = new LoginSettings(Application.getApp()).getCookie_var();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_lng.php")
                    .cookies(cookies)
                    .data("cmd", "load_language")
                    .ignoreContentType(true)
                    .post();
            // Jsoup's text() gives the parsed document's text with its whitespace normalized, and
            // it is passed on without further parsing.
            output = document.text();

            return true;
        } catch (IOException e) {
            // This message stays in output only; the failure path calls failed(), which takes no
            // argument.
            output = "Internet Error";
            e.printStackTrace();

            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            onLanguageFetched.languageFetched(output);
        } else {
            onLanguageFetched.failed();
        }
    }
}
