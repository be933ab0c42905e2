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
import android.text.TextUtils;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.List;

/**
 * One-shot location through the platform's location service: the last known fix (GPS, then
 * network), or else the first fix of an update request. The city and address come from the
 * platform's Geocoder. The result is delivered once, on the main thread.
 */
public class LocationHelper {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final long TIMEOUT_MS = 15000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationCallback callback;
    private boolean running;

    public interface LocationCallback {
        /**
         * @param success  whether a fix was obtained
         * @param location the fix; its city and address are null when the Geocoder knows none
         */
        void onLocationResult(boolean success, BDLocation location);
    }

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void locate(LocationCallback cb) {
        stop();
        callback = cb;
        running = true;
        if (locationManager == null) {
            fail();
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    resolve(last);
                    return;
                }
            }
            boolean requested = false;
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                    requested = true;
                }
            }
            if (requested) {
                mainHandler.postDelayed(timeout, TIMEOUT_MS);
            } else {
                fail();
            }
        } catch (SecurityException e) {
            // location permission not granted
            fail();
        } catch (IllegalArgumentException e) {
            // a provider this device does not have
            fail();
        }
    }

    /** Stops listening; a result that has not been delivered yet is dropped. */
    public void stop() {
        running = false;
        mainHandler.removeCallbacks(timeout);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
                // nothing was requested
            }
        }
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mainHandler.removeCallbacks(timeout);
            locationManager.removeUpdates(this);
            if (running) {
                resolve(location);
            }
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

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(listener);
            deliver(false, new BDLocation());
        }
    };

    /** Looks up the city of the fix on a background thread (the Geocoder blocks), then delivers. */
    private void resolve(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation result = new BDLocation();
                result.setLatitude(location.getLatitude());
                result.setLongitude(location.getLongitude());
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            result.setCity(!TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getSubAdminArea());
                            result.setAddrStr(addressText(address));
                        }
                    } catch (IOException e) {
                        // no geocoding service: the fix stays without a city
                    } catch (IllegalArgumentException e) {
                        // coordinates out of range
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(true, result);
                    }
                });
            }
        }, "LocationHelper").start();
    }

    private static String addressText(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                sb.append(address.getAddressLine(i));
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private void fail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(false, new BDLocation());
            }
        });
    }

    private void deliver(boolean success, BDLocation location) {
        if (!running || callback == null) {
            return;
        }
        running = false;
        callback.onLocationResult(success, location);
    }
}
