/*
 * Builds the OkHttp client and the Retrofit instance that turns ApiService into calls returning
 * RxJava observables with Gson-parsed bodies. Its methods share state through fields.
 * createHttpClient sets okHttpClient, which any later Retrofit build uses. getApiService caches
 * the service after its first build. To move to another base URL afterwards, initRetrofit followed
 * by initApiService rebuilds both.
 */
package com.free.vpn.core.httprequest.client2;

import android.text.TextUtils;

import com.free.vpn.core.api.ApiService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitia.app.common.AppConstants;
import com.syvitia.util.AdConfig;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Singleton
public final class RetrofitClient {

    protected OkHttpClient okHttpClient;
    protected Retrofit retrofit;
    protected Gson gson;
    protected ApiService apiService;

    @Inject
    public RetrofitClient() {
        gson = new GsonBuilder().create();
    }

    public final ApiService getApiService() {
        // This builds only while retrofit is null. After that, the cached apiService is returned
        // and a later change to currentUrl is not read here. If initRetrofit has set retrofit
        // without initApiService, this returns the apiService held before, which is null if none
        // was created.
        if (retrofit == null) {
            // A null or empty currentUrl (the host chosen at start-up) falls back to apiPath.
            retrofit = new Retrofit.Builder()
                    .baseUrl(TextUtils.isEmpty(AppConstants.currentUrl) ? AppConstants.apiPath : AppConstants.currentUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient).build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    public final void initRetrofit() {
        // This rebuilds every time with the current URL and okHttpClient, but apiService keeps
        // pointing at the old instance until initApiService runs.
        retrofit = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(AppConstants.currentUrl) ? AppConstants.apiPath : AppConstants.currentUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient).build();
    }

    public final OkHttpClient createHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies and headers reach the device log only outside release builds.
        logging.setLevel(AdConfig.isRelease ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder build = new OkHttpClient.Builder();
        build.addInterceptor(logging);
        // Each call builds a new client and replaces the field, while a Retrofit built earlier
        // keeps the client it was given. Connect and read each wait up to 40 seconds.
        okHttpClient = build
                .connectTimeout(40L, TimeUnit.SECONDS)
                .readTimeout(40L, TimeUnit.SECONDS)
                .build();
        return okHttpClient;
    }

    public final void initApiService() {
        // This needs retrofit set by initRetrofit or getApiService first, or it throws
        // NullPointerException.
        apiService = retrofit.create(ApiService.class);
    }
}
