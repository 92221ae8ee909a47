/*
 * Robolectric helpers that start the app's launcher activity from the package's launch intent and
 * let posted main-looper work run. open casts that activity to GoogleMapFragment, and map reads
 * its private mMap field by reflection. grantLocation and lastFix set the shadow permissions and
 * the last GPS fix. The start test has no assertion, so it fails only if launching or running
 * throws.
 */
package com.rendanor.navigation.digital.compass;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.rendanor.navigation.digital.compass.activity.fragment.GoogleMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

// The start: opens the manifest's launcher screen and prints each visible TextView's id and text
@RunWith(RobolectricTestRunner.class)
public class ScreenLauncher {

    // The launcher activity as the host starts it, taken to resumed
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher activity gives a null intent, and this line then throws
        // NullPointerException; a class that is not an Activity makes asSubclass throw
        // ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    // Lets the main looper run, in real time, as the screen's clock thread does
    public static void run(long millis) throws InterruptedException {
        // The wall clock bounds the loop: run(3000) sleeps about 60 times for 50 ms and idles the
        // looper after each; zero or negative millis does nothing.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static GoogleMapFragment open() throws ClassNotFoundException {
        GoogleMapFragment screen = (GoogleMapFragment) launch().get();
        // Runs what setup posted to the main looper, so those callbacks have run before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public static GoogleMap map(Activity screen) {
        // Reads the private field by name, so renaming that field breaks this only at run time.
        return ReflectionHelpers.getField(screen, "mMap");
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    // Makes this the last known GPS fix, or clears it with null
    public static Location lastFix(Double latitude, double longitude) {
        Location fix = latitude == null ? null : new Location(LocationManager.GPS_PROVIDER);
        if (fix != null) {
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // The fix is stamped with the current time because the fused-client stub keeps
            // whichever of the GPS and network fixes has the later getTime.
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch().get();
        run(3000);
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.isShown() && view.getId() != View.NO_ID) {
            // Views with NO_ID were filtered out above because they have no resource entry name to
            // look up.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
    }
}
