/*
 * Shows, for one device, how long a chosen sensor was active yesterday, today and over a date and
 * time range the user picks. Each figure comes from two background requests run one after the
 * other: activation times first, then deactivation times for the same range and sensor. The two
 * lists are paired by position into durations, which are summed and shown as "H M S" text. The
 * intent supplies the name, imei, "from" and sensor list extras, and the spinner's choice is held
 * in sensor and read each time requests start. The pickers write fixed-format text into two
 * labels, and the go button later slices that text back into request bounds.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zalderex.track.R;
import com.zalderex.track.asyncktask.NewDataAsync;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.helpers.Helper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the spinner listener itself, so choosing another sensor resets the range panel and
 * reloads the today and yesterday totals.
 */
public class LogicSummaryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The first two show today's and yesterday's totals. customKmTextView shows the custom range
     * result and also its "no data" text.
     */
    TextView kmstodayTextView, kmsyesterdayTextView, customKmTextView, kmsweekTextView, kmsthismonth;
    Context context;
    /**
     * Passed unchanged as the first argument of every NewDataAsync request.
     */
    String imei;
    /**
     * Taken once in onCreate, so every default range reset is measured from when the screen
     * opened, not from the moment of the click.
     */
    Calendar now;
    /**
     * Sensor names from the intent, in spinner order. A spinner position indexes this list
     * directly.
     */
    ArrayList<String> list;
    /**
     * start_date and start_time hold the first pick of each dialog pair until the second pick
     * completes the label text.
     */
    private String start_date = "", end_date = "", start_time = "", end_time = "";
    private ProgressBar progressBar;
    /**
     * The "00" pattern pads picker numbers to two digits, so 7 becomes "07". The substring offsets
     * in the go handler rely on this.
     */
    private DecimalFormat mFormat;
    private TextView daterangeTextView, timeRangeTextView;

    Button goButton;
    /**
     * The currently selected sensor, read when requests are sent. It is set before the first
     * getData call.
     */
    String sensor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, which intercepts view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logic_summary);
        // setStatusBarColor and setNavigationBarColor exist only from Lollipop on, so older
        // versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference, because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = new ArrayList<>();
        String name = getIntent().getStringExtra("name");
        String from = getIntent().getStringExtra("from");
        context = LogicSummaryActivity.this;
        imei = getIntent().getStringExtra("imei");
        // Replaces the empty list made above. The extra must be non-null and non-empty, because
        // toString here and get(0) further down both assume it.
        list = getIntent().getStringArrayListExtra("list");
        Log.i("Here",list.toString());
        TextView deviceNameTextView = findViewById(R.id.device_name_text);
        deviceNameTextView.setText(name);
        kmstodayTextView = findViewById(R.id.kms_today);
        kmsyesterdayTextView = findViewById(R.id.kms_yesterday);

        customKmTextView = findViewById(R.id.custom_km_text_view);

        TextView custom_title_text_view = findViewById(R.id.custom_title_text_view);


        mFormat = new DecimalFormat("00");

        // The "from" extra must be present, since equals is called on it. Only the value "logic"
        // changes the titles; any other value keeps the layout's defaults.
        if(from.equals("logic")){
            custom_title_text_view.setText("Logic Sensors");
            toolbar.setTitle("Logic Sensors");
            // Called again after setTitle so the toolbar is re-registered with its new title.
            setSupportActionBar(toolbar);
        }

        Button refreshKmTextView = findViewById(R.id.reset_kn_text_view);

        goButton = findViewById(R.id.custom_km_btn);

        now = Calendar.getInstance();

        // Puts the custom panel back to its starting state: range from yesterday to today, the
        // default time string, no result, and the go button shown.
        refreshKmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // daterangeTextView is assigned further down in onCreate, but that happens before
                // any click can run this.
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
        // Same default range that the refresh button and a spinner change restore.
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

                // Only the time check decides whether requests start. A missing date only puts an
                // error on its label, and the else branch below can still run.
                if (daterangeTextView.getText().toString().equals("Select Date Range"))
                    daterangeTextView.setError("Date Not Selected");

                if (timeRangeTextView.getText().toString().equals("Select Time Range"))
                    timeRangeTextView.setError("Time Not Selected");
                else {
                    // The go button stays hidden while requests run. A result, a failure, or the
                    // refresh button brings the panel back.
                    goButton.setVisibility(View.GONE);
                    customKmTextView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    customKmTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMoving));
                    String daterange = daterangeTextView.getText().toString();
                    String timerange = timeRangeTextView.getText().toString();
                    // Slices the label text by fixed offsets. "yyyy-MM-dd to yyyy-MM-dd" is 10
                    // characters, then " to " (4), so the end date starts at 14. "HH:mm:00 to
                    // HH:mm:00" is 8 plus 4, so the end time starts at 12. A start of 2 pm becomes
                    // the date plus " 14:00:00".
                    String dateFrom = daterange.substring(0, 10) + " " + timerange.substring(0, 8);
                    String dateTo = daterange.substring(14) + " " + timerange.substring(12);
                    // Deactivation times are requested only after activation times succeed, so
                    // both lists exist when the pairing runs. If either request fails, "no data"
                    // and a toast are shown.
                    new NewDataAsync(new OnDataLoadedListener() {
                        @RequiresApi(api = Build.VERSION_CODES.N)
                        @Override
                        public void onSuccess(String data) {
                              // The response alternates date and time tokens, so every odd index
                              // is joined with the token before it. "d1;t1;d2;t2" gives "d1 t1"
                              // and "d2 t2". A trailing odd token is dropped, and an empty
                              // response yields no entries.
                              final ArrayList<String> activationTime=new ArrayList<>();
                              for (int i=0;i<data.split(";").length;i++){
                                  if(i%2!=0){
                                      activationTime.add(data.split(";")[i-1] +" "+data.split(";")[i]);

                                  }
                              }
                            // Same imei, bounds and sensor as the first request. Only the kind
                            // changes to "deactivation_time".
                            new NewDataAsync(new OnDataLoadedListener() {
                                @RequiresApi(api = Build.VERSION_CODES.N)
                                @Override
                                public void onSuccess(String data) {
                                    ArrayList<String> deactivationTime=new ArrayList<>();
                                     for (int i=0;i<data.split(";").length;i++){
                                         if(i%2!=0){
                                             deactivationTime.add(data.split(";")[i-1] +" "+data.split(";")[i]);

                                         }
                                     }
                                    try{
                                      ArrayList<String> diff=new ArrayList<String>();
                                    // Driven by the activation count, so any extra deactivations
                                    // at the end are ignored.
                                    for (int position =0;position<activationTime.size();position++){
                                        SimpleDateFormat inFmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

                                        Date activationDate = inFmt.parse(activationTime.get(position));

                                        // Activations and deactivations are paired by position. If
                                        // there are fewer deactivations, the lookup throws and the
                                        // outer catch shows "no data".
                                        Date deactivationDate = inFmt.parse(deactivationTime.get(position));

                                        // A deactivation earlier than its activation is treated as
                                        // running over midnight, and the branch below measures it
                                        // by times of day only.
                                        long millis = deactivationDate.getTime() - activationDate.getTime();

                                        if (millis < 0) {
                                            // Times of day: from the activation to midnight, then from midnight to the
                                            // deactivation.
                                            SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
                                            Date tm24 =  clock.parse("24:00:00");
                                            Date tm00 =  clock.parse("00:00:00");
                                            // "24:00:00" parses to the next midnight, so 22:00:00
                                            // to 01:30:00 gives 2 h plus 1 h 30 m, which is
                                            // 12,600,000 ms.
                                            millis = tm24.getTime() - clock.parse(clock.format(activationDate)).getTime() + (clock.parse(clock.format(deactivationDate)).getTime() - tm00.getTime());
                                        }

                                        SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        // Formatted in GMT so a duration prints as a clock reading
                                        // from the epoch. 12,600,000 ms becomes "1970-01-01
                                        // 03:30:00".
                                        outFmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                        diff.add(outFmt.format(new Date(millis)));
                                    }

                                        try {
                                            // mydate is local midnight at the epoch, the same zone
                                            // the strings in diff are parsed back in. Subtracting
                                            // it turns each parsed string back into its plain
                                            // duration.
                                            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
                                            //converting string to date
                                            Date mydate = sdformat.parse("1970-01-01");
                                            SimpleDateFormat inFmt =
                                                    new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                            // The calendar starts at time 0 and accumulates
                                            // durations. mydate is added once after the loop, so
                                            // the total reads as an offset from local epoch
                                            // midnight.
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTimeInMillis(0L);
                                            for (String str : diff) {
                                                Date inDate = inFmt.parse(str);
                                                // Each duration is added as its parsed time minus
                                                // mydate. For "1970-01-01 03:30:00" this adds
                                                // 12,600,000 ms.
                                                cal.add(Calendar.MILLISECOND,
                                                        (int)inDate.getTime());

                                                cal.add(Calendar.MILLISECOND,
                                                        (int)-mydate.getTime());
                                            }
                                            cal.add(Calendar.MILLISECOND,
                                                    (int)mydate.getTime());

                                            // Month, day and hour of the sum are turned into one
                                            // hour count, with each month counted as 30 days. A
                                            // total of 27 h 15 m 20 s formats as "01:02:03:15:20",
                                            // giving 0 + 24 + 3 = 27.
                                            SimpleDateFormat outFmt = new SimpleDateFormat("MM:dd:HH:mm:ss");
                                            String date = outFmt.format(cal.getTime());

                                            int days=(Integer.parseInt(date.split(":")[0])-1)*30*24+(Integer.parseInt(date.split(":")[1])-1)*24+Integer.parseInt(date.split(":")[2]);

                                            customKmTextView.setVisibility(View.VISIBLE);

                                            // Zero minutes or seconds are dropped. "5 H 00 M 20 S"
                                            // becomes "5 H 20 S", and "5 H 15 M 00 S" becomes "5 H
                                            // 15 M " with a trailing space.
                                            String finalDate=days+" H "+date.split(":")[3]+" M "+date.split(":")[4]+" S";
                                            if(finalDate.contains("00 M")){
                                                finalDate=finalDate.replace("00 M ","");
                                            }

                                            if(finalDate.contains("00 S")){
                                                finalDate=finalDate.replace("00 S","");
                                            }
                                            customKmTextView.setText(finalDate);
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        catch (ParseException ex) {
                                            // Parse failures in the summing step only. This path
                                            // shows the parser's message in a toast.
                                            customKmTextView.setText(R.string.no_data);
                                            Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e){
                                        // Catches anything thrown while pairing or formatting,
                                        // including a deactivation list shorter than the
                                        // activation list. The result becomes "no data" and the
                                        // progress bar is hidden.
                                        customKmTextView.setVisibility(View.VISIBLE);
                                        customKmTextView.setText(R.string.no_data);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // Deactivation request failed. Activation data already fetched
                                    // is discarded and the error text is shown in a toast.
                                    customKmTextView.setVisibility(View.VISIBLE);
                                    customKmTextView.setText(R.string.no_data);
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, dateFrom, dateTo, "deactivation_time", "custom",sensor);
                        }

                        @Override
                        public void onError(String error) {
                            // Activation request failed, so no deactivation request is sent.
                            customKmTextView.setVisibility(View.VISIBLE);
                            customKmTextView.setText(R.string.no_data);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, dateFrom, dateTo, "activation_time", "custom", sensor);


                }
            }
        });

        // Sets the first sensor as current and loads its totals before the spinner is built, so
        // sensor is never null when requests run.
        sensor=list.get(0);
        getData();

        Spinner reportTypeSpinner = findViewById(R.id.report_type_spinner);
        reportTypeSpinner.setOnItemSelectedListener(this);


        // The adapter is backed by the same list, so a spinner position matches the index
        // onItemSelected reads.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeSpinner.setAdapter(adapter);

    }




    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switches the current sensor first, so both getData and any later go-button press use the
        // new choice.
        sensor=list.get(position);
        getData();

        daterangeTextView.setText(String.format("%s to %s", Helper.addDays(now.getTime(), -1), Helper.addDays(now.getTime(), 0)));
        // Marks the totals as pending. The getData callbacks replace this text with a duration or
        // "no data".
        kmstodayTextView.setText("Loading...");
        kmsyesterdayTextView.setText("Loading...");
        customKmTextView.setText("Loading...");
        // Restores the same default panel state as the refresh button, so a custom result for the
        // old sensor is never left on screen.
        timeRangeTextView.setText(R.string.default_time);
        customKmTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        goButton.setVisibility(View.VISIBLE);
    }

    /**
     * No action is needed when the selection clears. sensor keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Starts two independent request chains on the thread pool: today, with bounds from today to
     * one day ahead, and yesterday, with bounds from one day back to today. Each chain fetches
     * activation times, then deactivation times, and computes a total the same way the go handler
     * does, writing it to its own view.
     */
    void getData(){

        new NewDataAsync(new OnDataLoadedListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onSuccess(String data) {
                 // Same date and time pairing as the custom range path. The list is final so the
                 // nested deactivation callback can read it.
                 final ArrayList<String> activationTime=new ArrayList<>();
                 for (int i=0;i<data.split(";").length;i++){
                     if(i%2!=0){
                         activationTime.add(data.split(";")[i-1] +" "+data.split(";")[i]);

                     }
                 }
                 new NewDataAsync(new OnDataLoadedListener() {
                     @RequiresApi(api = Build.VERSION_CODES.N)
                     @Override
                     public void onSuccess(String data) {
                         ArrayList<String> deactivationTime=new ArrayList<>();
                         for (int i=0;i<data.split(";").length;i++){
                             if(i%2!=0){
                                 deactivationTime.add(data.split(";")[i-1] +" "+data.split(";")[i]);

                             }
                         }
                         try{
                             ArrayList<String> diff=new ArrayList<String>();
                             for (int position =0;position<activationTime.size();position++){
                                 SimpleDateFormat inFmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

                                 Date activationDate = inFmt.parse(activationTime.get(position));

                                 // Index-paired with the activation list. A shorter deactivation
                                 // list throws here and lands in the outer catch.
                                 Date deactivationDate = inFmt.parse(deactivationTime.get(position));

                                 long millis = deactivationDate.getTime() - activationDate.getTime();
                                 if (millis < 0) {

                                     // Times of day: from the activation to midnight, then from midnight to the
                                     // deactivation.
                                     SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
                                     Date tm24 =  clock.parse("24:00:00");
                                     Date tm00 =  clock.parse("00:00:00");
                                     // Midnight crossing, measured by times of day exactly as in
                                     // the custom path.
                                     millis = tm24.getTime() - clock.parse(clock.format(activationDate)).getTime() + (clock.parse(clock.format(deactivationDate)).getTime() - tm00.getTime());
                                 }

                                 SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                 outFmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                 // Each duration is stored as a GMT clock string before summing.
                                 diff.add(outFmt.format(new Date(millis)));
                             }

                             try {
                                 SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
                                 //converting string to date
                                 Date mydate = sdformat.parse("1970-01-01");
                                 SimpleDateFormat inFmt =
                                         new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                 Calendar cal = Calendar.getInstance();
                                 cal.setTimeInMillis(0L);
                                 // Each parsed string minus local epoch midnight adds back its
                                 // duration in milliseconds.
                                 for (String str : diff) {
                                     Date inDate = inFmt.parse(str);
                                     cal.add(Calendar.MILLISECOND,
                                             (int)inDate.getTime());
                                     cal.add(Calendar.MILLISECOND,
                                             (int)-mydate.getTime());
                                 }
                                 cal.add(Calendar.MILLISECOND,
                                         (int)mydate.getTime());

                                 SimpleDateFormat outFmt = new SimpleDateFormat("MM:dd:HH:mm:ss");
                                 String date = outFmt.format(cal.getTime());

                                 // Month and day overflow are folded into hours, with 30 days per
                                 // month and 24 hours per day.
                                 int days=(Integer.parseInt(date.split(":")[0])-1)*30*24+(Integer.parseInt(date.split(":")[1])-1)*24+Integer.parseInt(date.split(":")[2]);


                                 String finalDate=days+" H "+date.split(":")[3]+" M "+date.split(":")[4]+" S";
                                 if(finalDate.contains("00 M")){
                                     finalDate=finalDate.replace("00 M ","");
                                 }

                                 if(finalDate.contains("00 S")){
                                     finalDate=finalDate.replace("00 S","");
                                 }

                                 // Only today's view is updated. Unlike the custom path, no
                                 // progress bar is involved.
                                 kmstodayTextView.setText(finalDate);
                             }

                             catch (ParseException ex) {
                                 // This branch also shows the parse message in a toast. The outer
                                 // catch below sets "no data" without one.
                                 kmstodayTextView.setText(R.string.no_data);
                                 Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();

                             }

                         } catch (Exception e){
                             kmstodayTextView.setText(R.string.no_data);
                         }


                     }

                     @Override
                     public void onError(String error) {
                         // Either request failing leaves "no data" in today's view with the error
                         // text in a toast.
                         kmstodayTextView.setText(R.string.no_data);
                         Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                     }
                 }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, Helper.addDays(Calendar.getInstance().getTime(), 0), Helper.addDays(Calendar.getInstance().getTime(), 1), "deactivation_time", "",sensor);
            }

            @Override
            public void onError(String error) {
                kmstodayTextView.setText(R.string.no_data);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, Helper.addDays(Calendar.getInstance().getTime(), 0), Helper.addDays(Calendar.getInstance().getTime(), 1), "activation_time", "", sensor);

        // Yesterday's chain runs alongside today's. Neither waits for the other, and each writes
        // only its own view.
        new NewDataAsync(new OnDataLoadedListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onSuccess(String data) {

                final ArrayList<String> activationTime=new ArrayList<>();
                for (int i=0;i<data.split(";").length;i++){
                    if(i%2!=0){
                        activationTime.add(data.split(";")[i-1] +" "+data.split(";")[i]);

                    }
                }
                // Started only after yesterday's activation times have arrived, with the same
                // bounds and sensor.
                new NewDataAsync(new OnDataLoadedListener() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onSuccess(String data) {
                        ArrayList<String> deactivationTime=new ArrayList<>();
                        for (int i=0;i<data.split(";").length;i++){
                            if(i%2!=0){
                                deactivationTime.add(data.split(";")[i-1] +" "+data.split(";")[i]);

                            }
                        }
                        try{
                            ArrayList<String> diff=new ArrayList<String>();
                            for (int position =0;position<activationTime.size();position++){
                                SimpleDateFormat inFmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

                                Date activationDate = inFmt.parse(activationTime.get(position));

                                // Positional pairing again. Extra activations without a partner
                                // cause "no data" through the outer catch.
                                Date deactivationDate = inFmt.parse(deactivationTime.get(position));

                                long millis = deactivationDate.getTime() - activationDate.getTime();
                                if (millis < 0) {

                                    // Times of day: from the activation to midnight, then from midnight to the
                                    // deactivation.
                                    SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
                                    Date tm24 =  clock.parse("24:00:00");
                                    Date tm00 =  clock.parse("00:00:00");
                                    // 24:00 minus the activation's time of day, plus the
                                    // deactivation's time of day.
                                    millis = tm24.getTime() - clock.parse(clock.format(activationDate)).getTime() + (clock.parse(clock.format(deactivationDate)).getTime() - tm00.getTime());
                                }

                                SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                outFmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                diff.add(outFmt.format(new Date(millis)));
                            }

                            try {
                                SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
                                //converting string to date
                                Date mydate = sdformat.parse("1970-01-01");
                                SimpleDateFormat inFmt =
                                        new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(0L);
                                for (String str : diff) {
                                    Date inDate = inFmt.parse(str);
                                    cal.add(Calendar.MILLISECOND,
                                            (int)inDate.getTime());
                                    cal.add(Calendar.MILLISECOND,
                                            (int)-mydate.getTime());
                                }
                                // After the loop the calendar holds local epoch midnight plus the
                                // summed durations.
                                cal.add(Calendar.MILLISECOND,
                                        (int)mydate.getTime());

                                SimpleDateFormat outFmt = new SimpleDateFormat("MM:dd:HH:mm:ss");
                                String date = outFmt.format(cal.getTime());

                                // Three total hours with zero days give "01:01:03…" and 0 + 0 + 3
                                // = 3.
                                int days=(Integer.parseInt(date.split(":")[0])-1)*30*24+(Integer.parseInt(date.split(":")[1])-1)*24+Integer.parseInt(date.split(":")[2]);


                                String finalDate=days+" H "+date.split(":")[3]+" M "+date.split(":")[4]+" S";
                                if(finalDate.contains("00 M")){
                                    finalDate=finalDate.replace("00 M ","");
                                }
                                if(finalDate.contains("00 S")){
                                    finalDate=finalDate.replace("00 S","");
                                }
                                // The trimmed duration text goes to yesterday's view.
                                kmsyesterdayTextView.setText(finalDate);
                            }

                            catch (ParseException ex) {
                                kmsyesterdayTextView.setText(R.string.no_data);
                                Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e){
                            // Any failure in pairing or summing shows "no data" without a toast.
                            kmsyesterdayTextView.setText(R.string.no_data);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        kmsyesterdayTextView.setText(R.string.no_data);
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, Helper.addDays(Calendar.getInstance().getTime(), -1), Helper.addDays(Calendar.getInstance().getTime(), 0), "deactivation_time", "",sensor);
            }

            @Override
            public void onError(String error) {
                kmsyesterdayTextView.setText(R.string.no_data);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, Helper.addDays(Calendar.getInstance().getTime(), -1), Helper.addDays(Calendar.getInstance().getTime(), 0), "activation_time", "", sensor);

    }

    /**
     * The first of two chained time pickers, both in 24-hour mode. The start time is kept in
     * start_time, and the end picker opens straight after.
     */
    private void showStartTimeDialog() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                // Seconds from the picker are ignored. Both times become "HH:mm", and ":00" is
                // appended when the label is built.
                start_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                showEndTimeDialog();
            }
        }, true).show(getSupportFragmentManager(), "start_time");
    }

    private void showEndTimeDialog() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                end_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute);
                // Produces the 20-character "HH:mm:00 to HH:mm:00" label that the go handler
                // slices at offsets 0 to 8 and from 12.
                timeRangeTextView.setText(String.format("%s:00 to %s:00", start_time, end_time));
            }
        }, true).show(getSupportFragmentManager(), "end_time");
    }

    /**
     * The first of two chained date pickers. The start date waits in start_date until the end date
     * is chosen.
     */
    private void showStartDateDialog() {
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, so 1 is added. Month 0 and day 5 become "-01-05"
                // after the year.
                start_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                showEndDateDialog();

            }
        }).show(getSupportFragmentManager(), "start");
    }

    private void showEndDateDialog() {
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // No order check is made between the two dates. The label takes whatever start and
                // end were picked.
                end_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                // Produces "yyyy-MM-dd to yyyy-MM-dd", whose fixed widths the go handler depends
                // on.
                daterangeTextView.setText(String.format("%s to %s", start_date, end_date));
            }
        }).show(getSupportFragmentManager(), "end");
    }

}
