// Stand-in for android-maps-utils clustering (built on the Google Maps SDK, absent here): one item.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
