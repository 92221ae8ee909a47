/*
 * Shows a map screen with a live clock, three readouts of the camera centre's coordinates, a
 * bubble level, a compass heading with its compass-point label, and road routes to places picked
 * by search. onCreate builds the views, registers sensors, prepares the location request and asks
 * for the map. onMapReady then starts location updates and place selection, but only once fine
 * location is granted. A picked place goes through navigateRoad to a Directions call, and a route
 * response goes on to drawPath. Accelerometer readings pass through lowPass and getInclinations to
 * slide the ball. A background thread wakes the handler each second to refresh the clock. The
 * location fields are shared by the map callbacks, the location callback and the routing code.
 */
package com.rendanor.navigation.digital.compass.activity.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.weather.EzAdControl;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.rendanor.navigation.digital.compass.R;
import com.rendanor.navigation.digital.compass.iap.IAPUtils;
import com.rendanor.navigation.digital.compass.ultis.Constant;
import com.rendanor.navigation.digital.compass.ultis.GoogleDirectionMap;
import com.rendanor.navigation.digital.compass.ultis.StringMap;
import com.rendanor.navigation.digital.compass.ultis.TransformLocationMaps;
import com.rendanor.navigation.digital.compass.ultis.model.DirectModel;
import com.rendanor.navigation.digital.compass.ultis.model.SensorListenerMaps;
import com.rendanor.navigation.digital.compass.ultis.rest.ApiLinkData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the map, location, sensor, click and SensorListenerMaps callback target,
 * so every listener registered with `this` lands in the methods below.
 */
public class GoogleMapFragment extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, LocationListener, SensorEventListener,
        SensorListenerMaps.Callback, View.OnClickListener, GoogleMap.OnMyLocationClickListener {
    /**
     * The handler looks for a location from TransformLocationMaps only when this flag and
     * isNetworkEnabled are both true.
     */
    private static boolean isGpsEnabled;
    private static boolean isNetworkEnabled;
    /**
     * Bundle keys for onSaveInstanceState; onCreate reads back only the location stored under
     * KEY_LOCATION.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    /**
     * Uses the default time zone, while gmtFormat is pinned to UTC. The two clocks therefore
     * differ by the device offset: at local 14:05:09 in a UTC+2 zone, the GMT line shows 12:05:09.
     */
    private final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    private final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    /**
     * Gives the short weekday name, which the handler upper-cases and puts before the
     * day.month.year text of dateFormat.
     */
    private final DateTimeFormatter dayOfWeekFormat = DateTimeFormat.forPattern("EEE");
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    private LinearLayout mLinearLayout;
    private ImageView ivShowToolbar;
    private EditText edtDes;
    private TextView txtLocalTime, txtGmtTime, txtDay, txtLat1, txtLon1, txtLat2, txtLon2, txtLat3, txtLon3, txtHeading, tvNameLocation;
    private AutocompleteSupportFragment fragDes;
    /**
     * Place name from autocomplete, sent as the Directions destination; while it is null,
     * navigateRoad returns without a request.
     */
    private String destination;
    /**
     * Built in initGgMapLocationCallback, registered in onMapReady and removed in onDestroy, so
     * both must exist before the map becomes ready.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Request code sent from onMapReady; onRequestPermissionsResult treats it the same as codes 1
     * and 123.
     */
    private static final int REQUEST_ID_ACCESS_COURSE_FINE_LOCATION = 100;
    /**
     * Plain-text instructions of every step in every leg of every returned route, rebuilt on each
     * successful route response.
     */
    private List<String> listStep;
    private LatLng mLastLatLng;
    private Marker marker;
    /**
     * Set from the first last-known fix in onMapReady, or restored in onCreate; onMyLocationClick
     * reads it back.
     */
    private Location mLastKnownLocation;
    @SuppressLint("MissingPermission")
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Origin taken from the first last-known fix. A value of zero means unset, and the route code
     * then falls back to mLastLatitude and mLastLongitude.
     */
    private double mOriginLat, mOriginLong;
    /**
     * Overwritten by every fix from the location callback, so these hold the newest position
     * rather than the origin.
     */
    private double mLastLatitude;
    private double mLastLongitude;
    private MapFragment mMapFragment;
    private GoogleMap mMap;
    /**
     * Created lazily by the handler, or anew on each tap of the location button.
     */
    private TransformLocationMaps transformLocationMaps;
    private DateTime dateTime;
    /**
     * Supplies the place name shown for the camera target in onCameraIdle.
     */
    private Constant nameAddressModel;
    /**
     * Set once by the handler, on the first tick where it is still null and TransformLocationMaps
     * has a location.
     */
    private Location currentLocation;
    private Location location;
    /**
     * Smoothed accelerometer vector. It is null until the first reading, which lowPass then takes
     * as it is.
     */
    private float[] mGravity;
    /**
     * The current values are the ball's pixel offset computed in getInclinations. The start values
     * keep where the last slide ended, so the next slide begins there.
     */
    private double currentInclinationX, currentInclinationY, startInclinationX, startInclinationY;
    private ImageView ivBall;
    /**
     * Its width, less the ball's width, sets how far the ball can travel from centre.
     */
    private View viewBundle;
    private TextView txtDirection;
    private TextView txtNumDirection;
    private SensorListenerMaps sensorListener;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call. onMapReady reads fragDes,
        // locationRequest and locationCallback, and all three are assigned here before onCreate
        // returns.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the location saved by onSaveInstanceState, so the latest coordinates start
            // from it rather than zero.
            this.mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            if (this.mLastKnownLocation != null) {
                this.mLastLatitude = this.mLastKnownLocation.getLatitude();
                this.mLastLongitude = this.mLastKnownLocation.getLongitude();
            }
        } else {
            Log.d("GoogleMap", "Tao Null r");
        }
        setContentView(R.layout.fragment_map_google);
        initAutoComplete();
        // onDestroy removes the location updates through this client; onMapReady replaces it with
        // a new one when permission is granted.
        this.mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        initGgMapLocationCallback();
        initView();
        initViewAction();
        initData();
        checkPermission();
        showad();
    }

    /**
     * Ads are shown only when neither the stored purchase flag nor IAPUtils' premium state is set.
     */
    private void showad() {
        SharedPreferences sharedPreferences = getSharedPreferences("COMPASS_DATA", MODE_PRIVATE);
        boolean isPurchased = sharedPreferences.getBoolean("IS_PRODUCT_PURCHASED", false);
        if (!isPurchased && !IAPUtils.getInstance().isPremium()) {
            EzAdControl.getInstance(this).showAds();
        }
    }

    /**
     * Binds the readout views, hands the compass arrow and needle to SensorListenerMaps and starts
     * it, registers this activity for three sensors, then asks for location permission.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        this.txtLocalTime = this.findViewById(R.id.tv_local_time);
        this.txtGmtTime = this.findViewById(R.id.tv_gmt_time);
        this.txtDay = this.findViewById(R.id.tv_day);
        this.txtLat1 = this.findViewById(R.id.tv_lat1);
        this.txtLon1 = this.findViewById(R.id.tv_lon1);
        this.txtLat2 = this.findViewById(R.id.tv_lat2);
        this.txtLon2 = this.findViewById(R.id.tv_lon2);
        this.txtLat3 = this.findViewById(R.id.tv_lat3);
        this.txtLon3 = this.findViewById(R.id.tv_lon3);
        this.txtHeading = this.findViewById(R.id.tv_handing);
        this.mLinearLayout = this.findViewById(R.id.ll_my_location);
        this.ivShowToolbar = this.findViewById(R.id.iv_show_title);
        ImageView ivCompassMap = this.findViewById(R.id.iv_compass_map);
        ivBall = this.findViewById(R.id.iv_ball_maps);
        txtDirection = findViewById(R.id.tv_direction_map);
        viewBundle = findViewById(R.id.rl_bundle);
        txtNumDirection = findViewById(R.id.tv_number_direction);
        // SensorListenerMaps gets this activity both as context and as callback target; its
        // arrowView and ivNeedle are filled before start() is called.
        sensorListener = new SensorListenerMaps(this, this);
        sensorListener.arrowView = ivCompassMap;
        sensorListener.ivNeedle = this.findViewById(R.id.iv_balance_map);

        // Fills defaults only when a setting is missing or empty: the unit becomes METRIC and
        // "magnetic" becomes "magnetic". Later reads then always find a value.
        if (StringMap.getSetting(this, Constant.UNIT_MEASURE) == null || StringMap.getSetting(this, Constant.UNIT_MEASURE).equals(""))
            StringMap.saveSettings(this, Constant.UNIT_MEASURE, Constant.METRIC);

        if (StringMap.getSetting(this, "magnetic") == null || StringMap.getSetting(this, "magnetic").equals(""))
            StringMap.saveSettings(this, "magnetic", "magnetic");

        // All three sensors report to onSensorChanged, which acts only on accelerometer events;
        // SENSOR_DELAY_GAME gives a rate suited to animation.
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        Sensor mAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mMagnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sm.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_GAME);
        sm.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        sm.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);

        sensorListener.start();
        askPerLocation();
    }

    /**
     * High accuracy with a zero interval asks for fixes as often as the provider can give them.
     */
    private void initGgMapLocationCallback() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(0);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult == null) {
                    return;
                }
                // Each non-null location in a batch overwrites the previous one, so the last one
                // wins. With a batch of three fixes, mLastLatitude ends as the third fix's
                // latitude.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mLastLatitude = location.getLatitude();
                        mLastLongitude = location.getLongitude();
                        mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                    }
                }
            }
        };
    }

    /**
     * Places is initialised once per process with the maps key and the device locale. The guard
     * keeps a recreated activity from initialising it again.
     */
    private void initAutoComplete() {
        if (!Places.isInitialized()) {
            Places.initialize(this, this.getString(R.string.google_maps_key), Locale.getDefault());
        }
        // The map lives in the framework fragment manager, while the autocomplete widget lives in
        // the support manager, so each is looked up through its own manager.
        this.mMapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.map_fragment);
        this.fragDes = (AutocompleteSupportFragment) this.getSupportFragmentManager().findFragmentById(R.id.auto_frag_des);
        if (fragDes != null) {
            // The autocomplete fragment's view must already exist here; requireNonNull throws
            // NullPointerException if it does not.
            edtDes = Objects.requireNonNull(fragDes.getView()).findViewById(R.id.places_autocomplete_search_input);
            // LAT_LNG is needed because onPlaceSelected centres the camera and places a marker at
            // the place's coordinates.
            fragDes.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.PHOTO_METADATAS, Place.Field.LAT_LNG));
            View view = fragDes.getView().findViewById(R.id.places_autocomplete_search_button);
            view.setVisibility(View.GONE);
            // setTextSize(float) takes scaled pixels, so the text is 14sp in green.
            edtDes.setTextColor(getResources().getColor(R.color.colorGreen));
            edtDes.setTextSize(14);
        }
        if (this.mMapFragment != null) {
            this.mMapFragment.getMapAsync(this);
        }
    }

    /**
     * Below Android M, permissions are granted at install, so only M and later ask; the answer
     * arrives with request code 123.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            }
        }
    }

    // Draws the route polyline and a marker at its end
    private void drawPath(String encodePoly) {
        // Clearing first removes earlier routes and markers, including one placed by
        // onPlaceSelected before the response arrived, so the map shows only this route and its
        // end marker.
        if (mMap != null) {
            mMap.clear();
        }
        // The decoded list must hold at least one point, because the camera target is its first
        // point and the marker goes on its last.
        List<LatLng> paths = GoogleDirectionMap.decodePoly(encodePoly);
        PolylineOptions rectLine = new PolylineOptions();
        rectLine.color(Color.RED);
        rectLine.width(8);
        rectLine.geodesic(true);
        for (int i = 0; i < paths.size(); i++) {
            rectLine.add(paths.get(i));
        }

        mMap.addPolyline(rectLine);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(paths.get(0)).zoom(12).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(paths.get(paths.size() - 1).latitude, paths.get(paths.size() - 1).longitude)));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * The origin is sent as "lat,lon" from Java's double text. For example, 21.0285 and 105.8542
     * give "21.0285,105.8542". The destination is the place name text. Retrofit delivers the
     * callback on the main thread, so it may touch views.
     */
    private void navigateRoad(double startLat, double startLong) {
        if (destination == null) return;
        String origin = "" + startLat + "," + startLong;
        ApiLinkData.getApiInterface().getDirectAll(origin, destination, this.getString(R.string.google_maps_key), true).enqueue(new Callback<DirectModel>() {
            @Override
            public void onResponse(@NonNull Call<DirectModel> call, @NonNull Response<DirectModel> response) {
                // The body is null on an unsuccessful HTTP response, and the response is then
                // ignored.
                DirectModel directionResults = response.body();
                if (directionResults != null) {
                    if (directionResults.getStatus().equals("ZERO_RESULTS")) {
                        Toast.makeText(GoogleMapFragment.this, "Can not get direction by driving", Toast.LENGTH_SHORT).show();
                    } else {
                        if (directionResults.getRoutes().size() > 0) {
                            // Only the first route is drawn, using its overview polyline.
                            drawPath(directionResults.getRoutes().get(0).getOverviewPolyline().getPoints());
                            long duration = 0;
                            listStep = new ArrayList<>();
                            listStep.clear();
                            for (int i = 0; i < directionResults.getRoutes().size(); i++) {
                                for (int j = 0; j < directionResults.getRoutes().get(i).getLegs().size(); j++) {
                                    for (int k = 0; k < directionResults.getRoutes().get(i).getLegs().get(j).getSteps().size(); k++) {
                                        // Html.fromHtml strips markup from each instruction, so
                                        // "Turn <b>left</b>" is stored as "Turn left".
                                        listStep.add(Html.fromHtml(directionResults.getRoutes().get(i).getLegs().get(j).getSteps().get(k).getHtmlInstructions()).toString());
                                    }
                                }
                            }
                            duration = directionResults.getRoutes().get(0).getLegs().get(0).getDuration().getValue();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DirectModel> call, @NonNull Throwable t) {
                // Runs on network or parsing failure, not on a ZERO_RESULTS answer, which is
                // handled in onResponse.
                Toast.makeText(GoogleMapFragment.this, "Can not get direction", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, this.mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, this.mLastKnownLocation);
            super.onSaveInstanceState(outState);
        }
    }

    // Releases what onCreate and onMapReady registered, so a closed screen gets no more readings
    // or fixes and its clock thread ends
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sm.unregisterListener(this);
        sm.unregisterListener(sensorListener);
        mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        thread.interrupt();
    }

    /**
     * Requests fine location with code 1 on M and later; a grant makes onRequestPermissionsResult
     * reload the map.
     */
    private void askPerLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Truncates toward zero and appends a degree sign, so 87.9 shows as "87°".
     */
    private void updateHeading(float heading) {
        try {
            txtHeading.setText(((int) heading) + "°");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments are fromX, toX, fromY, toY in pixels from the view's laid-out position.
     * Fill-after holds the view at the end point, so the next call must start from that point to
     * avoid a jump.
     */
    private static void animate(View view, double[] fromPosition, double[] toPosition, int duration) {
        try {
            TranslateAnimation slide = new TranslateAnimation((float) fromPosition[0], (float) toPosition[0], (float) fromPosition[1], (float) toPosition[1]);
            slide.setDuration(duration);
            slide.setFillEnabled(true);
            slide.setFillAfter(true);
            view.startAnimation(slide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the clock thread after the views it updates are bound. It also asks for the map
     * again, and the answer goes to onMapReady.
     */
    private void initData() {
        tvNameLocation = this.findViewById(R.id.tv_name_location);
        tvNameLocation.setSelected(true);
        ivShowToolbar.setImageResource(R.drawable.ic_expand);
        nameAddressModel = new Constant(this);
        mMapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.map_fragment);
        if (mMapFragment != null) {
            mMapFragment.getMapAsync(this);
        }
        // A Thread can be started only once; the catch absorbs the IllegalThreadStateException a
        // second start would raise.
        try {
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"MissingPermission", "NewApi", "VisibleForTests"})
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Without fine location this returns before any location setup. Place selection, location
        // updates and the delayed recentre are then never wired in this call. A later grant of any
        // location request calls getMapAsync again, which runs them.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

            }
        });
        setupGoogleMapScreenSettings(mMap);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });

        mMap.setOnMyLocationClickListener(this);
        // Selecting a place clears the map, stores the place name as destination, and requests a
        // route. It then centres on the place and drops a draggable marker there.
        fragDes.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull com.google.android.libraries.places.api.model.Place place) {
                mMap.clear();
                edtDes.setText(place.getName());
                destination = edtDes.getText().toString();
                // The first fix is preferred over the newest. A fix lying exactly on the equator
                // or the prime meridian counts as unset and falls back to the newest coordinates.
                if (mOriginLat != 0 && mOriginLong != 0) {
                    navigateRoad(mOriginLat, mOriginLong);
                } else {
                    navigateRoad(mLastLatitude, mLastLongitude);
                }
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(place.getLatLng()).zoom(12).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // requireNonNull throws if the place comes back without coordinates.
                MarkerOptions markerOptions = new MarkerOptions().position(Objects.requireNonNull(place.getLatLng())).draggable(true);
                marker = mMap.addMarker(markerOptions);
            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });
        // This branch needs both fine and coarse permission; otherwise it asks for fine location
        // with code 100.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (location != null) {
                            mLastKnownLocation = location;
                            // The first fix becomes both the routing origin and the newest
                            // position, and the camera centres on it at zoom 12.
                            mOriginLat = mLastKnownLocation.getLatitude();
                            mOriginLong = mLastKnownLocation.getLongitude();
                            mLastLatitude = mOriginLat;
                            mLastLongitude = mOriginLong;
                            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(mLastLatLng).zoom(12).build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            try {
                                Geocoder geocoder = new Geocoder(GoogleMapFragment.this, Locale.getDefault());
                                List<Address> locationAddress = geocoder.getFromLocation(mLastLatitude, mLastLongitude, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_ACCESS_COURSE_FINE_LOCATION);
        }
        // Updates arrive on the main looper, so the callback's field writes run on the UI thread.
        mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The no-argument Handler posts to this thread's looper; after 500 ms, getDeviceLocation
        // centres the camera on the last known fix.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        getDeviceLocation();
                    }
                }, 500);

    }

    /**
     * setAllGesturesEnabled(true) covers scroll, zoom, tilt and rotate as well, so the individual
     * calls and this one agree.
     */
    private void setupGoogleMapScreenSettings(GoogleMap mMap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
            mMap.setMyLocationEnabled(true);
        }
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setAllGesturesEnabled(true);
    }

    /**
     * A grant of any location request (1 from askPerLocation, 123 from checkPermission, 100 from
     * onMapReady) reloads the map, so the location setup runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The three request codes share one block. Each request asks only for fine location, so
        // only the first result is checked.
        switch (requestCode) {
            case 1:
            case 123:
            case REQUEST_ID_ACCESS_COURSE_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (this.mMapFragment != null) {
                        this.mMapFragment.getMapAsync(this);
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        // Every action that reads the map checks that mMap is non-null, so taps before the map is
        // ready do nothing.
        switch (view.getId()) {
            case R.id.iv_share_map:
                try {
                    if (mMap != null) {
                        LatLng cameraTarget = mMap.getCameraPosition().target;
                        // Locale.US with "%f" gives six decimals and a dot separator, so 21.0285
                        // becomes "21.028500"; the comma replacement is an extra guard.
                        String lat = String.format(Locale.US, "%f", cameraTarget.latitude).replace(",", ".");
                        String lon = String.format(Locale.US, "%f", cameraTarget.longitude).replace(",", ".");
                        String uriMap = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lon);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, uriMap);
                        startActivity(Intent.createChooser(intent, this.getString(R.string.share_location)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_type_map:
                if (mMap != null) {
                    // Each tap cycles NORMAL → HYBRID → SATELLITE → TERRAIN → NORMAL; any other
                    // type is left unchanged.
                    switch (mMap.getMapType()) {
                        case GoogleMap.MAP_TYPE_TERRAIN:
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case GoogleMap.MAP_TYPE_SATELLITE:
                            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                        case GoogleMap.MAP_TYPE_HYBRID:
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        case GoogleMap.MAP_TYPE_NORMAL:
                            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            break;
                    }

                }
                break;
            case R.id.iv_location_map:
                // Replacing the helper here means the handler uses this new instance from its next
                // tick.
                this.transformLocationMaps = new TransformLocationMaps(this);
                // getDeviceLocation asks for the newest fix and ignores an empty answer.
                if (mMap != null) {
                    this.getDeviceLocation();
                }
                break;
            case R.id.iv_search_maps:
                // The result returns to onActivityResult under request code 113, with these three
                // fields filled.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(this);
                startActivityForResult(intent, 113);
                break;
            case R.id.iv_zoom_in_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomIn());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_zoom_out_maps:
                try {
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_send_sms:
                if (mMap != null) {
                    LatLng centerMap = mMap.getCameraPosition().target;
                    String lat = String.format(Locale.US, "%f", centerMap.latitude).replace(",", ".");
                    String lon = String.format(Locale.US, "%f", centerMap.longitude).replace(",", ".");
                    String uriMap = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lon);
                    // "smsto:" with no number opens the messaging app without a recipient; the
                    // maps link to the camera centre goes in as the body.
                    Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    sms.putExtra("sms_body", uriMap);
                    startActivity(sms);
                }
                break;
            case R.id.rl_show_title:
                // Toggles the coordinate panel, and the arrow icon shows the action the next tap
                // will take.
                if (mLinearLayout.isShown()) {
                    mLinearLayout.setVisibility(LinearLayout.GONE);
                    ivShowToolbar.setImageResource(R.drawable.ic_expand);
                } else {
                    mLinearLayout.setVisibility(LinearLayout.VISIBLE);
                    ivShowToolbar.setImageResource(R.drawable.ic_collasse);
                }
                break;
        }
    }

    /**
     * Routes every button on the screen to onClick, which tells them apart by view id.
     */
    private void initViewAction() {
        ImageView ivSearch = this.findViewById(R.id.iv_search_maps);
        ImageView ivZoomIn = this.findViewById(R.id.iv_zoom_in_maps);
        ImageView ivZoomOut = this.findViewById(R.id.iv_zoom_out_maps);
        ImageView ivMapType = this.findViewById(R.id.iv_type_map);
        ImageView ivMapLocation = this.findViewById(R.id.iv_location_map);
        TextView txtSms = this.findViewById(R.id.tv_send_sms);
        ImageView ivMapShare = this.findViewById(R.id.iv_share_map);
        RelativeLayout rlTitle = this.findViewById(R.id.rl_show_title);
        ivSearch.setOnClickListener(this);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        ivMapType.setOnClickListener(this);
        ivMapLocation.setOnClickListener(this);
        txtSms.setOnClickListener(this);
        ivMapShare.setOnClickListener(this);
        rlTitle.setOnClickListener(this);
    }

    @SuppressLint("MissingPermission")
    private void getDeviceLocation() {
        mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(Location locationResult) {
                if (locationResult != null) {
                    location = locationResult;
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12.0f));
                }

            }
        });
    }

    /**
     * Exponential smoothing: each output moves by alpha toward the input. With alpha 0.3, an
     * output of 9.0 and an input of 10.0 give 9.3. When output is null, the input array itself
     * becomes the state.
     */
    private float[] lowPass(float[] input, float[] output, float alpha) {
        if (output == null)
            return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    // Ticks once a second so the handler refreshes the clock views, until onDestroy interrupts it
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // The first message goes out one second after start, so the clock first
                    // changes after that delay.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Interrupting during sleep ends the loop. An interrupt that lands while a
                    // message is sent leaves the flag set, and the next sleep throws at once.
                    return;
                }
                Message msg = Message.obtain();
                msg.obj = "";
                handler.sendMessage(msg);
            }
        }
    });
    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("messsage", "msg = " + msg.toString());
            try {
                // A fresh DateTime is taken on every tick in the default zone; gmtFormat converts
                // it to UTC for the second line.
                dateTime = new DateTime();
                txtLocalTime.setText(GoogleMapFragment.this.getString(R.string.local) + " " + dateTime.toString(localFormat));
                txtGmtTime.setText(GoogleMapFragment.this.getString(R.string.GMT) + " " + dateTime.toString(gmtFormat));
                txtDay.setText(dateTime.toString(dayOfWeekFormat).toUpperCase() + " " + dateTime.toString(dateFormat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The helper is created on first need, and currentLocation is taken once and then
            // kept.
            if (isGpsEnabled && isNetworkEnabled) {
                if (transformLocationMaps == null)
                    transformLocationMaps = new TransformLocationMaps(GoogleMapFragment.this);
                if (currentLocation == null && transformLocationMaps.getLocation() != null) {
                    currentLocation = transformLocationMaps.getLocation();

                }
            }
        }
    };

    // Converts the normalized gravity vector into the level ball's offset inside its bundle view
    private void getInclinations() {
        // Dividing by the norm turns the reading into a unit vector. For example, (0, 4.9, 8.49)
        // has norm ≈ 9.8 and becomes (0, 0.5, 0.866). mGravity must be set before this runs, and
        // onSensorChanged ensures it.
        double normOfG = Math.sqrt(mGravity[0] * mGravity[0] + mGravity[1] * mGravity[1] + mGravity[2] * mGravity[2]);
        double[] gravity = {mGravity[0] / normOfG, mGravity[1] / normOfG, mGravity[2] / normOfG};
        currentInclinationX = -Math.toDegrees(Math.asin(gravity[0]));
        currentInclinationY = Math.toDegrees(Math.asin(gravity[1]));
        // Offset = component × (half bundle width − half ball width), with integer halves. A 400
        // px bundle and a 60 px ball give 170, so a y component of 0.5 puts the ball 85 px off
        // centre. Both axes use the bundle's width.
        currentInclinationX = -gravity[0] * (viewBundle.getWidth() / 2 - ivBall.getWidth() / 2);
        currentInclinationY = gravity[1] * (viewBundle.getWidth() / 2 - ivBall.getWidth() / 2);
    }

    /**
     * Fires after each pan or zoom ends. It writes the camera centre three ways: txtLat3/txtLon3
     * by StringMap's degree formatting, txtLat2/txtLon2 as decimals, and txtLat1/txtLon1 as
     * decimal minutes.
     */
    @Override
    public void onCameraIdle() {
        double lat = mMap.getCameraPosition().target.latitude;
        double lon = mMap.getCameraPosition().target.longitude;
        String coordinate[] = StringMap.getFormattedLocationInDegree(lat, lon);
        txtLat3.setText(coordinate[0]);
        txtLon3.setText(coordinate[1]);
        // String.format without a locale uses the device's decimal separator, so 21.5 may read
        // "21.500000°" or "21,500000°".
        txtLat2.setText(String.format("%f°", lat));
        txtLon2.setText(String.format("%f°", lon));
        String coordinateInMinutes[] = StringMap.getFormattedLocationInDecimalMinutes(lat, lon);
        txtLat1.setText(coordinateInMinutes[0]);
        txtLon1.setText(coordinateInMinutes[1]);
        tvNameLocation.setText(nameAddressModel.getLocationNameCompass(mMap.getCameraPosition().target));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location.set copies the fix's fields into the existing object, so mLastKnownLocation
        // must already be non-null here.
        mLastKnownLocation.set(location);
        this.mLastLatitude = location.getLatitude();
        this.mLastLongitude = location.getLongitude();
        this.mLastLatLng = new LatLng(this.mLastLatitude, this.mLastLongitude);
        GeomagneticField field = new GeomagneticField(
                (float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis()
        );
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned so that the smoothing state does not share the event's array,
            // which the framework may reuse for later events.
            mGravity = lowPass(sensorEvent.values.clone(), mGravity, 0.3f);

            getInclinations();
            // The slide runs from the previous end point to the negated offset over 210 ms, and
            // that end point is stored as the next start. For example, a current X of −85 sends
            // the ball to x = 85.
            animate(ivBall, new double[]{startInclinationX, startInclinationY},
                    new double[]{-currentInclinationX, -currentInclinationY}, 210);
            startInclinationX = -currentInclinationX;
            startInclinationY = -currentInclinationY;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void updateRoll(double pitch, double roll) {

    }

    @Override
    public void updateMagnetic(double magnetic) {

    }

    @Override
    public void changeCoordinate(float azimuth) {
        // The number is truncated to whole degrees, and the same value feeds the heading text via
        // updateHeading.
        txtNumDirection.setText(((int) azimuth) + "");
        // Eight 45° sectors centred on the compass points; N wraps across 0/360. The bounds are
        // whole degrees, so the label is that of the whole degree shown.
        azimuth = (int) azimuth;
        // Worked cases: 350 → N, 300 → NW, 200 → S, 30 → NE. A value below 0 or above 360 matches
        // no branch and leaves the previous label in place.
        if ((azimuth >= 0 && azimuth < 23) || (azimuth <= 360 && azimuth > 337)) {
            txtDirection.setText("°N");
        } else {
            if (azimuth >= 293 && azimuth <= 337) {
                txtDirection.setText("°NW");
            } else {
                if (azimuth >= 248 && azimuth <= 292) {
                    txtDirection.setText("°W");
                } else {
                    if (azimuth >= 203 && azimuth <= 247) {
                        txtDirection.setText("°SW");
                    } else {
                        if (azimuth >= 158 && azimuth <= 202) {
                            txtDirection.setText("°S");
                        } else {
                            if (azimuth >= 113 && azimuth <= 157) {
                                txtDirection.setText("°SE");
                            } else {
                                if (azimuth >= 68 && azimuth <= 112) {
                                    txtDirection.setText("°E");
                                } else {
                                    if (azimuth >= 23 && azimuth <= 67) {
                                        txtDirection.setText("°NE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        updateHeading(azimuth);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 113 comes from the search button. Unlike onPlaceSelected, this path neither clears
        // the map nor adds a marker; the route and end marker appear when drawPath runs on the
        // response.
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                edtDes.setText(place.getName());
                destination = edtDes.getText().toString();
                if (mOriginLat != 0 && mOriginLong != 0) {
                    navigateRoad(mOriginLat, mOriginLong);
                } else {
                    navigateRoad(mLastLatitude, mLastLongitude);
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        // Resets the newest coordinates to mLastKnownLocation, the fix stored by onMapReady or
        // restored from saved state, when one exists.
        if (mLastKnownLocation != null) {
            mLastLatitude = mLastKnownLocation.getLatitude();
            mLastLongitude = mLastKnownLocation.getLongitude();
            mLastLatLng = new LatLng(mLastLatitude, mLastLongitude);
        }
    }
}
