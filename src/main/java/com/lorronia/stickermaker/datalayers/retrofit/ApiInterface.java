package com.lorronia.stickermaker.datalayers.retrofit;

import com.lorronia.stickermaker.datalayers.model.AdDataResponse;
import com.lorronia.stickermaker.datalayers.model.Consent;
import com.lorronia.stickermaker.datalayers.model.ConsentResponse;

import java.util.HashMap;

import retrofit2.a.a_2;
import retrofit2.a.f;
import retrofit2.a.o;
import retrofit2.a.t;
import retrofit2.a.u;
import retrofit2.b;

/**
 * Request parameters pass through unchanged as maps; the ad call sends its argument as the appKey
 * query value.
 */
public interface ApiInterface {
    @f(a = "/consent/privacy-policy")
    b<Consent> getConsent(@u HashMap<String,Object> param);

    @o(a = "consent/policy-button")
    b<ConsentResponse> postSelection(@a_2 HashMap<String,Object> param);

    @f(a = "/app/getAds")
    b<AdDataResponse> getServerAdsUsingAppKey(@t(a = "appKey") String getAdsUrl);
}
