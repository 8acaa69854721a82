// Stand-in for the Google Maps SDK (needs Google Play services, absent here): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map the marker is on; told of every change so it can redraw. */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    /**
     * The anchor and the title are fixed when the marker is made, and this stub has no setter for
     * either, unlike the Google Maps SDK marker, which has setAnchor and setTitle.
     */
    private final float anchorU, anchorV;
    private final String title;
    private String snippet;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        position = options.position;
        icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker();
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.onMarkerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        host.onMarkerChanged(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void remove() {
        host.onMarkerRemoved(this);
    }
}
