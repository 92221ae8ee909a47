/*
 * Reads and writes string settings in one private preferences file, and formats coordinates as
 * degree text for the read-out. Both formatters take the absolute value, round it once to a whole
 * count of a small unit, then split that count into degrees and the remainder, taking the
 * hemisphere letter from the sign.
 */
package com.rendanor.navigation.digital.compass.ultis;

import android.content.Context;

import java.util.Locale;

public class StringMap {
    private static final String PREFERENCES = "compass_settings";

    public static String getSetting(Context context, String key) {
        // Returns null when the key has never been saved.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveSettings(Context context, String key, String value) {
        // apply() writes to disk in the background, but getSetting sees the new value at once.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // {latitude, longitude} as degrees, minutes and seconds, e.g. 48°51'30.24"N
    public static String[] getFormattedLocationInDegree(double latitude, double longitude) {
        return new String[]{inSeconds(latitude, "N", "S"), inSeconds(longitude, "E", "W")};
    }

    // {latitude, longitude} as degrees and decimal minutes, e.g. 48°51.504'N
    public static String[] getFormattedLocationInDecimalMinutes(double latitude, double longitude) {
        return new String[]{inMinutes(latitude, "N", "S"), inMinutes(longitude, "E", "W")};
    }

    private static String inSeconds(double value, String positive, String negative) {
        // Rounded once to hundredths of a second, so 59.999" carries into the next minute
        long hundredths = Math.round(Math.abs(value) * 360000);
        // For 48.8584: 17589024 hundredths give 48 degrees, 17589024 / 6000 % 60 = 51 minutes and
        // 3024 / 100 = 30.24 seconds; Locale.US keeps the dot as decimal separator.
        return String.format(Locale.US, "%d°%d'%.2f\"%s", hundredths / 360000, hundredths / 6000 % 60,
                hundredths % 6000 / 100.0, value < 0 ? negative : positive);
    }

    private static String inMinutes(double value, String positive, String negative) {
        // Rounded once to thousandths of a minute: 48.8584 gives 2931504, so 48 degrees and 51504
        // / 1000 = 51.504 minutes.
        long thousandths = Math.round(Math.abs(value) * 60000);
        return String.format(Locale.US, "%d°%.3f'%s", thousandths / 60000, thousandths % 60000 / 1000.0,
                value < 0 ? negative : positive);
    }
}
