// Plain stand-in for the AMap SDK (com.amap.api.maps.model): a line on the map.
package com.amap.api.maps.model;

import android.view.View;

public class Polyline {

    private final PolylineOptions options;
    private final View mapView;
    private boolean visible = true;

    public Polyline(PolylineOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only hides the line; AMap's remove takes it off the map.
     */
    public void remove() {
        visible = false;
        mapView.invalidate();
    }
}
