package com.zalderex.track.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

public interface OnHistoryFetchFinished {

    /**
     * Times and velocities arrive as Strings; route is an ordered LinkedList of LatLng points.
     */
    public void onHistoryFetchFinished(JSONArray trips, JSONArray events,
        LinkedList<LatLng> route, ArrayList<String> stops,
        String startTime, String endTime, String maxVelocity, String avgVelocity);
    public void onHistoryNotFetched();
}
