// Stand-in for the ad network's controller (no ad service here): showing ads is logged.
package com.facebook.weather;

import android.content.Context;
import android.util.Log;

public class EzAdControl {
    private static EzAdControl instance;

    public static EzAdControl getInstance(Context context) {
        if (instance == null) instance = new EzAdControl();
        return instance;
    }

    public void showAds() {
        Log.i("EzAdControl", "ads shown");
    }
}
