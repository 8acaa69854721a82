// Stand-in for the sucho place-picker library (not served by any registry here): opens the picker
// screen at a start point.
package com.sucho.placepicker;

import android.app.Activity;
import android.content.Intent;

public final class PlacePicker {
    private PlacePicker() {
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent();

        public IntentBuilder setLatLong(double latitude, double longitude) {
            intent.putExtra(PlacePickerActivity.EXTRA_LAT, latitude).putExtra(PlacePickerActivity.EXTRA_LNG, longitude);
            return this;
        }

        public IntentBuilder showLatLong(boolean show) {
            intent.putExtra(PlacePickerActivity.EXTRA_SHOW_LAT_LNG, show);
            return this;
        }

        /** The stand-in always returns an address: Geocoder's answer, else the coordinates. */
        public IntentBuilder setAddressRequired(boolean required) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(intent).setClass(activity, PlacePickerActivity.class);
        }
    }
}
