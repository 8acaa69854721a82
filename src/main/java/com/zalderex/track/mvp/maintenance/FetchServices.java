/*
 * Downloads the maintenance list in the background and keeps its "rows" array in a field. It then
 * hands that array, or an error signal, to OnServiceLoaded on the main thread. doInBackground
 * writes the field before onPostExecute reads it.
 */
package com.zalderex.track.mvp.maintenance;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

class FetchServices extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchServices";
    private OnServiceLoaded onServiceLoaded;

    /**
     * Starts empty and is reset to empty when the reply has no "rows", so showServices never
     * receives null.
     */
    private JSONArray jsonArray = new JSONArray();

    public FetchServices(OnServiceLoaded onServiceLoaded) {
        this.onServiceLoaded = onServiceLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            String body = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_maintenance.php?cmd=load_maintenance_list&_search=false&nd=1563595191107&rows=500&page=1&sidx=gs_objects.name&sord=asc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .method(Connection.Method.GET)
                    .execute().body();

            jsonArray = new JSONObject(body).optJSONArray("rows");

            if (jsonArray == null) jsonArray = new JSONArray();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // On failure showError is called instead.
        if (aBoolean){
            onServiceLoaded.showServices(jsonArray);
        } else {
            onServiceLoaded.showError();
        }
    }
}
