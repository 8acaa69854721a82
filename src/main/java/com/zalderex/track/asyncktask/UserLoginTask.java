/*
 * Logs in to the tracking server with an email and password and stores the returned session
 * cookies through LoginSettings. It hands the raw response body and cookies to an
 * OnAsyncTaskFinishedListener. onPreExecute builds the form, doInBackground posts it, and
 * onPostExecute reports the result on the main thread.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.R;
import com.zalderex.track.callbacks.OnAsyncTaskFinishedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "UserLoginTask";
    private final String mEmail;
    private final String mPassword;
    private OnAsyncTaskFinishedListener onAsyncTaskFinishedListener;
    private String body;
    private String errorString;
    private Map<String, String> loginCookies;
    private Map<String, String> formData;

    public UserLoginTask(String email, String password, OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        mEmail = email;
        mPassword = password;
        this.onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        formData = new HashMap<>();
        formData.put("cmd", "login");
        formData.put("mobile", "false");
        formData.put("password", mPassword);
        formData.put("remember_me", "true");
        formData.put("username", mEmail);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any response that arrives without an exception counts as success. The body is passed
            // on unread, so this task does not decide whether the credentials were accepted.
            Connection.Response response = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_connect.php")
                    .data(formData)
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute();

            body = response.body();
            loginCookies = response.cookies();
            // Drop the surrounding braces of Map.toString()
            String cookie_string = loginCookies.toString().subSequence(1, loginCookies.toString().length() - 1).toString();
            new LoginSettings(Application.getApp()).putCookie_var(cookie_string);
            return true;

        } catch (Exception e) {
            errorString = "Oops! Failed to Connect to Server.";
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The int overload of onError receives a string resource id when no message was recorded.
        if (success)
            onAsyncTaskFinishedListener.onSuccess(body, loginCookies);
        else
            if (errorString != null)
                onAsyncTaskFinishedListener.onError(errorString);
            else
                onAsyncTaskFinishedListener.onError(R.string.internet_error);
    }
}
