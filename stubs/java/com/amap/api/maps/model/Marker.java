// Plain stand-in for the AMap SDK (com.amap.api.maps.model): a marker on the map, with its info window flag.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

    private final MarkerOptions options;
    private final View mapView;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        mapView.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        mapView.invalidate();
    }
}
