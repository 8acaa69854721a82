/*
 * An immutable vehicle entry for the map utilities' clustering: the cluster manager groups items
 * by position and shows title and snippet in the info window. The icon isn't part of ClusterItem,
 * so only code that knows this class can read it.
 */
package com.zalderex.track.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A vehicle on a clustered map, with the icon MyClusterRenderer gives its marker.
 */
public class MyClusterItem implements ClusterItem {
    /**
     * All four values are fixed at construction, and none is checked for null.
     */
    private final LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    public MyClusterItem(LatLng position, String title, String snippet, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
