// Part of the Places stand-in, and read by the Directions stand-in too: the place search, over
// the small list of places in stubs/places.txt (name;latitude;longitude).
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class Gazetteer {

    // The first place whose name contains the query, ignoring case, or null
    public static Place find(String query) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Gazetteer.class.getResourceAsStream("/places.txt"), StandardCharsets.UTF_8))) {
            for (String line; !wanted.isEmpty() && (line = in.readLine()) != null; ) {
                String[] field = line.split(";");
                if (field[0].toLowerCase(Locale.ROOT).contains(wanted)) {
                    return new Place(field[0], new LatLng(Double.parseDouble(field[1]), Double.parseDouble(field[2])));
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
