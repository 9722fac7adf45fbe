// Plain stand-in for the AMap trace SDK (com.amap.api.trace): draws a corrected track as one line on the map.
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TraceOverlay {

    private final AMap map;
    private final List<LatLng> points = new ArrayList<>();
    private Polyline polyline;
    private int traceStatus;
    private int distance;
    private int waitTime;

    public TraceOverlay(AMap map) {
        this.map = map;
    }

    public void setProperCamera(List<LatLng> latLngs) {
        if (latLngs == null || latLngs.isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : latLngs) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // Only the centre of the points' bounding box is set and the zoom stays as it was; the
        // real overlay moves the camera so that all the points fit in view.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
    }

    public void add(List<LatLng> segments) {
        if (segments == null) return;
        points.addAll(segments);
        remove();
        PolylineOptions options = new PolylineOptions().width(20);
        for (LatLng p : points) options.add(p);
        polyline = map.addPolyline(options);
    }

    public void remove() {
        if (polyline != null) polyline.remove();
    }

    public void setTraceStatus(int traceStatus) {
        this.traceStatus = traceStatus;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
