/*
 * Sends a custom ascii command to one device over GPRS through the server. It then tells an
 * OnCommandSentListener on the main thread whether the request went through. execute() takes the
 * imei as its first argument and the command text as its second.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnCommandSentListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;

public class SendCommand extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "SendCommand";
    private OnCommandSentListener onCommandSentListener;

    public SendCommand(OnCommandSentListener onCommandSentListener) {
        this.onCommandSentListener = onCommandSentListener;
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // Success means only that the POST finished without an IOException; the reply body is
            // never read. Fewer than two arguments throw ArrayIndexOutOfBoundsException, which
            // this catch does not cover.
            Jsoup.connect(AppConfig.BASE_URL + "/func/fn_cmd.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "exec_cmd_gprs")
                    .data("imei", strings[0])
                    .data("name", "Custom")
                    .data("type", "ascii")
                    .data("cmd_", strings[1])
                    .ignoreContentType(true)
                    .post();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success)
            onCommandSentListener.onCommandSent();
        else
            onCommandSentListener.onCommandFailed();
    }
}
