// Stand-in for the Places SDK (its autocomplete widget is in no served version): places are
// looked up in the gazetteer stubs/places.txt, not on Google's server.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
