package com.rendanor.navigation.digital.compass.ultis.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiLinkData {
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/";

    // The system property directions.url points the client at another Directions service
    public static ApiInterface getApiInterface() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("directions.url", DIRECTIONS_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views: they must come on the main looper wherever Retrofit runs
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiInterface.class);
    }
}
