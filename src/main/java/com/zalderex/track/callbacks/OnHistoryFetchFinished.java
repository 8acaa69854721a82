package com.zalderex.track.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

public interface OnHistoryFetchFinished {

    /**
     * Length, duration and speeds arrive as Strings; stopPositions holds each stop's LatLng in the
     * order of the stop rows.
     */
    public void onHistoryFetchFinished(JSONArray route, JSONArray stops,
        LinkedList<LatLng> stopPositions, ArrayList<String> history,
        String routeLength, String duration, String topSpeed, String avgSpeed);
    public void onHistoryNotFetched();
}
