/*
 * Turns a map point into a readable place name through the platform Geocoder, asking for at most
 * one result, and holds two settings keys that StringMap stores.
 */
package com.rendanor.navigation.digital.compass.ultis;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class Constant {
    public static final String UNIT_MEASURE = "unit_measure";
    public static final String METRIC = "metric";
    private final Geocoder geocoder;

    public Constant(Context context) {
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }

    // The name of the place at that point, or "" when the geocoder has none
    public String getLocationNameCompass(LatLng latLng) {
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // An address with at least one line uses its first line; otherwise its locality
                // and country name are joined with a comma.
                if (address.getMaxAddressLineIndex() >= 0) {
                    return address.getAddressLine(0);
                }
                return address.getLocality() + ", " + address.getCountryName();
            }
        } catch (Exception e) {
            // Any exception from the lookup is logged as a warning and the method falls through to
            // the empty string, so callers never see the failure.
            Log.w("Constant", "geocoder failed", e);
        }
        return "";
    }
}
