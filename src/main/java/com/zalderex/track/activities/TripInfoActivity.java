/*
 * Lets the user choose a date range, a time filter and a stop duration for the vehicle named by
 * the imei extra, then loads its trips with TripInfoAsyncTask and lists them through TripAdapter.
 * The filter spinner fills both date labels and the startTime and endTime fields, the date pickers
 * change only the labels, and the stops spinner converts its item into minutes. On submit the form
 * is hidden behind a progress bar, labels and times are joined into the range, and the callback
 * shows the list or restores the form.
 */
package com.zalderex.track.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.R;
import com.zalderex.track.adapters.TripAdapter;
import com.zalderex.track.asyncktask.TripInfoAsyncTask;
import com.zalderex.track.callbacks.OnTripInfoAsyncFinishedListener;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.DatesModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;

public class TripInfoActivity extends AppCompatActivity {

    private static final String TAG = "TripInfoActivity";

    /**
     * Stop duration in minutes, kept as text because it goes straight to the task as a string
     * parameter. It starts at 30 and is replaced whenever the stops spinner reports a selection it
     * can read.
     */
    String stops = "30";

    /**
     * Pads month and day to two digits, so 3 becomes 03 and 12 stays 12. It is created in onCreate
     * before any date label is written, including by the pickers.
     */
    private DecimalFormat mFormat;

    /**
     * Time parts appended to the date labels on submit. They stay at midnight until a filter
     * selection replaces them with the times from Helper.getFilteredDates.
     */
    private String startTime = "00:00:00";
    private String endTime = "00:00:00";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_info);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Title and imei come from the launching intent, and the name extra is read again when the
        // adapter is built.
        toolbar.setTitle(getIntent().getStringExtra("name"));

        setSupportActionBar(toolbar);
        // The action bar exists at this point because the toolbar was just installed as the
        // support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        final String imei = getIntent().getStringExtra("imei");

        final ProgressBar progressBar = findViewById(R.id.history_progress_bar);

        LinearLayout startDateLayout = findViewById(R.id.date_start_histoybutton);
        LinearLayout endDateLayout = findViewById(R.id.date_end_histoybutton);
        final Spinner stopsSpinner = findViewById(R.id.stop_spinner);
        Button submitButton = findViewById(R.id.submit_trip_info_button);
        final RecyclerView recyclerView = findViewById(R.id.trip_info_recycler_view);
        final TextView startDateTextView = findViewById(R.id.date_start_history_text);
        final TextView endDateTextView = findViewById(R.id.date_end_history_text);
        final Spinner filterSpinner = findViewById(R.id.filter_spinner);


        filterSpinner.setSelection(1, true);
        stopsSpinner.setSelection(5, true);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position picks a preset range. The returned model supplies both the
                // visible dates and the hidden times, so the submitted range follows the preset
                // until a date picker changes a label.
                DatesModel datesModel = Helper.getFilteredDates(position);
                startDateTextView.setText(datesModel.getStartDate());
                endDateTextView.setText(datesModel.getEndDate());
                startTime = datesModel.getStartTime();
                endTime = datesModel.getEndTime();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        stopsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Items containing min hold their number from character index 2. Positions 0 to 2
                // take one character (indices 2 to 3) and positions 3 to 5 take two (indices 2 to
                // 4), so the position decides the digit count. A min item at a later position
                // leaves stops unchanged.
                if (stopsSpinner.getItemAtPosition(position).toString().contains("min")) {
                    if (position > -1 && position < 3) {
                        stops = stopsSpinner.getSelectedItem().toString().substring(2, 3);
                    } else if (position > 2 && position < 6) {
                        stops = stopsSpinner.getSelectedItem().toString().substring(2, 4);
                    }

                } else {
                    // Hour items read one digit at index 2 and convert it to minutes: a digit 2
                    // gives 2 * 60 = 120, so stops becomes the text 120. Items with neither min
                    // nor hr leave stops as it was.
                    if (stopsSpinner.getItemAtPosition(position).toString().contains("hr")) {
                        String hours = stopsSpinner.getSelectedItem().toString()
                                .substring(2, 3);
                        int hour = Integer.parseInt(hours);
                        int min = hour * 60;
                        stops = String.valueOf(min);
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // now is captured once. It seeds both default labels and is also the date every picker
        // opens on, whatever the labels currently show.
        final Calendar now = Calendar.getInstance();
        mFormat = new DecimalFormat("00");
        // The default start label is today as year-month-day, with the month shifted by one
        // because Calendar months count from 0.
        startDateTextView
                .setText(String.format("%s-%s-%s",
                        String.valueOf(now.get(Calendar.YEAR)),
                        mFormat.format(now.get(Calendar.MONTH) + 1),
                        mFormat.format(now.get((Calendar.DAY_OF_MONTH)))
                ));
        // End date defaults to the next day, rolling over month and year ends
        Calendar tomorrow = (Calendar) now.clone();
        // Adding to the clone leaves now untouched, so the pickers still open on today.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        endDateTextView.setText(String.format("%s-%s-%s",
                String.valueOf(tomorrow.get(Calendar.YEAR)),
                mFormat.format(tomorrow.get(Calendar.MONTH) + 1),
                mFormat.format(tomorrow.get(Calendar.DAY_OF_MONTH))));

        final Context context = this;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the form first prevents a second submit while the request runs.
                findViewById(R.id.trip_info_form_linear_layout).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Each bound is the label text, a space, then the time; by default the start bound
                // is the start label followed by 00:00:00.
                String startDate = startDateTextView.getText().toString() + " " + startTime;
                String endDate = endDateTextView.getText().toString() + " " + endTime;
                // The task starts only when the imei extra was supplied.
                if (imei != null) {
                    // Running on the thread-pool executor lets this task proceed alongside other
                    // AsyncTasks instead of queueing on the default serial executor. Parameters go
                    // in the order imei, start, end, stops.
                    new TripInfoAsyncTask(new OnTripInfoAsyncFinishedListener() {
                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            // On success the progress bar gives way to the list and the form stays
                            // hidden. The adapter also receives the vehicle name and imei.
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new TripAdapter(jsonArray, context,
                                    getIntent().getStringExtra("name"), imei));
                        }

                        @Override
                        public void onError(String error) {

                            // The form comes back, so the user can try again.
                            progressBar.setVisibility(View.GONE);
                            findViewById(R.id.trip_info_form_linear_layout).setVisibility(View.VISIBLE);
                            Toast.makeText(context,
                                    getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, startDate,
                            endDate, stops);
                }
            }
        });
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's month is zero-based like Calendar's, hence month + 1. Only the
                // start label changes; startTime keeps its current value.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        startDateTextView
                                .setText(String.format("%s-%s-%s",
                                        String.valueOf(year),
                                        mFormat.format(month + 1),
                                        mFormat.format(dayOfMonth)));

                    }
                }, now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the start picker but writes the end label, and endTime is likewise
                // kept.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        endDateTextView
                                .setText(String.format("%s-%s-%s",
                                        String.valueOf(year),
                                        mFormat.format(month + 1),
                                        mFormat.format(dayOfMonth)));

                    }
                }, now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

}
