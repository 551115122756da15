// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served by any
// registry): only what this app calls. There is no positioning engine: each requestLocation() on
// a started client delivers ONE fix, once, taken from these Java system properties:
//   baidu.location.fix      "latitude,longitude" (decimal degrees), e.g. "39.9087,116.3975".
//                           Unset or unreadable: no fix is delivered (the caller's timeout fails).
//   baidu.location.address  address string of the fix    (sent when the option's addr type is "all")
//   baidu.location.city     city of the fix              (sent when the option's addr type is "all")
//   baidu.location.pois     nearby place names, separated by '|' (sent when the option asks for POIs)
// The fix is delivered as a network fix on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation fix = readFix();
        if (fix == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    private BDLocation readFix() {
        String value = System.getProperty("baidu.location.fix");
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return null;
        }
        String address = null;
        String city = null;
        if ("all".equals(option.addrType)) {
            address = System.getProperty("baidu.location.address");
            city = System.getProperty("baidu.location.city");
        }
        List<Poi> pois = null;
        String names = System.getProperty("baidu.location.pois");
        if (option.needPoiList && names != null) {
            pois = new ArrayList<Poi>();
            String[] split = names.split("\\|");
            for (int i = 0; i < split.length; i++) {
                pois.add(new Poi(String.valueOf(i + 1), split[i], split.length - i));
            }
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return new BDLocation(BDLocation.TypeNetWorkLocation, time, latitude, longitude, address,
                city, pois);
    }
}
