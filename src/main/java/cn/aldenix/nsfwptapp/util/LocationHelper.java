package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.List;

/**
 * One-shot location through the platform's location service: the last known fix, or else the
 * first fix that arrives. The city comes from the platform's Geocoder. The result is delivered
 * once, on the main thread.
 */
public class LocationHelper {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationCallback callback;

    public interface LocationCallback {
        /** The city and address of location are null when the Geocoder knows none. */
        void onLocationResult(boolean success, BDLocation location);
    }

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void locate(LocationCallback cb) {
        stop();
        callback = cb;
        try {
            for (String provider : PROVIDERS) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    resolve(last);
                    return;
                }
            }
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // location permission not granted
            deliver(false, new BDLocation());
        }
    }

    /** Stops listening; a result not delivered yet is dropped. */
    public void stop() {
        callback = null;
        locationManager.removeUpdates(listener);
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            resolve(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Looks up the city on a background thread (the Geocoder blocks), then delivers. */
    private void resolve(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation result = new BDLocation();
                result.setLatitude(location.getLatitude());
                result.setLongitude(location.getLongitude());
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        result.setCity(addresses.get(0).getLocality());
                        result.setAddrStr(addresses.get(0).getAddressLine(0));
                    }
                } catch (IOException e) {
                    // no geocoding service: the fix stays without a city
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(true, result);
                    }
                });
            }
        }).start();
    }

    private void deliver(boolean success, BDLocation location) {
        LocationCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onLocationResult(success, location);
        }
    }
}
