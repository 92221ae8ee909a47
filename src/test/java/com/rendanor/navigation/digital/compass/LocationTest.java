/*
 * Robolectric tests of how the map screen uses the device position, with ScreenLauncher helpers
 * that grant permission, plant a last-known fix and open the screen. The screen's private fields
 * mOriginLat, mOriginLong, mLastLatitude and mLastLongitude are read by reflection, so renaming
 * them breaks these tests. Idling the main looper lets posted location work run before each
 * assertion.
 */
package com.rendanor.navigation.digital.compass;

import static com.rendanor.navigation.digital.compass.ScreenLauncher.grantLocation;
import static com.rendanor.navigation.digital.compass.ScreenLauncher.lastFix;
import static com.rendanor.navigation.digital.compass.ScreenLauncher.map;
import static com.rendanor.navigation.digital.compass.ScreenLauncher.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.rendanor.navigation.digital.compass.activity.fragment.GoogleMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

// Tests of the device's position: my position, recentre, permission grant, recreation
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static double field(GoogleMapFragment screen, String name) {
        // The fields are boxed Doubles; a missing field makes the helper throw and fails the test
        // here.
        return ReflectionHelpers.<Double>getField(screen, name);
    }

    private static void assertCamera(GoogleMapFragment screen, double latitude, double longitude) {
        CameraPosition camera = map(screen).getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-9);
        assertEquals(longitude, camera.target.longitude, 1e-9);
        // Recentring always lands on zoom 12 exactly.
        assertEquals(12, camera.zoom, 0);
    }

    @Test
    public void lastFixBecomesOriginAndStreamedFixesUpdateLastPosition() throws Exception {
        grantLocation();
        // The fix planted before opening is the one the screen reads at start-up and keeps as its
        // origin.
        lastFix(48.8584, 2.2945);
        GoogleMapFragment screen = open();
        assertEquals(48.8584, field(screen, "mOriginLat"), 0);
        assertEquals(2.2945, field(screen, "mOriginLong"), 0);
        assertCamera(screen, 48.8584, 2.2945);
        // The streamed fix reaches the screen's update listener through the shadow
        // LocationManager; idling the looper delivers it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(lastFix(48.86, 2.3376));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.86, field(screen, "mLastLatitude"), 0);
        assertEquals(2.3376, field(screen, "mLastLongitude"), 0);
        // The origin stays at the start-up fix; only the last position follows updates.
        assertEquals(48.8584, field(screen, "mOriginLat"), 0);
    }

    @Test
    public void recentreFindsFixThatCameAfterStart() throws Exception {
        grantLocation();
        // The screen opens with no last-known fix, so it has nothing to centre on yet.
        lastFix(null, 0);
        GoogleMapFragment screen = open();
        // A second passes before the fix appears, so the button must read the location again on
        // click rather than reuse what it found at start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lastFix(51.5007, -0.1246);
        screen.findViewById(R.id.iv_location_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertCamera(screen, 51.5007, -0.1246);
    }

    @Test
    public void grantOfAnyLocationRequestRunsLocationSetup() throws Exception {
        lastFix(48.8584, 2.2945);
        // Codes 1, 123 and 100 each run the setup, so the screen does not filter the grant by
        // request code.
        for (int requestCode : new int[]{1, 123, 100}) {
            // Permission is denied before each open, so the origin stays 0 until the grant below.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            GoogleMapFragment screen = open();
            assertEquals(0, field(screen, "mOriginLat"), 0);
            // The grant is in place before the result callback, since setup reads the location
            // inside it.
            grantLocation();
            screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("request " + requestCode, 48.8584, field(screen, "mOriginLat"), 0);
        }
    }

    @Test
    public void recreatedScreenRestoresSavedLocation() throws Exception {
        grantLocation();
        lastFix(41.8902, 12.4922);
        ActivityController<?> controller = ScreenLauncher.launch();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() takes the screen through saving and restoring state; the new instance comes
        // from controller.get().
        controller.recreate();
        GoogleMapFragment screen = (GoogleMapFragment) controller.get();
        // The recreated instance reports the same last position as the fix planted before launch.
        assertEquals(41.8902, field(screen, "mLastLatitude"), 0);
        assertEquals(12.4922, field(screen, "mLastLongitude"), 0);
    }
}
