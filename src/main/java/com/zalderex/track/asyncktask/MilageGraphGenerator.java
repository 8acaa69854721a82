/*
 * Builds a per-day distance series for one device over 30 consecutive days by sending one report
 * request per day. Each successfully decoded value is appended to a shared JSONArray. That same
 * array is passed to OnDataGenerated.showData after every successful day, from the background
 * thread, and to finalData once in onPostExecute on the UI thread.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnDataGenerated;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MilageGraphGenerator extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MilageGraphGenerator";
    private final OnDataGenerated onDataGenerated;
    private final String imei;
    private LoginSettings loginSettings;
    private JSONArray jsonArray;

    public MilageGraphGenerator(String imei, OnDataGenerated onDataGenerated) {
        this.imei = imei;
        this.onDataGenerated = onDataGenerated;
        // The same settings object supplies the cookies for all 30 requests.
        this.loginSettings = new LoginSettings(Application.getApp());
        this.jsonArray = new JSONArray();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected Boolean doInBackground(Void... voids) {
        // i runs from 0 to 29 and newDay from 30 down to 1. The offsets passed to Helper.addDays
        // are therefore -31 and -30 for i = 0 and -2 and -1 for i = 29, so each window is one day
        // wide and later iterations sit closer to the current date.
        for (int i = 0 ; i < 30 ; i++){
            int newDay = 30 - i;
            String start_date = Helper.addDays(Calendar.getInstance().getTime() , -(newDay + 1));
            String end_date = Helper.addDays(Calendar.getInstance().getTime() , -(newDay));



            try {
                Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                        .data("cmd", "report")
                        .data("data_items", "route_length")
                        .data("dtf", start_date + " 00:00:00")
                        .data("dtt", end_date + " 00:00:00")
                        .data("format", "html")
                        .data("imei", imei)
                        .data("name", "")
                        .data("sensor_names", "")
                        .data("show_addresses", "false")
                        .data("show_coordinates", "true")
                        .data("speed_limit", "")
                        .data("stop_duration", "300")
                        .data("type", "general")
                        .data("zone_ids","")
                        .data("zones_addresses", "false")
                        .ignoreContentType(true)
                        .cookies(loginSettings.getCookie_var())
                        .maxBodySize(0)
                        .timeout(600000)
                        .post();

                // The report body arrives Base64-encoded
                String total_km = document.text();
                byte[] decodedBytes = Base64.decode(total_km, Base64.DEFAULT);
                // The decoded bytes are read as UTF-8 and parsed as HTML. The second cell of the
                // sixth table is then stripped of " km", so "12.5 km" becomes "12.5". A missing
                // cell yields an empty string.
                total_km = Jsoup.parse(new String (decodedBytes, StandardCharsets.UTF_8)).select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)").text().replace(" km","");

                try {
                    JSONObject jsonObject = new JSONObject();
                    // DAY holds the loop index rather than a date, so 0 is the earliest window.
                    // TOTAL_KM is stored as a string.
                    jsonObject.put("DAY" , i);
                    jsonObject.put("TOTAL_KM" , total_km);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This is called on the background thread with the same growing array each time,
                // so listeners see partial data after every successful day.
                onDataGenerated.showData(jsonArray);

            }catch (IOException | IllegalArgumentException e){
                // A failed day, or a reply that is not Base64, is skipped, so the array can hold
                // fewer than 30 entries and DAY values can have gaps.
                e.printStackTrace();
            }

        }
        // The Boolean result is always null, and onPostExecute does not use it.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        onDataGenerated.finalData(jsonArray);
    }
}
