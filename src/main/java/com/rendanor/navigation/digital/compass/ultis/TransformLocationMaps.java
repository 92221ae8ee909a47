/*
 * Wraps the system LocationManager to read a cached last-known fix without starting any location
 * updates.
 */
package com.rendanor.navigation.digital.compass.ultis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class TransformLocationMaps {
    private final LocationManager locationManager;

    public TransformLocationMaps(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // The last GPS fix, else the last network fix, else null
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // The caller must already hold location permission; the lint check is suppressed, and each
        // provider gives null when it has no cached fix.
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
