/*
 * Shows a tracked device's route history on a Google map and plays it back. onCreate reads the
 * device extras, wires the date pickers, the filter and interval spinners and the buttons, and
 * waits for the map. Once the map is ready it either fetches history at once (a "from" extra of
 * "trip") or marks the device's current spot. Submitting the form calls fetchHistory, whose
 * success callback stores the stops, statistics and a new Animator, then calls updateUI. The
 * playback and stop buttons use fields that are only assigned in that callback, so they depend on
 * a completed fetch.
 */
package com.zalderex.track.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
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

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.zalderex.track.R;
import com.zalderex.track.adapters.ViewPagerAdapter;
import com.zalderex.track.asyncktask.FetchHistory;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.callbacks.OnHistoryFetchFinished;
import com.zalderex.track.fragments.HistoryInfoFragment;
import com.zalderex.track.fragments.HistoryTimeFragment;
import com.zalderex.track.helpers.Animator;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.model.DatesModel;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryActivity extends AppCompatActivity {

    private static final String TAG = "HistoryActivity";
    /**
     * startTime and endTime are appended to the date texts at submit and are overwritten by the
     * filter spinner. angle defaults to "0" and is parsed as an int for the current-position
     * marker.
     */
    private String name, lat, lng, imei, startTime = "00:00:00", endTime = "00:00:00", angle = "0";
    private GoogleMap mMap;
    /**
     * latLngList, speedList, timeList and angleList are parallel lists: one index is one kept
     * point. They are filled only through addLatLng and cleared at the start of each updateUI.
     */
    private ArrayList<LatLng> latLngList = new ArrayList<>();
    private ArrayList<String> speedList = new ArrayList<>();
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<String> angleList = new ArrayList<>();
    /**
     * A new Animator is created on each successful fetch, and its info window adapter is put on
     * the map.
     */
    private Animator animator;
    private ViewPager viewPager;
    private FloatingActionButton start_floatingActionButton, show_stops_FloatingActionButton, floatingActionButton_maps;
    /**
     * Whether stop markers are on the map. It is flipped after each press of the stops button.
     */
    private boolean isParkingMarkerShowing = false;
    /**
     * Playback setting counter used by startAnimation. It starts at 1 so the first press uses the
     * first setting.
     */
    private int playbackSetting = 1;
    /**
     * Playback pause state, toggled by the pause button.
     */
    private boolean isPaused = false;
    private LinearLayout historyFormLinearLayout, historyMapLinearLayout;
    private ProgressBar progressBar;
    /**
     * Stop rows from the fetch. Row i is drawn at linkedListStops index i, and fields 4 to 8 of
     * the row form the marker snippet.
     */
    private JSONArray array_stops;
    private String routeLength, routeDuration, topSpeed, avgSpeed;
    private LinkedList<LatLng> linkedListStops;
    /**
     * Stop markers currently on the map, so the stops button can remove them. It is replaced with
     * an empty list on each fetch.
     */
    private List<Marker> parkingMarker;
    private Context context;
    /**
     * History rows handed to HistoryTimeFragment under "historyList".
     */
    private ArrayList<String> arrayListHistory;
    private Spinner spinner;
    private SettingsPrefs settingsPrefs;
    private TabLayout tabLayout;
    private DecimalFormat mFormat;
    /**
     * Stop icon scaled once to 50 by 50 pixels and reused for every stop marker.
     */
    private Bitmap marker_stops;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        Toolbar myToolbar = findViewById(R.id.toolbar);

        imei = getIntent().getStringExtra("imei");
        name = getIntent().getStringExtra("name");
        // lat, lng and angle are read only when a "lat" extra is present. Otherwise they keep
        // their field defaults.
        if (getIntent().hasExtra("lat")) {
            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");
            angle = getIntent().getStringExtra("angle");
        }

        myToolbar.setTitle(name);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = HistoryActivity.this;
        settingsPrefs = new SettingsPrefs(context);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map3);

        spinner = findViewById(R.id.stop_spinner);
        spinner.setSelection(0);
        spinner.getSelectedView();

        progressBar = findViewById(R.id.history_progress_bar);
        progressBar.bringToFront();
        historyFormLinearLayout = findViewById(R.id.history_form_linear_layout);
        historyMapLinearLayout = findViewById(R.id.history_map_linear_layout);
        historyFormLinearLayout.bringToFront();
        LinearLayout startDateLinearLayoutButton = findViewById(R.id.date_start_histoybutton);
        LinearLayout endDateLinearLayoutButton = findViewById(R.id.date_end_histoybutton);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);

        // The drawable is cast to BitmapDrawable, so route_stop must be a bitmap resource. Scaling
        // with filter off keeps the pixels unsmoothed.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.route_stop)).getBitmap();
        marker_stops = Bitmap.createScaledBitmap(bitmap, 50, 50, false);

        // mMap stays unset until this callback runs, and the submit handler calls mMap.clear().
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // With a "from" extra, only the value "trip" acts: the form is hidden and history
                // for the "dtf" to "dtt" extras is fetched with interval "1". Without the extra,
                // the device is marked and the camera zooms to level 17.
                if (getIntent().hasExtra("from")) {
                    if (getIntent().getStringExtra("from").equals("trip")) {
                        historyFormLinearLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        fetchHistory(getIntent().getStringExtra("dtf"), getIntent().getStringExtra("dtt"), "1");
                    }
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    markerOptions.position(latLng);
                    // Anchor 0.5, 0.7 puts the marker's point slightly below its centre.
                    markerOptions.anchor(0.5f, 0.7f);
                    // The icon is built from the name, the chosen icon setting for that name and
                    // the angle as a rotation.
                    Bitmap marker = Helper.createBitmapFromLayoutWithText(name, "", Helper.getMarker("m",
                            settingsPrefs.getCHOOSE_ICON(name)), Integer.parseInt(angle));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker));
                    mMap.addMarker(markerOptions);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 17));
                }
            }
        });

        final Calendar calendar = Calendar.getInstance();
        mFormat = new DecimalFormat("00");

        final TextView startDateTextView = findViewById(R.id.date_start_history_text);
        final TextView endDateTextView = findViewById(R.id.date_end_history_text);

        // Calendar.MONTH is zero-based, hence the +1. The end field defaults to the next day.
        startDateTextView.setText(String.format("%s-%s-%s", String.valueOf(calendar.get(Calendar.YEAR)),
                mFormat.format((calendar.get(Calendar.MONTH)) + 1), mFormat.format(calendar.get(Calendar.DATE))));
        // The end date defaults to one day after the start date through Helper.addDays.
        endDateTextView.setText(Helper.addDays(calendar.getTime(), 1));

        startDateLinearLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on the date the activity was created, because calendar
                // is never updated after a pick.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // The month is zero-based. Month and day are padded to two digits by
                        // mFormat.
                        startDateTextView.setText(String.format("%s-%s-%s", String.valueOf(year),
                                mFormat.format(month + 1), mFormat.format(dayOfMonth)));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)).show();
            }
        });

        endDateLinearLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        endDateTextView.setText(String.format("%s-%s-%s", String.valueOf(year),
                                mFormat.format(month + 1), mFormat.format(dayOfMonth)));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)).show();
            }
        });

        Button submitButton = findViewById(R.id.submit_history_button);
        start_floatingActionButton = findViewById(R.id.fab);
        show_stops_FloatingActionButton = findViewById(R.id.stops_fab);
        floatingActionButton_maps = findViewById(R.id.fab_maps);

        Spinner filterSpinner = findViewById(R.id.filter_spinner);
        filterSpinner.setSelection(1, true);
        // Each filter position maps through Helper.getFilteredDates to a date range and times. It
        // replaces both date texts and the startTime and endTime used at submit. Dates picked by
        // hand keep whatever times the last filter set.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the map removes the previous route, its markers and the
                // current-position marker before the new fetch.
                mMap.clear();
                historyFormLinearLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // dtf and dtt are "<date text> <time>", for example the start text followed by "
                // 00:00:00" when no filter set another time.
                String dtf = startDateTextView.getText().toString() + " " + startTime;
                String dtt = endDateTextView.getText().toString() + " " + endTime;
                // Only the single character at index 2 of the selected item is used as the number.
                // If the text from index 4 is exactly "hr", it is turned into minutes. For
                // example, '2' followed by "hr" gives "120", while any other suffix sends "2" as
                // is.
                String interval = spinner.getSelectedItem().toString().substring(2, 3);
                if (spinner.getSelectedItem().toString().substring(4).equals("hr")) {
                    interval = String.valueOf(Integer.parseInt(interval) * 60);
                }
                fetchHistory(dtf, dtt, interval);
            }
        });

        FloatingActionButton pause_fab = findViewById(R.id.pause_fab);

        start_floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any running playback is stopped before restarting at the current setting. The
                // counter is then advanced, so the next press uses the next speed.
                pause_fab.setImageResource(R.drawable.ic_pause);
                pause_fab.show();
                animator.stopAnimation();
                startAnimation();

                playbackSetting++;

            }
        });

        pause_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume calls startAnimation, which reads playbackSetting. Pause stops the
                // animator and swaps the icon to the start image.
                if (isPaused) {
                    startAnimation();
                    pause_fab.setImageResource(R.drawable.ic_pause);
                } else {
                    animator.stopAnimation();
                    pause_fab.setImageResource(R.drawable.ic_routestart);
                }

                isPaused = !isPaused;
            }
        });

        show_stops_FloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isParkingMarkerShowing) {

                    // One marker is added per stop row, positioned by the same index in
                    // linkedListStops. A row that throws is skipped, so fewer markers than rows
                    // can be drawn.
                    for (int i = 0; i < array_stops.length(); i++) {

                        JSONArray stopArray = null;

                        try {
                            stopArray = array_stops.getJSONArray(i);


                            // The snippet joins row fields 4 to 8 with "----". The map's info
                            // window adapter, taken from the animator, displays it.
                            parkingMarker.add(mMap.addMarker(new MarkerOptions()
                                    .position(linkedListStops.get(i))
                                    .icon(BitmapDescriptorFactory.fromBitmap(marker_stops))
                                    .title(name)
                                    .snippet(stopArray.getString(4) + "----" +
                                            stopArray.getString(5) + "----" +
                                            stopArray.getString(6) + "----" +
                                            stopArray.getString(7) + "----" +
                                            stopArray.getString(8))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    // Removal walks the markers drawn, which can be fewer than the stop rows.
                    for (int i = 0; i < parkingMarker.size(); i++) {
                        parkingMarker.get(i).remove();
                    }

                    parkingMarker.clear();
                }


                // The flag flips after either branch, so the next press does the opposite action.
                isParkingMarkerShowing = !isParkingMarkerShowing;

            }
        });

        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Helper's map popup anchored on this button for mMap. Both callbacks are
                // empty, so its outcome is ignored here.
                Helper.makePopupMap(context, floatingActionButton_maps, mMap, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });


    }

    private void fetchHistory(String dtf, String dtt, String interval) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with other
        // AsyncTasks instead of queueing on the default serial executor.
        new FetchHistory(dtf, dtt, imei, interval, new OnHistoryFetchFinished() {
            @Override
            public void onHistoryFetchFinished(JSONArray history, JSONArray arrayStops, LinkedList<LatLng> linkedList,
                                               ArrayList<String> arrayList, String routeLengthVal,
                                               String routeDurationVal, String topSpeedVal, String avgSpeedVal) {
                progressBar.setVisibility(View.GONE);

                start_floatingActionButton.show();
                show_stops_FloatingActionButton.show();
                routeLength = routeLengthVal;
                routeDuration = routeDurationVal;
                topSpeed = topSpeedVal;
                avgSpeed = avgSpeedVal;
                array_stops = arrayStops;
                linkedListStops = linkedList;
                // Each fetch starts with an empty marker list, so only stop markers drawn after
                // this fetch are tracked for removal.
                parkingMarker = new ArrayList<>();

                historyMapLinearLayout.setVisibility(View.VISIBLE);
                arrayListHistory = arrayList;
                // The adapter is set before updateUI adds the start and end markers and the route.
                animator = new Animator(context, name);
                mMap.setInfoWindowAdapter(animator.adapterMap);
                updateUI(history);
            }

            @Override
            public void onHistoryNotFetched() {

                // On failure the form comes back so the user can pick another range.
                progressBar.setVisibility(View.GONE);
                historyFormLinearLayout.setVisibility(View.VISIBLE);
                // No Data Found
                Snackbar.make(findViewById(R.id.history_coordinator_layout), R.string.data_not_found, Snackbar.LENGTH_LONG).show();

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Reads each history row: index 1 is latitude, 2 longitude, 0 time, 3 sensor, 4 angle and 5
     * speed. Every row goes into the bounds and the polyline, but only thinned rows go into the
     * playback lists. It then places start and end markers, fits the camera and builds the Time
     * and Info tabs.
     */
    private void updateUI(JSONArray jsonArray) {

        PolylineOptions polylineOptions = new PolylineOptions();
        // The playback lists hold this result only.
        latLngList.clear();
        speedList.clear();
        timeList.clear();
        angleList.clear();

        try {

            // Both Location objects are reused for every row. lastKept starts at 0,0, so the first
            // row is kept unless it lies within 1 m of 0,0.
            Location point = new Location("");
            Location lastKept = new Location("");

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            LinkedList<LatLng> linkedList = new LinkedList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray row = jsonArray.getJSONArray(i);

                String lat = row.getString(1);
                String lng = row.getString(2);

                point.setLongitude(Double.parseDouble(lng));
                point.setLatitude(Double.parseDouble(lat));

                LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                // Distance is measured from the last kept point, not the previous row. With rows
                // 0.4 m apart, the third row is 1.2 m away and is kept, then counting restarts
                // from it.
                if (lastKept.distanceTo(point) > 1) {

                    lastKept.setLatitude(Double.parseDouble(lat));
                    lastKept.setLongitude(Double.parseDouble(lng));

                    addLatLng(latLng, row.getString(5), row.getString(3),
                            row.getString(4), row.getString(0));
                }

                // Bounds and the drawn line use every row, so the route shape is not thinned.
                builder.include(latLng);
                linkedList.add(latLng);
            }

            // Start and end markers use the first and last rows, whether or not those rows were
            // kept for playback.
            mMap.addMarker(new MarkerOptions().position(linkedList.get(0)).icon(bitmapDescriptorFromVector(context, R.drawable.ic_routestart)));
            mMap.addMarker(new MarkerOptions().position(linkedList.get(linkedList.size() - 1)).icon(bitmapDescriptorFromVector(context, R.drawable.ic_routeend)));
            LatLngBounds bounds = builder.build();
            Resources resources = getResources();
            int width = resources.getDisplayMetrics().widthPixels;
            int height = resources.getDisplayMetrics().heightPixels;
            // With a 1080 pixel wide screen the padding is 108 pixels on each side.
            int padding = (int) (width * 0.1); // offset from edges of the map, 10% of screen width

            // The screen size is passed as the map size, so the bounds are fitted to the full
            // display.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.animateCamera(cameraUpdate);

            polylineOptions.color(Color.BLACK).visible(true).width(10).addAll(linkedList);
            mMap.addPolyline(polylineOptions);

            // The adapter holds two tabs in order: the history list under Time, then length,
            // duration, top speed and average speed under Info.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), "history");
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("historyList", arrayListHistory);
            HistoryTimeFragment timeFragment = new HistoryTimeFragment();
            timeFragment.setArguments(bundle);

            adapter.addFragment(timeFragment, getString(R.string.time));

            bundle = new Bundle();
            bundle.putString("length", routeLength);
            bundle.putString("duration", routeDuration);
            bundle.putString("top_speed", topSpeed);
            bundle.putString("avg_speed", avgSpeed);

            HistoryInfoFragment infoFragment = new HistoryInfoFragment();
            infoFragment.setArguments(bundle);

            adapter.addFragment(infoFragment, getString(R.string.info));

            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager.setAdapter(adapter);

        } catch (JSONException e) {
            // A malformed row stops processing at that point, so the markers, camera move, line
            // and tabs after it are skipped.
            e.printStackTrace();
        }

    }

    /**
     * Draws a drawable at its intrinsic size into an ARGB_8888 bitmap, so the map can show vector
     * icons. setBounds is needed because a drawable with empty bounds draws nothing.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Appends to all four playback lists at once, keeping them the same length and index-aligned.
     */
    private void addLatLng(LatLng latLng, String speed, String sensor, String angle, String time) {
        latLngList.add(latLng);
        speedList.add(speed);
        timeList.add(time);
        angleList.add(angle);
    }

    /**
     * The counter modulo 3 picks the value passed to the animator and the button label. 1 gives
     * 5000 with the 1x icon, 2 gives 1000 with 2x, and 0 gives 100 with 3x. Presses 1, 2, 3 and 4
     * therefore use 5000, 1000, 100 and then 5000 again.
     */
    public void startAnimation() {

        if (playbackSetting % 3 == 1) {

            animator.startAnimation(latLngList, mMap, 5000, speedList, timeList, angleList);
            start_floatingActionButton.setImageResource(R.drawable.icon_1x_text);

        } else if (playbackSetting % 3 == 2) {

            animator.startAnimation(latLngList, mMap, 1000, speedList, timeList, angleList);
            start_floatingActionButton.setImageResource(R.drawable.icon_2x_text);

        } else if (playbackSetting % 3 == 0) {

            animator.startAnimation(latLngList, mMap, 100, speedList, timeList, angleList);
            start_floatingActionButton.setImageResource(R.drawable.icon_3x_text);
        }
    }


}
