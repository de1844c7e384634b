/*
 * Retrofit service declaring two GET calls and one POST; the GET calls take a query map or a
 * single appKey query, and the POST sends a map as a Gson-encoded JSON body.
 */
package com.lorronia.stickermaker.datalayers.retrofit;

import com.lorronia.stickermaker.datalayers.model.AdDataResponse;
import com.lorronia.stickermaker.datalayers.model.Consent;
import com.lorronia.stickermaker.datalayers.model.ConsentResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {
    /**
     * A leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL; the POST path below has no slash and resolves relative to it.
     */
    @GET("/consent/privacy-policy")
    Call<Consent> getConsent(@QueryMap HashMap<String,Object> param);

    @POST("consent/policy-button")
    Call<ConsentResponse> postSelection(@Body HashMap<String,Object> param);

    @GET("/app/getAds")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query("appKey") String appKey);
}
