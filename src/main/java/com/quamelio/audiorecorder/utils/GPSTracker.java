/*
 * Reads a location once, in the constructor, from the last known fixes of the enabled providers,
 * and exposes its coordinates. Nothing is requested or refreshed afterwards.
 */
package com.quamelio.audiorecorder.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The most recent last known location of the enabled providers.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Keeps the fix with the largest getTime, the newest, across all enabled providers. A
            // provider with no fix returns null and is skipped.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws SecurityException. Any fix found so
            // far is discarded, so the getters report no location.
            location = null;
        }
    }

    public double getLatitude() {
        // When there is no fix the getters return 0, which looks the same as a real fix at
        // latitude or longitude 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
