/*
 * Requests the first page of the image list from fn_img.php with the saved login cookies and hands
 * its "rows" array to OnFetch.data.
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

public class FetchTaskImages extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchTaskImages";
    private OnFetch onFetch;
    private JSONArray jsonArray = new JSONArray();

    public FetchTaskImages(OnFetch onFetch) {
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Map<String, String> loginCookies = new LoginSettings(Application.getApp()).getCookie_var();

            // The query is fixed and sent as a GET with every parameter in the URL: 25 rows of
            // page 1, sorted by dt_tracker descending.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_img.php?cmd=load_img_list&_search=false&nd=1562489119541&rows=25&page=1&sidx=dt_tracker&sord=desc")
                    .cookies(loginCookies) // cookies key value
                    .ignoreContentType(true)
                    .get();

            JSONObject jsonObject = new JSONObject(document.text());

            // optJSONArray returns null when "rows" is missing or is not an array. It is then
            // replaced by an empty array, so the listener always receives a non-null array.
            jsonArray = jsonObject.optJSONArray("rows");

            if (jsonArray == null) {
                jsonArray = new JSONArray();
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

        // A failed cookie lookup, request or parse returns false, and the callback is skipped
        // entirely.
        if (aBoolean) {
            onFetch.data(jsonArray);
        }
    }
}
