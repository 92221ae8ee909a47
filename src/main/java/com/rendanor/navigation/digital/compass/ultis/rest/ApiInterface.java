/*
 * Retrofit turns each call into a GET on directions/json under the client's base URL, sending the
 * four arguments as query parameters and reading the JSON answer into DirectModel.
 */
package com.rendanor.navigation.digital.compass.ultis.rest;

import com.rendanor.navigation.digital.compass.ultis.model.DirectModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("directions/json")
    Call<DirectModel> getDirectAll(@Query("origin") String origin, @Query("destination") String destination,
                                   @Query("key") String key, @Query("alternatives") boolean alternatives);
}
