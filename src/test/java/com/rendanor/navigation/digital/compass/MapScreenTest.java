/*
 * Robolectric tests of the map screen's features that work without a position fix. Each test opens
 * a fresh screen through ScreenLauncher and drives it by clicks, camera moves or reflection, then
 * checks views, started intents, shadow state or the test map returned by ScreenLauncher.map.
 * openAt moves the camera to a given centre at zoom 10 first, which the share, SMS and zoom checks
 * rely on. Settings are read back through StringMap, so the very preferences file the screen
 * writes is checked.
 */
package com.rendanor.navigation.digital.compass;

import static com.rendanor.navigation.digital.compass.ScreenLauncher.map;
import static com.rendanor.navigation.digital.compass.ScreenLauncher.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.rendanor.navigation.digital.compass.activity.fragment.GoogleMapFragment;
import com.rendanor.navigation.digital.compass.ultis.Constant;
import com.rendanor.navigation.digital.compass.ultis.StringMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

// Tests of the screen that need no location: open, clock, read-out, share, SMS, map type, zoom, panel, ads
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Its coordinates give the known read-outs checked in the formatting test.
     */
    private static final LatLng TOWER = new LatLng(48.8584, 2.2945);

    private static String text(GoogleMapFragment screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static GoogleMapFragment openAt(LatLng centre) throws Exception {
        GoogleMapFragment screen = open();
        // Zoom 10 is the baseline the zoom test steps up from and back down to.
        map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 10));
        return screen;
    }

    @Test
    public void opensWithDefaultsPlacesFieldMapAndPermissionRequest() throws Exception {
        GoogleMapFragment screen = open();
        // Every id must resolve in the inflated layout; the resource entry name labels any
        // failure.
        for (int id : new int[]{R.id.tv_local_time, R.id.tv_gmt_time, R.id.tv_day, R.id.tv_lat1, R.id.tv_lat2, R.id.tv_lat3,
                R.id.tv_lon1, R.id.tv_lon2, R.id.tv_lon3, R.id.tv_handing, R.id.tv_direction_map, R.id.tv_number_direction,
                R.id.tv_name_location, R.id.tv_send_sms, R.id.ll_my_location, R.id.rl_show_title, R.id.iv_show_title,
                R.id.iv_compass_map, R.id.iv_balance_map, R.id.iv_search_maps, R.id.iv_zoom_in_maps, R.id.iv_zoom_out_maps,
                R.id.iv_type_map, R.id.iv_location_map, R.id.iv_share_map, R.id.rl_bundle, R.id.iv_ball_maps}) {
            assertNotNull(screen.getResources().getResourceEntryName(id), screen.findViewById(id));
        }
        // Opening stores metric units and the "magnetic" mode as defaults.
        assertEquals(Constant.METRIC, StringMap.getSetting(screen, Constant.UNIT_MEASURE));
        assertEquals("magnetic", StringMap.getSetting(screen, "magnetic"));
        assertTrue(Places.isInitialized());
        TextView input = screen.findViewById(R.id.places_autocomplete_search_input);
        // The Places field is restyled: green text at 14 sp, and its search button hidden.
        assertEquals(screen.getColor(R.color.colorGreen), input.getCurrentTextColor());
        assertEquals(14 * screen.getResources().getDisplayMetrics().scaledDensity, input.getTextSize(), 0.01);
        assertEquals(View.GONE, screen.findViewById(R.id.places_autocomplete_search_button).getVisibility());
        // The fine location permission is asked for on open.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNotNull("onMapReady got the map", map(screen));
        // A stored choice survives the next start
        StringMap.saveSettings(screen, Constant.UNIT_MEASURE, "imperial");
        assertEquals("imperial", StringMap.getSetting(open(), Constant.UNIT_MEASURE));
    }

    @Test
    public void closedScreenReleasesSensorsLocationUpdatesAndClock() throws Exception {
        // Location is granted so that updates get registered and must later be removed.
        ScreenLauncher.grantLocation();
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // Only an accelerometer is added; after destroy its listener list must be empty again.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<?> controller = ScreenLauncher.launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The clock thread is fetched before destroy so the test can wait for it to end.
        Thread clock = ReflectionHelpers.getField(controller.get(), "thread");
        controller.destroy();
        // join waits up to 2 s; a thread still alive after that fails the check below.
        clock.join(2000);
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        assertFalse(clock.isAlive());
    }

    @Test
    public void clockShowsLocalGmtAndDayEverySecond() throws Exception {
        GoogleMapFragment screen = open();
        // 1.3 s of looper time lets at least one one-second tick fill all three labels.
        ScreenLauncher.run(1300);
        assertTrue(text(screen, R.id.tv_local_time).matches("Local \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(screen, R.id.tv_gmt_time).matches("GMT \\d\\d:\\d\\d:\\d\\d"));
        // The day label is three capital letters, then a dotted date of two, two and four digits.
        assertTrue(text(screen, R.id.tv_day).matches("[A-Z]{3} \\d\\d\\.\\d\\d\\.\\d{4}"));
    }

    @Test
    public void restingCameraShowsItsCentreInThreeFormatsAndItsPlaceName() throws Exception {
        GoogleMapFragment screen = open();
        // The screen's own geocoder is reached through its nameAddressModel field, so the planted
        // address reaches the name lookup.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "nameAddressModel"), "geocoder");
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Champ de Mars, Paris");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(TOWER, 10));
        // Once the camera rests, the read-out updates within 100 ms of looper time.
        ScreenLauncher.run(100);
        assertEquals("48°51'30.24\"N", text(screen, R.id.tv_lat3));
        // Longitude 2.2945 is 826020 hundredths of a second: 2°, then 137 % 60 = 17', then 4020 /
        // 100 = 40.20".
        assertEquals("2°17'40.20\"E", text(screen, R.id.tv_lon3));
        // The decimal read-out uses %f in the default locale, six decimals.
        assertEquals(String.format("%f°", 48.8584), text(screen, R.id.tv_lat2));
        assertEquals(String.format("%f°", 2.2945), text(screen, R.id.tv_lon2));
        assertEquals("48°51.504'N", text(screen, R.id.tv_lat1));
        // Decimal minutes: 2.2945 × 60000 = 137670, so 2° and 17670 / 1000 = 17.670'.
        assertEquals("2°17.670'E", text(screen, R.id.tv_lon1));
        // The name shown is the first address line the geocoder returns.
        assertEquals("Champ de Mars, Paris", text(screen, R.id.tv_name_location));
    }

    @Test
    public void shareOpensChooserWithMapCentreLink() throws Exception {
        GoogleMapFragment screen = openAt(TOWER);
        screen.findViewById(R.id.iv_share_map).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser is titled with the share_location string.
        assertEquals(screen.getString(R.string.share_location), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link carries the camera centre with six decimals per coordinate.
        assertEquals("http://www.google.com/maps/place/48.858400,2.294500", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void smsOpensComposerWithMapCentreLink() throws Exception {
        GoogleMapFragment screen = openAt(new LatLng(-33.8568, 151.2153));
        screen.findViewById(R.id.tv_send_sms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: with no number leaves the recipient to the user.
        assertEquals("smsto:", sms.getDataString());
        // A negative latitude keeps its minus sign in the link.
        assertEquals("http://www.google.com/maps/place/-33.856800,151.215300", sms.getStringExtra("sms_body"));
    }

    @Test
    public void mapTypeCyclesNormalHybridSatelliteTerrain() throws Exception {
        GoogleMapFragment screen = open();
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each click advances one step, so four clicks from normal come back to normal.
            screen.findViewById(R.id.iv_type_map).performClick();
            types[i] = map(screen).getMapType();
        }
        assertEquals(Arrays.toString(new int[]{GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE,
                GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL}), Arrays.toString(types));
    }

    @Test
    public void zoomButtonsStepTheCamera() throws Exception {
        GoogleMapFragment screen = openAt(TOWER);
        screen.findViewById(R.id.iv_zoom_in_maps).performClick();
        // Each zoom button changes the zoom by exactly one level.
        assertEquals(11, map(screen).getCameraPosition().zoom, 0);
        screen.findViewById(R.id.iv_zoom_out_maps).performClick();
        assertEquals(10, map(screen).getCameraPosition().zoom, 0);
    }

    @Test
    public void titleHidesAndShowsCoordinatesPanel() throws Exception {
        GoogleMapFragment screen = open();
        View panel = screen.findViewById(R.id.ll_my_location);
        ImageView icon = screen.findViewById(R.id.iv_show_title);
        // The first click collapses the panel and shows the expand icon; the second click restores
        // both.
        screen.findViewById(R.id.rl_show_title).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(R.drawable.ic_expand, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.rl_show_title).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.ic_collasse, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adsShowUnlessPurchased() throws Exception {
        GoogleMapFragment screen = open();
        // The ad control logs once under its tag when it sets up ads.
        assertEquals(1, ShadowLog.getLogsForTag("EzAdControl").size());
        // commit() writes the purchase flag before the next open reads it.
        screen.getSharedPreferences("COMPASS_DATA", 0).edit().putBoolean("IS_PRODUCT_PURCHASED", true).commit();
        open();
        // The count stays 1 after reopening with the flag set, so no second ad setup happened.
        assertEquals(1, ShadowLog.getLogsForTag("EzAdControl").size());
    }
}
