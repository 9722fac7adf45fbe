// Plain stand-in for the AMap location SDK (com.amap.api.location), a device: reports Android's last known fix,
// converted to GCJ-02, every interval until stopped; error code 12 when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onLocationChanged(lastFix());
            if (started) handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    /**
     * Only reads Android's cached last known fix (GPS, then network, then passive) and never
     * requests new ones, unlike the AMap client, which locates actively; with none cached it
     * reports code 12.
     */
    private AMapLocation lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location l = manager == null ? null : manager.getLastKnownLocation(provider);
                if (l != null) {
                    LatLng p = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                            .coord(new LatLng(l.getLatitude(), l.getLongitude())).convert();
                    return new AMapLocation(0, "success", p.latitude, p.longitude);
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return new AMapLocation(12, "缺少定位权限或无定位结果", 0, 0);
    }
}
