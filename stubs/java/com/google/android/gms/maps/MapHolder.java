// Stand-in for the Google Maps SDK (needs Google Play services, absent here): what both map fragments
// share, the map's view and the callbacks waiting for it.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class MapHolder {
    private MapSurface surface;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    View create(Context context) {
        surface = new MapSurface(context);
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return surface;
    }

    /** Hands the map over on the main thread once the map's view exists. */
    void getMapAsync(OnMapReadyCallback callback) {
        if (surface == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final MapSurface target = surface;
        target.post(() -> callback.onMapReady(target.map));
    }
}
