/*
 * Polls fn_events.php for the latest event and reports it only if its id has not been seen before.
 * Seen ids live in the "last_notification_pref" preferences, and doInBackground both checks and
 * extends that list, so a true result means a new event. An empty response body leads
 * onPostExecute to log in again through UserLoginTask with the stored email and password. Only
 * that task's onError(int) is forwarded.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;
import com.zalderex.track.sharedPrefs.MainPrefs;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchNotificationForService extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchNotificationForSer";
    private Document document;
    private JSONObject jsonObject;
    private OnAsyncTaskFinishedListener finishedListener;

    /**
     * Both the request cookies and the credentials for the repeat login come from this one
     * instance, which is created with the task.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());

    public FetchNotificationForService(OnAsyncTaskFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_events.php")
                    .cookies(loginSettings.getCookie_var())
                    .data("cmd", "load_last_event")
                    .ignoreContentType(true)
                    .post();

            // An empty body returns false without parsing, and onPostExecute reads that same empty
            // text to choose the repeat login.
            if (document.text().isEmpty()) {
                return false;
            } else {
                jsonObject = new JSONObject(document.text());

                MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "last_notification_pref");
                // Seen ids are kept as one comma-joined string, and a whole id between commas
                // counts as seen: "12" is new when ",112" is stored.
                StringBuilder event_id = new StringBuilder(mainPrefs.getData("event_id"));

                // Example: with ",5,12" stored, id "7" gives ",5,12," with no ",7,", so ",7" is
                // appended, ",5,12,7" is saved and the method returns true. Id "12" matches
                // instead and returns false.
                if (!(event_id + ",").contains("," + jsonObject.getString("event_id") + ",")) {
                    event_id.append(",").append(jsonObject.getString("event_id"));
                    mainPrefs.setData("event_id", event_id.toString());
                    return true;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            if (aBoolean) {
                finishedListener.onSuccess(jsonObject);
            } else {
                // A false result with a non-empty body, such as an already-seen id or bad JSON,
                // reports nothing. When the request itself failed, document is null and the catch
                // below absorbs the exception from text(), so nothing is reported then either.
                if (document.text().isEmpty()) {
                    new UserLoginTask(loginSettings.getEMAIL(), loginSettings.getPSWD(), new OnAsyncTaskFinishedListener() {
                        @Override
                        public void onSuccess(String result, Map<String, String> loginCookies) {

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(int code) {
                            finishedListener.onError(code);
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    }).executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(aBoolean);
    }
}
