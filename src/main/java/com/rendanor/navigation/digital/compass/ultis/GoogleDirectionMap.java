/*
 * Decodes the string form of a route outline into map points; the running lat and lng sums carry
 * from one point into the next, so each point is built on all earlier ones.
 */
package com.rendanor.navigation.digital.compass.ultis;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleDirectionMap {

    // Decodes an encoded polyline: per point, the zig-zag varint deltas of lat and lng in 1e-5 degrees
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character holds 5 data bits once 63 is subtracted, filled in low chunks
                    // first.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // An odd result marks a negative delta: 3 gives ~1 = -2, while 4 gives 2.
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // The sums count 1e-5 degrees, so 4885840 becomes 48.8584.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
