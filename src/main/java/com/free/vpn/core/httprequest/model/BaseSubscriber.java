/*
 * Re-declares the three Subscriber callbacks abstract, so each subclass must implement all three.
 */
package com.free.vpn.core.httprequest.model;

import rx.Subscriber;

/**
 * 扩展 Subscriber
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    @Override
    public abstract void onCompleted();

    @Override
    public abstract void onError(Throwable e);

    @Override
    public abstract void onNext(T t);
}
