/*
 * Renders clustered map items with the library's default clusters, but gives each single item's
 * marker the icon its MyClusterItem supplies.
 */
package com.zalderex.track.helpers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zalderex.track.model.MyClusterItem;

public class MyClusterRenderer extends DefaultClusterRenderer<MyClusterItem> {

    public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // Applied after the super call, so it overrides any icon that call may set.
        markerOptions.icon(item.getIcon());
    }
}
