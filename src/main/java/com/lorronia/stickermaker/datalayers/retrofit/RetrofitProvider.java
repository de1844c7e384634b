/*
 * Builds services from one lazily created Retrofit instance that shares one lazily created
 * OkHttpClient with 60 second connect and read timeouts and a logging interceptor. The base URL
 * comes from a system property, falling back to a built-in default, and responses are parsed with
 * Gson; callers pass an interface such as ApiInterface to createConsentService.
 */
package com.lorronia.stickermaker.datalayers.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    /**
     * Logging is set to full bodies, but the logger ignores every message, so nothing is printed.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY);
    private static Retrofit retrofit;
    private static Retrofit analysisRetrofit;
    private static OkHttpClient okHttpClient;

    private static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            // Created on the first call and reused afterwards, so both timeouts and the
            // interceptor apply to every service built here.
            okHttpClient = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor).build();
        }
        return okHttpClient;
    }


    private static Retrofit getRetrofitForConsent() {
        if (retrofit != null) {
            return retrofit;
        }
        // Built once; later changes to the system property have no effect after the first service
        // is created.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("stickermaker.api.url", "http://api.example:8081/"))
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }

    public static <S> S createConsentService(Class<S> serviceClass) {
        return getRetrofitForConsent().create(serviceClass);
    }
}
