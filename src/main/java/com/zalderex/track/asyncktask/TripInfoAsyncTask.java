/*
 * Builds the list of drives for one device and period from the server's drives_stops report and
 * delivers it as a JSONArray to an OnTripInfoAsyncFinishedListener. onPreExecute creates the
 * LoginSettings whose cookies both requests use, and AsyncTask runs it before doInBackground.
 * doInBackground makes two POSTs and turns the rows of the returned HTML table into JSON objects.
 * It records failure only in the output field, which onPostExecute reads on the main thread.
 */
package com.zalderex.track.asyncktask;

import android.os.AsyncTask;

import com.zalderex.track.Application;
import com.zalderex.track.callbacks.OnTripInfoAsyncFinishedListener;
import com.zalderex.track.helpers.AppConfig;
import com.zalderex.track.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TripInfoAsyncTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "TripInfoAsyncTask";
    private LoginSettings loginSettings;
    private OnTripInfoAsyncFinishedListener listener;
    /**
     * An empty string means success; any caught exception sets it to "error", which leads to
     * onError("").
     */
    private String output = "";
    /**
     * Stays null if the failure happens before the array is created, but in that case onError is
     * called instead.
     */
    private JSONArray fullTripJsonArray;

    public TripInfoAsyncTask(OnTripInfoAsyncFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // Arguments are imei, report start, report end and stop duration, in that order; the
            // whole text of this HTML report is posted again below.
            Document document = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", "status,start,end,duration,move_duration,stop_duration,route_length,top_speed,avg_speed,fuel_consumption,fuel_cost,engine_work,engine_idle")
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", "html")
                    .data("imei", strings[0])
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "true")
                    .data("show_coordinates", "false")
                    .data("speed_limit", "")
                    .data("stop_duration", strings[3])
                    .data("type", "drives_stops")
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .maxBodySize(10485760)
                    .post();
            // Posts the first report's text as the content for fn_saveas and parses the reply,
            // which holds the table read below. The body is capped at 10485760 bytes and the
            // timeout is 3600000 ms.
            Document htmlDocument = Jsoup.connect(AppConfig.BASE_URL + "/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", document.text())
                    .maxBodySize(10485760)
                    .timeout(3600000)
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .post();

            fullTripJsonArray = new JSONArray();
            // nth-child counts rows from 1, and the loop starts at 3, so the first two rows never
            // become drives. The bound is inclusive, and the row count is queried again on every
            // pass.
            for (int i = 3; i <= htmlDocument.select("body > table.report > tbody > tr").size(); i++) {
                Elements element = htmlDocument.select("body > table.report > tbody > tr:nth-child(" + i + ")");
                JSONObject jsonObject;
                // Only a row whose first cell is exactly Stopped is skipped; any other row is
                // taken as a drive, and its cells 2 to 9 are copied in order.
                if (!(element.select("td:nth-child(1)").text().equals("Stopped"))) {
                    jsonObject = new JSONObject();
                    jsonObject.put("start", element.select("td:nth-child(2)").text());
                    jsonObject.put("end", element.select("td:nth-child(3)").text());
                    jsonObject.put("duration", element.select("td:nth-child(4)").text());
                    jsonObject.put("length", element.select("td:nth-child(5)").text());
                    jsonObject.put("top_speed", element.select("td:nth-child(6)").text());
                    jsonObject.put("avg_speed", element.select("td:nth-child(7)").text());
                    jsonObject.put("fuel_consumption", element.select("td:nth-child(8)").text());
                    jsonObject.put("fuel_cost", element.select("td:nth-child(9)").text());

                    // Start and end locations come from the stop rows before and after this drive
                    int j = i - 1;
                    int k = i + 1;

                    // Example: in a table of 6 rows, a drive at row 4 takes start_location from
                    // cell 5 of row 3 and end_location from row 5. A drive at row 3 gets an empty
                    // start, and one at row 6 gets an empty end.
                    if (j < 3)
                        jsonObject.put("start_location", "");
                    else {
                        jsonObject.put("start_location", htmlDocument.select("body > table.report > tbody > tr:nth-child(" + j + ") > td:nth-child(5)").text());
                    }
                    if (i != htmlDocument.select("body > table.report > tbody > tr").size())
                        jsonObject.put("end_location", htmlDocument.select("body > table.report > tbody > tr:nth-child(" + k + ") > td:nth-child(5)").text());
                    else
                        jsonObject.put("end_location", "");

                    fullTripJsonArray.put(jsonObject);
                }
            }

        } catch (IOException e) {
            output = "error";
            e.printStackTrace();
        } catch (JSONException e) {
            output = "error";
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (output.isEmpty())
            listener.onSuccess(fullTripJsonArray);
        else
            listener.onError("");
    }
}
