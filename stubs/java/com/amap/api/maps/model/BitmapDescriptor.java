// Plain stand-in for the AMap SDK (com.amap.api.maps.model): an icon kept as a resource id, decoded when drawn.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {

    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap(Resources resources) {
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, resId);
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }
}
