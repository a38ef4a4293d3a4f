/*
 * Tracks the phone's position through a lazily created singleton. readLocation picks the newest
 * cached fix among the enabled providers. startLocation goes through the inner LocationClient,
 * which registers for live updates on every enabled non-passive provider and unregisters them all
 * at the first fix. Both paths store the coordinates in the shared latitude and lontitude fields
 * through keep. A live fix is turned into an address line by the platform Geocoder, or into
 * "lat,lng" text, before it reaches the callback.
 */
package cn.quavonix.aq.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.quavonix.aq.application.AQApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's location, through the platform LocationManager. latitude and lontitude hold the last
 * fix read or received.
 */
public class LocationUtil {

    public double latitude;
    public double lontitude;

    /**
     * One listener object lasts for the singleton's life, so stop unregisters exactly what start
     * registered.
     */
    public LocationClient mLocationClient = new LocationClient();

    private LocationUtil() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * loading makes that happen once.
     */
    private static class LocationUtilInstance {
        private static LocationUtil locationUtil = new LocationUtil();
    }

    public static LocationUtil getInstance() {
        return LocationUtilInstance.locationUtil;
    }

    public interface LocationCallBack {
        void onSuccessResultCallBack(String address);

        void onFailedCallBack();
    }

    /**
     * The newest last-known fix of the enabled providers, as {"latitude", "longitude"}; empty when
     * the phone has none yet.
     */
    public JSONObject readLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // getProviders(true) lists only enabled providers, the passive one included here; each may
        // hold an older fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp: a network fix timed 5000 ms beats a gps
            // fix timed 3000 ms, whatever the loop order.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        JSONObject json = new JSONObject();
        // With no fix, the JSON stays empty and the stored fields keep their previous values.
        if (last != null) {
            keep(last);
            try {
                json.put("latitude", latitude);
                json.put("longitude", lontitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Asks the enabled providers for a new fix; the first one to answer wins and is handed to
     * callBack as an address (the coordinates when no address is known). Fails at once when no
     * provider is enabled.
     */
    public void startLocation(LocationCallBack callBack) {
        mLocationClient.start(callBack);
    }

    private void keep(Location location) {
        latitude = location.getLatitude();
        lontitude = location.getLongitude();
    }

    private String address(Location location) {
        if (Geocoder.isPresent()) {
            try {
                // getFromLocation is a blocking call, and here it runs on the thread that
                // delivered the fix, which for live updates is the main looper.
                List<Address> addresses = new Geocoder(AQApplication.getInstance())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                    return addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Fallback text, such as "31.2,121.5" for those coordinates.
        return location.getLatitude() + "," + location.getLongitude();
    }

    private static LocationManager locationManager() {
        return (LocationManager) AQApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One location request at a time.
     */
    public class LocationClient implements LocationListener {
        /**
         * Set only after at least one provider is registered, and cleared by stop.
         */
        private boolean started;
        private LocationCallBack callBack;

        public boolean isStarted() {
            return started;
        }

        public void stop() {
            locationManager().removeUpdates(this);
            started = false;
        }

        void start(LocationCallBack callBack) {
            this.callBack = callBack;
            List<String> providers = locationManager().getProviders(true);
            // The passive provider only relays fixes requested by others, so it is dropped; if
            // nothing else is enabled, the request fails at once and started stays false.
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            if (providers.isEmpty()) {
                callBack.onFailedCallBack();
                return;
            }
            started = true;
            for (String provider : providers) {
                // A minimum time and distance of zero ask for updates as often as possible, and
                // the main looper delivers every callback on the UI thread.
                locationManager().requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // stop unregisters the listener from every provider, so the first answer ends the
            // request.
            stop();
            keep(location);
            callBack.onSuccessResultCallBack(address(location));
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
    }
}
