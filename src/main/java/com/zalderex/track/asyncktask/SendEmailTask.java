/*
 * Submits a support request form to AppConfig.SUPPORT_MAIL_URL and reports the result through
 * OnEmailSent. doInBackground stores the response in the document field, and onPostExecute decides
 * the outcome from it, so that field is the only link between the two steps.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.callbacks.OnEmailSent;
import com.zalderex.track.helpers.AppConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SendEmailTask extends AsyncTask<String, Void, Void> {

    private OnEmailSent onEmailSent;
    Document document;

    public SendEmailTask(OnEmailSent onEmailSent) {
        this.onEmailSent = onEmailSent;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // Expects five arguments, in the order name, phone, email, user id and problem; no
            // session cookies are sent.
            document = Jsoup.connect(AppConfig.SUPPORT_MAIL_URL)
                    .data("name", strings[0])
                    .data("phone", strings[1])
                    .data("email_id", strings[2])
                    .data("user_id", strings[3])
                    .data("problem", strings[4])
                    .ignoreContentType(true)
                    .post();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // document stays null when the POST threw, which leads straight to error().
        if (document != null)
            try {
                JSONObject jsonObject = new JSONObject(document.body().text());

                // Only the presence of a success key counts, not its value: {"success":false}
                // still calls emailSentSuccessfully().
                if (jsonObject.has("success"))
                    onEmailSent.emailSentSuccessfully();
                else
                    onEmailSent.error();

            } catch (JSONException e) {
                e.printStackTrace();
                onEmailSent.error();
            }
        else
            onEmailSent.error();
    }
}
