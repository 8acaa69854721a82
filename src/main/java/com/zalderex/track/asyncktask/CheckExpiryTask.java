/*
 * Finds the tracked devices that expire within a week and gives their names to the listener.
 * doInBackground fetches every object's settings with the stored session cookies. It parses each
 * entry into FnSettingsModel and collects the name when Helper.compareDates returns 7 or less for
 * its expiry date. onPostExecute calls the listener only when at least one name was collected.
 */
package com.zalderex.track.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.zalderex.track.callbacks.OnExpiredDevicesCheckedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.FnSettingsModel;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CheckExpiryTask extends AsyncTask<Context, Void, Void> {

    private OnExpiredDevicesCheckedListener onDataLoadedListener;
    private List<String> devices = new ArrayList<>();

    public CheckExpiryTask(OnExpiredDevicesCheckedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected Void doInBackground(Context... contexts) {

        // Only the first context passed to execute is used.
        Map<String, String> cookies = new LoginSettings(contexts[0]).getCookie_var();

        Document document;
        JSONArray jsonArray;
        JSONObject jsonObject;
        try {

            document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_settings.objects.php")
                    .cookies(cookies)
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .post();

            jsonObject = new JSONObject(document.text());
            // Each top-level key names one device entry, and its value is handed to the model as a
            // string.
            jsonArray = jsonObject.names();
            for (int i = 0; i < jsonArray.length(); i++) {
                FnSettingsModel model = new FnSettingsModel(jsonObject.getString(jsonArray.optString(i)));
                long days = Helper.compareDates(model.getObjectExpireDate());
                // The limit includes 7 and every lower result, including zero and negative values.
                if (days <= 7) {
                    devices.add(model.getName());
                }
            }

        } catch (IOException e) {
            // A failure partway through keeps the names already collected, and those are still
            // reported.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(devices.size()>0) {
            // The list text "[A, B]" becomes "A, B": the brackets are stripped and the comma
            // separators are kept.
            onDataLoadedListener.expiredDevicesFound(devices.toString().replace("[","").replace("]",""));
        }
    }

}
