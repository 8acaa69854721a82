/*
 * Builds vehicle reports for the device whose imei comes in the launching intent, in one of three
 * formats: html, pdf or xls. Switches and spinners only record choices in fields. The date and
 * time ranges live as text in two TextViews, filled by the filter spinner, by defaults or by the
 * chained picker dialogs. Each generate button first runs fab_init, which slices those texts into
 * dtf and dtt and maps the chosen report label back to its value. It then starts ReportsAsync and
 * opens the resulting file, and for pdf and xls also posts a notification.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.asyncktask.FetchLanguage;
import com.zalderex.track.asyncktask.ReportsAsync;
import com.zalderex.track.callbacks.OnLanguageFetched;
import com.zalderex.track.callbacks.OnReportGeneratedListener;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.helpers.MapReportTypes;
import com.zalderex.track.model.DatesModel;
import com.zalderex.track.sharedPrefs.SettingsPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report type labels are filled asynchronously from the language JSON, so the report spinner stays
 * empty until FetchLanguage answers.
 */
public class ReportsActivity extends AppCompatActivity {

    private static final String TAG = "ReportsActivity";
    private Context context;
    private Spinner data_type_spinner;
    private Spinner stopsSpinner;
    /**
     * The switch states are kept as the strings "true" or "false" because they are passed to
     * ReportsAsync among its String arguments.
     */
    private String coordinatesString = "false";
    private String addressString = "false";
    private String zonesString = "false";
    private String report_type_value;
    private String dtt;
    private String dtf;
    private String imei;
    private String data_items;
    /**
     * Minimum stop length in minutes as a string, starting at "30" until the stops spinner reports
     * a selection.
     */
    String stops = "30";
    private TextView time_range_text_view;
    private TextView date_range_text_view;
    private String start_time = "";
    private String end_time = "";
    private String start_date = "";
    private String end_date = "";
    private ProgressBar progressBar;
    /**
     * Parsed language data, kept so fab_init can map the selected display label back to its report
     * type value.
     */
    JSONObject jsonObject;

    private SettingsPrefs settingsPrefs;
    /**
     * Pads to two digits, so 7 becomes "07", keeping picked dates and times the fixed width that
     * fab_init's substring offsets expect.
     */
    private DecimalFormat mFormat;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Inflation then passes through ViewPump, so views on this screen get its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        //for status bar color change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag the window does not draw its own system bar backgrounds, and the
            // colour calls below have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);

        final String name = getIntent().getStringExtra("name");

        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        this.imei = getIntent().getStringExtra("imei");
        Calendar calendar = Calendar.getInstance();

        mFormat = new DecimalFormat("00");
        this.context = this;
        this.settingsPrefs = new SettingsPrefs(this.context);
        Helper.isStoragePermissionGranted(this.context);
        progressBar = findViewById(R.id.report_progressBar);


        LinearLayout dateRangeButton = findViewById(R.id.date_rangebutton);
        LinearLayout timeRangeBtn = findViewById(R.id.time_rangebutton);
        date_range_text_view = findViewById(R.id.date_range_text_view);
        time_range_text_view = findViewById(R.id.time_range_text_view);
        this.data_type_spinner = findViewById(R.id.report_type_spinner);
        this.stopsSpinner = findViewById(R.id.stop_spinner);
        FloatingActionButton genFab = findViewById(R.id.gen_fab);
        Switch coordinatesSwitch = findViewById(R.id.show_coordinate_switch);
        Switch addressSwitch = findViewById(R.id.show_address_switch);
        Switch zonesSwitch = findViewById(R.id.zone_switch);

        final Spinner filterSpinner = findViewById(R.id.filter_spinner);
        // Preselects the second filter; its listener then writes that filter's dates and times
        // into both range views.
        filterSpinner.setSelection(1, true);
        FloatingActionButton down_pdf_fab = findViewById(R.id.down_pdf_fab);
        FloatingActionButton down_xls_fab = findViewById(R.id.down_xls_fab);


        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Each filter position yields a ready date and time range, which replaces whatever
                // the pickers set before.
                DatesModel datesModel = Helper.getFilteredDates(position);
                date_range_text_view.setText(String.format("%s to %s",datesModel.getStartDate(),datesModel.getEndDate()));
                time_range_text_view.setText(String.format("%s to %s",datesModel.getStartTime(),datesModel.getEndTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        coordinatesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    coordinatesString = String.valueOf(true);
                } else {
                    coordinatesString = String.valueOf(false);
                }
            }
        });
        addressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addressString = String.valueOf(true);
                } else {
                    addressString = String.valueOf(false);

                }
            }
        });

        zonesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zonesString = String.valueOf(true);
                } else {
                    zonesString = String.valueOf(false);
                }
            }
        });

        dateRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDateDialog();
            }
        });


        timeRangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimeDialog();
            }
        });
        // Default range runs from the current date to one day later, as Helper.addDays formats
        // them; these texts are what fab_init slices if the user changes nothing.
        date_range_text_view.setText(String.format("%s to %s", Helper.addDays(calendar.getTime(), 0), Helper.addDays(calendar.getTime(), 1)));
        time_range_text_view.setText(R.string.default_time);
        genFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // fab_init must succeed first, because it fills dtf, dtt, report_type_value and
                // data_items, which are read right after.
                if (fab_init())
                {
                    String ignition = "";
                    // Only the sensor_graph report sends "ignition" in the ignition argument;
                    // every other type sends an empty string.
                    if (report_type_value.equals("sensor_graph"))
                    {
                        ignition = "ignition";
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    Log.i("ReportName",report_type_value);
                    new ReportsAsync("html", stops, new OnReportGeneratedListener()
                    {
                        @Override
                        public void onError() {

                        }


                        @Override
                        public void onSuccess(File file, String file_name) {
                            progressBar.setVisibility(View.GONE);
                            // The file is exposed as a content URI through the FileProvider
                            // authority, so the viewer can read it without a raw file path.
                            Log.i("onCreates", FileProvider.getUriForFile(context, getString(R.string.fileprovider), file).toString());
                            Intent intent = new Intent(getApplicationContext(), DocumentActivity.class);
                            intent.putExtra("url", FileProvider.getUriForFile(context, getString(R.string.fileprovider), file).toString());
                            startActivity(intent);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data_items, dtf, dtt, imei, ignition, addressString, coordinatesString, report_type_value,zonesString);
                }

            }
        });

        down_pdf_fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (fab_init())
                {
                    String ignition = "";
                    if (report_type_value.equals("sensor_graph"))
                    {
                        ignition = "ignition";
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    new ReportsAsync("pdf", stops, new OnReportGeneratedListener()
                    {
                        @Override
                        public void onError() {

                        }


                        @Override
                        public void onSuccess(File file, String file_name)
                        {
                            progressBar.setVisibility(View.GONE);
                            Intent target = new Intent(Intent.ACTION_VIEW);
                            // NO_HISTORY keeps the viewer out of the back stack, and the read
                            // grant lets the chosen app open the content URI.
                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            target.setDataAndType(FileProvider.getUriForFile(context, getString(R.string.fileprovider), file), "application/pdf");
                            // The chooser intent, not the bare view intent, is also handed to
                            // createNotification, so tapping the notification shows the chooser
                            // again.
                            Intent intent = Intent.createChooser(target, "Open File");
                            startActivity(intent);
                            createNotification(intent, file_name);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data_items, dtf, dtt, imei, ignition, addressString, coordinatesString, report_type_value,zonesString);
                }
            }
        });
        down_xls_fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (fab_init())
                {
                    String ignition = "";
                    if (report_type_value.equals("sensor_graph"))
                    {
                        ignition = "ignition";
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    new ReportsAsync("xls", stops, new OnReportGeneratedListener()
                    {
                        @Override
                        public void onError() {

                        }


                        @Override
                        public void onSuccess(File file, String file_name)
                        {
                            progressBar.setVisibility(View.GONE);
                            Intent target = new Intent(Intent.ACTION_VIEW);
                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            target.setDataAndType(FileProvider.getUriForFile(context, getString(R.string.fileprovider), file), "application/vnd.ms-excel");
                            Intent intent = Intent.createChooser(target, "Open File");
                            startActivity(intent);
                            createNotification(intent, file_name);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data_items, dtf, dtt, imei, ignition, addressString, coordinatesString, report_type_value,zonesString);
                }
            }
        });
        this.stopsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Minimum stop duration in minutes, read from the selected label
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The label text decides the unit: "min" labels keep their digits as minutes, "hr"
                // labels are turned into minutes.
                if (stopsSpinner.getItemAtPosition(position).toString().contains("min"))
                {
                    // Positions 0 to 2 carry a one-digit minute value at index 2, positions 3 to 5
                    // a two-digit one at indices 2 and 3. A label whose characters from index 2
                    // are "15" at position 4 gives stops = "15". A "min" label at position 6 or
                    // later leaves stops unchanged.
                    if (position > -1 && position < 3)
                    {
                        stops = stopsSpinner.getSelectedItem().toString().substring(2, 3);
                    }
                    else if (position > 2 && position < 6)
                    {
                        stops = stopsSpinner.getSelectedItem().toString().substring(2, 4);
                    }
                }
                else if (stopsSpinner.getItemAtPosition(position).toString().contains("hr"))
                {
                    // One digit at index 2 is taken as hours and multiplied by 60, so a digit of 2
                    // gives stops = "120".
                    stops = String.valueOf(Integer.parseInt(stopsSpinner.getSelectedItem().toString().substring(2, 3)) * 60);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        new FetchLanguage(new OnLanguageFetched()
        {
            @Override
            public void languageFetched(String  language)
            {
                try
                {
                    // A JSON parse failure or null types leaves the report spinner without an
                    // adapter. fab_init then fails on getSelectedItem returning null, and no
                    // report starts.
                    jsonObject = new JSONObject(language);
                    String[] types = MapReportTypes.getReportTypes(jsonObject);
                    if (types != null)
                    {
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, types);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        data_type_spinner.setAdapter(spinnerArrayAdapter);

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void failed() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true only when the range texts were sliced and the report type was resolved without
     * any exception; otherwise generation must not start.
     */
    private boolean fab_init()
    {
        boolean state = true;
        try
        {
            // A range text still containing the word "Date" or "Time" counts as not yet chosen.
            if (!date_range_text_view.getText().toString().contains("Date") && !time_range_text_view.getText().toString().contains("Time"))
            {

                String dateRange = date_range_text_view.getText().toString();
                String timeRange = time_range_text_view.getText().toString();
                // The date text is "YYYY-MM-DD to YYYY-MM-DD", so 0..10 is the first date and 14
                // onward, after the 4 characters " to ", is the second. The time text "08:30:00 to
                // 17:45:00" gives "08:30:00" from 0..8 and "17:45:00" from 12 onward. dtf is then
                // the first date, a space and "08:30:00".
                this.dtf = dateRange.substring(0, 10) + " " + timeRange.substring(0, 8);
                this.dtt = dateRange.substring(14) + " " + timeRange.substring(12);
                this.report_type_value = MapReportTypes.getReportTypeValues(jsonObject, this.data_type_spinner.getSelectedItem().toString());
                this.data_items = Helper.getDataItem(this.report_type_value);
            }
            else
            {
                state = false;
                Toast.makeText(this.context, "Please Set Date and Time", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            state = false;
        }
        return state;
    }




    /**
     * The stored unique number serves as both the PendingIntent request code and the notification
     * id, then is incremented. Each report therefore gets its own notification and tap target
     * instead of replacing the last.
     */
    void createNotification(Intent intent, String file_name)
    {
        PendingIntent pIntent = PendingIntent.getActivity(context, settingsPrefs.getUNIQUE_NUMBER(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; re-creating a channel with the same id
        // does not duplicate it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.channel_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            if (mNotificationManager != null)
            {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, getString(R.string.channel_name))
                        .setSmallIcon(R.drawable.logo_colored)
                        .setContentTitle("Report Generated")
                        .setContentText(file_name)
                        .setContentIntent(pIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{0, 100, 1000})
                        .setAutoCancel(true);

        if (mNotificationManager != null)
        {
            mNotificationManager.notify(settingsPrefs.getUNIQUE_NUMBER(), mBuilder.build());
        }
        settingsPrefs.setUNIQUE_NUMBER(settingsPrefs.getUNIQUE_NUMBER() + 1);

        Toast.makeText(context, "Data Downloaded.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A request with code 1 that was denied, or whose results are empty because it was
        // cancelled, closes this screen.
        if (requestCode == 1 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
        {
            finish();
        }
    }



    /**
     * Start and end are picked in sequence; the range text changes only once the end time is set.
     */
    private void showStartTimeDialog()
    {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
            {
                start_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                showEndTimeDialog();
            }
        }, true).show(getSupportFragmentManager(), "start_time");
    }

    private void showEndTimeDialog()
    {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
            {
                end_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                // Seconds are fixed at ":00" so each time is the eight characters fab_init slices,
                // e.g. "08:30:00 to 17:45:00".
                time_range_text_view.setText(String.format("%s:00 to %s:00", start_time, end_time));
            }
        }, true).show(getSupportFragmentManager(), "end_time");
    }

    private void showStartDateDialog()
    {
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                // The picker's month is zero-based, so +1 is needed; month 0 becomes "01".
                start_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                showEndDateDialog();
            }
        }).show(getSupportFragmentManager(), "start");
    }

    /**
     * Runs only after a start date was picked, and writes both dates into the range text together.
     */
    private void showEndDateDialog()
    {
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                end_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                date_range_text_view.setText(String.format("%s to %s",start_date, end_date));
            }
        }).show(getSupportFragmentManager(), "end");
    }

}
