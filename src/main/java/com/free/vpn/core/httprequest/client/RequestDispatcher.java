/*
 * Runs an RxJava request on threads from the injected TaskExecutor and delivers its events to the
 * subscriber on the scheduler that SchedulerSource supplies. Each subscribe call replaces the held
 * subscription, which starts as an empty subscription, so the field is never null.
 */
package com.free.vpn.core.httprequest.client;

import com.free.vpn.core.httprequest.executor.contract.SchedulerSource;
import com.free.vpn.core.httprequest.executor.contract.TaskExecutor;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public final class RequestDispatcher {

    private TaskExecutor taskExecutor;
    private SchedulerSource schedulerSource;
    private Subscription subscription;

    @Inject
    public RequestDispatcher(TaskExecutor taskExecutor, SchedulerSource schedulerSource) {
        this.subscription = Subscriptions.empty();
        this.taskExecutor = taskExecutor;
        this.schedulerSource = schedulerSource;
    }

    public final void subscribe(Observable request, Subscriber subscriber) {
        // For example, with SchedulerProvider the request body runs on the executor's threads,
        // onNext and onError run on the Android main thread, and unsubscribing happens on the io
        // scheduler.
        subscription = request.subscribeOn(Schedulers.from(taskExecutor))
                        .observeOn(schedulerSource.getScheduler())
                        .unsubscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }
}
