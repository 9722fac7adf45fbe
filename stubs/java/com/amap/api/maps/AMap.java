// Plain stand-in for the AMap SDK (com.amap.api.maps): the map's state (camera, markers, lines, listeners),
// drawn by TextureMapView.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    boolean trafficEnabled;
    boolean myLocationEnabled;
    boolean buildingsShown;
    boolean indoorMapShown;
    int mapType = MAP_TYPE_NORMAL;

    AMap(TextureMapView view) {
        this.view = view;
    }

    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        // The load callback runs as soon as the view's message queue reaches it, whatever has been
        // drawn, whereas AMap calls it when the map has finished loading.
        view.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void showIndoorMap(boolean show) {
        indoorMapShown = show;
    }

    public void showBuildings(boolean show) {
        buildingsShown = show;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public List<Marker> getMapScreenMarkers() {
        // Returns a copy holding every marker added since the last clear, on screen or not; the
        // AMap method returns only the markers inside the visible area.
        return new ArrayList<>(markers);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (MarkerOptions o : options) {
            added.add(addMarker(o));
            minLat = Math.min(minLat, o.getPosition().latitude);
            maxLat = Math.max(maxLat, o.getPosition().latitude);
            minLng = Math.min(minLng, o.getPosition().longitude);
            maxLng = Math.max(maxLng, o.getPosition().longitude);
        }
        if (moveToCenter && !options.isEmpty()) {
            target = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
            int pad = 80;
            double lngSpan = maxLng - minLng;
            double ySpan = TextureMapView.mercator(maxLat) - TextureMapView.mercator(minLat);
            if (view.getWidth() > 2 * pad && view.getHeight() > 2 * pad && (lngSpan > 0 || ySpan > 0)) {
                double ppd = Math.min(lngSpan > 0 ? (view.getWidth() - 2 * pad) / lngSpan : Double.MAX_VALUE,
                        ySpan > 0 ? (view.getHeight() - 2 * pad) / ySpan : Double.MAX_VALUE);
                zoom = (float) Math.max(3, Math.min(19, Math.log(ppd * 360 / 256) / Math.log(2)));
            }
            view.invalidate();
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }
}
