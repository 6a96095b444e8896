/*
 * Hands out one request dispatcher and one API repository, built lazily: each getter calls init
 * when its own field is null, and init creates both together from the attached context.
 */
package com.free.vpn.core.module;

import com.free.vpn.core.api.ApiRepository;
import com.free.vpn.core.httprequest.client.QueuedExecutor;
import com.free.vpn.core.httprequest.client.RequestDispatcher;
import com.free.vpn.core.httprequest.client.SchedulerProvider;

public class NetworkModule extends BaseModule {
    private RequestDispatcher httpClient;
    private ApiRepository storage;

    public final RequestDispatcher getHttpClient() {
        if (httpClient == null) {
            init();
        }
        return httpClient;
    }

    public final ApiRepository getStorage() {
        if (storage == null) {
            init();
        }
        return storage;
    }

    /**
     * Each call rebuilds both objects, so a second call replaces instances that earlier callers
     * already hold.
     */
    public final void init() {
        storage = new ApiRepository(mContext);
        httpClient = new RequestDispatcher(new QueuedExecutor(), new SchedulerProvider());
    }

}
