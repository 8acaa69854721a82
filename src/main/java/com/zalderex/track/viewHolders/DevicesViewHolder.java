/*
 * Caches every view of one device row: text fields, icons and the layouts for ignition, live
 * tracking, fuel, sensors, mileage and engine hours. Each is looked up once in the constructor, so
 * the RecyclerView adapter can rebind the row through getters without searching the view tree
 * again. All getters return the cached reference unchanged except the speed getter, which also
 * applies a font from the app's assets each time it is called.
 */
package com.zalderex.track.viewHolders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalderex.track.Application;
import com.zalderex.track.R;

public class DevicesViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView_connection;
    private final TextView textView_name;
    private final TextView textView_status;
    private final TextView textView_gps;
    private final TextView textView_odometer;
    private final TextView textView_speed;
    private final TextView textView_imei;
    private final TextView textView_ignition;
    private final TextView expiryTextView;

    private final ImageView vehicleIconImageView;
    private final ImageView odometerImageView;
    private final ImageView connectionImageView;
    private final ImageView gpsImageView;
    private final ImageView ignitionImageView;

    private final LinearLayout ignitionLinearLayout;
    private final LinearLayout liveTrackingLinearLayout;
    private final LinearLayout fuelLinearLayout;
    private final LinearLayout sensorsLinearLayout;
    private final LinearLayout milage_linearLayout;
    private final LinearLayout engine_hours_linearLayout;

    /**
     * itemView must be inflated from a layout holding all these ids; findViewById returns null for
     * any id it cannot find, and that getter then returns null.
     */
    public DevicesViewHolder(View itemView) {
        super(itemView);
        vehicleIconImageView = itemView.findViewById(R.id.vehicle_icon_imageView);
        textView_name = itemView.findViewById(R.id.deviceName_text);
        // The status text is found under the id idle_text.
        textView_status = itemView.findViewById(R.id.idle_text);
        textView_speed = itemView.findViewById(R.id.speed_textView);
        textView_imei = itemView.findViewById(R.id.deviceImei_text);
        textView_gps = itemView.findViewById(R.id.gps_textView);
        textView_odometer = itemView.findViewById(R.id.odometer_TextView);
        textView_connection = itemView.findViewById(R.id.connection_TextView);
        textView_ignition = itemView.findViewById(R.id.ignition_textView);
        expiryTextView = itemView.findViewById(R.id.expiryDateTextview);

        gpsImageView = itemView.findViewById(R.id.gps_ImageView);
        connectionImageView = itemView.findViewById(R.id.connection_ImageView);
        odometerImageView = itemView.findViewById(R.id.odometerImageView);
        ignitionImageView = itemView.findViewById(R.id.ignition_ImageView);


        ignitionLinearLayout = itemView.findViewById(R.id.ignition_linearLayout);
        liveTrackingLinearLayout = itemView.findViewById(R.id.live_tracking_linearLayout);
        // The fuel layout uses the id fuelTracking, unlike the _linearLayout ids of the other
        // containers.
        fuelLinearLayout = itemView.findViewById(R.id.fuelTracking);
        sensorsLinearLayout = itemView.findViewById(R.id.sensors_linearLayout);
        milage_linearLayout = itemView.findViewById(R.id.milage_linearLayout);
        engine_hours_linearLayout = itemView.findViewById(R.id.engine_hours_linearLayout);
    }

    public ImageView getOdometerImageView() {
        return odometerImageView;
    }

    public TextView getTextView_ignition() {
        return textView_ignition;
    }

    public TextView getTextView_connection() {
        return textView_connection;
    }

    public ImageView getConnectionImageView() {
        return connectionImageView;
    }

    public LinearLayout getIgnitionLinearLayout() {
        return ignitionLinearLayout;
    }

    public LinearLayout getLiveTrackingLinearLayout() {
        return liveTrackingLinearLayout;

    }

    public ImageView getIgnitionImageView() {
        return ignitionImageView;
    }

    public ImageView getGpsImageView() {
        return gpsImageView;
    }

    public TextView getTextView_name() {
        return textView_name;
    }

    public TextView getTextView_status() {
        return textView_status;
    }

    public TextView getTextView_gps() {
        return textView_gps;
    }

    /**
     * Loads digital-7.ttf from the application assets and sets it on each call, so the font is
     * created again every time the row is bound. A missing asset makes createFromAsset throw.
     */
    public TextView getTextView_speed() {
        Typeface myCustomFont = Typeface.createFromAsset(Application.getApp().getAssets(),
                "digital-7.ttf");
        textView_speed.setTypeface(myCustomFont);
        return textView_speed;
    }

    public TextView getTextView_imei() {
        return textView_imei;
    }

    public TextView getTextView_odometer() {
        return textView_odometer;
    }

    public ImageView getVehicleIconImageView() {
        return vehicleIconImageView;
    }

    public LinearLayout getSensorsLinearLayout() {
        return sensorsLinearLayout;
    }

    public LinearLayout getMilage_linearLayout() {
        return milage_linearLayout;
    }

    public TextView getExpiryTextView() {
        return expiryTextView;
    }

    public LinearLayout getEngine_hours_linearLayout() {
        return engine_hours_linearLayout;
    }

    public LinearLayout getFuelLinearLayout() {
        return fuelLinearLayout;
    }

}
