/*
 * Supplies the Android main-thread scheduler, so dispatched requests deliver results where the UI
 * can be touched. It is a Singleton instance.
 */
package com.free.vpn.core.httprequest.client;

import com.free.vpn.core.httprequest.executor.contract.SchedulerSource;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

@Singleton
public final class SchedulerProvider implements SchedulerSource {
    @Inject
    public SchedulerProvider() {}

    @Override
    public final Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
