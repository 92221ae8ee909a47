// Stand-in for Google Play services' map settings (not on these machines): it keeps the flags.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * No getters, unlike the real class, whose is...Enabled methods read these flags back.
     */
    private boolean compass, myLocationButton, scroll, zoom, tilt, rotate;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = zoom = tilt = rotate = enabled;
    }
}
