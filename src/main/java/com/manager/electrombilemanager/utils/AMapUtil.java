/*
 * Converts a raw GPS coordinate into the AMap map coordinate system using the SDK's
 * CoordinateConverter.
 */
package com.manager.electrombilemanager.utils;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapUtil {

    public static LatLng GPS2AMap(Context context, LatLng latLng) {
        return new CoordinateConverter(context)
                .from(CoordinateConverter.CoordType.GPS)
                .coord(latLng)
                .convert();
    }
}
