/*
 * Downloads data for every tracked object and caches it in the "fn_objects" preferences, one entry
 * per top-level key plus an "imei" entry listing all keys. On success the listener gets
 * onSuccess(""). When the body is empty or any step fails, it logs in again with the stored email
 * and password. Only that login's errors are passed on: an error code as onSuccess("stop") and an
 * error message through onError.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;

import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchFnObject extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchFnObject";
    private LoginSettings loginSettings;
    private OnDataLoadedListener loadedListener;
    private Document document;

    public FetchFnObject(OnDataLoadedListener loadedListener) {
        this.loginSettings = new LoginSettings(Application.getApp());
        this.loadedListener = loadedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            Map<String, String> cookies = loginSettings.getCookie_var();
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_objects.php")
                    .cookies(cookies)
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .post();

            // An empty body counts as a failure and is not parsed.
            if (document.text().isEmpty()) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(document.text());
            int nameLength = jsonObject.names().length();

            MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "fn_objects");

            for (int i = 0; i < nameLength; i++) {
                // Each value must be a JSON object and is stored as its JSON text under its own
                // key. A value that is not an object throws, and entries already written stay in
                // the preferences.
                mainPrefs.setData(jsonObject.names().getString(i), jsonObject.getJSONObject(jsonObject.names().getString(i)).toString());
            }

            // Written after the loop, so the key list is saved only when every entry was stored;
            // keys "111" and "222" give the text ["111","222"].
            mainPrefs.setData("imei", jsonObject.names().toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            loadedListener.onSuccess("");
        } else {
            // A successful login calls nothing, so in that case the listener gets no result and
            // the data is not fetched again here.
            UserLoginTask mLoginTask = new UserLoginTask(loginSettings.getEMAIL(), loginSettings.getPSWD(), new OnAsyncTaskFinishedListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                @Override
                public void onSuccess(String response, Map<String, String> cookies) {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code) {
                    loadedListener.onSuccess("stop");
                }

                @Override
                public void onError(String message) {
                    loadedListener.onError(message);
                }
            });
            // Runs on the shared thread pool instead of the default serial executor.
            mLoginTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }


}
