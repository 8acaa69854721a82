// Stand-in for android-maps-utils clustering (built on the Google Maps SDK, absent here): the items of
// one map; only named as the renderer's companion.
package com.google.maps.android.clustering;

public class ClusterManager<T extends ClusterItem> {
}
