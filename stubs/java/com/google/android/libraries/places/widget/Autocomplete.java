// Stand-in for the Places SDK's search overlay entry (see Places): the overlay is AutocompleteActivity.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String NAME = "place_name", LATITUDE = "place_latitude", LONGITUDE = "place_longitude", STATUS = "status";

    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra(NAME), new LatLng(data.getDoubleExtra(LATITUDE, 0), data.getDoubleExtra(LONGITUDE, 0)));
    }

    public static Status getStatusFromIntent(Intent data) {
        return data.getParcelableExtra(STATUS);
    }

    public static class IntentBuilder {

        /**
         * Mode and fields are ignored; the real builder uses them for the screen style and the
         * place fields returned.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
