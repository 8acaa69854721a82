/*
 * Checks the per-vehicle report screens against the test server: mileage and engine hours,
 * sensor-on time, fuel fillings, the dashboard tiles, generated reports and a 30-day mileage
 * series. Each screen starts from an intent built by vehicle(), which opens the hub first and
 * carries the vehicle's imei and name. KmSummaryActivity and LogicSummaryActivity also take a
 * "from" extra that chooses what they compute. Results arrive asynchronously, so the tests wait on
 * a view's text or adapter. pick() selects spinner entries by their label.
 */
package com.zalderex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.activities.DocumentActivity;
import com.zalderex.track.activities.FuelSummaryActivity;
import com.zalderex.track.activities.KmSummaryActivity;
import com.zalderex.track.activities.LogicSummaryActivity;
import com.zalderex.track.activities.ReportsActivity;
import com.zalderex.track.asyncktask.MilageGraphGenerator;
import com.zalderex.track.callbacks.OnDataGenerated;
import com.zalderex.track.mvp.info.Info;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

public class ReportsJobsTest extends AppTest {

    /**
     * Opens the hub and drops it, so the screen starts from the state the hub leaves behind. The
     * intent carries the "imei" and "name" extras that every report screen reads.
     */
    private static Intent vehicle(Class<?> screen, String imei, String name) {
        hub();
        return new Intent(Application.getApp(), screen).putExtra("imei", imei).putExtra("name", name);
    }

    private static String shown(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void mileageAndEngineHoursForTodayYesterdayAndARange() {
        // With "from" set to "km_summary" this screen shows mileage; the same screen with
        // "engine_hours" below shows engine time.
        KmSummaryActivity km = start(KmSummaryActivity.class, vehicle(KmSummaryActivity.class, TRUCK, "TRUCK 11").putExtra("from", "km_summary"));
        // The pattern requires two decimals and the unit, as in "12.34 km".
        await("yesterday's mileage", () -> shown(km, R.id.kms_yesterday).matches("\\d+\\.\\d\\d km"));
        km.findViewById(R.id.reset_kn_text_view).performClick();
        // The custom button runs the range currently set on the screen.
        km.findViewById(R.id.custom_km_btn).performClick();
        await("the range's mileage", () -> shown(km, R.id.custom_km_text_view).matches("\\d+\\.\\d\\d km"));

        KmSummaryActivity hours = start(KmSummaryActivity.class, new Intent(km, KmSummaryActivity.class)
                .putExtra("imei", TRUCK).putExtra("name", "TRUCK 11").putExtra("from", "engine_hours"));
        // Engine time has the shape "3 h 5 min" instead of kilometres.
        await("yesterday's engine hours", () -> shown(hours, R.id.kms_yesterday).matches("\\d+ h \\d+ min"));
    }

    @Test
    public void failedReportRequestsAreShownAsErrors() {
        Intent intent = vehicle(KmSummaryActivity.class, TRUCK, "TRUCK 11").putExtra("from", "km_summary");
        // From here on, requests to the reports endpoint fail, so both screens below see a failed
        // connection.
        server.failing("/func/fn_reports.gen.php");
        KmSummaryActivity km = start(KmSummaryActivity.class, intent);
        // The failure is shown as a toast, and the today field falls back to the no-data string.
        await("the mileage error", () -> "Failed to connect to Server.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(km.getString(R.string.no_data), shown(km, R.id.kms_today));

        // Cleared so the first screen's toast cannot satisfy the next wait.
        ShadowToast.reset();
        // "list" names the sensors whose on-time is totalled, here only Ignition.
        LogicSummaryActivity logic = start(LogicSummaryActivity.class, new Intent(km, LogicSummaryActivity.class).putExtra("imei", TRUCK)
                .putExtra("name", "TRUCK 11").putExtra("from", "logic").putExtra("list", new ArrayList<>(Arrays.asList("Ignition"))));
        await("the sensor time error", () -> "Failed to connect to Server.".equals(ShadowToast.getTextOfLatestToast()));
        await("no sensor time today", () -> logic.getString(R.string.no_data).equals(shown(logic, R.id.kms_today)));
    }

    @Test
    public void calibratedValueAboveTheTableIsTheLastPointsValue() throws Exception {
        // The calibration maps raw x to y at three points: 0 to 0, 10 to 100 and 20 to 150.
        JSONObject sensor = new JSONObject().put("name", "Temperature").put("param", "io1").put("formula", "").put("dictionary", new JSONArray())
                .put("calibration", new JSONArray().put(new JSONObject().put("x", 0).put("y", 0))
                        .put(new JSONObject().put("x", 10).put("y", 100)).put(new JSONObject().put("x", 20).put("y", 150)));
        // The reading's parameter object comes after seven zero entries and gives io1 the raw
        // value 30.
        JSONArray reading = new JSONArray("[0,0,0,0,0,0,0]").put(new JSONObject().put("io1", 30));
        // 30 lies beyond the last point at x 20, so the value is that point's y, 150. Extending
        // the last segment's slope of 5 per unit would give 200 instead.
        assertEquals("150", com.zalderex.track.helpers.Helper.getSensorValueForResultTypeValue(sensor, reading));
    }

    @Test
    public void sensorOnTimeWhileOnNowAndInsideARangeThatStartsMidDrive() throws Exception {
        // the truck drives all day from midnight: its ignition is on now
        server.drives(TRUCK, "00:00", "23:59");
        Intent intent = vehicle(LogicSummaryActivity.class, TRUCK, "TRUCK 11").putExtra("from", "logic")
                .putExtra("list", new ArrayList<>(Arrays.asList("Ignition", "Door")));
        LogicSummaryActivity logic = start(LogicSummaryActivity.class, intent);
        // Today's time reads in hours, as in "14 H ...", because the ignition has been on since
        // midnight.
        await("today's ignition time", () -> shown(logic, R.id.kms_today).matches("\\d+ H.*"));

        // from 09:40 to 16:00 the ignition is on throughout: the range's own 6 h 20 min
        String yesterday = LocalDate.now().minusDays(1).toString();
        ((TextView) logic.findViewById(R.id.date_range_text_view)).setText(yesterday + " to " + yesterday);
        ((TextView) logic.findViewById(R.id.time_range_text_view)).setText("09:40:00 to 16:00:00");
        logic.findViewById(R.id.custom_km_btn).performClick();
        // 16:00 minus 09:40 is 6 h 20 min. The drive began before 09:40, so time before the range
        // must not be counted.
        await("the range's ignition time", () -> shown(logic, R.id.custom_km_text_view).startsWith("6 H 20 M"));
    }

    @Test
    public void fuelFillingsAndThefts() {
        FuelSummaryActivity fuel = start(FuelSummaryActivity.class, vehicle(FuelSummaryActivity.class, TRUCK, "TRUCK 11"));
        Spinner types = fuel.findViewById(R.id.report_type_spinner);
        // Two report types and a hidden progress bar together mark the end of the first load.
        await("the first load", () -> types.getCount() == 2 && fuel.findViewById(R.id.report_progressBar).getVisibility() == View.GONE);
        pick(fuel.findViewById(R.id.filter_spinner), "Yesterday");
        // Generates the report for Yesterday, the filter picked just above.
        fuel.findViewById(R.id.gen_fab).performClick();
        RecyclerView list = fuel.findViewById(R.id.recycler_view);
        await("the fillings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View row = rows(list).get(0);
        // The first row is a filling of 80.0 litres.
        assertTrue(text(row, R.id.change).contains("80.0 l"));

        // Tapping the row's address opens a map query for the place of the filling.
        row.findViewById(R.id.address).performClick();
        Intent map = shadowOf(fuel).getNextStartedActivity();
        assertTrue(map.getDataString().startsWith("http://maps.google.com/maps?q="));
    }

    @Test
    public void dashboardTilesAndNoDataForAnEmptyRange() {
        Info info = start(Info.class, vehicle(Info.class, TRUCK, "TRUCK 11"));
        ((Spinner) info.findViewById(R.id.filter_spinner)).setSelection(2);
        RecyclerView tiles = info.findViewById(R.id.info_RecyclerView);
        await("the tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 10);
        // Row 2 of the tiles is Route length.
        assertEquals("Route length", text(rows(tiles).get(2), R.id.nameEditText));

        // CAR 14 has no data for the range, so the empty-state text is shown and made visible.
        Info offline = start(Info.class, new Intent(info, Info.class).putExtra("imei", CAR).putExtra("name", "CAR 14"));
        await("no data", () -> shown(offline, R.id.textView).equals("No Data Found, Try Changing Filter"));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.textView).getVisibility());
    }

    /**
     * Selects the item whose toString equals the label. With duplicate labels the last match wins;
     * with no match the selection stays as it was.
     */
    private static void pick(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(label)) spinner.setSelection(i);
        // No time passes, but work queued by the selection runs before the caller goes on.
        passSeconds(0);
    }

    @Test
    public void reportsOpenAsPagesOrAreSavedAsFiles() throws Exception {
        ReportsActivity reports = start(ReportsActivity.class, vehicle(ReportsActivity.class, TRUCK, "TRUCK 11"));
        Spinner types = reports.findViewById(R.id.report_type_spinner);
        // A count of 30 shows that the report names have loaded.
        await("the report names", () -> types.getCount() == 30);
        pick(types, "General information");
        pick(reports.findViewById(R.id.filter_spinner), "Yesterday");

        reports.findViewById(R.id.gen_fab).performClick();
        Intent page = await("the page", () -> {
            Intent next = shadowOf(reports).getNextStartedActivity();
            // Started intents are skipped until one targets DocumentActivity, the screen that
            // shows the generated page.
            return next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(DocumentActivity.class.getName()) ? null : next;
        });
        DocumentActivity document = start(DocumentActivity.class, page);
        // The report's HTML, loaded into the web view, contains the Route length row.
        assertTrue(shadowOf((android.webkit.WebView) document.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Route length"));

        pick(types, "Driver behavior RAG (by driver)");
        // This report is downloaded as a PDF instead of being shown as a page.
        reports.findViewById(R.id.down_pdf_fab).performClick();
        Intent chooser = await("the chooser", () -> {
            Intent next = shadowOf(reports).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        });
        // any viewer of PDF files is offered, not only those that open web links
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCategories());
        // The file is saved in a folder named after the app, under the app-specific Downloads
        // directory.
        File folder = new File(reports.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), reports.getString(R.string.app_name));
        File[] saved = folder.listFiles((dir, name) -> name.endsWith(".pdf"));
        // Exactly one PDF is saved, named with the rag_driver prefix of the report chosen above.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("gps_report_rag_driver_"));
        // The first four bytes are the PDF signature "%PDF", so the saved file is a real PDF and
        // not an error page.
        assertEquals("%PDF", new String(Files.readAllBytes(saved[0].toPath()), 0, 4));
        // A single notification announces the saved file.
        assertEquals(1, shadowOf(reports.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void mileageSeriesOfTheLast30Days() {
        hub();
        // A one-element array lets the anonymous callback store its result in a final local.
        JSONArray[] days = {null};
        new MilageGraphGenerator(TRUCK, new OnDataGenerated() {
            @Override
            public void showData(JSONArray jsonArray) {
            }

            @Override
            public void finalData(JSONArray jsonArray) {
                days[0] = jsonArray;
            }
        }).execute();
        JSONArray series = await("the series", () -> days[0]);
        // Thirty entries, one per day. The last one, index 29, must give TOTAL_KM with two
        // decimals, as in "42.10".
        assertEquals(30, series.length());
        assertTrue(series.optJSONObject(29).optString("TOTAL_KM").matches("\\d+\\.\\d\\d"));
    }
}
