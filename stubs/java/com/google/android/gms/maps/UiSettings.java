// Stand-in for the Google Maps SDK (needs Google Play services, absent here): the map's own controls.
package com.google.android.gms.maps;

import android.view.View;

public final class UiSettings {
    private final View myLocationButton;

    UiSettings(View myLocationButton) {
        this.myLocationButton = myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** This map has no toolbar. */
    public void setMapToolbarEnabled(boolean enabled) {
    }

    /** This map has no compass. */
    public void setCompassEnabled(boolean enabled) {
    }
}
