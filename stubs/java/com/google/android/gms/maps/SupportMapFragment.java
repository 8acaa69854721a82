// Stand-in for the Google Maps SDK (needs Google Play services, absent here): the map as an androidx
// Fragment, usable from a <fragment> tag.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapSurface surface;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new MapSurface(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return surface;
    }

    /** Hands the map over on the main thread once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (surface == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final MapSurface target = surface;
        target.post(() -> callback.onMapReady(target.map));
    }
}
