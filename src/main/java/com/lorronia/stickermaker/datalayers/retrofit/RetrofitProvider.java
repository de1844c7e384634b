package com.lorronia.stickermaker.datalayers.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.a.a_2;
import okhttp3.x;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.m;

public class RetrofitProvider {

    /**
     * The log callback discards every message, so this interceptor writes no output.
     */
    private static a_2 loggingInterceptor = new a_2(new a_2.b() {
        @Override
        public void log(String message) {
        }
    }).a(a_2.a_3.BODY);
    private static m retrofit;
    private static m analysisRetrofit;
    private static x okHttpClient;

    /**
     * Built on first use and then shared by every service, with both 60-second limits set.
     */
    private static x getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new x.a_2().a(60L, TimeUnit.SECONDS).b(60L, TimeUnit.SECONDS)
                    .a(loggingInterceptor).a();
        }
        return okHttpClient;
    }


    /**
     * Built once and cached; later calls reuse the same instance and the same shared client.
     */
    private static m getRetrofitForConsent() {
        if (retrofit != null) {
            return retrofit;
        }
        retrofit = new m.a_2()
                .a("http://api.example:8081/")
                .a(getHttpClient())
                .a(GsonConverterFactory.create())
                .a();
        return retrofit;
    }

    public static <S> S createConsentService(Class<S> serviceClass) {
        return getRetrofitForConsent().a(serviceClass);
    }
}
