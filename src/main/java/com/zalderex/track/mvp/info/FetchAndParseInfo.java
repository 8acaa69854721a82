/*
 * Runs one report request off the main thread and turns the reply into a list of title and value
 * pairs for OnInfoDataLoad. onPreExecute asks the listener to show progress, doInBackground posts
 * the report form with the stored login cookies, Base64-decodes the reply and reads the rows of
 * one HTML table, and onPostExecute hands the list back. The list field is filled on the worker
 * thread and read in onPostExecute, which AsyncTask runs after doInBackground returns. An
 * AsyncTask runs only once, so each load needs a new instance.
 */
package com.zalderex.track.mvp.info;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zalderex.track.Application;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressWarnings("ALL")
class FetchAndParseInfo extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchAndParseInfo";
    private final String name;
    private final String imei;
    private final String dtf;
    private final String dtt;
    private OnInfoDataLoad onInfoDataLoad;
    /**
     * Read only for its cookie map, which is attached to the report request.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    /**
     * Starts empty so onPostExecute has a list to pass even if the request fails before the reset
     * below.
     */
    private List<InfoObjectModel> infoObjectModels = new ArrayList<>();


    public FetchAndParseInfo(String name, String imei, String dtf, String dtt, OnInfoDataLoad onInfoDataLoad) {
        this.name = name;
        this.imei = imei;
        this.dtf = dtf;
        this.dtt = dtt;
        this.onInfoDataLoad = onInfoDataLoad;
        Log.d(TAG, "FetchAndParseInfo() called with: name = [" + name + "], imei = [" + imei + "], dtf = [" + dtf + "], dtt = [" + dtt + "], onInfoDataLoad = [" + onInfoDataLoad + "]");
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onInfoDataLoad.showProgress();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            // maxBodySize(0) removes Jsoup's body size cap and the timeout is 600000 ms, ten
            // minutes, so a large or slow report is not cut off; any network or HTTP error goes to
            // the outer catch and yields false.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", "route_start,route_end,route_length,move_duration," +
                            "stop_duration,stop_count,top_speed,avg_speed,overspeed_count," +
                            "fuel_consumption,avg_fuel_consumption,fuel_cost,engine_work,engine_idle," +
                            "odometer,engine_hours,driver,trailer")
                    .data("dtf", dtf)
                    .data("dtt", dtt)
                    .data("format", "html")
                    .data("imei", imei)
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "false")
                    .data("show_coordinates", "true")
                    .data("speed_limit", "")
                    .data("stop_duration", "1")
                    .data("type", "general")
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(0)
                    .timeout(600000)
                    .post();

            // The report comes back as Base64-encoded HTML
            String output = new String(Base64.decode(document.text(), Base64.DEFAULT), StandardCharsets.UTF_8);

            infoObjectModels = new ArrayList<>();

            // A reply containing Nothing is treated as an empty report, so the list stays empty.
            if (output.contains("Nothing"))
                return false;


            Document doc = Jsoup.parse(output);
            // Label cell of the first row in the sixth child of body; if it is empty the page is
            // treated as having no data.
            String routeStart = doc.select("body > table:nth-child(6) > tbody > tr:nth-child(1) > td:nth-child(1) > strong").text().replace(":","");
            if (routeStart.isEmpty()) {
                return false;
            } else {

                // Walks rows 1 to 18. Rows whose value reads n/a are skipped, but a missing row
                // gives empty strings and is still added. Colons are stripped so a label such as
                // Top speed: matches the adapter's icon cases.
                for (int x = 1; x < 19; x++) {
                    try {
                        String title = doc.select("body > table:nth-child(6) > tbody > tr:nth-child(" + x + ") > td:nth-child(1) > strong").text().replace(":","");
                        String value = doc.select("body > table:nth-child(6) > tbody > tr:nth-child(" + x + ") > td:nth-child(2)").text();
                        if (!value.equals("n/a"))
                            infoObjectModels.add(new InfoObjectModel(title, value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        onInfoDataLoad.hideProgress();
        onInfoDataLoad.showData(infoObjectModels);
        // On failure the list is always empty, so showData clears old rows before showError hides
        // the grid.
        if (!success)
            onInfoDataLoad.showError("No Data Found");
    }
}
