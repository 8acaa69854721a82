/*
 * Saves the user's account settings on the server in two requests: it loads the current settings,
 * then posts them back unchanged except for the time zone and the passwords. Cookies are read from
 * the login settings on the main thread before the background work starts. doInBackground records
 * any failure as a message in output, and onPostExecute reports either that failure or success to
 * the OnSettingsChanged callback. The save depends on the load succeeding, because every other
 * value it sends comes from the loaded JSON.
 */
package com.zalderex.track.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.zalderex.track.callbacks.OnSettingsChanged;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ChangeSettingsTask extends AsyncTask<Void, Void, Void> {

    private OnSettingsChanged onSettingsChanged;
    private Context context;
    private String oldPswd;
    private String newPswd;
    private String timeZone;
    private Map<String, String> cookies;
    private Document settingsDocument;
    private Document changePswdDocument;

    /**
     * Empty means success; it becomes "Internet Error" after a network failure or "Parsing error"
     * after a bad or incomplete response.
     */
    String output = "";
    private JSONObject jsonObject;

    public ChangeSettingsTask(Context context, OnSettingsChanged onSettingsChanged, String oldPswd, String newPswd, String timeZone) {
        this.context = context;
        this.onSettingsChanged = onSettingsChanged;
        this.oldPswd = oldPswd;
        this.newPswd = newPswd;
        this.timeZone = timeZone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read here, on the main thread, so both requests use the same session cookies.
        cookies = new LoginSettings(context).getCookie_var();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            settingsDocument = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "load_user_data")
                    .ignoreContentType(true)
                    .post();

            jsonObject = new JSONObject(settingsDocument.text());

            // An empty time zone keeps the one the server already has, so the save then changes
            // only the password fields.
            if (timeZone.isEmpty()) {
                timeZone = jsonObject.getString("timezone");
            }

            // Each loaded value is sent back as it came so that saving does not reset it. A key
            // missing from the load response throws JSONException and the save is skipped. The
            // three unit values are joined with commas, so "a", "b" and "c" become "a,b,c".
            changePswdDocument = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "save_user_settings")
                    .data("sms_gateway", jsonObject.getString("sms_gateway"))
                    .data("sms_gateway_type", jsonObject.getString("sms_gateway_type"))
                    .data("sms_gateway_url", jsonObject.getString("sms_gateway_url"))
                    .data("sms_gateway_identifier", jsonObject.getString("sms_gateway_identifier"))
                    .data("chat_notify", jsonObject.getString("chat_notify"))
                    .data("map_sp", jsonObject.getString("map_sp"))
                    .data("map_is", jsonObject.getString("map_is"))
                    .data("map_rc", jsonObject.getString("map_rc"))
                    .data("map_rhc", jsonObject.getString("map_rhc"))
                    .data("groups_collapsed", jsonObject.getJSONObject("groups_collapsed").toString())
                    .data("od", jsonObject.getString("od"))
                    .data("ohc", jsonObject.getJSONObject("ohc").toString())
                    .data("language", jsonObject.getString("language"))
                    .data("units", jsonObject.getString("unit_distance") + "," + jsonObject.getString("unit_capacity") + "," + jsonObject.getString("unit_temperature"))
                    .data("currency", jsonObject.getString("currency"))
                    .data("timezone", timeZone)
                    .data("dst", jsonObject.getString("dst"))
                    .data("dst_start", jsonObject.getString("dst_start"))
                    .data("dst_end", jsonObject.getString("dst_end"))
                    .data("info", jsonObject.getJSONObject("info").toString())
                    .data("old_password", oldPswd)
                    .data("new_password", newPswd)
                    .ignoreContentType(true)
                    .post();


        } catch (IOException e) {
            e.printStackTrace();
            output = "Internet Error";
        } catch (JSONException e) {
            e.printStackTrace();
            output = "Parsing error";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (!output.isEmpty()) {
            onSettingsChanged.settingsChangedFailed(output);
        } else {
            // With a non-empty old password the save response text is passed on; otherwise the
            // empty output string is.
            if (!oldPswd.isEmpty()) {
                onSettingsChanged.settingsChangedSuccessfully(changePswdDocument.text());
            } else {
                onSettingsChanged.settingsChangedSuccessfully(output);
            }
        }

    }
}
