// Plain stand-in for the AMap SDK (com.amap.api.maps) map view: no tiles; draws the lines and markers on a plain
// background around the camera target, and hands taps to the marker and map click listeners.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class TextureMapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Empty here, and getMap works without it; the real AMap view needs onCreate to set up its
     * map, and the other lifecycle calls to pause, resume and release rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    static double mercator(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2f + (p.longitude - map.target.longitude) * pixelsPerDegree());
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2f - (mercator(p.latitude) - mercator(map.target.latitude)) * pixelsPerDegree());
    }

    private Bitmap icon(Marker marker) {
        return marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap(getResources());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFF3A8EE6);
        for (Polyline line : map.polylines) {
            List<LatLng> points = line.getOptions().getPoints();
            if (!line.isVisible() || points.isEmpty()) continue;
            Path path = new Path();
            path.moveTo(x(points.get(0)), y(points.get(0)));
            for (LatLng p : points) path.lineTo(x(p), y(p));
            paint.setStrokeWidth(line.getOptions().getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.getMapScreenMarkers()) {
            float mx = x(marker.getPosition());
            float my = y(marker.getPosition());
            Bitmap bitmap = icon(marker);
            float top = my;
            if (bitmap != null) {
                top = my - bitmap.getHeight();
                canvas.drawBitmap(bitmap, mx - bitmap.getWidth() / 2f, top, paint);
            } else {
                paint.setColor(0xFFE64A3A);
                canvas.drawCircle(mx, my, 12, paint);
                top = my - 12;
            }
            if (marker.isInfoWindowShown()) {
                String text = marker.getTitle() + (marker.getSnippet() == null ? "" : " " + marker.getSnippet());
                float w = paint.measureText(text);
                float h = paint.getTextSize();
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(mx - w / 2 - 12, top - h - 28, mx + w / 2 + 12, top - 4, paint);
                paint.setColor(0xFF333333);
                canvas.drawText(text, mx - w / 2, top - 16, paint);
            }
        }
    }

    /**
     * Only the finger lift is acted on, so unlike the real map there is no panning or pinch zoom.
     * A lift within 30 px of a marker's icon centre goes to the marker listener, checking the
     * topmost marker first. Otherwise the tapped point, turned back into latitude and longitude,
     * goes to the map click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Bitmap bitmap = icon(marker);
            float cy = y(marker.getPosition()) - (bitmap == null ? 0 : bitmap.getHeight() / 2f);
            if (Math.hypot(event.getX() - x(marker.getPosition()), event.getY() - cy) <= 30) {
                if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(marker);
                return true;
            }
        }
        if (map.mapClickListener != null) {
            double ppd = pixelsPerDegree();
            double lng = map.target.longitude + (event.getX() - getWidth() / 2f) / ppd;
            double merc = mercator(map.target.latitude) - (event.getY() - getHeight() / 2f) / ppd;
            double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(merc))) - Math.PI / 2);
            map.mapClickListener.onMapClick(new LatLng(lat, lng));
        }
        return true;
    }
}
