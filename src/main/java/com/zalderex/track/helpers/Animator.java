/*
 * Plays back a recorded route on a Google map: a marker slides from point to point while the
 * camera follows, and its info window shows the speed and time stored for each point.
 * startAnimation stores the points and their parallel lists, then moves the camera to the current
 * point, and only when that move ends does it post run on mHandler. run redraws the marker about
 * every 17 ms across one segment lasting animationTime ms, then steps to the next segment until
 * the last one ends. The camera callback and run share currentIndex, start and the segment ends,
 * and adapterMap builds the info windows.
 */
package com.zalderex.track.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalderex.track.R;
import com.zalderex.track.sharedPrefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class Animator implements Runnable {

    private static final String TAG = "Animator";

    /**
     * Route points; speedList and timeList are read at the same indexes, so they need entries up
     * to the last segment start.
     */
    private List<LatLng> latLngList;
    private ArrayList<String> speedList;
    private ArrayList<String> timeList;
    private ArrayList<String> angleList;

    private final Interpolator interpolator = new LinearInterpolator();
    /**
     * Built with no Looper argument, so it posts run on the looper of the thread that created the
     * Animator, which must be the main thread for the marker and camera calls.
     */
    private final Handler mHandler = new Handler();
    private long start = SystemClock.uptimeMillis();

    private GoogleMap googleMap;
    /**
     * Static, so one field serves every Animator: setting up a playback removes whichever marker
     * any instance added last.
     */
    private static Marker trackingMarker;

    private LatLng endLatLng = null;
    private LatLng beginLatLng = null;
    /**
     * Index of the current segment's first point; the segment runs to currentIndex + 1, and the
     * snippet reads speed and time at this index.
     */
    private int currentIndex = 0;
    /** The camera move whose end starts the frames; a stop or a newer move replaces it. */
    private GoogleMap.CancelableCallback cameraCallback;
    private int animationTime = 5000; // animation time from one point to the next, in milliseconds

    /**
     * Holds this same object; the anonymous camera callback needs it because inside that class
     * "this" means the callback.
     */
    private Animator animator;
    private Context context;
    private String name;
    private String icon_name = "2";

    public Animator(Context context, String name) {
        animator = this;
        this.context = context;
        this.name = name;
        icon_name = new SettingsPrefs(context).getCHOOSE_ICON(name);
    }

    public void startAnimation(List<LatLng> latLngList, GoogleMap googleMap, int animation_time, ArrayList<String> speedList, ArrayList<String> timeList, ArrayList<String> angleList) {
        this.latLngList = latLngList;
        this.googleMap = googleMap;
        this.animationTime = animation_time;
        this.speedList = speedList;
        this.timeList = timeList;
        this.angleList = angleList;
        // With two or fewer points nothing is drawn and no marker is placed.
        if (latLngList.size() > 2) {
            initialize();
        }
    }

    // Restart the timer for the current segment
    private void reset() {
        start = SystemClock.uptimeMillis();
        endLatLng = getEndLatLng();
        beginLatLng = getBeginLatLng();
    }

    // Stop the marker animation; a new start goes on from the same point
    private void stop() {
        // Cleared first so a camera move still running finishes without posting a frame;
        // removeCallbacks then drops any frame already queued.
        cameraCallback = null;
        mHandler.removeCallbacks(this);
    }

    // Prepare the first segment and move the camera to its start
    private void initialize() {
        reset();
        setupCameraPositionForMovement();
    }

    // Use camera animation to follow the vehicle from one point to the next
    private void setupCameraPositionForMovement() {
        final LatLng startingPoint = latLngList.get(currentIndex);
        if (trackingMarker != null)
            trackingMarker.remove();
        trackingMarker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.7f)
                .position(startingPoint).icon(BitmapDescriptorFactory.defaultMarker())
                .snippet(speedList.get(currentIndex) + "kph " + timeList.get(currentIndex)));
        trackingMarker.showInfoWindow();

        final CameraPosition position = new CameraPosition.Builder().
                target(startingPoint)
                .tilt(45f)
                .zoom(17.0f)
                .build();
        GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                // A touch on the map ends the move early; the marker starts all the same.
                onFinish();
            }

            @Override
            public void onFinish() {
                // Restart the segment timer only once the camera has arrived. Otherwise the
                // camera's travel time would count as elapsed and the marker would jump ahead on
                // the first segment. The frames run on mHandler, so a stop removes them, and at
                // most one frame is queued.
                if (cameraCallback != this) return;
                reset();
                mHandler.removeCallbacks(animator);
                mHandler.post(animator);
            }

        };
        // Stored before animateCamera is called, because onFinish only proceeds when its callback
        // is the stored one.
        cameraCallback = cancelableCallback;
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), animationTime, cancelableCallback);
    }

    public void stopAnimation() {
        animator.stop();
    }

    public void run() {
        long elapsed = SystemClock.uptimeMillis() - start;
        // LinearInterpolator returns its input, so t is elapsed / animationTime; 2500 ms of 5000
        // gives t = 0.5.
        double t = interpolator.getInterpolation((float) elapsed / animationTime);

        // Weighted blend of the two ends: t = 0.25 with longitudes 90.0 and 90.4 gives 0.25 * 90.4
        // + 0.75 * 90.0 = 90.1.
        double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
        double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
        LatLng newPosition = new LatLng(lat, lng);
        trackingMarker.setPosition(newPosition);
        trackingMarker.setSnippet(speedList.get(currentIndex) + "kph " + timeList.get(currentIndex));
        trackingMarker.showInfoWindow();
        if (t < 1) {
            mHandler.postDelayed(this, 17);
        } else {
            // Steps only while a next segment exists: with 4 points the segments start at 0, 1 and
            // 2, and once index 2 (size - 2) finishes, the route is over.
            if (currentIndex < latLngList.size() - 2) {
                currentIndex++;

                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();

                start = SystemClock.uptimeMillis();

                CameraPosition position = new CameraPosition.Builder().
                        target(endLatLng)
                        .tilt(45f)
                        .zoom(googleMap.getCameraPosition().zoom)
                        .build();
                // No callback: this camera move runs beside the marker frames, and since both take
                // animationTime, the camera reaches endLatLng as the marker does.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), animationTime, null);

                start = SystemClock.uptimeMillis();
                mHandler.postDelayed(animator, 0);
            } else {
                // The next start plays the route again from its first point.
                currentIndex = 0;
                stopAnimation();
            }
        }
    }

    /**
     * Any failure, such as an index out of range, a null entry or text that is not a number, is
     * caught and gives 0.
     */
    private float getAngle() {
        try {
            return Float.parseFloat(angleList.get(currentIndex));
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * For every index run reaches (at most size - 2), the else branch applies and returns the
     * point after the current one.
     */
    private LatLng getEndLatLng() {
        if (currentIndex > latLngList.size()) {
            return latLngList.get(currentIndex - 1);
        } else {
            return latLngList.get(currentIndex + 1);
        }
    }

    private LatLng getBeginLatLng() {
        return latLngList.get(currentIndex);
    }

    /**
     * Returning null from getInfoWindow keeps the map's default frame, and getInfoContents fills
     * it for the tracking marker or a stop marker.
     */
    public GoogleMap.InfoWindowAdapter adapterMap = new GoogleMap.InfoWindowAdapter() {

        public View getInfoContents(Marker marker) {
            // The tracking marker is matched by position: any marker sharing either its latitude
            // or its longitude gets the simple title and snippet layout.
            if (trackingMarker != null && (marker.getPosition().latitude == trackingMarker.getPosition().latitude || marker.getPosition().longitude == trackingMarker.getPosition().longitude)) {
                // context must be an Activity, or this cast throws.
                View v = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.simple_info_window, null);

                TextView title = v.findViewById(R.id.title);
                TextView snippet = v.findViewById(R.id.sub_title);
                snippet.setText(marker.getSnippet());
                title.setText(marker.getTitle());
                return v;
            } else {
                View v = ((Activity) context).getLayoutInflater()
                        .inflate(R.layout.stops_info_window, null);

                TextView stops_object = v.findViewById(R.id.stops_object);
                TextView stops_altitude = v.findViewById(R.id.stops_altitude);
                TextView stops_duration = v.findViewById(R.id.stops_duration);
                TextView stops_angle = v.findViewById(R.id.stops_angle);

                TextView stops_position = v.findViewById(R.id.stops_position);
                TextView stops_came = v.findViewById(R.id.stops_came);
                TextView stops_left = v.findViewById(R.id.stops_left);

                stops_position.setText(String.format("%s° %s°", String.valueOf(marker.getPosition().latitude), String.valueOf(marker.getPosition().longitude)));
                stops_object.setText(name.toUpperCase());
                if (marker.getSnippet() != null) {
                    // The snippet must hold at least five parts split by "----", in the order
                    // altitude, angle, came, left, duration; fewer parts throw when indexed.
                    String[] split = marker.getSnippet().split("----");
                    stops_altitude.setText(split[0]);
                    stops_angle.setText(String.format("%s°", split[1]));
                    stops_came.setText(split[2]);
                    stops_left.setText(split[3]);
                    stops_duration.setText(split[4]);
                } else {
                    // With no snippet, returning null makes the map fall back to its default
                    // contents.
                    return null;
                }
                return v;
            }

        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    };

}
