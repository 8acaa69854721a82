/*
 * Shows distance totals, or engine-hour totals when the "from" extra is "engine_hours", for one
 * device over three windows: offsets 0 to 1 and -1 to 0 days from the time the screen opens, plus
 * a range the user picks. onCreate starts two KmAsync loads for the fixed windows at once, each on
 * the thread pool. It wires the date and time buttons to chained picker dialogs that write "start
 * to end" text into two text views. The go button parses those text views back into start and end
 * timestamps and runs a third KmAsync flagged "custom". Every load reports through an
 * OnDataLoadedListener whose callbacks set the result text and hide the progress bar.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zalderex.track.R;
import com.zalderex.track.asyncktask.KmAsync;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.Helper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Km Summary Activity class
 */
public class KmSummaryActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so the anonymous listeners can build toasts and resolve colors.
     */
    Context context;
    /**
     * Each holds a yyyy-MM-dd string. start_date is written by the first date picker and read by
     * the second, so it must be set before the end picker fires.
     */
    private String start_date = "", end_date = "";
    /**
     * Each holds HH:mm, built the same way as the dates; seconds are added later as a literal
     * ":00".
     */
    private String start_time = "", end_time = "";
    /**
     * Pattern "00" zero-pads to at least two digits, so 7 becomes "07" and 12 stays "12", which
     * keeps every date and time part at a fixed width for the substring parsing in the go handler.
     */
    private DecimalFormat mFormat;
    private TextView daterangeTextView;
    private TextView timeRangeTextView;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_km_summary);

        // setStatusBarColor and setNavigationBarColor exist only from API 21 on, so older devices
        // keep the default bar colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // Without this flag the window does not draw the system bar backgrounds, and the
            // colors set below would not show.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.black));
            w.setNavigationBarColor(getResources().getColor(R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "from" extra is required: it is dereferenced on the title branch below and again in
        // the engine-hours callback, so a missing extra throws there.
        String name = getIntent().getStringExtra("name");
        String from = getIntent().getStringExtra("from");
        context = this;
        final String imei = getIntent().getStringExtra("imei");

        ((TextView) findViewById(R.id.device_name_text)).setText(name);

        TextView kmstodayTextView = findViewById(R.id.kms_today);
        TextView kmsyesterdayTextView = findViewById(R.id.kms_yesterday);
        final TextView customKmTextView = findViewById(R.id.custom_km_text_view);
        TextView titleTextView = findViewById(R.id.custom_title_text_view);
        mFormat = new DecimalFormat("00");

        // Any other value of from leaves the layout's default title texts in place, but it is
        // still passed to every KmAsync call.
        if (from.equals("engine_hours")) {
            titleTextView.setText(R.string.custom_engine_hours);
            toolbar.setTitle("Engine Hours");
            setSupportActionBar(toolbar);
        } else if (from.equals("km_summary")) {
            titleTextView.setText("Custom Km Summary");
            toolbar.setTitle("Km Summary");
            setSupportActionBar(toolbar);
        }

        Button resetButton = findViewById(R.id.reset_kn_text_view);
        final Button goButton = findViewById(R.id.custom_km_btn);
        // Captured once, so the reset button restores a range relative to when the screen opened,
        // not to the time of the click.
        final Calendar now = Calendar.getInstance();

        // The listener reads daterangeTextView, timeRangeTextView and progressBar, which are
        // assigned a few lines further down. This works because a click can only arrive after
        // onCreate has returned.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the default range from the previous day to today.
                daterangeTextView.setText(String.format("%s to %s", Helper.addDays(now.getTime(), -1), Helper.addDays(now.getTime(), 0)));
                timeRangeTextView.setText(R.string.default_time);
                customKmTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                goButton.setVisibility(View.VISIBLE);
            }
        });

        progressBar = findViewById(R.id.custom_km_progress_bar);


        daterangeTextView = findViewById(R.id.date_range_text_view);
        timeRangeTextView = findViewById(R.id.time_range_text_view);
        // Sets the same default range the reset button restores, so the go button can be used
        // without opening the pickers.
        daterangeTextView.setText(String.format("%s to %s", Helper.addDays(now.getTime(), -1), Helper.addDays(now.getTime(), 0)));

        findViewById(R.id.date_rangebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDateDialog();
            }
        });

        findViewById(R.id.time_rangebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimeDialog();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the time check decides whether a request is sent. The date check just marks
                // its view with an error.
                if (daterangeTextView.getText().toString().equals("Select Date Range")) {
                    daterangeTextView.setError("Date Not Selected");
                }

                if (timeRangeTextView.getText().toString().equals("Select Time Range")) {
                    timeRangeTextView.setError("Time Not Selected");

                } else {
                    goButton.setVisibility(View.GONE);
                    customKmTextView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Reset to the success color before each request. onError changes only the
                    // text, so an error keeps this color.
                    customKmTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMoving));

                    String date_range = daterangeTextView.getText().toString();
                    String time_range = timeRangeTextView.getText().toString();
                    // Fixed offsets assume "yyyy-MM-dd to yyyy-MM-dd" and "HH:mm:00 to HH:mm:00".
                    // Chars 0-9 are the start date and 14 onward the end date, around the 4-char "
                    // to ". In the time text, chars 0-7 and 12 onward are the times. For example,
                    // "08:30:00 to 17:45:00" yields "08:30:00" and "17:45:00".
                    String stringStartDate = date_range.substring(0, 10) + " " + time_range.substring(0, 8);
                    String stringEndDate = date_range.substring(14) + " " + time_range.substring(12);
                    // Arguments are imei, start, end, from and the "custom" flag. The two
                    // fixed-window loads below pass an empty flag instead.
                    new KmAsync(new OnDataLoadedListener() {
                        @Override
                        public void onSuccess(String result) {
                            customKmTextView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // Converts a days-hours result into total hours. For example, "1 d 3 h
                            // 20 m" splits into day "1", hour "3" and min "20 m", and 1*24+3 gives
                            // "27 h 20 m". A result without " d " or " h " throws
                            // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                            // NumberFormatException. Either way the raw result is shown.
                            if (from.equals("engine_hours")){
                                Log.i(" d ",result);
                                try {
                                    try{
                                        String day  = result.split(" d ")[0];
                                        String main = result.split(" d ")[1];
                                        String hour = main.split(" h ")[0];
                                        String min  = main.split(" h ")[1];
                                        day = day.replace(" ","");
                                        hour = hour.replace(" ","");
                                        hour = (Integer.parseInt(day) * 24) + Integer.parseInt(hour) + " h "+min;

                                        customKmTextView.setText(hour);

                                    }
                                    catch (IndexOutOfBoundsException e){
                                        customKmTextView.setText(result);
                                    }
                                }catch (Exception e){
                                    customKmTextView.setText(result);
                                }
                            } else {
                                customKmTextView.setText(result);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            customKmTextView.setVisibility(View.VISIBLE);
                            customKmTextView.setText(R.string.no_data);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, stringStartDate, stringEndDate, from, "custom");
                }
            }
        });


        // A fresh Calendar, separate from now, gives the two fixed windows. All three tasks run on
        // THREAD_POOL_EXECUTOR, so they can load in parallel instead of one after another.
        Calendar calendar = Calendar.getInstance();
        String todayStart = Helper.addDays(calendar.getTime(), 0);
        String todayEnd = Helper.addDays(calendar.getTime(), 1);

        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                Log.i("kmsummary", result);
                kmstodayTextView.setText(result);

            }

            @Override
            public void onError(String error) {
                kmstodayTextView.setText(R.string.no_data);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, todayStart, todayEnd, from, "");


        // The yesterday window ends at offset 0, the same point where the today window starts.
        String yesterdayStart = Helper.addDays(calendar.getTime(), -1);
        String yesterdayEnd = Helper.addDays(calendar.getTime(), 0);

        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                kmsyesterdayTextView.setText(result);

            }

            @Override
            public void onError(String error) {
                kmsyesterdayTextView.setText(R.string.no_data);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, yesterdayStart, yesterdayEnd, from, "");

    }

    /**
     * Method to show Start Time Picker Dialog
     */
    private void showStartTimeDialog() {
        // The true argument selects 24-hour mode, so hourOfDay is 0-23. The second value is
        // ignored, and choosing a start time immediately opens the end-time picker.
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                start_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                showEndTimeDialog();
            }
        }, true).show(getSupportFragmentManager(), "start_time");
    }

    /**
     * Method to show End Time Picker Dialog
     */
    private void showEndTimeDialog() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                end_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                // For example, 8:05 and 17:30 give "08:05:00 to 17:30:00", the fixed-width form
                // the go handler slices.
                timeRangeTextView.setText(String.format("%s:00 to %s:00", start_time, end_time));
            }
        }, true).show(getSupportFragmentManager(), "end_time");
    }


    /**
     * Method to show Start Date Picker Dialog
     */
    private void showStartDateDialog() {
        // Picking a start date chains straight into the end-date picker. The range text changes
        // only once both dates are chosen.
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added. Month 0 and day 9 give "-01-09", and
                // the year is left unpadded.
                start_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                showEndDateDialog();
            }
        }).show(getSupportFragmentManager(), "start");
    }

    /**
     * Method to show End Date Picker Dialog
     */
    private void showEndDateDialog() {
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Dismissing this picker leaves the range text unchanged, even though start_date
                // already holds the new value; the next pick overwrites it.
                end_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                daterangeTextView.setText(String.format("%s to %s", start_date, end_date));
            }
        }).show(getSupportFragmentManager(), "end");
    }

}
