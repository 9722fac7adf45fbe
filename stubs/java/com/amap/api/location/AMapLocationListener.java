// Plain stand-in for the AMap location SDK (com.amap.api.location): fix callback.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
