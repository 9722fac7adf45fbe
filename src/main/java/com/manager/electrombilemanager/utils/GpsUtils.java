/*
 * Checks whether location is available; the GPS or the network provider being enabled is enough,
 * and a missing location service counts as off.
 */
package com.manager.electrombilemanager.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

    /**
     * GPS或网络定位是否已打开
     */
    public static boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
