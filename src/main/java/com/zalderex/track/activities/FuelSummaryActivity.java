/*
 * Lets the user choose a date range, a time range and a fuel report type, fetches that report as
 * an HTML document through FuelDataAsync, and lists its table rows as FuelModel items in a
 * RecyclerView. In onCreate, the views are wired up first, and then FetchLanguage runs. When it
 * succeeds, it stores jsonObject, fills the report type spinner and calls setPreData for a first
 * fetch. Both setPreData and the floating button go through fab_init, which turns the text shown
 * in the range views into the dtf, dtt, report_type_value and data_items fields used by the
 * request. The date and time pickers run as start-then-end chains and write the text that fab_init
 * later slices.
 */
package com.zalderex.track.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.adapters.FuelAdapter;
import com.zalderex.track.asyncktask.FetchLanguage;
import com.zalderex.track.asyncktask.FuelDataAsync;
import com.zalderex.track.callbacks.OnDataFuelLoaded;
import com.zalderex.track.callbacks.OnLanguageFetched;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.DatesModel;
import com.zalderex.track.model.FuelModel;
import com.zalderex.track.sharedPrefs.SettingsPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FuelSummaryActivity extends AppCompatActivity {

    private Spinner data_type_spinner;
    private ProgressBar progressBar;
    private TextView dateRangeTextView, timeRangeTextView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<FuelAdapter.ViewHolder> adapter;
    private String coordinatesString = "false";
    private String addressString = "false";
    private String zonesString = "false";
    String stops = "30";
    private String report_type_value;
    private String imei;
    private String dtt;
    private String dtf;
    private String start_time = "", end_time = "", start_date = "", end_date = "";
    private String data_items;
    private DecimalFormat mFormat;
    private List<FuelModel> fuelModels;
    private SettingsPrefs settingsPrefs;
    private Context context;
    private static final String TAG = "FuelSummaryActivity";
    JSONObject jsonObject;
    String sensor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that view inflation for this activity can be
        // intercepted by its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_summary);
        // The status and navigation bar colours need Lollipop or later, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to have any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The device identifier from the intent is passed as the first argument of every
        // FuelDataAsync request.
        imei = getIntent().getStringExtra("imei");
        fuelModels = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // The "00" pattern pads picker values to two digits, so 7 becomes "07", which keeps the
        // date and time strings at the fixed lengths that fab_init slices.
        mFormat = new DecimalFormat("00");

        context = FuelSummaryActivity.this;
        settingsPrefs = new SettingsPrefs(context);
        Helper.isStoragePermissionGranted(context);
        data_type_spinner = findViewById(R.id.report_type_spinner);
        progressBar = findViewById(R.id.report_progressBar);
        LinearLayout dateRangeLayout = findViewById(R.id.date_rangebutton);

        LinearLayout timeRangeLayout = findViewById(R.id.time_rangebutton);

        dateRangeTextView = findViewById(R.id.date_range_text_view);

        timeRangeTextView = findViewById(R.id.time_range_text_view);

        FloatingActionButton genFab = findViewById(R.id.gen_fab);

        recyclerView = findViewById(R.id.recycler_view);

        Spinner filterSpinner = findViewById(R.id.filter_spinner);

        filterSpinner.setSelection(5, true);
        // Choosing a preset replaces both range texts with the dates and times that
        // Helper.getFilteredDates returns for that position, so a preset overrides anything set
        // with the pickers.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DatesModel datesModel = Helper.getFilteredDates(position);
                dateRangeTextView.setText(String.format("%s to %s", datesModel.getStartDate(), datesModel.getEndDate()));
                timeRangeTextView.setText(String.format("%s to %s", datesModel.getStartTime(), datesModel.getEndTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dateRangeLayout.setOnClickListener(v -> showStartDateDialog());
        timeRangeLayout.setOnClickListener(v -> showStartTimeDialog());
        // The default range runs from today to tomorrow.
        dateRangeTextView.setText(String.format("%s to %s", Helper.addDays(calendar.getTime(), 0), Helper.addDays(calendar.getTime(), 1)));
        // When the default time text contains "Time", fab_init rejects it until the user picks a
        // time range.
        timeRangeTextView.setText(R.string.default_time);
        // A new request is only started when fab_init has built the range and report type;
        // otherwise fab_init has already shown a toast or logged the error.
        genFab.setOnClickListener(v -> {
            if (fab_init()) {
                progressBar.setVisibility(View.VISIBLE);
                // FuelDataAsync receives its arguments in a fixed order: device id, start, end,
                // data items, the literal "custom" and the report type.
                new FuelDataAsync(new OnDataFuelLoaded() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onSuccess(Document document) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The list is cleared before parsing, so a new result replaces the
                            // previous one instead of adding to it.
                            fuelModels.clear();
                            // If the document has no table with class "report", first() returns
                            // null and the select call throws a NullPointerException, which the
                            // catch turns into the "No Data Found" toast.
                            Elements elements = document.select("table.report").first().select("tr");
                            // Parsing starts at row 1 so that row 0, the header row, is skipped.
                            for (int i = 1; i < elements.size(); i++) {
                                Elements element = elements.get(i).select("td");
                                // Cell 1 supplies both the href of its link and its visible text;
                                // cells 0, 2, 3 and 4 supply text, and the current report type is
                                // attached to each model.
                                FuelModel fuelModel = new FuelModel(element.get(0).select("td").text(),
                                        element.get(1).select("td > a").attr("href"),
                                        element.get(1).select("td").text(),
                                        element.get(2).select("td").text(), element.get(3).select("td").text(), element.get(4).select("td").text(), report_type_value);
                                fuelModels.add(fuelModel);
                            }
                            // A new adapter is built on every load rather than notifying the old
                            // one.
                            adapter = new FuelAdapter(fuelModels, getApplicationContext());
                            recyclerView.setAdapter(adapter);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(FuelSummaryActivity.this);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setVisibility(View.VISIBLE);
                        } catch (NullPointerException e) {
                            recyclerView.setVisibility(View.GONE);
                            Toast.makeText(context, "No Data Found!!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String e) {
                        Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, dtf, dtt, data_items, "custom", report_type_value);
            }
        });


        // The report type spinner is only filled after the language JSON arrives, and fab_init
        // needs both that adapter and jsonObject, so no report can be fetched before this callback
        // succeeds.
        new FetchLanguage(new OnLanguageFetched() {
            @Override
            public void languageFetched(String s) {
                try {
                    jsonObject = new JSONObject(s);
                    // These labels must match exactly the strings compared in fab_init, which maps
                    // them to "fuelfillings" and "fuelthefts".
                    String[] arraySpinner = new String[]{
                            "Fuel Fillings", "Fuel Theft"
                    };
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, arraySpinner);

                    spinnerAdapter.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);
                    data_type_spinner.setAdapter(spinnerAdapter);
                    setPreData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void failed() {
                progressBar.setVisibility(View.GONE);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the report once, automatically, using the default range text set in onCreate; it
     * repeats the button handler's parsing exactly, so a change to one parser should be made in
     * both.
     */
    void setPreData() {
        if (fab_init()) {
            progressBar.setVisibility(View.VISIBLE);
            new FuelDataAsync(new OnDataFuelLoaded() {
                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public void onSuccess(Document document) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        fuelModels.clear();
                        Elements elements = document.select("table.report").first().select("tr");
                        for (int i = 1; i < elements.size(); i++) {
                            Elements element = elements.get(i).select("td");
                            FuelModel fuelModel = new FuelModel(element.get(0).select("td").text(),
                                    element.get(1).select("td > a").attr("href"),
                                    element.get(1).select("td").text(),
                                    element.get(2).select("td").text(), element.get(3).select("td").text(), element.get(4).select("td").text(), report_type_value);
                            fuelModels.add(fuelModel);
                        }
                        adapter = new FuelAdapter(fuelModels, getApplicationContext());
                        recyclerView.setAdapter(adapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(FuelSummaryActivity.this);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setVisibility(View.VISIBLE);
                    } catch (NullPointerException e) {
                        recyclerView.setVisibility(View.GONE);
                        Toast.makeText(context, "No Data Found!!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String e) {
                    Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, dtf, dtt, data_items, "custom", report_type_value);
        }
    }

    /**
     * Returns true only after dtf, dtt and the report fields are set, and false when the range
     * still shows a placeholder or any step throws. The slicing assumes the date text reads
     * "yyyy-MM-dd to yyyy-MM-dd" and the time text reads "HH:mm:ss to HH:mm:ss".
     */
    private boolean fab_init() {
        try {
            if (dateRangeTextView.getText().toString().contains("Date") || timeRangeTextView.getText().toString().contains("Time")) {
                Toast.makeText(context, "Please Set Date and Time", Toast.LENGTH_LONG).show();
                return false;
            }
            String dt = dateRangeTextView.getText().toString();
            String time = timeRangeTextView.getText().toString();
            // The start date is the first 10 characters, and the start time is the first 8
            // characters, for example "08:30:00" from "08:30:00 to 17:45:00".
            dtf = dt.substring(0, 10) + " " + time.substring(0, 8);
            // The end date starts at index 14 (10 date characters plus " to "), and the end time
            // starts at index 12 (8 plus 4), so the example above gives "17:45:00".
            dtt = dt.substring(14) + " " + time.substring(12);
            // If jsonObject is still null, this line throws, and the catch makes fab_init return
            // false.
            Log.i("ReportName", jsonObject.toString());
            // If the selection matches neither label, report_type_value and data_items keep their
            // previous values, and the method still returns true.
            if (data_type_spinner.getSelectedItem().toString().equals("Fuel Fillings")) {
                report_type_value = "fuelfillings";
                data_items = Helper.getDataItem(report_type_value);
            } else if (data_type_spinner.getSelectedItem().toString().equals("Fuel Theft")) {
                report_type_value = "fuelthefts";
                data_items = Helper.getDataItem(report_type_value);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Builds a high-importance notification whose tap opens the given intent once, and uses the
     * stored unique number as both the PendingIntent request code and the notification id.
     */
    void createNotification(Intent intent, String report_generated) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, settingsPrefs.getUNIQUE_NUMBER(), intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel mChannel;
        // Notification channels exist only on Android O and later; on those versions the builder's
        // channel id must match the channel registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(getString(R.string.channel_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            if (mNotifyMgr != null)
                mNotifyMgr.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getString(R.string.channel_name))
                .setSmallIcon(R.drawable.logo_colored)
                .setContentTitle("Report Generated")
                .setContentText(report_generated)
                .setContentIntent(resultPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{0, 100, 1000})
                .setAutoCancel(true);
        if (mNotifyMgr != null)
            mNotifyMgr.notify(settingsPrefs.getUNIQUE_NUMBER(), builder.build());
        // The counter is advanced after posting, so the next notification gets a new id and does
        // not replace this one.
        settingsPrefs.setUNIQUE_NUMBER(settingsPrefs.getUNIQUE_NUMBER() + 1);
        Toast.makeText(context, "Data Downloaded.", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1, the activity closes when the first permission in the result is
        // denied.
        if (requestCode == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    /**
     * Starts the time chain: the end picker opens only after a start time is set, and the range
     * text changes only when the end time is chosen.
     */
    private void showStartTimeDialog() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // Seconds from the picker are dropped; only the hour and minute are kept,
                        // each as two digits.
                        start_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                        showEndTimeDialog();
                    }
                }, true);
        timePickerDialog.show(getSupportFragmentManager(), "start_time");
    }

    private void showEndTimeDialog() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        end_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                        // ":00" is appended to both times so that each part is 8 characters long,
                        // matching the offsets in fab_init.
                        timeRangeTextView.setText(String.format("%s:00 to %s:00", start_time, end_time));
                    }
                }, true);
        timePickerDialog.show(getSupportFragmentManager(), "end_time");
    }

    /**
     * Starts the date chain the same way; if the end picker is dismissed, start_date is updated
     * but the shown range keeps its old text.
     */
    private void showStartDateDialog() {

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    // The picker's month is zero-based, so 1 is added; a picked month index of 0
                    // is written as "01".
                    start_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                    showEndDateDialog();
                });
        datePickerDialog.show(getSupportFragmentManager(), "start");
    }

    private void showEndDateDialog() {

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    end_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                    // This writes the "yyyy-MM-dd to yyyy-MM-dd" text that fab_init later splits
                    // at indexes 10 and 14.
                    dateRangeTextView.setText(String.format("%s to %s", start_date, end_date));
                });

        datePickerDialog.show(getSupportFragmentManager(), "end");
    }
}
