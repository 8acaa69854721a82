// Stand-in for the Places SDK (Google's place search service, not reachable here): opens the search
// screen and reads its answer.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(AutocompleteActivity.EXTRA_ID), intent.getStringExtra(AutocompleteActivity.EXTRA_NAME),
                new LatLng(intent.getDoubleExtra(AutocompleteActivity.EXTRA_LAT, 0), intent.getDoubleExtra(AutocompleteActivity.EXTRA_LNG, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(AutocompleteActivity.EXTRA_STATUS_CODE, 8), intent.getStringExtra(AutocompleteActivity.EXTRA_STATUS_MESSAGE));
    }

    public static final class IntentBuilder {
        /**
         * The mode and the field list are ignored, so the screen always looks the same and the
         * place always carries id, name and position, while the Places SDK uses them to choose the
         * screen style and the fields returned.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
