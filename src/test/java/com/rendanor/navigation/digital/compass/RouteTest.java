/*
 * Robolectric tests of route drawing: a local HTTP server from DirectionsServer answers Directions
 * requests, and the system property directions.url points ApiLinkData's Retrofit client at it for
 * the whole class. Each test opens the screen with a planted fix in Paris, picks a place through
 * either the search overlay or the in-map field, runs looper time until a polyline or a toast
 * appears, and then checks the polyline, camera and marker.
 */
package com.rendanor.navigation.digital.compass;

import static com.rendanor.navigation.digital.compass.ScreenLauncher.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.rendanor.navigation.digital.compass.activity.fragment.GoogleMapFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.sun.net.httpserver.HttpServer;
import directions.DirectionsServer;

// Tests of the route: search overlay and in-map place field, against the Directions stand-in
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    private static HttpServer directions;
    private GoogleMapFragment screen;

    @BeforeClass
    public static void startDirections() throws Exception {
        // The chosen port is read back from the server's address to build the URL.
        directions = DirectionsServer.start(0);
        // Set before any screen opens, since the client reads the property each time it is built.
        System.setProperty("directions.url", "http://127.0.0.1:" + directions.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopDirections() {
        // stop(0) closes at once, without waiting for open exchanges.
        directions.stop(0);
    }

    @Before
    public void openInParis() throws Exception {
        ScreenLauncher.grantLocation();
        ScreenLauncher.lastFix(48.8584, 2.2945);
        screen = ScreenLauncher.open();
    }

    private static void search(EditText input, String query) {
        input.setText(query);
        // Typing alone is not enough; the search action submits the query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // Waits for the route's answer, at most 10 s
    private void awaitRoute() throws InterruptedException {
        // Stops early once a polyline is drawn or any toast appears, so error cases skip the full
        // 100 rounds of 100 ms.
        for (int i = 0; i < 100 && map(screen).polylines.isEmpty() && ShadowToast.getTextOfLatestToast() == null; i++) {
            ScreenLauncher.run(100);
        }
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // 1e-5 degrees matches the precision of the encoded outline.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    private void assertRouteTo(LatLng end) {
        GoogleMap map = map(screen);
        // Exactly one red polyline runs from the Paris fix to the destination.
        assertEquals(1, map.polylines.size());
        PolylineOptions route = map.polylines.get(0);
        assertEquals(Color.RED, route.getColor());
        List<LatLng> points = route.getPoints();
        assertNear(new LatLng(48.8584, 2.2945), points.get(0));
        assertNear(end, points.get(points.size() - 1));
        // The camera centres on the route's first point at zoom 12.
        assertNear(points.get(0), map.getCameraPosition().target);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        // One marker sits at the destination; any earlier marker is gone.
        assertEquals(1, map.markers.size());
        assertNear(end, map.markers.get(0).getPosition());
    }

    // Starts the overlay from the search button, enters the query there and hands its result back
    private void overlay(String query) {
        screen.findViewById(R.id.iv_search_maps).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The overlay must be started for a result with request code 113, the code its answer
        // comes back under.
        assertEquals(113, started.requestCode);
        Activity overlay = Robolectric.buildActivity(AutocompleteActivity.class, started.intent).setup().get();
        // The overlay's first content child is its text field.
        search((EditText) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0), query);
        Intent result = shadowOf(overlay).getResultIntent();
        // The overlay's result code and intent go back to the screen as its activity result.
        shadowOf(screen).receiveResult(started.intent, shadowOf(overlay).getResultCode(), result);
    }

    @Test
    public void overlayPlaceDrawsRoute() throws Exception {
        overlay("colosseum");
        awaitRoute();
        // The chosen place's name is written into the in-map field.
        assertEquals("Colosseum", ((EditText) screen.findViewById(R.id.places_autocomplete_search_input)).getText().toString());
        assertRouteTo(new LatLng(41.8902, 12.4922));
    }

    @Test
    public void overlayErrorDrawsNothing() throws Exception {
        overlay("atlantis");
        // awaitRoute is not used here; a fixed 500 ms run is the window in which no polyline may
        // appear.
        ScreenLauncher.run(500);
        assertTrue(map(screen).polylines.isEmpty());
    }

    @Test
    public void fieldPlaceClearsMapMovesCameraDropsMarkerAndDrawsRoute() throws Exception {
        GoogleMap map = map(screen);
        // A marker placed beforehand must be cleared once the field's place is chosen.
        map.addMarker(new MarkerOptions().position(new LatLng(0, 0)));
        search(screen.findViewById(R.id.places_autocomplete_search_input), "louvre");
        LatLng louvre = new LatLng(48.8606, 2.3376);
        // Before the route arrives, the map already holds a single draggable marker at the place,
        // with the camera moved there.
        assertEquals(1, map.markers.size());
        assertTrue(map.markers.get(0).isDraggable());
        assertNear(louvre, map.markers.get(0).getPosition());
        assertNear(louvre, map.getCameraPosition().target);
        awaitRoute();
        assertRouteTo(louvre);
    }

    @Test
    public void placeOverAnOceanShowsNoDrivingToast() throws Exception {
        search(screen.findViewById(R.id.places_autocomplete_search_input), "statue of liberty");
        awaitRoute();
        // This toast text is what the screen shows when the service finds no driving route.
        assertEquals("Can not get direction by driving", ShadowToast.getTextOfLatestToast());
        assertTrue(map(screen).polylines.isEmpty());
    }
}
