/*
 * Shows one tracked event as a marker on a map fragment, with an info window listing its details
 * and a looked-up address. The event comes from FetchEventDetails when the intent has
 * from=fragment and an event_id, or else straight from intent extras. Both paths pack six
 * newline-separated fields into the marker snippet, which adapterMap splits by position, so the
 * order must match. fetchAddress stores the address that the adapter reads, then installs the
 * adapter and a camera-idle listener that opens the window.
 */
package com.zalderex.track.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalderex.track.R;
import com.zalderex.track.asyncktask.FetchAddress;
import com.zalderex.track.asyncktask.FetchEventDetails;
import com.zalderex.track.callbacks.OnDataLoadedListener;
import com.zalderex.track.callbacks.OnEventFetchedListener;
import com.zalderex.track.helpers.Helper;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MapActivity extends AppCompatActivity {
    private static final String TAG = "NotificationMapActivity";

    /**
     * Null until onMapReady runs; the fetchAddress callback and the floating button both use it.
     */
    private GoogleMap mMap;
    Context context;
    private FloatingActionButton floatingActionButton_maps;
    /**
     * fetchAddress attaches the camera-idle listener only when this is set.
     */
    private Marker marker;
    /**
     * Set by fetchAddress, either to the looked-up text or to the address-not-available string,
     * and read each time the window contents are built.
     */
    private String address;
    /**
     * getInfoWindow returns null, so the default window frame is kept and only its contents come
     * from getInfoContents. The snippet splits into altitude, speed, event, angle, time and name,
     * in that order. Example: "120\n45\nOverspeed\n90\n10:30\nTruck 1" shows "120 m", "45 kmph"
     * and "90°". A value that itself contains a newline would shift every later field.
     */
    final GoogleMap.InfoWindowAdapter adapterMap = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {


            View v = getLayoutInflater().inflate(R.layout.infowindows1, null);

            TextView addressView = v.findViewById(R.id.info_add);
            TextView objectView = v.findViewById(R.id.info_object);
            TextView alt = v.findViewById(R.id.info_altitude);
            TextView time = v.findViewById(R.id.info_time);
            TextView event = v.findViewById(R.id.info_event);
            TextView speed = v.findViewById(R.id.info_speed);
            TextView angle = v.findViewById(R.id.info_angle);

            TextView position = v.findViewById(R.id.info_position);

            // Latitude and longitude are printed as full double strings, with no rounding.
            position.setText(String.format("%s° %s°", String.valueOf(marker.getPosition().latitude), String.valueOf(marker.getPosition().longitude)));

            String[] parts = marker.getSnippet().split("\n");
            alt.setText(String.format("%s m", parts[0]));
            speed.setText(String.format("%s kmph", parts[1]));
            event.setText(parts[2]);
            angle.setText(String.format("%s°", parts[3]));
            time.setText(parts[4]);
            addressView.setText(address);

            objectView.setText(parts[5]);
            return v;

        }

    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_map);
        context = this;
        final ProgressBar progressBar = findViewById(R.id.notification_progress_bar);
        // Keeps the progress bar drawn above the map fragment.
        progressBar.bringToFront();
        floatingActionButton_maps = findViewById(R.id.fab_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.notification_map);
        // All marker setup waits for this callback, so mMap is set before anything uses it here.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                // hasExtra is checked first, so a missing "from" extra falls to the else branch
                // instead of calling equals on null.
                if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("fragment")) {
                    //it means that it has come from the fragment entry
                    progressBar.setVisibility(View.VISIBLE);

                    new FetchEventDetails(new OnEventFetchedListener() {
                        @Override
                        public void onEventFetched(String name, String event, String lat, String lng, String altitude, String angle, String time, String speed) {

                            fetchAddress(lat, lng);
                            progressBar.setVisibility(View.GONE);
                            // The coordinates arrive as text: parseDouble throws on a non-numeric
                            // value, and angle must parse as an int for the icon.
                            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                            // The icon is a bitmap built from a layout with the name, the icon
                            // saved for that name in SettingsPrefs and the parsed angle. The
                            // anchor (0.5, 0.7) puts the map point at the horizontal centre, 70
                            // percent of the way down the bitmap.
                            marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(name, "s", Helper.getMarker("s", new SettingsPrefs(context).getCHOOSE_ICON(name)), Integer.parseInt(angle)))).position(latLng).anchor(0.5f, 0.7f).title(name).snippet(altitude + "\n" + speed + "\n" + event + "\n" + angle + "\n" + time + "\n" + name));
                            fetchAddress(lat, lng);

                            CameraUpdate cu;
                            // Zoom 15 around the marker; once the camera comes to rest, the idle
                            // listener from fetchAddress, if already installed, opens the info
                            // window.
                            cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                            mMap.animateCamera(cu);

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("event_id"));
                } else {
                    // All details come from intent extras; lat and lng must be present and
                    // numeric, since parseDouble throws on null or malformed text.
                    String lat = getIntent().getStringExtra("lat");
                    String lng = getIntent().getStringExtra("lng");

                    String name = getIntent().getStringExtra("name");
                    String time = getIntent().getStringExtra("time");
                    String angle = getIntent().getStringExtra("angle");
                    String altitude = getIntent().getStringExtra("altitude");
                    String speed = getIntent().getStringExtra("speed");
                    String event = getIntent().getStringExtra("event");

                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    // Uses the default pin instead of the custom icon, but keeps the six-field
                    // snippet order that adapterMap expects.
                    marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker()).position(latLng).title(name).snippet(altitude + "\n" + speed + "\n" + event + "\n" + angle + "\n" + time + "\n" + name));
                    fetchAddress(lat, lng);

                    CameraUpdate cu;
                    cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                    mMap.animateCamera(cu);
                }
            }
        });

        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.makePopupMap(context, floatingActionButton_maps, mMap);

            }
        });

    }

    /**
     * Runs FetchAddress for the coordinates on the thread pool. On success the text becomes the
     * address field, the adapter is installed and, if the marker exists, a camera-idle listener is
     * set that opens its window, replacing any earlier idle listener. On error it goes through
     * onSuccess with a placeholder string.
     */
    void fetchAddress(String lat, String lng) {

        new FetchAddress(lat, lng, new OnDataLoadedListener() {
            @Override
            public void onSuccess(String data) {
                address = data;


                // The adapter is installed only after address holds a value, so the custom
                // contents never appear without an address or the placeholder.
                mMap.setInfoWindowAdapter(adapterMap);

               if (marker!=null){
                   mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                       @Override
                       public void onCameraIdle() {
                           marker.showInfoWindow();
                       }
                   });
               }
            }

            @Override
            public void onError(String data) {
                // The details show all the same, without the address.
                onSuccess(getString(R.string.address_not_available));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
