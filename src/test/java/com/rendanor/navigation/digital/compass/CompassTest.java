/*
 * Robolectric tests that feed fake accelerometer and magnetometer events to the map screen and
 * check the compass arrow, heading labels and level ball. Before each test both fake sensors are
 * added to the shadow SensorManager, so the screen finds them when it opens and registers its
 * listener. send() then delivers one reading to every listener of that sensor, and the views are
 * read back by id.
 */
package com.rendanor.navigation.digital.compass;

import static com.rendanor.navigation.digital.compass.ScreenLauncher.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.rendanor.navigation.digital.compass.activity.fragment.GoogleMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

// Tests of the sensors: compass and level ball
@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void addSensors() {
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // Each sensor is kept in a field so send() can address its events to it.
        sensors.addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private void send(Sensor sensor, float... values) {
        // Delivery is synchronous: the screen has handled the reading by the time send returns.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    private static String text(GoogleMapFragment screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readingsTurnArrowAndShowHeading() throws Exception {
        GoogleMapFragment screen = open();
        // Lying flat, top edge 100.5° east of magnetic north, in a field dipping 63°
        double heading = Math.toRadians(100.5);
        send(accelerometer, 0, 0, 9.81f);
        // A horizontal field of 20 turned by the heading plus a downward part of 40, so
        // getOrientation yields an azimuth of 100.5°.
        send(magnetometer, (float) (-20 * Math.sin(heading)), (float) (20 * Math.cos(heading)), -40);
        // The arrow turns by minus the heading, here -100.5°.
        assertEquals(-100.5, screen.findViewById(R.id.iv_compass_map).getRotation(), 0.01);
        // 100.5 shows as 100, so the number drops the fraction rather than rounding half up.
        assertEquals("100", text(screen, R.id.tv_number_direction));
        assertEquals("°E", text(screen, R.id.tv_direction_map));
        assertEquals("100°", text(screen, R.id.tv_handing));
    }

    @Test
    public void sectorLabelIsThatOfTheWholeDegreeShown() throws Exception {
        GoogleMapFragment screen = open();
        // Each label covers 45° around its point, decided on the whole degree shown: 22.9 shows 22
        // and stays N, 23 starts NE, 67.5 shows 67 and stays NE, and 359.9 wraps back to N.
        Object[][] labels = {{0f, "°N"}, {22.9f, "°N"}, {23f, "°NE"}, {67.5f, "°NE"}, {68f, "°E"}, {112.5f, "°E"},
                {157.5f, "°SE"}, {202.5f, "°S"}, {247.5f, "°SW"}, {292.5f, "°W"}, {337.5f, "°NW"}, {359.9f, "°N"}};
        for (Object[] label : labels) {
            // From the opposite whole degree first, so a missed sector would show a stale label
            screen.changeCoordinate(Math.round((float) label[0] + 180) % 360);
            screen.changeCoordinate((float) label[0]);
            assertEquals("azimuth " + label[0], label[1], text(screen, R.id.tv_direction_map));
        }
    }

    @Test
    public void accelerometerSmoothedReadingsSlideLevelBall() throws Exception {
        GoogleMapFragment screen = open();
        // Bundle 80 px, ball 20 px: the ball travels 30 px from the centre at most
        send(accelerometer, 3, 0, 4);
        TranslateAnimation first = (TranslateAnimation) screen.findViewById(R.id.iv_ball_maps).getAnimation();
        // The slide's target is read by reflection from the TranslateAnimation set on the ball.
        assertEquals(18, ReflectionHelpers.<Float>getField(first, "mToXValue"), 0.01);
        assertEquals(0, ReflectionHelpers.<Float>getField(first, "mToYValue"), 0.01);
        // The next reading moves the filtered gravity 30% of the way: (2.1, 0, 4.3)
        send(accelerometer, 0, 0, 5);
        TranslateAnimation second = (TranslateAnimation) screen.findViewById(R.id.iv_ball_maps).getAnimation();
        // The next slide starts where the last one ended, so the ball never jumps.
        assertEquals(18, ReflectionHelpers.<Float>getField(second, "mFromXValue"), 0.01);
        // 30 × 2.1 / √22.9 is about 13.17 px.
        assertEquals(30 * 2.1 / Math.sqrt(2.1 * 2.1 + 4.3 * 4.3), ReflectionHelpers.<Float>getField(second, "mToXValue"), 0.01);
    }
}
