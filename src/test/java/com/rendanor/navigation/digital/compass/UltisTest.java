/*
 * Robolectric unit tests for the ultis helpers: degree-minute-second and decimal-minute formatting
 * of coordinates, decoding of an encoded polyline, and Constant's place name when the geocoder
 * returns nothing.
 */
package com.rendanor.navigation.digital.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.rendanor.navigation.digital.compass.ultis.Constant;
import com.rendanor.navigation.digital.compass.ultis.GoogleDirectionMap;
import com.rendanor.navigation.digital.compass.ultis.StringMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// Rules of the screen's helpers
@RunWith(RobolectricTestRunner.class)
public class UltisTest {

    @Test
    public void stringMapFormatsEachHemisphereAndCarriesRounding() {
        // 48.8584 gives 48°, then 0.8584 × 60 = 51.504 gives 51', and 0.504 × 60 = 30.24 seconds;
        // negative inputs take S and W.
        assertArrayEquals(new String[]{"48°51'30.24\"N", "2°17'40.20\"E"}, StringMap.getFormattedLocationInDegree(48.8584, 2.2945));
        assertArrayEquals(new String[]{"33°51'24.48\"S", "70°38'53.88\"W"}, StringMap.getFormattedLocationInDegree(-33.8568, -70.6483));
        // 10.9999999 has 59.99964 seconds, which round to 60.00 and must carry into minutes and
        // then degrees, giving 11°0'0.00".
        assertArrayEquals(new String[]{"11°0'0.00\"N", "0°1'0.00\"W"}, StringMap.getFormattedLocationInDegree(10.9999999, -0.0166666666));
        assertArrayEquals(new String[]{"48°51.504'N", "2°17.670'E"}, StringMap.getFormattedLocationInDecimalMinutes(48.8584, 2.2945));
        assertArrayEquals(new String[]{"33°51.408'S", "70°38.898'W"}, StringMap.getFormattedLocationInDecimalMinutes(-33.8568, -70.6483));
        // Here 59.999994 minutes round to 60.000 at three places and carry, giving 11°0.000'.
        assertArrayEquals(new String[]{"11°0.000'N", "0°1.000'W"}, StringMap.getFormattedLocationInDecimalMinutes(10.9999999, -0.0166666666));
    }

    @Test
    public void googleDirectionMapDecodesPolyline() {
        List<LatLng> points = GoogleDirectionMap.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
    }

    @Test
    public void constantNamesNothingWhenGeocoderHasNoAnswer() {
        // No results are set on Robolectric's geocoder shadow here, so the lookup finds none and
        // an empty name is expected.
        assertEquals("", new Constant(RuntimeEnvironment.getApplication()).getLocationNameCompass(new LatLng(0, 0)));
    }
}
