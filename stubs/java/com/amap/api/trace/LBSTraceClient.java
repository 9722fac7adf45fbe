// Plain stand-in for the AMap trace service (com.amap.api.trace): no road matching; hands the points back
// (GPS ones converted to the map's GCJ-02) with their great-circle length, on the main thread.
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordType, final TraceListener listener) {
        final List<LatLng> points = new ArrayList<>();
        double distance = 0;
        for (TraceLocation l : locations) {
            LatLng p = new LatLng(l.getLatitude(), l.getLongitude());
            if (coordType == 2) {
                p = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(p).convert();
            }
            if (!points.isEmpty()) distance += meters(points.get(points.size() - 1), p);
            points.add(p);
        }
        final int total = (int) Math.round(distance);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (points.isEmpty()) {
                    listener.onRequestFailed(lineID, "轨迹点为空");
                    return;
                }
                listener.onTraceProcessing(lineID, 0, points);
                // The waiting time is always 0 here, because stops are not detected.
                listener.onFinished(lineID, points, total, 0);
            }
        });
    }

    private static double meters(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
