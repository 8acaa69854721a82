/*
 * Downloads settings for every tracked object and caches them in the "fn_settings" preferences.
 * Each top-level key is stored with its JSON array value, and an "imei" entry lists all keys. On
 * success the listener receives the raw response text. When the body is empty or any step fails,
 * it logs in again with the stored credentials, as FetchFnObject does.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchFnSettings extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchFnSettings";
    private LoginSettings loginSettings;
    private Document document;
    private OnDataLoadedListener loadedListener;
    private MainPrefs mainPrefs;

    public FetchFnSettings(OnDataLoadedListener loadedListener) {
        // The preferences are opened on the thread that creates the task and written later from
        // the background thread.
        mainPrefs = new MainPrefs(Application.getApp(), "fn_settings");
        this.loginSettings = new LoginSettings(Application.getApp());
        this.loadedListener = loadedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            Map<String, String> cookies = loginSettings.getCookie_var();
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_settings.objects.php")
                    .cookies(cookies)
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .post();

            // An empty body counts as a failure and is not parsed.
            if (document.text().isEmpty()) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(document.text());
            JSONArray jsonArray = jsonObject.names();

            String data;
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);

                // Values must be JSON arrays here, where FetchFnObject expects objects. Any other
                // type throws, and entries already written are kept.
                data = jsonObject.getJSONArray(s).toString();

                mainPrefs.setData(s, data);
            }

            // Written only after every entry was stored, so the key list never names a key that is
            // missing from the loop.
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
            // The listener gets the whole response text rather than a signal, so it can parse the
            // data without reading the preferences back.
            loadedListener.onSuccess(document.text());
        } else {
            // An error code reaches the listener as "stop", and an error message through onError.
            // Successful logins are ignored.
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
